/*
 * Runs the SatsyReports batch steps (work file to SATSY, payroll load, payroll comparison,
 * cleanup, payroll file edit) and checks the status flags in the context, the report text, the
 * report log status and the SATSY rows that result. run submits through a subclass that supplies
 * the test ServletContext and waits for the batch before returning, so output and tables are final
 * when the asserts run. Uploaded payroll.csv files feed the payroll steps; convertAndLoad chains
 * the work file and payroll steps and then adds a record that no payroll line matches.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Properties;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportLog;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SatsyStepsTest {
	private static final String YEAR = TestSupport.YEAR;
	private HttpSession session;
	private ServletContext servletContext;
	private School school;
	private CodeTable table;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("School", "CodeTable", "FEFP", "SatsyWork", "SatsyBase", "SatsyTime", "SatsyPgm", "Status");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		school = new School();
		school.setYear(YEAR);
		school.setId("0100");
		school.setName("Alpha");
		school.save();
		table = new CodeTable();
		table.setYear(YEAR);
		table.setId("01000");
		table.setName("Basic");
		table.setFundType("1");
		table.save();
		for (String id : new String[] {"101", "102"}) {
			FEFP fefp = new FEFP();
			fefp.setYear(YEAR);
			fefp.setId(id);
			fefp.setName("Program " + id);
			fefp.save();
		}
	}

	/**
	 * One survey 1 work row for the set-up school with its course, program code, student count and
	 * 800 square feet.
	 */
	private void work(String id, String last, String course, int pgm, int count) {
		SatsyWork work = new SatsyWork();
		work.setYear(YEAR);
		work.setSurvey("1");
		work.setSchoolId(school.getOID());
		work.setCourse(course);
		work.setSection("00001");
		work.setEmployeeId(id);
		work.setLastName(last);
		work.setFirstName("Ann");
		work.setPgm(pgm);
		work.setCount(count);
		work.setSqft(800);
		work.save();
	}

	/** Smith teaches two courses; Jones one, and one with an unknown program. */
	private void workRows() {
		work("E1", "Smith", "C1", 101, 3);
		work("E1", "Smith", "C2", 102, 2);
		work("E2", "Jones", "C3", 101, 4);
		// Program 555 has no FEFP row, so it is reported invalid and Jones gets one program row,
		// not two.
		work("E2", "Jones", "C4", 555, 1);
	}

	private static String payroll(String id, String last, String salary, String school) {
		// One comma-separated payroll line; salary sits before the four 180 day fields, and the
		// school id comes last.
		return "13,2090," + id + ",01," + last + ",Ann,B,1,1000,1.00,0,00000,0,0,00000,0," + salary + ",0,180,180,180,180," + school + "\n";
	}

	private static String payrollFile(String jonesSalary) {
		// Gray's school 0900 is not set up; Jones's salary is a parameter so the comparison step
		// can be made to differ.
		return "Dist,FY,Employee\n" + payroll("E1", "Smith", "45000", "0100") + payroll("E2", "Jones", jonesSalary, "0100")
				+ payroll("E4", "Gray", "30000", "0900");
	}

	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		// The anonymous subclass supplies the test ServletContext, from which the upload path is
		// read.
		SatsyReports page = new SatsyReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "SatsyReports", params), TestSupport.userSession(session));
		TestSupport.waitForBatch();
		return context;
	}

	private String output(String report) throws Exception {
		String output = TestSupport.output(report);
		// Also asserts the newest log for that report has status "4".
		assertEquals("4", ReportLog.loadFirstClassName(report).getStatus());
		return output;
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// matches: "aXbX" split on "X" gives 3 pieces, count 2. Pattern.quote makes "**Error**"
		// literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * Scans every record of the year and returns null when none has the id.
	 */
	private SatsyBase base(String employeeId) {
		for (SatsyBase base : SatsyBase.loadAllSatsyBases(YEAR))
			if (base.getEmployeeId().equals(employeeId))
				return base;
		return null;
	}

	/** Steps 6 and 7 in P, then a SATSY record no payroll record matches; returns step 7's context. */
	private VelocityContext convertAndLoad() throws Exception {
		workRows();
		run("submit", "WorkFileToSatsy", "mode6", "P");
		TestSupport.uploadFile("payroll.csv", payrollFile("40000"));
		VelocityContext context = run("submit", "LoadPayrollData", "order7", "id", "sequence7", "A", "mode7", "P");
		// E9 is added after the payroll load, so no payroll line matches it; it gets one time and
		// one program row.
		SatsyBase orphan = new SatsyBase();
		orphan.setYear(YEAR);
		orphan.setEmployeeId("E9");
		orphan.setLastName("Orphan");
		orphan.setSchool(school.getOID());
		orphan.save();
		SatsyTime time = new SatsyTime();
		time.setSatsyBase(orphan.getOID());
		time.setSurvey("1");
		time.setModNbr("1");
		time.setPercent(100);
		time.save();
		SatsyPgm pgm = new SatsyPgm();
		pgm.setSatsyBase(orphan.getOID());
		pgm.setSurvey("1");
		pgm.setModNbr("1");
		pgm.setPgm(1);
		pgm.save();
		return context;
	}

	@Test
	public void workFileToSatsyCreatesRecordsWithTimeAndProgramRowsInModeP() throws Exception {
		workRows();
		VelocityContext context = run("submit", "WorkFileToSatsy", "order6", "id", "mode6", "P");
		assertEquals("Y", context.get("status6"));
		String output = output("WorkFileToSatsy");
		// E1 and E2 each make one record, and job stays 0 until payroll data is loaded.
		assertEquals(2, count(output, "Created"));
		assertTrue(output.contains("invalid Pgm:555"));
		assertEquals(2, SatsyBase.loadAllSatsyBases(YEAR).size());
		SatsyBase smith = base("E1");
		assertEquals(school.getOID(), smith.getSchool());
		assertEquals(Integer.valueOf(0), smith.getJob());
		assertEquals(2, SatsyTime.loadSatsyTimes(smith).size());
		assertEquals(2, SatsyPgm.loadSatsyPgms(smith).size());
		assertEquals(1, SatsyPgm.loadSatsyPgms(base("E2")).size());
	}

	@Test
	public void loadPayrollDataListsRecordsAndWritesThemInModeP() throws Exception {
		VelocityContext context = convertAndLoad();
		assertEquals("Y", context.get("status7"));
		String output = output("LoadPayrollData");
		assertTrue(output.contains("Smith,Ann B") && output.contains("Jones,Ann B") && output.contains("Gray,Ann B"));
		assertTrue(output.contains("School not defined in set-up."));
		assertTrue(output.contains("Payroll records matched to SATSY = 2"));
		SatsyBase smith = base("E1");
		// The payroll load sets job 1, salary, the set-up table with its fund 1, and survey days.
		assertEquals(Integer.valueOf(1), smith.getJob());
		assertEquals(Integer.valueOf(45000), smith.getSalary());
		assertEquals(table.getOID(), smith.getTable());
		assertEquals("1", smith.getFund());
		assertEquals(Integer.valueOf(180), smith.getDaysSurvey4());
		assertEquals(Integer.valueOf(40000), base("E2").getSalary());
		// With the upload removed, the next run reports the missing file.
		new File(Properties.getUploadPath(servletContext), "payroll.csv").delete();
		Thread.sleep(1100);
		run("submit", "LoadPayrollData", "mode7", "E");
		assertTrue(output("LoadPayrollData").contains("payroll.csv file not found."));
	}

	@Test
	public void payrollToSatsyReportsTheRecordThatDiffers() throws Exception {
		convertAndLoad();
		TestSupport.uploadFile("payroll.csv", payrollFile("50000"));
		// Jones is now 50000 in payroll but 40000 in SATSY, so exactly one record differs, and E9
		// has no payroll line.
		VelocityContext context = run("submit", "PayrollToSatsy", "order8", "id", "mode8", "P");
		assertEquals("Y", context.get("status8"));
		String output = output("PayrollToSatsy");
		assertEquals(1, count(output, "differ"));
		assertTrue(output.contains("Salary differs, SATSY 40000."));
		assertTrue(output.contains("No payroll record."));
		new File(Properties.getUploadPath(servletContext), "payroll.csv").delete();
		Thread.sleep(1100);
		run("submit", "PayrollToSatsy", "mode8", "E");
		output = output("PayrollToSatsy");
		assertTrue(output.contains("payroll.csv file not found."));
		// Without a file, no per-record comparison lines are written.
		assertFalse(output.contains("No payroll record."));
	}

	@Test
	public void satsyCleanupListsTheOrphanInModeEAndDeletesItInModeP() throws Exception {
		convertAndLoad();
		SatsyBase orphan = base("E9");
		// Mode E reports the orphan as its only error, gives status "E" and deletes nothing.
		VelocityContext context = run("submit", "SatsyCleanup", "order9", "id", "mode9", "E");
		assertEquals("E", context.get("status9"));
		String output = output("SatsyCleanup");
		assertTrue(output.contains("Orphan") && output.contains("No payroll match."));
		assertEquals(1, count(output, "**Error**"));
		assertEquals(3, SatsyBase.loadAllSatsyBases(YEAR).size());
		Thread.sleep(1100);
		// Mode P deletes the orphan and its time and program rows.
		context = run("submit", "SatsyCleanup", "mode9", "P");
		assertEquals("Y", context.get("status9"));
		assertTrue(output("SatsyCleanup").contains("SATSY records to remove = 1, deleted = 1"));
		assertEquals(2, SatsyBase.loadAllSatsyBases(YEAR).size());
		assertTrue(SatsyTime.loadSatsyTimes(orphan).isEmpty() && SatsyPgm.loadSatsyPgms(orphan).isEmpty());
	}

	@Test
	public void nonNumericSurveyDaysAreListedWithTheirErrorAndTheLaterRecordsRead() throws Exception {
		// The first ",180," is the first survey day field, now "9a"; there is no header line here.
		TestSupport.uploadFile("payroll.csv", payroll("E1", "Smith", "45000", "0100").replaceFirst(",180,", ",9a,")
				+ payroll("E2", "Jones", "40000", "0100"));
		run("submit", "EditPayrollFile", "order1", "name");
		String output = output("EditPayrollFile");
		assertTrue(output.contains("Survey 1 days must be numeric.") && output.contains("Jones,Ann B"));
		run("submit", "LoadPayrollData", "order7", "id", "mode7", "E");
		output = output("LoadPayrollData");
		// The load step reports the same days error but no school error for these lines.
		assertTrue(output.contains("Survey 1 days must be numeric.") && !output.contains("Invalid School."));
	}
}
