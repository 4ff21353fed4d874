package com.rentetia.framework;

import com.rentetia.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.tools.view.VelocityViewServlet;

/**
 * Every screen: checks the sign-on (SignOn itself needs none), runs the action, then shows the
 * template named after the servlet, such as SchoolQuery.vm.
 */
public abstract class WebServlet extends VelocityViewServlet {
	private static final long serialVersionUID = 1L;

	protected abstract void action(Context context, HttpServletRequest request, UserSession userSession);

	@Override
	protected Template handleRequest(HttpServletRequest request, HttpServletResponse response, Context context) {
		String name = getClass().getSimpleName();
		HttpSession session = request.getSession();
		UserSession userSession = (UserSession) session.getAttribute("userSession");
		if (userSession == null && Properties.develop > 0) {
			User userDB = User.load(Properties.develop);
			if (userDB != null) {
				String requestAddr = request.getRequestURL().toString();
				requestAddr = requestAddr.substring(0, requestAddr.indexOf(request.getServletPath()));
				userSession = new UserSession(userDB, Properties.year, requestAddr);
				session.setAttribute("userSession", userSession);
			}
		}
		if (userSession == null && !name.equals("SignOn")) {
			session.setAttribute("servletName", name);
			session.setAttribute("parms", request.getQueryString());
			try {
				response.sendRedirect("SignOn");
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}
		action(context, request, userSession);
		if (response.isCommitted()) {
			return null;
		}
		return getTemplate(name + ".vm");
	}

	@Override
	protected void mergeTemplate(Template template, Context context, HttpServletResponse response) throws IOException {
		if (template != null) {
			super.mergeTemplate(template, context, response);
		}
	}
}
