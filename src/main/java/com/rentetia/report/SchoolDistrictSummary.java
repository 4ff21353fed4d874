/*
 * Builds a per-school, per-page JasperReports summary of the session year's StaffData. In mode "P"
 * it first calls the year-wide reset and delete methods of AttributeBase, CharterFte and CostData,
 * then saves CostData and AttributeBase records while it builds the report; any other mode only
 * counts them. Two control-break passes share the prev* and ctr* fields. loadStaffData folds
 * StaffData into SortBean rows, placing each school's fund/table pairs in five columns per page.
 * fillReport then sorts those rows and rolls them into ReportBean pages that hold ReportBean2
 * detail and subtotal lines.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CharterFte;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.School;
import com.rentetia.model.StaffData;

import ejp.Database;
import ejp.Result;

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

public class SchoolDistrictSummary extends Report {
	/**
	 * One intermediate row, made by the StaffData pass and read by fillReport. A nonempty pgm with
	 * col 1–5 carries a salary total, and with col 0 carries staff and space on page 1. An empty
	 * pgm on a nonzero page names the fund and table of a column. An empty pgm on page 0 marks the
	 * school and carries its page count in maxPg.
	 */
	public class SortBean implements Comparable<SchoolDistrictSummary.SortBean> {
		private String fiscalYear = "";
		private String school = "";
		private String schoolCode = "";
		private Integer page = 0;
		private String rptSeqId = "";
		private String pgm = "";
		private String pgmCode = "";
		private Integer col = 0;
		private String fund = "";
		private Integer table = 0;
		private java.math.BigDecimal staff = new java.math.BigDecimal("0.000");
		private Integer space = 0;
		private Integer salary = 0;
		private Integer maxPg = 0;

		public SortBean() {

		}

		/**
		 * Copies every field, including the derived schoolCode and pgmCode, without repeating the
		 * lookups. inputProcessGroupTotals clones a row this way and then overrides only the
		 * fields that differ.
		 */
		public SortBean(SortBean orig) {
			this.fiscalYear = orig.getFiscalYear();
			this.school = orig.getSchool();
			this.schoolCode = orig.getSchoolCode();
			this.page = orig.getPage();
			this.rptSeqId = orig.getRptSeqId();
			this.pgm = orig.getPgm();
			this.pgmCode = orig.getPgmCode();
			this.col = orig.getCol();
			this.fund = orig.getFund();
			this.table = orig.getTable();
			this.staff = orig.getStaff();
			this.space = orig.getSpace();
			this.salary = orig.getSalary();
			this.maxPg = orig.getMaxPg();
		}

		public String getFiscalYear() {
			return this.fiscalYear;
		}

		public void setFiscalYear(String aValue) {
			this.fiscalYear = aValue;
		}

		public String getSchool() {
			return this.school;
		}

		/**
		 * Parses the value as an integer school OID, so non-numeric text throws
		 * NumberFormatException. schoolCode comes from schoolList; an OID missing from the map, or
		 * a call before getSchoolList has filled it, leaves schoolCode empty.
		 */
		public void setSchool(String aValue) {
			this.school = aValue;
			this.schoolCode = getSchoolValue(new Integer(this.school));
		}

		public String getSchoolCode() {
			return this.schoolCode;
		}

		public void setSchoolCode(String aValue) {
			this.schoolCode = aValue;
		}

		public Integer getPage() {
			return this.page;
		}

		public void setPage(Integer aValue) {
			this.page = aValue;
		}

		public String getRptSeqId() {
			return this.rptSeqId;
		}

		public void setRptSeqId(String aValue) {
			this.rptSeqId = aValue;
		}

		public String getPgm() {
			return this.pgm;
		}

		/**
		 * Clears pgmCode on every call, then fills it from the FEFP loaded by the numeric pgm. An
		 * empty pgm or an unknown FEFP leaves it empty, and an empty pgmCode sorts before any
		 * nonempty one.
		 */
		public void setPgm(String aValue) {
			this.pgm = aValue;

			this.pgmCode = "";
			if (this.pgm != null && this.pgm.length() > 0) {
				FEFP fefp = FEFP.load(new Integer(this.pgm).intValue());
				if (fefp != null) {
					this.pgmCode = fefp.getId();
				}
			}
		}

		public String getPgmCode() {
			return this.pgmCode;
		}

		public void setPgmCode(String aValue) {
			this.pgmCode = aValue;
		}

		public Integer getCol() {
			return this.col;
		}

		public void setCol(Integer aValue) {
			this.col = aValue;
		}

		public String getFund() {
			return this.fund;
		}

		public void setFund(String aValue) {
			this.fund = aValue;
		}

		public Integer getTable() {
			return this.table;
		}

		public void setTable(Integer aValue) {
			this.table = aValue;
		}

		public java.math.BigDecimal getStaff() {
			return this.staff;
		}

		public void setStaff(java.math.BigDecimal aValue) {
			this.staff = aValue;
		}

		public Integer getSpace() {
			return this.space;
		}

		public void setSpace(Integer aValue) {
			this.space = aValue;
		}

		public Integer getSalary() {
			return this.salary;
		}

		public void setSalary(Integer aValue) {
			this.salary = aValue;
		}

		public Integer getMaxPg() {
			return this.maxPg;
		}

		public void setMaxPg(Integer aValue) {
			this.maxPg = aValue;
		}

		/**
		 * Orders by fiscalYear, schoolCode, page, rptSeqId, pgmCode and col, which groups rows for
		 * the control breaks in fillReport. Page 0 is the lowest page, so a school's marker row
		 * sorts ahead of its pages. Every compared field must be non-null.
		 */
		@Override
		public int compareTo(SortBean n) {
			int compare = fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) {
				return compare;
			}
			compare = schoolCode.compareTo(n.schoolCode);
			if (compare != 0) {
				return compare;
			}
			compare = page.compareTo(n.page);
			if (compare != 0) {
				return compare;
			}
			compare = rptSeqId.compareTo(n.rptSeqId);
			if (compare != 0) {
				return compare;
			}
			compare = pgmCode.compareTo(n.pgmCode);
			if (compare != 0) {
				return compare;
			}
			compare = col.compareTo(n.col);
			return compare;
		}

		@Override
		public String toString() {
			return fiscalYear + "|" + school + "|" + page + "|" + rptSeqId + "|" + pgm
					+ "|" + col + "|\n";
		}
	}

	/**
	 * Year read from the session, and the run mode. Only "P" purges and saves; any other mode just
	 * counts.
	 */
	String rqtYear = "";
	String rqtMode = "P";

	String rqtPrint = "B";
	String rqtError = "";

	/**
	 * OID-to-id maps, filled at the start of fillReport. pgmList labels detail lines, and
	 * schoolList supplies SortBean.schoolCode.
	 */
	Map<Integer, String> pgmList = new HashMap<Integer, String>();
	Map<Integer, String> schoolList = new HashMap<Integer, String>();

	/**
	 * Page bean and pgm detail line that fillReport is building. processGroupChanges replaces them
	 * on page and pgm breaks, and processGroupTotals attaches them to the output.
	 */
	ReportBean lineMain = new ReportBean();
	ReportBean2 lineDetail = new ReportBean2();

	int ctrCnt = 0;
	int ctrSts = 0;
	int ctrReqSts = 0;
	int ctrMnsWk = 0;
	int prevSrvPrds = 0;
	int ctrSmp = 0;
	int prevModPrds = 0;
	int prevMinsWk = 0;

	/**
	 * Running sums for the current StaffData pgm group in loadStaffData, reset on each pgm break.
	 */
	java.math.BigDecimal ctrStaff = new java.math.BigDecimal("0.000");
	int ctrSpace = 0;
	int ctrSalary = 0;
	/**
	 * Column (1 to 5) and page of the current fund/table pair within a school during
	 * loadStaffData. The final ctrPage becomes the school's maxPg.
	 */
	int ctrCol = 0;
	int ctrLine = 0;
	int ctrPage = 0;

	/**
	 * Counts of CostData and AttributeBase records, saved in mode "P" or only counted otherwise. A
	 * year change resets them, and they are printed as the last two report lines.
	 */
	int ctrReqABF = 0;
	int ctrReqCDF = 0;

	/**
	 * Staff and space of the current pgm line, reset on each pgm break.
	 */
	java.math.BigDecimal ctrLineStaff = java.math.BigDecimal.ZERO;
	int ctrLineSpace = 0;

	/**
	 * Totals of the current rptSeqId group. They are added into the page totals when that group
	 * closes.
	 */
	java.math.BigDecimal ctrReportStaff = java.math.BigDecimal.ZERO;
	int ctrReportSpace = 0;
	int ctrReportSalary1 = 0;
	int ctrReportSalary2 = 0;
	int ctrReportSalary3 = 0;
	int ctrReportSalary4 = 0;
	int ctrReportSalary5 = 0;

	/**
	 * Totals of the current page, shown on its "School" line.
	 */
	java.math.BigDecimal ctrPageStaff = java.math.BigDecimal.ZERO;
	int ctrPageSpace = 0;
	int ctrPageSalary1 = 0;
	int ctrPageSalary2 = 0;
	int ctrPageSalary3 = 0;
	int ctrPageSalary4 = 0;
	int ctrPageSalary5 = 0;

	/**
	 * Page count taken from a school's page-0 marker and stamped on each page bean of that school.
	 */
	int holdMaxPg = 0;

	/**
	 * Previous-row keys shared by both passes. loadStaffData leaves them set, and the first
	 * processGroupChanges(99, ...) in fillReport overwrites every key that checkGroupBreak
	 * compares.
	 */
	String prevYear = "";
	String prevSurvey = "";
	String prevSchool = "";
	String prevSchoolCode = "";
	Integer prevPage = 0;
	String prevRptSeqId = "";
	String prevCourse = "";
	String prevSection = "";
	String prevEmployeeId = "";
	String prevJob = "";
	String prevMod = "";
	Integer prevFromPeriod = 0;
	Integer prevToPeriod = 0;
	String prevClassIdNbr = "";
	String prevFund = "";
	Integer prevTable = 0;
	Integer prevPgm = 0;
	Integer prevSqFt = 0;
	String prevLast = "";
	String prevFirst = "";
	String prevMiddle = "";

	public SchoolDistrictSummary(UserSession userSession, String order,
			String mode) {
		super(order, "School/District Summary", "SatsyReports", userSession,
				mode);

		this.rqtYear = userSession.getYear();
		this.rqtMode = mode;
	}

	/**
	 * Runs the input pass, sorts its rows, then walks them once to build the beans. The sort must
	 * come first because the break logic needs each school's rows together and in key order.
	 */
	public JasperPrint fillReport(ServletContext context,
			JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {

		// In mode "P" the year's AttributeBase, CharterFte and CostData records are reset or
		// deleted before the loop saves CostData and AttributeBase rows for that year.
		if(rqtMode.equals("P")) {
		System.out.println("Purge AttributeBase ");
		AttributeBase.resetAllYear(rqtYear);
		System.out.println("Purge Charter FTE ");
		CharterFte.deleteAllYear(rqtYear);
		System.out.println("Purge CostData ");
		CostData.resetPgmYear(rqtYear);
		System.out.println("Purge **END** ");
		}
		// Both maps must be loaded before loadStaffData, because SortBean.setSchool reads
		// schoolList to fill schoolCode and the sort depends on that code.
		pgmList = getPgmList();
		schoolList = getSchoolList();

		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		loadStaffData(data);

		// After the sort, each school's page-0 marker comes first, followed by its pages in order.
		Collections.sort(data);

		SortBean rcd;
		Iterator<SortBean> iter = data.iterator();

		boolean alpha = false;
		// With no rows the report still gets a bean saying there is no data. The totals call after
		// the loop is skipped because alpha stays false, but the two count lines are still added.
		if (!iter.hasNext()) {
			ReportBean line = new ReportBean();
			line.setHeader("No Data to Process");
			reportData.add(line);
		}
		while (iter.hasNext()) {
			rcd = iter.next();

			// The first row primes every prev* key at level 99 before its own break check runs.
			if (!alpha) {
				alpha = true;
				processGroupChanges(99, rcd);
			}

			int breakLevel = 0;
			breakLevel = checkGroupBreak(rcd);

			// Totals must be flushed before the prev* keys move to the new row, because
			// processGroupTotals reads the old keys.
			if (breakLevel > 0) {
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);
			}

			// A column-header marker records which fund and table head columns 1–5 of the current
			// page bean. Example: a school's seventh fund/table pair arrives with page 2 and col
			// 2, and sets headerFund2 and headerTable2 on page 2.
			if (rcd.getPgm().length() == 0 && rcd.getPage().intValue() != 0) {
				if (rcd.getCol().intValue() == 1) {
					lineMain.setHeaderFund1(rcd.getFund());
					lineMain.setHeaderTable1(rcd.getTable());
				} else if (rcd.getCol().intValue() == 2) {
					lineMain.setHeaderFund2(rcd.getFund());
					lineMain.setHeaderTable2(rcd.getTable());
				} else if (rcd.getCol().intValue() == 3) {
					lineMain.setHeaderFund3(rcd.getFund());
					lineMain.setHeaderTable3(rcd.getTable());
				} else if (rcd.getCol().intValue() == 4) {
					lineMain.setHeaderFund4(rcd.getFund());
					lineMain.setHeaderTable4(rcd.getTable());
				} else if (rcd.getCol().intValue() == 5) {
					lineMain.setHeaderFund5(rcd.getFund());
					lineMain.setHeaderTable5(rcd.getTable());
				}
			} else if (rcd.getPgm().length() == 0 && rcd.getPage().intValue() == 0) {
				// SKIP
			} else {
				// A detail row loads the CostData keyed by year, fund, table, school OID, pgm and
				// a control number of "7" followed by pgmCode. If none exists, it builds a new one
				// with the same key. Example: pgmCode "101" gives control number "7101".
				CostData costData = CostData.load(rcd.getFiscalYear(),
						rcd.getFund(), rcd.getTable(), new Integer(
								rcd.getSchool()), "7" + rcd.getPgmCode(),
						new Integer(rcd.getPgm()));
				if (costData == null) {
					costData = new CostData();
					costData.setYear(rcd.getFiscalYear());
					costData.setFund(rcd.getFund());
					costData.setTableNbr(rcd.getTable());
					costData.setSchool(new Integer(rcd.getSchool()));
					costData.setControlNumber("7" + rcd.getPgmCode());
					costData.setPgm(new Integer(rcd.getPgm()));
				}

				ReportBean line = new ReportBean();
				// Col 0 rows carry only staff and space. Cols 1–5 carry one salary total, which is
				// shown in that column of the detail line and added to the CostData amount.
				if (rcd.getCol().intValue() == 0) {
					ctrLineSpace += rcd.getSpace().intValue();
					ctrLineStaff = ctrLineStaff.add(rcd.getStaff());
					ctrReportSpace += rcd.getSpace().intValue();
					ctrReportStaff = ctrReportStaff.add(rcd.getStaff());
				} else if (rcd.getCol().intValue() == 1) {
					lineDetail.setSalary1(rcd.getSalary());
					ctrReportSalary1 += rcd.getSalary().intValue();
					costData.addAmount1(rcd.getSalary().longValue());
				} else if (rcd.getCol().intValue() == 2) {
					lineDetail.setSalary2(rcd.getSalary());
					ctrReportSalary2 += rcd.getSalary().intValue();
					costData.addAmount1(rcd.getSalary().longValue());
				} else if (rcd.getCol().intValue() == 3) {
					lineDetail.setSalary3(rcd.getSalary());
					ctrReportSalary3 += rcd.getSalary().intValue();
					costData.addAmount1(rcd.getSalary().longValue());
				} else if (rcd.getCol().intValue() == 4) {
					lineDetail.setSalary4(rcd.getSalary());
					ctrReportSalary4 += rcd.getSalary().intValue();
					costData.addAmount1(rcd.getSalary().longValue());
				} else if (rcd.getCol().intValue() == 5) {
					lineDetail.setSalary5(rcd.getSalary());
					ctrReportSalary5 += rcd.getSalary().intValue();
					costData.addAmount1(rcd.getSalary().longValue());
				}

				// Only salary rows outside school code "0000" count as CostData records. In mode
				// "P" they are saved; otherwise they are only counted. Col 0 rows load a CostData
				// but never save it.
				if (rcd.getCol().intValue() > 0
						&& !rcd.getSchoolCode().trim().equals("0000")) {
					if (!rqtMode.equals("P")) {
						ctrReqCDF++;
					} else {
						costData.save();
						ctrReqCDF++;
					}
				}
			}
		}

		// Flushes the last group at every level so the final page bean reaches reportData.
		if (alpha) {
			processGroupTotals(99, reportData);
		}
		ReportBean line = new ReportBean("Cost Data records created:"
				+ ctrReqCDF);
		reportData.add(line);

		line = new ReportBean("Attribute records created:" + ctrReqABF);
		reportData.add(line);

		// Each ReportBean becomes one record of the Jasper data source, and its detail collection
		// holds the ReportBean2 lines.
		return JasperFillManager.fillReport(jasperReport, parameters,
				new JRBeanCollectionDataSource(reportData));

	}

	/**
	 * Returns 0 when nothing changed. Otherwise it returns the level of the highest key that
	 * changed: 5 year, 4 school OID, 3 page, 2 rptSeqId, 1 pgm, because each test includes every
	 * key above it. Example: a new page in the same school passes three tests and returns 3. Pgm
	 * is compared as text with prevPgm's string, so an empty pgm, stored as 0, compares "0" with
	 * "" and always breaks at level 1. For prevPgm 0, processGroupTotals emits nothing at that
	 * level.
	 */
	private int checkGroupBreak(SortBean rcd) {
		int level = 0;

		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevSchool.equals(rcd.getSchool())
				|| !prevPage.equals(rcd.getPage())
				|| !prevRptSeqId.equals(rcd.getRptSeqId())
				|| !prevPgm.toString().equals(rcd.getPgm())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevSchool.equals(rcd.getSchool())
				|| !prevPage.equals(rcd.getPage())
				|| !prevRptSeqId.equals(rcd.getRptSeqId())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevSchool.equals(rcd.getSchool())
				|| !prevPage.equals(rcd.getPage())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevSchool.equals(rcd.getSchool())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())) {
			level++;
		}

		return level;
	}

	/**
	 * Closes groups from the innermost level outward. Level 2 must add the rptSeqId totals into
	 * the page totals before level 3 reads them.
	 */
	private void processGroupTotals(int breakLevel,
			Collection<ReportBean> reportData) {
		// Pgm 0 means the closing group was a header or marker row, so no detail line or attribute
		// is produced.
		if (breakLevel >= 1) {
			if (prevPgm != null && prevPgm.intValue() > 0) {
				if (pgmList.get(prevPgm) != null) {
					lineDetail.setField(pgmList.get(prevPgm));
				} else {
					lineDetail.setField("Unknown:" + prevPgm);
				}
				lineDetail.setStaff(ctrLineStaff);
				lineDetail.setSpace(ctrLineSpace);
				lineMain.setDetailAdd(lineDetail);
			}

			// An AttributeBase qualifies only for a real pgm outside school code "0000" with
			// positive staff or space. In mode "P", the stored staff and space are increased by
			// this line's totals and saved, and the record is created when none exists.
			if (prevPgm != null && prevPgm.intValue() > 0
					&& !prevSchoolCode.trim().equals("0000")
					&& (ctrLineStaff.compareTo(java.math.BigDecimal.ZERO) > 0 || ctrLineSpace > 0)) {
				if (!rqtMode.equals("P")) {
					ctrReqABF++;
				} else {
					AttributeBase attr = AttributeBase.load(prevYear, new Integer(prevSchool),
							prevPgm);
					if (attr == null) {
						attr = new AttributeBase();
						attr.setYear(prevYear);
						attr.setSchool(prevSchool);
						attr.setPgm(prevPgm);
					}
					java.math.BigDecimal nbr = attr.getStaff();
					nbr = nbr.add(ctrLineStaff);
					attr.setStaff(nbr);
					int space = 0;
					space = attr.getSpace().intValue() + ctrLineSpace;
					attr.setSpace(space);
					attr.save();
					ctrReqABF++;
				}
			}
		}

		// The rptSeqId totals are folded into the page totals here, before processGroupChanges
		// resets them.
		if (breakLevel >= 2) {
			ctrPageStaff = ctrPageStaff.add(ctrReportStaff);
			ctrPageSpace += ctrReportSpace;
			ctrPageSalary1 += ctrReportSalary1;
			ctrPageSalary2 += ctrReportSalary2;
			ctrPageSalary3 += ctrReportSalary3;
			ctrPageSalary4 += ctrReportSalary4;
			ctrPageSalary5 += ctrReportSalary5;

			// Rows with no rptSeqId get no subtotal line. Otherwise the line takes the
			// ReportSequence name when one is found, and an empty ReportBean2 follows it as a
			// spacer.
			if (!prevRptSeqId.equals("")) {
				ReportBean2 line = new ReportBean2();
				ReportSequence seq = ReportSequence.load(rqtYear, prevRptSeqId);
				if (seq != null) {
					line.setHeader(seq.getName());
				}
				line.setStaff(ctrReportStaff);
				line.setSpace(ctrReportSpace);
				line.setSalary1(ctrReportSalary1);
				line.setSalary2(ctrReportSalary2);
				line.setSalary3(ctrReportSalary3);
				line.setSalary4(ctrReportSalary4);
				line.setSalary5(ctrReportSalary5);
				lineMain.setDetailAdd(line);
				lineMain.setDetailAdd(new ReportBean2());
			}
		}

		// Only real pages are closed, not the page-0 marker. A closed page gets its "School" total
		// line and is added to reportData.
		if (breakLevel >= 3 && prevPage.intValue() != 0) {
			ReportBean2 line = new ReportBean2();
			line.setHeader("School");
			line.setStaff(ctrPageStaff);
			line.setSpace(ctrPageSpace);
			line.setSalary1(ctrPageSalary1);
			line.setSalary2(ctrPageSalary2);
			line.setSalary3(ctrPageSalary3);
			line.setSalary4(ctrPageSalary4);
			line.setSalary5(ctrPageSalary5);
			lineMain.setDetailAdd(line);
			reportData.add(lineMain);
		}
	}

	/**
	 * Opens new groups for the row that caused the break and resets the counters of every level at
	 * or below breakLevel. Level 99 opens all of them for the first row.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd) {
		// The record counts reset here, so the count lines cover only the last year processed.
		if (breakLevel >= 5) {
			prevYear = rcd.getFiscalYear();
			ctrLine = 0;
			ctrPage = 0;
			ctrReqABF = 0;
			ctrReqCDF = 0;
		}

		// holdMaxPg is taken only when a school's first row is its page-0 marker, which the page
		// ordering in compareTo arranges.
		if (breakLevel >= 4) {
			prevSchool = rcd.getSchool();
			prevSchoolCode = rcd.getSchoolCode();
			if (rcd.getPgm().equals("") && rcd.getPage().intValue() == 0) {
				holdMaxPg = rcd.getMaxPg();
			}
		}

		if (breakLevel >= 3) {
			prevPage = rcd.getPage();
			ctrPageStaff = java.math.BigDecimal.ZERO;
			ctrPageSpace = 0;
			ctrPageSalary1 = 0;
			ctrPageSalary2 = 0;
			ctrPageSalary3 = 0;
			ctrPageSalary4 = 0;
			ctrPageSalary5 = 0;

			// Each page gets a fresh ReportBean, and setSchool looks the school up by OID to fill
			// in its id and name.
			lineMain = new ReportBean();
			lineMain.setSchool(rcd.getSchool());
			lineMain.setPage(rcd.getPage());
			lineMain.setMaxPage(holdMaxPg);
		}

		if (breakLevel >= 2) {
			prevRptSeqId = rcd.getRptSeqId();
			ctrReportStaff = java.math.BigDecimal.ZERO;
			ctrReportSpace = 0;
			ctrReportSalary1 = 0;
			ctrReportSalary2 = 0;
			ctrReportSalary3 = 0;
			ctrReportSalary4 = 0;
			ctrReportSalary5 = 0;
		}

		// An empty pgm is stored as 0, which processGroupTotals treats as no pgm.
		if (breakLevel >= 1) {
			if (rcd.getPgm().length() == 0) {
				prevPgm = 0;
			} else {
				prevPgm = new Integer(rcd.getPgm());
			}
			ctrLineStaff = java.math.BigDecimal.ZERO;
			ctrLineSpace = 0;

			lineDetail = new ReportBean2();
		}
	}

	/**
	 * Folds StaffData rows into SortBean rows, summing staff, space and salary per year, school,
	 * fund, table and pgm. On an exception it prints the error and rethrows it unchecked.
	 */
	public void loadStaffData(Collection<SortBean> data) {
		Database db = null;
		Result<StaffData> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// Rows arrive ordered by the keys that inputCheckGroupBreak tests, so each school,
			// fund/table pair and pgm is contiguous. employee_id and job only fix the order within
			// a pgm.
			String where = "where :year = ? "
					+ "order by :year, :school, :fund, :table, :pgm, :employee_id, :job";
			result = db.queryObject(
					StaffData.class,
					where,
					new Object[] { rqtYear });

			boolean alpha = false;
			int breakLevel = 0;
			for (StaffData work : result) {
				// The first row primes the prev* keys at level 99, so it opens its groups without
				// emitting totals.
				if (!alpha) {
					alpha = true;
					inputProcessGroupChanges(99, work);
				}

				breakLevel = inputCheckGroupBreak(work);

				if (breakLevel > 0) {
					inputProcessGroupTotals(breakLevel, data);

					inputProcessGroupChanges(breakLevel, work);
				}

				// Sums are added after any break, so the current row counts toward the group it
				// opens.
				ctrStaff = ctrStaff.add(work.getStaff());
				ctrSpace = ctrSpace + work.getSpace().intValue();
				ctrSalary = ctrSalary + work.getSalary().intValue();
			}
			// Flushes the last pgm at every level, so the last school also gets its column-header
			// and page-0 marker rows.
			if (alpha) {
				inputProcessGroupTotals(99, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			// Result and database are closed in separate try blocks, so a failure closing one
			// still closes the other. Close errors are only printed.
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 3 for a new year or school, 2 for a new fund or table, 1 for a new pgm, and 0
	 * otherwise; each test includes every key above it. School is compared as text against the row
	 * OID's string. A null table or pgm on a row compares as changed.
	 */
	private int inputCheckGroupBreak(StaffData rcd) {
		int level = 0;

		if (!prevYear.equals(rcd.getYear())
				|| !prevSchool.equals(rcd.getSchool().toString())
				|| !prevFund.equals(rcd.getFund())
				|| !prevTable.equals(rcd.getTable())
				|| !prevPgm.equals(rcd.getPgm())) {
			level++;
		}

		if (!prevYear.equals(rcd.getYear())
				|| !prevSchool.equals(rcd.getSchool().toString())
				|| !prevFund.equals(rcd.getFund())
				|| !prevTable.equals(rcd.getTable())) {
			level++;
		}

		if (!prevYear.equals(rcd.getYear())
				|| !prevSchool.equals(rcd.getSchool().toString())) {
			level++;
		}

		return level;
	}

	/**
	 * Emits SortBean rows for the groups that just closed, from the prev* keys and ctr* sums. It
	 * must run before inputProcessGroupChanges moves those keys.
	 */
	private void inputProcessGroupTotals(int breakLevel,
			Collection<SortBean> data) {
		SortBean sort = null;

		// Each pgm yields two rows: its salary in its fund/table pair's column on that column's
		// page, and its staff and space at page 1, col 0 with no fund or table. Example: with
		// ctrPage 2 and ctrCol 3, salary 5000 goes to page 2 col 3, while the staff lands on page
		// 1.
		if (breakLevel >= 1) {
			sort = new SortBean();
			sort.setFiscalYear(prevYear);
			sort.setSchool(prevSchool);
			sort.setPage(ctrPage);
			sort.setRptSeqId("");

			// rptSeqId comes from the FEFP's ReportSequence and stays empty when either one is
			// missing.
			FEFP fefp = FEFP.load(prevPgm.intValue());
			if (fefp != null) {
				ReportSequence rpt = ReportSequence.load(fefp.getReportSeqOid()
						.intValue());
				if (rpt != null) {
					sort.setRptSeqId(rpt.getId());
				}
			}

			sort.setPgm(prevPgm.toString());
			sort.setCol(ctrCol);
			sort.setFund(prevFund);
			sort.setTable(prevTable);
			sort.setSalary(ctrSalary);
			data.add(sort);

			sort = new SortBean(sort);
			sort.setPage(1);
			sort.setCol(0);
			sort.setFund("");
			sort.setTable(0);
			sort.setSalary(0);
			sort.setMaxPg(0);
			sort.setStaff(ctrStaff);
			sort.setSpace(ctrSpace);
			data.add(sort);
		}

		// A fund/table change adds a column-header row with an empty pgm, carrying the page,
		// column, fund and table of the pair that closed.
		if (breakLevel >= 2) {
			sort = new SortBean(sort);
			sort.setPage(ctrPage);
			sort.setRptSeqId("");
			sort.setPgm("");
			sort.setCol(ctrCol);
			sort.setFund(prevFund);
			sort.setTable(prevTable);
			sort.setStaff(java.math.BigDecimal.ZERO);
			sort.setSpace(0);
			sort.setSalary(0);
			sort.setMaxPg(0);
			data.add(sort);
		}

		// A school change adds the page-0 marker, whose maxPg is the last page that school used.
		if (breakLevel >= 3) {
			sort = new SortBean(sort);
			sort.setPage(0);
			sort.setCol(0);
			sort.setRptSeqId("");
			sort.setTable(0);
			sort.setStaff(java.math.BigDecimal.ZERO);
			sort.setSpace(0);
			sort.setSalary(0);
			sort.setMaxPg(ctrPage);
			data.add(sort);
		}
	}

	public void inputProcessGroupChanges(int breakLevel, StaffData rcd) {
		if (breakLevel >= 3) {
			prevYear = rcd.getYear();
			prevSchool = rcd.getSchool().toString();
			// A new school restarts at page 1 with no column; the level-2 step below then takes
			// column 1.
			ctrCol = 0;
			ctrPage = 1;
		}

		if (breakLevel >= 2) {
			prevFund = rcd.getFund();
			prevTable = rcd.getTable();
			ctrCol++;
			// Five fund/table columns fit on a page. The sixth pair wraps to column 1 of page 2,
			// and the eleventh to column 1 of page 3.
			if (ctrCol > 5) {
				ctrCol = 1;
				ctrPage++;
			}
		}

		if (breakLevel >= 1) {
			prevPgm = rcd.getPgm();
			ctrStaff = new java.math.BigDecimal("0.000");
			ctrSpace = 0;
			ctrSalary = 0;
		}
	}

	public class TableEntry {
		public String school;
		public int seats;
		public java.math.BigDecimal fte;
		public Integer baseOid;

		public TableEntry() {
			school = "";
			seats = 0;
			fte = new java.math.BigDecimal("0.0000");
		}

		@Override
		public String toString() {
			return school + "|" + seats + "|" + fte + "|" + baseOid + "\n";
		}
	}

	/**
	 * One report page for one school: fund/table headers for five columns plus a detail list of
	 * ReportBean2 lines. The trailing count beans use only msg, and the no-data bean uses only
	 * header.
	 */
	public class ReportBean {
		private String school = "";
		private String schoolDescription = "Unknown";
		private Integer page = 0;
		private Integer maxPage = 0;

		private String headerFund1 = "";
		private String headerTable1 = "";
		private String headerFund2 = "";
		private String headerTable2 = "";
		private String headerFund3 = "";
		private String headerTable3 = "";
		private String headerFund4 = "";
		private String headerTable4 = "";
		private String headerFund5 = "";
		private String headerTable5 = "";

		private String header = "";
		private String field = "";
		private java.math.BigDecimal staff = java.math.BigDecimal.ZERO;
		private Integer space = 0;
		private Integer salary1 = 0;
		private Integer salary2 = 0;
		private Integer salary3 = 0;
		private Integer salary4 = 0;
		private Integer salary5 = 0;

		private String msg = "";

		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();

		public ReportBean() {
		}

		public ReportBean(String msg1) {
			msg = msg1;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String aValue) {
			// Left-pads to four digits before parsing, so the padding shows only in the unknown
			// description. Example: "12" becomes "0012" and loads School 12; if none is found,
			// school is "????" and the description is "Unknown(0012)".
			for (int x = aValue.length(); x < 4; x++) {
				aValue = "0" + aValue;
			}
			School schl = School.load(new Integer(aValue).intValue());
			if (schl == null) {
				school = "????";
				schoolDescription = "Unknown(" + aValue + ")";
			} else {
				school = schl.getId();
				schoolDescription = schl.getName();
			}
		}

		public Integer getPage() {
			return page;
		}

		public void setPage(Integer aValue) {
			page = aValue;
		}

		public Integer getMaxPage() {
			return maxPage;
		}

		public void setMaxPage(Integer aValue) {
			maxPage = aValue;
		}

		public String getSchoolDescription() {
			return schoolDescription;
		}

		public void setSchoolDescription(String aValue) {
			schoolDescription = aValue;
		}

		public String getHeaderFund1() {
			return headerFund1;
		}

		public void setHeaderFund1(String aValue) {
			headerFund1 = aValue;
		}

		public String getHeaderTable1() {
			return headerTable1;
		}

		public void setHeaderTable1(String aValue) {
			headerTable1 = aValue;
		}

		/**
		 * Takes a CodeTable OID and stores that code's id, or "?????" when it is not found.
		 * fillReport passes an Integer, so this overload is the one used.
		 */
		public void setHeaderTable1(Integer aValue) {
			headerTable1 = lookupTableId(aValue);
		}

		public String getHeaderFund2() {
			return headerFund2;
		}

		public void setHeaderFund2(String aValue) {
			headerFund2 = aValue;
		}

		public String getHeaderTable2() {
			return headerTable2;
		}

		public void setHeaderTable2(String aValue) {
			headerTable2 = aValue;
		}

		public void setHeaderTable2(Integer aValue) {
			headerTable2 = lookupTableId(aValue);
		}

		public String getHeaderFund3() {
			return headerFund3;
		}

		public void setHeaderFund3(String aValue) {
			headerFund3 = aValue;
		}

		public String getHeaderTable3() {
			return headerTable3;
		}

		public void setHeaderTable3(String aValue) {
			headerTable3 = aValue;
		}

		public void setHeaderTable3(Integer aValue) {
			headerTable3 = lookupTableId(aValue);
		}

		public String getHeaderFund4() {
			return headerFund4;
		}

		public void setHeaderFund4(String aValue) {
			headerFund4 = aValue;
		}

		public String getHeaderTable4() {
			return headerTable4;
		}

		public void setHeaderTable4(String aValue) {
			headerTable4 = aValue;
		}

		public void setHeaderTable4(Integer aValue) {
			headerTable4 = lookupTableId(aValue);
		}

		public String getHeaderFund5() {
			return headerFund5;
		}

		public void setHeaderFund5(String aValue) {
			headerFund5 = aValue;
		}

		public String getHeaderTable5() {
			return headerTable5;
		}

		public void setHeaderTable5(String aValue) {
			headerTable5 = aValue;
		}

		public void setHeaderTable5(Integer aValue) {
			headerTable5 = lookupTableId(aValue);
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String aValue) {
			header = aValue;
		}

		public String getField() {
			return field;
		}

		public void setField(String aValue) {
			field = aValue;
		}

		public java.math.BigDecimal getStaff() {
			return staff;
		}

		public void setStaff(java.math.BigDecimal aValue) {
			staff = aValue;
		}

		public Integer getSpace() {
			return space;
		}

		public void setSpace(Integer aValue) {
			space = aValue;
		}

		public Integer getSalary1() {
			return salary1;
		}

		public void setSalary1(Integer aValue) {
			salary1 = aValue;
		}

		public Integer getSalary2() {
			return salary2;
		}

		public void setSalary2(Integer aValue) {
			salary2 = aValue;
		}

		public Integer getSalary3() {
			return salary3;
		}

		public void setSalary3(Integer aValue) {
			salary3 = aValue;
		}

		public Integer getSalary4() {
			return salary4;
		}

		public void setSalary4(Integer aValue) {
			salary4 = aValue;
		}

		public Integer getSalary5() {
			return salary5;
		}

		public void setSalary5(Integer aValue) {
			salary5 = aValue;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String aValue) {
			msg = aValue;
		}

		public Collection<ReportBean2> getDetail() {
			return this.detail;
		}

		public void setDetail(Collection<ReportBean2> aValue) {
			this.detail = aValue;
		}

		/**
		 * Lines appear in the detail collection in the order of these calls.
		 */
		public void setDetailAdd(ReportBean2 aValue) {
			this.detail.add(aValue);
		}

		private String lookupTableId(Integer aValue) {
			CodeTable code = CodeTable.load(aValue.intValue());
			if (code == null) {
				return "?????";
			}
			return code.getId();
		}

	}

	/**
	 * One line inside a page: a pgm detail line using field, an rptSeqId subtotal or "School"
	 * total using header, or an empty spacer.
	 */
	public class ReportBean2 {
		private String header = "";
		private String field = "";
		private java.math.BigDecimal staff = java.math.BigDecimal.ZERO;
		private Integer space = 0;
		private Integer salary1 = 0;
		private Integer salary2 = 0;
		private Integer salary3 = 0;
		private Integer salary4 = 0;
		private Integer salary5 = 0;

		private String msg = "";

		public ReportBean2() {
		}

		public ReportBean2(String msg1) {
			msg = msg1;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String aValue) {
			header = aValue;
		}

		public String getField() {
			return field;
		}

		public void setField(String aValue) {
			field = aValue;
		}

		public java.math.BigDecimal getStaff() {
			return staff;
		}

		public void setStaff(java.math.BigDecimal aValue) {
			staff = aValue;
		}

		public Integer getSpace() {
			return space;
		}

		public void setSpace(Integer aValue) {
			space = aValue;
		}

		public Integer getSalary1() {
			return salary1;
		}

		public void setSalary1(Integer aValue) {
			salary1 = aValue;
		}

		public Integer getSalary2() {
			return salary2;
		}

		public void setSalary2(Integer aValue) {
			salary2 = aValue;
		}

		public Integer getSalary3() {
			return salary3;
		}

		public void setSalary3(Integer aValue) {
			salary3 = aValue;
		}

		public Integer getSalary4() {
			return salary4;
		}

		public void setSalary4(Integer aValue) {
			salary4 = aValue;
		}

		public Integer getSalary5() {
			return salary5;
		}

		public void setSalary5(Integer aValue) {
			salary5 = aValue;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String aValue) {
			msg = aValue;
		}
	}

	/**
	 * Maps each FEFP OID of the year to its id. A repeated OID keeps the last id put.
	 */
	private java.util.HashMap<Integer, String> getPgmList() {
		java.util.HashMap<Integer, String> list = new java.util.HashMap<Integer, String>();

		Collection<FEFP> fefps = FEFP.loadAllFEFPs(this.rqtYear);
		Iterator<FEFP> iter = fefps.iterator();
		while (iter.hasNext()) {
			FEFP fefp = iter.next();
			list.put(fefp.getOID(), fefp.getId());
		}

		return list;
	}

	/**
	 * Maps each School OID of the year to its id. A repeated OID keeps the last id put.
	 */
	private java.util.HashMap<Integer, String> getSchoolList() {
		java.util.HashMap<Integer, String> list = new java.util.HashMap<Integer, String>();

		Collection<School> data = School.loadAllSchools(this.rqtYear);
		Iterator<School> iter = data.iterator();
		while (iter.hasNext()) {
			School row = iter.next();
			list.put(row.getOID(), row.getId());
		}

		return list;
	}

	/**
	 * Returns "" for an OID missing from schoolList; that empty code sorts before any real one.
	 */
	private String getSchoolValue(Integer aOid) {
		String value = "";
		if (schoolList.get(aOid) != null) {
			value = schoolList.get(aOid);
		}
		return value;
	}
}
