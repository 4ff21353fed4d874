/*
 * Signs a user on and prepares the sign-on page. It logs heap figures, probes the database with up
 * to five attempts, loads the installed years, and removes any UserSession already in the HTTP
 * session. It then chooses a year and checks the user id and password. On success it replaces the
 * HTTP session with a new one holding a fresh UserSession and redirects to the page saved before
 * sign-on, or to StatusCheck. Failures become an HTML error block, and the year list is always put
 * in the context.
 */
package com.rentetia.action;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Install;
import com.rentetia.model.User;

import ejp.Database;
import ejp.DatabaseException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class SignOn
 */
public class SignOn extends WebServlet {
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {

		// Dividing by 1024000 rather than 1048576 gives approximate megabytes; a 512 MiB heap
		// (536870912 bytes) prints as 524mb.
		long heapSize = Runtime.getRuntime().totalMemory() / 1024000;
		long heapMaxSize = Runtime.getRuntime().maxMemory() / 1024000;
		long heapFreeSize = Runtime.getRuntime().freeMemory() / 1024000;

		System.out.println("Heap-Current:" + heapSize +"mb Max:"+heapMaxSize+"mb Free:"+heapFreeSize+"mb");
		
		//testing
		System.out.println("Properties.year=" + Properties.year);
		System.out.println("Here! = " + EditHelper.formatInteger(3, 3));
		System.out.println("Here! = " + EditHelper.formatInteger(3, 2));
		
		checkDBConnections();

		Collection<Install> yearList = Install.loadAllInstalls();
		Iterator<Install> iter = yearList.iterator();
		Install install = null;
		System.out.println("--Install--");
		String firstYear = new String("");
		// firstYear keeps the first year returned; the loop continues only to print every year.
		while (iter.hasNext()) {
			install = iter.next();
			System.out.println(install.getYear());
			if (firstYear.isEmpty())
				firstYear = install.getYear();
		}
		
		HttpSession session = request.getSession();
		UserSession userSessionTest = (UserSession) session.getAttribute("userSession");
		// The earlier UserSession is removed from the session, but the local reference is still
		// used below for its year.
		if (userSessionTest != null) {
			System.out.println("User Session already exist!");
			session.removeAttribute("userSession");
		}
		
		String servletName = (String) session.getAttribute("servletName");
		String parms = (String) session.getAttribute("parms");
		String userId = request.getParameter("user");
		String password = request.getParameter("password");
		String year = request.getParameter("year");
		
		// The year comes from the request parameter if present, otherwise from the removed
		// UserSession, otherwise from a computed default.
		if (year == null) {
			if (userSessionTest != null) {
				System.out.println("UserSessionTest Year:" + userSessionTest.getYear());
				year = userSessionTest.getYear();
			}
			else {
				long systemDate = (new Date()).getTime();
				java.sql.Date currentDate = new java.sql.Date(systemDate);
				
				// java.sql.Date.toString gives yyyy-mm-dd, so characters 0 to 4 hold the year and
				// characters 5 to 7 hold the month.
				String currentYear = currentDate.toString().substring(0, 4);
				String currentMonth = currentDate.toString().substring(5, 7);
				
				System.out.println("Current Date:" + currentDate.toString());
				System.out.println("        Year:" + currentYear);
				System.out.println("        Month:" + currentMonth);
				
				System.out.println("Year:" + year);
				Integer integerYear = EditHelper.convertInteger(currentYear);
				Integer integerMonth = EditHelper.convertInteger(currentMonth);
				// Months 01 to 06 map to the previous year: month 03 in year Y gives Y-1, while
				// month 09 keeps Y.
				if (integerMonth <= 6)
					integerYear -= 1;
				
				System.out.println("Default Year:" + integerYear);
				
				year = integerYear.toString();
				// The first installed year, when any exists, overrides the computed default.
				if (!firstYear.isEmpty()) {
					System.out.println("Override Default Year:" + firstYear);
					year = firstYear;
				}
			}
		}

		String errMsg = "";
		String errMsgList = "";
		boolean error = false;
		// A saved target page with no user field is reported as a timeout; the 60 minutes appears
		// only in the message text.
		if (servletName != null && userId == null) {
			errMsgList += "Your connection timed out due"
					+ " to inactivity (60 minutes).<br/>";
			error = true;
		}

		if (userId != null) {
			User user = User.load(userId);
			// An unknown user and a wrong password produce the same message.
			if (user == null) {
				errMsgList += "Invalid User or Password<br/>";
				error = true;
			} else {
				if (password == null || !user.checkPassword(password)) {
					errMsgList += "Invalid User or Password<br/>";
					error = true;
				} else {
					String requestAddr = request.getRequestURL().toString();
					// Cuts the request URL at the servlet path, keeping the scheme, host and
					// context path, which UserSession receives.
					int index = requestAddr.indexOf(request.getServletPath());
					requestAddr = requestAddr.substring(0, index);

					userSession = new UserSession(user, year, requestAddr);

					// Invalidating discards every old attribute, so servletName and parms had to
					// be read into locals beforehand; the new session then receives the
					// UserSession.
					session.invalidate();
					session = request.getSession(true);

					session.setAttribute("userSession", userSession);

					session.removeAttribute("servletName");
					session.removeAttribute("parms");

					// The response object is read from the context under "response".
					HttpServletResponse response = (HttpServletResponse) context
							.get("response");
					try {
						String url = "StatusCheck";

						// Sends the user back to the page requested before sign-on, with its saved
						// query string appended after "?".
						if (servletName != null) {
							url = servletName;
							if (parms != null)
								url += "?" + parms;
						}

						response.sendRedirect(url);
					} catch (Exception e) {
						System.out.println(e);
						errMsgList += "Unable to continue after sign on, please try again<br/>";
						error = true;
					}
				}
			}
		}
		if (error) {
			errMsg = "<div class='flash'><div class='message error'>"
					+ errMsgList + "</div></div>";
		}
		// errMsg stays an empty string when no error occurred.
		context.put("errMsg", errMsg);
		context.put("userId", userId);
		context.put("year", year);
		context.put("yearList", yearList);
	}
	
	/**
	 * Runs a query against Install to confirm the database answers. A DatabaseException counts as
	 * a retry, allowing up to five attempts with no pause between them. A success or any other
	 * exception ends the loop at once by setting retry to 5. The connection is closed after each
	 * attempt. Nothing is thrown, so the caller continues even after five failures.
	 */
	private void checkDBConnections() {
		int retry = 0;
		while (retry < 5) {
			Database db = null;
			try {
				db = DataBaseUtil.getDBManager().getDatabase();
				db.queryObject(Install.class, "order by year desc");
				System.out.println("Database Connection is up");
				retry = 5; //no retry
			} catch (DatabaseException e) {
				retry++;
				System.out.println("DB Timeout Connection Caught : Retry : " + retry);
			} catch (Exception e) {
				System.out.println("Check DB Connections Error: " + e.toString() + " " + e.getMessage());
				retry = 5;
			} finally {
				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {
						System.out.println("Check DB Connections Close Error: " + e.toString());
					}
				}
			}
		}
	}
}
