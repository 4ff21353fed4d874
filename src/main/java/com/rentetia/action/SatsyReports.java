/*
 * Runs at most one of fifteen numbered batch reports, chosen by the "submit" request parameter,
 * then publishes every step's run time and completion status to the Velocity context. The steps
 * are handled one after another in a fixed order, and each repeats the same pattern. It stores the
 * step's time, runs the step's report only if submit names it (ignoring case), then reads the
 * step's completion flag. Request parameters are narrowed to a few allowed values before they
 * reach the report constructor. Each report's createBatch text is pushed as a message, and the
 * step is recorded through Status under the session year and user, always in group 1.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Timer;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Status;
import com.rentetia.report.AttributionEdit;
import com.rentetia.report.CreateSatsyWorkFile;
import com.rentetia.report.CreateSatsyWorkFileWDIS;
import com.rentetia.report.EditPayrollFile;
import com.rentetia.report.EmployeeProfile;
import com.rentetia.report.LoadK12FTE;
import com.rentetia.report.LoadPayrollData;
import com.rentetia.report.LoadSpace;
import com.rentetia.report.LoadSpaceFromModel;
import com.rentetia.report.LoadWDISFTE;
import com.rentetia.report.PayrollToSatsy;
import com.rentetia.report.SatsyCleanup;
import com.rentetia.report.SchoolDistrictSummary;
import com.rentetia.report.StaffDataEdit;
import com.rentetia.report.WorkFileToSatsy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.velocity.context.Context;

/**
 * Request handler for the report page; all of its work happens in the overridden action method,
 * and it keeps no per-request fields, so one instance can serve every request.
 */
public class SatsyReports extends WebServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Because submit is compared with fifteen distinct names, a request runs at most one report. A
	 * missing or unknown submit runs none, yet every timeN and statusN key is still filled so the
	 * page can render all steps.
	 */
	@Override
	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		// Without a user session the year stays empty and the user id is 0. These defaults still
		// reach every Status call, and the null userSession itself is handed to most report
		// constructors.
		String sessionYear = "";
		Integer sessionUser = 0;
		if (userSession != null){
			sessionUser = userSession.getOid();
			sessionYear = userSession.getYear();
		}
		// The HttpSession is used only by EditPayrollFile; every other report receives the
		// UserSession instead.
		HttpSession session = request.getSession();
	    // One ErrorList is shared by all steps, but only the step that actually ran pushes its
	    // createBatch text through it.
	    ErrorList msg = new ErrorList();
		String submit = request.getParameter("submit");
		// Mapping null to "" lets the equalsIgnoreCase checks below run without a null check and
		// match no step.
		if (submit == null)
				submit = "";

	    // The time entry is written before the report check, so for the step that runs, the value
	    // shown is whatever Timer reports before this request's run.
	    this.putTimeToContext(context,"EditPayrollFile");
	    if (submit.equalsIgnoreCase("EditPayrollFile")){
			String order = request.getParameter("order1");
			// The && binds tighter than ||, so this reads "null, or neither id nor name". For
			// example "Name" is kept as sent and "date" becomes "id".
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			EditPayrollFile  rpt = new EditPayrollFile(order,session);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			// This step has no mode parameter, so every run posts step 1 as complete.
			Status.postStep(sessionYear,1,1,true,sessionUser);
	    }
	    // The status is read after the optional run, so a step posted in this request already
	    // shows as complete here.
	    context.put("status1", Status.checkComplete(sessionYear,1,1));
	    
	    this.putTimeToContext(context,"CreateSatsyWorkFile");
	    if (submit.equalsIgnoreCase("CreateSatsyWorkFile")){
			String order = request.getParameter("order2");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String survey1 = request.getParameter("1survey2");
			// Each survey flag keeps its value only when it equals "Y" ignoring case, so "y"
			// passes through as "y". Anything else, including a missing parameter, becomes "".
			if (survey1 == null || !survey1.equalsIgnoreCase("Y"))
				survey1 = "";
			String survey2 = request.getParameter("2survey2");
			if (survey2 == null || !survey2.equalsIgnoreCase("Y"))
				survey2 = "";
			String survey3 = request.getParameter("3survey2");
			if (survey3 == null || !survey3.equalsIgnoreCase("Y"))
				survey3 = "";
			String survey4 = request.getParameter("4survey2");
			if (survey4 == null || !survey4.equalsIgnoreCase("Y"))
				survey4 = "";
			String errorsOnly = request.getParameter("errorsOnly2");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String mode = request.getParameter("mode2");
			// Mode is limited to E or P, and anything else, missing included, falls back to E.
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			CreateSatsyWorkFile rpt = new CreateSatsyWorkFile(userSession, order, survey1, survey2, survey3, survey4,errorsOnly, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			// Only mode P records the step through postStep with true. Mode E, the only other
			// value that can reach here, goes through editStep instead.
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,2,true,sessionUser);
			else
				Status.editStep(sessionYear,1,2,sessionUser);

	    }
	    // Status keys are "status" followed by the step number, giving status1 through status15,
	    // each checked under group 1 and the session year.
	    context.put("status2", Status.checkComplete(sessionYear,1,2));

	    this.putTimeToContext(context,"CreateSatsyWorkFileWDIS");
	    if (submit.equalsIgnoreCase("CreateSatsyWorkFileWDIS")){
			String order = request.getParameter("order3");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// This variant takes three survey flags, F, W and S, instead of the four numbered ones
			// used by step 2. They are normalized the same way.
			String surveyF = request.getParameter("fsurvey3");
			if (surveyF == null || !surveyF.equalsIgnoreCase("Y"))
				surveyF = "";
			String surveyW = request.getParameter("wsurvey3");
			if (surveyW == null || !surveyW.equalsIgnoreCase("Y"))
				surveyW = "";
			String surveyS = request.getParameter("ssurvey3");
			if (surveyS == null || !surveyS.equalsIgnoreCase("Y"))
				surveyS = "";
			String errorsOnly = request.getParameter("errorsOnly3");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String mode = request.getParameter("mode3");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			// The argument order here must match the CreateSatsyWorkFileWDIS constructor, which
			// takes no fourth survey flag.
			CreateSatsyWorkFileWDIS rpt = new CreateSatsyWorkFileWDIS(userSession, order, surveyF, surveyW, surveyS, errorsOnly,mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,3,true,sessionUser);
			else
				Status.editStep(sessionYear,1,3,sessionUser);

	    }
	    context.put("status3", Status.checkComplete(sessionYear,1,3));

	    this.putTimeToContext(context,"LoadSpace");
	    // LoadSpace takes only order, errorsOnly and mode, each normalized with the same rules as
	    // step 2.
	    if (submit.equalsIgnoreCase("LoadSpace")){
			String order = request.getParameter("order4");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String errorsOnly = request.getParameter("errorsOnly4");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String mode = request.getParameter("mode4");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			LoadSpace rpt = new LoadSpace(userSession, order, errorsOnly,mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,4,true,sessionUser);
			else
				Status.editStep(sessionYear,1,4,sessionUser);

	    }
	    context.put("status4", Status.checkComplete(sessionYear,1,4));

	    this.putTimeToContext(context,"LoadSpaceFromModel");
	    // Same parameter set and rules as LoadSpace, but read from the parameters suffixed 5 and
	    // recorded as step 5.
	    if (submit.equalsIgnoreCase("LoadSpaceFromModel")){
			String order = request.getParameter("order5");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String errorsOnly = request.getParameter("errorsOnly5");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String mode = request.getParameter("mode5");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			LoadSpaceFromModel rpt = new LoadSpaceFromModel(userSession, order, errorsOnly,mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,5,true,sessionUser);
			else
				Status.editStep(sessionYear,1,5,sessionUser);

	    }
	    context.put("status5", Status.checkComplete(sessionYear,1,5));

	    this.putTimeToContext(context,"WorkFileToSatsy");
	    if (submit.equalsIgnoreCase("WorkFileToSatsy")){
			String order = request.getParameter("order6");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// The reg and alt parameters are only guarded against null and not checked against any
			// list, so whatever text is sent reaches WorkFileToSatsy unchanged.
			String reg1 = request.getParameter("1reg6");
			if (reg1 == null)
				reg1 = "";
			String reg2 = request.getParameter("2reg6");
			if (reg2 == null)
				reg2 = "";
			String reg3 = request.getParameter("3reg6");
			if (reg3 == null)
				reg3 = "";
			String reg4 = request.getParameter("4reg6");
			if (reg4 == null)
				reg4 = "";
			
			String alt1 = request.getParameter("1alt6");
			if (alt1 == null)
				alt1 = "";
			String alt2 = request.getParameter("2alt6");
			if (alt2 == null)
				alt2 = "";
			String alt3 = request.getParameter("3alt6");
			if (alt3 == null)
				alt3 = "";
			String alt4 = request.getParameter("4alt6");
			if (alt4 == null)
				alt4 = "";
			
			String mode = request.getParameter("mode6");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			// Arguments are passed in reg1 to reg4, then alt1 to alt4 order, which must line up
			// with the constructor's parameters.
			WorkFileToSatsy rpt = new WorkFileToSatsy(userSession, order, reg1,reg2,reg3,reg4
															  ,alt1,alt2,alt3,alt4
															  ,mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,6,true,sessionUser);
			else
				Status.editStep(sessionYear,1,6,sessionUser);
	    }
	    context.put("status6", Status.checkComplete(sessionYear,1,6));

	    this.putTimeToContext(context,"LoadPayrollData");
	    if (submit.equalsIgnoreCase("LoadPayrollData")){
			String order = request.getParameter("order7");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String errorsOnly = request.getParameter("errorsOnly7");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String sequence = request.getParameter("sequence7");
			// Sequence is limited to A or B, and anything else becomes A.
			if (sequence == null || !(sequence.equalsIgnoreCase("A") || sequence.equalsIgnoreCase("B") ))
				sequence = "A";
			String mode = request.getParameter("mode7");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			// LoadPayrollData, PayrollToSatsy and SatsyCleanup take the same five arguments in the
			// same order, each read from its own numbered parameters.
			LoadPayrollData rpt = new LoadPayrollData(userSession, order, errorsOnly, sequence, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,7,true,sessionUser);
			else
				Status.editStep(sessionYear,1,7,sessionUser);
	    }
	    context.put("status7", Status.checkComplete(sessionYear,1,7));

	    this.putTimeToContext(context,"PayrollToSatsy");
	    if (submit.equalsIgnoreCase("PayrollToSatsy")){
			String order = request.getParameter("order8");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String errorsOnly = request.getParameter("errorsOnly8");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String sequence = request.getParameter("sequence8");
			if (sequence == null || !(sequence.equalsIgnoreCase("A") || sequence.equalsIgnoreCase("B") ))
				sequence = "A";
			String mode = request.getParameter("mode8");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			PayrollToSatsy rpt = new PayrollToSatsy(userSession, order, errorsOnly, sequence, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,8,true,sessionUser);
			else
				Status.editStep(sessionYear,1,8,sessionUser);
	    }
	    context.put("status8", Status.checkComplete(sessionYear,1,8));

	    this.putTimeToContext(context,"SatsyCleanup");
	    // SatsyCleanup follows the same parameter rules as steps 7 and 8 and records step 9.
	    if (submit.equalsIgnoreCase("SatsyCleanup")){
			String order = request.getParameter("order9");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String errorsOnly = request.getParameter("errorsOnly9");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String sequence = request.getParameter("sequence9");
			if (sequence == null || !(sequence.equalsIgnoreCase("A") || sequence.equalsIgnoreCase("B") ))
				sequence = "A";
			String mode = request.getParameter("mode9");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			SatsyCleanup rpt = new SatsyCleanup(userSession, order, errorsOnly, sequence, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,9,true,sessionUser);
			else
				Status.editStep(sessionYear,1,9,sessionUser);
	    }
	    context.put("status9", Status.checkComplete(sessionYear,1,9));

	    this.putTimeToContext(context,"StaffDataEdit");
	    if (submit.equalsIgnoreCase("StaffDataEdit")){
			String order = request.getParameter("order10");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// School and teacher are free-text filters: null becomes "", and any other value
			// passes through unchecked.
			String school = request.getParameter("school10");
			if (school == null)
				school = "";
			String teacher = request.getParameter("teacher10");
			if (teacher == null)
				teacher = "";
			String errorsOnly = request.getParameter("errorsOnly10");
			if (errorsOnly == null || !errorsOnly.equalsIgnoreCase("Y"))
				errorsOnly = "";
			String esolSuppress = request.getParameter("esolSuppress10");
			if (esolSuppress == null || !esolSuppress.equalsIgnoreCase("Y"))
				esolSuppress = "";
			String sequence = request.getParameter("sequence10");
			// StaffDataEdit is the only step that accepts sequences C and D besides A and B. For
			// example "c" is kept as "c", and "E" becomes "A".
			if (sequence == null || !(sequence.equalsIgnoreCase("A") || sequence.equalsIgnoreCase("B")
					|| sequence.equalsIgnoreCase("C") || sequence.equalsIgnoreCase("D")))
				sequence = "A";
			String detailError = request.getParameter("detailError10");
			// Unlike errorsOnly, this flag defaults to on. A missing or unrecognized value becomes
			// "Y", while an explicit empty string stays "" and is the only way to turn it off.
			if (detailError == null || !(detailError.equalsIgnoreCase("Y") || detailError.equalsIgnoreCase("")))
				detailError = "Y";
			String mode = request.getParameter("mode10");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			// Nine arguments are passed in a fixed order; swapping any two Strings here would
			// still compile, so check them against the constructor.
			StaffDataEdit rpt = new StaffDataEdit(userSession, order, school, teacher, errorsOnly, esolSuppress, sequence, detailError, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,10,true,sessionUser);
			else
				Status.editStep(sessionYear,1,10,sessionUser);
	    }
	    context.put("status10", Status.checkComplete(sessionYear,1,10));

	    this.putTimeToContext(context,"EmployeeProfile");
	    if (submit.equalsIgnoreCase("EmployeeProfile")){
			String order = request.getParameter("order11");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// The six filters teacher, job, school, fund, table and pgm are only guarded against
			// null and reach EmployeeProfile as sent.
			String teacher = request.getParameter("teacher11");
			if (teacher == null)
				teacher = "";
			String job = request.getParameter("job11");
			if (job == null)
				job = "";
			String school = request.getParameter("school11");
			if (school == null)
				school = "";
			String fund = request.getParameter("fund11");
			if (fund == null)
				fund = "";
			String table = request.getParameter("table11");
			if (table == null)
				table = "";
			String pgm = request.getParameter("pgm11");
			if (pgm == null)
				pgm = "";
			String sequence = request.getParameter("sequence11");
			if (sequence == null || !(sequence.equalsIgnoreCase("A") || sequence.equalsIgnoreCase("B") ))
				sequence = "A";
			String csv = request.getParameter("csv11");
			// The csv value is kept only when it equals "CSV" ignoring case; anything else becomes
			// "", the non-CSV output choice.
			if (csv == null || !(csv.equalsIgnoreCase("CSV") ))
				csv = "";
			EmployeeProfile rpt = new EmployeeProfile(userSession, order, teacher, job, school,fund,table,pgm,sequence,csv);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			// EmployeeProfile has no mode, so every run posts step 11 as complete, as step 1 does.
			Status.postStep(sessionYear,1,11,true,sessionUser);
	    }
	    context.put("status11", Status.checkComplete(sessionYear,1,11));

	    this.putTimeToContext(context,"SchoolDistrictSummary");
	    if (submit.equalsIgnoreCase("SchoolDistrictSummary")){
			String order = request.getParameter("order12");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			String mode = request.getParameter("mode12");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			// SchoolDistrictSummary takes just order and mode and records step 12 through the same
			// P/E split.
			SchoolDistrictSummary  rpt = new SchoolDistrictSummary(userSession, order, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,12,true,sessionUser);
			else
				Status.editStep(sessionYear,1,12,sessionUser);
	    }
	    context.put("status12", Status.checkComplete(sessionYear,1,12));

	    this.putTimeToContext(context,"LoadK12FTE");
	    if (submit.equalsIgnoreCase("LoadK12FTE")){
			String order = request.getParameter("order13");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// Same four numbered survey flags and rules as step 2, but there is no errorsOnly
			// option for this load.
			String survey1 = request.getParameter("1survey13");
			if (survey1 == null || !survey1.equalsIgnoreCase("Y"))
				survey1 = "";
			String survey2 = request.getParameter("2survey13");
			if (survey2 == null || !survey2.equalsIgnoreCase("Y"))
				survey2 = "";
			String survey3 = request.getParameter("3survey13");
			if (survey3 == null || !survey3.equalsIgnoreCase("Y"))
				survey3 = "";
			String survey4 = request.getParameter("4survey13");
			if (survey4 == null || !survey4.equalsIgnoreCase("Y"))
				survey4 = "";

			String mode = request.getParameter("mode13");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			LoadK12FTE rpt = new LoadK12FTE(userSession, order, survey1, survey2, survey3, survey4, mode );
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,13,true,sessionUser);
			else
				Status.editStep(sessionYear,1,13,sessionUser);
	    }
	    context.put("status13", Status.checkComplete(sessionYear,1,13));

	    this.putTimeToContext(context,"LoadWDISFTE");
	    if (submit.equalsIgnoreCase("LoadWDISFTE")){
			String order = request.getParameter("order14");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// Same F, W and S survey flags as step 3, without errorsOnly, recorded as step 14.
			String surveyF = request.getParameter("fsurvey14");
			if (surveyF == null || !surveyF.equalsIgnoreCase("Y"))
				surveyF = "";
			String surveyW = request.getParameter("wsurvey14");
			if (surveyW == null || !surveyW.equalsIgnoreCase("Y"))
				surveyW = "";
			String surveyS = request.getParameter("ssurvey14");
			if (surveyS == null || !surveyS.equalsIgnoreCase("Y"))
				surveyS = "";
			String mode = request.getParameter("mode14");
			if (mode == null || !(mode.equalsIgnoreCase("E") || mode.equalsIgnoreCase("P") ))
				mode = "E";
			LoadWDISFTE rpt = new LoadWDISFTE(userSession, order, surveyF, surveyW, surveyS, mode);
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			if (mode.equalsIgnoreCase("P"))
				Status.postStep(sessionYear,1,14,true,sessionUser);
			else
				Status.editStep(sessionYear,1,14,sessionUser);
	    }
	    context.put("status14", Status.checkComplete(sessionYear,1,14));

	    this.putTimeToContext(context,"AttributionEdit");
	    if (submit.equalsIgnoreCase("AttributionEdit")){
			String order = request.getParameter("order15");
			if (order == null || !order.equalsIgnoreCase("id") && !order.equalsIgnoreCase("name"))
				order = "id";
			// AttributionEdit takes free-text school and pgm filters plus the same CSV switch as
			// step 11.
			String school = request.getParameter("school15");
			if (school == null)
				school = "";
			String pgm = request.getParameter("pgm15");
			if (pgm == null)
				pgm = "";
			String csv = request.getParameter("csv15");
			if (csv == null || !(csv.equalsIgnoreCase("CSV") ))
				csv = "";
			AttributionEdit rpt = new AttributionEdit(userSession, order, school, pgm, csv );
			String msgText = rpt.createBatch(getServletContext());
			msg.pushWebUpdMsg(context,msgText);
			// Like steps 1 and 11, this step has no mode and always posts as complete.
			Status.postStep(sessionYear,1,15,true,sessionUser);
	    }
	    context.put("status15", Status.checkComplete(sessionYear,1,15));

		// The background-batch warning is added only when the context has no errMsg value yet.
		// batchActive is read from the static Properties field, so it is shared across requests.
		if (Properties.batchActive && context.get("errMsg") == null) {
			// A separate ErrorList is used for the warning rather than the shared msg.
			ErrorList err = new ErrorList();
			err.pushWebUpdMsg(context,"A report is running in the background, some reports can not be run until the current report finishes.");
		}
		// The flag is published whether or not the warning was added, so the template can check it
		// directly.
		context.put("batchActive", Properties.batchActive);
	}

	/**
	 * Stores Timer.printRunTime(name) under "time" plus the name, for example "timeLoadSpace" for
	 * "LoadSpace". The names passed in match the submit values, so each step's time and trigger
	 * share one name.
	 */
	private void putTimeToContext(Context context, String name) {
		context.put(new StringBuilder("time").append(name).toString(), Timer.printRunTime(name));

	}
}
