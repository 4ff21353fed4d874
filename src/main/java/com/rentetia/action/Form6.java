/*
 * Handles one cost record per session year and fund. Its other key parts are fixed at table 0,
 * school 0, control number "8000" and pgm 0. The posted lastKey is compared with year plus fund to
 * decide whether to reload the record or take it from the form. A posted record is validated
 * first, then deleted or saved, and the record and the new lastKey go into the Velocity context.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CostData;
import com.rentetia.model.Status;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet handling the Form 6 cost data page.
 */
public class Form6 extends WebServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see WebServlet#action(Context, HttpServletRequest, UserSession)
	 */
	protected void action (
			Context context, HttpServletRequest request, UserSession userSession) {

		/*** Form field values ***/
		String sessionYear = "";
		Integer sessionUser = 0;
		if (userSession != null) {
			sessionUser = userSession.getOid();
			sessionYear = userSession.getYear();
		}
		Integer table = 0;
		Integer school = 0;
		// These fixed values form the rest of the record key for every load, delete and save on
		// this page.
		String controlNumber = "8000";
		Integer pgm = 0;
		String lastKey = "";
		if (request.getParameter("lastKey") != null) {
			lastKey = request.getParameter("lastKey");
		}
		String fund = "";
		if (request.getParameter("fund") != null) {
			fund = request.getParameter("fund");
		}
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		if (deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
			delete = true;
		}
		String searchParm = request.getParameter("search");
		boolean search = false;
		if (searchParm != null && searchParm.equalsIgnoreCase("true")) {
			search = true;
		}

		if (!delete) {
			/** Search again when the key differs from the last one shown. **/
			if (!lastKey.equalsIgnoreCase(sessionYear)) {
				if (!lastKey.equalsIgnoreCase(sessionYear + fund)) {
					search = true;					
				}
			} else {
				CostData rowsListTemp = CostData.load ( sessionYear, fund, table, school, controlNumber, pgm );
				if ( rowsListTemp != null ) {
					search = true;					
				}
			}
		}

		/** Load the record **/
		CostData costData = null;
		// On a search the record comes from storage and is null when none is stored.
		if ( fund != null && search) {
			costData = CostData.load(sessionYear, fund, table, school, controlNumber, pgm);
		} else {
			// otherwise take the record from the form
			costData = CostData.loadFromRequest( request );
			// The fixed key parts overwrite whatever the form posted, so a posted record keeps the
			// same key as the record being replaced.
			costData.setYear(sessionYear);
			costData.setTableNbr(table);
			costData.setSchool(school);
			costData.setControlNumber(controlNumber);
			costData.setPgm(pgm);
		}
		/** Validate entries **/
		ErrorList errList = new ErrorList();
		// The fund parameter is present only on a posted form; the edit's own error list then
		// replaces the empty one.
		if ( request.getParameter("fund") != null && !search ) {
			errList = costData.edit();
		}

		if ( delete && !search ) {
			if ( costData.delete()) {
				// Status update
				Status.postStep(sessionYear, 2, 5, false, sessionUser);
				errList.pushWebUpdMsg(context, "Record Deleted");
				// After a delete a blank record with OID 0 is shown, so the page renders empty.
				costData = new CostData();
				costData.setOID( 0 );
			} else {
				errList.addError("Fund","Record did not delete.");
			}
		}

		// Reported only when a search for a non-empty fund found no record.
		if ( search && fund.length()>0 && costData == null ) {
			errList.pushWebUpdMsg( context, "Record does not exist");
		}

		/** Show errors **/
		if ( errList.hasErrors() ) {
			errList.pushWebErrMsg(context);
		}

		// save the record if no errors.
		if ( request.getParameter("fund") != null && !search && !delete && !errList.hasErrors() ) {
			// Status update
			Status.postStep(sessionYear, 2, 5, false, sessionUser);
			costData.save();
			errList.pushWebUpdMsg(context);
		}

		// Written back so the next request can tell whether the fund changed.
		lastKey = sessionYear + fund;
		context.put("lastKey", lastKey);
		// After a search that found nothing, a blank record keeps the searched fund so the page
		// can still show it.
		if ( costData == null && search && request.getParameter("fund") != null) {
			costData = new CostData();
			costData.setFund( fund );
		}
		context.put("costData", costData);

	} // end action method

} // end servlet class
