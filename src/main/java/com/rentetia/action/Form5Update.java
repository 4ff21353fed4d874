/*
 * Handles the page keyed by session year, table and school, which has two groups of rows. Program
 * rows are posted with a "tr" prefix and stored in the 7001–7999 range, each with the control
 * number "7" plus its FEFP id. Table rows are posted with a "row" prefix and stored in the
 * 6000–7000 range. Program rows are read and saved first, then table rows are loaded, validated,
 * deleted or saved. Program rows are validated last, so their errors are shown but they have
 * already been written. The lastKey of year+table+school decides when to reload from storage
 * instead of using posted values.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.Status;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet handling the Form 5 cost data page.
 */
public class Form5Update extends WebServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see WebServlet#action(Context, HttpServletRequest, UserSession)
	 */
	protected void action (Context context, HttpServletRequest request,
			UserSession userSession) {

		/*** Form field values ***/
		String sessionYear = "";
		// With no session, the user is 0 and the year is "".
		Integer sessionUser = 0;
		if (userSession != null) {
			sessionUser = userSession.getOid();
			sessionYear = userSession.getYear();
		}
		String lastKey = "";
		if (request.getParameter("lastKey") != null) {
			lastKey = request.getParameter("lastKey");
		}
		Integer table = 0;
		// A school of 0 means none is selected; both table and school must be non-zero before any
		// row is saved.
		Integer school = 0;
		if (request.getParameter("tableNbr") != null) {
			table = EditHelper.convertInteger(request.getParameter("tableNbr"));
		}
		if (request.getParameter("schoolOID") != null) {
			school = EditHelper.convertInteger(request.getParameter("schoolOID"));
		}
		CodeTable codeTable = null;
		String tableFund = "";
		if (table.intValue() != 0) {
			codeTable = CodeTable.load(table.intValue());
			if (codeTable != null) {
				tableFund = codeTable.getFundType();
			}
		}
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		// Only a case-insensitive "true" sets either flag.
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
			if (!lastKey.equalsIgnoreCase(sessionYear + "0" + "0")) {
				if (!lastKey.equalsIgnoreCase(sessionYear + table.toString() + school.toString())) {
					search = true;
				}
			} else {
				Collection<CostData> rowsListTemp = CostData.loadAllCostDatas ( sessionYear, table, school, "6000", "7999");
				if ( !rowsListTemp.isEmpty() ) {
					search = true;
				}
			}
		}

		/** Load program rows (7001-7999) **/
		Collection<CostData> rowsList1 = this.getRowsList ( request, sessionYear, table, tableFund, school );
		if (rowsList1.isEmpty() || search) {
			rowsList1 = CostData.loadAllCostDatas ( sessionYear, table, school, "7001", "7999" );
		}

		/** Check the key of the program rows **/
		ErrorList errList = new ErrorList();
		Map<Object,Object> detailErrList = new HashMap<Object,Object>();
		ErrorList trErr;
		HashMap<String,Long> form5Totals = new HashMap<String,Long>();
		// The key errors go with the program rows; the same check for table rows below runs only
		// when there are no program rows, so each message is added at most once.
		if ( (table.intValue() == 0 || school.intValue() == 0) && !rowsList1.isEmpty() &&
				request.getParameter("tableNbr") != null && !delete && !search) {
			if ( table.intValue() == 0 ) errList.addError( "tableNbr","** Record can not be saved until a Table is specified **" );
			if ( school.intValue() == 0 ) errList.addError( "schoolOID","** Record can not be saved until a School is specified **" );
		}

		// save the program rows
		if ( table.intValue() != 0 && school.intValue() != 0 && !rowsList1.isEmpty() &&
				request.getParameter("tableNbr") != null && !delete && !search) {
			if (!errList.hasErrors()) {
				errList.pushWebUpdMsg(context);
			}
			if ( !rowsList1.isEmpty() ) {
				Iterator<CostData> iter = rowsList1.iterator();
				while (iter.hasNext()) {
					CostData tCostData = iter.next();
					// Save the costData detail
					tCostData.save();
				}
			}
		}

		/** Load table rows (6000-7000) **/
		Collection<CostData> rows = this.getRows ( request, sessionYear, table, tableFund, school );
		if (rows.isEmpty() || search) {
			rows = CostData.loadAllCostDatas ( sessionYear, table, school, "6000", "7000" );
		}

		/** Check the key of the table rows **/
		if ( (table.intValue() == 0 || school.intValue() == 0) && rowsList1.isEmpty() && !rows.isEmpty() &&
				request.getParameter("tableNbr") != null && !delete && !search) {
			if ( table.intValue() == 0 ) errList.addError( "tableNbr","** Record can not be saved until a Table is specified **" );
			if ( school.intValue() == 0 ) errList.addError( "schoolOID","** Record can not be saved until a School is specified **" );
		}

		// validate the table rows
		if ( !rows.isEmpty() && request.getParameter("tableNbr") != null && !delete ) {
			Iterator<CostData> iter = rows.iterator();
			while (iter.hasNext()) {
				CostData costData = iter.next();
				// The "7000" row always reloads the totals before its check. Other rows reuse the
				// totals loaded once by the first row, so the totals in use depend on the row
				// order.
				if ( costData.getControlNumber().equals("7000") ) {
					form5Totals = costData.loadForm5Totals();
					trErr = costData.edit(form5Totals);
				} else {
					if ( form5Totals.isEmpty() ) {
						form5Totals = costData.loadForm5Totals();
					}
					trErr = costData.edit(form5Totals);
				}
				errList.addErrorList( trErr );
				detailErrList.put(costData,trErr.getMapErr());
			}
		}

		// Delete the rows
		if ( delete && !search ) {
			if ( CostData.deleteAllCostData(sessionYear, table, "5", school)) {
				Status.postStep(sessionYear, 2, 5, false, sessionUser);
				errList.pushWebUpdMsg(context, "Record Deleted");
				table = 0;
				tableFund = "";
				school = 0;
				rows.clear();
				rowsList1.clear();
			} else {
				errList.addError("tableNbr","Record did not delete.");
			}
		}

		// save the table rows
		if ( table.intValue() != 0 && school.intValue() != 0 && !rows.isEmpty() &&
				request.getParameter("tableNbr") != null && !delete && !search) {
			Status.postStep(sessionYear, 2, 5, false, sessionUser);
			if (!errList.hasErrors()) {
				errList.pushWebUpdMsg(context);
			}
			if ( !rows.isEmpty() && !errList.hasErrors() ) {
				Iterator<CostData> iter = rows.iterator();
				while (iter.hasNext()) {
					CostData tCostData = iter.next();
					// Save the costData detail
					tCostData.save();
				}
			}
		}

		/** Validate the program rows **/
		if ( !rowsList1.isEmpty() && request.getParameter("tableNbr") != null && !delete ) {
			Iterator<CostData> iter = rowsList1.iterator();
			while (iter.hasNext()) {
				CostData costData = iter.next();
				form5Totals = costData.loadForm5Totals();
				trErr = costData.edit(form5Totals);
				errList.addErrorList( trErr );
				detailErrList.put(costData,trErr.getMapErr());
			}
		}

		// message that record does not exist.
		if ( search && table.intValue()>0 && rows.isEmpty() ) {
			// Reported only when a search for a positive table found no table rows.
			errList.pushWebUpdMsg( context, "Record does not exist");
		}

		/** Show errors **/
		if ( errList.hasErrors() ) {
			errList.pushWebErrMsg(context);
		}

		/** Pre-load the information required for rendering the page **/
		context.put("detailErrList", detailErrList);
		// Each table row is exposed as "costData" plus its control number; duplicate control
		// numbers overwrite.
		Iterator<CostData> iter = rows.iterator();
		while (iter.hasNext()) {
			CostData costData = iter.next();
			context.put("costData"+costData.getControlNumber(), costData);
		}
		// A blank row is added so the template always has at least one program row to render.
		if (rowsList1.isEmpty()) {
			rowsList1.add(new CostData());
		}
		context.put("costDataList", rowsList1);
		// Each total is formatted to width 11; a missing key shows as "0".
		if ( form5Totals.containsKey("salary")) context.put("salaryTotal", EditHelper.formatLong(form5Totals.get("salary"),11));
		else context.put("salaryTotal", "0");
		if ( form5Totals.containsKey("benefit")) context.put("benefitTotal", EditHelper.formatLong(form5Totals.get("benefit"),11));
		else context.put("benefitTotal", "0");
		if ( form5Totals.containsKey("purSrv")) context.put("purSrvTotal", EditHelper.formatLong(form5Totals.get("purSrv"),11));
		else context.put("purSrvTotal", "0");
		if ( form5Totals.containsKey("material")) context.put("materialTotal", EditHelper.formatLong(form5Totals.get("material"),11));
		else context.put("materialTotal", "0");
		if ( form5Totals.containsKey("other")) context.put("otherTotal", EditHelper.formatLong(form5Totals.get("other"),11));
		else context.put("otherTotal", "0");
		if ( form5Totals.containsKey("capital")) context.put("capitalTotal", EditHelper.formatLong(form5Totals.get("capital"),11));
		else context.put("capitalTotal", "0");
		context.put("tableNbr", table);
		context.put("tableFund", tableFund);
		context.put("schoolOID", school);
		// Written back so the next request can detect a change of table or school.
		lastKey = sessionYear + table.toString() + school.toString();
		context.put("lastKey", lastKey);
		context.put("schools", School.loadAllSchools(sessionYear));
		context.put("codeTables", CodeTable.loadAllTables(sessionYear));
		context.put("FEFPs", FEFP.loadAllFEFPs(sessionYear));

	} // end action method

	/**
	 * Extract form data rows.
	 */
	private Collection<CostData> getRows(HttpServletRequest request, String year, Integer table, String tableFund, Integer school) {

		String row;
		String rowCountString;
		Collection<CostData> list = new LinkedList<CostData>();
		CostData costData = null;
		// Reading stops at the first missing "row<n>oid" parameter, so at most 999 rows are read.
		for (int rowCount = 1; rowCount < 1000; rowCount++) {
			rowCountString = rowCount+"";
			row = "row" + rowCountString + "oid";
			if(request.getParameter(row) == null){
				break;
			} else {
				costData = null;
				costData = CostData.loadFromRequest("row"+rowCountString, request);
				costData.setYear(year);
				costData.setTableNbr(table);
				costData.setFund(tableFund);
				// Year, table, fund and school from the header override the row's own values.
				costData.setSchool(school);
				// Rows without any amount are deleted
				if ( costData.getAmount1().longValue()==0 && costData.getAmount2().longValue()==0 && 
						costData.getAmount3().longValue()==0 && costData.getAmount4().longValue()==0 && 
						costData.getAmount5().longValue()==0 && costData.getAmount6().longValue()==0) {
					costData.delete();
					costData = null;
				}
				if ( costData != null ) list.add(costData);
			} // end if row
		} // end for row
		return list;
	} // end getRows method

	/**
	 * Extract the program rows ("tr" prefix) from the form.
	 */
	private Collection<CostData> getRowsList(HttpServletRequest request, String year, Integer table, String tableFund, Integer school) {

		String row;
		String rowCountString;
		Collection<CostData> list = new LinkedList<CostData>();
		CostData costData = null;
		for (int rowCount = 1; rowCount < 1000; rowCount++) {
			rowCountString = rowCount+"";
			// Program rows use the "tr" prefix and stop at the first gap in numbering.
			row = "tr" + rowCountString + "oid";
			if(request.getParameter(row) == null){
				break;
			} else {
				costData = null;
				costData = CostData.loadFromRequest("tr"+rowCountString, request);
				// When the program number matches no FEFP, an empty FEFP stands in, so the control
				// number is built from its id.
				FEFP fefp = FEFP.load(costData.getPgm().intValue());
				if ( fefp == null) {
					fefp = new FEFP();
				}
				// control number is "7" followed by the FEFP id
				String control = "7" + fefp.getId();
				costData.setYear(year);
				costData.setTableNbr(table);
				costData.setFund(tableFund);
				costData.setSchool(school);
				// The control number derived from the FEFP replaces any posted value.
				costData.setControlNumber(control);
				// Rows without any amount are deleted
				if ( costData.getAmount1().longValue()==0 && costData.getAmount2().longValue()==0 && 
						costData.getAmount3().longValue()==0 && costData.getAmount4().longValue()==0 && 
						costData.getAmount5().longValue()==0 && costData.getAmount6().longValue()==0) {
					costData.delete();
					costData = null;
				}
				// A row whose control number trims to just "7" is dropped, but it is not deleted
				// unless its amounts are all zero.
				if ( costData != null && !control.trim().equals("7")) list.add(costData);
			} // end if row
		} // end for row
		return list;
	} // end getRowsList method
	
} // end servlet class
