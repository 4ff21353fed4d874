/*
 * Tests the report sequence screens by posting forms to RptSeqUpdate and listing records through
 * RptSeqQuery. After each post the tests reload ReportSequence records to see what was stored. The
 * helpers build on each other: post sends raw pairs, save sends a full form and returns errMsg,
 * and add saves a new record and reloads it by year and id.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class RptSeqScreensTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		// Both tables are cleared so that sequences or programs left by earlier tests cannot
		// affect the id checks or the counts.
		TestSupport.clean("ReportSequence", "FEFP");
	}

	private VelocityContext post(String... params) {
		VelocityContext context = new VelocityContext();
		new RptSeqUpdate().action(context, TestSupport.request(session, "RptSeqUpdate", params), userSession);
		return context;
	}

	private String save(String oid, String id, String name, String abbr) {
		// Every field is sent each time, with updateDate always empty.
		return post("oid", oid, "updateDate", "", "id", id, "name", name, "abbr", abbr).get("errMsg").toString();
	}

	private ReportSequence add(String id, String name) {
		// An oid of "0" asks for a new record. The abbreviation is left empty; the listing below
		// shows it then takes the name, so "Basic" gets abbreviation "Basic".
		save("0", id, name, "");
		return ReportSequence.load(TestSupport.YEAR, id);
	}

	@Test
	public void addTwoEditOneAndListBoth() throws Exception {
		add("1", "Basic");
		ReportSequence second = add("2", "Exceptional");
		assertTrue(save(second.getOID().toString(), "2", "ESE", "ESE").contains("Record Updated!"));
		VelocityContext context = new VelocityContext();
		// The query action is given a null request, so the listing does not depend on request
		// parameters.
		new RptSeqQuery().action(context, null, userSession);
		List<String> rows = new ArrayList<String>();
		for (Object row : (Iterable<?>) context.get("RptSeqList")) {
			rows.add(((ReportSequence) row).getId() + " " + ((ReportSequence) row).getName() + " " + ((ReportSequence) row).getAbbr());
		}
		// The rows come back ordered by id. Record 1 kept its name as its abbreviation, and record
		// 2 shows the values from the edit.
		assertEquals("[1 Basic Basic, 2 ESE ESE]", rows.toString());
	}

	@Test
	public void deleteRemovesTheRecordUnlessAProgramUsesIt() throws Exception {
		ReportSequence used = add("1", "Basic");
		ReportSequence free = add("2", "Exceptional");
		FEFP fefp = new FEFP();
		fefp.setYear(TestSupport.YEAR);
		fefp.setId("101");
		// The program points at the used sequence by OID, and this link is what blocks its delete.
		fefp.setReportSeqOid(used.getOID());
		fefp.save();
		// The refused delete names the table that holds the reference, and the record stays
		// stored.
		assertTrue(post("oid", used.getOID().toString(), "delete", "true").get("errMsg").toString().contains("It is in use by tables: FEFP"));
		assertNotNull(ReportSequence.load(used.getOID()));
		VelocityContext context = post("oid", free.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(ReportSequence.load(free.getOID()));
	}

	@Test
	public void emptyRequiredFieldShowsTheError() throws Exception {
		// With id, name and abbreviation all empty, each required-field message appears. The
		// abbreviation cannot fall back to the name here, because the name is empty too.
		String errMsg = save("0", "", "", "");
		assertTrue(errMsg.contains("Id is required."));
		assertTrue(errMsg.contains("Name is required."));
		assertTrue(errMsg.contains("Abbreviation is required."));
		assertTrue(ReportSequence.loadAll(TestSupport.YEAR).isEmpty());
	}

	@Test
	public void editRefusesAnotherSequencesId() throws Exception {
		add("1", "Basic");
		ReportSequence second = add("2", "Exceptional");
		// Changing record 2's id to "1", which record 1 already holds, is refused, and the stored
		// id stays "2".
		assertTrue(save(second.getOID().toString(), "1", "Exceptional", "ESE").contains("Report sequence id is already assigned."));
		assertEquals("2", ReportSequence.load(second.getOID()).getId());
	}

	@Test
	public void addRefusesAnIdTheYearHas() throws Exception {
		add("7", "Basic");
		// A new record may not reuse an id the year already has, so only the first one is stored.
		assertTrue(save("0", "7", "Other", "").contains("Report sequence id is already assigned."));
		assertEquals(1, ReportSequence.loadAll(TestSupport.YEAR).size());
	}

	@Test
	public void savingASequenceDeletedMeanwhileDoesNotCrash() throws Exception {
		ReportSequence gone = add("3", "Gone");
		// The record is removed before the post, so the update targets an OID that no longer
		// exists. The action still puts a rptSeq with the posted id into the context instead of
		// failing.
		gone.delete();
		VelocityContext context = post("oid", gone.getOID().toString(), "updateDate", "", "id", "3", "name", "Gone", "abbr", "");
		assertEquals("3", ((ReportSequence) context.get("rptSeq")).getId());
	}
}
