/*
 * Builds a report of FTE totals per fiscal year, school and program from six CSV course files in
 * the upload folder. In every mode other than "E" it also writes those totals into AttributeBase
 * records. The two loaders parse each line and keep the rows that pass the matching select method.
 * They remap some program codes, turn class length into FTE and append a SortBean to a shared
 * list. fillReport sorts that list and walks it as a control break: checkGroupBreak measures how
 * much of the key changed, processGroupTotals emits and saves the finished groups, and
 * processGroupChanges resets the accumulators for the new key.
 */
package com.rentetia.report;

import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.WDISAdultStudentCourse;
import com.rentetia.model.WDISStudentCourse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

public class LoadWDISFTE extends Report {

	/**
	 * Year of the user session; its third and fourth characters decide which fiscal years are
	 * loaded.
	 */
	String rqtYear = "";
	/**
	 * Survey flags: only "Y" lets that survey's rows through; the constructor replaces these
	 * defaults.
	 */
	String rqtSurveyF = "Y";
	String rqtSurveyW = "Y";
	String rqtSurveyS = "Y";
	/**
	 * "E" only counts writes and updates without saving; any other value saves to AttributeBase.
	 */
	String rqtMode = "P";

	String rqtPrint = "B";
	String rqtError = "";

	String schlCurrent = "";
	String schlCharter = "";
	String pgmTableUpd = "";
	ArrayList<PgmEntry> pgmTable = new ArrayList<PgmEntry>();

	School school;
	/**
	 * Set for each program line in processGroupTotals; true marks a record that was created, or in
	 * mode "E" would be.
	 */
	Boolean newRecord;
	/**
	 * Counts of created and updated records, reset whenever the fiscal year changes.
	 */
	Integer writeTotal = 0;
	Integer updateTotal = 0;
	/**
	 * Keys of the group being accumulated. They start empty and are set from the first sorted
	 * record by processGroupChanges(99), so a second fillReport on the same instance would begin
	 * with the last run's keys and totals.
	 */
	String prevFiscalYear = "";
	String prevSchool = "";
	String prevCourse = "";
	String prevPgm = "";
	/**
	 * Running FTE for the current program, school and fiscal year; each level is folded into the
	 * next one up when its group closes.
	 */
	BigDecimal pgmFte = BigDecimal.ZERO;
	BigDecimal schoolFte = BigDecimal.ZERO;
	BigDecimal totalFte = BigDecimal.ZERO;

	/**
	 * The survey arguments should be "Y" to include that survey; mode is also passed to the base
	 * Report.
	 */
	public LoadWDISFTE(UserSession userSession, String order, String surveyF, String surveyW, String surveyS, String mode) {
		super(order, "Load WDIS FTE", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtSurveyF = surveyF;
		rqtSurveyW = surveyW;
		rqtSurveyS = surveyS;
		rqtMode = mode;
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {

		// data collects the parsed course rows. reportData first receives the loaders' warning and
		// error lines, then the total lines, in that order.
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		// Load student course files
		loadStudentCourse(context, data, reportData, "wdisstdtcrse-fall.csv");
		// Each loader appends to the same lists, so a missing or failing file adds only a message
		// line and the other files still load.
		loadStudentCourse(context, data, reportData, "wdisstdtcrse-winter.csv");
		loadStudentCourse(context, data, reportData, "wdisstdtcrse-summer.csv");
		loadAdultStudentCourse(context, data, reportData, "wdisstdttechcrse-fall.csv");
		loadAdultStudentCourse(context, data, reportData, "wdisstdttechcrse-winter.csv");
		loadAdultStudentCourse(context, data, reportData, "wdisstdttechcrse-summer.csv");

		// Sorting by fiscal year, school and program brings equal keys together, which the control
		// break below depends on.
		Collections.sort(data);

		//
		// Output
		//
		Iterator<SortBean> iter = data.iterator();
		// An empty list still yields one row, so the report is not blank.
		if (!iter.hasNext()) {
			ReportBean line = new ReportBean();
			line.setSchoolDesc("No Data to Process");
			reportData.add(line);
		}

		SortBean rcd;
		boolean alpha = false;
		while (iter.hasNext()) {
			rcd = iter.next();
			// The first record primes all three keys and zeroes all totals, so checkGroupBreak
			// returns 0 for it.
			if (!alpha) {
				alpha = true;
				processGroupChanges(99, rcd);
			}
			// A level of 1, 2 or 3 closes the program, school or fiscal year group; totals for the
			// old key are emitted before the keys move to the new record.
			int breakLevel = checkGroupBreak(rcd);
			if (breakLevel > 0) {
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);
			}
			// The record is added after any break, so it counts toward the new group.
			pgmFte = pgmFte.add(rcd.getFte());
		}
		// After the loop the last program, school and district lines are still pending; 99 flushes
		// all three.
		if (alpha) {
			processGroupTotals(99, reportData);
		}

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Each condition includes those of the levels above, so a school change also counts as a
	 * program change. Example: with previous key (FY1, 0101, 101), a record (FY1, 0101, 102) gives
	 * 1, (FY1, 0102, 101) gives 2, and any new fiscal year gives 3.
	 */
	private int checkGroupBreak(SortBean rcd) {
		int level = 0;
		if (!prevFiscalYear.equals(rcd.getFiscalYear()) || !prevSchool.equals(rcd.getSchool()) || !prevPgm.equals(rcd.getPgm())) {
			level++;
		}
		if (!prevFiscalYear.equals(rcd.getFiscalYear()) || !prevSchool.equals(rcd.getSchool())) {
			level++;
		}
		if (!prevFiscalYear.equals(rcd.getFiscalYear())) {
			level++;
		}
		return level;
	}

	/**
	 * Levels are cumulative: 1 emits the program line, 2 adds the school total and a blank row,
	 * and 3 adds the district total.
	 */
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
		if (breakLevel >= 1) {
			// Reset for each program line so the "* NEW *" mark reflects only this group.
			newRecord = false;
			schoolFte = schoolFte.add(pgmFte);

			ReportBean line = new ReportBean();
			line.setSchool(prevSchool);
			// When a lookup returns null, its description falls back to "Unknown".
			School school = School.load(rqtYear, prevSchool);
			if (school == null) {
				line.setSchoolDesc("Unknown");
			} else {
				line.setSchoolDesc(school.getName());
			}
			line.setPgm(prevPgm);
			FEFP fefp = FEFP.load(rqtYear, prevPgm);
			if (fefp == null) {
				line.setPgmDesc("Unknown");
			} else {
				line.setPgmDesc(fefp.getName());
			}
			line.setFte(pgmFte);

			// Without both the school and the program record there is no key to save under, so
			// nothing is written and the line is flagged.
			if (school == null || fefp == null) {
				// Don't update if record not found
				line.setMsg("FATAL ERROR");
			} else {
				AttributeBase attributeBase = AttributeBase.load(rqtYear, school.getOID(), fefp.getOID());
				if (attributeBase == null) {
					// In mode "E" only the count and the new flag change; nothing is saved.
					if (rqtMode.equals("E")) {
						writeTotal++;
						newRecord = true;
					} else {
						attributeBase = new AttributeBase();
						attributeBase.setYear(rqtYear);
						attributeBase.setSchool(school.getOID());
						attributeBase.setPgm(fefp.getOID());
						// A new record starts with this program's FTE as its student value.
						attributeBase.setStudent(pgmFte);
						if (!attributeBase.save()) {
							line.setMsg("Failed Write");
						} else {
							writeTotal++;
							newRecord = true;
						}
					}
				} else {
					if (rqtMode.equals("E")) {
						updateTotal++;
					} else {
						// The stored student value is increased by this group's FTE rather than
						// replaced, so loading the same data again in a saving mode adds it again.
						attributeBase.setStudent(attributeBase.getStudent().add(pgmFte));
						if (!attributeBase.save()) {
							line.setMsg("Failed Update");
						} else {
							updateTotal++;
						}
					}
				}
			}
			// Applied last, so "* NEW *" replaces any earlier message. It is set only when the
			// write succeeded or the mode is "E"; a failed write keeps "Failed Write".
			if (newRecord) {
				line.setMsg("* NEW *");
			}
			reportData.add(line);
		}
		if (breakLevel >= 2) {
			// totalFte gains each school's total only when that school closes. Level 3 always runs
			// level 2 first, so the district line includes the school just finished.
			totalFte = totalFte.add(schoolFte);
			ReportBean line = new ReportBean();
			// The leading spaces shift the label within the program description column.
			line.setPgmDesc("                             " + prevSchool + " Total ");
			line.setFte(schoolFte);
			reportData.add(line);
			// An empty bean adds a blank row after each school total.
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

	public void processGroupChanges(int breakLevel, SortBean rcd) {
		// Resets run from the highest level down; the write and update counts are reset once per
		// fiscal year.
		if (breakLevel >= 3) {
			prevFiscalYear = rcd.getFiscalYear();
			totalFte = BigDecimal.ZERO;
			writeTotal = 0;
			updateTotal = 0;
		}
		if (breakLevel >= 2) {
			prevSchool = rcd.getSchool();
			schoolFte = BigDecimal.ZERO;
		}
		// Program FTE is zeroed on every break, since any break closes the program group.
		if (breakLevel >= 1) {
			prevPgm = rcd.getPgm();
			pgmFte = BigDecimal.ZERO;
		}
	}

	/**
	 * Sort key and FTE for one selected course row.
	 */
	public class SortBean implements Comparable<SortBean> {

		public SortBean() {
		}

		/**
		 * Sets only school and program, from the first and third arguments.
		 */
		public SortBean(String msg1, String msg2, String msg3) {
			this.school = msg1;
			this.pgm = msg3;
		}

		public SortBean getMe() {
			return this;
		}

		private String fiscalYear = "";
		private String school = "";
		private String pgm = "";
		private BigDecimal fte = new BigDecimal(0);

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

		/**
		 * Orders by fiscal year, then school, then program in String order, which matches the
		 * break levels in checkGroupBreak.
		 */
		@Override
		public int compareTo(SortBean n) {
			int compare = this.fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) {
				return compare;
			}
			compare = this.school.compareTo(n.school);
			if (compare != 0) {
				return compare;
			}
			compare = this.pgm.compareTo(n.pgm);
			return compare;
		}

		/**
		 * Renders school and program separated by a pipe, followed by a newline.
		 */
		public String toString() {
			return school + "|" + pgm + "\n";
		}
	}

	/**
	 * One row of the filled report; the report reads its values through the getters.
	 */
	public class ReportBean {

		public ReportBean() {
		}

		/**
		 * Arguments go to school, school description and program description; the loaders put the
		 * file name in the program description.
		 */
		public ReportBean(String msg1, String msg2, String msg3) {
			this.school = msg1;
			this.schoolDesc = msg2;
			this.pgmDesc = msg3;
		}

		/**
		 * Same as above plus a message; used for the file-not-found warning.
		 */
		public ReportBean(String msg1, String msg2, String msg3, String msg4) {
			this.school = msg1;
			this.schoolDesc = msg2;
			this.pgmDesc = msg3;
			this.msg = msg4;
		}

		public ReportBean getMe() {
			return this;
		}

		private String school = "";
		private String schoolDesc = "";
		private String pgm = "";
		private String pgmDesc = "";
		BigDecimal fte = new BigDecimal(0);
		private String msg = "";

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

	/********************************************************************************/
	/* Process student courses */
	/********************************************************************************/

	public void loadStudentCourse(ServletContext context, Collection<SortBean> data, Collection<ReportBean> reportData, String fileName) {

		BufferedReader is;
		InputStream input = null;

		// The file is looked up directly under the upload path returned for this context.
		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + fileName);
		int recordNbr = 0;

		try {
			File test = new File(path.toString());
			input = new FileInputStream(test);
			is = new BufferedReader(new InputStreamReader(input));
			BigDecimal fte = BigDecimal.ZERO;
			String nextLine;
			while ((nextLine = is.readLine()) != null) {
				recordNbr++;
				// Any exception thrown while parsing or selecting ends this file, but rows already
				// added to data stay.
				WDISStudentCourse sc = new WDISStudentCourse(nextLine);
				if (selectStudentCourse(sc)) {
					SortBean rcd = new SortBean();
					rcd.setFiscalYear(sc.getFiscalYear());
					rcd.setSchool(sc.getInstrSchool());
					// remap program codes for reporting
					if (sc.getPgm().equals("116")) {
						// Codes 116, 117 and 118 become 101, 102 and 103, and 251 through 255 all
						// become 250, so those rows merge into one program group after sorting.
						rcd.setPgm("101");
					} else if (sc.getPgm().equals("117")) {
						rcd.setPgm("102");
					} else if (sc.getPgm().equals("118")) {
						rcd.setPgm("103");
					} else if (sc.getPgm().equals("251")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("252")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("253")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("254")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("255")) {
						rcd.setPgm("250");
					} else {
						rcd.setPgm(sc.getPgm());
					}
					// Class length is divided by 900 to four decimal places, rounding half up; for
					// example 450 gives 0.5000 and 100 gives 0.1111.
					fte = new BigDecimal(sc.getClassLength());
					fte = fte.divide(new BigDecimal(900), 4, RoundingMode.HALF_UP);
					rcd.setFte(fte);
					data.add(rcd);
				}
			}
			is.close();
			input.close();
		} catch (FileNotFoundException e) {
			// A missing file adds a warning row, and loading continues with the next file.
			reportData.add(new ReportBean(" ", "**Warning**", fileName, "file not found"));
		} catch (NullPointerException e) {
			// Any other failure adds a fatal row with the exception text, and rows collected
			// before it are still reported.
			reportData.add(new ReportBean("**Fatal**", e.toString(), fileName));
		} catch (Exception e) {
			reportData.add(new ReportBean("**Fatal**", e.toString(), fileName));
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns true only when the row passes every check below, in order.
	 */
	private boolean selectStudentCourse(WDISStudentCourse sc) {

		// The fiscal year must end with the third and fourth characters of the requested year. A
		// year shorter than four characters throws, which the loader reports as fatal.
		if (!sc.getFiscalYear().endsWith(rqtYear.substring(2, 4))) {
			return false;
		}
		// The instructing school must be exactly four digits from 0001 to 9989, so string order
		// equals numeric order. Rows whose school, not instructing school, is 3518 are dropped.
		if (!sc.getInstrSchool().matches("\\d\\d\\d\\d") || sc.getInstrSchool().compareTo("0001") < 0 || sc.getInstrSchool().compareTo("9989") > 0 || sc.getSchool().equals("3518")) {
			return false;
		}
		if (sc.getPgm().equals("999")) {
			return false;
		}
		// Only surveys F, W and S are accepted, each only when its request flag is "Y".
		if (!sc.getSurvey().equals("F") && !sc.getSurvey().equals("W") && !sc.getSurvey().equals("S")) {
			return false;
		}
		if ((!rqtSurveyF.equals("Y") && sc.getSurvey().equals("F")) || (!rqtSurveyW.equals("Y") && sc.getSurvey().equals("W")) || (!rqtSurveyS.equals("Y") && sc.getSurvey().equals("S"))) {
			return false;
		}
		return true;
	}

	/********************************************************************************/
	/* Process Adult student courses */
	/********************************************************************************/

	public void loadAdultStudentCourse(ServletContext context, Collection<SortBean> data, Collection<ReportBean> reportData, String fileName) {

		BufferedReader is;
		InputStream input = null;

		// Same path handling as loadStudentCourse; only the parser class and its select method
		// differ.
		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + fileName);
		int recordNbr = 0;

		try {
			File test = new File(path.toString());
			input = new FileInputStream(test);
			is = new BufferedReader(new InputStreamReader(input));
			String nextLine;
			while ((nextLine = is.readLine()) != null) {
				recordNbr++;
				WDISAdultStudentCourse sc = new WDISAdultStudentCourse(nextLine);
				if (selectAdultStudentCourse(sc)) {
					SortBean rcd = new SortBean();
					rcd.setFiscalYear(sc.getFiscalYear());
					rcd.setSchool(sc.getInstrSchool());
					// remap program codes for reporting
					if (sc.getPgm().equals("116")) {
						// Same program remapping as for student courses, so both file kinds merge
						// into the same groups.
						rcd.setPgm("101");
					} else if (sc.getPgm().equals("117")) {
						rcd.setPgm("102");
					} else if (sc.getPgm().equals("118")) {
						rcd.setPgm("103");
					} else if (sc.getPgm().equals("251")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("252")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("253")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("254")) {
						rcd.setPgm("250");
					} else if (sc.getPgm().equals("255")) {
						rcd.setPgm("250");
					} else {
						rcd.setPgm(sc.getPgm());
					}
					// Same FTE rule as student courses: a length of 900 gives 1.0000.
					BigDecimal fte = new BigDecimal(sc.getClassLength());
					fte = fte.divide(new BigDecimal(900), 4, RoundingMode.HALF_UP);
					rcd.setFte(fte);
					data.add(rcd);
				}
			}
			is.close();
			input.close();
		} catch (FileNotFoundException e) {
			// Messages use the same format as the student loader, so the report shows both kinds
			// alike.
			reportData.add(new ReportBean(" ", "**Warning**", fileName, "file not found"));
		} catch (NullPointerException e) {
			reportData.add(new ReportBean("**Fatal**", e.toString(), fileName));
		} catch (Exception e) {
			reportData.add(new ReportBean("**Fatal**", e.toString(), fileName));
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Same checks as selectStudentCourse, with the 3518 school exclusion as its own step.
	 */
	private boolean selectAdultStudentCourse(WDISAdultStudentCourse sc) {

		if (!sc.getFiscalYear().endsWith(rqtYear.substring(2, 4))) {
			return false;
		}

		if (!sc.getInstrSchool().matches("\\d\\d\\d\\d") || sc.getInstrSchool().compareTo("0001") < 0 || sc.getInstrSchool().compareTo("9989") > 0) {
			return false;
		}

		if (sc.getPgm().equals("999")) {
			return false;
		}

		if (sc.getSchool().equals("3518")) {
			return false;
		}

		if (!sc.getSurvey().equals("F") && !sc.getSurvey().equals("W") && !sc.getSurvey().equals("S")) {
			return false;
		}

		if ((!rqtSurveyF.equals("Y") && sc.getSurvey().equals("F")) || (!rqtSurveyW.equals("Y") && sc.getSurvey().equals("W")) || (!rqtSurveyS.equals("Y") && sc.getSurvey().equals("S"))) {
			return false;
		}

		return true;
	}

	/**
	 * Public fields with defaults; fromPeriod and toPeriod start null.
	 */
	public class PgmEntry {
		public String pgm = "";
		public int count = 0;
		public int mins = 0;
		/**
		 * FTE starts at scale four, matching the four-place rounding used for course FTE.
		 */
		public BigDecimal fte = new BigDecimal("0.0000");
		public Integer fromPeriod;
		public Integer toPeriod;

		/**
		 * Renders all six fields separated by pipes on one line ending with a newline; unset
		 * periods print as null.
		 */
		public String toString() {
			return pgm + "|" + count + "|" + mins + "|" + fte + "|" + fromPeriod + "|" + toPeriod + "\n";
		}
	}

}
