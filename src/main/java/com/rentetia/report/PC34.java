/*
 * Builds a cost-distribution report and a fixed-record export from per-program cost rows for the
 * session's year. fillReport loads lookup maps, then gathers two kinds of rows into SortBean
 * records: ReportWork rows, each counted at its own school and again under school "0000", and
 * charter CostData rows. It sorts the records by year, fund, school, sequence and program and
 * walks them as a control-break loop. checkGroupBreak finds how many key levels changed,
 * processGroupTotals closes the finished groups into nested ReportBean rows and ExportCost
 * strings, and processGroupChanges then resets totals and stores the new keys, so those two must
 * run in that order. The result is filled through JasperReports, and in mode "P" the export lines
 * are also written to a file.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.ExportCost;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.ReportWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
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
 * Holds all per-run state as instance fields: request options, lookup maps, running totals for
 * each group level, the current report beans and the keys of the open group. Totals and previous
 * keys are reset only by processGroupChanges, not at the start of fillReport. The inner bean
 * classes read the lookup maps of their enclosing instance.
 */
public class PC34 extends Report {
	/**
	 * Starts as Properties.district and is replaced in fillReport by the Install record's
	 * two-character district id; every ExportCost gets it as its district.
	 */
	String rqtDistrict = Properties.district;

	String rqtYear = "";
	String rqtFund = "";
	String rqtSchl = "";
	/**
	 * Run mode: "P" writes the export file and fills staff counts on program export records; any
	 * other value, such as the default "E", only reports.
	 */
	String rqtMode = "E";
	String rqtCSV = "";

	/**
	 * Lookup maps keyed by database OID and filled at the start of fillReport: program id, table
	 * id, school id and report-sequence id. The SortBean constructors and the select methods read
	 * them, so they must be loaded before loadReportWork and loadCharter run.
	 */
	Map<Integer, String> pgmList = new HashMap<Integer, String>();
	Map<Integer, String> tableList = new HashMap<Integer, String>();
	Map<Integer, String> schoolList = new HashMap<Integer, String>();
	Map<Integer, String> rprtSeqList = new HashMap<Integer, String>();
	/**
	 * Sum of AttributeBase staff across all schools per program OID, used for the program export
	 * records of school "0000".
	 */
	Map<Integer, BigDecimal> staff0000 = new HashMap<Integer, BigDecimal>();

	Boolean reportWorkFlag = false;
	Boolean attributeBaseFlag = false;
	Boolean revenueFlag = false;

	BigDecimal ctrNonAdultFte = BigDecimal.ZERO;

	/**
	 * Program-level running totals; fillReport adds each record into them, and processGroupTotals
	 * rolls them into the sequence totals when a program group closes.
	 */
	BigDecimal totPgmDirSalary = BigDecimal.ZERO;
	BigDecimal totPgmDirBenefit = BigDecimal.ZERO;
	BigDecimal totPgmDirPurchase = BigDecimal.ZERO;
	BigDecimal totPgmDirMatSup = BigDecimal.ZERO;
	BigDecimal totPgmDirOther = BigDecimal.ZERO;
	BigDecimal totPgmDirCapital = BigDecimal.ZERO;
	BigDecimal totPgmSchlIndirect = BigDecimal.ZERO;
	BigDecimal totPgmDistIndirect = BigDecimal.ZERO;

	/**
	 * Sequence-level totals, fed only from program totals at a program break and rolled into the
	 * school totals at a sequence break.
	 */
	BigDecimal totSeqDirSalary = BigDecimal.ZERO;
	BigDecimal totSeqDirBenefit = BigDecimal.ZERO;
	BigDecimal totSeqDirPurchase = BigDecimal.ZERO;
	BigDecimal totSeqDirMatSup = BigDecimal.ZERO;
	BigDecimal totSeqDirOther = BigDecimal.ZERO;
	BigDecimal totSeqDirCapital = BigDecimal.ZERO;
	BigDecimal totSeqSchlIndirect = BigDecimal.ZERO;
	BigDecimal totSeqDistIndirect = BigDecimal.ZERO;

	/**
	 * School-level totals, fed from sequence totals; they make up the "Total FEFP" row and, for
	 * school "0000", part of the cost total compared with the table "99999" row.
	 */
	BigDecimal totSchlDirSalary = BigDecimal.ZERO;
	BigDecimal totSchlDirBenefit = BigDecimal.ZERO;
	BigDecimal totSchlDirPurchase = BigDecimal.ZERO;
	BigDecimal totSchlDirMatSup = BigDecimal.ZERO;
	BigDecimal totSchlDirOther = BigDecimal.ZERO;
	BigDecimal totSchlDirCapital = BigDecimal.ZERO;
	BigDecimal totSchlSchlIndirect = BigDecimal.ZERO;
	BigDecimal totSchlDistIndirect = BigDecimal.ZERO;

	/**
	 * Per-function school (SI) and district (DI) indirect amounts, summed straight from each
	 * record rather than through program and sequence totals, and reset only when a school group
	 * starts.
	 */
	BigDecimal totSchlSI6100 = BigDecimal.ZERO;
	BigDecimal totSchlSI6200 = BigDecimal.ZERO;
	BigDecimal totSchlSI6300 = BigDecimal.ZERO;
	BigDecimal totSchlSI6400 = BigDecimal.ZERO;
	BigDecimal totSchlSI6500 = BigDecimal.ZERO;
	BigDecimal totSchlSI7300 = BigDecimal.ZERO;
	BigDecimal totSchlSI7400 = BigDecimal.ZERO;
	BigDecimal totSchlSI7600 = BigDecimal.ZERO;
	BigDecimal totSchlSI7700 = BigDecimal.ZERO;
	BigDecimal totSchlSI7800 = BigDecimal.ZERO;
	BigDecimal totSchlSI7900 = BigDecimal.ZERO;
	BigDecimal totSchlSI8100 = BigDecimal.ZERO;
	BigDecimal totSchlSI8200 = BigDecimal.ZERO;
	BigDecimal totSchlDI6100 = BigDecimal.ZERO;
	BigDecimal totSchlDI6200 = BigDecimal.ZERO;
	BigDecimal totSchlDI6300 = BigDecimal.ZERO;
	BigDecimal totSchlDI6400 = BigDecimal.ZERO;
	BigDecimal totSchlDI6500 = BigDecimal.ZERO;
	BigDecimal totSchlDI7100 = BigDecimal.ZERO;
	BigDecimal totSchlDI7200 = BigDecimal.ZERO;
	BigDecimal totSchlDI7400 = BigDecimal.ZERO;
	BigDecimal totSchlDI7500 = BigDecimal.ZERO;
	BigDecimal totSchlDI7600 = BigDecimal.ZERO;
	BigDecimal totSchlDI7700 = BigDecimal.ZERO;
	BigDecimal totSchlDI7800 = BigDecimal.ZERO;
	BigDecimal totSchlDI7900 = BigDecimal.ZERO;
	BigDecimal totSchlDI8100 = BigDecimal.ZERO;
	BigDecimal totSchlDI8200 = BigDecimal.ZERO;

	/**
	 * Cost total for the reconciliation row of school "0000": the school totals, plus the 7600 and
	 * 7800 indirect amounts, plus the table "99999" row's columns.
	 */
	BigDecimal totSchlAFR = BigDecimal.ZERO;

	/**
	 * Current output beans. line is the ReportBean of the open school group, which gathers
	 * program, sequence and school rows until the school closes; line2, line3 and line4 are
	 * replaced each time a row is built.
	 */
	ReportBean line = new ReportBean();
	ReportBean2 line2 = new ReportBean2();
	ReportBean3 line3 = new ReportBean3();
	ReportBean4 line4 = new ReportBean4();

	/**
	 * Absolute gap between the computed cost total and the table "99999" row's total, written to
	 * the reconciliation export record.
	 */
	Long difference;

	/**
	 * Keys of the group now open; checkGroupBreak compares each new record against them.
	 * prevCharter is taken from the first record of a school group and picks the charter layout
	 * for the whole group.
	 */
	String prevYear = "";
	String prevFund = "";
	String prevSchool = "";
	Boolean prevCharter = false;
	String prevSequence = "";
	String prevPgm = "";

	/**
	 * Code table "99999" for the year, loaded after confirmSpecialTable has created it if absent,
	 * so that its OID can locate the reconciliation ReportWork row.
	 */
	CodeTable table99999;

	/**
	 * Takes the year from the session rather than from a parameter. Fund and school are substring
	 * filters applied to loaded rows, and a blank value turns the filter off.
	 */
	public PC34(UserSession userSession, String order, String fund,
			String school, String mode, String csv) {
		super(order, "PC - 3/4 Report", "CostDistributionReports", userSession,
				mode, csv);
		this.rqtYear = userSession.getYear();
		this.rqtFund = fund;
		this.rqtSchl = school;
		this.rqtMode = mode;
		this.rqtCSV = csv;
	}

	/**
	 * Builds the report rows and export records, then hands the ReportBean list to
	 * JasperFillManager. Returns early with a single message row when the Install district id is
	 * not exactly two characters. On the normal path the last row reports the export count and
	 * whether the file was written. For example, an empty data set gives a "No Data to Process"
	 * row, skips the final group flush, still adds "Records Exported = 0", and in mode "P" writes
	 * an empty file.
	 */
	@Override
	public JasperPrint fillReport(ServletContext context,
			JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {

		System.out.println("Start PC 3/4 Report");

		// Must run before table99999 is loaded and before getTableList, so both find any table it
		// creates.
		confirmSpecialTable();
		table99999 = CodeTable.load(rqtYear, "99999");

		// The SortBean constructors and selectReportWork look up ids through these maps, so the
		// maps are filled before any rows are read.
		pgmList = getPgmList();
		schoolList = getSchoolList();
		tableList = getTableList();
		rprtSeqList = getSequenceList();
		staff0000 = getStaffList();

		LinkedList<SortBean> data = new LinkedList<SortBean>();

		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		Collection<String> exportData = new LinkedList<String>();

		Install install = Install.load(rqtYear);
		// Only a non-null id of length exactly 2 is accepted; anything else ends the run with one
		// explanatory row and no export.
		if (install.getDist() != null && install.getDist().length() == 2) {
			rqtDistrict = install.getDist();
		} else {
			System.out
					.println("Invalid district Id, report aborted. Dist="
							+ install.getDist());
			this.line = new ReportBean();
			this.line
					.setSchoolDescription("District Id needs to be set-up in the Setup -> Install Options page.");
			reportData.add(line);

			return JasperFillManager.fillReport(jasperReport, parameters,
					new JRBeanCollectionDataSource(reportData));
		}

		// ReportWork rows are added twice each, once under their own school and once under school
		// "0000", while charter CostData rows are added once; both feed the same list.
		loadReportWork(data);

		loadCharter(data);

		// Sorting with SortBean.compareTo puts records in year, fund, school, sequence, program
		// order, which the break logic depends on: the records of one group must be adjacent, or
		// the group would be closed and then opened again.
		Collections.sort(data);

		Iterator<SortBean> iter = data.iterator();
		if (!iter.hasNext()) {
			line = new ReportBean();
			line.setSchoolDescription("No Data to Process");
			reportData.add(line);
		}

		// alpha marks that the first record has been seen. On that record, processGroupChanges(99)
		// sets all previous keys and opens the first school bean, so checkGroupBreak then returns
		// 0 for it.
		Boolean alpha = false;
		while (iter.hasNext()) {
			SortBean rcd = iter.next();

			if (alpha != true) {
				alpha = true;
				processGroupChanges(99, rcd);
			}
			// Totals for the finished groups are emitted before processGroupChanges overwrites the
			// previous keys and zeroes the totals; swapping the two calls would label and total
			// the closed groups with the new record's values.
			int breakLevel = checkGroupBreak(rcd);
			if (breakLevel > 0) {
				processGroupTotals(breakLevel, reportData, rcd, exportData);
				processGroupChanges(breakLevel, rcd);
			}

			// Added after the break handling, so the record lands in the newly opened groups and
			// not in the ones just closed.
			totPgmDirSalary = totPgmDirSalary.add(rcd.getDirSalary());
			totPgmDirBenefit = totPgmDirBenefit.add(rcd.getDirBenefit());
			totPgmDirPurchase = totPgmDirPurchase.add(rcd.getDirPurchase());
			totPgmDirMatSup = totPgmDirMatSup.add(rcd.getDirMatSup());
			totPgmDirOther = totPgmDirOther.add(rcd.getDirOther());
			totPgmDirCapital = totPgmDirCapital.add(rcd.getDirCapital());
			totPgmSchlIndirect = totPgmSchlIndirect.add(rcd.getSchlIndirect());
			totPgmDistIndirect = totPgmDistIndirect.add(rcd.getDistIndirect());

			// Per-function indirect amounts go straight into the school totals, including the 7600
			// and 7800 functions that the ReportWork-based schlIndirect and distIndirect sums
			// leave out.
			totSchlSI6100 = totSchlSI6100.add(rcd.getSI6100());
			totSchlSI6200 = totSchlSI6200.add(rcd.getSI6200());
			totSchlSI6300 = totSchlSI6300.add(rcd.getSI6300());
			totSchlSI6400 = totSchlSI6400.add(rcd.getSI6400());
			totSchlSI6500 = totSchlSI6500.add(rcd.getSI6500());
			totSchlSI7300 = totSchlSI7300.add(rcd.getSI7300());
			totSchlSI7400 = totSchlSI7400.add(rcd.getSI7400());
			totSchlSI7600 = totSchlSI7600.add(rcd.getSI7600());
			totSchlSI7700 = totSchlSI7700.add(rcd.getSI7700());
			totSchlSI7800 = totSchlSI7800.add(rcd.getSI7800());
			totSchlSI7900 = totSchlSI7900.add(rcd.getSI7900());
			totSchlSI8100 = totSchlSI8100.add(rcd.getSI8100());
			totSchlSI8200 = totSchlSI8200.add(rcd.getSI8200());

			totSchlDI6100 = totSchlDI6100.add(rcd.getDI6100());
			totSchlDI6200 = totSchlDI6200.add(rcd.getDI6200());
			totSchlDI6300 = totSchlDI6300.add(rcd.getDI6300());
			totSchlDI6400 = totSchlDI6400.add(rcd.getDI6400());
			totSchlDI6500 = totSchlDI6500.add(rcd.getDI6500());
			totSchlDI7100 = totSchlDI7100.add(rcd.getDI7100());
			totSchlDI7200 = totSchlDI7200.add(rcd.getDI7200());
			totSchlDI7400 = totSchlDI7400.add(rcd.getDI7400());
			totSchlDI7500 = totSchlDI7500.add(rcd.getDI7500());
			totSchlDI7600 = totSchlDI7600.add(rcd.getDI7600());
			totSchlDI7700 = totSchlDI7700.add(rcd.getDI7700());
			totSchlDI7800 = totSchlDI7800.add(rcd.getDI7800());
			totSchlDI7900 = totSchlDI7900.add(rcd.getDI7900());
			totSchlDI8100 = totSchlDI8100.add(rcd.getDI8100());
			totSchlDI8200 = totSchlDI8200.add(rcd.getDI8200());

		}
		// Level 99 closes every open level for the last group; the passed SortBean supplies no
		// values.
		if (alpha == true) {
			processGroupTotals(99, reportData, new SortBean(), exportData);
		}

		// Summary row with fund "*" giving the number of export records, counted across all
		// groups.
		line = new ReportBean();
		line.setFund("*");
		line.setFundDescription("Records Exported = " + exportData.size());
		// Only mode "P" writes export.txt to the upload path; other modes report the count but
		// write nothing.
		if (rqtMode.equals("P")) {
			if (saveExportData(context, exportData, "export.txt")) {
				line.setSchoolDescription("*Successful Creation of Export File*");
			} else {
				line.setSchoolDescription("*FAILURE to create Export File*");
			}
		} else {
			line.setSchoolDescription("*File NOT created in Edit Mode*");
		}
		reportData.add(line);

		return JasperFillManager.fillReport(jasperReport, parameters,
				new JRBeanCollectionDataSource(reportData));

	}

	/**
	 * Returns how many key levels changed, from 0 (same keys) to 5 (new fiscal year). Each test
	 * covers a shorter key prefix, so a change in a wider key also satisfies every narrower test.
	 * Example: same year and fund, with the school changing from "0101" to "0102". The program,
	 * sequence and school tests hold and the fund and year tests fail, giving 3, which closes the
	 * program, sequence and school groups.
	 */
	private int checkGroupBreak(SortBean rcd) {
		int level = 0;

		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevFund.equals(rcd.getFund())
				|| !prevSchool.equals(rcd.getSchool())
				|| !prevSequence.equals(rcd.getSequence())
				|| !prevPgm.equals(rcd.getPgm())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevFund.equals(rcd.getFund())
				|| !prevSchool.equals(rcd.getSchool())
				|| !prevSequence.equals(rcd.getSequence())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevFund.equals(rcd.getFund())
				|| !prevSchool.equals(rcd.getSchool())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())
				|| !prevFund.equals(rcd.getFund())) {
			level++;
		}
		if (!prevYear.equals(rcd.getFiscalYear())) {
			level++;
		}
		return level;
	}

	/**
	 * Closes groups from the innermost out: level 1 closes the program, 2 the sequence and 3 the
	 * school, while levels 4 and 5 add nothing beyond level 3. Each level turns its totals into a
	 * ReportBean2 row on the open school bean and adds them into the next level up. Closing a
	 * program or a school also appends export lines. Closing a school adds the finished bean to
	 * reportData.
	 */
	private void processGroupTotals(int breakLevel,
			Collection<ReportBean> reportData, SortBean rcd,
			Collection<String> exportData) {

		// Pgm Details
		if (breakLevel >= 1) {
			// Program row: amounts are rounded half-up to whole units before being stored, so
			// setCalcFields sums rounded values.
			line2 = new ReportBean2();
			line2.setPgm(prevPgm);
			// The name falls back to "Unknown" when no FEFP record matches the program id for the
			// year.
			FEFP fefp = FEFP.load(rqtYear, prevPgm);
			if (fefp == null) {
				line2.setName("Unknown");
			} else {
				line2.setName(fefp.getAbbr());
			}
			// Rounding example: 1234.50 becomes 1235, 1234.49 becomes 1234, and -2.5 becomes -3,
			// since HALF_UP rounds ties away from zero.
			line2.setDirSalary(totPgmDirSalary.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirBenefit(totPgmDirBenefit.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirPurchase(totPgmDirPurchase.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirMatSup(totPgmDirMatSup.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirOther(totPgmDirOther.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirCapital(totPgmDirCapital.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchlIndirect(totPgmSchlIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDistIndirect(totPgmDistIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			// Runs after all amounts are set, because it reads them to fill the three total
			// columns.
			line2.setCalcFields();
			line.setDetailAdd(line2);

			// The unrounded program totals are rolled up, so sequence and school rows can differ
			// by rounding from the sum of the rounded rows above them.
			totSeqDirSalary = totSeqDirSalary.add(totPgmDirSalary);
			totSeqDirBenefit = totSeqDirBenefit.add(totPgmDirBenefit);
			totSeqDirPurchase = totSeqDirPurchase.add(totPgmDirPurchase);
			totSeqDirMatSup = totSeqDirMatSup.add(totPgmDirMatSup);
			totSeqDirOther = totSeqDirOther.add(totPgmDirOther);
			totSeqDirCapital = totSeqDirCapital.add(totPgmDirCapital);
			totSeqSchlIndirect = totSeqSchlIndirect.add(totPgmSchlIndirect);
			totSeqDistIndirect = totSeqDistIndirect.add(totPgmDistIndirect);

			// Export file
			ExportCost exportCost = new ExportCost();
			// One export record per closed program, carrying the program row's eight rounded
			// amounts in the same order.
			exportCost.setDist(rqtDistrict);
			exportCost.setSchool(prevSchool);
			exportCost.setPgm(prevPgm);
			exportCost.setType(prevFund, prevSchool);
			exportCost.setAmount1(line2.getDirSalary());
			exportCost.setAmount2(line2.getDirBenefit());
			exportCost.setAmount3(line2.getDirPurchase());
			exportCost.setAmount4(line2.getDirMatSup());
			exportCost.setAmount5(line2.getDirOther());
			exportCost.setAmount6(line2.getDirCapital());
			exportCost.setAmount7(line2.getSchlIndirect());
			exportCost.setAmount8(line2.getDistIndirect());
			// Staff is looked up only in mode "P"; in other modes setStaff is not called.
			if (rqtMode.equals("P")) {
				// For a real school, staff comes from the AttributeBase row for that school's OID
				// and the program's OID; a missing school, program or attribute row leaves staff
				// unset.
				if (!prevSchool.equals("0000")) {
					School schoolWrk = School.load(rqtYear, prevSchool);

					FEFP fefpWrk = FEFP.load(rqtYear, prevPgm);
					if (schoolWrk != null && fefpWrk != null) {
						AttributeBase attributeBase2 = AttributeBase.load(
								rqtYear, schoolWrk.getOID(), fefpWrk.getOID());
						if (attributeBase2 != null) {
							exportCost.setStaff(attributeBase2.getStaff());
						}
					}
				} else {
					// For school "0000", staff is the sum over all schools held in staff0000, or
					// zero when the program has no attribute rows.
					FEFP fefpWrk = FEFP.load(rqtYear, prevPgm);
					if (fefpWrk != null) {
						exportCost.setStaff(getStaffValue(fefpWrk.getOID()));
					}
				}
			}

			// Export strings are added in the order groups close, which is the order they are
			// written to the file.
			exportData.add(exportCost.toString());
		}

		// Report Seq Details
		if (breakLevel >= 2) {
			// Sequence row: the name is the report sequence name indented three spaces, or "*
			// Unknown" when no sequence matches; the row has no program id.
			line2 = new ReportBean2();
			ReportSequence reportSequence = ReportSequence.load(rqtYear,
					prevSequence);
			if (reportSequence == null) {
				line2.setName("*  Unknown");
			} else {
				line2.setName("   " + reportSequence.getName());
			}
			line2.setDirSalary(totSeqDirSalary.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirBenefit(totSeqDirBenefit.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirPurchase(totSeqDirPurchase.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirMatSup(totSeqDirMatSup.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirOther(totSeqDirOther.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirCapital(totSeqDirCapital.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchlIndirect(totSeqSchlIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDistIndirect(totSeqDistIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			// Sequence totals move into the school totals here, once per closed sequence.
			totSchlDirSalary = totSchlDirSalary.add(totSeqDirSalary);
			totSchlDirBenefit = totSchlDirBenefit.add(totSeqDirBenefit);
			totSchlDirPurchase = totSchlDirPurchase.add(totSeqDirPurchase);
			totSchlDirMatSup = totSchlDirMatSup.add(totSeqDirMatSup);
			totSchlDirOther = totSchlDirOther.add(totSeqDirOther);
			totSchlDirCapital = totSchlDirCapital.add(totSeqDirCapital);
			totSchlSchlIndirect = totSchlSchlIndirect.add(totSeqSchlIndirect);
			totSchlDistIndirect = totSchlDistIndirect.add(totSeqDistIndirect);
		}
		// School Details
		if (breakLevel >= 3) {
			// School row labelled "Total FEFP", with the summed direct, school indirect and
			// district indirect amounts.
			line2 = new ReportBean2();
			line2.setName("   Total FEFP");
			line2.setDirSalary(totSchlDirSalary.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirBenefit(totSchlDirBenefit.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirPurchase(totSchlDirPurchase.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirMatSup(totSchlDirMatSup.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirOther(totSchlDirOther.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirCapital(totSchlDirCapital.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchlIndirect(totSchlSchlIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDistIndirect(totSchlDistIndirect.setScale(0,
					BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			// Non-charter schools get separate Food Service and Transportation rows because the
			// 7600 and 7800 functions are kept out of the combined indirect columns. setCalcFields
			// is not called on these rows, so their total columns stay 0.
			if (prevCharter != true) {
				line2 = new ReportBean2();
				line2.setName("Food Service");
				line2.setSchlIndirect(totSchlSI7600.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line2.setDistIndirect(totSchlDI7600.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line.setDetailAdd(line2);

				line2 = new ReportBean2();
				line2.setName("Transportation");
				line2.setSchlIndirect(totSchlSI7800.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line2.setDistIndirect(totSchlDI7800.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line.setDetailAdd(line2);

				// Export file
				ExportCost exportCost = new ExportCost();
				// Export program "910" carries the 7600 school and district amounts, and "920"
				// carries the 7800 amounts, for the same school and fund.
				exportCost.setDist(rqtDistrict);
				exportCost.setSchool(prevSchool);
				exportCost.setPgm("910");
				exportCost.setType(prevFund, prevSchool);
				exportCost.setAmount1(totSchlSI7600.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount2(totSchlDI7600.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost.toString());

				// Export file
				ExportCost exportCost2 = new ExportCost(exportCost);
				// Constructed from the 910 record; only the program, type and first two amounts
				// are set here.
				exportCost2.setPgm("920");
				exportCost2.setType(prevFund, prevSchool);
				exportCost2.setAmount1(totSchlSI7800.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount2(totSchlDI7800.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost2.toString());

			} else {
				// Export file
				ExportCost exportCost = new ExportCost();
				// Charter schools still export "910" and "920" records, but with no amounts set.
				exportCost.setDist(rqtDistrict);
				exportCost.setSchool(prevSchool);
				exportCost.setPgm("910");
				exportCost.setType(prevFund, prevSchool);
				exportData.add(exportCost.toString());

				// Export file
				ExportCost exportCost2 = new ExportCost(exportCost);
				exportCost2.setPgm("920");
				exportCost2.setType(prevFund, prevSchool);
				exportData.add(exportCost2.toString());

			}

			// School "0000" is the district-wide group built from the duplicated ReportWork rows,
			// so its indirect detail uses the district (DI) amounts; every other school uses the
			// school (SI) amounts.
			if (prevSchool.equals("0000")) {
				// District Details

				line.setIndirectAdd(buildIndirectDetail("6100",
						"Pupil Personnel", totSchlDI6100, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("6200",
						"Instructional Media", totSchlDI6200, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("6300",
						"Instr & Curr Develpmnt", totSchlDI6300, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("6400",
						"Instr Staff Training", totSchlDI6400, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("6500",
						"Instr Tech Services", totSchlDI6500, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7100",
						"Board of Education", totSchlDI7100, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7200",
						"General Administration", totSchlDI7200, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7400",
						"Facilities Acq-Constr", totSchlDI7400, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7500",
						"Fiscal Services", totSchlDI7500, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7700",
						"Central Services", totSchlDI7700, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("7900",
						"Operation of Plant", totSchlDI7900, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("8100",
						"Maintenance of Plant", totSchlDI8100, prevSchool));
				line.setIndirectAdd(buildIndirectDetail("8200",
						"Admin Tech Services", totSchlDI8200, prevSchool));

				// Export file
				ExportCost exportCost = new ExportCost();
				// District indirect export: "930" holds 6100, 6200, 6300, 6400, 7100 and 7200 in
				// amounts 1 to 6; amount7 is not set here.
				exportCost.setDist(rqtDistrict);
				exportCost.setSchool(prevSchool);
				exportCost.setPgm("930");
				exportCost.setType(prevFund, prevSchool);
				exportCost.setAmount1(totSchlDI6100.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount2(totSchlDI6200.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount3(totSchlDI6300.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount4(totSchlDI6400.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount5(totSchlDI7100.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount6(totSchlDI7200.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost.toString());

				// Export file
				ExportCost exportCost2 = new ExportCost(exportCost);
				// Program "940" holds 7400, 7500, 7700, 7900 and 8100, with slots 3 and 5 zeroed;
				// all seven amounts are set explicitly.
				exportCost2.setPgm("940");
				exportCost2.setAmount1(totSchlDI7400.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount2(totSchlDI7500.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount3(0L);
				exportCost2.setAmount4(totSchlDI7700.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount5(0L);
				exportCost2.setAmount6(totSchlDI7900.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount7(totSchlDI8100.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost2.toString());

				// Export file
				ExportCost exportCost3 = new ExportCost(exportCost2);
				// Program "945" holds 8200 and 6500, with the other five slots zeroed.
				exportCost3.setPgm("945");
				exportCost3.setAmount1(totSchlDI8200.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost3.setAmount2(totSchlDI6500.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost3.setAmount3(0L);
				exportCost3.setAmount4(0L);
				exportCost3.setAmount5(0L);
				exportCost3.setAmount6(0L);
				exportCost3.setAmount7(0L);
				exportData.add(exportCost3.toString());

				// AFR

				ReportWork form6 = ReportWork.load(rqtYear, prevFund,
						table99999.getOID(), 0, 0);
				// This is the ReportWork row for this fund under table "99999" with zero school
				// and program keys. A missing row is replaced by a new ReportWork, so the
				// reconciliation still runs, using that object's values.
				if (form6 == null) {
					form6 = new ReportWork();
				}

				// Reconciliation row: the table "99999" row's columns, rounded to whole units.
				line4 = new ReportBean4();
				line4.setOther(form6.getOther().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setPreK(form6.getPreK().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setCapital(form6.getCapital().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setCmtySrvc(form6.getCmtySrvc().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setDebt(form6.getDebt().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setFedIndirect(form6.getFedIndirect().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setCharter(form6.getCharter().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());

				// totSchlAFR was zeroed when the school group opened, so it holds only this
				// group's sum. Example: school totals of 900, food service 60 and transportation
				// 40 (school plus district), and table columns summing to 200, give 1200. That
				// figure is compared with the table row's own total.
				totSchlAFR = totSchlAFR.add(totSchlDirSalary);
				totSchlAFR = totSchlAFR.add(totSchlDirBenefit);
				totSchlAFR = totSchlAFR.add(totSchlDirPurchase);
				totSchlAFR = totSchlAFR.add(totSchlDirMatSup);
				totSchlAFR = totSchlAFR.add(totSchlDirOther);
				totSchlAFR = totSchlAFR.add(totSchlDirCapital);
				totSchlAFR = totSchlAFR.add(totSchlSchlIndirect);
				totSchlAFR = totSchlAFR.add(totSchlDistIndirect);
				totSchlAFR = totSchlAFR.add(totSchlSI7600);
				totSchlAFR = totSchlAFR.add(totSchlDI7600);
				totSchlAFR = totSchlAFR.add(totSchlSI7800);
				totSchlAFR = totSchlAFR.add(totSchlDI7800);
				totSchlAFR = totSchlAFR.add(form6.getOther());
				totSchlAFR = totSchlAFR.add(form6.getPreK());
				totSchlAFR = totSchlAFR.add(form6.getCapital());
				totSchlAFR = totSchlAFR.add(form6.getCmtySrvc());
				totSchlAFR = totSchlAFR.add(form6.getDebt());
				totSchlAFR = totSchlAFR.add(form6.getFedIndirect());
				totSchlAFR = totSchlAFR.add(form6.getCharter());

				line4.setCostTotal(totSchlAFR.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				line4.setAfrTotal(form6.getTotal().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				// Signed gap on the report row: cost total minus table total, both already
				// rounded; for example, 1200 and 1250 give -50.
				line4.setDifference(line4.getCostTotal() - line4.getAfrTotal());
				line.setAfrAdd(line4);

				// Export file
				ExportCost exportCost4 = new ExportCost();
				// Reconciliation export record, flagged by setReconRecord and keyed by district
				// and fund instead of school and program. Amounts 1 to 5, 7 and 11 take the table
				// columns, 8 the cost total, 9 the table total and 10 the absolute gap.
				exportCost4.setDist(rqtDistrict);
				exportCost4.setFund(prevFund);
				exportCost4.setReconRecord(true);
				exportCost4.setAmount1(form6.getPreK().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount2(form6.getOther().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount3(form6.getCapital().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount4(form6.getCmtySrvc().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount5(form6.getDebt().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount7(form6.getFedIndirect().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount11(form6.getCharter().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount8(totSchlAFR.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost4.setAmount9(form6.getTotal().setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				// The export keeps the gap without its sign: -50 becomes 50.
				difference = exportCost4.getAmount8()
						- exportCost4.getAmount9();
				if (Long.signum(difference) == -1) {
					difference = (difference * (-1L));
				}
				exportCost4.setAmount10(difference);
				exportData.add(exportCost4.toString());

			} else {
				// All but District Details

				// Export file
				ExportCost exportCost = new ExportCost();
				// School-level export for all other schools, charter or not. "930", "940" and
				// "945" carry school (SI) amounts, and the slots that hold 7100, 7200 and 7500 in
				// the district layout are zeroed.
				exportCost.setDist(rqtDistrict);
				exportCost.setSchool(prevSchool);
				exportCost.setPgm("930");
				exportCost.setType(prevFund, prevSchool);
				exportCost.setAmount1(totSchlSI6100.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount2(totSchlSI6200.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount3(totSchlSI6300.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount4(totSchlSI6400.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost.setAmount5(0L);
				exportCost.setAmount6(0L);
				exportCost.setAmount7(totSchlSI7300.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost.toString());

				// Export file
				ExportCost exportCost2 = new ExportCost(exportCost);
				exportCost2.setPgm("940");
				exportCost2.setAmount1(totSchlSI7400.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount2(0L);
				exportCost2.setAmount3(0L);
				exportCost2.setAmount4(totSchlSI7700.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount5(0L);
				exportCost2.setAmount6(totSchlSI7900.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost2.setAmount7(totSchlSI8100.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportData.add(exportCost2.toString());

				// Export file
				ExportCost exportCost3 = new ExportCost(exportCost2);
				exportCost3.setPgm("945");
				exportCost3.setAmount1(totSchlSI8200.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost3.setAmount2(totSchlSI6500.setScale(0,
						BigDecimal.ROUND_HALF_UP).longValue());
				exportCost3.setAmount3(0L);
				exportCost3.setAmount4(0L);
				exportCost3.setAmount5(0L);
				exportCost3.setAmount6(0L);
				exportCost3.setAmount7(0L);
				exportData.add(exportCost3.toString());

				// Non-charter detail lists the 11 school indirect functions; 7600 and 7800 appear
				// instead as the separate Food Service and Transportation rows.
				if (prevCharter != true) {
					line.setIndirectAdd(buildIndirectDetail("6100",
							"Pupil Personnel", totSchlSI6100, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6200",
							"Instructional Media", totSchlSI6200, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6300",
							"Instr & Curr Develpmnt", totSchlSI6300, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6400",
							"Instr Staff Training", totSchlSI6400, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6500",
							"Instr Tech Services", totSchlSI6500, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7300",
							"School Administration", totSchlSI7300, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7400",
							"Facilities Acq-Constr", totSchlSI7400, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7700",
							"Central Services", totSchlSI7700, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7900",
							"Operation of Plant", totSchlSI7900, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("8100",
							"Maintenance of Plant", totSchlSI8100, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("8200",
							"Admin Tech Services", totSchlSI8200, prevSchool));
				} else {
					// Charter detail lists 16 functions and shows 7600 and 7800 inline. It takes
					// 7100, 7200 and 7500 from the district totals, which for charter records come
					// from control numbers "4001" and "4002".
					line.setIndirectAdd(buildIndirectDetail("6100",
							"Pupil Personnel", totSchlSI6100, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6200",
							"Instructional Media", totSchlSI6200, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6300",
							"Instr & Curr Develpmnt", totSchlSI6300, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6400",
							"Instr Staff Training", totSchlSI6400, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("6500",
							"Instr Tech Services", totSchlSI6500, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7100",
							"Board of Education", totSchlDI7100, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7200",
							"General Administration", totSchlDI7200, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7300",
							"School Administration", totSchlSI7300, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7400",
							"Facilities Acq-Constr", totSchlSI7400, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7500",
							"Fiscal Services", totSchlDI7500, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7600",
							"Food Service", totSchlSI7600, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7700",
							"Central Services", totSchlSI7700, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7800",
							"Transport", totSchlSI7800, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("7900",
							"Operation of Plant", totSchlSI7900, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("8100",
							"Maintenance of Plant", totSchlSI8100, prevSchool));
					line.setIndirectAdd(buildIndirectDetail("8200",
							"Admin Tech Services", totSchlSI8200, prevSchool));

					// Charter schools also export "950", "960" and "965", in the same layout as
					// the 930 group but with 7100, 7200, 7500, 7600 and 7800 filled in.
					ExportCost exportCharter = new ExportCost();
					exportCharter.setDist(rqtDistrict);
					exportCharter.setSchool(prevSchool);
					exportCharter.setPgm("950");
					exportCharter.setType(prevFund, prevSchool);
					exportCharter.setAmount1(totSchlSI6100.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount2(totSchlSI6200.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount3(totSchlSI6300.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount4(totSchlSI6400.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount5(totSchlDI7100.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount6(totSchlDI7200.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter.setAmount7(totSchlSI7300.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportData.add(exportCharter.toString());

					// Program "960" is built from the 950 record and sets all seven amounts.
					ExportCost exportCharter2 = new ExportCost(exportCharter);
					exportCharter2.setPgm("960");
					exportCharter2.setAmount1(totSchlSI7400.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount2(totSchlDI7500.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount3(totSchlSI7600.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount4(totSchlSI7700.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount5(totSchlSI7800.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount6(totSchlSI7900.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter2.setAmount7(totSchlSI8100.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportData.add(exportCharter2.toString());

					// Program "965" is built from the 950 record, not the 960 one, and sets all
					// seven amounts.
					ExportCost exportCharter3 = new ExportCost(exportCharter);
					exportCharter3.setPgm("965");
					exportCharter3.setAmount1(totSchlSI8200.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter3.setAmount2(totSchlSI6500.setScale(0,
							BigDecimal.ROUND_HALF_UP).longValue());
					exportCharter3.setAmount3(0L);
					exportCharter3.setAmount4(0L);
					exportCharter3.setAmount5(0L);
					exportCharter3.setAmount6(0L);
					exportCharter3.setAmount7(0L);
					exportData.add(exportCharter3.toString());
				}
			}

			// The school bean is appended only here, after all its rows, so reportData follows the
			// sorted school order.
			reportData.add(line);

			return;
		}

	}

	/**
	 * Opens new groups for every level at or below breakLevel: stores the record's keys and zeroes
	 * the matching totals. It must follow processGroupTotals, which still needs the old keys and
	 * totals. Level 99 on the first record sets every key.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd) {
		// New fiscal year
		if (breakLevel >= 5) {
			// Fiscal year and fund only update the stored keys; they have no totals of their own.
			prevYear = rcd.getFiscalYear();
		}
		// New fund type
		if (breakLevel >= 4) {
			prevFund = rcd.getFund();
		}
		// New school
		if (breakLevel >= 3) {
			// A new school also starts a new ReportBean, which the lower levels fill and
			// processGroupTotals adds to reportData at level 3.
			prevSchool = rcd.getSchool();
			prevCharter = rcd.getCharter();
			line = new ReportBean();
			line.setFund(rcd.getFund());
			// Fund codes "1" and "4" to "9" get a description; any other fund keeps ReportBean's
			// default "Unknown".
			if (rcd.getFund().equals("1")) {
				line.setFundDescription("General Fund");
			}
			if (rcd.getFund().equals("4")) {
				line.setFundDescription("Special Revenue Fund");
			}
			if (rcd.getFund().equals("5")) {
				line.setFundDescription("State Fiscal Stabilization Fund");
			}
			if (rcd.getFund().equals("6")) {
				line.setFundDescription("Targeted ARRA Stimulus Fund");
			}
			if (rcd.getFund().equals("7")) {
				line.setFundDescription("Other ARRA Stimulus Grants");
			}
			if (rcd.getFund().equals("8")) {
				line.setFundDescription("Race to the Top");
			}
			if (rcd.getFund().equals("9")) {
				line.setFundDescription("Education Jobs Act");
			}
			line.setSchool(rcd.getSchool());
			// The school name comes from School.load by school id; no match shows "Unknown".
			School school = School.load(rqtYear, rcd.getSchool());
			if (school == null) {
				line.setSchoolDescription("Unknown");
			} else {
				line.setSchoolDescription(school.getName());
			}
			// The suffix marks school groups whose first record came from charter CostData.
			if (rcd.getCharter()) {
				line.setSchoolDescription(line.getSchoolDescription()
						+ "   **CHARTER SCHOOL**");
			}

			// School, per-function and reconciliation totals restart for each school, so school
			// "0000" and each real school are totalled separately even within one fund.
			totSchlDirSalary = BigDecimal.ZERO;
			totSchlDirBenefit = BigDecimal.ZERO;
			totSchlDirPurchase = BigDecimal.ZERO;
			totSchlDirMatSup = BigDecimal.ZERO;
			totSchlDirOther = BigDecimal.ZERO;
			totSchlDirCapital = BigDecimal.ZERO;
			totSchlSchlIndirect = BigDecimal.ZERO;
			totSchlDistIndirect = BigDecimal.ZERO;

			totSchlSI6100 = BigDecimal.ZERO;
			totSchlSI6200 = BigDecimal.ZERO;
			totSchlSI6300 = BigDecimal.ZERO;
			totSchlSI6400 = BigDecimal.ZERO;
			totSchlSI6500 = BigDecimal.ZERO;
			totSchlSI7300 = BigDecimal.ZERO;
			totSchlSI7400 = BigDecimal.ZERO;
			totSchlSI7600 = BigDecimal.ZERO;
			totSchlSI7700 = BigDecimal.ZERO;
			totSchlSI7800 = BigDecimal.ZERO;
			totSchlSI7900 = BigDecimal.ZERO;
			totSchlSI8100 = BigDecimal.ZERO;
			totSchlSI8200 = BigDecimal.ZERO;

			totSchlDI6100 = BigDecimal.ZERO;
			totSchlDI6200 = BigDecimal.ZERO;
			totSchlDI6300 = BigDecimal.ZERO;
			totSchlDI6400 = BigDecimal.ZERO;
			totSchlDI6500 = BigDecimal.ZERO;
			totSchlDI7100 = BigDecimal.ZERO;
			totSchlDI7200 = BigDecimal.ZERO;
			totSchlDI7400 = BigDecimal.ZERO;
			totSchlDI7500 = BigDecimal.ZERO;
			totSchlDI7600 = BigDecimal.ZERO;
			totSchlDI7700 = BigDecimal.ZERO;
			totSchlDI7800 = BigDecimal.ZERO;
			totSchlDI7900 = BigDecimal.ZERO;
			totSchlDI8100 = BigDecimal.ZERO;
			totSchlDI8200 = BigDecimal.ZERO;

			totSchlAFR = BigDecimal.ZERO;
		}
		// New Report Sequence
		if (breakLevel >= 2) {
			// A new sequence restarts its totals; a new program always follows, because any level
			// of 2 or more also passes the level 1 test.
			prevSequence = rcd.getSequence();
			totSeqDirSalary = BigDecimal.ZERO;
			totSeqDirBenefit = BigDecimal.ZERO;
			totSeqDirPurchase = BigDecimal.ZERO;
			totSeqDirMatSup = BigDecimal.ZERO;
			totSeqDirOther = BigDecimal.ZERO;
			totSeqDirCapital = BigDecimal.ZERO;
			totSeqSchlIndirect = BigDecimal.ZERO;
			totSeqDistIndirect = BigDecimal.ZERO;
		}
		// New Program
		if (breakLevel >= 1) {
			// Program totals restart on every break of level 1 or more.
			prevPgm = rcd.getPgm();
			totPgmDirSalary = BigDecimal.ZERO;
			totPgmDirBenefit = BigDecimal.ZERO;
			totPgmDirPurchase = BigDecimal.ZERO;
			totPgmDirMatSup = BigDecimal.ZERO;
			totPgmDirOther = BigDecimal.ZERO;
			totPgmDirCapital = BigDecimal.ZERO;
			totPgmSchlIndirect = BigDecimal.ZERO;
			totPgmDistIndirect = BigDecimal.ZERO;
		}
	}

	/**
	 * Builds one indirect detail row, with the amount rounded half-up and capped by setAmount. It
	 * also replaces the shared line3 field, so callers use the returned bean.
	 */
	public ReportBean3 buildIndirectDetail(String func, String name,
			BigDecimal amount, String school) {
		line3 = new ReportBean3();
		line3.setFunc(func);
		line3.setName(name);
		line3.setAmount(amount.setScale(0, BigDecimal.ROUND_HALF_UP)
				.longValue());
		line3.setSchool(school);

		return line3;
	}

	/**
	 * Reads all ReportWork rows for the year, keeps those selectReportWork accepts, and adds each
	 * one as a SortBean plus a copy under school "0000". On any exception it closes quietly and
	 * adds an error SortBean whose fund, school and sequence carry the message, so the failure
	 * shows up as a group in the report.
	 */
	public void loadReportWork(Collection<SortBean> data) {
		Database db = null;
		Result<ReportWork> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// The query's ordering is not relied on; fillReport sorts the combined list
			// afterwards.
			result = db.queryObject(ReportWork.class,
					"where :year = ? order by :fund, :tableNbr, :school, :pgm",
					new Object[] { rqtYear });
			for (ReportWork dbData : result) {
				if (selectReportWork(dbData)) {
					SortBean rcd = new SortBean(dbData);
					data.add(rcd);
					// The "0000" copy is what builds the district-wide totals: each row counts
					// once at its school and once in the "0000" group. The copy keeps charter
					// false.
					SortBean rcd0000 = new SortBean(rcd);
					rcd0000.setSchool("0000");
					data.add(rcd0000);
				}
			}
			// Closed here on success; the catch path closes through closeQuietly.
			result.close();
			db.close();
		} catch (Exception e) {
			closeQuietly(result, db);
			data.add(new SortBean("**Fatal**", "**Error**", " - "
					+ e.toString()));
		}
	}

	/**
	 * Returns false for rows outside the fund or school filter, rows with all amounts zero, and
	 * rows under table "99999", which are read separately for reconciliation.
	 */
	private boolean selectReportWork(ReportWork dbData) {

		// The fund match is by substring of the trimmed fund: a filter of "1" also accepts "10" or
		// "21".
		if (rqtFund.trim().length() > 0
				&& !dbData.getFund().trim().contains(rqtFund)) {
			return false;
		}

		// The school match is by substring of the school id looked up by OID; an unknown OID gives
		// "" and fails any non-blank filter.
		if (rqtSchl.trim().length() > 0
				&& !getSchoolValue(dbData.getSchool()).contains(rqtSchl)) {
			return false;
		}

		// Rows that isAllZeros reports as all zero are dropped, so they create no groups or export
		// records.
		if (dbData.isAllZeros()) {
			return false;
		}

		// Rows under the "99999" table stay out of the cost groups; closing school "0000" reads
		// them through ReportWork.load.
		if (getTableValue(dbData.getTableNbr()).equals("99999")) {
			return false;
		}

		return true;
	}

	/**
	 * Reads CostData rows for the year with table number 0 and control numbers from "4000" to
	 * "5999", compared as strings, and adds each selected row as a charter SortBean. Rows with
	 * program 0 take a default program. That default is the program of the first CostData row
	 * numbered "5001" to "5999" for the same school, "101" when there is no such row, or "Unknown"
	 * when that row's program has no id. Errors are handled as in loadReportWork.
	 */
	public void loadCharter(Collection<SortBean> data) {
		Integer prevCharterSchool = 0;
		CostData firstPgm = new CostData();
		String defaultPgm = "101";
		Database db = null;
		Result<CostData> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// The bounds are string comparisons, so any control number that sorts between "4000"
			// and "5999" as text is returned.
			result = db.queryObject(CostData.class,
					"where :year = ? and :tableNbr = 0 and :control_number >= '4000' and :control_number <= '5999'",
					new Object[] { rqtYear });
			for (CostData dbData : result) {
				if (selectCostData(dbData)) {
					// When the row's school differs from prevCharterSchool, the default program is
					// recomputed for that school.
					if (dbData.getSchool() != prevCharterSchool) {
						firstPgm = new CostData();
						defaultPgm = "101";
						Collection<CostData> rows = CostData
								.loadAllCostDatas(rqtYear, 0,
										dbData.getSchool(), "5001", "5999");
						for (CostData row : rows) {
							firstPgm = row;
							// Only the first returned row is used; its program OID goes through
							// getPgmValue, so "121" becomes "120".
							defaultPgm = getPgmValue(firstPgm.getPgm());
							break;
						}
						if (defaultPgm.trim().equals("")) {
							defaultPgm = "Unknown";
						}
					}
					// The SortBean uses defaultPgm only when the row's own program is 0.
					SortBean rcd = new SortBean(dbData, defaultPgm);
					data.add(rcd);
				}
			}
			result.close();
			db.close();
		} catch (Exception e) {
			closeQuietly(result, db);
			data.add(new SortBean("**Fatal**", "**Error**", " - "
					+ e.toString()));
		}
	}

	/**
	 * Closes both resources while ignoring any exception, so a failure while closing on the error
	 * path cannot replace the original error.
	 */
	private void closeQuietly(Result<?> result, Database db) {
		try {
			if (result != null) {
				result.close();
			}
		} catch (Exception e) {
		}
		try {
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the same fund and school substring filters as selectReportWork, without the zero-row
	 * or table checks.
	 */
	private boolean selectCostData(CostData dbData) {

		if (rqtFund.trim().length() > 0
				&& !dbData.getFund().trim().contains(rqtFund)) {
			return false;
		}

		if (rqtSchl.trim().length() > 0
				&& !getSchoolValue(dbData.getSchool()).contains(rqtSchl)) {
			return false;
		}
		return true;
	}

	/**
	 * Writes each export string, followed by CRLF, to fileName in the upload directory, replacing
	 * any existing file. Returns false after logging when the file cannot be opened or a write
	 * fails. An empty collection yields an empty file and true.
	 */
	public boolean saveExportData(ServletContext context,
			Collection<String> exportData, String fileName) {

		boolean status = true;

		// The path is the upload directory from Properties, plus the platform separator and
		// fileName.
		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + fileName);

		OutputStream output = null;
		BufferedWriter writer = null;
		try {
			File test = new File(path.toString());
			output = new FileOutputStream(test);
			// OutputStreamWriter without a charset uses the platform default encoding.
			writer = new BufferedWriter(
					new OutputStreamWriter(output));

			Iterator<String> iter = exportData.iterator();
			while (iter.hasNext()) {
				String rcd = iter.next();
				writer.write(rcd);
				// Each record ends with CR LF on every platform.
				writer.write("\r\n");
			}

			writer.close();
			output.close();
		} catch (FileNotFoundException e) {
			// A missing directory or unwritable path arrives here as FileNotFoundException; other
			// write errors go to the next catch.
			System.out
					.println("**Fatal** **Error** - export file not found. file = "
							+ fileName);
			status = false;
		} catch (Exception e) {
			System.out.println("**Fatal** **Error** - " + e.toString());
			status = false;
		} finally {
			// Closes again in finally for the failure paths; closing these already-closed streams
			// on success has no effect.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
		}

		return status;
	}

	/**
	 * One school group of the report: fund and school labels plus three lists. The lists hold the
	 * program, sequence and school rows, the indirect detail rows, and the reconciliation row,
	 * which only school "0000" receives.
	 */
	public class ReportBean {

		private String fund = "";
		private String fundDescription = "Unknown";
		private String school = "";
		private String schoolDescription = "Unknown";

		/**
		 * The lists start empty and grow through the matching ...Add methods during
		 * processGroupTotals.
		 */
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		private Collection<ReportBean3> indirect = new LinkedList<ReportBean3>();
		private Collection<ReportBean4> afr = new LinkedList<ReportBean4>();

		public ReportBean() {

		}

		/**
		 * Message-only bean; the other labels keep their defaults.
		 */
		public ReportBean(String msg1) {
			this.schoolDescription = msg1;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getFundDescription() {
			return fundDescription;
		}

		public void setFundDescription(String fundDescription) {
			this.fundDescription = fundDescription;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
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

		/**
		 * Adds one row to detail; setDetail instead replaces the whole list.
		 */
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}

		public Collection<ReportBean3> getIndirect() {
			return indirect;
		}

		public void setIndirect(Collection<ReportBean3> indirect) {
			this.indirect = indirect;
		}

		public void setIndirectAdd(ReportBean3 line) {
			this.indirect.add(line);
		}

		public Collection<ReportBean4> getAfr() {
			return afr;
		}

		public void setAfr(Collection<ReportBean4> afr) {
			this.afr = afr;
		}

		public void setAfrAdd(ReportBean4 line) {
			this.afr.add(line);
		}

	}

	/**
	 * One amount row of a school group: a program, sequence or school total, or a food service or
	 * transportation row. Every Long setter caps values above 9999999999 at that value and leaves
	 * negative values unchanged.
	 */
	public class ReportBean2 {

		private String pgm = "";
		private String name = "";

		private Long dirSalary = 0L;
		private Long dirBenefit = 0L;
		private Long dirPurchase = 0L;
		private Long dirMatSup = 0L;
		private Long dirOther = 0L;
		private Long dirCapital = 0L;
		/**
		 * Filled by setCalcFields from the six direct amounts.
		 */
		private Long dirTotal = 0L;
		private Long schlIndirect = 0L;
		/**
		 * Filled by setCalcFields: direct total plus school indirect.
		 */
		private Long schlCost = 0L;
		private Long distIndirect = 0L;

		/**
		 * Filled by setCalcFields: school cost plus district indirect.
		 */
		private Long total = 0L;

		public ReportBean2() {
		}

		public ReportBean2(String msg1) {
			this.name = msg1;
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

		public Long getDirSalary() {
			return dirSalary;
		}

		/**
		 * Cap example: 12345678901 is stored as 9999999999; Long.compareTo returns 1 only when the
		 * value is larger.
		 */
		public void setDirSalary(Long dirSalary) {
			if (dirSalary.compareTo(new Long("9999999999")) == 1) {
				this.dirSalary = new Long("9999999999");
			} else {
				this.dirSalary = dirSalary;
			}
		}

		public Long getDirBenefit() {
			return dirBenefit;
		}

		public void setDirBenefit(Long dirBenefit) {
			if (dirBenefit.compareTo(new Long("9999999999")) == 1) {
				this.dirBenefit = new Long("9999999999");
			} else {
				this.dirBenefit = dirBenefit;
			}
		}

		public Long getDirPurchase() {
			return dirPurchase;
		}

		public void setDirPurchase(Long dirPurchase) {
			if (dirPurchase.compareTo(new Long("9999999999")) == 1) {
				this.dirPurchase = new Long("9999999999");
			} else {
				this.dirPurchase = dirPurchase;
			}
		}

		public Long getDirMatSup() {
			return dirMatSup;
		}

		public void setDirMatSup(Long dirMatSup) {
			if (dirMatSup.compareTo(new Long("9999999999")) == 1) {
				this.dirMatSup = new Long("9999999999");
			} else {
				this.dirMatSup = dirMatSup;
			}
		}

		public Long getDirOther() {
			return dirOther;
		}

		public void setDirOther(Long dirOther) {
			if (dirOther.compareTo(new Long("9999999999")) == 1) {
				this.dirOther = new Long("9999999999");
			} else {
				this.dirOther = dirOther;
			}
		}

		public Long getDirCapital() {
			return dirCapital;
		}

		public void setDirCapital(Long dirCapital) {
			if (dirCapital.compareTo(new Long("9999999999")) == 1) {
				this.dirCapital = new Long("9999999999");
			} else {
				this.dirCapital = dirCapital;
			}
		}

		public Long getDirTotal() {
			return dirTotal;
		}

		public void setDirTotal(Long dirTotal) {
			if (dirTotal.compareTo(new Long("9999999999")) == 1) {
				this.dirTotal = new Long("9999999999");
			} else {
				this.dirTotal = dirTotal;
			}
		}

		public Long getSchlIndirect() {
			return schlIndirect;
		}

		public void setSchlIndirect(Long schlIndirect) {
			if (schlIndirect.compareTo(new Long("9999999999")) == 1) {
				this.schlIndirect = new Long("9999999999");
			} else {
				this.schlIndirect = schlIndirect;
			}
		}

		public Long getSchlCost() {
			return schlCost;
		}

		public void setSchlCost(Long schlCost) {
			if (schlCost.compareTo(new Long("9999999999")) == 1) {
				this.schlCost = new Long("9999999999");
			} else {
				this.schlCost = schlCost;
			}
		}

		public Long getDistIndirect() {
			return distIndirect;
		}

		public void setDistIndirect(Long distIndirect) {
			if (distIndirect.compareTo(new Long("9999999999")) == 1) {
				this.distIndirect = new Long("9999999999");
			} else {
				this.distIndirect = distIndirect;
			}
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			if (total.compareTo(new Long("9999999999")) == 1) {
				this.total = new Long("9999999999");
			} else {
				this.total = total;
			}
		}

		/**
		 * Derives the three total columns from the stored amounts: dirTotal is the sum of the six
		 * direct amounts, schlCost adds school indirect, and total adds district indirect.
		 * Example: salary 100 and benefit 20 give 120, school indirect 30 makes 150, and district
		 * indirect 10 makes 160. Each sum is built from the uncapped running value, so a capped
		 * dirTotal does not lower schlCost.
		 */
		public void setCalcFields() {
			Long calculate = 0l;

			calculate = dirSalary + dirBenefit + dirPurchase + dirMatSup
					+ dirOther + dirCapital;
			setDirTotal(calculate);

			calculate = calculate + schlIndirect;
			setSchlCost(calculate);

			calculate = calculate + distIndirect;
			setTotal(calculate);

		}

	}

	/**
	 * Indirect detail row: function code, label, rounded amount and school id; setAmount caps
	 * values as ReportBean2 does.
	 */
	public class ReportBean3 {

		private String func = "";
		private String name = "";
		private Long amount = 0L;
		private String school = "";

		public ReportBean3() {
		}

		public ReportBean3 getMe() {
			return this;
		}

		public String getFunc() {
			return func;
		}

		public void setFunc(String func) {
			this.func = func;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Long getAmount() {
			return amount;
		}

		public void setAmount(Long amount) {
			if (amount.compareTo(new Long("9999999999")) == 1) {
				this.amount = new Long("9999999999");
			} else {
				this.amount = amount;
			}
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

	}

	/**
	 * Reconciliation row for school "0000": the table "99999" columns, the computed cost total,
	 * the table total and their signed difference, each capped at 9999999999 on the high side
	 * only.
	 */
	public class ReportBean4 {

		private Long other = 0L;
		private Long preK = 0L;
		private Long capital = 0L;
		private Long cmtySrvc = 0L;
		private Long debt = 0L;
		private Long fedIndirect = 0L;
		private Long charter = 0L;
		private Long costTotal = 0L;
		private Long afrTotal = 0L;
		/**
		 * Set from costTotal minus afrTotal, so it is negative when the table total is larger.
		 */
		private Long difference = 0L;

		public ReportBean4() {
		}

		public ReportBean4 getMe() {
			return this;
		}

		public Long getOther() {
			return other;
		}

		public void setOther(Long other) {
			if (other.compareTo(new Long("9999999999")) == 1) {
				this.other = new Long("9999999999");
			} else {
				this.other = other;
			}
		}

		public Long getPreK() {
			return preK;
		}

		public void setPreK(Long preK) {
			if (preK.compareTo(new Long("9999999999")) == 1) {
				this.preK = new Long("9999999999");
			} else {
				this.preK = preK;
			}
		}

		public Long getCapital() {
			return capital;
		}

		public void setCapital(Long capital) {
			if (capital.compareTo(new Long("9999999999")) == 1) {
				this.capital = new Long("9999999999");
			} else {
				this.capital = capital;
			}
		}

		public Long getCmtySrvc() {
			return cmtySrvc;
		}

		public void setCmtySrvc(Long cmtySrvc) {
			if (cmtySrvc.compareTo(new Long("9999999999")) == 1) {
				this.cmtySrvc = new Long("9999999999");
			} else {
				this.cmtySrvc = cmtySrvc;
			}
		}

		public Long getDebt() {
			return debt;
		}

		public void setDebt(Long debt) {
			if (debt.compareTo(new Long("9999999999")) == 1) {
				this.debt = new Long("9999999999");
			} else {
				this.debt = debt;
			}
		}

		public Long getFedIndirect() {
			return fedIndirect;
		}

		public void setFedIndirect(Long fedIndirect) {
			if (fedIndirect.compareTo(new Long("9999999999")) == 1) {
				this.fedIndirect = new Long("9999999999");
			} else {
				this.fedIndirect = fedIndirect;
			}
		}

		public Long getCharter() {
			return charter;
		}

		public void setCharter(Long charter) {
			if (charter.compareTo(new Long("9999999999")) == 1) {
				this.charter = new Long("9999999999");
			} else {
				this.charter = charter;
			}
		}

		public Long getCostTotal() {
			return costTotal;
		}

		public void setCostTotal(Long costTotal) {
			if (costTotal.compareTo(new Long("9999999999")) == 1) {
				this.costTotal = new Long("9999999999");
			} else {
				this.costTotal = costTotal;
			}
		}

		public Long getAfrTotal() {
			return afrTotal;
		}

		public void setAfrTotal(Long afrTotal) {
			if (afrTotal.compareTo(new Long("9999999999")) == 1) {
				this.afrTotal = new Long("9999999999");
			} else {
				this.afrTotal = afrTotal;
			}
		}

		public Long getDifference() {
			return difference;
		}

		/**
		 * The cap is on the high side only, so a negative difference such as -50 is kept.
		 */
		public void setDifference(Long difference) {
			if (difference.compareTo(new Long("9999999999")) == 1) {
				this.difference = new Long("9999999999");
			} else {
				this.difference = difference;
			}
		}

	}

	/**
	 * One input record with its five sort keys and its amounts. compareTo orders by fiscal year,
	 * fund, school, sequence and program, and fillReport's break logic relies on that order.
	 * Amounts stay as BigDecimal until a group row rounds them.
	 */
	public class SortBean implements Comparable<SortBean> {

		private String fiscalYear = "";
		private String fund = "";
		private String school = "";
		private String sequence = "";
		private String pgm = "";

		private BigDecimal dirSalary = BigDecimal.ZERO;
		private BigDecimal dirBenefit = BigDecimal.ZERO;
		private BigDecimal dirPurchase = BigDecimal.ZERO;
		private BigDecimal dirMatSup = BigDecimal.ZERO;
		private BigDecimal dirOther = BigDecimal.ZERO;
		private BigDecimal dirCapital = BigDecimal.ZERO;
		private BigDecimal schlIndirect = BigDecimal.ZERO;
		private BigDecimal distIndirect = BigDecimal.ZERO;

		private BigDecimal sI6100 = BigDecimal.ZERO;
		private BigDecimal sI6200 = BigDecimal.ZERO;
		private BigDecimal sI6300 = BigDecimal.ZERO;
		private BigDecimal sI6400 = BigDecimal.ZERO;
		private BigDecimal sI6500 = BigDecimal.ZERO;
		private BigDecimal sI7300 = BigDecimal.ZERO;
		private BigDecimal sI7400 = BigDecimal.ZERO;
		private BigDecimal sI7600 = BigDecimal.ZERO;
		private BigDecimal sI7700 = BigDecimal.ZERO;
		private BigDecimal sI7800 = BigDecimal.ZERO;
		private BigDecimal sI7900 = BigDecimal.ZERO;
		private BigDecimal sI8100 = BigDecimal.ZERO;
		private BigDecimal sI8200 = BigDecimal.ZERO;

		private BigDecimal dI6100 = BigDecimal.ZERO;
		private BigDecimal dI6200 = BigDecimal.ZERO;
		private BigDecimal dI6300 = BigDecimal.ZERO;
		private BigDecimal dI6400 = BigDecimal.ZERO;
		private BigDecimal dI6500 = BigDecimal.ZERO;
		private BigDecimal dI7100 = BigDecimal.ZERO;
		private BigDecimal dI7200 = BigDecimal.ZERO;
		private BigDecimal dI7400 = BigDecimal.ZERO;
		private BigDecimal dI7500 = BigDecimal.ZERO;
		private BigDecimal dI7600 = BigDecimal.ZERO;
		private BigDecimal dI7700 = BigDecimal.ZERO;
		private BigDecimal dI7800 = BigDecimal.ZERO;
		private BigDecimal dI7900 = BigDecimal.ZERO;
		private BigDecimal dI8100 = BigDecimal.ZERO;
		private BigDecimal dI8200 = BigDecimal.ZERO;

		/**
		 * true only for beans from the CostData constructor; prevCharter reads it from the first
		 * record of each school group.
		 */
		private Boolean charter = false;

		public SortBean() {

		}

		/*
		 * Copy Constructor
		 */
		public SortBean(SortBean old) {

			// Copies the keys and every amount but not charter, which stays false, so the "0000"
			// duplicates are never charter.
			this.fiscalYear = old.getFiscalYear();
			this.fund = old.getFund();
			this.school = old.getSchool();
			this.sequence = old.getSequence();
			this.pgm = old.getPgm();

			this.dirSalary = old.getDirSalary();
			this.dirBenefit = old.getDirBenefit();
			this.dirPurchase = old.getDirPurchase();
			this.dirMatSup = old.getDirMatSup();
			this.dirOther = old.getDirOther();
			this.dirCapital = old.getDirCapital();

			this.schlIndirect = old.getSchlIndirect();
			this.distIndirect = old.getDistIndirect();

			this.sI6100 = old.getSI6100();
			this.sI6200 = old.getSI6200();
			this.sI6300 = old.getSI6300();
			this.sI6400 = old.getSI6400();
			this.sI6500 = old.getSI6500();
			this.sI7300 = old.getSI7300();
			this.sI7400 = old.getSI7400();
			this.sI7600 = old.getSI7600();
			this.sI7700 = old.getSI7700();
			this.sI7800 = old.getSI7800();
			this.sI7900 = old.getSI7900();
			this.sI8100 = old.getSI8100();
			this.sI8200 = old.getSI8200();

			this.dI6100 = old.getDI6100();
			this.dI6200 = old.getDI6200();
			this.dI6300 = old.getDI6300();
			this.dI6400 = old.getDI6400();
			this.dI6500 = old.getDI6500();
			this.dI7100 = old.getDI7100();
			this.dI7200 = old.getDI7200();
			this.dI7400 = old.getDI7400();
			this.dI7500 = old.getDI7500();
			this.dI7600 = old.getDI7600();
			this.dI7700 = old.getDI7700();
			this.dI7800 = old.getDI7800();
			this.dI7900 = old.getDI7900();
			this.dI8100 = old.getDI8100();
			this.dI8200 = old.getDI8200();

		}

		/*
		 * ReportWork Constructor
		 */
		public SortBean(ReportWork dbData) {

			// Builds a bean from a ReportWork row, turning the school and program OIDs into ids
			// through the lookup maps.
			this.fiscalYear = dbData.getYear();
			this.fund = dbData.getFund();
			// An OID missing from the school map gives "Unknown", which sorts after ids that start
			// with a digit.
			this.school = getSchoolValue(dbData.getSchool());
			if (this.school.equals("")) {
				this.school = "Unknown";
			}
			// The sequence is looked up with the row's program value in the FEFP-OID-keyed
			// sequence map, giving "" if absent; a program id of "" becomes "Unknown".
			this.sequence = getSequenceValue(dbData.getPgm());
			this.pgm = getPgmValue(dbData.getPgm());
			if (this.pgm.equals("")) {
				this.pgm = "Unknown";
			}

			this.dirSalary = dbData.getDirSalary();
			this.dirBenefit = dbData.getDirBenefit();
			this.dirPurchase = dbData.getDirPurchase();
			this.dirMatSup = dbData.getDirMatSup();
			this.dirOther = dbData.getDirOther();
			this.dirCapital = dbData.getDirCapital();

			// School indirect sums 11 of the 13 SI functions, leaving out 7600 and 7800, which the
			// report shows on their own rows.
			this.schlIndirect = dbData.getSI6100();
			this.schlIndirect = this.schlIndirect.add(dbData.getSI6200());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI6300());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI6400());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI6500());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI7300());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI7400());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI7700());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI7900());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI8100());
			this.schlIndirect = this.schlIndirect.add(dbData.getSI8200());

			// District indirect sums 13 of the 15 DI functions, likewise leaving out 7600 and
			// 7800.
			this.distIndirect = dbData.getDI6100();
			this.distIndirect = this.distIndirect.add(dbData.getDI6200());
			this.distIndirect = this.distIndirect.add(dbData.getDI6300());
			this.distIndirect = this.distIndirect.add(dbData.getDI6400());
			this.distIndirect = this.distIndirect.add(dbData.getDI6500());
			this.distIndirect = this.distIndirect.add(dbData.getDI7100());
			this.distIndirect = this.distIndirect.add(dbData.getDI7200());
			this.distIndirect = this.distIndirect.add(dbData.getDI7400());
			this.distIndirect = this.distIndirect.add(dbData.getDI7500());
			this.distIndirect = this.distIndirect.add(dbData.getDI7700());
			this.distIndirect = this.distIndirect.add(dbData.getDI7900());
			this.distIndirect = this.distIndirect.add(dbData.getDI8100());
			this.distIndirect = this.distIndirect.add(dbData.getDI8200());

			// The per-function values are also kept one by one for the school-level detail and the
			// export.
			this.sI6100 = dbData.getSI6100();
			this.sI6200 = dbData.getSI6200();
			this.sI6300 = dbData.getSI6300();
			this.sI6400 = dbData.getSI6400();
			this.sI6500 = dbData.getSI6500();
			this.sI7300 = dbData.getSI7300();
			this.sI7400 = dbData.getSI7400();
			this.sI7600 = dbData.getSI7600();
			this.sI7700 = dbData.getSI7700();
			this.sI7800 = dbData.getSI7800();
			this.sI7900 = dbData.getSI7900();
			this.sI8100 = dbData.getSI8100();
			this.sI8200 = dbData.getSI8200();

			this.dI6100 = dbData.getDI6100();
			this.dI6200 = dbData.getDI6200();
			this.dI6300 = dbData.getDI6300();
			this.dI6400 = dbData.getDI6400();
			this.dI6500 = dbData.getDI6500();
			this.dI7100 = dbData.getDI7100();
			this.dI7200 = dbData.getDI7200();
			this.dI7400 = dbData.getDI7400();
			this.dI7500 = dbData.getDI7500();
			this.dI7600 = dbData.getDI7600();
			this.dI7700 = dbData.getDI7700();
			this.dI7800 = dbData.getDI7800();
			this.dI7900 = dbData.getDI7900();
			this.dI8100 = dbData.getDI8100();
			this.dI8200 = dbData.getDI8200();

		}

		/*
		 * CostData Constructor
		 */
		public SortBean(CostData dbData, String defaultPgm) {

			// Builds a charter bean from a CostData row. Amount columns are mapped by control
			// number, and a control number outside the cases below leaves all amounts zero.
			this.fiscalYear = dbData.getYear();
			this.fund = dbData.getFund();
			this.school = getSchoolValue(dbData.getSchool());
			if (this.school.equals("")) {
				this.school = "Unknown";
			}
			// Program 0 means the row has no program: it takes defaultPgm and sequence "1".
			if (dbData.getPgm().intValue() != 0) {
				this.sequence = getSequenceValue(dbData.getPgm());
				this.pgm = getPgmValue(dbData.getPgm());
				if (this.pgm.equals("")) {
					this.pgm = "Unknown";
				}
			} else {
				this.pgm = defaultPgm;
				this.sequence = "1";
			}
			this.charter = true;

			// Control "4000" fills school 6100 to 6400. If an amount has a fraction, longValue
			// drops it rather than rounding.
			if (dbData.getControlNumber().equals("4000")) {
				this.sI6100 = new BigDecimal(dbData.getAmount1().longValue());
				this.sI6200 = new BigDecimal(dbData.getAmount2().longValue());
				this.sI6300 = new BigDecimal(dbData.getAmount3().longValue());
				this.sI6400 = new BigDecimal(dbData.getAmount4().longValue());
			}

			// Control "4001" fills 6500 and 7300 as school amounts, and 7100 and 7200 as district
			// amounts.
			if (dbData.getControlNumber().equals("4001")) {
				this.sI6500 = new BigDecimal(dbData.getAmount1().longValue());
				this.dI7100 = new BigDecimal(dbData.getAmount2().longValue());
				this.dI7200 = new BigDecimal(dbData.getAmount3().longValue());
				this.sI7300 = new BigDecimal(dbData.getAmount4().longValue());
			}

			// Control "4002" puts 7500 in the district slot and 7400, 7600 and 7700 in school
			// slots; "4003" below fills 7800, 7900, 8100 and 8200.
			if (dbData.getControlNumber().equals("4002")) {
				this.sI7400 = new BigDecimal(dbData.getAmount1().longValue());
				this.dI7500 = new BigDecimal(dbData.getAmount2().longValue());
				this.sI7600 = new BigDecimal(dbData.getAmount3().longValue());
				this.sI7700 = new BigDecimal(dbData.getAmount4().longValue());
			}
			if (dbData.getControlNumber().equals("4003")) {
				this.sI7800 = new BigDecimal(dbData.getAmount1().longValue());
				this.sI7900 = new BigDecimal(dbData.getAmount2().longValue());
				this.sI8100 = new BigDecimal(dbData.getAmount3().longValue());
				this.sI8200 = new BigDecimal(dbData.getAmount4().longValue());
			}

			// Any control number starting with "5" carries the six direct amounts and the school
			// indirect in amounts 1 to 7; distIndirect stays zero for charter beans.
			if (dbData.getControlNumber().startsWith("5")) {
				this.dirSalary = new BigDecimal(dbData.getAmount1().longValue());
				this.dirBenefit = new BigDecimal(dbData.getAmount2().longValue());
				this.dirPurchase = new BigDecimal(dbData.getAmount3().longValue());
				this.dirMatSup = new BigDecimal(dbData.getAmount4().longValue());
				this.dirOther = new BigDecimal(dbData.getAmount5().longValue());
				this.dirCapital = new BigDecimal(dbData.getAmount6().longValue());
				this.schlIndirect = new BigDecimal(dbData.getAmount7().longValue());
			}

		}

		/*
		 * String Constructor
		 */
		public SortBean(String msg1, String msg2, String msg3) {
			// Used only for error beans: fund, school and sequence carry the fixed markers and the
			// exception text, with an empty year and program.
			this.fund = msg1;
			this.school = msg2;
			this.sequence = msg3;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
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

		public String getSequence() {
			return sequence;
		}

		public void setSequence(String sequence) {
			this.sequence = sequence;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public BigDecimal getDirSalary() {
			return dirSalary;
		}

		public void setDirSalary(BigDecimal dirSalary) {
			this.dirSalary = dirSalary;
		}

		public BigDecimal getDirBenefit() {
			return dirBenefit;
		}

		public void setDirBenefit(BigDecimal dirBenefit) {
			this.dirBenefit = dirBenefit;
		}

		public BigDecimal getDirPurchase() {
			return dirPurchase;
		}

		public void setDirPurchase(BigDecimal dirPurchase) {
			this.dirPurchase = dirPurchase;
		}

		public BigDecimal getDirMatSup() {
			return dirMatSup;
		}

		public void setDirMatSup(BigDecimal dirMatSup) {
			this.dirMatSup = dirMatSup;
		}

		public BigDecimal getDirOther() {
			return dirOther;
		}

		public void setDirOther(BigDecimal dirOther) {
			this.dirOther = dirOther;
		}

		public BigDecimal getDirCapital() {
			return dirCapital;
		}

		public void setDirCapital(BigDecimal dirCapital) {
			this.dirCapital = dirCapital;
		}

		public BigDecimal getSchlIndirect() {
			return schlIndirect;
		}

		public void setSchlIndirect(BigDecimal schlIndirect) {
			this.schlIndirect = schlIndirect;
		}

		public BigDecimal getDistIndirect() {
			return distIndirect;
		}

		public void setDistIndirect(BigDecimal distIndirect) {
			this.distIndirect = distIndirect;
		}

		public BigDecimal getSI6100() {
			return sI6100;
		}

		public void setSI6100(BigDecimal sI6100) {
			this.sI6100 = sI6100;
		}

		public BigDecimal getSI6200() {
			return sI6200;
		}

		public void setSI6200(BigDecimal sI6200) {
			this.sI6200 = sI6200;
		}

		public BigDecimal getSI6300() {
			return sI6300;
		}

		public void setSI6300(BigDecimal sI6300) {
			this.sI6300 = sI6300;
		}

		public BigDecimal getSI6400() {
			return sI6400;
		}

		public void setSI6400(BigDecimal sI6400) {
			this.sI6400 = sI6400;
		}

		public BigDecimal getSI6500() {
			return sI6500;
		}

		public void setSI6500(BigDecimal sI6500) {
			this.sI6500 = sI6500;
		}

		public BigDecimal getSI7300() {
			return sI7300;
		}

		public void setSI7300(BigDecimal sI7300) {
			this.sI7300 = sI7300;
		}

		public BigDecimal getSI7400() {
			return sI7400;
		}

		public void setSI7400(BigDecimal sI7400) {
			this.sI7400 = sI7400;
		}

		public BigDecimal getSI7600() {
			return sI7600;
		}

		public void setSI7600(BigDecimal sI7600) {
			this.sI7600 = sI7600;
		}

		public BigDecimal getSI7700() {
			return sI7700;
		}

		public void setSI7700(BigDecimal sI7700) {
			this.sI7700 = sI7700;
		}

		public BigDecimal getSI7800() {
			return sI7800;
		}

		public void setSI7800(BigDecimal sI7800) {
			this.sI7800 = sI7800;
		}

		public BigDecimal getSI7900() {
			return sI7900;
		}

		public void setSI7900(BigDecimal sI7900) {
			this.sI7900 = sI7900;
		}

		public BigDecimal getSI8100() {
			return sI8100;
		}

		public void setSI8100(BigDecimal sI8100) {
			this.sI8100 = sI8100;
		}

		public BigDecimal getSI8200() {
			return sI8200;
		}

		public void setSI8200(BigDecimal sI8200) {
			this.sI8200 = sI8200;
		}

		public BigDecimal getDI6100() {
			return dI6100;
		}

		public void setDI6100(BigDecimal dI6100) {
			this.dI6100 = dI6100;
		}

		public BigDecimal getDI6200() {
			return dI6200;
		}

		public void setDI6200(BigDecimal dI6200) {
			this.dI6200 = dI6200;
		}

		public BigDecimal getDI6300() {
			return dI6300;
		}

		public void setDI6300(BigDecimal dI6300) {
			this.dI6300 = dI6300;
		}

		public BigDecimal getDI6400() {
			return dI6400;
		}

		public void setDI6400(BigDecimal dI6400) {
			this.dI6400 = dI6400;
		}

		public BigDecimal getDI6500() {
			return dI6500;
		}

		public void setDI6500(BigDecimal dI6500) {
			this.dI6500 = dI6500;
		}

		public BigDecimal getDI7100() {
			return dI7100;
		}

		public void setDI7100(BigDecimal dI7100) {
			this.dI7100 = dI7100;
		}

		public BigDecimal getDI7200() {
			return dI7200;
		}

		public void setDI7200(BigDecimal dI7200) {
			this.dI7200 = dI7200;
		}

		public BigDecimal getDI7400() {
			return dI7400;
		}

		public void setDI7400(BigDecimal dI7400) {
			this.dI7400 = dI7400;
		}

		public BigDecimal getDI7500() {
			return dI7500;
		}

		public void setDI7500(BigDecimal dI7500) {
			this.dI7500 = dI7500;
		}

		public BigDecimal getDI7600() {
			return dI7600;
		}

		public void setDI7600(BigDecimal dI7600) {
			this.dI7600 = dI7600;
		}

		public BigDecimal getDI7700() {
			return dI7700;
		}

		public void setDI7700(BigDecimal dI7700) {
			this.dI7700 = dI7700;
		}

		public BigDecimal getDI7800() {
			return dI7800;
		}

		public void setDI7800(BigDecimal dI7800) {
			this.dI7800 = dI7800;
		}

		public BigDecimal getDI7900() {
			return dI7900;
		}

		public void setDI7900(BigDecimal dI7900) {
			this.dI7900 = dI7900;
		}

		public BigDecimal getDI8100() {
			return dI8100;
		}

		public void setDI8100(BigDecimal dI8100) {
			this.dI8100 = dI8100;
		}

		public BigDecimal getDI8200() {
			return dI8200;
		}

		public void setDI8200(BigDecimal dI8200) {
			this.dI8200 = dI8200;
		}

		public Boolean getCharter() {
			return charter;
		}

		public void setCharter(Boolean charter) {
			this.charter = charter;
		}

		/**
		 * Compares with String.compareTo, so ids order by character rather than by number: "10"
		 * sorts before "9".
		 */
		@Override
		public int compareTo(SortBean n) {
			int compare = this.fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) {
				return compare;
			}
			compare = this.fund.compareTo(n.fund);
			if (compare != 0) {
				return compare;
			}
			compare = this.school.compareTo(n.school);
			if (compare != 0) {
				return compare;
			}
			compare = this.sequence.compareTo(n.sequence);
			if (compare != 0) {
				return compare;
			}
			compare = this.pgm.compareTo(n.pgm);
			if (compare != 0) {
				return compare;
			}
			return compare;
		}

		/**
		 * Pipe-separated keys with a trailing newline.
		 */
		@Override
		public String toString() {
			return new StringBuilder().append(fiscalYear).append("|")
					.append(fund).append("|").append(school).append("|")
					.append(sequence).append("|").append(pgm).append("\n")
					.toString();
		}
	}

	/**
	 * Sums staff by program OID over every AttributeBase row for the year, whatever the school.
	 * Example: rows of 2.5 and 1.5 for one program give 4.0.
	 */
	private HashMap<Integer, BigDecimal> getStaffList() {
		HashMap<Integer, BigDecimal> list = new HashMap<Integer, BigDecimal>();
		BigDecimal current = BigDecimal.ZERO;
		Collection<AttributeBase> data = AttributeBase
				.loadAllAttributeBases(rqtYear);
		for (AttributeBase row : data) {
			if (!list.containsKey(row.getPgm())) {
				list.put(row.getPgm(), row.getStaff());
			} else {
				current = list.get(row.getPgm());
				list.put(row.getPgm(), row.getStaff().add(current));
			}
		}
		return list;
	}

	/**
	 * Returns zero for a program OID with no attribute rows.
	 */
	private BigDecimal getStaffValue(Integer oid) {
		BigDecimal value = BigDecimal.ZERO;

		if (staff0000.get(oid) != null) {
			value = staff0000.get(oid);
		}
		return value;
	}

	/**
	 * Maps FEFP OID to program id for the year; a later row with the same OID replaces an earlier
	 * one.
	 */
	private HashMap<Integer, String> getPgmList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
		for (FEFP row : data) {
			list.put(row.getOID(), row.getId());
		}

		return list;
	}

	/**
	 * Returns "" for an unknown OID.
	 */
	private String getPgmValue(Integer oid) {
		String value = "";

		if (pgmList.get(oid) != null) {
			value = pgmList.get(oid);
		}
		// Program "121" is reported under "120", so both land in the same program group and export
		// record.
		if (value.equals("121")) {
			value = "120";
		}
		return value;
	}

	/**
	 * Maps each FEFP OID to the id of its report sequence, loaded by the FEFP's sequence OID, or
	 * to "Unknown" when none is found; ReportSequence.load runs once per FEFP row.
	 */
	private HashMap<Integer, String> getSequenceList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
		for (FEFP row : data) {
			ReportSequence reportSequence = ReportSequence.load(row
					.getReportSeqOid().intValue());
			if (reportSequence == null) {
				list.put(row.getOID(), "Unknown");
			} else {
				list.put(row.getOID(), reportSequence.getId());
			}
		}

		return list;
	}

	/**
	 * Returns "" for an OID not in the map.
	 */
	private String getSequenceValue(Integer oid) {
		String value = "";

		if (rprtSeqList.get(oid) != null) {
			value = rprtSeqList.get(oid);
		}

		return value;
	}

	/**
	 * Creates the year's code tables "99999" and "99998" when missing, with fixed names,
	 * abbreviations and fund type "1"; existing tables are left as they are.
	 */
	private void confirmSpecialTable() {
		CodeTable table99999 = CodeTable.load(rqtYear, "99999");
		if (table99999 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99999");
			newTable.setName("Form 6 - System Table");
			newTable.setAbbr("Form 6");
			newTable.setFundType("1");
			newTable.save();
		}

		CodeTable table99998 = CodeTable.load(rqtYear, "99998");
		if (table99998 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99998");
			newTable.setName("Form 7 - System Table");
			newTable.setAbbr("Form 7");
			newTable.setFundType("1");
			newTable.save();
		}

	}

	/**
	 * Maps code table OID to table id; selectReportWork uses it to spot "99999" rows.
	 */
	private HashMap<Integer, String> getTableList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
		for (CodeTable row : data) {
			list.put(row.getOID(), row.getId());
		}

		return list;
	}

	/**
	 * Returns "" for an unknown OID, which never equals "99999", so such rows pass that check.
	 */
	private String getTableValue(Integer oid) {
		String value = "";

		if (tableList.get(oid) != null) {
			value = tableList.get(oid);
		}

		return value;
	}

	/**
	 * Maps school OID to school id, the value used for sorting and for the school filter.
	 */
	private HashMap<Integer, String> getSchoolList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<School> data = School.loadAllSchools(rqtYear);
		for (School row : data) {
			list.put(row.getOID(), row.getId());
		}

		return list;
	}

	/**
	 * Returns "" for an unknown OID, which callers turn into "Unknown" or a failed filter.
	 */
	private String getSchoolValue(Integer oid) {
		String value = "";

		if (schoolList.get(oid) != null) {
			value = schoolList.get(oid);
		}
		return value;
	}
}
