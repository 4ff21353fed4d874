/*
 * Adds nothing to the context and touches no database despite its name; any output comes from the
 * inherited WebServlet handling.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class TestMySQLAction
 */
public class TestMySQLAction extends WebServlet {
	private static final long serialVersionUID = 1L;
	
	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
	}
}
