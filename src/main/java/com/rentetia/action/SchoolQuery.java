/*
 * Lists every school for the signed-in user's selected year and puts the collection in the context
 * as "schoolList"; no request parameters are read.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.School;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class SchoolQuery
 */
public class SchoolQuery extends WebServlet {
	private static final long serialVersionUID = 1L;
	
	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		// The year comes from the session, so the same URL shows a different list after the user
		// switches year.
		Collection<School> sl = School.loadAllSchools(userSession.getYear());
		context.put("schoolList", sl);
	}
}
