/*
 * Drives the thirteen cost distribution steps on one page, all filed under group 2 in Status. For
 * each step it puts a run-time string into the context, runs the step's report only when the
 * "submit" parameter names it (case-insensitive), and then puts that step's completion flag into
 * the context. A run reads request fields whose names end in the step's number, replaces missing
 * or unexpected values with defaults, builds the report object and calls createBatch. The returned
 * text becomes an update message, and the step is then posted or edited in Status. Steps 4 and 13
 * also pass on an Install flag, and the end of the method reports the background batch flag.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Timer;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Install;
import com.rentetia.model.Status;
import com.rentetia.report.Capor;
import com.rentetia.report.CostAnalysis;
import com.rentetia.report.CostCalculator;
import com.rentetia.report.CostDataEdit;
import com.rentetia.report.CostTableReport;
import com.rentetia.report.CreateSchoolProgramTable;
import com.rentetia.report.EditCharterFile;
import com.rentetia.report.EditFinanceFile;
import com.rentetia.report.FunctionalAccting;
import com.rentetia.report.PC34;
import com.rentetia.report.ProgramTableList;
import com.rentetia.report.SchoolProgramTable;
import com.rentetia.report.SummaryInputData;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Handles requests for the cost distribution reports page.
 */
public class CostDistributionReports extends WebServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		// Without a session these defaults stand, so the year is empty and the user is 0 for the
		// Install load and every Status call below.
		String sessionYear = "";
		Integer sessionUser = 0;
		if (userSession != null) {
			sessionUser = userSession.getOid();
			sessionYear = userSession.getYear();
		}
		
		// Read only for the step 4 and step 13 permission flags near the end.
		Install install = Install.load(sessionYear);
		
		// Used only to push each report's returned text into the context as an update message.
		ErrorList msg = new ErrorList();
		String submit = request.getParameter("submit");
		// An empty string matches no step name, so a request without "submit" runs no report and
		// only fills in times and statuses.
		if (submit == null) submit = "";
		
		
		// Taken before the step's own check, so the value reflects Timer's state at the start of
		// this request, not any run made below.
		putTimeToContext(context, "SchoolProgramTable");	
		// "submit" holds a single value and the names are distinct, so at most one report block
		// runs per request.
		if (submit.equalsIgnoreCase("SchoolProgramTable")) {
			String order = request.getParameter("order1");
			// Only "id" or "name" in any case is kept; anything else becomes "id", so "Name"
			// passes as "Name" and "date" or a missing field becomes "id".
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}

			SchoolProgramTable rpt = new SchoolProgramTable (userSession, order);
			// createBatch is given the servlet context, and its returned string is shown to the
			// user as is.
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Marks step 1 as complete for this year and user once createBatch returns, whatever
			// text it returned.
			Status.postStep (sessionYear, 2, 1, true, sessionUser);
		}
		// Read after any run above, so a step posted in this request already shows its new status
		// in the same response.
		context.put("status1",  Status.checkComplete (sessionYear, 2, 1));

		
		
		
		
		putTimeToContext(context, "CreateSchoolProgramTable");	
		if (submit.equalsIgnoreCase("CreateSchoolProgramTable")) {
			// Each step has its own suffixed field ("order2" here), so one form can carry settings
			// for several steps without collisions.
			String order = request.getParameter("order2");
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}
			
			CreateSchoolProgramTable rpt = new CreateSchoolProgramTable (userSession, order);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Step 2 is posted the same way as step 1.
			Status.postStep (sessionYear, 2, 2, true, sessionUser);
		}
		context.put("status2",  Status.checkComplete (sessionYear, 2, 2));
		
		
		
		
		putTimeToContext(context, "ProgramTableList");	
		if (submit.equalsIgnoreCase("ProgramTableList")) {
			String order = request.getParameter("order3");
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}

			ProgramTableList rpt = new ProgramTableList (userSession, order);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Step 3 is posted the same way.
			Status.postStep (sessionYear, 2, 3, true, sessionUser);
		}
		context.put("status3",  Status.checkComplete (sessionYear, 2, 3));
		
		
		
		
		
		putTimeToContext(context, "EditFinanceFile");
		if (submit.equalsIgnoreCase("EditFinanceFile")) {
			String order = request.getParameter("order4");
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}
			String errorsOnly = request.getParameter("errorsOnly4");
			// Only "Y" in any case passes; anything else becomes a single space, not an empty
			// string.
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y")) {
				errorsOnly = " ";
			}
			String mode = request.getParameter("mode4");
			// Only "E" or "P" is kept, and the default here is "E".
			if (mode == null || (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))) {
				mode = "E";
			}
			
			EditFinanceFile rpt = new EditFinanceFile (userSession, order, errorsOnly, mode);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
					
			// A "P" run marks step 4 complete, and any other run goes through editStep instead;
			// for example "p" posts, while a missing mode becomes "E" and edits.
			if (mode.equalsIgnoreCase("P")) {
				Status.postStep (sessionYear, 2, 4, true, sessionUser);
			} else {
				Status.editStep (sessionYear, 2, 4, sessionUser);
			}
		}
		context.put("status4",  Status.checkComplete (sessionYear, 2, 4));
		
		// Set on every request whatever was submitted, and true only when the finance load flag
		// equals "Y" in any case.
		if (install.getFinanceLoad().equalsIgnoreCase("Y")) {
			context.put("step4Allowed", true);
		} else {
			context.put("step4Allowed", false);
		}
		
		
		
		
		
		putTimeToContext(context, "SummaryInputData");
		if (submit.equalsIgnoreCase("SummaryInputData")) {
			// This step has no order field, so order is always empty.
			String order = "";

			// Fund, table and school are passed through unchecked, and a missing one becomes an
			// empty string.
			String fund = request.getParameter("fund5");
			if (fund == null) fund = "";
			String table = request.getParameter("table5");
			if (table == null) table = "";
			String school = request.getParameter("school5");
			if (school == null) school = "";
			String exclude = request.getParameter("exclude5");
			// Only "Y" survives; any other value becomes a single space.
			if (exclude == null || !exclude.equalsIgnoreCase("Y")) {
				exclude = " ";
			}
			
			SummaryInputData rpt = new SummaryInputData (userSession, order, fund, table, school, exclude);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
					
			// No mode here, so every run posts step 5 as complete.
			Status.postStep (sessionYear, 2, 5, true, sessionUser);
		}
		context.put("status5",  Status.checkComplete (sessionYear, 2, 5));
		
		
		
		
		
		putTimeToContext(context, "CostDataEdit");
		if (submit.equalsIgnoreCase("CostDataEdit")) {
			// Same empty order and pass-through fund, table and school as step 5.
			String order = "";
			String fund = request.getParameter("fund6");
			if (fund == null) fund = "";
			String table = request.getParameter("table6");
			if (table == null) table = "";
			String school = request.getParameter("school6");
			if (school == null) school = "";
			
			String errorsOnly = request.getParameter("errorsOnly6");
			// Only "Y" survives; anything else becomes a single space.
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y")) {
				errorsOnly = " ";
			}
			
			CostDataEdit rpt = new CostDataEdit (userSession, order, fund, table, school, errorsOnly);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Posted as complete on every run.
			Status.postStep (sessionYear, 2, 6, true, sessionUser);
		}
		context.put("status6",  Status.checkComplete (sessionYear, 2, 6));
		
		
		
		
		
		
		
		putTimeToContext(context, "CostCalculator");
		if (submit.equalsIgnoreCase("CostCalculator")) {
			String order = request.getParameter("order7");
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}
			String mode = request.getParameter("mode7");
			// Unlike steps 4, 10 and 13, a missing or unknown mode defaults to "P" here.
			if (mode == null || (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))) {
				mode = "P";
			}
			
			CostCalculator rpt = new CostCalculator (userSession, order, mode);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
					
			// Posted as complete whether the mode is "E" or "P".
			Status.postStep (sessionYear, 2, 7, true, sessionUser);
		}
		context.put("status7",  Status.checkComplete (sessionYear, 2, 7));
		
		
		
		
		
		
		
		
		putTimeToContext(context, "CostTableReport");
		if (submit.equalsIgnoreCase("CostTableReport")) {
			// No extra switches; only fund, table and school with an empty order.
			String order = "";
			String fund = request.getParameter("fund8");
			if (fund == null) fund = "";
			String table = request.getParameter("table8");
			if (table == null) table = "";
			String school = request.getParameter("school8");
			if (school == null) school = "";
			
			CostTableReport rpt = new CostTableReport (userSession, order, fund, table, school);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Posted as complete on every run.
			Status.postStep (sessionYear, 2, 8, true, sessionUser);
		}
		context.put("status8",  Status.checkComplete (sessionYear, 2, 8));
		
		
		
		
		
		
		
		
		
		
		putTimeToContext(context, "FunctionalAccting");
		if (submit.equalsIgnoreCase("FunctionalAccting")) {
			String order = "";
			
			String fund = request.getParameter("fund9");
			if (fund == null) fund = "";
			String table = request.getParameter("table9");
			if (table == null) table = "";
			String school = request.getParameter("school9");
			if (school == null) school = "";
			
			String summary = request.getParameter("summary9");
			// Only "Y" survives; anything else becomes a single space.
			if (summary == null || !summary.equalsIgnoreCase("Y")) {
				summary = " ";
			}
			String csv = request.getParameter("csv9");
			// The csv value is kept only when it equals "CSV" in any case, so "csv" passes while
			// "yes" becomes an empty string (not a space).
			if (csv == null || !csv.equalsIgnoreCase("CSV")) {
				csv = "";
			}
			FunctionalAccting rpt = new FunctionalAccting (userSession, order, fund, table, school, summary, csv);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			
			// Posted as complete on every run.
			Status.postStep (sessionYear, 2, 9, true, sessionUser);
		}
		context.put("status9",  Status.checkComplete (sessionYear, 2, 9));
		
		
		
		
		
		putTimeToContext(context, "PC34");
		if (submit.equalsIgnoreCase("PC34")) {
			String order = "";
			// Takes fund and school but no table field.
			String fund = request.getParameter("fund10");
			if (fund == null) fund = "";
			String school = request.getParameter("school10");
			if (school == null) school = "";
			
			String mode = request.getParameter("mode10");
			// Same "E"/"P" rule as step 4, with "E" as the default.
			if (mode == null || (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))) {
				mode = "E";
			}
			
			String csv = request.getParameter("csv10");
			if (csv == null || !csv.equalsIgnoreCase("CSV")) {
				csv = "";
			}
			
			PC34 rpt = new PC34 (userSession, order, fund, school, mode, csv);
			
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
					
			// As in step 4, only a "P" run posts; otherwise the step goes through editStep.
			if (mode.equalsIgnoreCase("P")) {
				Status.postStep (sessionYear, 2, 10, true, sessionUser);
			} else {
				Status.editStep (sessionYear, 2, 10, sessionUser);
			}
		}
		context.put("status10",  Status.checkComplete (sessionYear, 2, 10));
		
		
		
		
		
		
		
		putTimeToContext(context, "Capor");
		if (submit.equalsIgnoreCase("Capor")) {
			String order = "";
			// Takes school only, plus three numeric fields below.
			String school = request.getParameter("school11");
			if (school == null) school = "";
			
			String foodSrvcString = request.getParameter("foodSrvc11");
			Integer foodSrvc = 0;
			// Any text that EditHelper.ifInteger rejects becomes 0, so "12" gives 12 and "abc"
			// gives 0; the next two fields follow the same rule.
			if (EditHelper.ifInteger(foodSrvcString)) {
				foodSrvc = EditHelper.convertInteger(foodSrvcString);
			} else {
				foodSrvc = 0;
			}

			String transportSchlString = request.getParameter("transportSchl11");
			Integer transportSchl = 0;
			if (EditHelper.ifInteger(transportSchlString)) {
				transportSchl = EditHelper.convertInteger(transportSchlString);
			} else {
				transportSchl = 0;
			}
			
			String transportDistString = request.getParameter("transportDist11");
			Integer transportDist = 0;
			if (EditHelper.ifInteger(transportDistString)) {
				transportDist = EditHelper.convertInteger(transportDistString);
			} else {
				transportDist = 0;
			}
			String csv = request.getParameter("csv11");
			// Kept only for "CSV" in any case, otherwise an empty string.
			if (csv == null || !csv.equalsIgnoreCase("CSV")) {
				csv = "";
			}
			
			Capor rpt = new Capor (userSession, order, school, foodSrvc, transportSchl, transportDist, csv);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
			// Posted as complete on every run.
			Status.postStep (sessionYear, 2, 11, true, sessionUser);
		}
		context.put("status11",  Status.checkComplete (sessionYear, 2, 11));
		
		
		
		
		
		
		
		
		
		
		
		putTimeToContext(context, "CostAnalysis");
		if (submit.equalsIgnoreCase("CostAnalysis")) {
			String order = "";
			// Takes fund, school and the csv switch, with an empty order.
			String fund = request.getParameter("fund12");
			if (fund == null) fund = "";
			String school = request.getParameter("school12");
			if (school == null) school = "";
			String csv = request.getParameter("csv12");
			if (csv == null || !csv.equalsIgnoreCase("CSV")) {
				csv = "";
			}
			
			CostAnalysis rpt = new CostAnalysis (userSession, order, fund, school, csv);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);	
			
			// Posted as complete on every run.
			Status.postStep (sessionYear, 2, 12, true, sessionUser);
		}
		context.put("status12",  Status.checkComplete (sessionYear, 2, 12));
		
		
		
		
		
		
		
		putTimeToContext(context, "EditCharterFile");
		if (submit.equalsIgnoreCase("EditCharterFile")) {
			// Step 13 reads the same fields and applies the same defaults as step 4, with a 13
			// suffix.
			String order = request.getParameter("order13");
			if (order == null || (!order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))) {
				order = "id";
			}
			String errorsOnly = request.getParameter("errorsOnly13");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y")) {
				errorsOnly = " ";
			}
			String mode = request.getParameter("mode13");
			if (mode == null || (!mode.equalsIgnoreCase("E") && !mode.equalsIgnoreCase("P"))) {
				mode = "E";
			}
			
			EditCharterFile rpt = new EditCharterFile (userSession, order, errorsOnly, mode);
			
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context, msgText);
					
			// A "P" run posts and anything else edits, as in step 4.
			if (mode.equalsIgnoreCase("P")) {
				Status.postStep (sessionYear, 2, 13, true, sessionUser);
			} else {
				Status.editStep (sessionYear, 2, 13, sessionUser);
			}
		}
		context.put("status13",  Status.checkComplete (sessionYear, 2, 13));
		
		// Set on every request, and true only when the charter load flag equals "Y" in any case.
		if (install.getCharterLoad().equalsIgnoreCase("Y")) {
			context.put("step13Allowed", true);
		} else {
			context.put("step13Allowed", false);
		}
		

		
		
		// 'batchActive' flags that a report is still running in the background, so let the user know.
		if (Properties.batchActive && context.get("errMsg") == null) {
			// Reached only when the context has no "errMsg" entry; a fresh ErrorList adds the
			// notice as an update message.
			ErrorList err = new ErrorList();
			err.pushWebUpdMsg(context, "A report is running in the background, some reports can not be run until the current report finishes.");
		}
		// Passed on every request, whether or not the notice above was added.
		context.put("batchActive", Properties.batchActive);
	}

	
	/**
	 * The key is "time" followed by the name, so "Capor" is stored under "timeCapor" with
	 * Timer.printRunTime("Capor") as its value.
	 */
	private void putTimeToContext(Context context, String name) {
		context.put(new StringBuilder("time").append(name).toString(), Timer.printRunTime(name));
	}


}
