/*
 * Puts every report sequence for the session year into the context for listing.
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.ReportSequence;

import java.util.Collection;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class RptSeqQuery extends WebServlet implements Servlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		// Needs a session; a null userSession fails here.
		Collection<ReportSequence> rl = ReportSequence.loadAll(userSession.getYear());
		context.put("RptSeqList", rl);
	}

}
