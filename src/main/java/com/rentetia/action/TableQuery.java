/*
 * Loads all code tables for the session's year and puts them in the context as "tableList"; no
 * request parameters are read.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class TableQuery
 */
public class TableQuery extends WebServlet {
	private static final long serialVersionUID = 1L;
	
	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		Collection<CodeTable> tl = CodeTable.loadAllTables(userSession.getYear());
		
		context.put("tableList", tl);
	}
}
