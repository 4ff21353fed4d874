/*
 * Tests four SATSY data reports that run through SatsyReports: the staff-data edit, the employee
 * profile, the school/district summary and the attribution edit. setUp clears the tables and then
 * stores the install settings, two schools, a code table, a report sequence and two FEFP programs
 * that every test builds on. Helpers store base, program and time rows, staff rows and attribute
 * rows. run then posts a submit name plus options whose names end in the report's number, such as
 * mode10 or fund11. Tests check the report text from TestSupport.output, the status put in the
 * context and the records left stored: mode E only lists, while mode P also saves.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;
import com.rentetia.model.StaffData;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SatsyDataReportsTest {
	/**
	 * A short name for the test year, which every record here uses.
	 */
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private ServletContext servletContext;
	/**
	 * The OIDs of the stored fixtures, which the tests use to link records and check results.
	 */
	private Integer schoolA, schoolB, table, pgm1, pgm2;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("SatsyBase", "SatsyPgm", "SatsyTime", "StaffData", "AttributeBase", "CostData", "CharterFte",
				"School", "CodeTable", "FEFP", "ReportSequence", "Status");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		Install install = Install.load(Y);
		// These install settings are saved before any report runs, so the staff-data figures the
		// tests expect rest on them.
		install.setSatsySalaryLow(10000);
		install.setSatsySalaryHigh(90000);
		install.setContractDays(180);
		install.setContractHourly(180);
		install.setHoursDay(new BigDecimal("6"));
		install.setMods(8);
		install.setDaysHigh(200);
		install.save();
		schoolA = school("0101", "Alpha");
		schoolB = school("0102", "Beta");
		CodeTable code = new CodeTable();
		code.setYear(Y);
		code.setId("00100");
		code.setFundType("1");
		code.save();
		table = code.getOID();
		ReportSequence seq = new ReportSequence();
		seq.setYear(Y);
		seq.setId("01");
		seq.setName("Basic Sequence");
		seq.save();
		pgm1 = fefp("101", seq.getOID());
		pgm2 = fefp("102", seq.getOID());
	}

	private Integer school(String id, String name) {
		School school = new School();
		school.setYear(Y);
		school.setId(id);
		school.setName(name);
		school.save();
		return school.getOID();
	}

	private Integer fefp(String id, Integer seq) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.setName("Program " + id);
		fefp.setReportSeqOid(seq);
		fefp.setLowStdtStaff(10);
		fefp.setHighStdtStaff(30);
		fefp.save();
		return fefp.getOID();
	}

	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		// The anonymous subclass overrides getServletContext to return the test's servlet context,
		// because the page is created here and not by a container.
		SatsyReports page = new SatsyReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "SatsyReports", params), TestSupport.userSession(session));
		return context;
	}

	/** A base record with 90 days in survey 1 and, when pgm is given, one program and time row in mod 01. */
	private SatsyBase base(String id, Integer school, String last, int salary, Integer pgm) {
		SatsyBase base = new SatsyBase();
		base.setYear(Y);
		base.setEmployeeId(id);
		base.setSchool(school);
		base.setJob(1);
		base.setLastName(last);
		base.setFirstName("Al");
		base.setTable(table);
		base.setFund("1");
		base.setSalary(salary);
		base.setPercentSchl(100);
		base.setDaysSurvey1(90);
		base.save();
		// With a null program the employee gets no program or time rows, which the staff-data edit
		// reports as "No Mod records specified."
		if (pgm != null) {
			SatsyPgm row = new SatsyPgm();
			row.setSatsyBase(base.getOID());
			row.setSurvey("1");
			row.setModNbr("1");
			row.setPgm(pgm);
			row.setCount(10);
			row.save();
			SatsyTime time = new SatsyTime();
			time.setSatsyBase(base.getOID());
			time.setSurvey("1");
			time.setModNbr("1");
			time.setPercent(100);
			time.setSpace(500);
			time.save();
		}
		return base;
	}

	private void staff(String id, String last, Integer school, Integer pgm, String staff, int space, int salary) {
		StaffData row = new StaffData();
		row.setYear(Y);
		row.setEmployeeId(id);
		row.setJob(1);
		row.setLastName(last);
		row.setFirstName("Al");
		row.setSchool(school);
		row.setFund("1");
		row.setTable(table);
		row.setPgm(pgm);
		row.setStaff(new BigDecimal(staff));
		row.setSpace(space);
		row.setSalary(salary);
		row.save();
	}

	private void attribute(Integer school, Integer pgm, String student, String staff, int space) {
		AttributeBase row = new AttributeBase();
		row.setYear(Y);
		row.setSchool(school);
		row.setPgm(pgm);
		row.setStudent(new BigDecimal(student));
		row.setStaff(new BigDecimal(staff));
		row.setSpace(space);
		row.save();
	}

	@Test
	public void staffDataEditListsErrorsAndRebuildsStaffDataOnlyInModeP() throws Exception {
		base("100", schoolA, "Adams", 20000, pgm1);
		base("200", schoolB, "Baker", 30000, pgm2);
		base("300", schoolA, "Crane", 0, null);
		// Mode E writes the listing and its errors but stores no StaffData. The status is set to
		// "E" rather than "Y".
		VelocityContext context = run("submit", "StaffDataEdit", "mode10", "E");
		String out = TestSupport.output("StaffDataEdit");
		assertTrue(out.contains("Adams") && out.contains("Baker") && out.contains("Crane"));
		assertTrue(out.contains("No Mod records specified."));
		assertEquals("E", context.get("status10"));
		assertTrue(StaffData.loadAllStaffDatas().isEmpty());
		// Waits over a second so the next run of the same report starts in a later second than the
		// last one.
		Thread.sleep(1100);
		context = run("submit", "StaffDataEdit", "mode10", "P");
		// Waits for the batch before reading the stored rows.
		TestSupport.waitForBatch();
		assertEquals("Y", context.get("status10"));
		Collection<StaffData> rows = StaffData.loadAllStaffDatas();
		// Four rows are stored: two each for employees 100 and 200. Crane, who has no program
		// rows, gets none.
		assertEquals(4, rows.size());
		// School "0000" is the one the rebuild itself uses, since setUp creates only schools 0101
		// and 0102.
		Integer district = School.load(Y, "0000").getOID();
		int found = 0;
		for (StaffData row : rows) {
			if (row.getEmployeeId().equals("100")) {
				assertTrue(row.getSchool().equals(schoolA) || row.getSchool().equals(district));
				assertEquals(pgm1, row.getPgm());
				// Both rows for employee 100 carry staff 0.5, the full 20000 salary and space 250,
				// which is half of the 500 on the time row.
				assertEquals(0, new BigDecimal("0.5").compareTo(row.getStaff()));
				assertEquals(Integer.valueOf(20000), row.getSalary());
				assertEquals(Integer.valueOf(250), row.getSpace());
				found++;
			}
		}
		assertEquals(2, found);
		Thread.sleep(1100);
		// A mode P run restricted to school 0102 still leaves four rows in all, so it neither
		// duplicates rows nor drops those of the other school.
		run("submit", "StaffDataEdit", "mode10", "P", "school10", "0102");
		TestSupport.waitForBatch();
		assertEquals(4, StaffData.loadAllStaffDatas().size());
	}

	@Test
	public void staffDataEditListsABaseWhoseSchoolIsMissing() throws Exception {
		// School OID 99999 matches no stored school, yet the employee is still listed and no "File
		// Error" appears.
		base("100", 99999, "Adams", 20000, pgm1);
		base("200", schoolB, "Baker", 30000, pgm2);
		run("submit", "StaffDataEdit", "mode10", "E");
		String out = TestSupport.output("StaffDataEdit");
		assertTrue(out.contains("Adams") && out.contains("Baker") && !out.contains("File Error"));
	}

	@Test
	public void staffDataEditGivesAProgramOutsideSurveysOneToFourNoSalary() throws Exception {
		SatsyBase base = base("100", schoolA, "Adams", 20000, pgm1);
		SatsyPgm row = new SatsyPgm();
		row.setSatsyBase(base.getOID());
		// A survey "5" program row is added beside the survey 1 row, using the second program.
		row.setSurvey("5");
		row.setModNbr("1");
		row.setPgm(pgm2);
		row.setPercent(new BigDecimal("100"));
		row.save();
		SatsyTime time = new SatsyTime();
		time.setSatsyBase(base.getOID());
		time.setSurvey("5");
		time.setModNbr("1");
		time.setPercent(100);
		time.save();
		run("submit", "StaffDataEdit", "mode10", "P");
		TestSupport.waitForBatch();
		int found = 0;
		for (StaffData staff : StaffData.loadAllStaffDatas()) {
			if (staff.getPgm().equals(pgm2)) {
				// Each stored row for the survey 5 program has a salary of 0. The count below
				// expects two such rows.
				assertEquals(Integer.valueOf(0), staff.getSalary());
				found++;
			}
		}
		assertEquals(2, found);
	}

	@Test
	public void employeeProfileTotalsEachEmployeeAndFlagsStaffOverLimit() throws Exception {
		// Adams has staff 0.5 + 0.9 = 1.900, which is over 1.3. Baker has 0.5 + 0.5 = 1.0 across
		// two schools, so only one employee is flagged.
		staff("100", "Adams", schoolA, pgm1, "0.5", 250, 20000);
		staff("100", "Adams", schoolA, pgm2, "0.9", 100, 5000);
		staff("200", "Baker", schoolB, pgm1, "0.5", 250, 30000);
		staff("200", "Baker", school("0000", "District"), pgm1, "0.5", 250, 30000);
		VelocityContext context = run("submit", "EmployeeProfile");
		String out = TestSupport.output("EmployeeProfile");
		assertTrue(out.contains("Adams, Al") && out.contains("Baker, Al"));
		// A limit of -1 keeps trailing empty pieces, so two pieces means the escaped "Staff > 1.3"
		// flag appears exactly once.
		assertEquals(2, out.split("Staff &gt; 1.3", -1).length);
		assertTrue(out.contains("1.900"));
		assertEquals("Y", context.get("status11"));
	}

	@Test
	public void employeeProfileSelectsTheFundAsked() throws Exception {
		staff("100", "Adams", schoolA, pgm1, "0.5", 250, 20000);
		staff("200", "Baker", schoolB, pgm1, "0.5", 250, 30000);
		for (StaffData row : StaffData.loadAllStaffDatas()) {
			if (row.getEmployeeId().equals("200")) {
				// Only Baker's row moves to fund 4, so a fund 4 run lists Baker and not Adams.
				row.setFund("4");
				row.save();
			}
		}
		run("submit", "EmployeeProfile", "fund11", "4");
		String out = TestSupport.output("EmployeeProfile");
		assertTrue(out.contains("Baker, Al") && !out.contains("Adams, Al"));
	}

	@Test
	public void employeeProfileSelectsTheEmployeeAskedWithSpaces() throws Exception {
		staff("100", "Adams", schoolA, pgm1, "0.5", 250, 20000);
		// The employee id is sent padded with spaces and still matches employee 100.
		run("submit", "EmployeeProfile", "teacher11", " 100 ");
		assertTrue(TestSupport.output("EmployeeProfile").contains("Adams, Al"));
	}

	@Test
	public void employeeProfileCsvRepeatsTheEmployeeOnEveryLine() throws Exception {
		staff("100", "Adams", schoolA, pgm1, "0.5", 250, 20000);
		staff("100", "Adams", schoolA, pgm2, "0.9", 100, 5000);
		run("submit", "EmployeeProfile", "csv11", "CSV");
		String out = TestSupport.output("EmployeeProfile");
		// Three pieces means the name appears twice, once on each of Adams's two program lines.
		// The total line keeps the employee id column.
		assertEquals(3, out.split("Adams, Al", -1).length);
		assertTrue(out.contains(",100,,,,,,Total:"));
	}

	@Test
	public void schoolDistrictSummaryCountsInModeEAndSavesInModeP() throws Exception {
		staff("100", "Adams", schoolA, pgm1, "0.5", 250, 20000);
		staff("200", "Baker", schoolB, pgm2, "0.4", 100, 15000);
		// Program OID 99999 has no FEFP record, so the summary lists it as "Unknown:99999".
		staff("300", "Crane", schoolA, 99999, "0.1", 10, 500);
		VelocityContext context = run("submit", "SchoolDistrictSummary", "mode12", "E");
		String out = TestSupport.output("SchoolDistrictSummary");
		assertTrue(out.contains("Alpha") && out.contains("Beta") && out.contains("Unknown:99999"));
		// Mode E counts the three cost records it would create, but the lookup below shows none is
		// stored.
		assertTrue(out.contains("Cost Data records created:3"));
		assertEquals("E", context.get("status12"));
		assertNull(CostData.load(Y, "1", table, schoolA, "7101", pgm1));
		Thread.sleep(1100);
		context = run("submit", "SchoolDistrictSummary", "mode12", "P");
		TestSupport.waitForBatch();
		assertEquals("Y", context.get("status12"));
		// In mode P each cost record's first amount equals the salary on its staff row: 20000 for
		// Adams and 15000 for Baker.
		assertEquals(Long.valueOf(20000), CostData.load(Y, "1", table, schoolA, "7101", pgm1).getAmount1());
		assertEquals(Long.valueOf(15000), CostData.load(Y, "1", table, schoolB, "7102", pgm2).getAmount1());
		// The attribute record for school A and the first program takes Adams's staff of 0.5 and
		// space of 250.
		AttributeBase attr = AttributeBase.load(Y, schoolA, pgm1);
		assertEquals(0, new BigDecimal("0.5").compareTo(attr.getStaff()));
		assertEquals(Integer.valueOf(250), attr.getSpace());
	}

	@Test
	public void attributionEditTotalsSchoolsAndFlagsRatioOutOfRange() throws Exception {
		// The ratios are students over staff: school A with the first program is 45/2 = 22.50:1,
		// and school B with it is 20/1 = 20.00:1. Both fall inside the program's 10 to 30 range.
		// School A with the second program is 50/1, which is outside the range and prints *Error*.
		attribute(schoolA, pgm1, "45", "2", 100);
		attribute(schoolB, pgm1, "20", "1", 50);
		attribute(schoolA, pgm2, "50", "1", 50);
		VelocityContext context = run("submit", "AttributionEdit");
		String out = TestSupport.output("AttributionEdit");
		assertTrue(out.contains("Alpha") && out.contains("Beta") && out.contains("22.50:1") && out.contains("20.00:1"));
		assertTrue(out.contains("*Error*"));
		assertEquals("Y", context.get("status15"));
	}

	@Test
	public void attributionEditCsvRepeatsTheProgramOnTheErrorLine() throws Exception {
		attribute(schoolA, pgm2, "50", "1", 50);
		run("submit", "AttributionEdit", "csv15", "CSV");
		// In CSV form the error line repeats program id 102 in its program column.
		assertTrue(TestSupport.output("AttributionEdit").contains(",102,,,,,,,,*Error*"));
	}
}
