package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.OrphanCheck;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.ReportSequence;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class RptSeqUpdate extends WebServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		//USER INPUT HANDLING
		ReportSequence rptSeq = ReportSequence.loadFromRequest(request);
		
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		if (deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
			delete = true;
		}
		//ERROR CHECKING AND EDITING
		ErrorList errList = new ErrorList();

		// The id parameter marks a form post; without it, no edits run and nothing is saved.
		if(request.getParameter("id")!=null) {		//do table specific edits	
			rptSeq.setYear(userSession.getYear());
			errList = rptSeq.edit();
		}
		
		if(delete) {								//handle deletes if requested
			// A non-empty result names the tables that still use this OID, and the delete is
			// refused.
			String check = OrphanCheck.orphanCheck("ReportSequence", rptSeq.getOID());
			if(check.isEmpty()) {
				if(rptSeq.delete()) {
					errList.pushWebUpdMsg(context, "Record Deleted");
					rptSeq = new ReportSequence();
					rptSeq.setOID(0);	//set to zero so that webpage reverts to new record
				} else {
					errList.addError("Id", "Record did not delete.");
				}
			} else {
				errList.addError("Id", "Record did not delete. It is in use by tables: " + check);
			}
		}
		
		if(errList.hasErrors()) {					//send error messages if necessary
			errList.pushWebErrMsg(context);
		}
		
		// Skipped on any delete, and on any error, a failed delete included.
		if(request.getParameter("id")!=null && !delete && !errList.hasErrors()) {		//save record if editing and error free
			rptSeq.save();
			errList.pushWebUpdMsg(context);
		}
		
		//FINISH PAGE
		
		context.put("rptSeq", rptSeq);
		// Paging is built from the current OID, so after a delete it starts from 0.
		String recordPaging = HtmlHelper.recordPagingHtml("RptSeqQuery", "RptSeqUpdate", ReportSequence.tableName, rptSeq.getOID()); //send record paging
		context.put("recordPaging", recordPaging);
	}

}
