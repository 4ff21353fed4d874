/*
 * Tests the TableUpdate form and the TableQuery list. post sends name/value pairs to TableUpdate
 * and returns the context so a test can read errMsg. add posts oid "0" as a new record and reloads
 * it by year and id. edit reposts an existing table's oid, name and abbr with a new id and fund
 * type. setUp clears CostData and TablePgm as well, so the in-use check only sees rows a test
 * inserts.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;

import ejp.Database;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class TableScreensTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		TestSupport.clean("CodeTable", "CostData", "TablePgm");
	}

	private VelocityContext post(String... params) {
		VelocityContext context = new VelocityContext();
		new TableUpdate().action(context, TestSupport.request(session, "TableUpdate", params), userSession);
		return context;
	}

	private CodeTable add(String id, String name, String fundType) {
		post("oid", "0", "updateDate", "", "id", id, "name", name, "abbr", "", "fundType", fundType);
		return CodeTable.load(TestSupport.YEAR, id);
	}

	/**
	 * The current name and abbr are resent so that only the id and fund type change.
	 */
	private String edit(CodeTable table, String id, String fundType) {
		return post("oid", table.getOID().toString(), "updateDate", "", "id", id, "name", table.getName(), "abbr", table.getAbbr(),
				"fundType", fundType).get("errMsg").toString();
	}

	@Test
	public void addTwoEditOneAndListBoth() throws Exception {
		add("100", "Instruction", "1");
		CodeTable second = add("200", "Support", "1");
		assertTrue(edit(second, "200", "4").contains("Record Updated!"));
		VelocityContext context = new VelocityContext();
		new TableQuery().action(context, null, userSession);
		List<String> rows = new ArrayList<String>();
		for (Object table : (Iterable<?>) context.get("tableList")) {
			// Abbr was posted blank, yet the expected list shows it equal to the name, e.g. "100
			// Instruction 1". The update therefore fills abbr from the name when it is blank.
			rows.add(((CodeTable) table).getId() + " " + ((CodeTable) table).getAbbr() + " " + ((CodeTable) table).getFundType());
		}
		assertEquals("[100 Instruction 1, 200 Support 4]", rows.toString());
	}

	@Test
	public void deleteRemovesTheRecordUnlessInUse() throws Exception {
		CodeTable used = add("100", "Instruction", "1");
		CodeTable free = add("200", "Support", "1");
		// Raw inserts point one CostData and one TablePgm row at the used table's oid. The column
		// table is quoted because TABLE is a reserved SQL word.
		Database db = DataBaseUtil.getDBManager().getDatabase();
		db.executeUpdate("insert into CostData (year, tableNbr) values (?, ?)", TestSupport.YEAR, used.getOID());
		db.executeUpdate("insert into TablePgm (year, `table`) values (?, ?)", TestSupport.YEAR, used.getOID());
		db.close();
		// A referenced table is not deleted, and the message names both referencing tables. An
		// unreferenced table is deleted.
		VelocityContext context = post("oid", used.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("It is in use by tables: CostData, TablePgm"));
		assertNotNull(CodeTable.load(used.getOID()));
		context = post("oid", free.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(CodeTable.load(free.getOID()));
	}

	@Test
	public void emptyRequiredFieldShowsTheError() throws Exception {
		// A blank id is refused and nothing is saved for the year.
		VelocityContext context = post("oid", "0", "id", "", "name", "Instruction", "abbr", "", "fundType", "1");
		assertTrue(context.get("errMsg").toString().contains("Id is required."));
		assertTrue(CodeTable.loadAllTables(TestSupport.YEAR).isEmpty());
	}

	@Test
	public void editRefusesAnotherTablesIdAndABadFundType() throws Exception {
		add("100", "Instruction", "1");
		CodeTable second = add("200", "Support", "1");
		// Taking another table's id is refused, and so is fund type 2. After both refusals the
		// stored row still has id 200 and fund type 1.
		assertTrue(edit(second, "100", "1").contains("Table Id is already assigned."));
		String errMsg = edit(second, "200", "2");
		assertTrue(errMsg.contains("Invalid Fund Type, must be 1 or 4"));
		assertEquals("1", CodeTable.load(second.getOID()).getFundType());
		assertEquals("200", CodeTable.load(second.getOID()).getId());
		// An apostrophe in the name is refused when adding.
		assertTrue(post("oid", "0", "id", "300", "name", "O'Neil", "abbr", "", "fundType", "4").get("errMsg").toString()
				.contains("Name must not contain an apostrophe (')."));
	}

	@Test
	public void addRefusesAnIdTheYearHas() throws Exception {
		// Adding a second table with an id the year already has is refused, and the count stays at
		// 1.
		add("100", "Instruction", "1");
		assertTrue(post("oid", "0", "id", "100", "name", "Other", "abbr", "", "fundType", "1").get("errMsg").toString()
				.contains("Table Id is already assigned."));
		assertEquals(1, CodeTable.loadAllTables(TestSupport.YEAR).size());
	}
}
