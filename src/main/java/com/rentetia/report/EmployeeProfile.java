/*
 * Builds an employee profile report for the session's year. Staff rows are read from the database
 * and filtered by the optional request values. Each kept row becomes a SortBean with school, table
 * and program ids resolved, and the beans are sorted. The sorted list is then walked to emit
 * detail lines, per-employee totals and a district total as ReportBeans into a Jasper bean data
 * source. Grouping depends on the prev* fields and counters shared by checkGroupBreak,
 * processGroupTotals and processGroupChanges. pgmList and schl0000 must be loaded before
 * loadStaffData, because program naming and record selection read them.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.StaffData;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Class description: This report identifies the number of FTE by employee for job, school/fund/table and pgm. 
 */


public class EmployeeProfile extends Report {

	// Request Parameters
	String rqtYear = "";
	/**
	 * Filter values from the request; a blank or empty value means no filtering on that field,
	 * since selectStaffData only applies a filter when its trimmed length is above zero.
	 */
	String rqtEmployeeId = "";
	String rqtJob = "";
	String rqtSchl = "";
	String rqtFund = "";
	String rqtTable = "";
	String rqtPgm = "";
	/**
	 * "A" puts the employee name into each record's sort key; any other value leaves the sort name
	 * empty, so employees fall into employee id order.
	 */
	String rqtSortOrder = "A";
	String rqtMode = "P";
	String rqtPrint = "B";
	String rqtError = "";
	String rqtCSV = "";
	
	// Report Data
	Map<Integer, String> pgmList = new HashMap<Integer, String>();
	String schlCurrent = "";
	String schlCharter = "";
	String pgmTableUpd = "";
	/**
	 * Running totals for the current employee; reset when a new employee starts (break level 5 or
	 * more).
	 */
	BigDecimal countEmpStaff = new BigDecimal (0);
	Integer countEmpSpace = 0;
	Integer countEmpSalary = 0;
	
	/**
	 * Running totals for the whole year, built by adding each employee's totals when that
	 * employee's total line is written.
	 */
	BigDecimal countRqtStaff = new BigDecimal (0);
	Integer countRqtSpace = 0;
	Integer countRqtSalary = 0;
	/**
	 * School with id "0000" for the year; staff rows pointing at its OID are always excluded, and
	 * when it is null no such exclusion happens.
	 */
	School schl0000;
	
	// Work Fields
	String prevYear = "";
	String prevEmployeeId = "";
	String prevJob = "";
	String prevSchool = "";
	String prevFund = "";
	String prevTable = "";
	/**
	 * Set on a group change so the next detail line shows that group's leading columns, then
	 * cleared so later lines of the group leave them blank.
	 */
	Boolean printEmployeeId = false;
	Boolean printJob = false;
	Boolean printSchool = false;
	
	/**
	 * One output row handed to Jasper; fields left empty print as blanks, which is how repeated
	 * group values are suppressed.
	 */
	public class ReportBean {
		private String employeeName = "";
		private String employeeId = "";
		private String job = "";
		private String school = "";
		private String fund = "";
		private String table = "";
		private String pgm = "";
		private BigDecimal staff = new BigDecimal (0);
		private Integer space = 0;
		private Integer salary = 0;
		private String msg = "";

		public ReportBean() {}
		
		public ReportBean(String msg1, String msg2, String msg3) {
			this.employeeName = msg1;
			this.employeeId = msg2;
			this.job = msg3;
		}

		public String getEmployeeName() {
			return employeeName;
		}

		public void setEmployeeName(String employeeName) {
			this.employeeName = employeeName;
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}	
		
		/**
		 * Left-pads the table id with zeros to four characters: "12" gives "0012". Empty stays
		 * empty, and values of four or more characters, such as "District", come back unchanged.
		 */
		public String getTableFormat() {
			
			if (table.length() == 0)
				return "";
			else {				
				StringBuffer format = new StringBuffer("");
				for (int x=table.length(); x<4; x++)
					format.append("0");
				return format.toString() + table;

			}
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public BigDecimal getStaff() {
			return staff;
		}

		public void setStaff(BigDecimal staff) {
			this.staff = staff;
		}

		public Integer getSpace() {
			return space;
		}

		public void setSpace(Integer space) {
			this.space = space;
		}

		public Integer getSalary() {
			return salary;
		}

		public void setSalary(Integer salary) {
			this.salary = salary;
		}	
		
		/**
		 * Formats with grouping and no decimals: a salary of 1234567 becomes "1,234,567".
		 */
		public String getSalaryFormat() {
			
			DecimalFormat df = new DecimalFormat ("###,###,##0");							
			return df.format(salary.doubleValue());
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}
	
	/**
	 * One selected staff record carrying resolved display ids; its natural order is the order the
	 * report groups by.
	 */
	public class SortBean implements Comparable<SortBean> {
		private String fiscalYear = "";
		private String sortName = "";
		private String employeeId = "";
		private String job = "";
		private String school = "";
		private String fund = "";
		private String table = "";
		private String pgm = "";
		private String name = "";
		private BigDecimal staff = new BigDecimal (0);
		private Integer space = 0;
		private Integer salary = 0;
		
		public SortBean() {}
		
		/**
		 * Used for the error row built in loadStaffData. Its fiscal year stays empty, and an empty
		 * string compares before any non-empty one, so that row sorts ahead of real records.
		 */
		public SortBean(String msg1, String msg2, String msg3) {
			this.employeeId = msg1;
			this.table = msg2;
			this.name = msg3;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}
		
		public String getSortName() {
			return sortName;
		}

		public void setSortName(String sortName) {
			this.sortName = sortName;
		}

		public String getEmployeeId() {
			return employeeId;
		}

		/**
		 * Trimming here means sorting and break detection ignore padding around the id.
		 */
		public void setEmployeeId(String employeeId) {
			
			// Remove leading and trailing spaces
			this.employeeId = employeeId.trim();
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public BigDecimal getStaff() {
			return staff;
		}

		public void setStaff(BigDecimal staff) {
			this.staff = staff;
		}

		public Integer getSpace() {
			return space;
		}

		public void setSpace(Integer space) {
			this.space = space;
		}
		
		public Integer getSalary() {
			return salary;
		}

		public void setSalary(Integer salary) {
			this.salary = salary;
		}

		// Sort by fiscal year, sort name, employee id, job, school, fund, table, pgm
		public int compareTo(SortBean n) {
			
			// Keys run from broadest to narrowest, matching the break levels in checkGroupBreak,
			// so all rows of one employee, job, school, fund and table are adjacent. When names
			// are used, employees order by name ignoring case, with the id separating namesakes.
			int compare = 0;
			
			compare = this.fiscalYear.compareTo(n.fiscalYear);
			
			if (compare != 0)
				return compare;

			// Sort name is compared ignoring case
			compare = this.sortName.compareToIgnoreCase(n.sortName);

			if (compare != 0)
				return compare;

			compare = this.employeeId.compareTo(n.employeeId);
			
			if (compare != 0)
				return compare; 

			compare = this.job.compareTo(n.job);
			
			if (compare != 0)
				return compare; 

			compare = this.school.compareTo(n.school);
			
			if (compare != 0)
				return compare; 

			compare = this.fund.compareTo(n.fund);
			
			if (compare != 0)
				return compare; 
	
			compare = this.table.compareTo(n.table);
			
			if (compare != 0)
				return compare;
			
			// Program is the last key and has no break level, so each program produces its own
			// detail line within its group.
			compare = this.pgm.compareTo(n.pgm);
						
			return compare;
		}

		public String toString() {
			
			return this.fiscalYear + "|" + this.sortName + "|" + this.employeeId + "|" + this.job + "|" + this.school + "|" + this.fund + "|" + this.table + "|" + this.pgm + "\n";
		}

	}

	/**
	 * Constructor
	 * @param userSession
	 */
	public EmployeeProfile(UserSession userSession, String reportFileNameElements, String employeeId, String job, String school, String fund, String table, String pgm, String sequence, String csvRequested) {
		
		super(reportFileNameElements, "Employee Profile Report", "SatsyReports", userSession, "", csvRequested);
		
		// Load report options
		rqtYear = userSession.getYear();
		rqtEmployeeId = employeeId;
		rqtJob = job;
		rqtSchl = school;
		rqtFund = fund;
		rqtTable = table;
		rqtPgm = pgm;
		rqtSortOrder = sequence;
		rqtCSV = csvRequested;
	}
	
	// Top level controller method to fill in the data
	@Override
	public JasperPrint fillReport (ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
				
		// Load pgm ids and names
		pgmList = getPgmList();
		
		// Must be loaded before loadStaffData, since selectStaffData reads it to exclude school
		// 0000 records.
		schl0000 = School.load(rqtYear, "0000");
		
		if (schl0000 == null) {					
			System.out.println ("schl0000 = null");
		} else {					
			System.out.println ("schl000 oid = " + schl0000.getOID());
		}
				
		// Load staff data
		SortBean rcd = null;
		LinkedList<SortBean> data = new LinkedList<SortBean> ();
		Collection<ReportBean> reportData = new LinkedList<ReportBean> ();
		
		// Staff records are read and stored in collection
		loadStaffData (data);
		
		// Use the comparable interface to sort
		Collections.sort(data);				
		
		// Process data
		Iterator<SortBean> iter = data.iterator();
		// Records whether any row was seen. The first row seeds the groups, and final totals are
		// printed only when this is true.
		boolean alpha = false;
		ReportBean line;
		
		// Display message, no records to process
		if (iter.hasNext() == false) {
			// With no rows, the report holds just this message line and no totals.
			line = new ReportBean();
			line.setEmployeeName ("No Data to Process");
			reportData.add(line);
		}
		
		// Loop thru all the records...
		while (iter.hasNext()) {
			
			// Retrieve the next staff record
			rcd = iter.next();
			
			// Initialize the groups on the first record
			if (! alpha) {
				alpha = true;
				// Level 99 passes every threshold in processGroupChanges, setting all prev fields,
				// resetting both counter sets and raising all print flags without printing totals.
				processGroupChanges(99, rcd);
			}
			
			// Check for the group change
			int breakLevel = this.checkGroupBreak(rcd);
			
			// Totals must be written before processGroupChanges, which resets the counters and
			// prev fields they use. For example, same employee and job but a new school gives
			// level 3: no totals are printed (those need 5), and only the school, fund and table
			// keys are updated.
			if (breakLevel > 0) {
				
				// Print subtotals
				processGroupTotals(breakLevel, reportData);
				
				// Update prev variables
				processGroupChanges(breakLevel, rcd);
				
			}
						
			// Accumulate employee counts from staff record
			countEmpStaff = countEmpStaff.add (rcd.getStaff());
			// Added after break handling so the record counts toward the group it starts, not the
			// one just closed.
			countEmpSpace = countEmpSpace + rcd.getSpace();
			countEmpSalary = countEmpSalary + rcd.getSalary();
			
			// Write the line...
			line = new ReportBean();
			
			// Group breaks
			if (printEmployeeId || csv.equalsIgnoreCase("CSV")) {
				// In CSV mode every line repeats the group columns so each row stands alone;
				// otherwise only the first line after a change shows them.
				line.setEmployeeName (rcd.getName());
				line.setEmployeeId (rcd.getEmployeeId());				
				printEmployeeId = false;
			}							
			
			if (printJob || csv.equalsIgnoreCase("CSV")) {
				
				line.setJob (rcd.getJob());
				printJob = false;
			}
			
			if (printSchool || csv.equalsIgnoreCase("CSV")) {
				
				// Fund and table print only with the school. A change of fund or table alone
				// (level 2 or 1) sets no print flag, so those lines leave all three columns blank.
				line.setSchool(rcd.getSchool());
				line.setFund(rcd.getFund());
				line.setTable(rcd.getTable());
				printSchool = false;			
			}
			
			line.setPgm(rcd.getPgm());
			line.setStaff(rcd.getStaff());
			line.setSpace(rcd.getSpace());
			line.setSalary(rcd.getSalary());
														
			reportData.add(line);			
		}
		
		// Print final totals	
		if (alpha) {
			// Flushes the last employee's total and the district total, since no further record
			// can trigger a break.
			processGroupTotals(99, reportData);
		}		
		
		return JasperFillManager.fillReport (jasperReport, parameters, new JRBeanCollectionDataSource (reportData));
	}
	
	// Check for the group level change
	private int checkGroupBreak(SortBean rcd) {
		
		// Each test includes all broader keys, so the count equals the depth of the change: a year
		// change gives 6, employee 5, job 4, school 3, fund 2, table 1, and none 0. A job change
		// with everything broader equal makes the first four tests true, giving 4. Program is not
		// compared.
		int level = 0;

		// Read thru fields looking for a change
		if (prevYear.equals(rcd.getFiscalYear()) == false || 
				prevEmployeeId.equals(rcd.getEmployeeId()) == false || 
				prevJob.equals(rcd.getJob()) == false || 
				prevSchool.equals(rcd.getSchool()) == false || 
				prevFund.equals(rcd.getFund()) == false || 
				prevTable.equals(rcd.getTable()) == false) 
			level++;
		

		if (prevYear.equals(rcd.getFiscalYear()) == false || 
				prevEmployeeId.equals(rcd.getEmployeeId()) == false || 
				prevJob.equals(rcd.getJob()) == false || 
				prevSchool.equals(rcd.getSchool()) == false || 
				prevFund.equals(rcd.getFund()) == false) 
			level++;
		
		if (prevYear.equals(rcd.getFiscalYear()) == false || 
				prevEmployeeId.equals(rcd.getEmployeeId()) == false || 
				prevJob.equals(rcd.getJob()) == false || 
				prevSchool.equals(rcd.getSchool()) == false) 
			level++;
		
		if (prevYear.equals(rcd.getFiscalYear()) == false || 
				prevEmployeeId.equals(rcd.getEmployeeId()) == false || 
				prevJob.equals(rcd.getJob()) == false) 
			level++;
		
		if (prevYear.equals(rcd.getFiscalYear()) == false || 
				prevEmployeeId.equals(rcd.getEmployeeId()) == false) 
			level++;
		
		if (prevYear.equals(rcd.getFiscalYear()) == false) 
			level++;
		
		return level;	
	}	
		
	// Common routine to print totals
	private void processGroupTotals (int breakLevel, Collection <ReportBean> reportData) {
				
		ReportBean line;
		 
		// Totals by employee
		if (breakLevel >= 5) {
			// District totals grow only here, so the district line equals the sum of the printed
			// employee totals.
			countRqtStaff = countRqtStaff.add (countEmpStaff);
			countRqtSpace = countRqtSpace + countEmpSpace;
			countRqtSalary = countRqtSalary + countEmpSalary;
			
			line = new ReportBean();			
			// CSV rows carry the employee id so the total can be matched to its employee.
			if (csv.equalsIgnoreCase("CSV"))
				line.setEmployeeId (prevEmployeeId);
			
			line.setPgm ("Total:");
			line.setStaff (countEmpStaff);
			line.setSpace (countEmpSpace);
			line.setSalary (countEmpSalary);
			
			// The limit is built from a double, yet a total of exactly 1.30 still gets no message,
			// while 1.31 does.
			if (countEmpStaff.compareTo(new BigDecimal (1.3)) > 0)
				line.setMsg ("**Staff > 1.3");
		
			reportData.add (line);
		}
		
		// Totals by district
		if (breakLevel >= 6) {
			
			// Written only on a year change or the final flush; the district counters are reset
			// only at level 6.
			line = new ReportBean();
			line.setTable("District");
			line.setPgm ("Total:");
			line.setStaff (countRqtStaff);
			line.setSpace (countRqtSpace);
			line.setSalary (countRqtSalary);
			
			reportData.add(line);
		}
	}
	
	// Handle group changes - unique to this report
	public void processGroupChanges(int breakLevel, SortBean rcd) {
		
		// Update the previous group
		if (breakLevel >= 6) {
			// Year level: the district counters restart with the new year.
			prevYear = rcd.getFiscalYear();

			countRqtStaff = new BigDecimal (0);
			countRqtSpace = 0;
			countRqtSalary = 0;		
		}
		
		if (breakLevel >= 5) {
			// Employee level: the employee counters restart, and the next line shows the name and
			// id.
			prevEmployeeId = rcd.getEmployeeId();

			countEmpStaff = new BigDecimal (0);
			countEmpSpace = 0;
			countEmpSalary = 0;
			printEmployeeId = true;
		}
		
		if (breakLevel >= 4) {
			prevJob = rcd.getJob();
			printJob = true;
		}
				
		if (breakLevel >= 3) {
			prevSchool = rcd.getSchool();
			printSchool = true;
		}
		
		// Fund and table changes only move the keys; they set no print flag.
		if (breakLevel >= 2) {
			prevFund = rcd.getFund();
		}
				
		if (breakLevel >= 1) {
			prevTable = rcd.getTable();
		}
	}
	
	// Load staff records for the requested year
	public void loadStaffData(Collection <SortBean> data) {
		
		// Declared outside the try so the catch block can close whatever was opened.
		Database db = null;
		Result<StaffData> result = null;
		
		try {
			
			// Get database connection
			db = DataBaseUtil.getDBManager().getDatabase();
			
			result = db.queryObject (StaffData.class, "where :year = ?", new Object[] {rqtYear});
			
			// Loop thru records
			for (StaffData staff : result) {
															
				if (this.selectStaffData (staff)) {
					
					// Build the sortable record
					SortBean rcd = new SortBean();
					rcd.setFiscalYear (staff.getYear());
					// Without "A" the sort name stays empty, so every record compares equal on it
					// and the employee id leads the order.
					if (rqtSortOrder.equals ("A"))
							rcd.setSortName (staff.getName());
					rcd.setEmployeeId (staff.getEmployeeId());
					rcd.setJob (staff.getUserJob());
					
					// Load school information
					School school = School.load (staff.getSchool());	
					
					if (school != null) {
						rcd.setSchool (school.getId());
					} else {
						rcd.setSchool ("Unknown:" + staff.getSchool());
					}
					
					rcd.setFund (staff.getFund());
					
					// Load table information					
					CodeTable codeTable = CodeTable.load(staff.getTable());	 
					
					if (codeTable != null) {
						rcd.setTable (codeTable.getId());
					} else {
						rcd.setTable ("Unknown:" + staff.getTable());
					}
					
					// Program names come from the preloaded map keyed by OID; a missing entry
					// shows "Unknown:" plus the OID.
					if (pgmList.get(staff.getPgm()) != null) {
						rcd.setPgm (pgmList.get(staff.getPgm()));
					} else {
						rcd.setPgm ("Unknown:" + staff.getPgm().toString());
					}
					
					rcd.setName (staff.getName());
					rcd.setStaff (staff.getStaff());
					rcd.setSpace (staff.getSpace());
					rcd.setSalary (staff.getSalary());
						
					// Add record to the data table 
					data.add(rcd);
				}
								
			}
			
			// Closed here on the normal path; the catch block closes them when a failure occurs.
			result.close();
			db.close();
			
		} catch (Exception e) {
			// Rows added before the failure stay in the list, and this row with the exception text
			// is appended; it sorts first and is printed as an ordinary detail line.
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));
			try { if (result != null) result.close(); } catch (Exception ignore) {}
			try { if (db != null) db.close(); } catch (Exception ignore) {}
		}
	}
	
	// Check if the staff record should be selected or rejected
	private boolean selectStaffData(StaffData staff) {
		
		// Employee level
		if (rqtEmployeeId.trim().length() > 0)
			if (staff.getEmployeeId().trim().equals(rqtEmployeeId.trim()) == false) 
				return false;
		
		// Job level
		if (rqtJob.trim().length() > 0)
			if (staff.getUserJob().equals(rqtJob.trim()) == false)
				return false;
		
		// Fund level
		if (rqtFund.trim().length() > 0)
			if (staff.getFund().equals(rqtFund.trim()) == false)
				return false;
		
		// Skip records that belong to school 0000
		School school = null;
		
		// Applies regardless of the request filters. The remaining school, table and program
		// filters need a lookup, so they run after the cheap field comparisons above.
		if (schl0000 != null && staff.getSchool().equals(schl0000.getOID())) {
				return false;									
		}
								
		// School level
		if (rqtSchl.trim().length() > 0) {
			
			// With a school filter set, a school that cannot be loaded rejects the row; with no
			// filter it would be listed as "Unknown:".
			school = School.load(staff.getSchool());
			
			if (school != null) {
				if (school.getId().equals(rqtSchl.trim()) == false)
					return false;
			} else {
				return false;
			}
		}
				
		// Table level
		if (rqtTable.trim().length() > 0) {
			
			CodeTable codeTable = CodeTable.load(staff.getTable());
			
			if (codeTable != null) {
				if (codeTable.getId().equals(rqtTable.trim()) == false)
					return false;
			} else {
				return false;
			}
		}
		
		// Pgm level
		if (rqtPgm.trim().length() > 0) {
			
			// The program filter loads the FEFP by OID directly instead of using pgmList, and
			// rejects the row when none is found.
			FEFP fefp = FEFP.load((staff.getPgm()));
			
			if (fefp != null) {
				if (fefp.getId().equals(rqtPgm.trim()) == false)
					return false;
			} else {
				return false;
			}
						
		}		
		// Reached only when every active filter matched.
		return true;
	}
	
	// Retrieve PGM list keyed by OID
	private HashMap<Integer, String> getPgmList () {
		
		// Maps each program OID for the year to its id; if an OID repeated, the later entry would
		// replace the earlier one.
		HashMap <Integer, String> list = new HashMap<Integer, String> ();
		
		Collection <FEFP> fefps = FEFP.loadAllFEFPs(rqtYear);
		Iterator<FEFP> iter = fefps.iterator();
		FEFP fefp;
		
		while (iter.hasNext()) {
			fefp = iter.next();
			
			list.put (fefp.getOID(), fefp.getId());
		}
		
		return list;
	}	
}
