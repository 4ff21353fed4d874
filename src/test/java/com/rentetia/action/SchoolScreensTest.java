/*
 * Posts forms to SchoolUpdate, runs the school list actions, and checks School.edit rules against
 * a cleaned database. setUp empties School, StaffData and TableSchool; the delete test fills the
 * last two with rows that point at a school, so the delete must be refused. add creates a school
 * through the page and reads it back by year and id, and the other tests build on these stored
 * rows.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.School;

import ejp.Database;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SchoolScreensTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		TestSupport.clean("School", "StaffData", "TableSchool");
	}

	private VelocityContext post(String... params) {
		VelocityContext context = new VelocityContext();
		new SchoolUpdate().action(context, TestSupport.request(session, "SchoolUpdate", params), userSession);
		return context;
	}

	/**
	 * oid 0 makes the page create a record.
	 */
	private School add(String id, String name) {
		post("oid", "0", "year", TestSupport.YEAR, "updateDate", "", "id", id, "name", name, "abbr", "", "charter", "", "virtual", "");
		return School.load(TestSupport.YEAR, id);
	}

	/**
	 * Gives "id name" strings so a whole ordered list can be compared as one string.
	 */
	private List<String> ids(Object list) {
		List<String> ids = new ArrayList<String>();
		for (Object school : (Iterable<?>) list) {
			ids.add(((School) school).getId() + " " + ((School) school).getName());
		}
		return ids;
	}

	@Test
	public void addTwoEditOneAndListBoth() throws Exception {
		add("0101", "North");
		School south = add("0102", "South");
		// The update posts the stored user update date along with the new values.
		VelocityContext context = post("oid", south.getOID().toString(), "year", TestSupport.YEAR, "updateDate", south.getUserUpdateDate(),
				"id", "0102", "name", "South High", "abbr", "SH", "charter", "Y", "virtual", "");
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals("SH", School.load(south.getOID()).getAbbr());
		assertEquals("Y", School.load(south.getOID()).getCharter());
		context = new VelocityContext();
		// These list actions are run with a null request.
		new SchoolQuery().action(context, null, userSession);
		assertEquals("[0101 North, 0102 South High]", ids(context.get("schoolList")).toString());
		context = new VelocityContext();
		new SchoolQueryCS().action(context, null, userSession);
		assertEquals("[0101 North, 0102 South High]", ids(context.get("schoolList")).toString());
	}

	@Test
	public void recordPagingLinksPreviousAndNext() throws Exception {
		School first = add("0101", "North");
		School second = add("0102", "South");
		// The first record has no previous link, so it gets a bare anchor; the second has no next
		// link.
		String paging = (String) post("oid", first.getOID().toString()).get("recordPaging");
		assertTrue(paging.contains("<a>Previous Record</a>"));
		assertTrue(paging.contains("SchoolUpdate?oid=" + second.getOID() + "'>Next Record"));
		paging = (String) post("oid", second.getOID().toString()).get("recordPaging");
		assertTrue(paging.contains("SchoolUpdate?oid=" + first.getOID() + "'>Previous Record"));
		assertTrue(paging.contains("<a>Next Record</a>"));
	}

	@Test
	public void deleteRemovesTheRecordUnlessInUse() throws Exception {
		School used = add("0101", "North");
		School free = add("0102", "South");
		// Raw rows in StaffData and TableSchool reference the first school, so its delete is
		// refused and names both tables.
		Database db = DataBaseUtil.getDBManager().getDatabase();
		db.executeUpdate("insert into StaffData (year, school) values (?, ?)", TestSupport.YEAR, used.getOID());
		db.executeUpdate("insert into TableSchool (year, school) values (?, ?)", TestSupport.YEAR, used.getOID());
		db.close();
		VelocityContext context = post("oid", used.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("It is in use by tables: StaffData, TableSchool"));
		assertNotNull(School.load(used.getOID()));
		context = post("oid", free.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(School.load(free.getOID()));
		// After a delete the context holds a new school with OID 0.
		assertEquals(Integer.valueOf(0), ((School) context.get("school")).getOID());
	}

	@Test
	public void emptyRequiredFieldShowsTheError() throws Exception {
		// An empty id is refused and nothing is stored.
		VelocityContext context = post("oid", "0", "year", TestSupport.YEAR, "id", "", "name", "North", "abbr", "", "charter", "", "virtual", "");
		assertTrue(context.get("errMsg").toString().contains("Id is required."));
		assertEquals("error", context.get("errId"));
		assertTrue(School.loadAllSchools(TestSupport.YEAR).isEmpty());
	}

	@Test
	public void pagedListLinksToItsOwnPages() throws Exception {
		// Twelve schools, 0110 to 0121; page 2 holds only the last two, so a page shows ten.
		for (int i = 10; i < 22; i++) {
			add("01" + i, "School " + i);
		}
		VelocityContext context = new VelocityContext();
		new SchoolQueryOrig().action(context, TestSupport.request(session, "SchoolQueryOrig", "page", "2"), userSession);
		assertEquals("[0120 School 20, 0121 School 21]", ids(context.get("schoolList")).toString());
		assertTrue(context.get("paging").toString().contains("\"SchoolQueryOrig?page=1\""));
	}

	@Test
	public void editRules() throws Exception {
		School north = add("0101", "North");
		School school = new School();
		school.setYear(TestSupport.YEAR);
		school.setId("0101");
		school.setName("Bob's");
		school.setCharter("X");
		// Exact order; the duplicate id 0101 belongs to North, and with abbr unset the name is
		// copied into it, so its apostrophe is reported twice.
		assertEquals("[School Id is already assigned., Name must not contain an apostrophe (')., "
				+ "Abbreviation must not contain an apostrophe (')., Charter field must be spaces or Y.]", messages(school));
		assertEquals("Bob's", school.getAbbr());
		school.setId("0102");
		school.setName("");
		school.setAbbr("");
		school.setCharter("Y");
		school.setVirtual("Y");
		// An empty name leaves the abbreviation empty too, and charter and virtual together are
		// refused.
		assertEquals("[Name is required., Abbreviation is required., School can not be both Charter and Virtual.]", messages(school));
		// A stored school's own id is not reported as a duplicate.
		assertFalse(north.edit().hasErrors());
	}

	/**
	 * Keeps only the message texts, in the order edit returns them.
	 */
	private String messages(School school) {
		List<String> list = new ArrayList<String>();
		for (com.rentetia.framework.Error error : school.edit().getArrayList()) {
			list.add(error.getMsg());
		}
		return list.toString();
	}
}
