/*
 * Handles the upload page by calling the inherited upload(request) and then reporting on three
 * files in the upload directory. For finance.csv, charter.csv and revenue.csv it builds a status
 * string with lastModified and puts it into the context under "finance", "charter" and "revenue".
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Upload;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Handles requests for the application file uploads page.
 */
public class CostDistributionUpload extends WebServlet {
	private static final long serialVersionUID = 1L;

	

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {

		// Called before any date is read, so the page's dates come from disk after it returns.
		upload(request);
		System.err.println (Properties.getUploadPath(getServletContext()));

		System.out.println (new StringBuilder("Last Modified:").append(lastModified("finance.csv")).toString());			

		context.put("finance", lastModified("finance.csv"));
		context.put("charter", lastModified("charter.csv"));	
		context.put("revenue", lastModified("revenue.csv"));	

	}	
	
	
	
	/**
	 * Returns "(unknown)" when File.lastModified gives 0, as it does for a missing file. Otherwise
	 * returns the date in Eastern time plus the row count from the Upload record, or 0 rows when there is
	 * no record.
	 */
	private String lastModified(String fileName) {
		String lastUpdated = new String();
		StringBuffer path = new StringBuffer(Properties.getUploadPath(getServletContext()));
		File dir = new File(path.toString());
		// Creates the upload directory with mkdir (one level) when it is not already a directory.
		if (!dir.isDirectory()) dir.mkdir();
		path.append(new StringBuilder(File.separator).append(fileName).toString());
		System.out.println (path);
		File disk = new File(path.toString());
		if (disk != null) {
			if (disk.lastModified() == 0) {
				lastUpdated = "(unknown)";
			} else {
				Long lastModified = disk.lastModified();
				Date date = new Date(lastModified.longValue());
				// A 12-hour clock with an AM/PM marker, shown in the America/New_York zone
				// whatever the server's zone.
				SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a"); 
				sdfOutput.setTimeZone(TimeZone.getTimeZone("America/New_York"));
				
				// The row count comes from the Upload record keyed by file name, not from reading
				// the file.
				Upload upl = Upload.load(fileName);
				int rcdCnt = 0;
				if (upl != null) {
					rcdCnt = upl.getRows();
				}
				
				// The count is formatted by EditHelper.formatInteger with 9 as its width argument.
				lastUpdated = new StringBuilder(sdfOutput.format(date)).append(" Rows: ").append(EditHelper.formatInteger(rcdCnt, 9)).toString(); 
			}
		}
		return (lastUpdated);
	}
	
}
