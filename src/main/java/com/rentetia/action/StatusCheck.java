/*
 * Shows the status list for the session's year, building that year's status rows first when none
 * exist.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Status;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class StatusCheck
 */
public class StatusCheck extends WebServlet {
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		Collection<Status> fl = Status.loadAllStatus(userSession.getYear());
		// An empty list triggers buildNewYear and a reload; if building adds nothing, an empty
		// list is still shown.
		if (fl.isEmpty()) {
			Status.buildNewYear(userSession.getYear());
			fl = Status.loadAllStatus(userSession.getYear());
		}
		context.put("statusList", fl);
	}
}
