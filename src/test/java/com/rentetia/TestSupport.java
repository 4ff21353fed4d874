/*
 * Lets tests run report and servlet code against a real database, using mocked container objects
 * that keep their state. openDatabase sets up the database manager once from the settings file.
 * clean and signedOn build on it to reset tables and create a user, an install row and a session
 * holding a UserSession. The session, request, response and context mocks store what code writes
 * in maps or streams, so it can be read back. waitForBatch and output let a test wait for a
 * background report and then read the file its ReportLog names.
 */
package com.rentetia;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.model.Install;
import com.rentetia.model.ReportLog;
import com.rentetia.model.User;

import ejp.Database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;

/**
 * Test helpers: the database from the webapp's own settings file, and requests, sessions and a
 * servlet context as the container hands them to the program.
 */
public class TestSupport {
	/**
	 * Year given to the install row and the user session by signedOn.
	 */
	public static final String YEAR = "2090";
	/**
	 * The webapp system property, when set, replaces the default folder.
	 */
	public static final File WEBAPP = new File(System.getProperty("webapp", "target/testapp/webapp"));

	public static void openDatabase() throws Exception {
		// Runs only while no manager exists, so later calls in the same JVM reuse the first setup.
		if (DataBaseUtil.getDBManager() == null) {
			java.util.Properties properties = new java.util.Properties();
			FileInputStream in = new FileInputStream("src/main/webapp/WEB-INF/costreport.properties");
			properties.load(in);
			in.close();
			Properties.loadProperties(properties);
			// A dsn system property, when set, replaces the data source name read from the file.
			Properties.dsn = System.getProperty("dsn", Properties.dsn);
			DataBaseUtil.createDBManager();
		}
	}

	/** Empties the tables named. */
	public static void clean(String... tables) throws Exception {
		openDatabase();
		Database db = DataBaseUtil.getDBManager().getDatabase();
		for (String table : tables) {
			db.executeUpdate("delete from `" + table + "`");
		}
		db.close();
	}

	/** A signed-on session of a new user in YEAR, with reports written as HTML and no uploads. */
	public static HttpSession signedOn() throws Exception {
		// Starts from no users, installs or report logs, so the new user and install are the only
		// ones.
		clean("User", "Install", "ReportLog");
		File[] uploads = new File(Properties.getUploadPath(servletContext())).listFiles();
		// listFiles returns null when the upload folder is missing, which the loop guard allows; a
		// subfolder that still holds files is not removed.
		for (int i = 0; uploads != null && i < uploads.length; i++) {
			uploads[i].delete();
		}
		User user = new User();
		user.setId("tester");
		user.setName("Tester");
		user.setPassword(User.hashPassword("secret"));
		user.save();
		Install install = new Install();
		install.setYear(YEAR);
		install.setReportTypeToHTML();
		install.save();
		HttpSession session = session();
		session.setAttribute("userSession", new UserSession(user, YEAR, "http://localhost:8080"));
		return session;
	}

	public static HttpSession session() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = mock(HttpSession.class);
		// Attributes live in a map, so setAttribute, getAttribute and removeAttribute behave like
		// those of a real session.
		when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		org.mockito.Mockito.doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), org.mockito.ArgumentMatchers.any());
		org.mockito.Mockito.doAnswer(i -> attributes.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
		return session;
	}

	public static UserSession userSession(HttpSession session) {
		return (UserSession) session.getAttribute("userSession");
	}

	/** A request to the servlet named, with parameters given as name, value, name, value... */
	public static HttpServletRequest request(HttpSession session, String servlet, String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		// Parameters must come in pairs; an odd count fails with an index error on the last name,
		// and a repeated name keeps its last value.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession()).thenReturn(session);
		when(request.getSession(true)).thenReturn(session);
		when(request.getParameter(anyString())).thenAnswer(i -> map.get(i.getArgument(0)));
		// A new enumeration is made on each call, so the names can be read more than once.
		when(request.getParameterNames()).thenAnswer(i -> Collections.enumeration(map.keySet()));
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/" + servlet));
		when(request.getServletPath()).thenReturn("/" + servlet);
		return request;
	}

	/** A response whose body is written into the stream given; it is committed once written to. */
	public static HttpServletResponse response(final ByteArrayOutputStream body) throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		// isCommitted becomes true as soon as any byte is written to the body.
		when(response.isCommitted()).thenAnswer(i -> body.size() > 0);
		return response;
	}

	public static VelocityContext context(HttpServletResponse response) {
		VelocityContext context = new VelocityContext();
		context.put("response", response);
		return context;
	}

	/** The webapp folder: designs from src/main/webapp, reports and uploads beside target/testapp/webapp. */
	public static ServletContext servletContext() {
		// Creates the folder on every call, and each call returns a new mock.
		WEBAPP.mkdirs();
		ServletContext context = mock(ServletContext.class);
		when(context.getRealPath(anyString())).thenAnswer(i -> {
			String path = i.getArgument(0);
			// Only the root maps to WEBAPP, with a trailing separator; every other path resolves
			// under src/main/webapp.
			return path.equals("/") ? WEBAPP.getAbsolutePath() + File.separator : new File("src/main/webapp" + path).getAbsolutePath();
		});
		return context;
	}

	public static File uploadFile(String name, String text) throws Exception {
		File file = new File(Properties.getUploadPath(servletContext()), name);
		// Parent folders are created first; Files.write replaces any existing file of that name.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Waits for a background report to end. */
	public static void waitForBatch() throws Exception {
		// Polls every 100 ms for at most 600 rounds, about 60 seconds, and returns without error
		// if the batch is still running.
		for (int i = 0; i < 600 && Properties.batchActive; i++) {
			Thread.sleep(100);
		}
	}

	/** The text of the newest output of the report class. */
	public static String output(String className) throws Exception {
		waitForBatch();
		ReportLog log = ReportLog.loadFirstClassName(className);
		// Null when no report of that class has been logged.
		if (log == null) {
			return null;
		}
		File file = new File(Properties.getReportPath(servletContext()), log.getLink());
		// Reads the file named by the log's link under the report folder, as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
