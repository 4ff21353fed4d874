/*
 * Either streams a single report file, when a file parameter is given, and returns without filling
 * the context, or else deletes a report log by numeric id if one is asked for and lists the
 * session year's report logs.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.ReportLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.context.Context;

public class ReportManager extends WebServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		String file = request.getParameter("file");
		if (file != null) {
			// getName keeps only the last path part, so "a/b/x.pdf" becomes "x.pdf" and is looked
			// up directly in the report folder.
			sendFile(new File(file).getName(), (HttpServletResponse) context.get("response"));
			return;
		}
		String delete = request.getParameter("delete"); 
		// A non-numeric delete value is ignored without any message.
		if(delete!=null && EditHelper.ifInteger(delete)) {
			 Integer oid=EditHelper.convertInteger(delete);
			 ReportLog log = ReportLog.load(oid);
			 if(log != null) {
				 log.deleteRcdAndFile(getServletContext());
			 }
		}
		 
		
		Collection<ReportLog> rl = ReportLog.loadReportLogs(userSession.getYear());
		 
		context.put("reportList", rl); 
	}

	/** Sends a report file from the report folder, as DownloadExport sends export.txt. */
	private void sendFile(String name, HttpServletResponse response) {
		try {
			response.setContentType(getServletContext().getMimeType(name));
			Files.copy(new File(Properties.getReportPath(getServletContext()), name).toPath(), response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			// Reset and the status are applied only while nothing has been sent; a missing file
			// gives 404 and any other failure 500.
			if (!response.isCommitted()) {
				response.reset();
				response.setStatus(e instanceof NoSuchFileException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

}
