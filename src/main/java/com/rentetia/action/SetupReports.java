/*
 * Runs one of six reports or batch jobs, chosen by the "submit" parameter, and shows each job's
 * run time. For every job, it first stores Timer's text under "time" plus the job name. If that
 * job was chosen, it reads the job's own numbered "order" parameter, allowing only "id" or "name",
 * and runs the job. The last two jobs also take a "mode" of "E" or "P" and run through
 * createBatch. Each returned message is pushed as an update message, and a background-run warning
 * follows when Properties.batchActive is set.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Timer;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.report.ReportFEFPProgram01;
import com.rentetia.report.ReportSchool01;
import com.rentetia.report.ReportSequence01;
import com.rentetia.report.ReportTable01;
import com.rentetia.report.RollAttrbTable;
import com.rentetia.report.SetupNewYear;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class SetupReports
 */
public class SetupReports extends WebServlet {
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {

		HttpSession session = request.getSession();
		ErrorList msg = new ErrorList();
		
		// A missing submit becomes an empty string, which matches no job, so the page only shows
		// run times.
		String submit = request.getParameter("submit");
		if (submit == null)
			submit = "";

		// Stored for every job on every request, whether or not that job is the one chosen.
		putTimeToContext(context, "ReportSchool01");
		if (submit.equalsIgnoreCase("ReportSchool01")) {
			String order = request.getParameter("order1");
			if (order == null)
				order = "id";
			
			// The check ignores case, so "Name" is kept as typed, while any other text, such as
			// "date", becomes "id".
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// The reports get the HttpSession, whereas the two batch jobs below get the
			// UserSession.
			ReportSchool01 rpt = new ReportSchool01(order,session);
			String msgText = rpt.create(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
		}
		
		putTimeToContext(context, "ReportTable01");
		if (submit.equalsIgnoreCase("ReportTable01")) {
			String order = request.getParameter("order2");
			if (order == null)
				order = "id";
			
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			ReportTable01 rpt = new ReportTable01(order,session);
			String msgText = rpt.create(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
		}
		
		putTimeToContext(context, "ReportSequence01");
		if (submit.equalsIgnoreCase("ReportSequence01")) {
			String order = request.getParameter("order3");
			if (order == null)
				order = "id";
			
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			ReportSequence01 rpt = new ReportSequence01(order,session);
			String msgText = rpt.create(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
		}
		
		putTimeToContext(context, "ReportFEFPProgram01");
		if (submit.equalsIgnoreCase("ReportFEFPProgram01")) {
			String order = request.getParameter("order4");
			if (order == null)
				order = "id";
			
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			ReportFEFPProgram01 rpt = new ReportFEFPProgram01(order,session);
			String msgText = rpt.create(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
		}
		
		putTimeToContext(context, "SetupNewYear");
		if (submit.equalsIgnoreCase("SetupNewYear")) {
			String order = request.getParameter("order5");
			if (order == null)
				order = "id";
			
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";

			String mode = request.getParameter("mode5");
			if (mode == null)
				mode = "E";
			
			// Only "E" or "P", in any case, survive; a missing or other value falls back to "E".
			if (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))
				mode = "E";
			
			SetupNewYear rpt = new SetupNewYear(userSession,order,mode);
			// The job is started through createBatch rather than create, and its returned text is
			// shown the same way.
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			
		}
		
		putTimeToContext(context, "RollAttrbTable");
		if (submit.equalsIgnoreCase("RollAttrbTable")) {
			String order = request.getParameter("order6");
			if (order == null)
				order = "id";
			
			if (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";

			String mode = request.getParameter("mode6");
			if (mode == null)
				mode = "E";
			
			if (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))
				mode = "E";
			
			RollAttrbTable rpt = new RollAttrbTable(userSession,order,mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
		}
		
		if (Properties.batchActive) {
			// The warning is added only when the context holds no "errMsg" entry, and it goes
			// through a fresh ErrorList as an update message.
			if (context.get("errMsg") == null) {
				ErrorList err = new ErrorList();
				err.pushWebUpdMsg(context, "A report is running in the background, some reports can not be run until the current report finishes.");
			}
		}
		context.put("batchActive",Properties.batchActive);
	}
	
	/**
	 * Stores Timer's text for the named job under "time" plus the name, for example
	 * "timeReportSchool01".
	 */
	private void putTimeToContext(Context context, String name) {
		context.put("time" +name, Timer.printRunTime(name));
	}
}
