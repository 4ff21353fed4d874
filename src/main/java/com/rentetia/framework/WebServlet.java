/*
 * Base for every screen servlet. handleRequest finds the UserSession in the HTTP session, creating
 * one for a development user when Properties.develop is set, and redirects to SignOn when there is
 * none. Otherwise it calls the subclass's action and returns the Velocity template named after the
 * class, unless the action already committed the response. mergeTemplate then skips rendering when
 * the template is null. An action can call upload to store a posted file and record it.
 */
package com.rentetia.framework;

import com.rentetia.model.Upload;
import com.rentetia.model.User;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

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
		// A positive develop value is a User OID that is signed on automatically with
		// Properties.year, skipping SignOn.
		if (userSession == null && Properties.develop > 0) {
			User userDB = User.load(Properties.develop);
			if (userDB != null) {
				String requestAddr = request.getRequestURL().toString();
				// Keeps the request URL only up to the servlet path, which is the application's
				// base address.
				requestAddr = requestAddr.substring(0, requestAddr.indexOf(request.getServletPath()));
				userSession = new UserSession(userDB, Properties.year, requestAddr);
				session.setAttribute("userSession", userSession);
			}
		}
		if (userSession == null && !name.equals("SignOn")) {
			// The screen name and query string are kept so the sign-on page can send the user back
			// to the screen asked for.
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
		// An action that wrote the response itself, such as a redirect or a download, must not
		// also get a template.
		if (response.isCommitted()) {
			return null;
		}
		return getTemplate(name + ".vm");
	}

	/**
	 * Stores a posted file in the upload folder under its own name and keeps its line count as
	 * the rows of its Upload record. Does nothing unless the request is a multipart post with a
	 * file chosen.
	 */
	protected void upload(HttpServletRequest request) {
		if (request.getContentType() == null || !request.getContentType().startsWith("multipart/")) {
			return;
		}
		try {
			Part part = request.getPart("file");
			if (part == null) {
				return;
			}
			// getName keeps only the last path element of the submitted name, so the file lands
			// directly in the upload folder. An existing file of that name is replaced.
			String name = new File(part.getSubmittedFileName()).getName();
			if (name.length() == 0) {
				return;
			}
			File file = new File(Properties.getUploadPath(getServletContext()), name);
			file.getParentFile().mkdirs();
			Files.copy(part.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Upload upl = Upload.load(name);
			if (upl == null) {
				upl = new Upload();
				upl.setName(name);
			}
			// ISO-8859-1 maps every byte to a character, so counting lines cannot fail on the
			// file's encoding.
			upl.setRows(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1).size());
			upl.save();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			// The failure is rethrown so the action does not carry on as if the file were stored.
			throw new IllegalStateException("Upload of file could not be stored or recorded", e);
		}
	}

	@Override
	protected void mergeTemplate(Template template, Context context, HttpServletResponse response) throws IOException {
		if (template != null) {
			super.mergeTemplate(template, context, response);
		}
	}
}
