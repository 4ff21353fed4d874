/*
 * Handles a submitted user form. It loads the stored user named by the oid parameter and builds a
 * second user from the request fields. The stored password carries over unless a matching new pair
 * is typed. When an id is sent, the record is validated and then deleted if delete=true, or saved
 * when no errors arose. Status messages and record-paging links go into the Velocity context.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.User;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class UserUpdate extends WebServlet {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		User originalUser = new User();
		if (request.getParameter("oid") != null) {
			originalUser.setOID(request.getParameter("oid"));
			// A non-positive oid skips the lookup, and a failed lookup gives null, which the next
			// line replaces so getPassword below always has an object to read.
			if (originalUser.getOID() > 0) {originalUser = User.load(originalUser.getOID());}
			if (originalUser == null) {originalUser = new User();}
		}
		User user = User.loadFromRequest(request);
		
		String newPassword = request.getParameter("newPassword");
		String newPassword2 = request.getParameter("newPassword2");
		
		String deleteParm = request.getParameter("delete");
		boolean delete = false;
		if (deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
			delete = true;
		}

		// Handle The password
		user.setPassword(originalUser.getPassword());
		ErrorList errList = new ErrorList();
		
		// A new password counts only when both fields were sent and at least one is not blank;
		// otherwise the stored password stays.
		if ( ( (newPassword != null && newPassword.trim().length() > 0) || (newPassword2 != null && newPassword2.trim().length() > 0) ) && newPassword != null && newPassword2 != null) {
			if (newPassword.equals(newPassword2)) {
				user.setPassword(User.hashPassword(newPassword));
			} else {
				errList.addError("NewPassword", "New password and confirmation password are not the same.");
			}
		}

		// Validate the submitted record
		if (request.getParameter("id") != null) {
			errList.addErrorList(user.edit());
		}

		if (delete) {
			if (user.delete()) {
				 errList.pushWebUpdMsg(context, "Record Deleted");
				 user = new User();
				 // Oid 0 makes the paging links below start from no record.
				 user.setOID(Integer.valueOf(0));
			} else {
				errList.addError("Id","Record did not delete.");
			}
		}
		
		// This runs after the delete step, and both pushes write errMsg, so any error here
		// replaces a deletion notice.
		if (errList.hasErrors()) {errList.pushWebErrMsg(context);}

		if (request.getParameter("id") != null && delete == false && errList.hasErrors() == false) {
			user.save();
			errList.pushWebUpdMsg(context);
		}
		
		// Set Record Paging
		context.put("object", user);
		String recordPaging = HtmlHelper.recordPagingHtml("UserQuery", "UserUpdate", User.tableName, user.getOID());
		context.put("recordPaging", recordPaging);
		
	}	
	
}
