/*
 * Builds an attribution base edit report for the session's fiscal year as a control-break listing
 * with four nested levels: year, school, report sequence and program. loadAttributeBase reads and
 * filters database rows into SortBean records, and fillReport sorts them and adds each record's
 * FTE, space and staff into the program-level counters. When checkGroupBreak finds a key change,
 * processGroupTotals first writes lines for every closing level using the old prev keys and rolls
 * each tier into the next, then processGroupChanges resets the tiers and captures the new keys.
 * The resulting ReportBean list, each with ReportBean2 detail lines, feeds JasperReports.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.text.DecimalFormat;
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

public class AttributionEdit extends Report {

	/**
	 * Request filters taken from the constructor; a blank school or program value means no
	 * filtering on that key.
	 */
	String rqtYear = "";
	String rqtSchl = "";
	String rqtPgm = "";
	String rqtCSV = "";

	/**
	 * Holds the detail lines of the school group now open; it is added to the output only when a
	 * level 3 or higher break closes that school.
	 */
	ReportBean lineMain = new ReportBean();
	ReportBean2 lineDetail = new ReportBean2();

	/**
	 * Program tier counters; they take each record directly and are added into tier 1 when the
	 * program closes.
	 */
	BigDecimal ctrFTE = BigDecimal.valueOf(0);
	BigDecimal ctrStaff = BigDecimal.valueOf(0);
	Integer ctrSpace = 0;

	/**
	 * Report sequence tier, fed from the program tier at each level 1 break.
	 */
	BigDecimal ctrFTE1 = BigDecimal.valueOf(0);
	BigDecimal ctrStaff1 = BigDecimal.valueOf(0);
	Integer ctrSpace1 = 0;

	/**
	 * School tier, fed from the report tier at each level 2 break.
	 */
	BigDecimal ctrFTE2 = BigDecimal.valueOf(0);
	BigDecimal ctrStaff2 = BigDecimal.valueOf(0);
	Integer ctrSpace2 = 0;

	/**
	 * Year tier, fed from the school tier at level 3 breaks, except for the combined "0000"
	 * school, so each base row counts once.
	 */
	BigDecimal ctrFTE3 = BigDecimal.valueOf(0);
	BigDecimal ctrStaff3 = BigDecimal.valueOf(0);
	Integer ctrSpace3 = 0;

	/**
	 * Keys of the group now open; processGroupTotals reads them to label lines, so they must not
	 * change until the totals are written.
	 */
	String prevYear = "";
	String prevSchool = "";
	String prevReport = "";
	String prevPgm = "";
	String prevName = "";

	public AttributionEdit (UserSession userSession, String order, String school, String pgm, String csv ) {
		super(order, "Attribution Base Edit", "SatsyReports", userSession, "", csv);
		rqtYear=userSession.getYear();
		rqtSchl = school;
		rqtPgm = pgm;
		rqtCSV=csv;
	}

	/**
	 * Sorting first is required because the break logic only detects changes between adjacent
	 * records. If no rows load, a single "No Data to Process" line is returned instead of totals.
	 */
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
		SortBean rcd;

		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		loadAttributeBase( data );

		Collections.sort(data);

		Iterator<SortBean> iter = data.iterator();
		if (!iter.hasNext()) {
			ReportBean line = new ReportBean();
			line.setSchoolDescription("No Data to Process");
			reportData.add(line);
		}

		boolean alpha=false;
		while (iter.hasNext()) {
			rcd=iter.next();
			int breakLevel=0;

			// The first record primes the keys and counters with level 99, so checkGroupBreak then
			// returns 0 and no empty totals are written before any data.
			if (alpha == false) {
				alpha=true;
				processGroupChanges(99, rcd);
			}

			// Totals must run before changes: swapping them would label and total the closed group
			// with the new record's keys and zeroed counters.
			breakLevel=checkGroupBreak(rcd);
			if (breakLevel > 0) {
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);
			}

			// The record is added after break handling so it counts toward the group it opens, not
			// the one just closed.
			ctrFTE = ctrFTE.add(rcd.getFTE());
			ctrSpace = ctrSpace + rcd.getSpace();
			ctrStaff = ctrStaff.add(rcd.getStaff());

		}

		// A final level 99 flush closes every open level, including the year summary line.
		if (alpha == true) {
			processGroupTotals(99, reportData);
		}

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Each test includes the keys above it, so the result is the number of levels closed. Example:
	 * same year, new school gives 3; only a new program gives 1; a new year gives 4.
	 */
	private int checkGroupBreak(SortBean rcd) {
		int level =0;
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevSchool.equals(rcd.getSchool()) || !prevReport.equals(rcd.getReport()) || !prevPgm.equals(rcd.getPgm())) level++;
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevSchool.equals(rcd.getSchool()) || !prevReport.equals(rcd.getReport()) ) level++;
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevSchool.equals(rcd.getSchool()) ) level++;
		if (!prevYear.equals(rcd.getFiscalYear()) ) level++;

		return level;
	}

	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
		FEFP pgm;
		BigDecimal ratio;

		// Level 1 closes the program. The ratio is FTE divided by staff at one decimal, half up:
		// FTE 45 and staff 2 give 22.5. BigDecimal.equals is scale-sensitive, so a zero such as
		// 0.00 skips the first test, fails compareTo and still ends in the last branch as zero.
		if (breakLevel >= 1) {
			ctrFTE1 = ctrFTE1.add(ctrFTE);
			ctrSpace1 = ctrSpace1 + ctrSpace;
			ctrStaff1 = ctrStaff1.add(ctrStaff);

			lineDetail = new ReportBean2();
			lineDetail.setPgm(prevPgm);
			lineDetail.setName(prevName);
			lineDetail.setFTE(ctrFTE);
			lineDetail.setStaff(ctrStaff);
			lineDetail.setSpace(ctrSpace);
			if (ctrStaff.equals(BigDecimal.ZERO)) ratio=BigDecimal.ZERO;
			else if (ctrStaff.compareTo(BigDecimal.ZERO) != 0) ratio = ctrFTE.divide(ctrStaff,1, BigDecimal.ROUND_HALF_UP);
			else ratio=BigDecimal.ZERO;
			lineDetail.setRatio(ratio);
			lineMain.setDetailAdd(lineDetail);

			// A second line for warnings and errors; it is added only if it gets a program code or
			// a message.
			lineDetail = new ReportBean2();
			if (prevName.equalsIgnoreCase("Unknown")) { lineDetail.setPgm("---");}

			// intValue truncates, so FTE must be at least 1 for the warning: FTE 0.5 with zero
			// space gives no warning.
			if (ctrSpace==0 && ctrFTE.intValue() > 0) {
				lineDetail.setFTE(null);
				lineDetail.setSpace(null);
				lineDetail.setMsg("Warning - Verify space should be zero.");
			}

			// A program missing for the year falls back to an empty FEFP, so the range checks
			// below still read its limits.
			pgm=FEFP.load(rqtYear, prevPgm);
			if (pgm==null) pgm=new FEFP();
			if (pgm.getLowStdtStaff().intValue() != 0 || pgm.getHighStdtStaff().intValue() != 0) {
				if (ctrSpace > 0 && ctrFTE.equals(BigDecimal.ZERO)) {
					lineDetail.setFTE(null);
					lineDetail.setSpace(null);
				}
			}
			// The ratio is truncated before comparing: with limits 18 and 22, a ratio of 22.9
			// compares as 22 and passes, while 23.0 fails and prints "*Error*  18 - 22 : 1". In
			// CSV mode the line also carries the program code.
			if (pgm.getLowStdtStaff().intValue() > ratio.intValue() || pgm.getHighStdtStaff().intValue() < ratio.intValue()) {
				if (csv.equalsIgnoreCase("CSV")) {
					lineDetail.setPgm(prevPgm);
				}
				lineDetail.setFTE(null);
				lineDetail.setStaff(null);
				lineDetail.setSpace(null);
				lineDetail.setRatio(null);
				lineDetail.setMsg("*Error*  " + pgm.getLowStdtStaff() + " - " + pgm.getHighStdtStaff() + " : 1");
			}

			if (lineDetail.getPgm().length() > 0 || lineDetail.getMsg().length() > 0) {
				lineMain.setDetailAdd(lineDetail);
			}
		}

		// Level 2 closes the report sequence; its line is named from the sequence for the year,
		// indented five spaces, or "Unknown" if none is found.
		if (breakLevel >= 2) {
			ctrFTE2 = ctrFTE2.add(ctrFTE1);
			ctrSpace2 = ctrSpace2 + ctrSpace1;
			ctrStaff2 = ctrStaff2.add(ctrStaff1);
			lineDetail = new ReportBean2();
			ReportSequence seq = ReportSequence.load(rqtYear, prevReport);
			if (seq == null) {
				lineDetail.setName("     " + "Unknown");
			} else {
				lineDetail.setName("     " + seq.getName());
			}
			lineDetail.setFTE(ctrFTE1);
			lineDetail.setStaff(ctrStaff1);
			lineDetail.setSpace(ctrSpace1);
			if (ctrStaff1.equals(BigDecimal.ZERO)) ratio=BigDecimal.ZERO;
			else if (ctrStaff1.compareTo(BigDecimal.ZERO) != 0) ratio = ctrFTE1.divide(ctrStaff1,1, BigDecimal.ROUND_HALF_UP);
			else ratio=BigDecimal.ZERO;
			lineDetail.setRatio(ratio);
			lineMain.setDetailAdd(lineDetail);
		}

		// Level 3 closes the school, writes its total line and adds the finished lineMain to the
		// output.
		if (breakLevel >= 3) {
			if (!prevSchool.equals("0000")) {
				ctrFTE3 = ctrFTE3.add(ctrFTE2);
				ctrSpace3 = ctrSpace3 + ctrSpace2;
				ctrStaff3 = ctrStaff3.add(ctrStaff2);
			}

			lineDetail = new ReportBean2();
			lineDetail.setName("                    " + "School:" + prevSchool);
			lineDetail.setFTE(ctrFTE2);
			lineDetail.setStaff(ctrStaff2);
			lineDetail.setSpace(ctrSpace2);
			if (ctrStaff2.equals(BigDecimal.ZERO)) ratio=BigDecimal.ZERO;
			else if (ctrStaff2.compareTo(BigDecimal.ZERO) != 0) ratio = ctrFTE2.divide(ctrStaff2,1, BigDecimal.ROUND_HALF_UP);
			else ratio=BigDecimal.ZERO;
			lineDetail.setRatio(ratio);
			lineMain.setDetailAdd(lineDetail);

			reportData.add(lineMain);
		}

		// Level 4 closes the year as a separate ReportBean with one "Report:" line of year totals.
		if (breakLevel >= 4) {
			lineMain = new ReportBean();

			lineDetail = new ReportBean2();
			lineDetail.setName("                    " + "Report:");
			lineDetail.setFTE(ctrFTE3);
			lineDetail.setStaff(ctrStaff3);
			lineDetail.setSpace(ctrSpace3);
			if (ctrStaff3.equals(BigDecimal.ZERO)) ratio=BigDecimal.ZERO;
			else if (ctrStaff3.compareTo(BigDecimal.ZERO) != 0) ratio = ctrFTE3.divide(ctrStaff3,1, BigDecimal.ROUND_HALF_UP);
			else ratio=BigDecimal.ZERO;
			lineDetail.setRatio(ratio);
			lineMain.setDetailAdd(lineDetail);

			reportData.add(lineMain);
		}

	}

	/**
	 * Resets every tier at or below the given level and records the new keys; level 3 also starts
	 * a fresh lineMain, whose setSchool looks up the school name.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd) {

		if (breakLevel >= 4) { prevYear = rcd.getFiscalYear(); ctrFTE3=BigDecimal.ZERO; ctrSpace3=0; ctrStaff3=BigDecimal.ZERO; }
		if (breakLevel >= 3) { lineMain = new ReportBean(); lineMain.setSchool(rcd.getSchool()); prevSchool = rcd.getSchool(); ctrFTE2=BigDecimal.ZERO; ctrSpace2=0; ctrStaff2=BigDecimal.ZERO; }
		if (breakLevel >= 2) { prevReport = rcd.getReport(); ctrFTE1=BigDecimal.ZERO; ctrSpace1=0; ctrStaff1=BigDecimal.ZERO; }
		if (breakLevel >= 1) { prevPgm = rcd.getPgm(); prevName = rcd.getName(); ctrFTE=BigDecimal.ZERO; ctrSpace=0; ctrStaff=BigDecimal.ZERO; }

	}

	/**
	 * Runs one query for the request year and keeps rows that pass selectAttributeBase. Each kept
	 * row is added twice: once under its own school and once under "0000", which sorting gathers
	 * into one combined school group. A missing school gives "????"; a missing program keeps the
	 * numeric code with report "99" and name "Unknown"; a missing report sequence gives "999".
	 */
	public void loadAttributeBase(Collection<SortBean> data) {
		SortBean rcd;

		Database db=null;
		Result<AttributeBase> result=null;
		try {
			db=DataBaseUtil.getDBManager().getDatabase();
			result = db.queryObject(AttributeBase.class, "where :year = ?", new Object[]{rqtYear});
			Iterator<AttributeBase> it = result.iterator();
			while (it.hasNext()) {
				AttributeBase base = it.next();

				if ( selectAttributeBase(base) == false ) continue;

				rcd = new SortBean();
				rcd.setFiscalYear(base.getYear());
				School schl = School.load(base.getSchool().intValue());
				if (schl==null) rcd.setSchool("????"); else rcd.setSchool(schl.getId());
				rcd.setPgm(base.getPgm().toString());
				FEFP pgm=FEFP.load(base.getPgm().intValue());
				if (pgm != null) {
					rcd.setPgm(pgm.getId());
					ReportSequence seq = ReportSequence.load(pgm.getReportSeqOid().intValue());
					if (seq == null) rcd.setReport("999"); else rcd.setReport(seq.getId());
					rcd.setName(pgm.getName());
				} else {
					rcd.setReport("99");
					rcd.setName("Unknown");
				}
				rcd.setStaff(base.getStaff());
				rcd.setSpace(base.getSpace());
				rcd.setFTE(base.getStudent());

				data.add(rcd);
				SortBean rcdCopy = new SortBean(rcd);
				rcdCopy.setSchool("0000");

				data.add(rcdCopy);
			}
		}
		catch( Exception e ) {
			// Any failure adds one error record whose other keys are empty; records loaded before
			// the failure stay in the list.
			data.add(new SortBean ("**Error**", " - " + e.toString()));
		}
		finally {
			// Close failures are ignored so that a failing result close cannot skip the database
			// close.
			if (result != null) { try { result.close(); } catch( Exception e ) { } }
			if (db != null) { try { db.close(); } catch( Exception e ) { } }
		}
	}

	/**
	 * Rejects rows with school 0, and, when a filter is given, rows whose school or program id
	 * differs from the trimmed filter or cannot be loaded.
	 */
	private boolean selectAttributeBase(AttributeBase base) {

		if (base.getSchool().intValue()==0) return false;

		if (rqtSchl.trim().length() > 0) {
			School school= School.load(base.getSchool().intValue());
			if ( school == null || (school.getId().equals(rqtSchl.trim()) == false)) return false;
		}

		if (rqtPgm.trim().length() > 0) {
			FEFP fefp=FEFP.load(base.getPgm().intValue());
			if (fefp == null || (fefp.getId().equals(rqtPgm.trim()) == false)) return false;
		}

		
		return true;
	}

	/**
	 * One output row: a school group with its detail lines, or the year summary.
	 */
	public class ReportBean {
		private String school;
		private String schoolDescription;
		private Collection<ReportBean2> detail;

		public ReportBean() {
			school="";
			schoolDescription = "Unknown";
			this.detail = new LinkedList<ReportBean2>();
		}

		public ReportBean(String schoolCode, String description) {
			school=schoolCode;
			schoolDescription=description;
			this.detail = new LinkedList<ReportBean2>();

		}

		public String getSchool() {
			return school;
		}

		/**
		 * Looks the description up by request year and code; any code not found, such as "0000" or
		 * "????", shows "Unknown".
		 */
		public void setSchool(String school) {
			this.school = school;
			School schl = School.load(rqtYear,school);
			if (schl == null) this.schoolDescription = "Unknown";
			else this.schoolDescription=schl.getName();
		}

		public String getSchoolDescription() {
			return schoolDescription;
		}

		public void setSchoolDescription(String schoolDescription) {
			this.schoolDescription = schoolDescription;
		}

		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}

		public void setDetailAdd( ReportBean2 line ) {
			this.detail.add(line);
		}

	}

	/**
	 * One printed line; fields set to null show as blank cells in warning and error lines.
	 */
	public class ReportBean2 {
		private String pgm;
		private String name;
		private BigDecimal fte;
		private BigDecimal staff;
		private Integer space;
		private BigDecimal ratio;
		private String  msg;

		public ReportBean2() {
			pgm="";
			name="";
			fte=BigDecimal.valueOf(0);
			staff=BigDecimal.valueOf(0);
			space=0;
			ratio=BigDecimal.valueOf(0);
			msg="";
		}

		public ReportBean2(String title, String text) {
			pgm="";
			name=title;
			fte=BigDecimal.valueOf(0);
			staff=BigDecimal.valueOf(0);
			space=0;
			ratio=BigDecimal.valueOf(0);
			msg=text;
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

		public BigDecimal getFTE() {
			return fte;
		}

		public void setFTE(BigDecimal fte) {
			this.fte = fte;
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

		public BigDecimal getRatio() {
			return ratio;
		}

		public void setRatio(BigDecimal ratio) {
			this.ratio = ratio;
		}

		/**
		 * Formats with two decimals plus ":1", so 22.5 gives "22.50:1"; returns null when the
		 * ratio was blanked.
		 */
		public String getRatioFormat() {
			if (ratio == null) return null;
			String format = new DecimalFormat("##0.00").format(ratio.doubleValue());
			return format + ":1";
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

	/**
	 * Sort key for the control break: its field order matches the nesting checkGroupBreak tests.
	 * The name is not compared, and Collections.sort is stable, so equal keys keep load order.
	 */
	public class SortBean implements Comparable<SortBean> {
		private String fiscalYear;
		private String school;
		private String report;
		private String pgm;
		private String name;
		private BigDecimal staff;
		private Integer space;
		private BigDecimal fte;
		private String msg;

		public SortBean() {
			fiscalYear="";
			school="";
			report="";
			pgm="";
			name="";
			staff=BigDecimal.valueOf(0);
			space=0;
			fte=BigDecimal.valueOf(0);
			msg="";
		}

		/**
		 * Copies every field reference; loadAttributeBase uses this to make the "0000" duplicate.
		 */
		public SortBean(SortBean orig) {
			fiscalYear=orig.getFiscalYear();
			school=orig.getSchool();
			report=orig.getReport();
			pgm=orig.getPgm();
			name=orig.getName();
			staff=orig.getStaff();
			space=orig.getSpace();
			fte=orig.getFTE();
			msg=orig.getMsg();
		}


		/**
		 * Builds the error record from loadAttributeBase, with the text kept in msg.
		 */
		public SortBean(String title, String text) {
			fiscalYear="";
			school="";
			report="";
			pgm="";
			name=title;
			staff=BigDecimal.valueOf(0);
			space=0;
			fte=BigDecimal.valueOf(0);
			msg=text;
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
		public String getReport() {
			return report;
		}
		public void setReport(String report) {
			this.report = report;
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
		public BigDecimal getFTE() {
			return fte;
		}
		public void setFTE(BigDecimal fte) {
			this.fte = fte;
		}


		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}


		/**
		 * Plain string comparison, so codes order lexically: "0100" sorts before "100".
		 */
		public int compareTo(SortBean n) {
			int compare = this.fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) return compare;

			compare = this.school.compareTo(n.school);
			if (compare != 0) return compare;

			compare = this.report.compareTo(n.report);
			if (compare != 0) return compare;

			compare = this.pgm.compareTo(n.pgm);
			return compare;
		}

		public String toString() {
			return (fiscalYear + "|" + school + "|" + report + "|" + pgm + "\n");
		}

	}
}
