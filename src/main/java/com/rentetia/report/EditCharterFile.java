/*
 * Edits an uploaded charter.csv and fills a Jasper report with one row per record plus any error
 * messages. parseCSV reads the file and, for each data row, builds a ReportBean, runs defaults and
 * then edits. Those edits check the record against the sign-on year and against FEFP, School and
 * setup data, adding ReportBean2 messages to the bean's detail. In "P" mode the stored Form 7 cost
 * data for the year is deleted first, each record with no messages is saved as CostData, and
 * afterwards the install's charter-load value is cleared. The ReportBean collection is the
 * report's data source.
 */
package com.rentetia.report;

import au.com.bytecode.opencsv.CSVReader;

import com.rentetia.framework.CSVEdit;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.StringUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.School;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class EditCharterFile extends Report {

	/**
	 * Sign-on year taken from the user session; every record's year and every FEFP, School and
	 * Install lookup is matched against it.
	 */
	String rqtYear = "";
	/**
	 * "Y" keeps only records that have detail messages in the report; any other value lists every
	 * parsed record.
	 */
	String rqtError = "";
	
	String				rqtMode = "P";						// "P"rocess writes the database, otherwise edit only


	/**************************************************************************
	 *Load the user session and the report requested, edit charter.csv file.
	 * @param userSession The current user session, supplies the year.
	 * @param requestType Passed through to the base report.
	 * @param errorsOnly "Y" to report only records with errors.
	 * @param rqtMode Tells the program to edit or write the database
	*/
	public EditCharterFile(UserSession userSession, String requestType, 
			String errorsOnly, String rqtMode) {
		// rqtMode goes to the base Report as well as being kept here for parseCSV and fillReport.
		super(requestType, "Edit Charter File", "CostDistributionReports", 
				userSession, rqtMode);
		rqtYear = userSession.getYear();
		rqtError = errorsOnly;
		this.rqtMode = rqtMode;
		System.out.println("this.rqtMode = " + this.rqtMode);
	}
	

	/**************************************************************************
	 *Read through the charter.csv file and make sure it has the actual required layout
	*/
	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport,
		Map<String, Object> parameters) throws JRException {

		// Parsing fills this list in file order, so the report rows follow the CSV order.
		Collection<ReportBean> data = new LinkedList<ReportBean>();
		parseCSV(context, data);
	    // An empty list means either errors-only mode found nothing or the file held no data rows;
	    // a single message row keeps the report from being blank.
	    if (data.isEmpty()) {
	    	data.add(new ReportBean(" ", " ", "*No Errors         "));
	    }
	    
	    // Runs after parsing whether or not records failed, so in "P" mode the charter-load value
	    // is cleared even when errors were reported.
	    if (rqtMode.equals("P")) {
	    	Install install = Install.load(rqtYear);
	    	if (install != null) {
		    	install.setCharterLoad("");
		    	install.save();
	    	}
	    }
	    
		return JasperFillManager.fillReport(jasperReport, parameters,
				new JRBeanCollectionDataSource(data));
	}




	/**************************************************************************
	 *Parse through the charter.csv file and edit records
	*/
	public void parseCSV(ServletContext context, Collection<ReportBean> data) {

		// The file name is fixed, so a new upload must replace charter.csv in the upload directory
		// before this report runs.
		StringBuffer filePath = new StringBuffer(Properties.getUploadPath(context));
		filePath.append(File.separator + "charter.csv");

		// Counts every record read, header rows included, so the "Line:" label gives the record's
		// position in the file.
		int recordNbr = 0;
		// Built with 12, the number of columns the ReportBean row constructor reads (indexes 0 to
		// 11); a record is only turned into a bean after csvEdit.error returns false.
		CSVEdit csvEdit = new CSVEdit(12);
		InputStream input = null;
	    try {
	       File test = new File(filePath.toString()); 
	       input = new FileInputStream(test);
	       // In "P" mode existing data is deleted once the file is open, so a missing charter.csv
	       // keeps it.
	       if (rqtMode.equals("P")) CostData.deleteAllForm7(rqtYear);
	       // Wraps the same stream that the finally block closes, so input is released even if
	       // reading fails partway.
	       BufferedReader is = new BufferedReader (new InputStreamReader(input));
	       CSVReader reader = new CSVReader(is);
	       String[] nextLine;
	       
	        // CSVReader.readNext returns null at end of file, which ends the loop.
	        while ((nextLine = reader.readNext()) != null) {
	        	
	            // nextLine[] is an array of values from the line
	        	recordNbr++;
	        	// Echoes only the first three records to the console so the file layout can be
	        	// checked without flooding the log.
	        	if (recordNbr <= 3) {
		            System.out.println("Record # " + recordNbr + ": ");
	                System.out.print(CSVEdit.printCSVString(nextLine));
	                System.out.println();
	        	}
	        	
	        	// Any record whose first field is not an integer is treated as a header and
	        	// skipped, but it has already been counted in recordNbr.
	        	if (!EditHelper.ifInteger(nextLine[0])) {
	        		System.out.println("<skip header>");
	        		continue;
	        	}
	        	
	        	// A layout failure adds two rows, the raw record and then csvEdit's error text;
	        	// such rows are reported in both modes and never written.
	        	if (csvEdit.error(nextLine)) {
	        		data.add(new ReportBean("Line:" + recordNbr, "**Error**",
	        			CSVEdit.printCSVString(nextLine)));
	        		data.add(new ReportBean(" ", " ", csvEdit.getError()));
	        	} else {
	        		// defaults must run before edits, since edits checks the fund value that
	        		// defaults may have cleared.
	        		ReportBean rcd = new ReportBean(nextLine);
	        		defaults(rcd);
	        		edits(rcd);
	        		// Only records with no messages are written; writeCostData may then add its
	        		// own message, and because the errors-only check comes after, a duplicate or
	        		// failed write is still reported.
	        		if (rqtMode.equals("P") && rcd.detail.isEmpty()) writeCostData(rcd);
	        		if (rqtError.equals("Y")) {
	        			if (!rcd.getDetail().isEmpty()) data.add(rcd);
	        		} else {
	        			data.add(rcd);
	        		}
	        	}
	        }
	        // Closes the reader chain after a full read; the finally block closes input again for
	        // the paths that skip this.
	        reader.close();
	        is.close();
	        input.close();
	        
	    } catch (FileNotFoundException e) {
	    	// A missing file is caught before the "P" mode delete runs, so existing cost data is
	    	// left in place.
	    	data.add(new ReportBean("**Fatal**", "**Error**", 
	    		" - charter.csv file not found."));
	    } catch (NullPointerException e) {
    		// Any other failure stops parsing and adds one fatal row; records already added or
    		// written before the failure remain.
    		data.add(new ReportBean("**Fatal**", "**Error**", 
	    		" - " + e.toString()));
	    } catch (Exception e) {
    		data.add(new ReportBean("**Fatal**", "**Error**", 
	    		" - " + e.toString()));
	    } finally {
	    	// Close errors are ignored, since the report rows already describe the outcome of the
	    	// parse.
	    	if (input != null) {
	    		try {
	    			input.close();
	    		} catch (IOException e) {
	    		}
	    	}
	    }
	}


	/***************************************************************
	 * Define defaults for data that is missing or incorrect
	 * @param rcd
	 */
	private void defaults(ReportBean rcd) {
		// A fund of "0" becomes "", which then fails the fund check in edits with "Invalid Fund
		// #.".
		if (rcd.fund.equalsIgnoreCase("0")) rcd.fund = "";
		
		return;
	}


	/***********************************************************************************
	 * Edit charter record
	 * @param rcd
	 */
	private void edits(ReportBean rcd) {

		// Each check appends its own message instead of returning, so one record can collect
		// several messages in the order of these checks.
		if (!rcd.year.equalsIgnoreCase(rqtYear)) {
			rcd.setDetailAdd("Year should match sign-on year of " + rqtYear + ".");
		}
		// Accepts 4000 through 4003 exactly, or anything starting with "5", such as 5101.
		if (!rcd.controlNumber.equalsIgnoreCase("4000") &&
			!rcd.controlNumber.equalsIgnoreCase("4001") &&
			!rcd.controlNumber.equalsIgnoreCase("4002") &&
			!rcd.controlNumber.equalsIgnoreCase("4003") &&
			!rcd.controlNumber.startsWith("5")) {
			rcd.setDetailAdd("Invalid Control Number.");
		}
		// 5000 passes the rule above because it starts with "5", so it is rejected here by name.
		if (rcd.controlNumber.equalsIgnoreCase("5000")) {
			rcd.setDetailAdd("Invalid Control Number.");
		}
		// For "5" control numbers the next three characters name the FEFP program, so 5101 loads
		// program "101"; anything shorter than four characters gets no lookup and is reported as
		// undefined.
		if (rcd.controlNumber.startsWith("5")) {
			FEFP fefp = rcd.controlNumber.length() < 4 ? null
				: FEFP.load(rqtYear, rcd.controlNumber.substring(1, 4));
    		if (fefp == null) {
    			rcd.setDetailAdd("Program not defined on setup Pages.");
    		}
		}
		// Accepted funds are 1 and 4 through 9; 2, 3, 0 and blank all fail.
		if (!rcd.fund.equalsIgnoreCase("1") &&
			!rcd.fund.equalsIgnoreCase("4") &&
			!rcd.fund.equalsIgnoreCase("5") &&
			!rcd.fund.equalsIgnoreCase("6") &&
			!rcd.fund.equalsIgnoreCase("7") &&
			!rcd.fund.equalsIgnoreCase("8") &&
			!rcd.fund.equalsIgnoreCase("9")) {
			rcd.setDetailAdd("Invalid Fund #.");
		}
		// schoolOID is set only when the school loads, and writeCostData later uses it as a key.
		if (!rcd.school.equalsIgnoreCase("")) {
			School school = School.load(rqtYear, rcd.school);
			if (school == null) {
				rcd.setDetailAdd("School not defined on setup Pages.");
			} else {
				rcd.setSchoolOID(school.getOID());
			}
			// A school that loads but is not flagged "Y" as a charter gets this message in
			// addition to keeping its schoolOID.
			if (school != null && !school.getCharter().equalsIgnoreCase("Y")) {
				rcd.setDetailAdd("School must be defined as a Charter School.");
			}
		}
		
		// Blank school is always an error, whatever the control number is.
		if (rcd.school.equalsIgnoreCase("")) {
			rcd.setDetailAdd("School must be specified for this Control #.");
		}
		// nbrAmount stays 0 when the constructor could not parse the text, so non-blank text other
		// than "0" with a zero value is reported; for example "12a" is flagged, while "" and "0"
		// pass.
		if (!rcd.amount1.trim().equalsIgnoreCase("") &&
		    !rcd.amount1.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount1 == 0) {
			rcd.setDetailAdd("Amount 1 not numeric.");
		}
		if (!rcd.amount2.trim().equalsIgnoreCase("") &&
		    !rcd.amount2.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount2 == 0) {
			rcd.setDetailAdd("Amount 2 not numeric.");
		}
		if (!rcd.amount3.trim().equalsIgnoreCase("") &&
		    !rcd.amount3.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount3 == 0) {
			rcd.setDetailAdd("Amount 3 not numeric.");
		}
		if (!rcd.amount4.trim().equalsIgnoreCase("") &&
		    !rcd.amount4.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount4 == 0) {
			rcd.setDetailAdd("Amount 4 not numeric.");
		}
		if (!rcd.amount5.trim().equalsIgnoreCase("") &&
		    !rcd.amount5.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount5 == 0) {
			rcd.setDetailAdd("Amount 5 not numeric.");
		}
		// Amounts 5 to 7 may be positive only for "5" control numbers; a 4000-series record with
		// amount 5 of 10 gets this message.
		if (rcd.nbrAmount5 > 0 && !rcd.controlNumber.startsWith("5")) {
			rcd.setDetailAdd("Amount 5 should not be specified for this Control.");
		}
		if (!rcd.amount6.trim().equalsIgnoreCase("") &&
		    !rcd.amount6.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount6 == 0) {
			rcd.setDetailAdd("Amount 6 not numeric.");
		}
		if (rcd.nbrAmount6 > 0 && !rcd.controlNumber.startsWith("5")) {
			rcd.setDetailAdd("Amount 6 should not be specified for this Control.");
		}
		if (!rcd.amount7.trim().equalsIgnoreCase("") &&
		    !rcd.amount7.trim().equalsIgnoreCase("0") &&
			rcd.nbrAmount7 == 0) {
			rcd.setDetailAdd("Amount 7 not numeric.");
		}
		if (rcd.nbrAmount7 > 0 && !rcd.controlNumber.startsWith("5")) {
			rcd.setDetailAdd("Amount 7 should not be specified for this Control.");
		}
		
		return;
	}


	/*****************************************************************************
	 * Add object to costData table.
	 * @param rcd
	 */
	private void writeCostData(ReportBean rcd) {
		Integer fefpOID;
		// Records reach this only with no messages, so a "5" control number here has at least four
		// characters and a loaded FEFP; the 0 fallback covers every other control number.
		if (rcd.controlNumber.startsWith("5")) {
			FEFP fefp = FEFP.load(rqtYear, rcd.controlNumber.substring(1, 4));
    		if (fefp != null) {
    			fefpOID = fefp.getOID();
    		} else {
    			fefpOID = 0;
    		}
		} else {
			fefpOID = 0;
		}
		
	    // The lookup uses the same six values that the new row is given; tableNbrOID is never set
	    // from the CSV, so it is 0 for every parsed record.
	    CostData costData = CostData.load(rcd.year, rcd.fund, rcd.tableNbrOID,
	    	rcd.schoolOID, rcd.controlNumber, fefpOID);
		// The row is saved only when no matching CostData exists; setters take the formatted
		// amount text, not the parsed numbers.
		if (costData == null) {
			costData = new CostData();
			costData.setYear(rcd.year);
			costData.setFund(rcd.fund);
			costData.setTableNbr(rcd.tableNbrOID);
			costData.setSchool(rcd.schoolOID);
			costData.setControlNumber(rcd.controlNumber);
			costData.setPgm(fefpOID);
			costData.setAmount1(rcd.amount1);
			costData.setAmount2(rcd.amount2);
			costData.setAmount3(rcd.amount3);
			costData.setAmount4(rcd.amount4);
			costData.setAmount5(rcd.amount5);
			costData.setAmount6(rcd.amount6);
			costData.setAmount7(rcd.amount7);
			if (!costData.save()) {
				rcd.setDetailAdd("Write Failure.");
			}
		} else {
			// Two file records with the same key fields land here, so the first one is saved and
			// the later one is reported.
			rcd.setDetailAdd("Duplicate records not allowed.");
		}		
		return;
	}


	/**************************************************************************
	 *The ReportBean class is a general object for Jasper report and bean column 
	 *names can be different, but they should be made the same logically so multiple 
	 *reports can use the same object.
	*/
	public class ReportBean {
		private String dist = "";
		private String year = "";
		private String controlNumber = "";
		private String tableNbr = "";
		/**
		 * Keeps its initial 0 for parsed records; it is part of the CostData key and value.
		 */
		private Integer tableNbrOID = 0;
		private String fund = "";
		private String school = "";
		private Integer schoolOID = 0;
		private String amount1 = "";
		private Long nbrAmount1 = 0L;
		private String amount2 = "";
		private Long nbrAmount2 = 0L;
		private String amount3 = "";
		private Long nbrAmount3 = 0L;
		private String amount4 = "";
		private Long nbrAmount4 = 0L;
		private String amount5 = "";
		private Long nbrAmount5 = 0L;
		private String amount6 = "";
		private Long nbrAmount6 = 0L;
		private String amount7 = "";
		private Long nbrAmount7 = 0L;
		
		/**
		 * Holds this record's messages; an empty collection is what marks the record as valid for
		 * writing and for errors-only filtering.
		 */
		private Collection<ReportBean2> detail = 
				new LinkedList<ReportBean2>();

		/**
		 * The caller has already passed the record through CSVEdit, so fields 0 to 11 are read
		 * directly; each value is truncated to its column width first.
		 */
		public ReportBean(String[] line) {
			Integer value = 0;
			this.dist = StringUtil.truncate(line[0], 2);
			this.year = StringUtil.truncate(line[1], 4);
			this.controlNumber = StringUtil.truncate(line[2], 4);
			this.fund = StringUtil.truncate(line[3], 1);
			this.school = StringUtil.truncate(line[4], 4);
			// A numeric school code is reformatted to four characters, so it matches the School
			// key used in edits.
			if (EditHelper.ifInteger(this.school)) {
				value = EditHelper.convertInteger(this.school);
				this.school = EditHelper.formatInteger(value, 4);
			}
			this.amount1 = StringUtil.truncate(line[5], 11);
			// When the text parses, both the number and a reformatted 11-character text are kept;
			// otherwise the raw text stays and nbrAmount1 stays 0, which edits uses to detect
			// non-numeric input.
			if (EditHelper.ifLong(this.amount1)) {
				nbrAmount1 = EditHelper.convertLong(this.amount1);
				this.amount1 = EditHelper.formatLong(nbrAmount1, 11);
			}
			this.amount2 = StringUtil.truncate(line[6], 11);
			if (EditHelper.ifLong(this.amount2)) {
				nbrAmount2 = EditHelper.convertLong(this.amount2);
				this.amount2 = EditHelper.formatLong(nbrAmount2, 11);
			}
			this.amount3 = StringUtil.truncate(line[7], 11);
			if (EditHelper.ifLong(this.amount3)) {
				nbrAmount3 = EditHelper.convertLong(this.amount3);
				this.amount3 = EditHelper.formatLong(nbrAmount3, 11);
			}
			this.amount4 = StringUtil.truncate(line[8], 11);
			if (EditHelper.ifLong(this.amount4)) {
				nbrAmount4 = EditHelper.convertLong(this.amount4);
				this.amount4 = EditHelper.formatLong(nbrAmount4, 11);
			}
			this.amount5 = StringUtil.truncate(line[9], 11);
			if (EditHelper.ifLong(this.amount5)) {
				nbrAmount5 = EditHelper.convertLong(this.amount5);
				this.amount5 = EditHelper.formatLong(nbrAmount5, 11);
			}
			this.amount6 = StringUtil.truncate(line[10], 11);
			if (EditHelper.ifLong(this.amount6)) {
				nbrAmount6 = EditHelper.convertLong(this.amount6);
				this.amount6 = EditHelper.formatLong(nbrAmount6, 11);
			}
			this.amount7 = StringUtil.truncate(line[11], 11);
			if (EditHelper.ifLong(this.amount7)) {
				nbrAmount7 = EditHelper.convertLong(this.amount7);
				this.amount7 = EditHelper.formatLong(nbrAmount7, 11);
			}
		}

		/**
		 * Builds a message row: msg1 and msg2 go to the control and school columns, and msg3 is
		 * cut into 10-character pieces across amount1 to amount5 so long text spans the report's
		 * amount columns.
		 */
		public ReportBean(String msg1, String msg2, String msg3) {
			this.controlNumber = msg1;
			this.school = msg2;
			Integer length = msg3.length();
			// Example: "*No Errors" followed by nine spaces is 19 characters, giving amount1 "*No
			// Errors" and amount2 the nine spaces; " - charter.csv file not found." is 30
			// characters, filling amount1 to amount3 and leaving amount4 empty.
			this.amount1 = msg3.substring(0, 10);
			if (msg3.length() > 19) {
				this.amount2 = msg3.substring(10, 20);
				if (msg3.length() > 29) {
					this.amount3 = msg3.substring(20, 30);
					if (msg3.length() > 39) {
						this.amount4 = msg3.substring(30, 40);
						if (msg3.length() > 49) {
							this.amount5 = msg3.substring(40, 50);
						} else {
							this.amount5 = msg3.substring(40, length);
						}
					} else {
						this.amount4 = msg3.substring(30, length);
					}
				} else {
					this.amount3 = msg3.substring(20, length);
				}
			} else {
				this.amount2 = msg3.substring(10, length);
			}
		}
		
		/**
		 * Returns the bean itself, so a report field can reach the whole object as one property.
		 */
		public ReportBean getMe() {
			return this;
		}

		public String getDist() {
			return dist;
		}

		public void setDist(String dist) {
			this.dist = dist;
		}

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public String getControlNumber() {
			return controlNumber;
		}

		public void setControlNumber(String controlNumber) {
			this.controlNumber = controlNumber;
		}

		public String getTableNbr() {
			return tableNbr;
		}

		public void setTableNbr(String tableNbr) {
			this.tableNbr = tableNbr;
		}

		public Integer getTableNbrOID() {
			return tableNbrOID;
		}

		public void setTableNbrOID(Integer tableNbrOID) {
			this.tableNbrOID = tableNbrOID;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public Integer getSchoolOID() {
			return schoolOID;
		}

		public void setSchoolOID(Integer schoolOID) {
			this.schoolOID = schoolOID;
		}

		public String getAmount1() {
			return amount1;
		}

		public void setAmount1(String amount1) {
			this.amount1 = amount1;
		}

		public Long getNbrAmount1() {
			return nbrAmount1;
		}

		public void setNbrAmount1(Long nbrAmount1) {
			this.nbrAmount1 = nbrAmount1;
		}

		public String getAmount2() {
			return amount2;
		}

		public void setAmount2(String amount2) {
			this.amount2 = amount2;
		}

		public Long getNbrAmount2() {
			return nbrAmount2;
		}

		public void setNbrAmount2(Long nbrAmount2) {
			this.nbrAmount2 = nbrAmount2;
		}

		public String getAmount3() {
			return amount3;
		}

		public void setAmount3(String amount3) {
			this.amount3 = amount3;
		}

		public Long getNbrAmount3() {
			return nbrAmount3;
		}

		public void setNbrAmount3(Long nbrAmount3) {
			this.nbrAmount3 = nbrAmount3;
		}

		public String getAmount4() {
			return amount4;
		}

		public void setAmount4(String amount4) {
			this.amount4 = amount4;
		}

		public Long getNbrAmount4() {
			return nbrAmount4;
		}

		public void setNbrAmount4(Long nbrAmount4) {
			this.nbrAmount4 = nbrAmount4;
		}

		public String getAmount5() {
			return amount5;
		}

		public void setAmount5(String amount5) {
			this.amount5 = amount5;
		}

		public Long getNbrAmount5() {
			return nbrAmount5;
		}

		public void setNbrAmount5(Long nbrAmount5) {
			this.nbrAmount5 = nbrAmount5;
		}

		public String getAmount6() {
			return amount6;
		}

		public void setAmount6(String amount6) {
			this.amount6 = amount6;
		}

		public Long getNbrAmount6() {
			return nbrAmount6;
		}

		public void setNbrAmount6(Long nbrAmount6) {
			this.nbrAmount6 = nbrAmount6;
		}

		public String getAmount7() {
			return amount7;
		}

		public void setAmount7(String amount7) {
			this.amount7 = amount7;
		}

		public Long getNbrAmount7() {
			return nbrAmount7;
		}

		public void setNbrAmount7(Long nbrAmount7) {
			this.nbrAmount7 = nbrAmount7;
		}

		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}
		/**
		 * Both setDetailAdd forms append to the existing collection; setDetail replaces it.
		 */
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}

		/**
		 * Wraps plain text in a ReportBean2 so every message in detail has the same single-field
		 * shape.
		 */
		public void setDetailAdd(String line) {
			ReportBean2 lineDetail = new ReportBean2();
			lineDetail.setMsg(line);
			this.detail.add(lineDetail);
		}
	}
	/**
	 * One message line for a record, held in its ReportBean's detail collection.
	 */
	public class ReportBean2 {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
