/*
 * Tests the attribution entry pages and the edit rules of their rows against database tables that
 * are cleared before each test. setUp saves two ordinary schools, a charter school, three code
 * tables and two programs, then links each ordinary school to each program in table 00001. The
 * helpers attrb and table build a request from name/value pairs, run AttrbUpdate or
 * AttrbTableUpdateCS into a fresh VelocityContext and return it, so tests can read errMsg and the
 * lists the page left there. Each request carries lastKey as year followed by the OID of the
 * school or table being edited.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.rentetia.TestSupport;
import com.rentetia.framework.Error;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class AttrbScreensTest {
	/**
	 * Every row is saved under this year, and every load and lastKey uses it too.
	 */
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private UserSession userSession;
	/**
	 * OIDs are kept as strings because they go straight into request parameters; i turns them back
	 * into Integers for model calls.
	 */
	private String schoolA, schoolB, charter, table1, table100, table200, pgm1, pgm2;

	@Before
	public void setUp() throws Exception {
		// Clearing these tables first keeps the row counts asserted below independent of earlier
		// tests.
		TestSupport.clean("AttributeBase", "TablePgm", "TableSchool", "CostData", "School", "CodeTable", "FEFP", "Status");
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		// A charter flag of "" makes an ordinary school and "Y" a charter school, which the edit
		// rules refuse.
		schoolA = school("0101", "");
		schoolB = school("0102", "");
		charter = school("0900", "Y");
		// Table 00001 is the one that holds the school/program links; later tests show it cannot
		// be deleted or updated from the table page.
		table1 = codeTable("00001", "1");
		table100 = codeTable("00100", "1");
		table200 = codeTable("00200", "1");
		// Each program is saved with staff ratio settings of 5 and 20, against which the tests
		// check the student-to-staff ratio.
		pgm1 = fefp("101");
		pgm2 = fefp("102");
		// Saves four links in table 00001, one per ordinary school and program pair; the remove
		// test and the count of 4 for table1 rely on them.
		for (String school : new String[] {schoolA, schoolB}) {
			for (String pgm : new String[] {pgm1, pgm2}) {
				TablePgm row = new TablePgm();
				row.setYear(Y);
				row.setFund("1");
				row.setTable(table1);
				row.setSchool(school);
				row.setPgm(pgm);
				row.save();
			}
		}
	}

	private String school(String id, String charterFlag) {
		School school = new School();
		school.setYear(Y);
		school.setId(id);
		school.setCharter(charterFlag);
		school.save();
		return "" + school.getOID();
	}

	private String codeTable(String id, String fund) {
		CodeTable code = new CodeTable();
		code.setYear(Y);
		code.setId(id);
		code.setFundType(fund);
		code.save();
		return "" + code.getOID();
	}

	private String fefp(String id) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.setLowStdtStaff(5);
		fefp.setHighStdtStaff(20);
		fefp.save();
		return "" + fefp.getOID();
	}

	/**
	 * Joins each error as field:message followed by a bar, so an expected string checks both the
	 * messages and their order.
	 */
	private static String messages(ErrorList list) {
		StringBuilder text = new StringBuilder();
		for (Error error : list.getArrayList()) {
			text.append(error.getField()).append(':').append(error.getMsg()).append('|');
		}
		return text.toString();
	}

	/**
	 * Sends the pairs as AttrbUpdate parameters; rows are numbered tr1, tr2 and so on, with an
	 * empty trNoid meaning a new row.
	 */
	private VelocityContext attrb(String... params) {
		VelocityContext context = new VelocityContext();
		new AttrbUpdate().action(context, TestSupport.request(session, "AttrbUpdate", params), userSession);
		return context;
	}

	private VelocityContext table(String... params) {
		VelocityContext context = new VelocityContext();
		new AttrbTableUpdateCS().action(context, TestSupport.request(session, "AttrbTableUpdateCS", params), userSession);
		return context;
	}

	private static Integer i(String oid) {
		return Integer.valueOf(oid);
	}

	/**
	 * Copies the loaded attribution rows of schoolA into a list so tests can index them.
	 */
	private List<AttributeBase> attributes() {
		return new ArrayList<AttributeBase>(AttributeBase.loadAllAttributeBases(Y, i(schoolA)));
	}

	@Test
	public void attributionRowsAreSavedEditedRemovedAndDeleted() throws Exception {
		// With 25 students and 2 staff the first row's ratio is 12.5, which lies within the
		// settings and shows up in ratioList under the program's Integer OID.
		VelocityContext context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA,
				"tr1oid", "", "tr1pgm", pgm1, "tr1student", "25", "tr1staff", "2", "tr1space", "900",
				"tr2oid", "", "tr2pgm", pgm2, "tr2student", "10", "tr2staff", "1", "tr2space", "300");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		List<AttributeBase> rows = attributes();
		assertEquals(2, rows.size());
		assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) ((Map<?, ?>) context.get("ratioList")).get(i(pgm1))));

		// Sending back the saved OIDs updates both rows in place, so the count stays at 2 while
		// the student value becomes 30.
		context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA,
				"tr1oid", "" + rows.get(0).getOID(), "tr1pgm", pgm1, "tr1student", "30", "tr1staff", "2", "tr1space", "900",
				"tr2oid", "" + rows.get(1).getOID(), "tr2pgm", pgm2, "tr2student", "10", "tr2staff", "1", "tr2space", "300");
		assertEquals(0, new BigDecimal("30").compareTo(AttributeBase.load(rows.get(0).getOID()).getStudent()));
		assertEquals(2, attributes().size());

		// A cost row for schoolA and program 102 lets the test show that removing the program also
		// deletes its cost data.
		CostData cost = new CostData();
		cost.setYear(Y);
		cost.setSchool(i(schoolA));
		cost.setControlNumber("7102");
		cost.setPgm(i(pgm2));
		cost.setAmount1(500L);
		cost.save();
		context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "remove", "true", "removePgm", pgm2);
		assertTrue(context.get("errMsg").toString().contains("Remove Successful."));
		assertEquals(1, attributes().size());
		assertNull(CostData.load(cost.getOID()));
		// Removal drops only schoolA's link to program 102 in table 00001; schoolB keeps its own
		// link.
		assertFalse(TablePgm.check00001(Y, i(table1), i(schoolA), i(pgm2)));
		assertTrue(TablePgm.check00001(Y, i(table1), i(schoolB), i(pgm2)));
		// A second remove of the same program finds nothing and reports it.
		context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "remove", "true", "removePgm", pgm2);
		assertTrue(context.get("errMsg").toString().contains("Program 102 not found at current school."));

		// Delete removes every attribution row of the school and leaves 0 as schoolOID in the
		// context.
		context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertEquals(0, attributes().size());
		assertEquals(0, context.get("schoolOID"));
	}

	@Test
	public void attributionRowErrorsAndClearedRows() throws Exception {
		// 100 students to 1 staff gives a ratio of 100, outside the range, and nothing is saved,
		// not even the valid second row.
		VelocityContext context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA,
				"tr1oid", "", "tr1pgm", pgm1, "tr1student", "100", "tr1staff", "1", "tr1space", "0",
				"tr2oid", "", "tr2pgm", pgm2, "tr2student", "10", "tr2staff", "1", "tr2space", "300");
		assertTrue(context.get("errMsg").toString().contains("Student to Staff ratio is outside of acceptable range."));
		AttributeBase first = (AttributeBase) ((List<?>) context.get("attributeBaseList")).get(0);
		// pgmErrList maps each row object to a map of field flags; here the staff field of the
		// first row is marked "error".
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("pgmErrList")).get(first)).get("errStaff"));
		assertEquals(0, attributes().size());
		attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "tr1oid", "", "tr1pgm", pgm2, "tr1student", "10", "tr1staff", "1", "tr1space", "300");
		List<AttributeBase> rows = attributes();
		// Sending blank student, staff and space values for an existing OID deletes that row.
		context = attrb("schoolOID", schoolA, "lastKey", Y + schoolA,
				"tr1oid", "" + rows.get(0).getOID(), "tr1pgm", pgm2, "tr1student", "", "tr1staff", "", "tr1space", "");
		assertNull(AttributeBase.load(rows.get(0).getOID()));
		// A school and program of "0" count as not given, and both messages appear in the same
		// errMsg.
		context = attrb("schoolOID", "0", "lastKey", Y + "0", "remove", "true", "removePgm", "0");
		assertTrue(context.get("errMsg").toString().contains("Must specify a school in order to remove programs."));
		assertTrue(context.get("errMsg").toString().contains("Must specify a program to remove."));
	}

	@Test
	public void attributeBaseEditRules() throws Exception {
		// An empty row yields three errors in this order: School, Student, then Pgm.
		AttributeBase row = new AttributeBase();
		assertEquals("School:School is required.|Student:Student, Staff, and Space should not all equal 0.|"
				+ "Pgm:Program not defined on Setup page.|", messages(row.edit()));
		row.setSchool(charter);
		row.setPgm(pgm1);
		// With 21 students to 1 staff the ratio is refused, as is the charter school.
		row.setStudent("21");
		row.setStaff("1");
		assertEquals("School:School cannot be a Charter School.|Staff:Student to Staff ratio is outside of acceptable range.|", messages(row.edit()));
		// An unknown school OID fails, and so does a ratio of 4 to 1.
		row.setSchool("999999");
		row.setStudent("4");
		assertEquals("School:School not defined on Setup page.|Staff:Student to Staff ratio is outside of acceptable range.|", messages(row.edit()));
		row.setSchool(schoolA);
		// A ratio of 20.9 passes where 21 was refused, and with a known ordinary school no errors
		// remain.
		row.setStudent("20.9");
		assertEquals("", messages(row.edit()));
	}

	/**
	 * Builds a grid for the table page with two school rows, rowN, each followed by three program
	 * rows, trN. The tr3 and tr6 slots have program "0" and are not saved, so a full grid stores
	 * four program rows. With the defaults, school percents are 60 and 40, and program percents
	 * are 50 and 50 for schoolA and 70 and 30 for schoolB.
	 */
	private String[] grid(String table, String percentA, String pgmPercent) {
		return new String[] {"tableOID", table, "lastKey", Y + table,
				"row1oid", "0", "row1school", schoolA, "row1percent", percentA,
				"tr1oid", "", "tr1pgm", pgm1, "tr1percent", pgmPercent, "tr2oid", "", "tr2pgm", pgm2, "tr2percent", "50", "tr3oid", "", "tr3pgm", "0",
				"row2oid", "0", "row2school", schoolB, "row2percent", "40",
				"tr4oid", "", "tr4pgm", pgm1, "tr4percent", "70", "tr5oid", "", "tr5pgm", pgm2, "tr5percent", "30", "tr6oid", "", "tr6pgm", "0"};
	}

	@Test
	public void attributionTableIsFilledCopiedTrimmedAndDeleted() throws Exception {
		VelocityContext context = table(grid(table100, "60", "50"));
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals(4, TablePgm.loadAllTablePgms(Y, i(table100)).size());
		assertEquals(2, TableSchool.loadAllTableSchools(Y, i(table100)).size());
		assertEquals(4, ((List<?>) context.get("tablePgmList")).size());
		assertEquals(2, ((Map<?, ?>) context.get("tableSchoolList")).size());

		// Copying to a table with no rows switches the page to the target table; a second copy is
		// refused because the target now has rows.
		context = table("tableOID", table100, "lastKey", Y + table100, "copy", "true", "copyOID", table200);
		assertTrue(context.get("errMsg").toString().contains("Copy Successful."));
		assertEquals(i(table200), context.get("tableOID"));
		assertEquals(4, ((List<?>) context.get("tablePgmList")).size());
		assertEquals(2, TableSchool.loadAllTableSchools(Y, i(table200)).size());
		context = table("tableOID", table100, "lastKey", Y + table100, "copy", "true", "copyOID", table200);
		assertTrue(context.get("errMsg").toString().contains("Must specify a copy to table that does not already exist."));

		// Removing program 102 from table 00200 drops its two program rows there, keeps both
		// school rows, and leaves table 00100 with all four.
		context = table("tableOID", table200, "lastKey", Y + table200, "remove", "true", "removePgm", pgm2);
		assertTrue(context.get("errMsg").toString().contains("Remove Successful."));
		assertEquals(2, TablePgm.loadAllTablePgms(Y, i(table200)).size());
		assertEquals(2, TableSchool.loadAllTableSchools(Y, i(table200)).size());
		assertEquals(4, TablePgm.loadAllTablePgms(Y, i(table100)).size());

		context = table("tableOID", table200, "lastKey", Y + table200, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertEquals(0, TablePgm.loadAllTablePgms(Y, i(table200)).size());
		assertEquals(0, TableSchool.loadAllTableSchools(Y, i(table200)).size());
	}

	@Test
	public void serverSideSettingPicksTheTablePage() throws Exception {
		// With the server-side flag off, AttrbTableUpdate only redirects to the client-side page;
		// with it on, it processes the grid itself.
		HttpServletResponse response = mock(HttpServletResponse.class);
		Properties.attrbTableUpdateServerSide = false;
		new AttrbTableUpdate().action(TestSupport.context(response), TestSupport.request(session, "AttrbTableUpdate"), userSession);
		verify(response).sendRedirect("AttrbTableUpdateCS");
		Properties.attrbTableUpdateServerSide = true;
		try {
			VelocityContext context = TestSupport.context(mock(HttpServletResponse.class));
			new AttrbTableUpdate().action(context, TestSupport.request(session, "AttrbTableUpdate", grid(table100, "60", "50")), userSession);
			assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
			assertEquals(4, TablePgm.loadAllTablePgms(Y, i(table100)).size());
			assertEquals(2, TableSchool.loadAllTableSchools(Y, i(table100)).size());
		} finally {
			// The flag is static, so it is reset here; otherwise later tests would still see true.
			Properties.attrbTableUpdateServerSide = false;
		}
	}

	@Test
	public void tableGridRulesAndRefusals() throws Exception {
		table(grid(table100, "60", "50"));
		List<TablePgm> pgms = new ArrayList<TablePgm>(TablePgm.loadAllTablePgms(Y, i(table100)));
		List<TableSchool> schools = new ArrayList<TableSchool>(TableSchool.loadAllTableSchools(Y, i(table100)));
		// Resends the saved grid with tr2 marked for deletion and school row 2 marked for
		// deletion. Deleting that school row also removes its program rows tr4 and tr5, so one
		// program row is left.
		VelocityContext context = table("tableOID", table100, "lastKey", Y + table100,
				"row1oid", "" + schools.get(0).getOID(), "row1school", schoolA, "row1percent", "60",
				"tr1oid", "" + pgms.get(0).getOID(), "tr1pgm", pgm1, "tr1percent", "50",
				"tr2oid", "" + pgms.get(1).getOID(), "tr2pgm", pgm2, "tr2percent", "50", "tr2deleteValue", "true", "tr3oid", "",
				"row2oid", "" + schools.get(1).getOID(), "row2school", schoolB, "row2percent", "70", "row2deleteValue", "true",
				"tr4oid", "" + pgms.get(2).getOID(), "tr4pgm", pgm1, "tr4percent", "70", "tr5oid", "" + pgms.get(3).getOID(), "tr5pgm", pgm2);
		assertEquals(1, TablePgm.loadAllTablePgms(Y, i(table100)).size());
		assertNull(TableSchool.load(schools.get(1).getOID()));

		// Here schoolA's program 101 is set to 120, over 100. SchoolA's programs then total 170
		// and the school percents total 120, so all three errors are raised.
		context = table(grid(table200, "80", "120"));
		String errMsg = context.get("errMsg").toString();
		assertTrue(errMsg.contains("Program percent participation can not exceed 100%."));
		assertTrue(errMsg.contains("Program percent totals for school 0101 exceed 100%."));
		assertTrue(errMsg.contains("School percent totals for table exceed 100%."));
		TablePgm bad = (TablePgm) ((List<?>) context.get("tablePgmList")).get(0);
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("pgmErrList")).get(bad)).get("errPercent"));

		// Table 00001 refuses both delete and remove, and its four links stay in place.
		context = table("tableOID", table1, "lastKey", Y + table1, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Table 00001 can not be deleted."));
		assertEquals(4, TablePgm.loadAllTablePgms(Y, i(table1)).size());
		context = table("tableOID", table1, "lastKey", Y + table1, "remove", "true", "removePgm", pgm1);
		assertTrue(context.get("errMsg").toString().contains("Table 00001 can not be updated."));
		assertEquals(4, TablePgm.loadAllTablePgms(Y, i(table1)).size());

		String table300 = codeTable("00300", "1");
		// A charter school is refused as a school row even in a new, empty table.
		context = table("tableOID", table300, "lastKey", Y + table300, "row1oid", "0", "row1school", charter, "row1percent", "50");
		assertTrue(context.get("errMsg").toString().contains("School can not be a Charter."));
	}

	@Test
	public void tableRowEditRules() throws Exception {
		TablePgm pgm = new TablePgm();
		pgm.setYear(Y);
		pgm.setPercent("100.1");
		// The edit takes table 00001's OID and checks table, link, school and then percent; 100.1
		// exceeds the 100% limit.
		assertEquals("Table:Table is required.|Pgm:School/Pgm not defined in Table 00001.|School:School is required.|"
				+ "Percent:Program percent participation can not exceed 100%.|", messages(pgm.edit(i(table1))));
		pgm.setTable(i(table100));
		pgm.setSchool(i(charter));
		pgm.setPgm(i(pgm1));
		pgm.setPercent("100.0");
		// A charter school fails, and with it the school/program pair is not linked in table
		// 00001; a percent of 100.0 is accepted.
		assertEquals("Pgm:School/Pgm not defined in Table 00001.|School:School can not be a Charter.|", messages(pgm.edit(i(table1))));
		pgm.setTable(999999);
		pgm.setSchool(i(schoolA));
		// With schoolA and program 101, which are linked in 00001, only the unknown table 999999
		// is reported.
		assertEquals("Table:Table not defined.|", messages(pgm.edit(i(table1))));
		pgm.setTable(i(table1));
		pgm.setSchool(999999);
		assertEquals("School:School not defined.|", messages(pgm.edit(i(table1))));

		TableSchool school = new TableSchool();
		// TableSchool edits report a missing table, a missing school, and a percent of 101 as over
		// the limit; 100 passes.
		school.setPercent("101");
		assertEquals("Table:Table is required.|School:School is required.|Percent:School percent participation can not exceed 100%.|",
				messages(school.edit()));
		school.setTable(999999);
		school.setSchool(i(charter));
		school.setPercent("100");
		assertEquals("Table:Table not defined.|School:School can not be a Charter.|", messages(school.edit()));
		school.setTable(i(table100));
		school.setSchool(999999);
		assertEquals("School:School not defined.|", messages(school.edit()));
	}

	@Test
	public void savingARowDeletedMeanwhileDoesNotCrash() throws Exception {
		// Saves a row, deletes it directly, then resubmits its old OID. The test expects the call
		// to finish without an exception and the row not to come back under that OID.
		attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "tr1oid", "", "tr1pgm", pgm1, "tr1student", "25", "tr1staff", "2", "tr1space", "900");
		AttributeBase gone = attributes().get(0);
		gone.delete();
		attrb("schoolOID", schoolA, "lastKey", Y + schoolA, "tr1oid", "" + gone.getOID(), "tr1pgm", pgm1, "tr1student", "30", "tr1staff", "2", "tr1space", "900");
		assertNull(AttributeBase.load(gone.getOID()));
	}
}
