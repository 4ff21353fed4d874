/*
 * Tests the batch reports run by CostDistributionReports. Each run submits a report by name
 * through the page, waits for the batch to finish, then reads the written output and the report's
 * log status. setUp clears the tables and saves two schools (0100 Alpha and 0200 Beta), code table
 * 10100 in fund 1, and programs 101 and 102. The helpers base, cost and percent save attribution,
 * cost and percent rows. Request and context keys carry a numeric suffix per report, such as
 * order1, status2, mode4, school6 and mode13.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import java.io.File;
import java.math.BigDecimal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class CostInputReportsTest {
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private ServletContext servletContext;
	private School alpha;
	private School beta;
	private CodeTable table;
	private FEFP p101;
	private FEFP p102;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("School", "CodeTable", "FEFP", "TableSchool", "TablePgm", "PercentTable", "AttributeBase", "CostData", "Status");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		alpha = school("0100", "Alpha", "");
		beta = school("0200", "Beta", "");
		table = table("10100", "Regular Table");
		p101 = fefp("101", "Basic K-3");
		p102 = fefp("102", "Basic 4-8");
	}

	private School school(String id, String name, String charter) {
		School school = new School();
		school.setYear(Y);
		school.setId(id);
		school.setName(name);
		school.setCharter(charter);
		school.save();
		return school;
	}

	private CodeTable table(String id, String name) {
		CodeTable table = new CodeTable();
		table.setYear(Y);
		table.setId(id);
		table.setName(name);
		table.setFundType("1");
		table.save();
		return table;
	}

	private FEFP fefp(String id, String name) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.setName(name);
		fefp.save();
		return fefp;
	}

	private void base(Integer school, Integer pgm, String staff) {
		AttributeBase base = new AttributeBase();
		base.setYear(Y);
		base.setSchool(school);
		base.setPgm(pgm);
		base.setStaff(new BigDecimal(staff));
		base.save();
	}

	private void cost(String fund, Integer table, Integer school, String control, long amount1, long amount2) {
		CostData cost = new CostData();
		cost.setYear(Y);
		cost.setFund(fund);
		cost.setTableNbr(table);
		cost.setSchool(school);
		cost.setControlNumber(control);
		cost.setAmount1(amount1);
		cost.setAmount2(amount2);
		cost.save();
	}

	private void percent(Integer school, Integer pgm) {
		PercentTable row = new PercentTable();
		row.setYear(Y);
		row.setFund("1");
		row.setTable(table.getOID());
		row.setSchool(school);
		row.setPgm(pgm);
		row.setPgmStaff(BigDecimal.ONE);
		row.save();
	}

	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		// The anonymous subclass returns the test's servlet context, so the page resolves paths
		// such as the upload folder through it.
		CostDistributionReports page = new CostDistributionReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "CostDistributionReports", params), TestSupport.userSession(session));
		// Waits for the batch job, so its output and saved rows exist before the assertions run.
		TestSupport.waitForBatch();
		return context;
	}

	private String output(String report) throws Exception {
		String output = TestSupport.output(report);
		// Every report read through here must also have left its log entry with status "4".
		assertEquals("4", ReportLog.loadFirstClassName(report).getStatus());
		return output;
	}

	private static void assertHas(String output, String... texts) {
		for (String text : texts) {
			assertTrue(text + " missing", output.contains(text));
		}
	}

	@Test
	public void schoolProgramTableLinksEveryBaseToTable00001() throws Exception {
		base(alpha.getOID(), p101.getOID(), "1");
		base(alpha.getOID(), p102.getOID(), "1");
		base(beta.getOID(), p101.getOID(), "1");
		// School OID 9999 has no school row, so its line prints as "????". The run creates table
		// 00001, linking the three distinct schools and all four base rows.
		base(9999, p101.getOID(), "1");
		VelocityContext context = run("submit", "SchoolProgramTable", "order1", "name");
		assertEquals("Y", context.get("status1"));
		assertHas(output("SchoolProgramTable"), "Alpha", "Beta", "101", "102", "????");
		CodeTable general = CodeTable.load(Y, "00001");
		assertNotNull(general);
		assertEquals(3, TableSchool.loadAllTableSchools(Y, general.getOID()).size());
		assertEquals(4, TablePgm.loadAllTablePgms(Y, general.getOID()).size());
	}

	@Test
	public void createSchoolProgramTableSharesWhatFixedPercentsLeave() throws Exception {
		// Fixes schoolA's program 102 at 25%, while the zero-percent links for schoolA's program
		// 101 and schoolB's program 101 get a share of what is left.
		for (Integer[] link : new Integer[][] {{alpha.getOID(), p101.getOID(), 0}, {alpha.getOID(), p102.getOID(), 25}, {beta.getOID(), p101.getOID(), 0}}) {
			TablePgm pgm = new TablePgm();
			pgm.setYear(Y);
			pgm.setFund("1");
			pgm.setTable(table.getOID());
			pgm.setSchool(link[0]);
			pgm.setPgm(link[1]);
			pgm.setPercent(new BigDecimal(link[2]));
			pgm.save();
		}
		// SchoolA then gets 0.25 for program 102 and 1 - 0.25 = 0.75 for program 101. SchoolB has
		// no base rows, yet still gets a percent row, and the output counts one error and three
		// writes.
		base(alpha.getOID(), p101.getOID(), "2");
		base(alpha.getOID(), p102.getOID(), "6");
		VelocityContext context = run("submit", "CreateSchoolProgramTable");
		assertEquals("Y", context.get("status2"));
		assertHas(output("CreateSchoolProgramTable"), "Alpha", "Beta", "Regular Table", "25.0<", "* Error *", "RqtWrite 3 ", "RqtError 1");
		assertEquals(0, new BigDecimal("0.75").compareTo(PercentTable.load(Y, "1", table.getOID(), alpha.getOID(), p101.getOID()).getPgmStaff()));
		assertEquals(0, new BigDecimal("0.25").compareTo(PercentTable.load(Y, "1", table.getOID(), alpha.getOID(), p102.getOID()).getPgmStaff()));
		assertNotNull(PercentTable.load(Y, "1", table.getOID(), beta.getOID(), p101.getOID()));
	}

	@Test
	public void programTableListGroupsPercentRowsBySchool() throws Exception {
		percent(alpha.getOID(), p101.getOID());
		percent(alpha.getOID(), p102.getOID());
		percent(beta.getOID(), p101.getOID());
		percent(beta.getOID(), 9999);
		VelocityContext context = run("submit", "ProgramTableList", "order3", "id");
		assertEquals("Y", context.get("status3"));
		assertHas(output("ProgramTableList"), "Regular Table", "Alpha", "Beta", "101", "102", "???");
	}

	@Test
	public void editFinanceFileLoadsGoodRecordsInModeP() throws Exception {
		// A finance load flag of "Y" allows the load step; a successful P run clears it to "", and
		// a later plain run no longer allows step 4.
		Install install = Install.load(Y);
		install.setFinanceLoad("Y");
		install.save();
		TestSupport.uploadFile("finance.csv", "Dist,Year,Control,Table,Fund,School,A1,A2,A3,A4,A5,A6,A7,Total,Pct\n"
				+ "1,2090,1000,10100,1,,1000,500,0,0,0,0,0,0,P\n"
				+ "1,2090,6000,10100,1,0100,50,60,70,80,0,0,0,0,\n"
				+ "1,2090,9100,10100,1,,1,0,0,0,0,0,0,0,\n"
				+ "1,2090,1000\n");
		// In mode E with errors only, the report lists just the bad lines (9100 and Line:5),
		// leaves out 6000, and saves nothing.
		VelocityContext context = run("submit", "EditFinanceFile", "mode4", "E", "errorsOnly4", "Y");
		assertEquals("E", context.get("status4"));
		String output = output("EditFinanceFile");
		assertHas(output, "9100", "Invalid Control Number.", "Line:5");
		assertFalse(output.contains("6000"));
		assertTrue(CostData.loadAllCostDatas().isEmpty());
		Thread.sleep(1100);
		context = run("submit", "EditFinanceFile", "mode4", "P");
		assertEquals("Y", context.get("status4"));
		assertEquals(true, context.get("step4Allowed"));
		assertHas(output("EditFinanceFile"), "1000", "6000", "9100", "Invalid Control Number.");
		// Mode P saves the two valid records; the 6000 row is found under schoolA with program 0,
		// and its fourth amount is 80.
		assertEquals(2, CostData.loadAllCostDatas().size());
		assertEquals(Long.valueOf(80), CostData.load(Y, "1", table.getOID(), alpha.getOID(), "6000", 0).getAmount4());
		assertEquals("", Install.load(Y).getFinanceLoad());
		assertEquals(false, run().get("step4Allowed"));
		// With the upload file gone, a P run reports a fatal "not found" and leaves the loaded
		// data untouched.
		new File(Properties.getUploadPath(servletContext), "finance.csv").delete();
		Thread.sleep(1100);
		run("submit", "EditFinanceFile", "mode4", "P");
		assertHas(output("EditFinanceFile"), "**Fatal**", "not found.");
		assertEquals(Long.valueOf(80), CostData.load(Y, "1", table.getOID(), alpha.getOID(), "6000", 0).getAmount4());
	}

	@Test
	public void editFinanceFileGoesOnAfterAShortControl() throws Exception {
		// A too-short control 71 is reported as invalid, but the next line is still loaded, giving
		// one record.
		TestSupport.uploadFile("finance.csv", "1,2090,71,10100,1,0100,5,0,0,0,0,0,0,0,\n"
				+ "1,2090,1000,10100,1,,1000,500,0,0,0,0,0,0,P\n");
		run("submit", "EditFinanceFile", "mode4", "P");
		assertHas(output("EditFinanceFile"), "Invalid Control Number.");
		assertEquals(1, CostData.loadAllCostDatas().size());
	}

	@Test
	public void summaryInputDataTotalsCostRows() throws Exception {
		// The expected 1507 equals 1000 + 500 + 7, and 1807 adds the 300; the row for table 9999,
		// which has no code table, appears under Unknown.
		cost("1", table.getOID(), 0, "1000", 1000, 500);
		cost("1", table.getOID(), 0, "2000", 300, 0);
		cost("1", 9999, 0, "1000", 7, 0);
		VelocityContext context = run("submit", "SummaryInputData");
		assertEquals("Y", context.get("status5"));
		assertHas(output("SummaryInputData"), "Regular Table", "Total Page", "Instruction:", "1507", "1807", "Unknown:", "Request");
	}

	@Test
	public void costDataEditListsRecordsAndTheirErrors() throws Exception {
		school("0000", "District", "");
		table("00001", "General Fund");
		percent(alpha.getOID(), p101.getOID());
		cost("1", table.getOID(), 0, "1000", 1000, 500);
		cost("1", table.getOID(), 0, "2000", 300, 0);
		// A fund 4 row against a table whose fund type is 1 produces the fund mismatch message.
		cost("4", table.getOID(), 0, "2000", 40, 0);
		VelocityContext context = run("submit", "CostDataEdit");
		assertEquals("Y", context.get("status6"));
		assertHas(output("CostDataEdit"), "Regular Table", "1000", "2000", "300", "Fund must match Table defined fund of 1.");
	}

	@Test
	public void costDataEditTotalsTheRequestedSchool() throws Exception {
		school("0000", "District", "");
		table("00001", "General Fund");
		cost("1", table.getOID(), alpha.getOID(), "7101", 1111, 0);
		cost("1", table.getOID(), alpha.getOID(), "7102", 2222, 0);
		// Limiting the report to school 0100 totals its 7xxx rows: 1111 + 2222 = 3333.
		run("submit", "CostDataEdit", "school6", "0100");
		assertHas(output("CostDataEdit"), "Total 7XXX", ">3333<");
	}

	@Test
	public void editCharterFileLoadsCharterSchoolsInModeP() throws Exception {
		School charter = school("0300", "Charter One", "Y");
		Install install = Install.load(Y);
		install.setCharterLoad("Y");
		install.save();
		// Controls 4000 and 5101 for charter school 0300 load, while 4001 for ordinary school 0100
		// is refused, leaving two records.
		TestSupport.uploadFile("charter.csv", "Dist,Year,Control,Fund,School,A1,A2,A3,A4,A5,A6,A7\n"
				+ "1,2090,4000,1,0300,100,200,300,400,0,0,0\n"
				+ "1,2090,5101,1,0300,10,20,30,40,50,60,70\n"
				+ "1,2090,4001,1,0100,5,0,0,0,0,0,0\n");
		VelocityContext context = run("submit", "EditCharterFile", "mode13", "P");
		assertEquals("Y", context.get("status13"));
		assertEquals(true, context.get("step13Allowed"));
		assertHas(output("EditCharterFile"), "4000", "5101", "4001", "School must be defined as a Charter School.");
		assertEquals(2, CostData.loadAllCostDatas().size());
		// The 5101 record is stored with table 0 and program 101's OID and keeps its seventh
		// amount of 70.
		assertEquals(Long.valueOf(70), CostData.load(Y, "1", 0, charter.getOID(), "5101", p101.getOID()).getAmount7());
		assertEquals("", Install.load(Y).getCharterLoad());
		new File(Properties.getUploadPath(servletContext), "charter.csv").delete();
		Thread.sleep(1100);
		run("submit", "EditCharterFile", "mode13", "P");
		assertHas(output("EditCharterFile"), "**Fatal**", "not found.");
		assertEquals(2, CostData.loadAllCostDatas().size());
	}

	@Test
	public void editCharterFileGoesOnAfterAShortControl() throws Exception {
		school("0300", "Charter One", "Y");
		// Control 51 yields the undefined program message, but the following line is still loaded.
		TestSupport.uploadFile("charter.csv", "1,2090,51,1,0300,1,0,0,0,0,0,0\n"
				+ "1,2090,5101,1,0300,1,0,0,0,0,0,0\n");
		run("submit", "EditCharterFile", "mode13", "P");
		assertHas(output("EditCharterFile"), "Program not defined on setup Pages.");
		assertEquals(1, CostData.loadAllCostDatas().size());
	}
}
