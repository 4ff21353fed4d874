/*
 * Builds an FEFP record from the request, then validates, deletes or saves it depending on the
 * request parameters, and always puts the record, the year's report sequences and the paging links
 * into the context.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.OrphanCheck;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Handles editing, saving and deleting a single FEFP record.
 */
public class FEFPUpdate extends WebServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Loads the record from the request, validates it when a form was posted, deletes it when
	 * asked, or else saves it if no errors were found.
	 */
	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		FEFP fefp = FEFP.loadFromRequest(request);
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		if (deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
			delete = true;
		}

		ErrorList errList = new ErrorList();
		// An "id" parameter marks a posted form; without it the record is only shown, with no edit
		// or save.
		if (request.getParameter("id") != null) {
			errList = fefp.edit();
		}
		
		if (delete) {
			// The delete goes ahead only when OrphanCheck returns empty text; otherwise that text
			// lists the tables that use the record.
			String check = OrphanCheck.orphanCheck("FEFP", fefp.getOID());
			if (check.isEmpty()) {
				if (fefp.delete()) {
					errList.pushWebUpdMsg(context, "Record Deleted");
					// A blank record with OID 0 replaces the deleted one, so the page shows an
					// empty form and paging starts from 0.
					fefp = new FEFP();
					fefp.setOID(0);
				} else {
					errList.addError("Id", "Record did not delete.");
				}
			} else {
				errList.addError("Id", new StringBuilder("Record did not delete. It is in use by tables: ").append(check).toString());
			}
		}
		
		if (errList.hasErrors()) {
			errList.pushWebErrMsg(context);
		}

		
		// Saves only a posted form that was not a delete request and has no errors, setting the
		// year to the session year first.
		if (request.getParameter("id") != null && !delete && !errList.hasErrors()) {
			fefp.setYear(userSession.getYear());
			fefp.save();
			errList.pushWebUpdMsg(context);
		}	
		
		context.put ("fefp", fefp);
		
		context.put("reportSequences", ReportSequence.loadAll(userSession.getYear()));
		
		// Paging links are built from the query and update servlet names, the table name and the
		// current OID.
		String recordPaging = HtmlHelper.recordPagingHtml(
				"FEFPQuery",
				"FEFPUpdate",
				FEFP.tableName,
				fefp.getOID()
				);
		context.put("recordPaging", recordPaging);
	}

}
