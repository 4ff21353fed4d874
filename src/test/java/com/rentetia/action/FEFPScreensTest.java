/*
 * Drives the FEFP program maintenance screens through FEFPUpdate for save and delete and FEFPQuery
 * for the list. setUp signs on and creates one report sequence, whose OID every save passes as
 * reportSeqOid. Helpers build form posts: post() sends raw parameters, save() sends a full form,
 * and add() creates a program and reloads it by year and id. The tests cover adding, editing,
 * listing, refused deletes, validation messages, comma-formatted numbers and saving a record that
 * no longer exists.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;

import ejp.Database;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class FEFPScreensTest {
	private HttpSession session;
	private UserSession userSession;
	/**
	 * OID of the report sequence as a string, in the form a browser would post it.
	 */
	private String seq;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		TestSupport.clean("FEFP", "ReportSequence", "StaffData");
		ReportSequence sequence = new ReportSequence();
		sequence.setYear(TestSupport.YEAR);
		sequence.setId("1");
		sequence.setName("Basic");
		sequence.setAbbr("Basic");
		sequence.save();
		seq = sequence.getOID().toString();
	}

	private VelocityContext post(String... params) {
		VelocityContext context = new VelocityContext();
		new FEFPUpdate().action(context, TestSupport.request(session, "FEFPUpdate", params), userSession);
		return context;
	}

	private VelocityContext save(String oid, String id, String name, String reportSeqOid) {
		// An oid of "0" asks for a new record; any other value edits the record with that OID.
		return post("oid", oid, "year", TestSupport.YEAR, "updateDate", "", "id", id, "name", name, "abbr", "", "avgSqft", "120",
				"reportSeqOid", reportSeqOid, "lowStdtStaff", "10", "highStdtStaff", "20", "lowCostStdt", "1000", "highCostStdt", "2000");
	}

	private FEFP add(String id, String name) {
		save("0", id, name, seq);
		// Reloading by year and id gives back the saved record with its OID.
		return FEFP.load(TestSupport.YEAR, id);
	}

	@Test
	public void addTwoEditOneAndListBoth() throws Exception {
		add("101", "Basic K-3");
		FEFP second = add("102", "Basic 4-8");
		VelocityContext context = save(second.getOID().toString(), "102", "Grades 4-8", seq);
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		// The update screen also lists report sequences for its dropdown; setUp made exactly one.
		assertEquals(1, ((java.util.Collection<?>) context.get("reportSequences")).size());
		context = new VelocityContext();
		// The query screen is called with a null request and lists every program for the year.
		new FEFPQuery().action(context, null, userSession);
		List<String> rows = new ArrayList<String>();
		for (Object row : (Iterable<?>) context.get("fefpList")) {
			FEFP fefp = (FEFP) row;
			rows.add(fefp.getId() + " " + fefp.getName() + " " + fefp.getReportSeqOidDesc() + " " + fefp.getAvgSqft() + " " + fefp.getHighCostStdt());
		}
		// The description "Basic" is the name of the report sequence that each program points at.
		assertEquals("[101 Basic K-3 Basic 120 2000, 102 Grades 4-8 Basic 120 2000]", rows.toString());
	}

	@Test
	public void deleteRemovesTheRecordUnlessInUse() throws Exception {
		FEFP used = add("101", "Basic K-3");
		FEFP free = add("102", "Basic 4-8");
		Database db = DataBaseUtil.getDBManager().getDatabase();
		// A raw StaffData row that points at program 101 makes it count as in use.
		db.executeUpdate("insert into StaffData (year, pgm) values (?, ?)", TestSupport.YEAR, used.getOID());
		db.close();
		assertTrue(post("oid", used.getOID().toString(), "delete", "true").get("errMsg").toString().contains("It is in use by tables: StaffData"));
		assertNotNull(FEFP.load(used.getOID()));
		VelocityContext context = post("oid", free.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(FEFP.load(free.getOID()));

		FEFP shown = add("103", "Basic 9-12");
		post("oid", shown.getOID().toString(), "year", TestSupport.YEAR, "id", "103", "name", "Basic 9-12", "reportSeqOid", seq, "delete", "true");
		// A delete posted together with the full form fields still removes 103, leaving only the
		// in-use 101.
		assertEquals(1, FEFP.loadAllFEFPs(TestSupport.YEAR).size());
	}

	@Test
	public void emptyRequiredFieldsShowTheErrors() throws Exception {
		// An empty id and a report sequence of "0" each give their own required-field message, and
		// nothing is stored.
		String errMsg = save("0", "", "Basic K-3", "0").get("errMsg").toString();
		assertTrue(errMsg.contains("Program Id is required."));
		assertTrue(errMsg.contains("Report Sequence is required."));
		assertTrue(FEFP.loadAllFEFPs(TestSupport.YEAR).isEmpty());
	}

	@Test
	public void editRefusesAnotherProgramsIdAndApostrophes() throws Exception {
		add("101", "Basic K-3");
		FEFP second = add("102", "Basic 4-8");
		assertTrue(save(second.getOID().toString(), "101", "Basic 4-8", seq).get("errMsg").toString().contains("FEFP Id is already assigned."));
		// The duplicate-id check applies both when editing 102 to 101 and when adding a new 101.
		assertTrue(save("0", "101", "Other", seq).get("errMsg").toString().contains("FEFP Id is already assigned."));
		assertTrue(save("0", "103", "Bob's", seq).get("errMsg").toString().contains("Name must not contain an apostrophe (')."));
		assertEquals(2, FEFP.loadAllFEFPs(TestSupport.YEAR).size());
		assertEquals("102", FEFP.load(second.getOID()).getId());
	}

	@Test
	public void numbersTypedWithACommaAreSaved() throws Exception {
		// "1,200" and "2,500" are stored as 1200 and 2500.
		post("oid", "0", "id", "101", "name", "Basic K-3", "avgSqft", "1,200", "reportSeqOid", seq, "highCostStdt", "2,500");
		FEFP fefp = FEFP.load(TestSupport.YEAR, "101");
		assertEquals(Integer.valueOf(1200), fefp.getAvgSqft());
		assertEquals(Integer.valueOf(2500), fefp.getHighCostStdt());
	}

	@Test
	public void savingAProgramDeletedMeanwhileDoesNotCrash() throws Exception {
		FEFP gone = add("101", "Basic K-3");
		gone.delete();
		// Saving by the OID of a deleted program must neither fail nor bring the record back.
		save(gone.getOID().toString(), "101", "Basic K-3", seq);
		assertNull(FEFP.load(gone.getOID()));
	}
}
