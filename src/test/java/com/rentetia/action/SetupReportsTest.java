/*
 * Tests the SetupReports page, its batch runs and ReportManager. Each call goes through run, which
 * builds a new VelocityContext and a page whose servlet context is the one from TestSupport, so
 * the assertions can read the returned context, the written output, the first ReportLog row for a
 * report, and the rows a run copied. setUp seeds two schools, and for each school a code table, a
 * report sequence and an FEFP program linked to that sequence. The ordering tests, the new-year
 * copy and the attribute-table roll all rely on these seeded rows. The roll tests add only the
 * extra rows their case needs.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Properties;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.ReportLog;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SetupReportsTest {
	private HttpSession session;
	private ServletContext servletContext;

	@Before
	public void setUp() throws Exception {
		// Install, ReportLog and Upload are not cleared here, so a test that needs a known Install
		// row clears and recreates it itself.
		TestSupport.clean("School", "CodeTable", "ReportSequence", "FEFP", "TableSchool", "TablePgm");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		// Ids and names sort in opposite orders (0200/Alpha, then 0100/Beta), so Alpha printing
		// before Beta shows the output follows the name order and not id or insert order.
		for (String[] row : new String[][] {{"0200", "Alpha"}, {"0100", "Beta"}}) {
			School school = new School();
			school.setYear(TestSupport.YEAR);
			school.setId(row[0]);
			school.setName(row[1]);
			school.save();
			CodeTable table = new CodeTable();
			table.setYear(TestSupport.YEAR);
			// The table id is the school id plus "0": 0100 gives "01000", the table that
			// tableSchool and the roll tests load.
			table.setId(row[0] + "0");
			table.setName(row[1] + " Table");
			table.setFundType("1");
			table.save();
			ReportSequence sequence = new ReportSequence();
			sequence.setYear(TestSupport.YEAR);
			// substring(1) drops the first digit, so "0200" becomes "200"; the FEFP program below
			// gets the same id.
			sequence.setId(row[0].substring(1));
			sequence.setName(row[1] + " Sequence");
			sequence.save();
			FEFP fefp = new FEFP();
			fefp.setYear(TestSupport.YEAR);
			fefp.setId(row[0].substring(1));
			fefp.setName(row[1] + " Program");
			// The sequence was saved first so that it has an oid for the program to point to.
			fefp.setReportSeqOid(sequence.getOID());
			fefp.save();
		}
	}

	/**
	 * Params are name/value pairs for TestSupport.request. The anonymous subclass makes the page
	 * use the test's servlet context instead of one from a container.
	 */
	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		SetupReports page = new SetupReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "SetupReports", params), TestSupport.userSession(session));
		return context;
	}

	/** Saves table 00001 in each year given. */
	private void table00001(String... years) {
		for (String year : years) {
			CodeTable table = new CodeTable();
			table.setYear(year);
			table.setId("00001");
			table.setName("District");
			table.save();
		}
	}

	/** Saves a fund 1 row of table 01000 for school 0100 in the year given. */
	private void tableSchool(String year) {
		TableSchool row = new TableSchool();
		row.setYear(year);
		row.setFund("1");
		// The row points at the current year's table and school by oid; the roll is expected to
		// repoint it at the target year's copies.
		row.setTable(CodeTable.load(TestSupport.YEAR, "01000").getOID());
		row.setSchool(School.load(TestSupport.YEAR, "0100").getOID());
		row.save();
	}

	/**
	 * Submits the report with its order field set to "name". It then checks the completion
	 * message, the relative position of the two names in the output, and the status "4" on the
	 * report's first log row.
	 */
	private void assertOrdered(String report, String order, String first, String second) throws Exception {
		VelocityContext context = run("submit", report, order, "name");
		assertTrue(context.get("errMsg").toString().contains("completed"));
		String output = TestSupport.output(report);
		// Without this check, a missing first name would give -1, which is less than any index and
		// would pass the next assertion.
		assertTrue(output.indexOf(first) >= 0);
		assertTrue(output.indexOf(first) < output.indexOf(second));
		assertEquals("4", ReportLog.loadFirstClassName(report).getStatus());
	}

	@Test
	public void schoolReportListsTheYearsSchoolsInOrder() throws Exception {
		assertOrdered("ReportSchool01", "order1", "Alpha", "Beta");
	}

	@Test
	public void tableReportListsTheYearsTablesInOrder() throws Exception {
		assertOrdered("ReportTable01", "order2", "Alpha Table", "Beta Table");
	}

	@Test
	public void sequenceReportListsTheYearsSequencesInOrder() throws Exception {
		assertOrdered("ReportSequence01", "order3", "Alpha Sequence", "Beta Sequence");
	}

	@Test
	public void fefpReportListsTheYearsProgramsInOrder() throws Exception {
		assertOrdered("ReportFEFPProgram01", "order4", "Alpha Program", "Beta Program");
	}

	@Test
	public void setupNewYearCopiesOnceInModeP() throws Exception {
		TestSupport.clean("Install");
		Install install = new Install();
		install.setYear(TestSupport.YEAR);
		install.setReportTypeToHTML();
		// HTML output keeps the report as text that contains can search.
		install.save();
		run("submit", "SetupNewYear", "mode5", "E");
		assertTrue(TestSupport.output("SetupNewYear").contains("Total School records rolled"));
		assertTrue(School.loadAllSchools("2091").isEmpty());
		run("submit", "SetupNewYear", "mode5", "P");
		TestSupport.waitForBatch();
		assertEquals(2, School.loadAllSchools("2091").size());
		assertEquals(2, CodeTable.loadAllTables("2091").size());
		assertEquals(2, FEFP.loadAllFEFPs("2091").size());
		assertNotNull(Install.load("2091"));
		// The pause makes the two runs of the same report start in different seconds.
		Thread.sleep(1100);
		run("submit", "SetupNewYear", "mode5", "P");
		assertTrue(TestSupport.output("SetupNewYear").contains("School Data already exist in Fiscal Year 2091"));
		assertEquals(2, School.loadAllSchools("2091").size());
	}

	@Test
	public void rollAttrbTableCountsInModeEAndWritesInModeP() throws Exception {
		table00001(TestSupport.YEAR, "2091");
		CodeTable next = new CodeTable(CodeTable.load(TestSupport.YEAR, "01000"));
		next.setYear("2091");
		next.save();
		School school = new School(School.load(TestSupport.YEAR, "0100"));
		school.setYear("2091");
		school.save();
		tableSchool(TestSupport.YEAR);
		run("submit", "RollAttrbTable", "mode6", "E");
		TestSupport.waitForBatch();
		assertTrue(TableSchool.loadAllTableSchools("2091").isEmpty());
		Thread.sleep(1100);
		run("submit", "RollAttrbTable", "mode6", "P");
		TestSupport.waitForBatch();
		assertEquals(next.getOID(), TableSchool.loadAllTableSchools("2091").iterator().next().getTable());
	}

	@Test
	public void rollAttrbTableKeepsToYearRowsWhenTheRollFails() throws Exception {
		table00001("2091");
		tableSchool("2091");
		run("submit", "RollAttrbTable", "mode6", "P");
		TestSupport.waitForBatch();
		assertEquals(1, TableSchool.loadAllTableSchools("2091").size());
	}

	@Test
	public void rollAttrbTableCountsToYearTablePgmRowsAsData() throws Exception {
		table00001(TestSupport.YEAR, "2091");
		TablePgm pgm = new TablePgm();
		pgm.setYear("2091");
		pgm.setFund("1");
		pgm.setTable(CodeTable.load(TestSupport.YEAR, "01000").getOID());
		pgm.setSchool(School.load(TestSupport.YEAR, "0100").getOID());
		pgm.save();
		tableSchool(TestSupport.YEAR);
		run("submit", "RollAttrbTable", "mode6", "P");
		TestSupport.waitForBatch();
		assertEquals(1, TablePgm.loadAllTablePgms("2091").size());
	}

	@Test
	public void batchReportSetsBatchActiveWhileItRuns() throws Exception {
		VelocityContext context = run("submit", "SetupNewYear", "mode5", "E");
		assertTrue(context.get("errMsg").toString().contains("submitted"));
		assertEquals(Boolean.TRUE, context.get("batchActive"));
		TestSupport.waitForBatch();
		assertFalse(Properties.batchActive);
		assertEquals("4", ReportLog.loadFirstClassName("SetupNewYear").getStatus());
	}

	@Test
	public void htmlOutputIsSplitIntoPartsAndPdfFollowsInstall() throws Exception {
		Install install = Install.load(TestSupport.YEAR);
		install.setReportPageMax(1);
		install.save();
		for (int i = 0; i < 80; i++) {
			School school = new School();
			school.setYear(TestSupport.YEAR);
			school.setId("9" + i);
			school.setName("School " + i);
			school.save();
		}
		run("submit", "ReportSchool01");
		ReportLog log = ReportLog.loadFirstClassName("ReportSchool01");
		assertTrue(log.getMultiPart() > 1);
		for (String link : log.getMultiPartLinks()) {
			assertTrue(new File(Properties.getReportPath(servletContext), link).isFile());
		}
		install.setReportTypeToPDF();
		install.save();
		Thread.sleep(1100);
		run("submit", "ReportTable01");
		// After the switch to PDF, the output must begin with the PDF file header.
		assertTrue(TestSupport.output("ReportTable01").startsWith("%PDF"));
	}

	@Test
	public void reportManagerDeletesTheRowAndItsFiles() throws Exception {
		run("submit", "ReportSchool01");
		ReportLog log = ReportLog.loadFirstClassName("ReportSchool01");
		File file = new File(Properties.getReportPath(servletContext), log.getLink());
		assertTrue(file.isFile());
		VelocityContext context = new VelocityContext();
		ReportManager page = new ReportManager() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "ReportManager", "delete", log.getOID().toString()), TestSupport.userSession(session));
		assertFalse(file.exists());
		assertTrue(((java.util.Collection<?>) context.get("reportList")).isEmpty());
	}
}
