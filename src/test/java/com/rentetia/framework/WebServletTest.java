/*
 * Tests ReportManager's handleRequest when it is asked for a report file. Without a UserSession it
 * redirects to SignOn, stores the query string as "parms" for the return trip and writes nothing.
 * With a UserSession the same request streams the file's contents. Both calls return null.
 */
package com.rentetia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.rentetia.TestSupport;
import com.rentetia.action.ReportManager;
import com.rentetia.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class WebServletTest {

	@Test
	public void reportLinkSendsTheFileOnlySignedOn() throws Exception {
		TestSupport.openDatabase();
		final ServletContext servletContext = TestSupport.servletContext();
		File file = new File(Properties.getReportPath(servletContext), "Report_1_2.html");
		// The report folder may not exist yet, so its parent directories are created before the
		// file is written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "part 2".getBytes("UTF-8"));
		ReportManager page = new ReportManager() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		HttpSession session = TestSupport.session();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletResponse response = TestSupport.response(body);
		HttpServletRequest request = TestSupport.request(session, "ReportManager", "file", "Report_1_2.html");
		// The query string is what gets saved as "parms", so it is stubbed to match the file
		// parameter.
		when(request.getQueryString()).thenReturn("file=Report_1_2.html");
		assertNull(page.handleRequest(request, response, TestSupport.context(response)));
		verify(response).sendRedirect("SignOn");
		assertEquals("file=Report_1_2.html", session.getAttribute("parms"));
		assertEquals(0, body.size());

		// A UserSession built from a new User with a year is enough for the second call; no user
		// row is stored.
		session.setAttribute("userSession", new UserSession(new User(), "2090", "http://localhost:8080"));
		assertNull(page.handleRequest(request, response, TestSupport.context(response)));
		assertEquals("part 2", body.toString("UTF-8"));
	}
}
