/*
 * Validates, saves or deletes one code table record built from request parameters, then puts the
 * record and its record-paging HTML into the context. A present "id" parameter marks a form
 * submission. A delete is refused when OrphanCheck names referencing tables. A save happens only
 * on a submission with no delete and no errors.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.OrphanCheck;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class TableUpdate
 */
public class TableUpdate extends WebServlet {
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		CodeTable table = CodeTable.loadFromRequest(request);
		
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		if (deleteParm != null)
			if (deleteParm.equalsIgnoreCase("true"))
		delete = true;

		ErrorList errList = new ErrorList();
		
		if (request.getParameter("id") != null) {
			// The session year is set before edit(), so validation sees the session's year rather
			// than one from the request.
			table.setYear(userSession.getYear());
			errList = table.edit();
		}

		// The delete is attempted whether or not validation found errors.
		if (delete) {
			String check = OrphanCheck.orphanCheck("CodeTable", table.getOID());
			if (check.isEmpty()) {
				if (table.delete()) {
					errList.pushWebUpdMsg(context, "Record Deleted");
					table = new CodeTable();
					// After a delete, the view and record paging receive a blank record with OID
					// 0.
					table.setOID(0);
				}
				else
					errList.addError("Id", "Record did not delete.");
			}
			else
				errList.addError("Id", "Record did not delete. It is in use by tables: " + check);
		}

		if (errList.hasErrors()) {
			errList.pushWebErrMsg(context);
		} 
		
		if (request.getParameter("id") != null && !delete && !errList.hasErrors()) {
			table.save();
			errList.pushWebUpdMsg(context);
		}
		
		context.put("table", table);
		String recordPaging = HtmlHelper.recordPagingHtml(
				"TableQuery", "TableUpdate", CodeTable.tableName, table.getOID());
		context.put("recordPaging", recordPaging);
	}
}
