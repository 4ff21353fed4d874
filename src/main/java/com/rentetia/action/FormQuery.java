/*
 * Servlet endpoint whose action reads nothing from the request and puts nothing into the Velocity
 * context.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class FormQuery extends WebServlet{

	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
	
	}

}
