/*
 * Tests the install settings screen by calling InstallUpdate's action with a signed-on session and
 * a request built from name/value pairs. Each test then reads what the action put into the
 * VelocityContext, or reloads the year's Install record, to see what was shown or stored. The post
 * helper starts from a full valid form, so a test only names the fields it wants to change.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.UserSession;
import com.rentetia.model.Install;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class InstallUpdateTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test gets its own signed-on session and the user session
		// taken from it.
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
	}

	/** Posts the form with valid values, the pairs given replacing them. */
	private VelocityContext post(String... changes) {
		// The list alternates field name and value. The oid is read from the stored record for the
		// test year, so each post updates that record.
		List<String> form = new ArrayList<String>(Arrays.asList("oid", Install.load(TestSupport.YEAR).getOID().toString(),
				"year", TestSupport.YEAR, "updateDate", "", "dist", "13", "employeeId", "Y", "reportType", "PDF", "reportPageMax", "500",
				"satsySalaryLow", "10000", "satsySalaryHigh", "90000", "contractDays", "", "contractHourly", "", "hoursDay", "",
				"mods", "", "daysHigh", "", "financeLoad", "", "charterLoad", "Y", "costIndirect", "10", "costDistrict", "5",
				"costSalaryLow", "12000", "costSalaryHigh", "95000"));
		for (int i = 0; i < changes.length; i += 2) {
			// Each changed name must already be in the form, because its value goes into the slot
			// just after the name that indexOf finds.
			form.set(form.indexOf(changes[i]) + 1, changes[i + 1]);
		}
		VelocityContext context = new VelocityContext();
		new InstallUpdate().action(context, TestSupport.request(session, "InstallUpdate", form.toArray(new String[0])), userSession);
		return context;
	}

	@Test
	public void screenShowsTheYearsSettings() throws Exception {
		VelocityContext context = new VelocityContext();
		// A request with no form fields only loads the year's record and places it in the context
		// under "install".
		new InstallUpdate().action(context, TestSupport.request(session, "InstallUpdate"), userSession);
		Install install = (Install) context.get("install");
		assertEquals(TestSupport.YEAR, install.getYear());
		assertEquals("HTML", install.getReportType());
	}

	@Test
	public void saveFillsDefaultsForEmptyFields() throws Exception {
		// A post with no changes uses the full valid form and is expected to save.
		assertTrue(post().get("errMsg").toString().contains("Record Updated!"));
		Install install = Install.load(TestSupport.YEAR);
		// The fields posted empty come back with values: contractDays 196, contractHourly 180,
		// hoursDay 5.00, mods 20 and daysHigh 240. Joining the getters into one string checks them
		// all in a single assertion.
		assertEquals("13 PDF 196 180 5.00 20 240 Y", install.getDist() + " " + install.getReportType() + " " + install.getContractDays() + " "
				+ install.getContractHourly() + " " + install.getHoursDay() + " " + install.getMods() + " " + install.getDaysHigh() + " "
				+ install.getCharterLoad());
		// The save updates the year's record in place rather than adding a second one.
		assertEquals(1, Install.loadAllInstalls().size());
	}

	@Test
	public void editRulesRefuseBadValues() throws Exception {
		// A single post carries nine bad fields, and every message is expected in the same errMsg,
		// so the edit rules report all failures together.
		String errMsg = post("dist", "1", "employeeId", "N", "reportType", "XLS", "reportPageMax", "50", "satsySalaryLow", "95000",
				"hoursDay", "10", "daysHigh", "251", "costIndirect", "ten", "costSalaryHigh", "").get("errMsg").toString();
		for (String message : new String[] {"District id must be 2 digits.", "Employee Id field must be spaces or Y.",
				"Report type must be PDF or HTML.", "Report page maximum must be a minimum of 100 pages.",
				"SATSY low range can not be greater than high range.", "Hours can not be greater than 9.99.",
				"Maximum number of days must not exceed 250.", "Maximum indirect % must be numeric.", "Cost high salary range required."}) {
			assertTrue(message, errMsg.contains(message));
		}
		// "1A" has two characters, so it passes the length rule and is caught by the numeric rule.
		assertTrue(post("dist", "1A").get("errMsg").toString().contains("District id must be numeric."));
		// After the refused posts the stored district is still empty, which shows that none of
		// them was saved.
		assertEquals("", Install.load(TestSupport.YEAR).getDist());
		post("reportPageMax", "1000000");
		// A page maximum over six digits is accepted and stored as 999999, not refused.
		assertEquals(Integer.valueOf(999999), Install.load(TestSupport.YEAR).getReportPageMax());
	}

	@Test
	public void postWithAnOidNoLongerStoredSavesTheYearsRecord() throws Exception {
		// The oid 999999 matches no stored record. The action still saves the district to the
		// year's record and does not create a new one.
		assertTrue(post("oid", "999999", "dist", "14").get("errMsg").toString().contains("Record Updated!"));
		assertEquals("14", Install.load(TestSupport.YEAR).getDist());
		assertEquals(1, Install.loadAllInstalls().size());
	}
}
