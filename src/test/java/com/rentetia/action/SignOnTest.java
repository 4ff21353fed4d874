/*
 * Tests SignOn's redirects and session state, the step list that StatusCheck builds, and a save,
 * load, update and delete round trip of School. setUp keeps the signed-on user's UserSession for
 * comparison and then swaps in a fresh session, so SignOn starts with no userSession attribute.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.rentetia.TestSupport;
import com.rentetia.framework.UserSession;
import com.rentetia.model.School;
import com.rentetia.model.Status;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SignOnTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		// The fresh session is what lets the refusal test assert that no userSession was set.
		session = TestSupport.session();
	}

	@Test
	public void signOnWithRightPasswordGoesToStatusCheck() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		// A correct sign-on redirects to StatusCheck and stores a UserSession with the posted
		// year. That UserSession has the same oid as the user from setUp.
		new SignOn().action(TestSupport.context(response),
				TestSupport.request(session, "SignOn", "user", "tester", "password", "secret", "year", "2090"), null);
		verify(response).sendRedirect("StatusCheck");
		UserSession signedOn = (UserSession) session.getAttribute("userSession");
		assertEquals("2090", signedOn.getYear());
		assertEquals(userSession.getOid(), signedOn.getOid());
	}

	@Test
	public void signOnWithWrongPasswordOrUserIsRefused() throws Exception {
		// A known user with a wrong password and an unknown user both get the same message, and
		// neither gets a userSession.
		for (String user : new String[] {"tester", "nobody"}) {
			VelocityContext context = TestSupport.context(mock(HttpServletResponse.class));
			new SignOn().action(context, TestSupport.request(session, "SignOn", "user", user, "password", "wrong"), null);
			assertTrue(context.get("errMsg").toString().contains("Invalid User or Password"));
			assertNull(session.getAttribute("userSession"));
		}
	}

	@Test
	public void signOnReturnsToTheScreenAskedFor() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		// The servletName and parms saved earlier decide the redirect: "SchoolQuery" + "?" +
		// "page=2". servletName is removed afterwards.
		session.setAttribute("servletName", "SchoolQuery");
		session.setAttribute("parms", "page=2");
		new SignOn().action(TestSupport.context(response),
				TestSupport.request(session, "SignOn", "user", "tester", "password", "secret", "year", "2090"), null);
		verify(response).sendRedirect("SchoolQuery?page=2");
		assertNull(session.getAttribute("servletName"));
	}

	@Test
	public void statusCheckBuildsTheNewYearsSteps() throws Exception {
		// With Status cleared, StatusCheck builds 29 entries. Position 14 is phase 1 step 15, step
		// 99 follows it at position 15, and the list ends with phase 2 step 13.
		TestSupport.clean("Status");
		VelocityContext context = new VelocityContext();
		new StatusCheck().action(context, null, userSession);
		List<String> steps = new ArrayList<String>();
		for (Object status : (Iterable<?>) context.get("statusList")) {
			steps.add(((Status) status).getPhase() + "." + ((Status) status).getStep());
		}
		assertEquals(29, steps.size());
		assertEquals("1.1", steps.get(0));
		assertEquals("1.15", steps.get(14));
		assertEquals("1.99", steps.get(15));
		assertEquals("2.13", steps.get(28));
	}

	@Test
	public void modelSavesLoadsAndDeletesThroughEjp() throws Exception {
		TestSupport.clean("School");
		School school = new School();
		school.setYear("2090");
		school.setId("0101");
		school.setName("North Elementary");
		assertTrue(school.save());
		assertNotNull(school.getOID());
		School loaded = School.load("2090", "0101");
		assertEquals("North Elementary", loaded.getName());
		assertNotNull(loaded.getUpdateDate());
		loaded.setName("North School");
		loaded.save();
		assertEquals("North School", School.load(school.getOID()).getName());
		assertTrue(loaded.delete());
		assertNull(School.load("2090", "0101"));
	}
}
