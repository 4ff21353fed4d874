package com.rentetia.action;

import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class DownloadExport
 */
public class DownloadExport extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Perform basic security test.
		if (!securityCheck(request, response)) return;
		
		// Send the export file from the upload directory as an attachment.
		response.setContentType("text/plain");
		// The download name is always export.txt, whatever the name on disk.
		response.setHeader("Content-Disposition","attachment;filename=export.txt");
		 
		OutputStream out = response.getOutputStream();
		StringBuffer path = new StringBuffer(Properties.getUploadPath(getServletContext()));
		path.append(new StringBuilder(File.separator).append("export.txt").toString());
		// The headers are already set when the file is opened. If export.txt is missing,
		// FileNotFoundException is thrown from here.
		FileInputStream in = new FileInputStream(path.toString());
		 
		byte[] buffer = new byte[4096];
		int length;
		// read returns -1 at end of file, so the loop stops there. Each pass copies at most 4096
		// bytes.
		try {
			while ((length = in.read(buffer)) > 0){
			    out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		out.flush();				
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is served exactly like GET.
		doGet(request, response);
	}

	
	/**
	 * Returns false and redirects to SignOn when no session user exists. When Properties.develop
	 * is above 0, a session is first built for the user with that id, in Properties.year.
	 */
	protected boolean securityCheck(HttpServletRequest request, HttpServletResponse response) {
		// Make sure UserSession is populated.
		boolean pass = true;
		
		HttpSession session = request.getSession();
		UserSession userSession = (UserSession)session.getAttribute("userSession"); 
		
		if (userSession == null && Properties.develop > 0) {
			User userDB = User.load(Properties.develop);
			if (userDB != null) {			
				String requestAddr = request.getRequestURL().toString();
				int index = requestAddr.indexOf(request.getServletPath());
				// Keeps everything in the request URL before the servlet path.
				requestAddr = requestAddr.substring(0, index);	// Set root address
				userSession = new UserSession(userDB, Properties.year, requestAddr);
				session.setAttribute("userSession", userSession);
			}
		}
		
		if (userSession == null) {
			// Issue, no logged in user.
			pass = false;
			// The target servlet and empty parms are stored in the session before the redirect.
			session.setAttribute("servletName", "CostDistributionDownload");	// Contains servlet name user wanted to go to.
			session.setAttribute("parms", "");								// Parms user passed to servlet.
			try {
				response.sendRedirect("SignOn");
			} catch (Exception e) {
				System.out.println (e);
			}
		}			
		return pass;
	}	
}
