/*
 * Loads every FEFP record for the session's year and puts the collection into the context as
 * "fefpList".
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.FEFP;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Lists the FEFP records for the session year.
 */
public class FEFPQuery extends WebServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		Collection<FEFP> fl = FEFP.loadAllFEFPs(userSession.getYear());
		
		context.put("fefpList", fl);
	}

}
