/*
 * Validates, saves or deletes one school record built from request parameters, then puts the
 * record and its record-paging HTML into the context. A present "id" parameter marks a form
 * submission; without it the record is only displayed. A delete is refused when OrphanCheck names
 * referencing tables. A save happens only on a submission with no delete and no errors.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.OrphanCheck;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.School;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class SchoolUpdate
 */
public class SchoolUpdate extends WebServlet {
	
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		School school = School.loadFromRequest(request);
		
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		// Only the text "true", in any letter case, requests deletion.
		if (deleteParm != null)
			if (deleteParm.equalsIgnoreCase("true"))
		delete = true;

		ErrorList errList = new ErrorList();
		
		if (request.getParameter("id") != null) {
			// The edit's error list replaces the empty one. A delete is still attempted afterwards
			// even if validation found errors.
			errList = school.edit();
		}

		if (delete) {
			String check = OrphanCheck.orphanCheck("School", school.getOID());
			if (check.isEmpty()) {
				if (school.delete()) {
					errList.pushWebUpdMsg(context, "Record Deleted");
					//reset to a new lookup
					school = new School();
					// After a delete, the view and record paging receive a blank record with OID
					// 0.
					school.setOID(0);
				}
				else
					errList.addError("Id", "Record did not delete.");
			}
			else {
				errList.addError("Id", "Record did not delete. It is in use by tables: " + check);
			}
		}

		if (errList.hasErrors()) {
			errList.pushWebErrMsg(context);
		} 
		
		if (request.getParameter("id") != null && !delete && !errList.hasErrors()) {
			// The session year is set after edit() has run, so validation sees whatever year came
			// in with the request.
			school.setYear(userSession.getYear());
			school.save();
			errList.pushWebUpdMsg(context);
		}
		
		context.put("school", school);
		String recordPaging = HtmlHelper.recordPagingHtml(
				"SchoolQuery", "SchoolUpdate", School.tableName, school.getOID());
		context.put("recordPaging", recordPaging);
	}
}
