/*
 * Reads up to four student-course CSV uploads and keeps the records that pass year, program,
 * school and survey filters. Each kept record becomes a sortable row of fiscal year, school,
 * program and FTE. fillReport sorts those rows and walks them as a three-level control break
 * (year, school, program), summing FTE in pgmFte, schoolFte and totalFte. At each program break it
 * writes one report line and, unless the mode is "E", creates or adds to a stored charter or
 * non-charter FTE record for that school and program. The prev* keys and running sums are instance
 * state shared by the break methods and only hold together in the order fillReport calls them.
 */
package com.rentetia.report;

import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CharterFte;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.StudentCourse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class LoadK12FTE extends Report {

	/**
	 * Holds per-program counters; toString renders one pipe-delimited line ending in a newline.
	 */
	public class PgmEntry  {
		public String pgm = "";
		public int count = 0;
		public int mins = 0;
		public BigDecimal fte = new BigDecimal("0.0000");
		public Integer fromPeriod;
		public Integer toPeriod;

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(pgm);
			sb.append("|");
			sb.append(count);
			sb.append("|");
			sb.append(mins);
			sb.append("|");
			sb.append(fte);
			sb.append("|");
			sb.append(fromPeriod);
			sb.append("|");
			sb.append(toPeriod);
			sb.append("\n");
			return sb.toString();
		}
	}

	String              rqtYear                = "";
	String              rqtSurvey1             = "Y";
	String              rqtSurvey2             = "Y";
	String              rqtSurvey3             = "Y";
	String              rqtSurvey4             = "Y";
	String              rqtMode                = "P";
	String              rqtPrint               = "B";
	String              rqtError               = "";

	/**
	 * schlCurrent and schlCharter cache the charter flag of the last school looked up by
	 * selectStudentCourse, so School.load runs only when the instructional school changes between
	 * consecutive records, including across the four files.
	 */
	String              schlCurrent            = "";
	String              schlCharter            = "";
	String              pgmTableUpd            = "";
	ArrayList<PgmEntry> pgmTable               = new ArrayList<PgmEntry>();

	School school;
	Boolean newRecord;

	/**
	 * Counts of records created and updated; in mode "E" they count what would be created or
	 * updated without saving, and they are reset on each fiscal-year break.
	 */
	Integer writeTotal = 0, updateTotal = 0;

	/**
	 * Previous-group keys and running FTE sums for the control break: pgmFte grows per row, is
	 * rolled into schoolFte at a program break, and schoolFte is rolled into totalFte at a school
	 * break.
	 */
	String prevFiscalYear = "";
	String prevSchool = "";
	String prevSchlCharter = "";
	String prevCourse = "";
	String prevPgm = "";
	BigDecimal pgmFte = BigDecimal.ZERO;
	BigDecimal schoolFte = BigDecimal.ZERO;
	BigDecimal totalFte = BigDecimal.ZERO;

	/**
	 * Takes the year from the session; each survey flag must be exactly "Y" for that survey's
	 * records to be kept.
	 */
	public LoadK12FTE(UserSession userSession, String order, String survey1, 
			String survey2, String survey3, String survey4, String mode) {
		
		super(order, "Load K12 FTE", "SatsyReports", userSession, mode);

		rqtYear		= userSession.getYear();
		rqtSurvey1	= survey1;
		rqtSurvey2 	= survey2;
		rqtSurvey3	= survey3;
		rqtSurvey4	= survey4;
		rqtMode	    = mode; 
	}
	
	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport,
			Map<String, Object> parameters) throws JRException {
		System.out.println("LoadK12FTE --> rqtMode = "+rqtMode);

		// data collects filtered rows from all files, while reportData first receives any load
		// warnings and then the summary lines, so warnings print ahead of totals.
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		loadStudentCourse(context, data, reportData, "stdtcrse-s1.csv");
		loadStudentCourse(context, data, reportData, "stdtcrse-s2.csv");
		loadStudentCourse(context, data, reportData, "stdtcrse-s3.csv");
		loadStudentCourse(context, data, reportData, "stdtcrse-s4.csv");

		// Sorting by year, school, then program puts each group's rows next to each other, which
		// the break logic relies on; unsorted, one program could be split into several lines and
		// its stored record added to more than once.
		Collections.sort(data);

		Iterator<SortBean> iter = data.iterator();

		// With no rows, alpha stays false, so only this line (after any load warnings) is shown
		// and nothing is saved.
		if (!iter.hasNext()) {
			ReportBean line = new ReportBean();
			line.setSchoolDesc("No Data to Process");
			reportData.add(line);
		}

		SortBean rcd;
		boolean alpha = false;

		while(iter.hasNext()) {
			rcd = iter.next();

			// The first row primes every prev* key with level 99, so checkGroupBreak returns 0 for
			// it and its FTE starts the first program group.
			if (!alpha) {
				alpha = true;
				processGroupChanges(99, rcd);
			} 
			
			// Totals for the finished group are emitted before the keys reset, so they still name
			// the previous school and program.
			int breakLevel = checkGroupBreak(rcd);
			if (breakLevel>0) {
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);
			}

			pgmFte=pgmFte.add(rcd.getFte());
		}

		// Level 99 flushes the last program, school and district totals, which no later row would
		// trigger.
		if (alpha) processGroupTotals(99, reportData);

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Returns 3 for a year change, 2 for a school change in the same year, 1 for a program change
	 * only, 0 otherwise; a year change satisfies all three tests, hence 3. Example: previous keys
	 * school "0100" program "101"; a row with "0100"/"102" gives 1, a row with "0200"/"101" gives
	 * 2.
	 */
	private int checkGroupBreak(SortBean rcd) {
		int level = 0;

		if (!prevFiscalYear.equals(rcd.getFiscalYear())
		||  !prevSchool.equals(rcd.getSchool())
		||  !prevPgm.equals(rcd.getPgm())
		) level ++;

	    if (!prevFiscalYear.equals(rcd.getFiscalYear())
		||  !prevSchool.equals(rcd.getSchool())
			) level ++;

		if (!prevFiscalYear.equals(rcd.getFiscalYear())) level ++;

		return level;
	}

	/**
	 * Levels are cumulative: level 2 also closes the program and level 3 also closes program and
	 * school. Each level adds its sum into the next one up before that one is emitted, so the
	 * order of the blocks matters.
	 */
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
		if (breakLevel >= 1) {
			newRecord = false;
			schoolFte = schoolFte.add(pgmFte);

			ReportBean line = new ReportBean();
			line.setSchool(prevSchool);

			// School and program names are looked up for the requested year, not the row's fiscal
			// year.
			School school = School.load(rqtYear,prevSchool);
			if (school == null)	line.setSchoolDesc("Unknown");
			else				line.setSchoolDesc(school.getName());

			line.setPgm(prevPgm);
			FEFP fefp = FEFP.load(rqtYear,prevPgm);
			if (fefp == null)	line.setPgmDesc("Unknown");
			else				line.setPgmDesc(fefp.getName());

			line.setFte(pgmFte);

			// Both lookups must succeed to save; otherwise the line is still added with its FTE,
			// but nothing is stored or counted.
			if ((school != null) && (fefp != null)) {
				// The charter flag comes from the first row of the school group; charter schools
				// go to CharterFte, others to AttributeBase, each keyed by year, school OID and
				// program OID.
				if (prevSchlCharter.equalsIgnoreCase("Y")) {
					CharterFte charterFte = CharterFte.load(rqtYear, school.getOID(), fefp.getOID());
					if (charterFte == null) {
						// Mode "E" only counts what would be written; no record is created.
						if (rqtMode.equals("E")) {
							writeTotal++;
							newRecord = true;
						} else {
							charterFte = new CharterFte();
							charterFte.setYear(rqtYear);
							charterFte.setSchool(school.getOID());
							charterFte.setPgm(fefp.getOID());
							charterFte.setStudent(pgmFte);
							if (!charterFte.save()) line.setMsg("Failed Write");
							else {
								writeTotal++;
								newRecord = true;
							}
						}
					} else {
						if (rqtMode.equals("E")) {
							updateTotal++;
						} else {
							// Existing records are increased by pgmFte rather than replaced, so
							// each non-"E" run adds the same FTE again.
							charterFte.setStudent(charterFte.getStudent().add(pgmFte));
							if (!charterFte.save()) line.setMsg("Failed Update");
							else updateTotal++;
						}
					}
				} else {
					AttributeBase attributeBase = AttributeBase.load(rqtYear, school.getOID(), fefp.getOID());
					if (attributeBase == null) {
						if (rqtMode.equals("E")) {
							writeTotal++;
							newRecord = true;
						} else {
							attributeBase = new AttributeBase();
							attributeBase.setYear(rqtYear);
							attributeBase.setSchool(school.getOID());
							attributeBase.setPgm(fefp.getOID());
							attributeBase.setStudent(pgmFte);
							if (!attributeBase.save()) line.setMsg("Failed Write");
							else {
								writeTotal++;
								newRecord = true;
							}
						}
					} else {
						if (rqtMode.equals("E")) {
							updateTotal++;
						} else {
							attributeBase.setStudent(attributeBase.getStudent().add(pgmFte));
							if (!attributeBase.save()) line.setMsg("Failed Update");
							else updateTotal++;
						}
					}

				}
			} else 	line.setMsg("FATAL ERROR");

			// newRecord is only true after a successful create or an "E"-mode would-be create, so
			// a failure message is never overwritten here.
			if (newRecord) {
				if (prevSchlCharter.equalsIgnoreCase("Y")) line.setMsg("Charter * NEW *");
				else line.setMsg("* NEW *");
			}
			reportData.add(line);
		}
		if (breakLevel >= 2) {
			totalFte = totalFte.add(schoolFte);

			ReportBean line = new ReportBean();
			// The blank bean after the school total produces an empty line between schools.
			line.setPgmDesc("                             "+prevSchool+" Total ");
			line.setFte(schoolFte);
			reportData.add(line);

			line = new ReportBean();
			reportData.add(line);
		}

		if (breakLevel >= 3) {
			ReportBean line = new ReportBean();
			line.setPgmDesc("                           District Total");
			line.setFte(totalFte);
			reportData.add(line);
		}
	}

	/**
	 * Resets from the top level down: a year change also resets school and program, and a school
	 * change also resets program. The new keys are taken from the row that starts the new group.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd) {
		if (breakLevel >= 3) {
			prevFiscalYear = rcd.getFiscalYear();
			totalFte = BigDecimal.ZERO;
			writeTotal = 0;
			updateTotal = 0;
		}

		if (breakLevel >= 2) {
			prevSchool = rcd.getSchool();
			prevSchlCharter = rcd.getSchlCharter();
			schoolFte = BigDecimal.ZERO;
		}

		if (breakLevel >= 1) {
			prevPgm = rcd.getPgm();
			pgmFte = BigDecimal.ZERO;
		}
	}
	
	public void loadStudentCourse(ServletContext context, Collection<SortBean> data,
			Collection<ReportBean> reportData, String fileName) {

		// Files are read from the upload directory; a missing one adds a warning line and the
		// remaining files are still read.
		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
    	path.append(File.separator+fileName);

    	int recordNbr = 0; 

    	try {
			File    test    = new File(path.toString());
			InputStream 		input = new FileInputStream(test);
			BufferedReader      is    = new BufferedReader(new InputStreamReader(input));

			String nextLine;
			try {
			while ((nextLine = is.readLine()) != null) {
				++recordNbr;

				StudentCourse sc = new StudentCourse(nextLine);

				// Lines whose student id field starts with "ERROR" are reported with their 1-based
				// line number within the file and skipped.
				if (sc.getStudentIdFl().startsWith("ERROR")) {
					reportData.add(
							new ReportBean(
										" ",
										"**Warning** - "+ "Record # " + recordNbr,
										" skipped, - " + fileName + " file"));
					continue;
				}
				if (selectStudentCourse(sc)) {
					SortBean rcd = new SortBean();
					rcd.setFiscalYear(sc.getFiscalYear());
					rcd.setSchool(sc.getInstrSchool());
					// Some program codes are folded into others before sorting, so their FTE sums
					// into the target program's group.
					if (sc.getPgm().equals("116")) rcd.setPgm("101");
					else if (sc.getPgm().equals("117")) rcd.setPgm("102");
					else if (sc.getPgm().equals("118")) rcd.setPgm("103");
					else if (sc.getPgm().equals("121")) rcd.setPgm("120");
					else rcd.setPgm(sc.getPgm());
					rcd.setFte(sc.getFteEarn());
					// The charter flag is the one selectStudentCourse just cached for this row's
					// instructional school.
					rcd.setSchlCharter(schlCharter);
					data.add(rcd);
				}
			}
			} finally {
			is.close();
			input.close();
			}
			
		} catch (FileNotFoundException e) {
			reportData.add(
					new ReportBean(
								" ",
								"**Warning**",
								" - " + fileName + " file not found."));
		} catch(NullPointerException e) {
			reportData.add(
					new ReportBean(
								"**Fatal**",
								"**Error**",
								 " - " + e.toString()));
			
		} catch (Exception e) {
			// Any other failure, including one thrown partway through a file, stops only that file
			// with a fatal line; rows added before it stay in data.
			reportData.add(
					new ReportBean(
								"**Fatal**",
								"**Error**",
								 " - " + e.toString()));
		}  
	}
	
	/**
	 * Keeps a record only if all of these hold: its fiscal year ends with the third and fourth
	 * characters of the requested year; its program is not "999"; its instructional school is four
	 * digits from "0001" to "9989"; its school is not "3518"; its survey is 1 to 4 and flagged
	 * "Y". rqtYear needs at least four characters, else the substring throws and the file is
	 * abandoned.
	 */
	private boolean selectStudentCourse(StudentCourse sc) {

		if (!sc.getFiscalYear().endsWith(rqtYear.substring(2,4))) return false;
		if (sc.getPgm().equals("999")) return false;

		if (!sc.getInstrSchool().matches("\\d\\d\\d\\d")) return false;
		else {
			if (sc.getInstrSchool().compareTo("0001") <  0) return false;
			if (sc.getInstrSchool().compareTo("9989") >  0) return false;
		}

		// The cache is refreshed before the remaining tests, so records rejected by those tests
		// still update it.
		if (!sc.getInstrSchool().equalsIgnoreCase(schlCurrent)) {
			schlCurrent = sc.getInstrSchool(); 
			School schl = School.load(rqtYear,sc.getInstrSchool());
			if (schl == null) schlCharter = " ";
			else schlCharter = schl.getCharter();
		}
		
		if (sc.getSchool().equals("3518")) return false;

		if (!(sc.getSurvey().equals("1")
		||    sc.getSurvey().equals("2")
		||    sc.getSurvey().equals("3")
		||    sc.getSurvey().equals("4"))) return false;

		if ((!rqtSurvey1.equals("Y") && 
		      sc.getSurvey().equals("1"))

		||  (!rqtSurvey2.equals("Y") && 
			  sc.getSurvey().equals("2"))
		
		||  (!rqtSurvey3.equals("Y") && 
			  sc.getSurvey().equals("3"))
		
		||  (!rqtSurvey4.equals("Y") && 
			  sc.getSurvey().equals("4"))) return false;

		return true;
	}

	/**
	 * Row type handed to JasperReports, which reads it through the getters; the three-argument
	 * constructor puts warning text in the school, school description and program description
	 * columns.
	 */
	public class ReportBean {

		private String school  = "";
		private String schoolDesc = "";
		private String pgm = "";
		private String pgmDesc = "";
		BigDecimal fte    = new BigDecimal(0.00);
		private String msg = "";

		public ReportBean() {
		}

		public ReportBean(String msg1, String msg2, String msg3) {
			school = msg1;
			schoolDesc = msg2;
			pgmDesc = msg3;
		}

		public ReportBean getMe() {

			return this;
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

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public String getPgmDesc() {
			return pgmDesc;
		}

		public void setPgmDesc(String pgmDesc) {
			this.pgmDesc = pgmDesc;
		}

		public BigDecimal getFte() {
			return fte;
		}

		public void setFte(BigDecimal fte) {
			this.fte = fte;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}


	}
	/**
	 * Natural order is fiscal year, then school, then program, the same hierarchy checkGroupBreak
	 * tests. It uses plain string comparison, so codes sort by character rather than numeric
	 * value.
	 */
	public class SortBean implements Comparable<SortBean>	{
		private String fiscalYear = "";
		private String school  = "";
		private String pgm = "";
		private BigDecimal fte    = new BigDecimal(0);
		private String schlCharter = "";

		public SortBean() {
		}

		public SortBean(String msg1, String msg2, String msg3) {
			school = msg1;
			pgm = msg3;
		}

		public SortBean getMe() {

			return this;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public BigDecimal getFte() {
			return fte;
		}

		public void setFte(BigDecimal fte) {
			this.fte = fte;
		}

		public String getSchlCharter() {
			return schlCharter;
		}

		public void setSchlCharter(String schlCharter) {
			this.schlCharter = schlCharter;
		}

		public int compareTo(SortBean n) {
			 int compare;
			 compare = fiscalYear.compareTo(n.fiscalYear);
			 if (compare != 0) return compare;
			 compare = school.compareTo(n.school);
			 if (compare != 0) return compare;
			 compare = pgm.compareTo(n.pgm);
			 return compare;
		}
		
		public String toString() {
			return school + "|" + pgm + "\n";
		}
	}
}
