package com.rentetia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.rentetia.TestSupport;
import com.rentetia.action.SchoolQuery;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Test;

public class WebServletTest {

	@Test
	public void screenWithoutSessionGoesToSignOn() throws Exception {
		TestSupport.openDatabase();
		HttpSession session = TestSupport.session();
		HttpServletResponse response = mock(HttpServletResponse.class);
		assertNull(new SchoolQuery().handleRequest(TestSupport.request(session, "SchoolQuery"), response, new VelocityContext()));
		verify(response).sendRedirect("SignOn");
		assertEquals("SchoolQuery", session.getAttribute("servletName"));
	}
}
