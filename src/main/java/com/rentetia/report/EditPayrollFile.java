/*
 * Checks the uploaded payroll.csv for errors and turns the result into a Jasper report. fillReport
 * calls parseCSV, which reads the file one record at a time. For each record it either adds two
 * error rows, or builds a ReportBean, blanks its zero values in defaults, adds it, and then adds
 * one message row for each rule that fails in edits. Data rows and message rows share the
 * ReportBean type and one ordered collection, so each record's messages follow it in the report.
 * Table and school lookups use rqtYear, which is fixed when the object is built.
 */
package com.rentetia.report;

import au.com.bytecode.opencsv.CSVReader;

import com.rentetia.framework.CSVEdit;
import com.rentetia.framework.CurrDateTime;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.StringUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.School;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Edit the payroll.csv file for errors. 
 * 		- get file
 * 		- report fatal errors
 * 		- perform edits and generate report
 */

public class EditPayrollFile extends Report {
	/**
	 * Year passed to CodeTable.load and School.load in edits. It starts as the configured year and
	 * is replaced by the session year when the session holds a UserSession.
	 */
	String rqtYear = Properties.year;
	
	public EditPayrollFile(String order, HttpSession session)	{
		super( order,"Edit Payroll File","SatsyReports",session,"");
		UserSession userSession = (UserSession) session.getAttribute("userSession");
		// With no userSession attribute, the configured default year is kept.
		if (userSession != null) {
			rqtYear = userSession.getYear();
		}
	}
	
	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) 
			                                                 throws JRException	{
		// LinkedList keeps insertion order, so report rows appear in the order they were read and
		// added.
		Collection<ReportBean> data = new LinkedList<ReportBean>();
		parseCSV(context, data);	// add input records or error requests to data collection
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(data));
	}

	/**
	 * Parse CSV file and add entries to the data collection.
	 * @param data: Collection of ReportBeans.
	 */
	public void parseCSV(ServletContext context, Collection<ReportBean> data) {
		//
		// Get upload path from properties.
		//
		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + "payroll.csv");
		int recordNbr = 0;
		// The ReportBean constructor reads indices 0 through 22, so a record must get past
		// csvEdit.error before it is built.
		CSVEdit csvEdit = new CSVEdit(23);	// expect 23 fields on every record
		InputStream input = null;
				
		try {
			File test = new File(path.toString());
			input = new FileInputStream(test);
			BufferedReader is = new BufferedReader(new InputStreamReader(input));
			CSVReader reader = new CSVReader(is);
			String [] nextLine;
		    while ((nextLine = reader.readNext()) != null) {
		    	// The count includes the header record, so the "Line:" numbers count from the
		    	// first record of the file, header included.
		    	recordNbr++;
		    	// The first three records are echoed to standard output whatever their content.
		    	if (recordNbr < 4) {
		    		System.out.println("Record # " + recordNbr + ": " );
		    		System.out.print(CSVEdit.printCSVString(nextLine));
		    		System.out.println();
		    	}
		    	// A header is recognised by its first field equalling "Dist" in any case, and it
		    	// is skipped wherever it occurs, not only as the first record.
		    	if (nextLine[0].equalsIgnoreCase("Dist")) {
		    		System.out.println("<skip header>");
		    		continue;
		    	} else if (csvEdit.error(nextLine)) {
		    		// A rejected record yields two rows: its number with the record text, then
		    		// csvEdit's message on a row of its own. No ReportBean is built from its
		    		// fields.
		    		data.add(new ReportBean("Line:" + recordNbr, "**Error**", CSVEdit.printCSVString(nextLine,30)));
		    	    data.add(new ReportBean(" ", " ", csvEdit.getError()));
		    		continue;
		    	}
		         // defaults runs before add and edits on the same object, so both the report row
		         // and the checks see trimmed values with zeros blanked.
		         ReportBean rcd = new ReportBean(nextLine);
			     defaults(rcd);
		         data.add(rcd);
		         edits(rcd, data);
		    }
		    reader.close();
		    is.close();
		    input.close();
		} catch (FileNotFoundException fnf) {
		     // Any failure ends reading. Rows already added stay in the collection, and one fatal
		     // row is appended after them.
		     data.add(new ReportBean("**Fatal**", "**Error**", " - payroll.csv file not found."));
		} catch (NullPointerException npe) {
		     data.add(new ReportBean("**Fatal**", "**Error**", " - " + npe.toString()));
		} catch (Exception e) {
		     data.add(new ReportBean("**Fatal**", "**Error**", " - " + e.toString()));
		} finally {
			// Closes the stream again here because an exception skips the closes in the try block;
			// errors from this close are ignored.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
	
	/**
	 * Trims the fund and table fields and blanks zero placeholders ("0" funds, "00000" tables), so
	 * edits treats them as not given. The percent text is blanked when its whole-number value is
	 * zero.
	 */
	private void defaults(ReportBean rcd) {
		rcd.fund1 = rcd.fund1.trim();
		rcd.fund2 = rcd.fund2.trim();
		rcd.fund3 = rcd.fund3.trim();
		rcd.table1 = rcd.table1.trim();
		rcd.table2 = rcd.table2.trim();
		rcd.table3 = rcd.table3.trim();
		if (rcd.fund1.equalsIgnoreCase("0"))
			rcd.fund1 = "";
		if (rcd.fund2.equalsIgnoreCase("0"))
			rcd.fund2 = "";
		if (rcd.fund3.equalsIgnoreCase("0"))
			rcd.fund3 = "";
		if (rcd.table1.equalsIgnoreCase("00000"))
			rcd.table1 = "";
		if (rcd.table2.equalsIgnoreCase("00000"))
			rcd.table2 = "";
		if (rcd.table3.equalsIgnoreCase("00000"))
			rcd.table3 = "";
		// intValue drops the fraction: input "0.004" rounds to 0.00, becomes 0.00 after scaling,
		// and its text is blanked.
		if (rcd.nbrPercent1.intValue() == 0)
			rcd.percent1 = "";
		if (rcd.nbrPercent2.intValue() == 0)
			rcd.percent2 = "";
		if (rcd.nbrPercent3.intValue() == 0)
			rcd.percent3 = "";
	}

	/**
	 * Every rule is checked independently and adds its own row, so one record can produce many
	 * error rows and no rule stops the others.
	 */
	private void edits(ReportBean rcd, Collection<ReportBean> data) {
		new CurrDateTime();
		//
		// Remember percentages already converted whole number (10.5 as 1050).
		//
		if (rcd.fund1.length() > 0 && !rcd.fund1.equalsIgnoreCase("1") && !rcd.fund1.equalsIgnoreCase("4"))
			data.add(new ReportBean(" ", "**Error**", " - Fund 1 Type must be 1 or 4."));
		if (rcd.fund2.length() > 0 && !rcd.fund2.equalsIgnoreCase("1") && !rcd.fund2.equalsIgnoreCase("4"))
			data.add(new ReportBean(" ", "**Error**", " - Fund 2 Type must be 1 or 4."));
		if (rcd.fund3.length() > 0 && !rcd.fund3.equalsIgnoreCase("1") && !rcd.fund3.equalsIgnoreCase("4"))
			data.add(new ReportBean(" ", "**Error**", " - Fund 3 Type must be 1 or 4."));
		if ((!rcd.table1.matches("\\d\\d\\d\\d\\d") && rcd.table1.equalsIgnoreCase("")) || rcd.table1.matches("00000"))
			data.add(new ReportBean(" ", "**Error**", " - Invalid Table 1 #."));
		// For tables 2 and 3, any non-empty text that is not exactly five digits is an error, for
		// example "12A"; an empty table passes because it is optional.
		if ((!rcd.table2.matches("\\d\\d\\d\\d\\d") && rcd.table2.length() > 0) || rcd.table2.matches("00000"))
			data.add(new ReportBean(" ", "**Error**", " - Invalid Table 2 #."));
		if ((!rcd.table3.matches("\\d\\d\\d\\d\\d") && rcd.table3.length() > 0) || rcd.table3.matches("00000"))
			data.add(new ReportBean(" ", "**Error**", " - Invalid Table 3 #."));
		// A null from CodeTable.load means no table with this number exists for rqtYear; each
		// listed table is looked up separately.
		if (rcd.table1.length() > 0) {
			CodeTable codeTable = CodeTable.load(rqtYear,rcd.table1);
			if (codeTable == null)
				data.add(new ReportBean(" ", "**Error**", " - Table 1 not defined in set-up."));		
		}
		if (rcd.table2.length() > 0) {
			CodeTable codeTable = CodeTable.load(rqtYear,rcd.table2);
			if (codeTable == null)
			    data.add(new ReportBean(" ", "**Error**", " - Table 2 not defined in set-up"));
		}
		if (rcd.table3.length() > 0) {
			CodeTable codeTable = CodeTable.load(rqtYear,rcd.table3);
			if (codeTable == null)
			    data.add(new ReportBean(" ", "**Error**", " - Table 3 not defined in set-up"));
		}
		// A fund needs both a table and a percent whose whole value is non-zero; fund "1" with
		// percent "0" fails here.
		if (rcd.fund1.length() > 0 && (rcd.table1.length()==0 || rcd.nbrPercent1.intValue() == 0))
			data.add(new ReportBean(" ", "**Error**", " -Fund 1,table & pct required."));
		if (rcd.fund2.length() > 0 && (rcd.table2.length()==0 || rcd.nbrPercent2.intValue() == 0))
			data.add(new ReportBean(" ", "**Error**", " -Fund 2,table & pct required."));
		if (rcd.fund3.length() > 0 && (rcd.table3.length()==0 || rcd.nbrPercent3.intValue() == 0))
			data.add(new ReportBean(" ", "**Error**", "-Fund 3, table & pct required."));
		if (rcd.nbrSalary.intValue() == 0)
			data.add(new ReportBean(" ", "**Error**", " - Salary must have a value."));
		// Non-numeric and signed day counts (such as "9a" or "-5") reach this point and are
		// reported here.
		if (!rcd.survey1Days.matches("([0-9]*)"))
			data.add(new ReportBean(" ", "**Error**", " - Survey 1 days must be numeric."));
		if (!rcd.survey2Days.matches("([0-9]*)"))
			data.add(new ReportBean(" ", "**Error**", " - Survey 2 days must be numeric."));
		if (!rcd.survey3Days.matches("([0-9]*)"))
			data.add(new ReportBean(" ", "**Error**", " - Survey 3 days must be numeric."));
		if (!rcd.survey4Days.matches("([0-9]*)"))
			data.add(new ReportBean(" ", "**Error**", " - Survey 4 days must be numeric."));
		// This fires only when salary, hourly rate and all four day counts are zero. Since a zero
		// salary is already reported above, such a record gets both messages.
		if (rcd.nbrSalary.intValue() == 0 && rcd.nbrHourlyRate.intValue()==0 && 
				rcd.nbrSurvey1Days == 0 && rcd.nbrSurvey2Days==0 &&
				rcd.nbrSurvey3Days == 0 && rcd.nbrSurvey4Days==0) {
			data.add(new ReportBean(" ", "**Error**", " - Salary,Hourly, and Survey=0."));			
		}
		// The sum uses the scaled percents: "0.60" and "0.40" give 60 + 40 = 100 and pass, while
		// "60" becomes 6000 and fails.
		if ((rcd.nbrPercent1.intValue() + rcd.nbrPercent2.intValue() + rcd.nbrPercent3.intValue()) != 100)
			data.add(new ReportBean(" ", "**Error**", " -Percentage(s) must = 100%."));
		// Schools are four-digit numbers; the lookup below runs for any non-empty value, including
		// ones that failed this check.
		if ((!rcd.primarySchl.matches("\\d\\d\\d\\d") && rcd.primarySchl.equalsIgnoreCase("")) || rcd.primarySchl.matches("0000"))
			data.add(new ReportBean(" ", "**Error**", " - Invalid School."));
		if (rcd.primarySchl.length() > 0) {
			School school = School.load(rqtYear,rcd.primarySchl);
			if (school == null)
			    data.add(new ReportBean(" ", "**Error**", " - School not defined in set-up."));
		}
	}

	/**
	 * One type serves two purposes: a parsed payroll record, and a message row whose text sits in
	 * employeeId, salary and name. The outer class reads and writes its private fields directly,
	 * which Java allows for inner classes.
	 */
	public class ReportBean	{	
		private String dist = "";
		private String fiscalYear = "";
		private String employeeId = "";
		private String jobId = "";
		private String name = "";
		private String fund1 = ""; 
		private String table1 = "";
		private String percent1 = "";    
		BigDecimal nbrPercent1 = new BigDecimal(0);    
		private String fund2 = "";
		private String table2 = "";
		private String percent2 = "";   
		BigDecimal nbrPercent2 = new BigDecimal(0);    
		private String fund3 = "";
		private String table3 = "";
		private String percent3 = "";
		BigDecimal nbrPercent3 = new BigDecimal(0);    
		private String salary = "";
		BigDecimal nbrSalary = new BigDecimal(0);    
		private String hourlyRate = "";
		BigDecimal nbrHourlyRate = new BigDecimal(0);	
		private String survey1Days = "";
		int nbrSurvey1Days = 0;
		private String survey2Days = "";
		int nbrSurvey2Days = 0;
		private String survey3Days = "";
		int nbrSurvey3Days = 0;
		private String survey4Days = "";
		int nbrSurvey4Days = 0;
		private String primarySchl = "";
		
		/**
		 * Each field is cut to a fixed width before use. Numeric fields are kept both as report
		 * text and as a number used by edits.
		 */
		public ReportBean(String csvLine[]) {
			Integer table = 0;
			Integer schl = 0;

			dist = StringUtil.truncate(csvLine[0],2);
			fiscalYear = StringUtil.truncate(csvLine[1],4);
			employeeId = StringUtil.truncate(csvLine[2],10);
			jobId = StringUtil.truncate(csvLine[3], 2);	
			// Fields 4, 5 and 6 are joined as "a,b c", and apostrophes are removed from the
			// result.
			name = csvLine[4] + "," + csvLine[5] + " " + csvLine[6];
			name = name.replaceAll("'", "");
			fund1 = StringUtil.truncate(csvLine[7], 1);
			table1 = StringUtil.truncate(csvLine[8], 5);
			// Table text that parses as an integer is rewritten by formatInteger at width 5; any
			// other text stays as read and is judged in edits.
			if (EditHelper.ifInteger(table1)) {
				table = EditHelper.convertInteger(table1);
				table1 = EditHelper.formatInteger(table, 5);
			}
			// Only the first four characters reach the percent setter, so "0.605" arrives as
			// "0.60".
			setPct1(StringUtil.truncate(csvLine[9],4));
			fund2 = StringUtil.truncate(csvLine[10], 1);
			table2 = StringUtil.truncate(csvLine[11], 5);
			if (EditHelper.ifInteger(table2)) {
				table = EditHelper.convertInteger(table2);
				table2 = EditHelper.formatInteger(table, 5);
			}
			setPct2(StringUtil.truncate(csvLine[12],4));
			fund3 = StringUtil.truncate(csvLine[13], 1);
			table3 = StringUtil.truncate(csvLine[14], 5);
			if (EditHelper.ifInteger(table3)) {
				table = EditHelper.convertInteger(table3);
				table3 = EditHelper.formatInteger(table, 5);
			}
			setPct3(StringUtil.truncate(csvLine[15],4));
			setSalary(StringUtil.truncate(csvLine[16],6));
			setHourlyRate(StringUtil.truncate(csvLine[17],9));
			setSurvey1Days(StringUtil.truncate(csvLine[18],3));
			setSurvey2Days(StringUtil.truncate(csvLine[19],3));
			setSurvey3Days(StringUtil.truncate(csvLine[20],3));
			setSurvey4Days(StringUtil.truncate(csvLine[21],3));
			primarySchl = StringUtil.truncate(csvLine[22],4);
			// Same integer rewrite as the tables, at width 4.
			if (EditHelper.ifInteger(primarySchl)) {
				schl = EditHelper.convertInteger(primarySchl);
				primarySchl = EditHelper.formatInteger(schl, 4);
			}
		}
		
		/**
		 * Message row: msg1, msg2 and msg3 land in the employeeId, salary and name columns. All
		 * other fields keep their empty or zero defaults.
		 */
		public ReportBean(String msg1, String msg2, String msg3) {
			employeeId = msg1;
			salary = msg2;
			name = msg3;
		}

		/**
		 * Exposes the bean itself as a property named "me" to bean-based data sources.
		 */
		public ReportBean getMe() { 
			return this; 
		}

		public String getDist() {
			return dist;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public String getJobId() {
			return jobId;
		}

		public String getName() {
			return name;
		}
		
		public String getFund1() {
			return fund1;
		}
		
		public String getTable1() {
			return table1;
		}

		public String getPercent1() {
			return percent1;
		}
		
		public String getFund2() {
			return fund2;
		}

		public String getTable2() {
			return table2;
		}

		public String getPercent2() {
			return percent2;
		}
		
		public String getFund3() {
			return fund3;
		}
		
		public String getTable3() {
			return table3;
		}

		public String getPercent3() {
			return percent3;
		}

		public String getSalary() {
			return salary;
		}

		public BigDecimal getNbrSalary() {
			return nbrSalary;
		}

		public String getHourlyRate() {
			return hourlyRate;
		}

		public BigDecimal getNbrHourlyRate() {
			return nbrHourlyRate;
		}

		public String getSurvey1Days() {
			return survey1Days;
		}

		public String getSurvey2Days() {
			return survey2Days;
		}

		public String getSurvey3Days() {
			return survey3Days;
		}

		public String getSurvey4Days() {
			return survey4Days;
		}

		public String getPrimarySchl() {
			return primarySchl;
		}

		/**
		 * Rounds to two decimals, then multiplies by 100: "0.60" gives 0.60, then 60.00, and the
		 * text becomes "60". The product always has scale 2 with a whole value, so setScale(0)
		 * needs no rounding. Text that is not a decimal gives 0 and "0".
		 */
		public void setPct1(String csvPercent) {
			if (EditHelper.ifBigDecimal(csvPercent)) {
				nbrPercent1 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
				nbrPercent1 = nbrPercent1.multiply(new BigDecimal(100));
				percent1 = nbrPercent1.setScale(0).toString();
			} else {
				nbrPercent1 = new BigDecimal("0");
				percent1 = "0";
			}
		}
		
		public void setPct2(String csvPercent) {
			if (EditHelper.ifBigDecimal(csvPercent)) {
				nbrPercent2 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
				nbrPercent2 = nbrPercent2.multiply(new BigDecimal(100));
				percent2 = nbrPercent2.setScale(0).toString();
			} else {
				nbrPercent2 = new BigDecimal("0");
				percent2 = "0";
			}
		}
		
		public void setPct3(String csvPercent) {
			if (EditHelper.ifBigDecimal(csvPercent)) {
				nbrPercent3 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
				nbrPercent3 = nbrPercent3.multiply(new BigDecimal(100));
				percent3 = nbrPercent3.setScale(0).toString();
			} else {
				nbrPercent3 = new BigDecimal("0");
				percent3 = "0";
			}
		}

		/**
		 * Up to six characters, rounded half up to a whole amount: "1234.5" gives 1235.
		 * Non-numeric text gives zero, formatted the same way.
		 */
		public void setSalary(String csvSalary) {
			if (EditHelper.ifBigDecimal(csvSalary)) {
				nbrSalary = EditHelper.convertBigDecimal(csvSalary).setScale(0, BigDecimal.ROUND_HALF_UP);
				salary = EditHelper.formatBigDecimal(nbrSalary, 6, 0);
			} else {
				nbrSalary = new BigDecimal("0");
				salary = EditHelper.formatBigDecimal(nbrSalary, 6, 0);
			}
		}

		/**
		 * Up to nine characters, kept at five decimals: "12.5" gives 12.50000. Non-numeric text
		 * gives zero.
		 */
		public void setHourlyRate(String csvHourlyRate) {
			if (EditHelper.ifBigDecimal(csvHourlyRate)) {
				nbrHourlyRate = EditHelper.convertBigDecimal(csvHourlyRate).setScale(5, BigDecimal.ROUND_HALF_UP);
				hourlyRate = EditHelper.formatBigDecimal(nbrHourlyRate, 9, 5);
			} else {
				nbrHourlyRate = new BigDecimal("0");
				hourlyRate = EditHelper.formatBigDecimal(nbrHourlyRate, 9, 5);
			}
		}

		/**
		 * Stores the raw text for the numeric check in edits and the converted count for the
		 * all-zero check.
		 */
		public void setSurvey1Days(String csvDays) {
			nbrSurvey1Days = EditHelper.convertInteger(csvDays);
			survey1Days = csvDays;
		}

		public void setSurvey2Days(String csvDays) {
			nbrSurvey2Days = EditHelper.convertInteger(csvDays);
			survey2Days = csvDays;
		}

		public void setSurvey3Days(String csvDays) {
			nbrSurvey3Days = EditHelper.convertInteger(csvDays);
			survey3Days = csvDays;
		}

		public void setSurvey4Days(String csvDays) {
			nbrSurvey4Days = EditHelper.convertInteger(csvDays);
			survey4Days = csvDays;
		}
	}
}
