/*
 * Drives the SatsyUpdate page through posted form parameters against a cleaned database, then
 * checks the stored SatsyBase record, its SatsyPgm program rows and SatsyTime time rows, and what
 * the page puts in the Velocity context. setUp writes Install limits, three schools (one charter),
 * a code table of fund type 1 and two FEFP programs, and keeps their OIDs as strings for the
 * posts. post joins arrays built by p, base and rows in the order given, so a later array can
 * repeat a name an earlier one holds. The last tests skip the page and call edit and
 * editRelational on the model objects, reading the errors through messages.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Error;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SatsyScreensTest {
	/**
	 * Test year, used in every record and in the lastKey string.
	 */
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private UserSession userSession;
	/**
	 * OIDs are held as decimal strings because they are posted as form values.
	 */
	private String schoolA, schoolB, charter, table, pgm1, pgm2;

	@Before
	public void setUp() throws Exception {
		// Emptying these tables first keeps counts such as the two program rows exact in every
		// test.
		TestSupport.clean("SatsyBase", "SatsyPgm", "SatsyTime", "School", "CodeTable", "FEFP", "Status");
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		Install install = Install.load(Y);
		// These limits feed the relational checks; salary 40000 with 45 survey days gives the
		// 160,000.00 full-time figure asserted in relationalRulesCheckTheStoredRows.
		install.setSatsySalaryLow(10000);
		install.setSatsySalaryHigh(90000);
		install.setContractDays(180);
		install.setContractHourly(180);
		install.setHoursDay(new BigDecimal("6"));
		install.setMods(8);
		install.setDaysHigh(200);
		install.save();
		schoolA = school("0101", "");
		schoolB = school("0102", "");
		// Only this school has the charter flag, which the copy and edit tests expect to be
		// refused.
		charter = school("0900", "Y");
		CodeTable code = new CodeTable();
		code.setYear(Y);
		code.setId("00100");
		// Fund type 1 is what an empty fund is filled with and what a posted fund of 4 is checked
		// against.
		code.setFundType("1");
		code.save();
		// Concatenating with "" turns the Integer OID into the string the form posts.
		table = "" + code.getOID();
		pgm1 = fefp("101");
		pgm2 = fefp("102");
	}

	private String school(String id, String charterFlag) {
		School school = new School();
		school.setYear(Y);
		school.setId(id);
		school.setCharter(charterFlag);
		school.save();
		return "" + school.getOID();
	}

	private String fefp(String id) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.save();
		return "" + fefp.getOID();
	}

	/**
	 * Each call uses a new context, so a test sees only what that one action run put there.
	 */
	private VelocityContext post(String[]... parts) {
		List<String> params = new ArrayList<String>();
		for (String[] part : parts) {
			params.addAll(Arrays.asList(part));
		}
		VelocityContext context = new VelocityContext();
		new SatsyUpdate().action(context, TestSupport.request(session, "SatsyUpdate", params.toArray(new String[0])), userSession);
		return context;
	}

	/**
	 * String.valueOf turns Integer OIDs into digits; a null value would become the text "null".
	 */
	private static String[] p(Object... values) {
		String[] params = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			params[i] = String.valueOf(values[i]);
		}
		return params;
	}

	/** The record's own fields as SatsyUpdate.vm posts them. */
	private String[] base(Object oid, String lastName) {
		// lastKey is year, employee id, school OID and job in one string, the same value a search
		// puts in the context.
		return p("oid", oid, "lastKey", Y + "1234" + schoolA + "1", "employeeId", "1234", "school", schoolA, "job", "01",
				"lastName", lastName, "firstName", "Ann", "middleName", "", "table", table, "fund", "1", "salary", "40000",
				"hourly", "", "percentSchl", "100", "daysSurvey1", "180", "daysSurvey2", "", "daysSurvey3", "", "daysSurvey4", "");
	}

	/** Program rows tr1 (survey 1 mod 1) and tr4 (survey 1 mod 2), with their time rows row1 and row2. */
	private String[] rows(Object pgmOid1, Object count1, Object pgmOid2, Object timeOid1, Object timeOid2) {
		// tr2 and tr3 are posted as empty rows with program 0; row1 and row2 give 60 and 40
		// percent, which sum to 100 for survey 1.
		return p("tr1survey", "1", "tr1modNbr", "1", "tr1oid", pgmOid1, "tr1pgm", pgm1, "tr1count", count1, "tr1percent", "",
				"tr2oid", "", "tr2pgm", "0", "tr3oid", "", "tr3pgm", "0",
				"tr4survey", "1", "tr4modNbr", "2", "tr4oid", pgmOid2, "tr4pgm", pgm2, "tr4count", "5", "tr4percent", "",
				"row1oid", timeOid1, "row1percent", "60", "row1space", "100", "row2oid", timeOid2, "row2percent", "40", "row2space", "50");
	}

	/**
	 * Creates the record with oid 0 and reads it back by year, employee id, school OID and job 1.
	 */
	private SatsyBase saveRecord() {
		post(base("0", "Smith"), rows("", "20", "", "", ""));
		return SatsyBase.load(Y, "1234", Integer.valueOf(schoolA), 1);
	}

	@Test
	public void createEditCopyPageAndDeleteARecord() throws Exception {
		// A search with no stored match yields an unsaved SatsyBase with OID 0.
		VelocityContext context = post(p("employeeId", "1234", "school", schoolA, "job", "1", "search", "true"));
		assertEquals(0, ((SatsyBase) context.get("satsyBase")).getOID().intValue());
		assertEquals(Y + "1234" + schoolA + "1", context.get("lastKey"));

		// Posting oid 0 creates the record; mod "2" comes back stored as "02".
		context = post(base("0", "Smith"), rows("", "20", "", "", ""));
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		SatsyBase saved = SatsyBase.load(Y, "1234", Integer.valueOf(schoolA), 1);
		List<SatsyPgm> pgms = new ArrayList<SatsyPgm>(saved.loadSatsyPgms());
		List<SatsyTime> times = new ArrayList<SatsyTime>(saved.loadSatsyTimes());
		assertEquals(2, pgms.size());
		assertEquals("02", pgms.get(1).getModNbr());
		assertEquals(Arrays.asList(60, 40), Arrays.asList(times.get(0).getPercent(), times.get(1).getPercent()));
		// The time rows are returned as a map; the key "101" must be present after a save.
		assertTrue(((Map<?, ?>) context.get("satsyTimeList")).containsKey("101"));

		// Reposting the stored OIDs updates the rows in place, so the counts stay at two while
		// count 25 is saved.
		String[] edited = rows(pgms.get(0).getOID(), "25", pgms.get(1).getOID(), times.get(0).getOID(), times.get(1).getOID());
		context = post(base(saved.getOID(), "Smyth"), edited);
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals("Smyth", SatsyBase.load(saved.getOID()).getLastName());
		assertEquals(25, SatsyPgm.load(pgms.get(0).getOID()).getCount().intValue());
		assertEquals(2, saved.loadSatsyPgms().size());
		assertEquals(2, saved.loadSatsyTimes().size());

		// Copying survey 1 to survey 2 doubles the program rows to 4, and survey 2 mod 02 gets the
		// 40 percent of its source.
		context = post(base(saved.getOID(), "Smyth"), edited, p("copy", "true", "copyFromSurvey", "1", "copyToSurvey", "2"));
		assertEquals(4, saved.loadSatsyPgms().size());
		assertEquals(1, SatsyPgm.loadSatsyPgms(saved.getOID(), "2", "02").size());
		assertEquals(40, SatsyTime.load(saved.getOID(), "2", "02").getPercent().intValue());

		// copyJob makes a new record under employee 5678, school B, job 2 with all four program
		// and time rows; the context then shows the copy, whose Previous link points at the
		// original.
		context = post(base(saved.getOID(), "Smyth"), p("copyJob", "true", "toEmployeeId", "5678", "toSchool", schoolB, "toJob", "2"));
		SatsyBase copy = SatsyBase.load(Y, "5678", Integer.valueOf(schoolB), 2);
		assertEquals(copy.getOID(), ((SatsyBase) context.get("satsyBase")).getOID());
		assertEquals("Smyth", copy.getLastName());
		assertEquals(4, copy.loadSatsyPgms().size());
		assertEquals(4, copy.loadSatsyTimes().size());
		assertTrue(context.get("recordPaging").toString().contains("SatsyUpdate?oid=" + saved.getOID() + "'>Previous"));

		// Searching the original key finds it again, and its Next link points at the copy.
		context = post(p("search", "true", "employeeId", "1234", "school", schoolA, "job", "1"));
		assertEquals(saved.getOID(), ((SatsyBase) context.get("satsyBase")).getOID());
		context = post(p("oid", saved.getOID()));
		assertEquals("1234", ((SatsyBase) context.get("satsyBase")).getEmployeeId());
		assertEquals(4, ((List<?>) context.get("satsyPgmList")).size());
		assertTrue(context.get("recordPaging").toString().contains("SatsyUpdate?oid=" + copy.getOID() + "'>Next"));

		// Deleting removes the record and its own rows only; the copy keeps its four program rows.
		context = post(base(saved.getOID(), "Smyth"), p("delete", "true"));
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(SatsyBase.load(saved.getOID()));
		assertEquals(0, SatsyPgm.loadSatsyPgms(saved).size());
		assertEquals(0, SatsyTime.loadSatsyTimes(saved).size());
		assertEquals(4, copy.loadSatsyPgms().size());
	}

	@Test
	public void invalidRowsShowTheirErrorsBesideThem() throws Exception {
		// Count and percent both given, a time percent of 150 and an empty last name each fail.
		String[] bad = p("tr1survey", "1", "tr1modNbr", "1", "tr1oid", "", "tr1pgm", pgm1, "tr1count", "20", "tr1percent", "50",
				"row1oid", "", "row1percent", "150", "row1space", "0");
		VelocityContext context = post(base("0", ""), bad);
		String errMsg = context.get("errMsg").toString();
		assertTrue(errMsg.contains("Last name is required."));
		assertTrue(errMsg.contains("Count and Percent must not both be specified."));
		assertTrue(errMsg.contains("Percent time at Mod can not exceed 100%."));
		assertEquals("error", context.get("errLastName"));
		SatsyPgm row = (SatsyPgm) ((List<?>) context.get("satsyPgmList")).get(0);
		// Row errors are kept per row object: the map is keyed by the SatsyPgm or SatsyTime and
		// holds field flags such as errCount set to "error".
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("pgmErrList")).get(row)).get("errCount"));
		SatsyTime time = (SatsyTime) ((Map<?, ?>) context.get("satsyTimeList")).get("101");
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("timeErrList")).get(time)).get("errPercent"));
	}

	@Test
	public void copiesAreRefusedOnWrongSurveysOrTargets() throws Exception {
		SatsyBase saved = saveRecord();
		// Survey 5 is out of range, survey 2 has no rows yet, and survey 1 already has rows; each
		// copy is refused and the row count stays at 2.
		String[][] copies = {p("copyFromSurvey", "5", "copyToSurvey", "2"), p("copyFromSurvey", "2", "copyToSurvey", "3"), p("copyFromSurvey", "2", "copyToSurvey", "1")};
		String[] errors = {"Valid From Survey must be specified", "No records exist with From Survey", "Records already exist with To Survey"};
		for (int i = 0; i < copies.length; i++) {
			VelocityContext context = post(base(saved.getOID(), "Smith"), copies[i], p("copy", "true"));
			assertTrue(context.get("errMsg").toString().contains(errors[i]));
		}
		assertEquals(2, saved.loadSatsyPgms().size());

		// An existing target without rows keeps its own last name Jones and receives the two
		// program rows; a second copy is refused because the target now has rows.
		SatsyBase target = new SatsyBase();
		target.setYear(Y);
		target.setEmployeeId("5678");
		target.setSchool(Integer.valueOf(schoolB));
		target.setJob(2);
		target.setLastName("Jones");
		target.save();
		String[] toTarget = p("copyJob", "true", "toEmployeeId", "5678", "toSchool", schoolB, "toJob", "2");
		post(base(saved.getOID(), "Smith"), toTarget);
		assertEquals("Jones", SatsyBase.load(target.getOID()).getLastName());
		assertEquals(2, target.loadSatsyPgms().size());
		VelocityContext context = post(base(saved.getOID(), "Smith"), toTarget);
		assertTrue(context.get("errMsg").toString().contains("To Satsy Record already contains Mod Records"));
		assertEquals(2, target.loadSatsyPgms().size());
		// A charter school and a non-numeric employee id are refused, and no record appears under
		// that key.
		context = post(base(saved.getOID(), "Smith"), p("copyJob", "true", "toSchool", charter, "toEmployeeId", "12a"));
		assertTrue(context.get("errMsg").toString().contains("School can not be a Charter."));
		assertEquals("error", context.get("errToEmployeeId"));
		assertNull(SatsyBase.load(Y, "12a", Integer.valueOf(charter), 1));
	}

	@Test
	public void clearedRowsAreDeletedAndTimeWithoutProgramsIsDropped() throws Exception {
		SatsyBase saved = saveRecord();
		List<SatsyPgm> pgms = new ArrayList<SatsyPgm>(saved.loadSatsyPgms());
		List<SatsyTime> times = new ArrayList<SatsyTime>(saved.loadSatsyTimes());
		// A count of 0 clears tr4, deleting its program and time rows; tr7 has program 0, so the
		// new mod 3 time row is not saved, and the 60 left over fails the 100% sum.
		VelocityContext context = post(base(saved.getOID(), "Smith"),
				rows(pgms.get(0).getOID(), "20", pgms.get(1).getOID(), times.get(0).getOID(), times.get(1).getOID()),
				p("tr4count", "0", "tr7survey", "1", "tr7modNbr", "3", "tr7oid", "", "tr7pgm", "0", "row3oid", "", "row3percent", "10"));
		assertNull(SatsyPgm.load(pgms.get(1).getOID()));
		assertNull(SatsyTime.load(times.get(1).getOID()));
		assertNull(SatsyTime.load(saved.getOID(), "1", "03"));
		assertEquals(1, saved.loadSatsyTimes().size());
		assertTrue(context.get("errMsg").toString().contains("The total % time in Mods for Survey 1 must sum to 100%."));
	}

	/**
	 * Builds "field:message|" for each error in list order, so one contains can check field and
	 * text together; an empty list gives "".
	 */
	private static String messages(ErrorList list) {
		StringBuilder text = new StringBuilder();
		for (Error error : list.getArrayList()) {
			text.append(error.getField()).append(':').append(error.getMsg()).append('|');
		}
		return text.toString();
	}

	@Test
	public void satsyBaseEditRules() throws Exception {
		// A new record with nothing set must report every required field.
		String empty = messages(new SatsyBase().edit());
		for (String error : new String[] {"School:School is required.", "EmployeeId:Employee Id is required.", "Job:Job is required.",
				"LastName:Last name is required.", "FirstName:First name is required.", "Table:Table must be specified.",
				"Salary:Salary must be greater than zero.", "PercentSchl:Percent time at school must be greater"}) {
			assertTrue(error, empty.contains(error));
		}
		SatsyBase base = new SatsyBase();
		base.setSchool(charter);
		base.setEmployeeId("12a");
		base.setJob("x");
		base.setLastName("Smith");
		base.setFirstName("Ann");
		base.setTable(table);
		base.setFund("4");
		base.setSalary("lots");
		base.setPercentSchl("101");
		base.setDaysSurvey3("x");
		String bad = messages(base.edit());
		// For PercentSchl 101 only the field name is matched, not the text.
		for (String error : new String[] {"School:School can not be a Charter.", "EmployeeId:Employee Id must be numeric.",
				"Job:Job must be numeric.", "Fund:Fund must match Table defined fund of 1.", "Salary:Salary must be numeric.",
				"PercentSchl:", "DaysSurvey3:Survey Days 3 must be numeric."}) {
			assertTrue(error, bad.contains(error));
		}
		// School 999999 does not exist, and job 100 breaks the upper limit of 99.
		base.setSchool("999999");
		base.setJob("100");
		assertTrue(messages(base.edit()).contains("School:School not defined on Setup page."));
		assertTrue(messages(base.edit()).contains("Job:Job must be less than 100."));
		base.setSchool(schoolA);
		base.setEmployeeId("1234");
		base.setJob("1");
		base.setFund("");
		base.setSalary("40000");
		base.setPercentSchl("100");
		base.setDaysSurvey3("");
		// With all fields valid there are no errors, and the empty fund is filled with the table's
		// fund type 1.
		assertEquals("", messages(base.edit()));
		assertEquals("1", base.getFund());
	}

	@Test
	public void programAndTimeRowEditRules() throws Exception {
		SatsyPgm pgm = new SatsyPgm();
		pgm.setSurvey("5");
		pgm.setModNbr("x");
		pgm.setCount(3);
		pgm.setPercent("12.5");
		// Exact match, so the errors must come in this order; the survey message carries the bad
		// value between asterisks, and count 3 with percent 12.5 counts as both given.
		assertEquals("Survey:satsyPgm: Survey must be 1, 2, 3, or 4.*5*|ModNbr:Mod must be between 01 and 99.|Pgm:Program must be specified."
				+ "|Count:Count and Percent must not both be specified.|", messages(pgm.edit()));
		pgm.setSurvey("4");
		pgm.setModNbr("99");
		pgm.setPgm(pgm1);
		// Percent 0.00 beside count 3 is accepted, so a zero percent counts as not given.
		pgm.setPercent("0.00");
		assertEquals("", messages(pgm.edit()));
		SatsyTime time = new SatsyTime();
		// The padded survey " 2 " raises no survey error, while mod 0 is below 01.
		time.setSurvey(" 2 ");
		time.setModNbr("0");
		time.setPercent(101);
		assertEquals("ModNbr:Mod must be between 01 and 99.|Percent:Percent time at Mod can not exceed 100%.|", messages(time.edit()));
		time.setModNbr("1");
		// A time percent of 0 counts as missing.
		time.setPercent(0);
		assertEquals("Percent:Percent time at Mod must be specified.|", messages(time.edit()));
	}

	@Test
	public void relationalRulesCheckTheStoredRows() throws Exception {
		// The stored record passes; a second survey 1 mod 1 row with percent 50 then clashes with
		// the count 20 row and totals neither 0 nor 100.
		SatsyBase saved = saveRecord();
		assertEquals("", messages(saved.editRelational()));
		SatsyPgm pct = new SatsyPgm();
		pct.setSatsyBase(saved.getOID());
		pct.setSurvey("1");
		pct.setModNbr("1");
		pct.setPgm(pgm2);
		pct.setPercent("50");
		pct.save();
		saved.setDaysSurvey2(10);
		saved.setHourly("25");
		String errors = messages(saved.editRelational());
		assertTrue(errors.contains("Survey 1 Mod 01 has both student head count and student %."));
		assertTrue(errors.contains("Survey 1 Mod 01 must have a total student percent equal to 100% or to 0%."));
		assertTrue(errors.contains("DaysSurvey2:Days worked in Survey 2 without student records in Survey 2."));
		assertTrue(errors.contains("Hourly:Either survey days or hourly rate must be specified, not both."));
		// Hourly "0" counts as not given, so with zero days neither is set, and survey 1 rows now
		// have no days.
		saved.setHourly("0");
		saved.setDaysSurvey1(0);
		saved.setDaysSurvey2(0);
		errors = messages(saved.editRelational());
		assertTrue(errors.contains("Hourly:Either survey days or hourly rate must be specified."));
		assertTrue(errors.contains("DaysSurvey1:Student records in Survey 1 without days worked in Survey 1."));
		saved.setDaysSurvey1(45);
		// 40000 × 180 / 45 = 160000, which is over the 90000 upper limit.
		assertTrue(messages(saved.editRelational()).contains("Salary:Salary not in acceptable range. Full Time Equivalency Salary = 160,000.00"));
	}

	@Test
	public void nonIntegerTimePercentIsRefused() throws Exception {
		SatsyBase saved = saveRecord();
		List<SatsyPgm> pgms = new ArrayList<SatsyPgm>(saved.loadSatsyPgms());
		List<SatsyTime> times = new ArrayList<SatsyTime>(saved.loadSatsyTimes());
		// row1percent is posted again as "6o" after the valid 60.
		VelocityContext context = post(base(saved.getOID(), "Smith"),
				rows(pgms.get(0).getOID(), "20", pgms.get(1).getOID(), times.get(0).getOID(), times.get(1).getOID()), p("row1percent", "6o"));
		assertTrue(context.get("errMsg").toString().contains("Percent must be an integer."));
	}

	@Test
	public void nonNumericProgramPercentIsRefused() throws Exception {
		// All counts are empty and tr1 gets a non-numeric percent.
		VelocityContext context = post(base("0", "Smith"), rows("", "", "", "", ""), p("tr1percent", "5o"));
		assertTrue(String.valueOf(context.get("errMsg")).contains("Percent must be numeric."));
	}
}
