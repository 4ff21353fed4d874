/*
 * Tests the upload status pages, posted uploads, the export download page and the DownloadExport
 * servlet. A status page shows a file's modified time plus "Rows: n", or "(unknown)" when the file
 * is absent. Each page is a subclass that returns the test's servlet context, so files are read
 * from and written to that context's upload path. Posted files come from post, which makes a
 * request whose "file" part carries a given name and body.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.rentetia.TestSupport;
import com.rentetia.framework.Properties;
import com.rentetia.model.Upload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class UploadPagesTest {
	/** 01/02/2030 10:00:00 AM in EST. */
	private static final long TIME = 1893596400000L;
	private HttpSession session;
	private ServletContext servletContext;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("Upload");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		// These three files are the ones the tests expect to be absent, which is why they show
		// "(unknown)"; other files are overwritten by upload.
		for (String name : new String[] {"fishdoe.csv", "charter.csv", "export.txt"}) {
			new File(Properties.getUploadPath(servletContext), name).delete();
		}
	}

	private void upload(String name, int rows) throws Exception {
		// The fixed modified time gives a fixed time string. An Upload row is saved only for a
		// positive count, so a count of 0 leaves the file with no row.
		TestSupport.uploadFile(name, "a,b\n").setLastModified(TIME);
		if (rows > 0) {
			Upload upload = new Upload();
			upload.setName(name);
			upload.setRows(rows);
			upload.save();
		}
	}

	@Test
	public void uploadPagesShowEachFilesTimeAndRows() throws Exception {
		upload("payroll.csv", 1234);
		upload("stdtcrse-s2.csv", 0);
		VelocityContext context = new VelocityContext();
		new SatsyUpload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		}.action(context, TestSupport.request(session, "SatsyUpload"), TestSupport.userSession(session));
		// 1234 rows display with a grouping separator as "1,234". A file with no Upload row still
		// shows "Rows: 0".
		assertEquals("01/02/2030 10:00:00 AM Rows: 1,234", context.get("payroll"));
		assertEquals("01/02/2030 10:00:00 AM Rows: 0", context.get("stdtcrse-s2"));
		assertEquals("(unknown)", context.get("fishdoe"));

		upload("finance.csv", 7);
		upload("revenue.csv", 2);
		context = new VelocityContext();
		new CostDistributionUpload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		}.action(context, TestSupport.request(session, "CostDistributionUpload"), TestSupport.userSession(session));
		assertEquals("01/02/2030 10:00:00 AM Rows: 7", context.get("finance"));
		assertEquals("01/02/2030 10:00:00 AM Rows: 2", context.get("revenue"));
		assertEquals("(unknown)", context.get("charter"));
	}

	/** The page's form posting the file, as a browser sends it. */
	private HttpServletRequest post(String page, String name, String text) throws Exception {
		HttpServletRequest request = TestSupport.request(session, page);
		Part part = mock(Part.class);
		when(part.getSubmittedFileName()).thenReturn(name);
		when(part.getInputStream()).thenReturn(new ByteArrayInputStream(text.getBytes("UTF-8")));
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=x");
		when(request.getPart("file")).thenReturn(part);
		return request;
	}

	@Test
	public void postedFileIsStoredWithItsRows() throws Exception {
		SatsyUpload satsy = new SatsyUpload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		// Three CRLF-ended lines count as 3 rows, and the stored file keeps the posted bytes,
		// CRLFs included.
		String text = "1,a\r\n2,b\r\n3,c\r\n";
		VelocityContext context = new VelocityContext();
		satsy.action(context, post("SatsyUpload", "payroll.csv", text), TestSupport.userSession(session));
		assertTrue(((String) context.get("payroll")).endsWith("Rows: 3"));
		File file = new File(Properties.getUploadPath(servletContext), "payroll.csv");
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Posting the same name again replaces the count, here with 1.
		satsy.action(context, post("SatsyUpload", "payroll.csv", "1,a\n"), TestSupport.userSession(session));
		assertTrue(((String) context.get("payroll")).endsWith("Rows: 1"));

		new CostDistributionUpload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		}.action(context, post("CostDistributionUpload", "finance.csv", "1\n2\n3\n4\n"), TestSupport.userSession(session));
		assertTrue(((String) context.get("finance")).endsWith("Rows: 4"));
	}

	@Test
	public void postWithNoFileChosenStoresNothing() throws Exception {
		SatsyUpload satsy = new SatsyUpload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		VelocityContext context = new VelocityContext();
		// An empty submitted file name stores no Upload row under an empty name. A real post right
		// after still works.
		satsy.action(context, post("SatsyUpload", "", ""), TestSupport.userSession(session));
		assertEquals(null, Upload.load(""));
		satsy.action(context, post("SatsyUpload", "payroll.csv", "1,a\n2,b\n3,c\n"), TestSupport.userSession(session));
		assertTrue(((String) context.get("payroll")).endsWith("Rows: 3"));
		assertTrue(new File(Properties.getUploadPath(servletContext), "payroll.csv").isFile());
	}

	private VelocityContext download() {
		VelocityContext context = new VelocityContext();
		new CostDistributionDownload() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		}.action(context, TestSupport.request(session, "CostDistributionDownload"), TestSupport.userSession(session));
		return context;
	}

	@Test
	public void exportFileIsShownAndDownloaded() throws Exception {
		// Before the file exists the export shows "(unknown)". Afterwards it shows only the time,
		// with no rows part, formatted in the default time zone.
		assertEquals("(unknown)", download().get("export"));
		upload("export.txt", 0);
		assertEquals(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(new Date(TIME)), download().get("export"));

		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletResponse response = TestSupport.response(body);
		DownloadExport servlet = new DownloadExport() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		servlet.doGet(TestSupport.request(session, "DownloadExport"), response);
		// The file is sent as an attachment, and its body is the exact text upload wrote.
		verify(response).setHeader("Content-Disposition", "attachment;filename=export.txt");
		assertEquals("a,b\n", body.toString("UTF-8"));

		// Without a signed-on user, DownloadExport redirects to SignOn. It records
		// CostDistributionDownload, not itself, as the page to return to.
		HttpSession anonymous = TestSupport.session();
		response = mock(HttpServletResponse.class);
		servlet.doGet(TestSupport.request(anonymous, "DownloadExport"), response);
		verify(response).sendRedirect("SignOn");
		assertEquals("CostDistributionDownload", anonymous.getAttribute("servletName"));
	}
}
