/*
 * Handles a cost-data form with two groups of rows: "tr" rows, whose control numbers are built
 * from an FEFP id and which reload from the 5001–5999 range, and "row" rows, which reload from
 * 4000–4003. Request flags choose between reloading stored rows, deleting every record for the
 * fund and school, or editing and saving the posted rows. Both groups share one form5Totals map
 * during editing. Rows, errors and lookup lists go into the Velocity context with a lastKey of
 * year+fund+school, which the next request checks to decide whether its posted rows still match.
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
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class Form7Update extends WebServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		//USER INPUT HANDLING
		String sessionYear = "";
		Integer sessionUser = 0;
		if(userSession != null) {
			sessionUser = userSession.getOid();
			sessionYear = userSession.getYear();
		}
		// This table number is passed to every load, stamp and delete below, and nothing here sets
		// it to anything but 0.
		Integer table = 0;
		
		String lastKey = "";													//load PageKey from previous page (if available)
		if(request.getParameter("lastKey") != null) {
			lastKey = request.getParameter("lastKey");									//store lastKey for future use
		}
		String fund="";																							//initialize data fields
		Integer school = 0;
		if(request.getParameter("fund") != null) {
			fund = request.getParameter("fund");
		}
		if(request.getParameter("schoolOID") != null) {
			school=EditHelper.convertInteger(request.getParameter("schoolOID"));		//update data fields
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
			
			// lastKey is the previous page's year+fund+school, so year "X", fund "A" and school 12
			// give "XA12". If it differs from the current key, the posted rows belong to another
			// record and search forces a reload. A key of year+"0" means the last page had no fund
			// and no school; then a reload is forced only when stored rows exist for this school
			// in 4000–5999.
			if(!lastKey.equalsIgnoreCase(sessionYear+"0")) {						//controlled entry
				if (!lastKey.equalsIgnoreCase(sessionYear+fund+school.toString())) {
					search = true;
				}
			} else {
				Collection<CostData> rowsListTemp = CostData.loadAllCostDatas(sessionYear, table, school, "4000", "5999");
				if(!rowsListTemp.isEmpty()) {
					search = true;
				}
			}
		}
		
	//Get and Edit the Rows (Instructional)			
			
		Collection<CostData> rowsList = getRowsList(request, sessionYear, table, fund, school);
		// Posted rows are replaced by stored rows when none were posted or when a reload was
		// forced, so any typed values are dropped.
		if(rowsList.isEmpty() || search) {
			rowsList = CostData.loadAllCostDatas(sessionYear, fund, table, school, "5001", "5999");
		}
		
		ErrorList errList=new ErrorList();	
		Map<Object, Object> detailErrList = new HashMap<Object, Object>();
		
		HashMap<String, Long> form5Totals = new HashMap<>();
		
		// These errors are raised only on a real post (the fund parameter is present) that has
		// rows, and through hasErrors they block the save below.
		if((fund.length() == 0 || school == 0) && !rowsList.isEmpty() && request.getParameter("fund") != null && !delete) {	//check to ensure fund and school are specified
			if(fund.length() == 0) {
				errList.addError("fund", "** Record can not be saved until a Fund is specified **");	
			}
			if(school == 0)  {
				errList.addError("schoolOID", "** Record can not be saved until a School is specified **");
			}
		}
			
		if(!rowsList.isEmpty() && request.getParameter("fund") != null && !delete) {
			Iterator<CostData> iter=rowsList.iterator();	
			while (iter.hasNext()) {
				CostData costData = iter.next();
				// The totals map is loaded from the first row and shared by later edits; if the
				// load returns an empty map, it is tried again on each row.
				if(form5Totals.isEmpty()) {
					form5Totals = costData.loadForm5Totals();
				}
				ErrorList trErr = costData.edit(form5Totals);
	            errList.addErrorList(trErr);
				// Row errors are keyed by the CostData object itself, so the view can look them up
				// per row.
				detailErrList.put(costData, trErr.getMapErr());
			}
		}
		
		// This group is saved before the second group is edited, so its rows are stored even if
		// later edits or the cross-sheet check report errors.
		if(fund.length() != 0 && school != 0 && !rowsList.isEmpty() && request.getParameter("fund") != null && !delete && !search) {
			if(!errList.hasErrors()) {	
				errList.pushWebUpdMsg(context);
			}
			
			if(!rowsList.isEmpty() && !errList.hasErrors()) {
				Iterator<CostData> iter = rowsList.iterator();
				while(iter.hasNext())
				{								
					CostData tCostData = iter.next();
					tCostData.save();
				}
			}
		}
		
		
	//Get and Edit the Rows (Indep Study)
		
		Collection<CostData> rows = getRows(request, sessionYear, table, fund, school);
		
		if(rows.isEmpty() || search) {
			rows = CostData.loadAllCostDatas(sessionYear, fund, table, school, "4000", "4003");
		}
		
		if((fund.length() == 0 || school == 0) && !rows.isEmpty() && request.getParameter("fund") != null && !delete) {	//check to ensure fund and school are specified
			if(fund.length() == 0) {
				errList.addError("fund", "** Record can not be saved until a Fund is specified **");	
			}
			if(school == 0)  {
				errList.addError("schoolOID", "** Record can not be saved until a School is specified **");
			}
		}
		
		if(!rows.isEmpty() && request.getParameter("fund") != null && !delete) {
			Iterator<CostData> iter=rows.iterator();	
			while (iter.hasNext()) {
				CostData costData = iter.next();
				ErrorList trErr;
				// A 7000 row always reloads the totals, and the rows after it in this loop reuse
				// that new map.
				if(costData.getControlNumber().equals("7000")) {
					form5Totals = costData.loadForm5Totals();
					trErr = costData.edit(form5Totals);
				} else {
					if(form5Totals.isEmpty()) {
						form5Totals = costData.loadForm5Totals();
					}
					trErr = costData.edit(form5Totals);
				}
	            errList.addErrorList(trErr);
				detailErrList.put(costData, trErr.getMapErr());
			} 
		}
		
		// A forced search cancels the delete. On success the key fields are cleared, so the page
		// shows an empty record and lastKey becomes year+"0".
		if (delete && !search) {
			if(CostData.deleteAllCostData(sessionYear, table, "7", school, fund)) {
				Status.postStep(sessionYear, 2, 10, false, sessionUser);
				errList.pushWebUpdMsg(context, "Record Deleted");
				table = 0;
				fund = "";
				school = 0;
				rows.clear();
				rowsList.clear();
			} else {
				errList.addError("fund", "Record did not delete.");
			}
		}
		
		// errList still holds the first group's errors here, so this group is saved only when both
		// groups passed their edits.
		if(fund.length() != 0 && school != 0 && !rows.isEmpty() && request.getParameter("fund") != null && !delete && !search) {
			if(!errList.hasErrors()) {	
				errList.pushWebUpdMsg(context);
			}
			
			if(!rows.isEmpty() && !errList.hasErrors()) {
				Status.postStep(sessionYear, 2, 10, false, sessionUser);
				Iterator<CostData> iter = rows.iterator();
				while(iter.hasNext())
				{								
					CostData tCostData = iter.next();
					tCostData.save();
				}
			}
		}
		
		
	//Check Records Exist
		if (search && (fund.length() > 0 || school > 0) && rows.isEmpty() && rowsList.isEmpty()) {
			errList.pushWebUpdMsg(context, "Record does not exist");
		}
		
	//Cross Sheet Edit
		if(request.getParameter("fund") != null && !delete) {
			// The cross-sheet check runs after both saves, so its errors are shown but do not undo
			// those saves.
			errList.addErrorList(CostData.editRelational(sessionYear, fund, table, school, "7"));
		}
		
	//Finish Page
		if(errList.hasErrors()) {
			errList.pushWebErrMsg(context);
		}
		
		context.put("detailErrList",detailErrList);
		// Each second-group row is exposed as costData plus its control number, such as
		// costData4001; when two rows share a number, only the last one remains.
		Iterator<CostData> iter=rows.iterator();	
		while (iter.hasNext()) {
			CostData costData = iter.next();
			context.put("costData"+costData.getControlNumber(), costData);
		}
		if(rowsList.isEmpty()) {
			rowsList.add(new CostData());
		}
		context.put("costDataList", rowsList);	
		context.put("fund", fund);
		context.put("schoolOID", school);
		lastKey = sessionYear;
		lastKey = lastKey + fund;
		lastKey = lastKey + school.toString();
		context.put("lastKey",lastKey);
		
		context.put("schools",School.loadAllSchools(sessionYear));
		context.put("codeTables",CodeTable.loadAllTables(sessionYear));
		context.put("FEFPs",FEFP.loadAllFEFPs(sessionYear));
		
	}
	
	/**
	 * Reads posted rows row1, row2 and onward until the first missing oid parameter, at most 999,
	 * and stamps each with the page's year, table, fund and school. A row whose six amounts are
	 * all zero is deleted from the store and left out of the list.
	 */
	private Collection<CostData> getRows(HttpServletRequest request, String year, Integer table, String tableFund,
			Integer school) {
		List<CostData> list=new LinkedList<CostData>();
		CostData costData = null;
		
		for(int rowCount=1;rowCount<1000;rowCount++)
		{	
			String rowCountString = rowCount + "";
			
			if(request.getParameter("row"+rowCountString+"oid")==null)
				break;
			
			costData = null;
			costData=CostData.loadFromRequest("row"+rowCountString,request);
			costData.setYear(year);
			costData.setTableNbr(table);
			costData.setFund(tableFund);
			costData.setSchool(school);
			if (costData.getAmount1() == 0 && costData.getAmount2() == 0 && costData.getAmount3() == 0 && costData.getAmount4() == 0 && costData.getAmount5() == 0 && costData.getAmount6() == 0) {
				costData.delete();
				costData = null;
			}
			if(costData!=null)
				list.add(costData);
		}
		return list;
	}
	
	/**
	 * Reads tr1, tr2 and onward the same way, but checks seven amounts and sets the control number
	 * to "5" plus the id of the FEFP found from the row's program, using a new FEFP when none is
	 * found. A row whose control trims to "5" is left out but is deleted only when its amounts are
	 * zero.
	 */
	private Collection<CostData> getRowsList(HttpServletRequest request, String year, Integer table, String tableFund,
			Integer school) {
		List<CostData> list=new LinkedList<CostData>();
		CostData costData = null;
		
		for(int rowCount=1;rowCount<1000;rowCount++)
		{	
			String rowCountString = rowCount + "";
			
			if(request.getParameter("tr"+rowCountString+"oid")==null)
				break;
			
			costData = null;
			costData=CostData.loadFromRequest("tr"+rowCountString,request);
			String control = "";
			FEFP fefp = FEFP.load(costData.getPgm());
			if(fefp == null) {
				fefp = new FEFP();
			}
			control = "5" + fefp.getId();
			costData.setYear(year);
			costData.setTableNbr(table);
			costData.setFund(tableFund);
			costData.setSchool(school);
			costData.setControlNumber(control);
			if (costData.getAmount1() == 0 && costData.getAmount2() == 0 && costData.getAmount3() == 0 && costData.getAmount4() == 0 && costData.getAmount5() == 0 && costData.getAmount6() == 0 && costData.getAmount7() == 0) {
				costData.delete();
				costData = null;
			}
			if(costData != null && !control.trim().equals("5")) {
				list.add(costData);
			}
		}
		return list;
	}

}
