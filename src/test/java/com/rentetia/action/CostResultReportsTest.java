/*
 * Runs the cost distribution batch reports end to end through CostDistributionReports. setUp
 * builds one year of district data: install settings, a report sequence, one code table, two
 * schools, two FEFP programs, Form 4A district rows, a Form 6 row, and Form 5 rows with percent
 * and attribute rows for every school/program pair. Most tests first call calculate(), which runs
 * CostCalculator in mode P so ReportWork rows exist. They then run one report through run(), which
 * waits for the batch to finish, and read its text through output(), which also checks the
 * report's log status.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Properties;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.PercentTable;
import com.rentetia.model.ReportLog;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.ReportWork;
import com.rentetia.model.School;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class CostResultReportsTest {
	private static final String YEAR = TestSupport.YEAR;
	private HttpSession session;
	private ServletContext servletContext;
	/**
	 * OID of the single code table; every cost, percent and ReportWork row in these tests points
	 * at it.
	 */
	private Integer table;
	/**
	 * Index 0 holds Alpha ("0100") and program 101, index 1 holds Beta ("0200") and program 102;
	 * cost() takes 1-based positions into these arrays.
	 */
	private Integer[] schools = new Integer[2];
	private Integer[] pgms = new Integer[2];

	@Before
	public void setUp() throws Exception {
		// Clearing these tables first means each test sees only the rows built below.
		TestSupport.clean("School", "CodeTable", "ReportSequence", "FEFP", "AttributeBase", "PercentTable", "CostData", "ReportWork", "Status");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		// PC34 writes its export file and Capor reads the uploaded revenue file under this path,
		// so it must exist before any report runs.
		new File(Properties.getUploadPath(servletContext)).mkdirs();
		Install install = Install.load(YEAR);
		install.setDist("13");
		install.setCostSalaryLow(1000);
		install.setCostSalaryHigh(2000);
		install.setCostIndirect(50);
		install.setCostDistrict(50);
		install.save();
		ReportSequence sequence = new ReportSequence();
		sequence.setYear(YEAR);
		sequence.setId("1");
		sequence.setName("Basic Programs");
		sequence.save();
		CodeTable code = new CodeTable();
		code.setYear(YEAR);
		code.setId("01000");
		code.setName("Instruction");
		code.setFundType("1");
		code.save();
		table = code.getOID();
		for (int i = 0; i < 2; i++) {
			School school = new School();
			school.setYear(YEAR);
			// For i = 0 this gives "0100" and for i = 1 it gives "0200"; the FEFP ids below become
			// "101" and "102".
			school.setId("0" + (i + 1) + "00");
			school.setName(i == 0 ? "Alpha" : "Beta");
			school.save();
			schools[i] = school.getOID();
			FEFP fefp = new FEFP();
			fefp.setYear(YEAR);
			fefp.setId("10" + (i + 1));
			fefp.setName("Basic " + (i + 1));
			fefp.setAbbr("Basic " + (i + 1));
			fefp.setReportSeqOid(sequence.getOID());
			fefp.setHighCostStdt(1000);
			fefp.save();
			pgms[i] = fefp.getOID();
		}
		// Form 4A table rows, one bad control number, and the Form 6 row
		cost(0, 0, "1000", 12000, 2400);
		cost(0, 0, "2000", 400, 0);
		cost(0, 0, "3000", 800, 0);
		cost(0, 0, "3004", 50, 0);
		// cost() has already saved this row, so setting the total and saving again updates the
		// same record; the 16400 total is later expected in the Form 6 ReportWork row.
		CostData form6 = cost(0, 0, "8000", 500, 0);
		form6.setTotal(16400L);
		form6.save();
		// Form 5 school rows (6000, 7000) and program rows (7101, 7102)
		long[][] amounts = {{100, 5000, 1000, 3000, 600, 1000, 200}, {200, 4000, 800, 2000, 400, 1000, 200}};
		String[][] percents = {{"0.6", "0.3", "0.4", "0.2"}, {"0.5", "0.25", "0.5", "0.25"}};
		String[][] attributes = {{"3", "60", "2", "40"}, {"2", "50", "1", "50"}};
		for (int s = 1; s <= 2; s++) {
			long[] a = amounts[s - 1];
			cost(s, 0, "6000", a[0], 0);
			cost(s, 0, "7000", a[1], a[2]);
			cost(s, 1, "7101", a[3], a[4]);
			cost(s, 2, "7102", a[5], a[6]);
			for (int p = 1; p <= 2; p++) {
				PercentTable percent = new PercentTable();
				percent.setYear(YEAR);
				percent.setFund("1");
				percent.setTable(table);
				percent.setSchool(schools[s - 1]);
				percent.setPgm(pgms[p - 1]);
				// Program p takes columns 2p-2 and 2p-1, so for Beta and program 2 the staff share
				// is "0.5" and the all-staff share is "0.25".
				percent.setPgmStaff(percents[s - 1][2 * p - 2]);
				percent.setAllStaff(percents[s - 1][2 * p - 1]);
				percent.save();
				AttributeBase base = new AttributeBase();
				base.setYear(YEAR);
				base.setSchool(schools[s - 1]);
				base.setPgm(pgms[p - 1]);
				// Same layout as the percents; the staff counts 3, 2, 2 and 1 add up to the 8.0000
				// staff total that CostAnalysis reports.
				base.setStaff(attributes[s - 1][2 * p - 2]);
				base.setStudent(attributes[s - 1][2 * p - 1]);
				base.save();
			}
		}
	}

	/**
	 * A school or pgm of 0 stores OID 0, meaning a district-level or school-level row; any other
	 * value is a 1-based position into schools or pgms.
	 */
	private CostData cost(int school, int pgm, String control, long amount1, long amount2) {
		CostData cost = new CostData();
		cost.setYear(YEAR);
		cost.setFund("1");
		cost.setTableNbr(table);
		cost.setSchool(school == 0 ? 0 : schools[school - 1]);
		cost.setPgm(pgm == 0 ? 0 : pgms[pgm - 1]);
		cost.setControlNumber(control);
		cost.setAmount1(amount1);
		cost.setAmount2(amount2);
		cost.save();
		return cost;
	}

	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		// The anonymous subclass hands the page the test servlet context, so it finds the same
		// upload path that setUp created.
		CostDistributionReports page = new CostDistributionReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "CostDistributionReports", params), TestSupport.userSession(session));
		// Actions start their work as a batch; waiting here lets callers read output and
		// ReportWork rows straight away.
		TestSupport.waitForBatch();
		return context;
	}

	private String output(String report) throws Exception {
		String output = TestSupport.output(report);
		// The report's first log entry must also carry status "4" before its output is trusted.
		assertEquals("4", ReportLog.loadFirstClassName(report).getStatus());
		return output;
	}

	private void calculate() throws Exception {
		run("submit", "CostCalculator", "order7", "id", "mode7", "P");
		// Spaces this run more than a second from the next report run.
		Thread.sleep(1100);
	}

	private void assertAmount(String expected, BigDecimal actual) {
		// compareTo ignores scale, so "4500" matches a stored 4500.00, which equals() would
		// reject.
		assertEquals(expected, 0, new BigDecimal(expected).compareTo(actual));
	}

	@Test
	public void costCalculatorCountsInModeEAndWritesReportWorkInModeP() throws Exception {
		VelocityContext context = run("submit", "CostCalculator", "order7", "id", "mode7", "E");
		assertTrue(output("CostCalculator").contains("Total report work file records generated = 5"));
		// Edit mode only counts records: it reports 5 but leaves ReportWork empty.
		assertNull(ReportWork.loadAll(YEAR));
		Thread.sleep(1100);
		context = run("submit", "CostCalculator", "order7", "id", "mode7", "P");
		assertEquals("Y", context.get("status7"));
		String output = output("CostCalculator");
		assertTrue(output.contains("Control # 3004 not processed."));
		assertTrue(output.contains("Total report work file records generated = 5"));
		assertFalse(output.contains("completed normally"));
		// Rows follow the loop's lookup order: i / 2 picks the school and i % 2 the program, so i
		// = 2 is Beta with program 101, expected at 3250 salary and 650 benefit.
		String[][] expected = {{"4500", "900", "180", "240"}, {"2000", "400", "120", "160"}, {"3250", "650", "200", "200"}, {"2250", "450", "200", "200"}};
		for (int i = 0; i < 4; i++) {
			ReportWork work = ReportWork.load(YEAR, "1", table, schools[i / 2], pgms[i % 2]);
			assertAmount(expected[i][0], work.getDirSalary());
			assertAmount(expected[i][1], work.getDirBenefit());
			assertAmount(expected[i][2], work.getSI6100());
			assertAmount(expected[i][3], work.getDI6100());
		}
		// Besides the four school/program rows, the Form 6 amounts land in a row under code table
		// 99999 with school and program 0.
		ReportWork form6 = ReportWork.load(YEAR, "1", CodeTable.load(YEAR, "99999").getOID(), 0, 0);
		assertAmount("500", form6.getOther());
		assertAmount("16400", form6.getTotal());
	}

	@Test
	public void costCalculatorWritesTheLastPercentRowOnce() throws Exception {
		School gamma = new School();
		gamma.setYear(YEAR);
		gamma.setId("0300");
		gamma.setName("Gamma");
		gamma.save();
		// Gamma has a 6000 cost row but no percent or attribute rows, and the count must stay at
		// the base data's 5.
		CostData later = cost(1, 0, "6000", 100, 0);
		later.setSchool(gamma.getOID());
		later.save();
		run("submit", "CostCalculator", "order7", "id", "mode7", "E");
		assertTrue(output("CostCalculator").contains("Total report work file records generated = 5"));
	}

	@Test
	public void costCalculatorWritesPercentRowsOfAYearWithoutCosts() throws Exception {
		// With no cost rows at all, the count of 4 equals the four percent rows (two schools times
		// two programs).
		TestSupport.clean("CostData");
		run("submit", "CostCalculator", "order7", "id", "mode7", "E");
		assertTrue(output("CostCalculator").contains("Total report work file records generated = 4"));
	}

	@Test
	public void costTableReportListsBothSchoolsWithTotalsAndFilters() throws Exception {
		calculate();
		VelocityContext context = run("submit", "CostTableReport", "fund8", "", "table8", "", "school8", "");
		assertEquals("Y", context.get("status8"));
		String output = output("CostTableReport");
		// The list holds sums as well as parts: 5,820 + 2,680 = 8,500 for Alpha, 4,300 + 3,100 =
		// 7,400 for Beta, and 8,500 + 7,400 = 15,900 overall.
		for (String amount : new String[] {"5,820.00", "2,680.00", "4,300.00", "3,100.00", "8,500.00", "7,400.00", "15,900.00"}) {
			assertTrue(amount, output.contains(amount));
		}
		// The Form 6 row under table 99999 must not appear in this report.
		assertFalse(output.contains("99999"));
		Thread.sleep(1100);
		run("submit", "CostTableReport", "fund8", "", "table8", "", "school8", "0200");
		output = output("CostTableReport");
		assertTrue(output.contains("4,300.00"));
		assertFalse(output.contains("5,820.00"));
	}

	@Test
	public void functionalAccountingTotalsEachSchoolAndTheDistrictAsCsv() throws Exception {
		calculate();
		VelocityContext context = run("submit", "FunctionalAccting", "fund9", "", "table9", "", "school9", "", "summary9", "", "csv9", "CSV");
		assertEquals("Y", context.get("status9"));
		String output = output("FunctionalAccting");
		// Each percentage is a share of the school total, e.g. 7800 / 8500 = 91.76 and 300 / 8500
		// = 3.53; the 0000 district line adds the schools, 14400 + 700 + 800 = 15900.
		assertTrue(output.contains("School Total 0100,,7800,,91.76,,300,3.53,,400,4.71,8500"));
		assertTrue(output.contains("School Total 0200,,6600,,89.19,,400,5.41,,400,5.41,7400"));
		assertTrue(output.contains("School Total 0000,,14400,,90.57,,700,4.40,,800,5.03,15900"));
		assertTrue(output.contains("Total Page"));
		assertFalse(output.contains("99999"));
		Thread.sleep(1100);
		run("submit", "FunctionalAccting", "summary9", "Y", "csv9", "CSV");
		output = output("FunctionalAccting");
		assertFalse(output.contains("School Total 0100"));
		assertTrue(output.contains("School Total 0000,,14400"));
	}

	@Test
	public void pc34WritesTheExportFileOnlyInModeP() throws Exception {
		calculate();
		File export = new File(Properties.getUploadPath(servletContext), "export.txt");
		export.delete();
		// In edit mode the status is "E" and no export file is written.
		VelocityContext context = run("submit", "PC34", "fund10", "", "school10", "", "mode10", "E", "csv10", "");
		assertEquals("E", context.get("status10"));
		assertTrue(output("PC34").contains("*File NOT created in Edit Mode*"));
		assertFalse(export.exists());
		Thread.sleep(1100);
		context = run("submit", "PC34", "fund10", "", "school10", "", "mode10", "P", "csv10", "");
		assertEquals("Y", context.get("status10"));
		String output = output("PC34");
		assertTrue(output.contains("Records Exported = 22"));
		assertTrue(output.contains("*Successful Creation of Export File*"));
		String lines = new String(Files.readAllBytes(export.toPath()), "UTF-8");
		assertEquals(22, lines.split("\r\n").length);
		// Each expected line starts with the district "13" set in setUp; the 0000 line carries
		// 7,750 = 4,500 + 3,250 and 1,550 = 900 + 650, the two schools' program 101 amounts.
		assertTrue(lines.contains("130100101B000004500000000900"));
		assertTrue(lines.contains("130200102B000002250000000450"));
		assertTrue(lines.contains("130000101A000007750000001550"));
	}

	@Test
	public void caporSetsCostsAgainstRevenueAndReportsAMissingFile() throws Exception {
		calculate();
		// %-84s pads each record to 84 characters and each ends in CRLF; the third record has
		// letters where the other two have digits.
		String revenue = String.format("%-84s\r\n%-84s\r\n%-84s\r\n", "1301001101" + "00007000102" + "00003000", "1302001101" + "00010000102" + "00010000", "1301001101ABCDEFGH");
		TestSupport.uploadFile("revenue.csv", revenue);
		VelocityContext context = run("submit", "Capor", "school11", "", "foodSrvc11", "1000", "transportSchl11", "500", "transportDist11", "300", "csv11", "CSV");
		assertEquals("Y", context.get("status11"));
		String output = output("Capor");
		assertTrue(output.contains(",60.0000,,5400,,5580,5820,77,80,83,7000,"));
		assertTrue(output.contains(",50.0000,,3900,,4100,4300,39,41,43,10000,"));
		assertTrue(output.contains(",110.0000,,9300,,10505,11110,"));
		// Alpha meets the 80% check, so only Beta gets the error line.
		assertFalse(output.contains("1,,0100,,Alpha,,,0.0,,Error"));
		assertTrue(output.contains("1,,0200,,Beta,,,0.0,,Error - Total School Costs should be atleast 80% of Adjusted Revenue."));
		new File(Properties.getUploadPath(servletContext), "revenue.csv").delete();
		Thread.sleep(1100);
		run("submit", "Capor", "csv11", "CSV");
		output = output("Capor");
		// Once the revenue file is deleted, the run still reports the cost columns and adds a
		// fatal error line.
		assertTrue(output.contains("**Fatal**,,**Error**"));
		assertTrue(output.contains(",60.0000,,5400,,5580,5820,"));
	}

	@Test
	public void costAnalysisFlagsSalaryPerStaffOutOfRangeAsCsv() throws Exception {
		calculate();
		VelocityContext context = run("submit", "CostAnalysis", "fund12", "", "school12", "", "csv12", "CSV");
		assertEquals("Y", context.get("status12"));
		String output = output("CostAnalysis");
		// Salary per staff is direct salary over staff units: Alpha 4500 / 3 = 1500 and Beta 3250
		// / 2 = 1625.
		assertTrue(output.contains(",101,,4500,900,,,0,,,0,,0,0,180,240,5820,3.0000,1500,"));
		assertTrue(output.contains(",101,,3250,650,,,0,,,0,,0,0,200,200,4300,2.0000,1625,"));
		assertTrue(output.contains(",Total,,0,0,,,0,,,0,,0,0,0,0,15900,8.0000,"));
		// Splitting on "ERR" into two parts means it occurs exactly once, and it must fall after
		// Beta's program 102 line.
		assertEquals(2, output.split("ERR").length);
		assertTrue(output.indexOf("ERR") > output.indexOf(",102,,2250,450,"));
	}

	@Test
	public void costAnalysisCountsProgram121StaffUnder120() throws Exception {
		// Programs 120 and 121 each get one staff unit and 1000 salary at Alpha.
		for (String id : new String[] {"120", "121"}) {
			FEFP fefp = new FEFP();
			fefp.setYear(YEAR);
			fefp.setId(id);
			fefp.save();
			AttributeBase base = new AttributeBase();
			base.setYear(YEAR);
			base.setSchool(schools[0]);
			base.setPgm(fefp.getOID());
			base.setStaff("1");
			base.save();
			ReportWork work = new ReportWork();
			work.setYear(YEAR);
			work.setFund("1");
			work.setTableNbr(table);
			work.setSchool(schools[0]);
			work.setPgm(fefp.getOID());
			work.setDirSalary(new BigDecimal(1000));
			work.save();
		}
		run("submit", "CostAnalysis", "csv12", "CSV");
		// The 120 line shows 2000 salary and 2.0000 staff, so program 121's figures are added to
		// it, giving 1000 per staff.
		assertTrue(output("CostAnalysis").contains(",120,,2000,0,,,0,,,0,,0,0,0,0,2000,2.0000,1000,"));
	}
}
