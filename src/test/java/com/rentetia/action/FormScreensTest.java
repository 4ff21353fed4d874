/*
 * Drives the cost entry screens Form4AUpdate, Form5Update, Form6 and Form7Update, and CostData's
 * own edit rules. setUp builds a regular school and a charter school, one code table for fund 1,
 * and programs 101 and 102 with a cost-per-FTE range of 100 to 1,000. It also adds a percent row
 * for the regular school and a charter FTE of 10 or 5 for each program. Screen tests post form
 * rows through the formN helpers and read totals, lists and errMsg from the Velocity context. The
 * rule tests call edit, edit(totals) and editRelational directly and compare the joined output of
 * messages().
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Error;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CharterFte;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.PercentTable;
import com.rentetia.model.School;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class FormScreensTest {
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private UserSession userSession;
	/**
	 * OIDs kept as strings, as the screens receive them in request parameters.
	 */
	private String school, charter, table, pgm1, pgm2;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("CostData", "PercentTable", "CharterFte", "School", "CodeTable", "FEFP", "Status");
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		school = school("0101", "");
		charter = school("0900", "Y");
		CodeTable code = new CodeTable();
		code.setYear(Y);
		code.setId("00100");
		code.setFundType("1");
		code.save();
		table = "" + code.getOID();
		pgm1 = fefp("101");
		pgm2 = fefp("102");
		for (String pgm : new String[] {pgm1, pgm2}) {
			PercentTable percent = new PercentTable();
			percent.setYear(Y);
			percent.setFund("1");
			percent.setTable(table);
			percent.setSchool(school);
			percent.setPgm(pgm);
			percent.setPgmStaff("1");
			percent.setPgmSpace("1");
			percent.setPgmFte("1");
			percent.save();
			CharterFte fte = new CharterFte();
			fte.setYear(Y);
			fte.setSchool(charter);
			fte.setPgm(pgm);
			// Reference comparison works here because the loop array holds the same String objects
			// as pgm1 and pgm2; program 101 gets 10 FTE and 102 gets 5.
			fte.setStudent(pgm == pgm1 ? "10" : "5");
			fte.save();
		}
	}

	private String school(String id, String charterFlag) {
		School row = new School();
		row.setYear(Y);
		row.setId(id);
		row.setCharter(charterFlag);
		row.save();
		return "" + row.getOID();
	}

	private String fefp(String id) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.setLowCostStdt(100);
		fefp.setHighCostStdt(1000);
		fefp.save();
		return "" + fefp.getOID();
	}

	/**
	 * Saves one CostData row for fund 1 and the setUp table; a schoolOid or pgm of "0" means no
	 * school or program.
	 */
	private CostData cost(String control, String schoolOid, String pgm, long amount1, long amount2, String percent) {
		CostData row = new CostData();
		row.setYear(Y);
		row.setFund("1");
		row.setTableNbr(table);
		row.setSchool(schoolOid);
		row.setControlNumber(control);
		row.setPgm(pgm);
		row.setAmount1(amount1);
		row.setAmount2(amount2);
		row.setPercent(percent);
		row.save();
		return row;
	}

	private VelocityContext form4A(String... params) {
		VelocityContext context = new VelocityContext();
		new Form4AUpdate().action(context, TestSupport.request(session, "Form4AUpdate", params), userSession);
		return context;
	}

	private VelocityContext form5(String... params) {
		VelocityContext context = new VelocityContext();
		new Form5Update().action(context, TestSupport.request(session, "Form5Update", params), userSession);
		return context;
	}

	private VelocityContext form6(String... params) {
		VelocityContext context = new VelocityContext();
		new Form6().action(context, TestSupport.request(session, "Form6", params), userSession);
		return context;
	}

	private VelocityContext form7(String... params) {
		VelocityContext context = new VelocityContext();
		new Form7Update().action(context, TestSupport.request(session, "Form7Update", params), userSession);
		return context;
	}

	private static String messages(ErrorList list) {
		StringBuilder text = new StringBuilder();
		for (Error error : list.getArrayList()) {
			// Each error becomes "field:message|", so a whole ErrorList can be compared as one
			// string.
			text.append(error.getField()).append(':').append(error.getMsg()).append('|');
		}
		return text.toString();
	}

	@Test
	public void form4ARowsAreSavedTotalledClearedAndDeleted() throws Exception {
		// An existing school-level 7000 row with 20,000 salary and percent flag P; the screen's
		// salary and benefit totals are expected to show its figures.
		cost("7000", school, "0", 20000, 4000, "P");
		VelocityContext context = form4A("tableNbr", table, "lastKey", Y + "0",
				"row1oid", "", "row1controlNumber", "1000", "row1amount1", "50000", "row1amount2", "10000", "row1percent", "",
				"row2oid", "", "row2controlNumber", "2000", "row2amount1", "3000", "row2amount2", "");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals("20,000", context.get("salaryTotal"));
		assertEquals("4,000", context.get("benefitTotal"));
		CostData row1000 = (CostData) context.get("costData1000");
		// Row 1000 was posted with an empty percent flag but is stored as "P".
		assertEquals("P", CostData.load(row1000.getOID()).getPercent());
		CostData row2000 = (CostData) context.get("costData2000");
		assertEquals(2, CostData.loadAllCostDatas(Y, Integer.valueOf(table)).size());

		context = form4A("tableNbr", table, "lastKey", Y + table,
				"row1oid", "" + row1000.getOID(), "row1amount1", "50000", "row2oid", "" + row2000.getOID(), "row2amount1", "0");
		assertNull(CostData.load(row2000.getOID()));
		context = form4A("tableNbr", table, "lastKey", Y + table, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertEquals(0, CostData.loadAllCostDatas(Y, Integer.valueOf(table)).size());

		// After the delete, a 1000 row of 100 is refused with the school salaries message, and
		// nothing is stored.
		context = form4A("tableNbr", table, "lastKey", Y + "0", "row1oid", "", "row1controlNumber", "1000", "row1amount1", "100", "row1amount2", "10000");
		assertTrue(context.get("errMsg").toString().contains("Total School Salaries of $20,000 exceed control 1000 total."));
		assertEquals(0, CostData.loadAllCostDatas(Y, Integer.valueOf(table)).size());
	}

	@Test
	public void form5SchoolAndProgramRowsAreSavedTotalledAndDeleted() throws Exception {
		// District 1000 row, which the Form 5 rows below sit under.
		cost("1000", "0", "0", 90000, 9000, "P");
		VelocityContext context = form5("tableNbr", table, "schoolOID", school, "lastKey", Y + "00",
				"row1oid", "", "row1controlNumber", "7000", "row1amount1", "30000", "row1amount2", "6000", "row1percent", "P",
				"row2oid", "", "row2controlNumber", "6000", "row2amount1", "1000",
				"tr1oid", "", "tr1pgm", pgm1, "tr1amount1", "20000", "tr1amount2", "4000",
				"tr2oid", "", "tr2pgm", pgm2, "tr2amount1", "10000", "tr2amount2", "2000");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals("30,000", context.get("salaryTotal"));
		assertEquals("6,000", context.get("benefitTotal"));
		assertEquals(2, ((List<?>) context.get("costDataList")).size());
		// Controls 6000 through 7999 for this school cover the 7000 and 6000 rows plus the two
		// program rows.
		assertEquals(4, CostData.loadAllCostDatas(Y, Integer.valueOf(table), Integer.valueOf(school), "6000", "7999").size());
		assertEquals(20000L, CostData.load(Y, "1", Integer.valueOf(table), Integer.valueOf(school), "7101", Integer.valueOf(pgm1)).getAmount1().longValue());

		CostData row7000 = (CostData) context.get("costData7000");
		context = form5("tableNbr", table, "schoolOID", school, "lastKey", Y + table + school,
				"row1oid", "" + row7000.getOID(), "row1controlNumber", "7000", "row1amount1", "1000", "row1amount2", "6000", "row1percent", "P");
		String errMsg = context.get("errMsg").toString();
		assertTrue(errMsg.contains("Total program Salaries of $30,000 exceed control 7000 total."));
		row7000 = (CostData) context.get("costData7000");
		// The error is also flagged per row: detailErrList maps the 7000 row to a field map with
		// errAmount1 set to "error", and the stored amount stays 30,000.
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("detailErrList")).get(row7000)).get("errAmount1"));
		assertEquals(30000L, CostData.load(row7000.getOID()).getAmount1().longValue());

		context = form5("tableNbr", table, "schoolOID", school, "lastKey", Y + table + school, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertEquals(0, CostData.loadAllCostDatas(Y, Integer.valueOf(table), Integer.valueOf(school), "6000", "7999").size());
		// Deleting clears only this school's rows, so the district 1000 row is left.
		assertEquals(1, CostData.loadAllCostDatas(Y, Integer.valueOf(table)).size());
	}

	@Test
	public void form6FundRecordIsSavedFoundRefusedAndDeleted() throws Exception {
		VelocityContext context = form6("fund", "4", "lastKey", Y, "oid", "", "amount1", "100", "amount6", "5");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		// A Form 6 record is keyed by fund alone and stored as control 8000 with table, school and
		// program 0.
		CostData saved = CostData.load(Y, "4", 0, 0, "8000", 0);
		assertEquals(5L, saved.getAmount6().longValue());
		context = form6("fund", "4", "lastKey", Y, "search", "true");
		assertEquals(saved.getOID(), ((CostData) context.get("costData")).getOID());

		context = form6("fund", "4", "lastKey", Y + "4", "oid", "", "amount1", "7");
		assertTrue(context.get("errMsg").toString().contains("Fund is already assigned."));
		context = form6("fund", "1", "lastKey", Y + "1", "oid", "", "amount6", "7");
		// For fund 1, an amount6 value is refused with a Federal Indirect message, so only the
		// fund 4 row stays.
		assertTrue(context.get("errMsg").toString().contains("Federal Indirect (Function 7200, Object 790)"));
		assertEquals(1, CostData.loadAllCostDatas(Y, 0, 0, "8000", "8000").size());

		context = form6("fund", "4", "lastKey", Y + "4", "oid", "" + saved.getOID(), "amount1", "100", "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		// After a delete, the screen shows an empty record with OID 0.
		assertEquals(0, ((CostData) context.get("costData")).getOID().intValue());
		assertEquals(0, CostData.loadAllCostDatas().size());
	}

	@Test
	public void form7CharterRowsAreSavedCostedAndDeleted() throws Exception {
		VelocityContext context = form7("fund", "1", "schoolOID", charter, "lastKey", Y + "0",
				"tr1oid", "", "tr1pgm", pgm1, "tr1amount1", "5000", "tr1amount7", "1000",
				"tr2oid", "", "tr2pgm", pgm2, "tr2amount1", "1500", "tr2amount7", "500",
				"row1oid", "", "row1controlNumber", "4000", "row1amount1", "1500");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		CostData first = (CostData) ((List<?>) context.get("costDataList")).get(0);
		assertEquals("5101", first.getControlNumber());
		// Cost per FTE for program 101 is (5000 + 1000) / 10 FTE = 600.
		assertEquals("600", first.getUserCostFTE());
		// Controls 4000 through 5999 hold the 4000 school row and both program rows.
		assertEquals(3, CostData.loadAllCostDatas(Y, "1", 0, Integer.valueOf(charter), "4000", "5999").size());

		context = form7("fund", "1", "schoolOID", charter, "lastKey", Y + "1" + charter, "search", "true");
		assertEquals(2, ((List<?>) context.get("costDataList")).size());
		context = form7("fund", "1", "schoolOID", charter, "lastKey", Y + "1" + charter, "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertEquals(0, CostData.loadAllCostDatas().size());

		// 50000 / 10 FTE = 5,000, above program 101's 1,000 limit, so the save is refused and
		// nothing is stored.
		context = form7("fund", "1", "schoolOID", charter, "lastKey", Y + "0", "tr1oid", "", "tr1pgm", pgm1, "tr1amount1", "50000");
		assertTrue(context.get("errMsg").toString().contains("Cost per FTE outside of valid range."));
		assertEquals(0, CostData.loadAllCostDatas().size());
	}

	@Test
	public void costDataFieldRules() throws Exception {
		CostData row = new CostData();
		row.setControlNumber("2000");
		row.setFund("2");
		row.setAmount1(-1L);
		row.setAmount7(100000000000L);
		row.setPercent("x");
		// A row with no table reports every field fault at once, in this order.
		assertEquals("TableNbr:Table must be specified.|Fund:Fund must be 1,4,5,6,7,8,or 9.|Amount1:Dollar amount can not be less then zero.|"
				+ "Amount7:Dollar amount can not exceed $99,999,999,999.|Percent:Percent flag must be P or spaces.|", messages(row.edit()));
		row = cost("2000", "0", "0", 10, 0, "");
		row.setFund("4");
		assertEquals("Fund:Fund must match Table defined fund of 1.|", messages(row.edit()));
		row.setTableNbr(999999);
		row.setFund("");
		assertTrue(messages(row.edit()).contains("TableNbr:Table number not defined.|Fund:Fund is required."));
		// A 5101 program row on a regular school needs a charter school; on the charter school
		// 50000 / 10 = 5,000 falls outside 100 to 1,000.
		row = cost("5101", school, pgm1, 50000, 0, "");
		assertEquals("School:School must be defined as a Charter School.|", messages(row.edit()));
		row.setSchool(charter);
		assertEquals("Pgm:Cost per FTE outside of valid range. FEFP 101 range 100 - 1,000|", messages(row.edit()));
		row.setSchool(999999);
		row.setPgm(999999);
		assertEquals("School:School number not defined on Setup pages.|Pgm:Invalid FEFP program.|", messages(row.edit()));
	}

	@Test
	public void costDataTotalsRules() throws Exception {
		HashMap<String, Long> totals = new HashMap<String, Long>();
		// edit(totals) expects all of these keys, so each starts at 0.
		for (String key : new String[] {"salary", "benefit", "purSrv", "material", "other", "capital", "pctCount", "spcCount",
				"pctTable", "edtFte", "edtSpace", "edtStaff", "edt1000Pct", "edt1000", "edt7000"}) {
			totals.put(key, 0L);
		}
		// Screen totals of 5,000 salary against a 1000 row of 4,000, with one percent row and one
		// space row counted, bring out the mixed-flag and over-total messages.
		totals.put("salary", 5000L);
		totals.put("pctCount", 1L);
		totals.put("spcCount", 1L);
		CostData row = cost("1000", "0", "0", 4000, 0, "");
		assertEquals("Amount1:Total School Salaries of $5,000 exceed control 1000 total.|Percent:Form 5 percent flags must not be mixed between P and spaces.|"
				+ "TableNbr:Table must be defined on Attribution Table page.|", messages(row.edit(totals)));
		row = cost("7000", school, "0", 4000, 0, "P");
		assertEquals("School:School must be defined on Attribution Table page.|Amount1:Total program Salaries of $5,000 exceed control 7000 total.|"
				+ "Amount1:Salaries can not be distributed with out Staff Units.|Percent:School level Percent flag can not be P when Form 4A Percent flag is spaces.|"
				+ "Amount2:Benefits can not be zero when Percentage calculation is specified.|Amount1:7000 record can not exist with out a 1000 record(Form 4a).|",
				messages(row.edit(totals)));
		row = cost("7101", school, pgm1, 10, 0, "");
		row.setTableNbr(0);
		assertTrue(messages(row.edit(totals)).contains("Pgm:7101 program record can not exist with out a 7000 record.|Pgm:Program must be defined on Attribution Table page.|"));
	}

	private void form7Row(String control, String pgm, long amount1, long amount7) {
		CostData row = cost(control, charter, pgm, amount1, 0, "");
		// Form 7 rows are stored without a table number.
		row.setTableNbr(0);
		row.setAmount7(amount7);
		row.save();
	}

	@Test
	public void form7CrossSheetRules() throws Exception {
		form7Row("4000", "0", 900, 0);
		// A school indirect of 900 with no program rows mismatches a program indirect of 0, and
		// direct costs of 0 give a warning.
		assertEquals("Fund:School Indirect by Function(Excluding 7600 & 7800) of $900 should equal Program Indirect total of $0.|"
				+ "Fund:Warning Direct Costs equal $0.|", messages(CostData.editRelational(Y, "1", 0, Integer.valueOf(charter), "7")));
		form7Row("5101", pgm1, 6000, 600);
		form7Row("5102", pgm2, 3000, 300);
		// Program indirects of 600 + 300 = 900 now match the school's 900, so only the FTE warning
		// remains.
		assertEquals("Fund:Warning, program cost distributed based on FTE.|", messages(CostData.editRelational(Y, "1", 0, Integer.valueOf(charter), "7")));
		CharterFte.load(Y, Integer.valueOf(charter), Integer.valueOf(pgm2)).delete();
		// Deleting program 102's FTE row turns the message into a zero-FTE warning for that
		// program.
		assertEquals("Fund:Warning, program 102 has zero FTE.|", messages(CostData.editRelational(Y, "1", 0, Integer.valueOf(charter), "7")));
	}

	@Test
	public void form6TotalOverTheCeilingIsFlaggedOnTotal() throws Exception {
		// 100,000,000,000 is one more than the 99,999,999,999 ceiling.
		VelocityContext context = form6("fund", "4", "lastKey", Y, "oid", "", "total", "100000000000");
		assertEquals("error", context.get("errTotal"));
		assertNull(context.get("errAmount7"));
	}

	@Test
	public void form6SavingARecordDeletedMeanwhileDoesNotCrash() throws Exception {
		CostData gone = cost("8000", "0", "0", 100, 0, "");
		gone.delete();
		// Saving by the OID of a deleted row must neither fail nor bring the record back.
		form6("fund", "1", "lastKey", Y + "1", "oid", "" + gone.getOID(), "amount1", "200");
		assertNull(CostData.load(gone.getOID()));
	}
}
