/*
 * Builds the Staff Data Edit report for one year and, in mode "P", also rebuilds that year's
 * StaffData allocation rows. fillReport reads every SatsyBase row for the year and runs the base,
 * program, time and relational edits on it. Each row becomes a SortBean whose loadDetail packs its
 * program rows into ReportBean2 lines. The beans are sorted, passed through the group-break
 * tracker and turned into flat ReportBean rows for JasperFillManager. The rqt fields set by the
 * constructor steer row selection, the sort keys and error detail. schoolDescList and schl0000
 * must be loaded before rows are built, because the beans and writeStaffData read them.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.Timer;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;
import com.rentetia.model.StaffData;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * Holds state for a single fill. The rqt fields are fixed at construction, schoolDescList and
 * schl0000 are filled at the start of fillReport, and the prev fields carry group keys from one
 * sorted record to the next.
 */
public class StaffDataEdit extends Report{
	
	/**
	 * Sort record for one base row. It is an inner class so the constructor can read the outer
	 * rqtSortOrder. compareTo orders by year, sortSchool1, sortName, employeeId, sortSchool2, job,
	 * survey and mod. Keys the chosen sequence leaves empty tie, so the sequence decides which
	 * keys really sort. "A" gives school then name, "B" school then employee id, "C" name then
	 * school, "D" employee id then school. Any other value sorts by year, employee id and job
	 * only.
	 */
	public class SortBean implements Comparable<SortBean> {

		private String	fiscalYear		= "";
		/**
		 * Filled only for sort orders "A" and "B"; otherwise it stays "" and never separates two
		 * records.
		 */
		private String	sortSchool1		= "";
		/**
		 * Last, first and middle name joined with no separator, for orders "A" and "C"; compareTo
		 * compares it case-insensitively.
		 */
		private String	sortName		= "";
		private String	employeeId		= "";
		/**
		 * Filled only for sort orders "C" and "D", so the school acts as a minor key placed after
		 * the name and employee id.
		 */
		private String	sortSchool2		= "";
		private Integer	job				= 0;
		private String	survey			= "";
		private String	mod				= "";
		private Integer	school			= 0;
		private String	schoolName		= "";
		private String	lastName		= "";
		private String	firstName		= "";
		private String	middleName		= "";
		private Integer	table			= 0;
		private String	tableName		= "";
		private String	fund			= "";
		private Integer	salary			= 0;
		/**
		 * Text form of the salary; ReportBean shows this string rather than the integer salary.
		 */
		private String	userSalary		= "";
		private BigDecimal	hourly			= BigDecimal.ZERO;
		private String	userHourly		= "";
		private Integer	percentSchl		= 0;
		private Integer	daysSurvey1		= 0;
		private Integer	daysSurvey2		= 0;
		private Integer	daysSurvey3		= 0;
		private Integer	daysSurvey4		= 0;
		/**
		 * Detail lines built by loadDetail. ReportBean takes this same collection by reference, so
		 * lines added later still appear in the row.
		 */
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		/**
		 * Starts empty. fillReport replaces it only when the edits found errors, so a clean record
		 * keeps an empty list with no errors.
		 */
		private ErrorList	errList	= new ErrorList();
		private String	error			= "";
		private String	report			= "";
		private String	print			= "";
		private Integer	satsyBaseOid	= 0;
		
		//Constructor
		public SortBean() {

		}
		
		/**
		 * Calls School.load and CodeTable.load for every base row. An id of 0 or a failed lookup
		 * shows as "Unknown" in both the sort keys and the display names.
		 */
		public SortBean(SatsyBase satsyBase) {
			School school = School.load(satsyBase.getSchool());
			CodeTable codeTable = CodeTable.load(satsyBase.getTable());
			fiscalYear	= satsyBase.getYear();
			// These four independent checks fill only the sort keys that belong to the requested
			// sequence. For example, "C" sets sortName and sortSchool2 and leaves sortSchool1
			// empty.
			if(rqtSortOrder.equals("A")){
				if (school != null && satsyBase.getSchool() != 0){
					sortSchool1		= school.getId();
				}else{
					sortSchool1		= "Unknown";
				}
				sortName		= satsyBase.getLastName()+
					              satsyBase.getFirstName()+
					              satsyBase.getMiddleName();
			} 
			if(rqtSortOrder.equals("B")){
			    if (school != null && satsyBase.getSchool() != 0){
				    sortSchool1		= school.getId();
			    }else{
			    	sortSchool1		= "Unknown";
			    }
			} 
			if(rqtSortOrder.equals("C")){
				sortName		= satsyBase.getLastName()+
	                              satsyBase.getFirstName()+
	                              satsyBase.getMiddleName();
			    if (school != null && satsyBase.getSchool() != 0){
				    sortSchool2		= school.getId();
			    }else{
			    	sortSchool2		= "Unknown";
			    }
			} 
			if(rqtSortOrder.equals("D")){
			    if (school != null && satsyBase.getSchool() != 0){
				    sortSchool2		= school.getId();
			    }else{
			    	sortSchool2		= "Unknown";
			    }
			}
			employeeId		= satsyBase.getEmployeeId();
			job				= satsyBase.getJob();
			// Always empty here, so the last two compareTo keys tie for records built from a
			// SatsyBase.
			survey			= "";
			mod				= "";
			this.school		= satsyBase.getSchool();
			if (school != null && satsyBase.getSchool() != 0){
				schoolName		= school.getId();
			}else{
				schoolName		= "Unknown";
			}
			lastName		= satsyBase.getLastName();
			firstName		= satsyBase.getFirstName();
			middleName		= satsyBase.getMiddleName();
			table			= satsyBase.getTable();
			if (codeTable != null && satsyBase.getTable() != 0){
				tableName		= codeTable.getId();
			}else{
				tableName		= "Unknown";
			}
			fund			= satsyBase.getFund();
			salary			= satsyBase.getSalary();
			userSalary		= satsyBase.getUserSalary();
			hourly			= satsyBase.getHourly();
			userHourly		= satsyBase.getUserHourly();
			percentSchl		= satsyBase.getPercentSchl();
			daysSurvey1		= satsyBase.getDaysSurvey1();
			daysSurvey2		= satsyBase.getDaysSurvey2();
			daysSurvey3		= satsyBase.getDaysSurvey3();
			daysSurvey4		= satsyBase.getDaysSurvey4();
			satsyBaseOid	= satsyBase.getOID();
		}
		
		//Constructor
		public SortBean(SortBean oldRecord) {
			this.fiscalYear		= oldRecord.getFiscalYear();
			this.sortSchool1	= oldRecord.getSortSchool1();
			this.sortName		= oldRecord.getSortName();
			this.employeeId		= oldRecord.getEmployeeId();
			this.sortSchool2	= oldRecord.getSortSchool2();
			this.job			= oldRecord.getJob();
			this.survey			= oldRecord.getSurvey();
			this.mod			= oldRecord.getMod();
			this.school			= oldRecord.getSchool();
			this.schoolName		= oldRecord.getSchoolName();
			this.lastName		= oldRecord.getLastName();
			this.firstName		= oldRecord.getFirstName();
			this.table			= oldRecord.getTable();
			this.fund			= oldRecord.getFund();
			this.salary			= oldRecord.getSalary();
			this.userSalary		= oldRecord.getUserSalary();
			this.hourly			= oldRecord.getHourly();
			this.userHourly		= oldRecord.getUserHourly();
			this.percentSchl	= oldRecord.getPercentSchl();
			this.daysSurvey1	= oldRecord.getDaysSurvey1();
			this.daysSurvey2	= oldRecord.getDaysSurvey2();
			this.daysSurvey3	= oldRecord.getDaysSurvey3();
			this.daysSurvey4	= oldRecord.getDaysSurvey4();
			this.detail			= oldRecord.getDetail();
			this.error			= oldRecord.getError();
			this.report			= oldRecord.getReport();
			this.print			= oldRecord.getPrint();
			this.satsyBaseOid	= oldRecord.getSatsyBaseOid();
		}
				
		//Lets the bean access itself!!
		public SortBean getMe() {
			return this;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}

		public String getSortSchool1() {
			return sortSchool1;
		}

		public void setSortSchool1(String sortSchool1) {
			this.sortSchool1 = sortSchool1;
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

		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}

		public String getSortSchool2() {
			return sortSchool2;
		}

		public void setSortSchool2(String sortSchool2) {
			this.sortSchool2 = sortSchool2;
		}

		public Integer getJob() {
			return job;
		}

		public void setJob(Integer job) {
			this.job = job;
		}

		public String getSurvey() {
			return survey;
		}

		public void setSurvey(String survey) {
			this.survey = survey;
		}

		public String getMod() {
			return mod;
		}

		public void setMod(String mod) {
			this.mod = mod;
		}

		public Integer getSchool() {
			return school;
		}

		public void setSchool(Integer school) {
			this.school = school;
		}

		public String getSchoolName() {
			return schoolName;
		}

		public void setSchoolName(String schoolName) {
			this.schoolName = schoolName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public void setMiddleName(String middleName) {
			this.middleName = middleName;
		}

		public Integer getTable() {
			return table;
		}

		public void setTable(Integer table) {
			this.table = table;
		}

		public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public Integer getSalary() {
			return salary;
		}

		public void setSalary(Integer salary) {
			this.salary = salary;
		}

		public String getUserSalary() {
			return userSalary;
		}

		public void setUserSalary(String userSalary) {
			this.userSalary = userSalary;
		}

		public BigDecimal getHourly() {
			return hourly;
		}

		public void setHourly(BigDecimal hourly) {
			this.hourly = hourly;
		}

		public String getUserHourly() {
			return userHourly;
		}

		public void setUserHourly(String userHourly) {
			this.userHourly = userHourly;
		}

		public Integer getPercentSchl() {
			return percentSchl;
		}

		public void setPercentSchl(Integer percentSchl) {
			this.percentSchl = percentSchl;
		}

		public Integer getDaysSurvey1() {
			return daysSurvey1;
		}

		public void setDaysSurvey1(Integer daysSurvey1) {
			this.daysSurvey1 = daysSurvey1;
		}

		public Integer getDaysSurvey2() {
			return daysSurvey2;
		}

		public void setDaysSurvey2(Integer daysSurvey2) {
			this.daysSurvey2 = daysSurvey2;
		}

		public Integer getDaysSurvey3() {
			return daysSurvey3;
		}

		public void setDaysSurvey3(Integer daysSurvey3) {
			this.daysSurvey3 = daysSurvey3;
		}

		public Integer getDaysSurvey4() {
			return daysSurvey4;
		}

		public void setDaysSurvey4(Integer daysSurvey4) {
			this.daysSurvey4 = daysSurvey4;
		}

		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}
		
		/**
		 * Appends to the current detail collection, which may be shared with a copy or with a
		 * ReportBean.
		 */
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}
		
		public ErrorList getErrList() {
			return errList;
		}

		public void setErrList(ErrorList errList) {
			this.errList = errList;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getReport() {
			return report;
		}

		public void setReport(String report) {
			this.report = report;
		}

		public String getPrint() {
			return print;
		}

		public void setPrint(String print) {
			this.print = print;
		}

		public Integer getSatsyBaseOid() {
			return satsyBaseOid;
		}

		public void setSatsyBaseOid(Integer satsyBaseOid) {
			this.satsyBaseOid = satsyBaseOid;
		}

		
		/**
		 * Packs the program rows into ReportBean2 lines of up to three program columns.
		 * Consecutive rows share a line only while their survey and mod match the line's first
		 * row. A line is closed after the third column, or when a row with a different survey or
		 * mod arrives; that row then starts a new line. For example, rows 1A,1A,1A,1A,2A give
		 * three lines: three columns, then one, then one. An empty rowPgms adds nothing.
		 */
		public void loadDetail(Collection<SatsyPgm> rowPgms, Collection<SatsyTime> rowTimes) {
			Integer			colCount	= 0;
			String			lineSurvey	= "";
			String			lineMod		= "";
			String			lineSurveyMod	= "";
			String			oldSurveyMod	= "";
			boolean			recordLoaded = false;
			ReportBean2 	reportBean2 = new ReportBean2();
			
			if (!rowPgms.isEmpty()) {
				Iterator<SatsyPgm> iter = rowPgms.iterator();
				while (iter.hasNext()) {
					SatsyPgm satsyPgm = iter.next();
					recordLoaded = false;
					// The checks run in descending order of colCount on purpose: each row fills
					// exactly one column. In ascending order a row loaded at 0 would raise
					// colCount to 1 and fall straight into the next check.
					if (colCount == 2 && 
							lineSurvey.equals(satsyPgm.getSurvey()) &&
							lineMod.equals(satsyPgm.getModNbr())        ) {
						FEFP fefp = FEFP.load(satsyPgm.getPgm());
						if (fefp != null) {
							reportBean2.setPgm3(fefp.getId());
						}
						reportBean2.setCount3(satsyPgm.getCount().toString());
						reportBean2.setPercent3(satsyPgm.getPercent().toString());
						reportBean2.setPgmErr3(satsyPgm);
						colCount++;
						recordLoaded = true;
					}
					if (colCount == 1 && 
							lineSurvey.equals(satsyPgm.getSurvey()) &&
							lineMod.equals(satsyPgm.getModNbr())         ) {
						FEFP fefp = FEFP.load(satsyPgm.getPgm());
						if (fefp != null) {
							reportBean2.setPgm2(fefp.getId());
						}
						reportBean2.setCount2(satsyPgm.getCount().toString());
						reportBean2.setPercent2(satsyPgm.getPercent().toString());
						reportBean2.setPgmErr2(satsyPgm);
						colCount++;
						recordLoaded = true;
					}
					// colCount is 0 only at the start of a line, and this branch always loads, so
					// recordLoaded stays false only for a mismatch found at column 1 or 2.
					if (colCount == 0) {
						
						FEFP fefp = FEFP.load(satsyPgm.getPgm());
						if (fefp != null) {
							reportBean2.setPgm1(fefp.getId().toString());
						}
						
						
						reportBean2.setCount1(satsyPgm.getCount().toString());
						reportBean2.setPercent1(satsyPgm.getPercent().toString());
						reportBean2.setSurvey(satsyPgm.getSurvey());
						reportBean2.setMod(satsyPgm.getModNbr());
						lineSurvey	= satsyPgm.getSurvey();
						lineMod		= satsyPgm.getModNbr();
						reportBean2.setPgmErr1(satsyPgm);
						colCount++;
						recordLoaded = true;
					}
					// Closes the current line either because it is full or because the current row
					// did not fit it. colCount is reset here, and the !recordLoaded block below
					// then starts the new line.
					if (colCount == 3 || !recordLoaded) {
						lineSurveyMod	= lineSurvey + lineMod;
						// Load Time here
						SatsyTime loadSatsyTime = null;
						// Takes the first SatsyTime whose survey and mod match the line. Lines
						// with no match get no time percent or space.
						for (SatsyTime s: rowTimes) {
							if (s.getSurvey().equals(lineSurvey) &&
									s.getModNbr().equals(lineMod) ) {
								loadSatsyTime = s;
								break;
							}
						}
						if (loadSatsyTime != null) {
							// oldSurveyMod makes only the first line of a survey+mod carry its
							// time data. In the trace 1A,1A,1A,1A, the second 1A line skips it
							// because "1A" was already recorded.
							if (!lineSurveyMod.equals(oldSurveyMod)) {
								oldSurveyMod		= lineSurveyMod;
								reportBean2.setTimePercent(loadSatsyTime.getPercent().toString());
								reportBean2.setSpace(loadSatsyTime.getSpace().toString());
								reportBean2.setTimeErr(loadSatsyTime);
							}
						}
						
						// Reference comparison with "error" depends on setPgmErr1..3 assigning
						// that same string literal, which Java interns. Only the count, percent
						// and program flags feed the line's *ERROR* mark; the survey, mod, space
						// and time flags do not.
						if (reportBean2.getErrCount1() == "error" ||
							reportBean2.getErrCount2() == "error" ||
							reportBean2.getErrCount3() == "error" ||
							reportBean2.getErrPercent1() == "error" ||
							reportBean2.getErrPercent2() == "error" ||
							reportBean2.getErrPercent3() == "error" ||
							reportBean2.getErrPgm1() == "error" ||
							reportBean2.getErrPgm2() == "error" ||
							reportBean2.getErrPgm3() == "error") {
							reportBean2.setError("*ERROR*");
						}
						detail.add(reportBean2);
						reportBean2 = new ReportBean2();
						colCount = 0;
					}
					
					// The row that did not fit the open line becomes column 1 of a fresh line,
					// with lineSurvey and lineMod moved to its survey and mod.
					if (!recordLoaded) {
						reportBean2 = new ReportBean2();
						
						FEFP fefp = FEFP.load(satsyPgm.getPgm());
						if (fefp != null) {
							reportBean2.setPgm1(fefp.getId());
						}
						
						
						reportBean2.setCount1(satsyPgm.getCount().toString());
						reportBean2.setPercent1(satsyPgm.getPercent().toString());
						reportBean2.setSurvey(satsyPgm.getSurvey());
						reportBean2.setMod(satsyPgm.getModNbr());
						lineSurvey	= satsyPgm.getSurvey();
						lineMod		= satsyPgm.getModNbr();
						reportBean2.setPgmErr1(satsyPgm);
						colCount = 1;
						recordLoaded = true;
					}
					
					
				}				
				// Flushes the last partial line, which the loop only adds when it is full or
				// interrupted. It repeats the same time lookup and error marking as the in-loop
				// close.
				if (colCount > 0) {
					lineSurveyMod	= lineSurvey + lineMod;
					// Load Time here
					SatsyTime loadSatsyTime = null;
					for (SatsyTime s: rowTimes) {
						if (s.getSurvey().equals(lineSurvey) &&
								s.getModNbr().equals(lineMod) ) {
							loadSatsyTime = s;
							break;
						}
					}
					if (loadSatsyTime != null) {
						if (!lineSurveyMod.equals(oldSurveyMod)) {
							oldSurveyMod		= lineSurveyMod;
							reportBean2.setTimePercent(loadSatsyTime.getPercent().toString());
							reportBean2.setSpace(loadSatsyTime.getSpace().toString());
							reportBean2.setTimeErr(loadSatsyTime);
						}
					}
					if (reportBean2.getErrCount1() == "error" ||
						reportBean2.getErrCount2() == "error" ||
						reportBean2.getErrCount3() == "error" ||
						reportBean2.getErrPercent1() == "error" ||
						reportBean2.getErrPercent2() == "error" ||
						reportBean2.getErrPercent3() == "error" ||
						reportBean2.getErrPgm1() == "error" ||
						reportBean2.getErrPgm2() == "error" ||
						reportBean2.getErrPgm3() == "error") {
						reportBean2.setError("*ERROR*");
					}
					detail.add(reportBean2);
					
				}
			}
			
		}
		/**
		 * Compares the keys in order and stops at the first difference. A null key from a setter
		 * or a SatsyBase getter would throw NullPointerException. Two records tie only when every
		 * key matches, including employee id and job.
		 */
		public int compareTo(SortBean n) { 
			int compare;
		    compare = fiscalYear.compareTo(n.fiscalYear); 
		    if (compare !=0) { 
		      return compare; 
		    } 
		    compare = sortSchool1.compareTo(n.sortSchool1); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = sortName.compareToIgnoreCase(n.sortName); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = employeeId.compareTo(n.employeeId); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = sortSchool2.compareTo(n.sortSchool2); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = job.compareTo(n.job); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = survey.compareTo(n.survey); 
		    if (compare !=0) { 
		    	return compare; 
		    } 
		    compare = mod.compareTo(n.mod); 
		    return compare; 
		}
		  
		/**
		 * Pipe-joined sort keys with a trailing newline, giving a readable dump of sort order.
		 */
		@Override 
		public String toString() { 
		    return fiscalYear + "|" + sortSchool1 + "|" + sortName + "|" + employeeId + "|" + 
		    		sortSchool2 + "|" + job + "|" + survey + "|" + mod+"\n"; 
		}
	}
				
	//Report request options.
	String						rqtYear				= Properties.year;
	String						rqtSchl				= "";
	String						rqtTeacherId		= "";
	String						rqtError			= "";
	String						rqtEsolSuppress		= "";
	/**
	 * "P" makes fillReport delete the year's StaffData and write new rows for every base record.
	 * Any other mode only produces the listing.
	 */
	String						rqtMode				= "P";
	String						rqtDetailError		= "Y";
	/**
	 * Read by each SortBean constructor to choose which sort keys to fill.
	 */
	String						rqtSortOrder		= "C";
	String						rqtPrint			= "B";
	
	/**
	 * School id to school name, rebuilt at the start of fillReport and read by ReportBean through
	 * getSchoolDescValue.
	 */
	Map<String, String>			schoolDescList		= new HashMap<String, String>();
	Integer						jobTotalPct			= 0;
	BigDecimal					totalPercentSchl	; 
	Integer						nextJob				= 0;
	School						school;
	CodeTable					codeTable;
	/**
	 * District-level school with id "0000" for the year. writeStaffData uses its OID for the
	 * second copy of each StaffData row.
	 */
	School						schl0000;
	
	//Variables for Report Group Logic
	String						prevSortSchool1		= "";
	String						prevEmployeeId		= "";
	String						prevSortSchool2		= "";
	Integer						prevJob				= 0;
	
	/**
	 * order and mode also go to the Report superclass. The year always comes from the session, not
	 * from Properties.
	 */
	public StaffDataEdit(UserSession userSession, String order, String school, 
			String teacher, String errorsOnly, String esolSuppress, String sequence, 
			String detailError, String mode) {
		super(order, "Staff Data Edit", "SatsyReports", userSession, mode);
		rqtYear			= userSession.getYear();
		rqtSchl			= school;
		rqtTeacherId	= teacher;
		rqtError		= errorsOnly;
		rqtEsolSuppress	= esolSuppress;
		rqtSortOrder	= sequence;
		rqtDetailError	= detailError;
		rqtMode			= mode;
	}
	
	/**
	 * Runs five timed stages: optional delete, load and edit, sort, group processing, and Jasper
	 * fill. The timings go to standard output as elapsed time since start. In mode "P" every base
	 * row is edited, detailed and written, whether or not it matches the filters. Only selected
	 * rows can reach the listing.
	 */
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, 
			Map<String, Object> parameters) throws JRException {
		ReportBean					line			;
		SatsyTime					satsyTime;
		ErrorList					trErr			;
		long						start			= System.currentTimeMillis();
		System.out.println("Start Time: " + Timer.printTime(start));
		// In mode "P" all StaffData rows for the year are deleted before the loop, and every base
		// record is written again. The school and teacher filters only narrow the listing.
		if (rqtMode.equals("P")) {
			StaffData.deleteAllYear(rqtYear);
		}
		long end = System.currentTimeMillis();
		System.out.println("Delete records - End Time: " + Timer.printTime(end));
		System.out.println("               Total Time: " + Timer.printDiffTime(start, end));

		// Must run before any ReportBean is built, because the ReportBean constructor looks up
		// school names in this map.
		schoolDescList	= getSchoolDescList();
		
		LinkedList<SortBean>		data 			= new LinkedList<SortBean>();
		Collection<ReportBean>		reportData		= new LinkedList<ReportBean>();
		
		boolean alpha = false;
		
		// confirmSchl0000 creates the "0000" school if it is missing, so the load that follows
		// normally finds it.
		confirmSchl0000();
		schl0000 = School.load(rqtYear, "0000");

		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Rows come back ordered by employee id and job. Collections.sort later imposes
			// SortBean order, and because that sort is stable, rows with equal keys keep this
			// query order.
			Result<SatsyBase> result = db.queryObject(SatsyBase.class, "where :year = ? order by :employee_id, :job", new Object[]{rqtYear});
			for(SatsyBase satsyBase: result) {
				boolean selected = selectSatsyBase(satsyBase);
				if (selected || rqtMode.equals("P")) {
					SortBean record = new SortBean(satsyBase);
					ErrorList errList = new ErrorList();
					// Base-record edits start the list; program and time edits are appended next,
					// then relational edits that depend on the ESOL suppress option.
					errList = satsyBase.edit();
					
					Collection<SatsyPgm> rowPgms = satsyBase.loadSatsyPgms();
					if (!rowPgms.isEmpty()) {
						Iterator<SatsyPgm> iter = rowPgms.iterator();
						while (iter.hasNext()) {
							SatsyPgm satsyPgm = iter.next();
							trErr = satsyPgm.edit();
							errList.addErrorList(trErr);
						}
					}

					Collection<SatsyTime> rowTimes = satsyBase.loadSatsyTimes();
					
					if (!rowTimes.isEmpty()) {
						Iterator<SatsyTime> iter = rowTimes.iterator();
						while (iter.hasNext()) {
							satsyTime = iter.next();
							trErr = satsyTime.edit();
							errList.addErrorList(trErr);
						}
					}
					
					errList.addErrorList(satsyBase.editRelational(rqtEsolSuppress));
					
					// Attached only when errors exist; otherwise the SortBean keeps its empty
					// default list, and ReportBean sees zero errors either way.
					if (errList.hasErrors()) {
						record.setErrList(errList);
					}
					// loadDetail calls edit again on each program and time row it places, to set
					// per-column flags. The error list built above is used for the row-level
					// messages.
					record.loadDetail(rowPgms, rowTimes);
					
					// Keeps a selected row when errors-only is not "Y", or when it is "Y" and the
					// row has errors. For example, a clean selected row is dropped only under "Y".
					if (selected && (!rqtError.equals("Y") || 
							(rqtError.equals("Y") && errList.hasErrors()))) {
						data.add(record);
					}
					// Staff data is written for every record, whether or not it was selected or kept
					// for the errors-only listing.
					if (rqtMode.equals("P")) {
						writeStaffData(satsyBase, rowPgms, rowTimes);
					}
				}
			}
		} catch(Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			line = new ReportBean();
			line.setLastName("* File Error = ");
			line.setFirstName(e.toString().substring(10));
			reportData.add(line);
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					System.out.println("Error: " + e.toString() + " " + e.getMessage());
				}
			}
		}
		
		end = System.currentTimeMillis();
		System.out.println("Load Sort records - End Time: " + Timer.printTime(end));
		System.out.println("                  Total Time: " + Timer.printDiffTime(start, end));

		System.out.println("Release records to the Sort.");
		
		// Stable sort by SortBean.compareTo.
		Collections.sort(data);
		end = System.currentTimeMillis();
		System.out.println("Sort records - End Time: " + Timer.printTime(end));
		System.out.println("             Total Time: " + Timer.printDiffTime(start, end));

		Iterator<SortBean> iter = data.iterator();
		// With no records the listing holds this message, plus the file-error line if the load
		// failed.
		if (!iter.hasNext() ) {
			line = new ReportBean();
			line.setLastName("No Data to Process");
			reportData.add(line);
		} 
		alpha = false;
		while (iter.hasNext()) {
			SortBean rcd = iter.next();
			line = new ReportBean(rcd);
			
			int breakLevel;
			
			// The first record is given level 99 so every prev key takes its values. The break
			// check just after then returns 0 for it instead of comparing against the empty
			// starting keys.
			if (!alpha) {
				alpha = true;
				processReportGroupChanges(99, rcd, line);
			}
			
			// Returns 0, 1 or 2. A positive level moves the prev keys forward through
			// processReportGroupChanges.
			breakLevel = checkReportGroupBreak(rcd);
			
			if (breakLevel > 0) {
				processReportGroupTotals(breakLevel);
				processReportGroupChanges(breakLevel, rcd, line);
			}
			reportData.add(line);					
		}
			
		// End of report control
		if (alpha) {
			// Level 99 at the end runs only if at least one record was listed.
			processReportGroupTotals(99);
		}
		
		end = System.currentTimeMillis();
		System.out.println("Process records - End Time: " + Timer.printTime(end));
		System.out.println("                Total Time: " + Timer.printDiffTime(start, end));
		// The template receives the sort sequence so it can read the chosen order.
		parameters.put("RqtSortOrder", rqtSortOrder);
		System.out.println("Render Report.");
		// Each ReportBean carries its detail and error-message collections as nested bean
		// collections.
		JasperPrint print = JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource( reportData ) );
		end = System.currentTimeMillis();
		System.out.println("Render Report - End Time: " + Timer.printTime(end));
		System.out.println("              Total Time: " + Timer.printDiffTime(start, end));

		return print;
		
	}
	/**
	 * Spreads one base record's staff units, salary and space over its programs and saves one
	 * StaffData row per program, plus a copy under the district school. Staff units come from
	 * survey days divided by contract days. When there are no survey days and the hourly rate is
	 * positive, they come from salary / hourly / hours per day / contract hourly days. Both
	 * results are scaled by percentSchl. For example, 180 days over 180 contract days at 50
	 * percent gives 0.5000, and a salary of 40000 at 50 percent gives 20000.0000.
	 */
	public void writeStaffData(SatsyBase satsyBase, Collection<SatsyPgm> rowPgms, Collection<SatsyTime> rowTimes) {
		Install						install			= Install.load(satsyBase.getYear());
		BigDecimal					staffUnits			= BigDecimal.ZERO;
		BigDecimal					salary				= BigDecimal.ZERO;
		BigDecimal					staffUnits1			= BigDecimal.ZERO;
		BigDecimal					salary1				= BigDecimal.ZERO;
		BigDecimal					staffUnits2			= BigDecimal.ZERO;
		BigDecimal					salary2				= BigDecimal.ZERO;
		BigDecimal					staffUnits3			= BigDecimal.ZERO;
		BigDecimal					salary3				= BigDecimal.ZERO;
		BigDecimal					staffUnits4			= BigDecimal.ZERO;
		BigDecimal					salary4				= BigDecimal.ZERO;
		BigDecimal					hoursWorked			= BigDecimal.ZERO;
		BigDecimal					daysWorked			= BigDecimal.ZERO;
		Integer						totalSurveyDays		= 0;
		Integer						numberOfSurveys		= 0;
		String						key;
		
		// Sum of the four survey day counts. Any positive total selects the days method both here
		// and in the per-survey split below.
		totalSurveyDays	= satsyBase.getDaysSurvey1() + satsyBase.getDaysSurvey2() +
		                  satsyBase.getDaysSurvey3() + satsyBase.getDaysSurvey4();
		
		if (totalSurveyDays > 0) {
			staffUnits	= new BigDecimal(totalSurveyDays);
			if (install.getContractDays() != 0) {
				staffUnits	= staffUnits.divide(new BigDecimal(install.getContractDays()), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits	= BigDecimal.ZERO;
			}
		} else if (satsyBase.getHourly().compareTo(BigDecimal.ZERO) == 1) {
			hoursWorked		= new BigDecimal(satsyBase.getSalary());
			if (satsyBase.getHourly().compareTo(BigDecimal.ZERO) != 0) {
				hoursWorked	= hoursWorked.divide(satsyBase.getHourly(), 4, RoundingMode.HALF_UP);
			} else {
				hoursWorked	= BigDecimal.ZERO;
			}
			if (install.getHoursDay().compareTo(BigDecimal.ZERO) != 0) {
				daysWorked	= hoursWorked.divide(install.getHoursDay(), 4, RoundingMode.HALF_UP);
			} else {
				daysWorked	= BigDecimal.ZERO;
			}
			if (install.getContractHourly() != 0) {
				staffUnits	= daysWorked.divide(new BigDecimal(install.getContractHourly()), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits	= BigDecimal.ZERO;
			}
		} else {
			staffUnits		= BigDecimal.ZERO;			
		}
		// percentSchl is a whole percent, so it is multiplied in and then divided by 100 at 4
		// decimals.
		staffUnits	= staffUnits.multiply(new BigDecimal (satsyBase.getPercentSchl()));
		staffUnits	= staffUnits.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
		salary	= new BigDecimal(satsyBase.getSalary());
		salary	= salary.multiply(new BigDecimal (satsyBase.getPercentSchl()));
		salary	= salary.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
				
		// Expected to hold the keys "survey1" to "survey4" and "<survey><mod>StdtTotal". get is
		// unboxed for comparison, so a missing key throws NullPointerException.
		HashMap<String, Integer> editPgmTotals = satsyBase.loadSatsyPgmTotals();
		
		// With survey days, each survey gets its share of days. For example, 90 days out of 180
		// gives 0.5000 of the units and salary. The fraction is rounded to 4 decimals before
		// multiplying, so the product keeps more scale.
		if (totalSurveyDays > 0) {
			staffUnits1	= new BigDecimal(satsyBase.getDaysSurvey1());
			if (totalSurveyDays != 0) {
				staffUnits1	= staffUnits1.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits1 = BigDecimal.ZERO;
			}
			staffUnits1	= staffUnits1.multiply(staffUnits);
			
			salary1	= new BigDecimal(satsyBase.getDaysSurvey1());
			if (totalSurveyDays != 0) {
				salary1	= salary1.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				salary1 = BigDecimal.ZERO;
			}
			salary1	= salary1.multiply(salary);

			staffUnits2	= new BigDecimal(satsyBase.getDaysSurvey2());
			if (totalSurveyDays != 0) {
				staffUnits2	= staffUnits2.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits2 = BigDecimal.ZERO;
			}
			staffUnits2	= staffUnits2.multiply(staffUnits);
			
			salary2	= new BigDecimal(satsyBase.getDaysSurvey2());
			if (totalSurveyDays != 0) {
				salary2	= salary2.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				salary2 = BigDecimal.ZERO;
			}
			salary2	= salary2.multiply(salary);

			staffUnits3	= new BigDecimal(satsyBase.getDaysSurvey3());
			if (totalSurveyDays != 0) {
				staffUnits3	= staffUnits3.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits3 = BigDecimal.ZERO;
			}
			staffUnits3	= staffUnits3.multiply(staffUnits);
			
			salary3	= new BigDecimal(satsyBase.getDaysSurvey3());
			if (totalSurveyDays != 0) {
				salary3	= salary3.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				salary3 = BigDecimal.ZERO;
			}
			salary3	= salary3.multiply(salary);

			staffUnits4	= new BigDecimal(satsyBase.getDaysSurvey4());
			if (totalSurveyDays != 0) {
				staffUnits4	= staffUnits4.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				staffUnits4 = BigDecimal.ZERO;
			}
			staffUnits4	= staffUnits4.multiply(staffUnits);
			
			salary4	= new BigDecimal(satsyBase.getDaysSurvey4());
			if (totalSurveyDays != 0) {
				salary4	= salary4.divide(new BigDecimal(totalSurveyDays), 4, RoundingMode.HALF_UP);
			} else {
				salary4 = BigDecimal.ZERO;
			}
			salary4	= salary4.multiply(salary);

		} else {
			
			// Without survey days, the units and salary are split evenly over the surveys whose
			// program totals are positive. For example, if only surveys 1 and 3 qualify, each gets
			// half and surveys 2 and 4 get zero.
			if (editPgmTotals.get("survey1") > 0) {
				numberOfSurveys++;
			}
			if (editPgmTotals.get("survey2") > 0) {
				numberOfSurveys++;
			}
			if (editPgmTotals.get("survey3") > 0) {
				numberOfSurveys++;
			}
			if (editPgmTotals.get("survey4") > 0) {
				numberOfSurveys++;
			}
			
			if (editPgmTotals.get("survey1") > 0) {
				staffUnits1 = staffUnits;
				if (numberOfSurveys != 0) {
					staffUnits1	= staffUnits1.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					staffUnits1 = BigDecimal.ZERO;
				}
				salary1		= salary;
				if (numberOfSurveys != 0) {
					salary1	 = salary1.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					salary1 = BigDecimal.ZERO;
				}
			}
			if (editPgmTotals.get("survey2") > 0) {
				staffUnits2 = staffUnits;
				if (numberOfSurveys != 0) {
					staffUnits2	= staffUnits2.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					staffUnits2 = BigDecimal.ZERO;
				}
				salary2		= salary;
				if (numberOfSurveys != 0) {
					salary2	 = salary2.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					salary2 = BigDecimal.ZERO;
				}
			}
			if (editPgmTotals.get("survey3") > 0) {
				staffUnits3 = staffUnits;
				if (numberOfSurveys != 0) {
					staffUnits3	= staffUnits3.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					staffUnits3 = BigDecimal.ZERO;
				}
				salary3		= salary;
				if (numberOfSurveys != 0) {
					salary3	 = salary3.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					salary3 = BigDecimal.ZERO;
				}
			}
			if (editPgmTotals.get("survey4") > 0) {
				staffUnits4 = staffUnits;
				if (numberOfSurveys != 0) {
					staffUnits4	= staffUnits4.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					staffUnits4 = BigDecimal.ZERO;
				}
				salary4  = salary;
				if (numberOfSurveys != 0) {
					salary4 = salary4.divide(new BigDecimal(numberOfSurveys), 4, RoundingMode.HALF_UP);
				} else {
					salary4 = BigDecimal.ZERO;
				}

			}
			
		}
		
		// Program id to running totals, so a program that appears under several surveys or mods
		// yields a single StaffData row for this base record.
		HashMap<Integer, StaffDataTemp> pgmTable = new HashMap<Integer, StaffDataTemp>(25);
		BigDecimal currentStaffUnits = BigDecimal.ZERO;
		BigDecimal currentSalary	= BigDecimal.ZERO;
		BigDecimal currentSpace		= BigDecimal.ZERO;
		Integer currentTimePercent	= 0;
		BigDecimal	currentPgmPercent = BigDecimal.ZERO;
		key = "";

		if (!rowPgms.isEmpty()) {
			Iterator<SatsyPgm> iter = rowPgms.iterator();
			while (iter.hasNext()) {
				SatsyPgm satsyPgm = iter.next();
				currentStaffUnits	= BigDecimal.ZERO;
				currentSalary		= BigDecimal.ZERO;
				// Picks the survey's share; a survey code other than "1" to "4" leaves zero, so
				// that row adds nothing to the totals.
				if (satsyPgm.getSurvey().equals("1")) {
					currentStaffUnits	= staffUnits1;
					currentSalary		= salary1;
				}
				if (satsyPgm.getSurvey().equals("2")) {
					currentStaffUnits	= staffUnits2;
					currentSalary		= salary2;
				}
				if (satsyPgm.getSurvey().equals("3")) {
					currentStaffUnits	= staffUnits3;
					currentSalary		= salary3;
				}
				if (satsyPgm.getSurvey().equals("4")) {
					currentStaffUnits	= staffUnits4;
					currentSalary		= salary4;
				}
				
				// Load Time here
				SatsyTime loadSatsyTime = null;
				// Uses the first time row with the same survey and mod. With none, the time
				// percent and space are 0, so the program gets no units, salary or space from this
				// row.
				for (SatsyTime s: rowTimes) {
					if (s.getSurvey().equals(satsyPgm.getSurvey()) &&
							s.getModNbr().equals(satsyPgm.getModNbr()) ) {
						loadSatsyTime = s;
						break;
					}
				}
				if (loadSatsyTime != null) {
					currentTimePercent = loadSatsyTime.getPercent();
					currentSpace 	= new BigDecimal(loadSatsyTime.getSpace());
				} else {
					currentTimePercent = 0;
					currentSpace		= BigDecimal.ZERO;
				}
				
				currentStaffUnits = currentStaffUnits.multiply(new BigDecimal (currentTimePercent));
				currentStaffUnits = currentStaffUnits.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);

				currentSalary = currentSalary.multiply(new BigDecimal (currentTimePercent));
				currentSalary = currentSalary.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);

				// A positive program percent is used directly as a fraction, e.g. 50 becomes
				// 0.5000. Otherwise the share is the row's count over the survey+mod student
				// total, e.g. 6 of 24 gives 0.2500, or 0 when that total is 0.
				if (satsyPgm.getPercent().compareTo(BigDecimal.ZERO)== 1) {
					currentPgmPercent	= satsyPgm.getPercent();
					currentPgmPercent	= currentPgmPercent.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
				} else {
					currentPgmPercent	= new BigDecimal(satsyPgm.getCount());
					key = satsyPgm.getSurvey() + satsyPgm.getModNbr() + "StdtTotal";
					if (editPgmTotals.get(key) != 0) {
						currentPgmPercent = currentPgmPercent.divide(new BigDecimal(editPgmTotals.get(key)), 4, RoundingMode.HALF_UP);
					} else {
						currentPgmPercent = BigDecimal.ZERO;
					}
				}
				// The products are not rounded here. Space is scaled by this program's final
				// units, e.g. 900 × 0.05 gives 45.
				currentStaffUnits = currentStaffUnits.multiply (currentPgmPercent);
				currentSalary = currentSalary.multiply (currentPgmPercent);
				currentSpace = currentSpace.multiply (currentStaffUnits);
				
				if ((pgmTable.containsKey(satsyPgm.getPgm()))) {
					StaffDataTemp staffDataTemp = pgmTable.get(satsyPgm.getPgm());
					staffDataTemp.addStaffUnits(currentStaffUnits);
					staffDataTemp.addSalary(currentSalary);
					staffDataTemp.addSpace(currentSpace);
				} else {
					StaffDataTemp staffDataTemp = new StaffDataTemp(currentStaffUnits, 
							                            currentSalary, currentSpace);
					pgmTable.put(satsyPgm.getPgm(), staffDataTemp);
				}
			}
			// HashMap iteration gives no fixed order, so the rows are saved in no set program
			// order.
			Iterator<Integer> iterPgm = pgmTable.keySet().iterator();
			Integer keyPgm;
			while (iterPgm.hasNext()) {
				keyPgm = iterPgm.next();
				StaffDataTemp staffDataTemp = pgmTable.get(keyPgm);
				StaffData staffData = new StaffData();
				staffData.setYear(satsyBase.getYear());
				staffData.setSchool(satsyBase.getSchool());
				staffData.setFund(satsyBase.getFund());
				staffData.setTable(satsyBase.getTable());
				staffData.setEmployeeId(satsyBase.getEmployeeId());
				staffData.setJob(satsyBase.getJob());
				staffData.setLastName(satsyBase.getLastName());
				staffData.setFirstName(satsyBase.getFirstName());
				staffData.setMiddleName(satsyBase.getMiddleName());
				staffData.setPgm(keyPgm);
				staffData.setStaff(staffDataTemp.getStaffUnits());
				// Salary and space are rounded to whole numbers, half up, only when saved. Staff
				// units are saved at their full computed scale.
				BigDecimal salaryRounded = staffDataTemp.getSalary().divide(BigDecimal.ONE, 0, RoundingMode.HALF_UP);
				staffData.setSalary(salaryRounded.intValue());
				BigDecimal spaceRounded = staffDataTemp.getSpace().divide(BigDecimal.ONE, 0, RoundingMode.HALF_UP);
				staffData.setSpace(spaceRounded.intValue());
				staffData.save();
				// Saves a second copy of the row under the district school's OID, or school 0 if
				// that school could not be loaded.
				StaffData staffData0000 = new StaffData(staffData);
				if (schl0000 != null) {
					staffData0000.setSchool(schl0000.getOID());
				} else {
					staffData0000.setSchool(0);
				}
				staffData0000.save();
				
			}
			
		}
	}


	/**
	 * Running totals for one program. BigDecimal is immutable, so each add method replaces its
	 * field with the sum.
	 */
	public class StaffDataTemp {
		private BigDecimal	staffUnits	= BigDecimal.ZERO;
		private BigDecimal  salary		= BigDecimal.ZERO;
		private BigDecimal  space		= BigDecimal.ZERO;
		
		//Constructor
		public StaffDataTemp() {}
		
		public StaffDataTemp(BigDecimal staffUnits, BigDecimal salary, BigDecimal space) {
			this.staffUnits	= staffUnits;
			this.salary		= salary;
			this.space		= space;
		}
		
		public BigDecimal getStaffUnits() {
			return staffUnits;
		}
		public void setStaffUnits(BigDecimal staffUnits) {
			this.staffUnits = staffUnits;
		}
		public void addStaffUnits(BigDecimal staffUnits) {
			this.staffUnits = this.staffUnits.add(staffUnits);
		}
		public BigDecimal getSalary() {
			return salary;
		}
		public void setSalary(BigDecimal salary) {
			this.salary = salary;
		}
		public void addSalary(BigDecimal salary) {
			this.salary = this.salary.add(salary);
		}
		public BigDecimal getSpace() {
			return space;
		}
		public void setSpace(BigDecimal space) {
			this.space = space;
		}
		public void addSpace(BigDecimal space) {
			this.space = this.space.add(space);
		}
		
	}
	
	/**
	 * School and teacher filters are substring matches. For example, a school filter of "01" keeps
	 * ids "0101" and "1001". The teacher filter is trimmed before matching; the school filter is
	 * trimmed only for its emptiness test. An empty filter matches everything.
	 */
	private boolean selectSatsyBase(SatsyBase base) {
		School school = School.load(base.getSchool());
		
		String schoolId = "";
		if (school != null && base.getSchool() != 0){
			schoolId		= school.getId();
		}else{
			schoolId		= "Unknown";
		}

		
		if (rqtSchl.trim().length() > 0) {
			if (!schoolId.contains(rqtSchl)){
				return false;
			}
		}
		if(rqtTeacherId.trim().length() > 0) {
			if (!base.getEmployeeId().contains(rqtTeacherId.trim())){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns 0 when all group keys match. It returns 1 when the employee, job or second school
	 * changed within the same first school. It returns 2 when the first school changed, because
	 * that change passes both tests.
	 */
	private int checkReportGroupBreak(SortBean rcd) {
		
		int level = 0;
		
		// Break level 1 = employee / job
		if (!(prevSortSchool1.equals(rcd.getSortSchool1())) || 
			!(prevEmployeeId.equals(rcd.getEmployeeId()))   ||
			!(prevSortSchool2.equals(rcd.getSortSchool2())) ||
			!(prevJob.equals(rcd.getJob()))                      ) {
			
			level++; 												// 1
		}
		
		// Break level 2 = Sort School 1
			
		if (!(prevSortSchool1.equals(rcd.getSortSchool1())) ) {
			level++;							// 2
		}
		return level;
	}

	private void processReportGroupTotals(int breakLevel) {
	}

	/**
	 * Moves the prev keys forward to the new record: level 2 or more also moves the first school,
	 * and level 1 or more moves the employee, second school and job. 99 therefore moves all of
	 * them.
	 */
	public void processReportGroupChanges(int breakLevel, SortBean rcd, ReportBean line) {

			if (breakLevel >= 2) {
				prevSortSchool1 = rcd.getSortSchool1();
			}
			
			if (breakLevel >= 1) {
				prevEmployeeId  = rcd.getEmployeeId();
				prevSortSchool2 = rcd.getSortSchool2();
				prevJob			= rcd.getJob();
			}
	}

	/**
	 * One listing row for Jasper. Most rows come from a SortBean. Message rows made with the
	 * no-argument constructor carry only a last and first name.
	 */
	public class ReportBean {
		private String			lastName		= "";
		private String			firstName		= "";
		private String			middleName		= "";
		private String			employeeId		= "";
		private String			school			= "";
		private String			schoolDesc		= "";
		private String			job				= "";
		private String			table			= "";
		private String			fund			= "";
		private String			salary			= "";
		private String			hourly			= "";
		private Integer			percentSchl		= 0;
		private Integer			daysSurvey1		= 0;
		private Integer			daysSurvey2		= 0;
		private Integer			daysSurvey3		= 0;
		private Integer			daysSurvey4		= 0;
		private String			error			= "";
		private String			errLastName		= "";
		private String			errFirstName	= "";
		private String			errMiddleName	= "";
		private String			errEmployeeId	= "";
		private String			errSchool		= "";
		private String			errJob			= "";
		private String			errTable		= "";
		private String			errFund			= "";
		private String			errSalary		= "";
		private String			errHourly		= "";
		private String			errPercentSchl	= "";
		private String			errDaysSurvey1	= "";
		private String			errDaysSurvey2	= "";
		private String			errDaysSurvey3	= "";
		private String			errDaysSurvey4	= "";
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		private Collection<ReportBean3> errListString = new LinkedList<ReportBean3>();
		private Integer			errorCount		= 0;
		private Integer			satsyBaseOid	= 0;
		
		//Constructor
		public ReportBean() {
			
		}
		
		public ReportBean(SortBean sortBean) {
			// A row with blank last and first names is shown with last name "Unknown".
			if (sortBean.getLastName().trim().isEmpty() &&
				sortBean.getFirstName().trim().isEmpty()) {
				this.setLastName("Unknown");
			} else {
				this.setLastName(sortBean.getLastName());
			}
			this.setFirstName(sortBean.getFirstName());
			this.setMiddleName(sortBean.getMiddleName());
			this.setEmployeeId(sortBean.getEmployeeId());
			this.setSchool(sortBean.getSchoolName());
			// Looks up the school name by the display id. An "Unknown" or missing id gives an
			// empty description.
			this.setSchoolDesc(getSchoolDescValue(sortBean.getSchoolName()));
			this.setJob(EditHelper.formatInteger(sortBean.getJob(), 2));
			this.setTable(sortBean.getTableName());
			this.setFund(sortBean.getFund());
			// Shows the user-entered salary and hourly strings instead of the numeric values.
			this.setSalary(sortBean.getUserSalary());
			this.setHourly(sortBean.getUserHourly());
			this.setPercentSchl(sortBean.getPercentSchl());
			this.setDaysSurvey1(sortBean.getDaysSurvey1());
			this.setDaysSurvey2(sortBean.getDaysSurvey2());
			this.setDaysSurvey3(sortBean.getDaysSurvey3());
			this.setDaysSurvey4(sortBean.getDaysSurvey4());
			this.setDetail(sortBean.getDetail());
			this.setBaseErr(sortBean.getErrList());
			if (sortBean.getErrList().hasErrors()) {
				this.setError("*ERROR*");
			}
			// The count always reflects the full error list. The individual messages are copied
			// only when detail errors are "Y", in any letter case.
			this.setErrorCount(sortBean.getErrList().getListSize());
			if(rqtDetailError.equalsIgnoreCase("Y")) {
				Iterator<com.rentetia.framework.Error> iter = sortBean.getErrList().getArrayList().iterator();
				while(iter.hasNext()){
					com.rentetia.framework.Error err = iter.next();
					ReportBean3 reportBean3 = new ReportBean3();
					reportBean3.setErrDesc(err.getMsg());
					this.setErrListStringAdd(reportBean3);
				}
			}
			this.setSatsyBaseOid(sortBean.getSatsyBaseOid());
		}
				
		//Lets the bean access itself!!
		public ReportBean getMe() {
			return this;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public void setMiddleName(String middleName) {
			this.middleName = middleName;
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getSchoolDesc() {
			return schoolDesc;
		}

		public void setSchoolDesc(String schoolDesc) {
			this.schoolDesc = schoolDesc;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getSalary() {
			return salary;
		}

		public void setSalary(String salary) {
			this.salary = salary;
		}

		public String getHourly() {
			return hourly;
		}

		public void setHourly(String hourly) {
			this.hourly = hourly;
		}

		public Integer getPercentSchl() {
			return percentSchl;
		}

		public void setPercentSchl(Integer percentSchl) {
			this.percentSchl = percentSchl;
		}

		public Integer getDaysSurvey1() {
			return daysSurvey1;
		}

		public void setDaysSurvey1(Integer daysSurvey1) {
			this.daysSurvey1 = daysSurvey1;
		}

		public Integer getDaysSurvey2() {
			return daysSurvey2;
		}

		public void setDaysSurvey2(Integer daysSurvey2) {
			this.daysSurvey2 = daysSurvey2;
		}

		public Integer getDaysSurvey3() {
			return daysSurvey3;
		}

		public void setDaysSurvey3(Integer daysSurvey3) {
			this.daysSurvey3 = daysSurvey3;
		}

		public Integer getDaysSurvey4() {
			return daysSurvey4;
		}

		public void setDaysSurvey4(Integer daysSurvey4) {
			this.daysSurvey4 = daysSurvey4;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getErrLastName() {
			return errLastName;
		}

		public void setErrLastName(String errLastName) {
			this.errLastName = errLastName;
		}

		public String getErrFirstName() {
			return errFirstName;
		}

		public void setErrFirstName(String errFirstName) {
			this.errFirstName = errFirstName;
		}

		public String getErrMiddleName() {
			return errMiddleName;
		}

		public void setErrMiddleName(String errMiddleName) {
			this.errMiddleName = errMiddleName;
		}

		public String getErrEmployeeId() {
			return errEmployeeId;
		}

		public void setErrEmployeeId(String errEmployeeId) {
			this.errEmployeeId = errEmployeeId;
		}

		public String getErrSchool() {
			return errSchool;
		}

		public void setErrSchool(String errSchool) {
			this.errSchool = errSchool;
		}

		public String getErrJob() {
			return errJob;
		}

		public void setErrJob(String errJob) {
			this.errJob = errJob;
		}

		public String getErrTable() {
			return errTable;
		}

		public void setErrTable(String errTable) {
			this.errTable = errTable;
		}

		public String getErrFund() {
			return errFund;
		}

		public void setErrFund(String errFund) {
			this.errFund = errFund;
		}

		public String getErrSalary() {
			return errSalary;
		}

		public void setErrSalary(String errSalary) {
			this.errSalary = errSalary;
		}

		public String getErrHourly() {
			return errHourly;
		}

		public void setErrHourly(String errHourly) {
			this.errHourly = errHourly;
		}

		public String getErrPercentSchl() {
			return errPercentSchl;
		}

		public void setErrPercentSchl(String errPercentSchl) {
			this.errPercentSchl = errPercentSchl;
		}

		public String getErrDaysSurvey1() {
			return errDaysSurvey1;
		}

		public void setErrDaysSurvey1(String errDaysSurvey1) {
			this.errDaysSurvey1 = errDaysSurvey1;
		}

		public String getErrDaysSurvey2() {
			return errDaysSurvey2;
		}

		public void setErrDaysSurvey2(String errDaysSurvey2) {
			this.errDaysSurvey2 = errDaysSurvey2;
		}

		public String getErrDaysSurvey3() {
			return errDaysSurvey3;
		}

		public void setErrDaysSurvey3(String errDaysSurvey3) {
			this.errDaysSurvey3 = errDaysSurvey3;
		}

		public String getErrDaysSurvey4() {
			return errDaysSurvey4;
		}

		public void setErrDaysSurvey4(String errDaysSurvey4) {
			this.errDaysSurvey4 = errDaysSurvey4;
		}

		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}
		
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}

		public Collection<ReportBean3> getErrListString() {
			return errListString;
		}

		public void setErrListString(Collection<ReportBean3> errListString) {
			this.errListString = errListString;
		}
		
		public void setErrListStringAdd(ReportBean3 line) {
			this.errListString.add(line);
		}

		public Integer getErrorCount() {
			return errorCount;
		}

		public void setErrorCount(Integer errorCount) {
			this.errorCount = errorCount;
		}

		public Integer getSatsyBaseOid() {
			return satsyBaseOid;
		}

		public void setSatsyBaseOid(Integer satsyBaseOid) {
			this.satsyBaseOid = satsyBaseOid;
		}

		/**
		 * Each key found in the error map sets its matching field to "error"; fields without a key
		 * keep their empty default.
		 */
		public void setBaseErr(ErrorList errList) {
			Map<String,String> errorList = errList.getMapErr();
			if(errorList.containsKey("errLastName")) this.errLastName = "error";
			if(errorList.containsKey("errFirstName")) this.errFirstName = "error";
			if(errorList.containsKey("errMiddleName")) this.errMiddleName = "error";
			if(errorList.containsKey("errEmployeeId")) this.errEmployeeId = "error";
			if(errorList.containsKey("errSchool")) this.errSchool = "error";
			if(errorList.containsKey("errJob")) this.errJob = "error";
			if(errorList.containsKey("errTable")) 	this.errTable = "error";
			if(errorList.containsKey("errFund")) 	this.errFund = "error";
			if(errorList.containsKey("errSalary")) this.errSalary = "error";
			if(errorList.containsKey("errHourly"))	this.errHourly = "error";
			if(errorList.containsKey("errPercentSchl")) this.errPercentSchl = "error";
			if(errorList.containsKey("errDaysSurvey1")) this.errDaysSurvey1 = "error";
			if(errorList.containsKey("errDaysSurvey2")) this.errDaysSurvey2 = "error";
			if(errorList.containsKey("errDaysSurvey3")) this.errDaysSurvey3 = "error";
			if(errorList.containsKey("errDaysSurvey4")) this.errDaysSurvey4 = "error";
		}

	}
	
	/**
	 * One printed detail line: a survey and mod, up to three program columns, the time percent and
	 * space, and per-field error flags.
	 */
	public class ReportBean2 {
		private String			survey		= "";
		private String			mod			= "";
		private String			pgm1		= "";
		private String			count1		= "";
		private String			percent1	= "";
		private String			pgm2		= "";
		private String			count2		= "";
		private String			percent2	= "";
		private String			pgm3		= "";
		private String			count3		= "";
		private String			percent3	= "";
		private String			space		= "";
		private String			timePercent	= "";
		private String			error		= "";
		private String			errSurvey	= "";
		private String			errMod		= "";
		private String			errPgm1		= "";
		private String			errCount1	= "";
		private String			errPercent1	= "";
		private String			errPgm2		= "";
		private String			errCount2	= "";
		private String			errPercent2	= "";
		private String			errPgm3		= "";
		private String			errCount3	= "";
		private String			errPercent3	= "";
		private String			errSpace	= "";
		private String			errTimePercent = "";

		
		
		//Constructor
		public ReportBean2() {
			
		}
		
		//Lets the bean access itself!!
		public ReportBean2 getMe() {
			return this;
		}

		public String getSurvey() {
			return survey;
		}

		public void setSurvey(String survey) {
			this.survey = survey;
		}

		public String getMod() {
			return mod;
		}

		public void setMod(String mod) {
			this.mod = mod;
		}

		public String getPgm1() {
			return pgm1;
		}

		public void setPgm1(String pgm1) {
			this.pgm1 = pgm1;
		}

		public String getCount1() {
			return count1;
		}

		public void setCount1(String count1) {
			this.count1 = count1;
		}

		public String getPercent1() {
			return percent1;
		}

		public void setPercent1(String percent1) {
			this.percent1 = percent1;
		}

		public String getPgm2() {
			return pgm2;
		}

		public void setPgm2(String pgm2) {
			this.pgm2 = pgm2;
		}

		public String getCount2() {
			return count2;
		}

		public void setCount2(String count2) {
			this.count2 = count2;
		}

		public String getPercent2() {
			return percent2;
		}

		public void setPercent2(String percent2) {
			this.percent2 = percent2;
		}

		public String getPgm3() {
			return pgm3;
		}

		public void setPgm3(String pgm3) {
			this.pgm3 = pgm3;
		}

		public String getCount3() {
			return count3;
		}

		public void setCount3(String count3) {
			this.count3 = count3;
		}

		public String getPercent3() {
			return percent3;
		}

		public void setPercent3(String percent3) {
			this.percent3 = percent3;
		}

		public String getSpace() {
			return space;
		}

		public void setSpace(String space) {
			this.space = space;
		}

		public String getTimePercent() {
			return timePercent;
		}

		public void setTimePercent(String timePercent) {
			this.timePercent = timePercent;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getErrSurvey() {
			return errSurvey;
		}

		public void setErrSurvey(String errSurvey) {
			this.errSurvey = errSurvey;
		}

		public String getErrMod() {
			return errMod;
		}

		public void setErrMod(String errMod) {
			this.errMod = errMod;
		}

		public String getErrPgm1() {
			return errPgm1;
		}

		public void setErrPgm1(String errPgm1) {
			this.errPgm1 = errPgm1;
		}

		public String getErrCount1() {
			return errCount1;
		}

		public void setErrCount1(String errCount1) {
			this.errCount1 = errCount1;
		}

		public String getErrPercent1() {
			return errPercent1;
		}

		public void setErrPercent1(String errPercent1) {
			this.errPercent1 = errPercent1;
		}

		public String getErrPgm2() {
			return errPgm2;
		}

		public void setErrPgm2(String errPgm2) {
			this.errPgm2 = errPgm2;
		}

		public String getErrCount2() {
			return errCount2;
		}

		public void setErrCount2(String errCount2) {
			this.errCount2 = errCount2;
		}

		public String getErrPercent2() {
			return errPercent2;
		}

		public void setErrPercent2(String errPercent2) {
			this.errPercent2 = errPercent2;
		}

		public String getErrPgm3() {
			return errPgm3;
		}

		public void setErrPgm3(String errPgm3) {
			this.errPgm3 = errPgm3;
		}

		public String getErrCount3() {
			return errCount3;
		}

		public void setErrCount3(String errCount3) {
			this.errCount3 = errCount3;
		}

		public String getErrPercent3() {
			return errPercent3;
		}

		public void setErrPercent3(String errPercent3) {
			this.errPercent3 = errPercent3;
		}

		public String getErrSpace() {
			return errSpace;
		}

		public void setErrSpace(String errSpace) {
			this.errSpace = errSpace;
		}

		public String getErrTimePercent() {
			return errTimePercent;
		}

		public void setErrTimePercent(String errTimePercent) {
			this.errTimePercent = errTimePercent;
		}

		/**
		 * Runs the program edit again and maps its keys to column 1. errSurvey and errMod are
		 * shared by all three columns, so an error in any column sets them for the whole line.
		 */
		public void setPgmErr1(SatsyPgm satsyPgm) {
			ErrorList trErr = satsyPgm.edit();
			Map<String,String> errorList = trErr.getMapErr();
			if(errorList.containsKey("errSurvey")) 	this.errSurvey = "error";
			if(errorList.containsKey("errMod")) 	this.errMod = "error";
			if(errorList.containsKey("errPgm")) 	this.errPgm1 = "error";
			if(errorList.containsKey("errCount")) this.errCount1 = "error";
			if(errorList.containsKey("errPercent")) 	this.errPercent1 = "error";
		}

		public void setPgmErr2(SatsyPgm satsyPgm) {
			ErrorList trErr = satsyPgm.edit();
			Map<String,String> errorList = trErr.getMapErr();
			if(errorList.containsKey("errSurvey")) 	this.errSurvey = "error";
			if(errorList.containsKey("errMod")) 	this.errMod = "error";
			if(errorList.containsKey("errPgm")) 	this.errPgm2 = "error";
			if(errorList.containsKey("errCount")) this.errCount2 = "error";
			if(errorList.containsKey("errPercent")) 	this.errPercent2 = "error";
		}

		public void setPgmErr3(SatsyPgm satsyPgm) {
			ErrorList trErr = satsyPgm.edit();
			Map<String,String> errorList = trErr.getMapErr();
			if(errorList.containsKey("errSurvey")) 	this.errSurvey = "error";
			if(errorList.containsKey("errMod")) 	this.errMod = "error";
			if(errorList.containsKey("errPgm")) 	this.errPgm3 = "error";
			if(errorList.containsKey("errCount")) this.errCount3 = "error";
			if(errorList.containsKey("errPercent")) 	this.errPercent3 = "error";
		}

		/**
		 * The time edit's errPercent key sets errTimePercent, kept apart from the program percent
		 * flags.
		 */
		public void setTimeErr(SatsyTime satsyTime) {
			ErrorList trErr = satsyTime.edit();
			Map<String,String> errorList = trErr.getMapErr();
			if(errorList.containsKey("errSpace")) 	this.errSpace = "error";
			if(errorList.containsKey("errPercent")) 	this.errTimePercent = "error";
		}

	}

	
	/**
	 * One error message line, listed under its ReportBean when detail errors are requested.
	 */
	public class ReportBean3 {
		private String			errDesc			= "";

		
		
		//Constructor
		public ReportBean3() {
			
		}
		
		//Lets the bean access itself!!
		public ReportBean3 getMe() {
			return this;
		}

		public String getErrDesc() {
			return errDesc;
		}

		public void setErrDesc(String errDesc) {
			this.errDesc = errDesc;
		}

	}

	/**
	 * Creates a placeholder district school with id "0000" for the request year when none exists.
	 * The local variable hides the field, which fillReport sets afterward.
	 */
	private void confirmSchl0000() {
		School schl0000 = School.load(rqtYear, "0000");
		if (schl0000 == null){
			School newSchl = new School();
			newSchl.setYear(rqtYear);
			newSchl.setId("0000");
			newSchl.setName("District Name goes Here");
			newSchl.setAbbr("District Name");
			newSchl.save();
		}
	}

	/**
	 * Maps each school id for the year to its name; when two schools share an id, the later one
	 * wins.
	 */
	private HashMap<String,String> getSchoolDescList() {
		HashMap<String, String> list = new HashMap<String,String>();
		Collection<School> data = School.loadAllSchools(rqtYear);
		
		Iterator<School> iter = data.iterator();
		while (iter.hasNext()) {
			School row = iter.next();
			list.put(row.getId(), row.getName());
		}
		
		return list;
	}

	/**
	 * Returns "" instead of null when the id has no entry.
	 */
	private String getSchoolDescValue(String id) {
		String value = "";
		if(schoolDescList.get(id) != null){
			value = schoolDescList.get(id);
		}
		return value;
		
	}
	
}
