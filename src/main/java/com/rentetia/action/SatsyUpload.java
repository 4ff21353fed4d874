/*
 * Handles an upload request, then reports when each expected CSV in the upload directory was last
 * changed and how many rows its upload record holds. action first calls the inherited
 * upload(request) and then fills the Velocity context with one entry per file. Each entry is keyed
 * by the file name without ".csv", and each value comes from lastModified. Because lastModified
 * creates the upload directory when it is absent, the page can still list every file before
 * anything has been uploaded.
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
 * Servlet implementation class SatsyUpload
 */
public class SatsyUpload extends WebServlet {
	private static final long serialVersionUID = 1L;

	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		upload(request);
		// Console trace only; it calls lastModified a second time for the same file, so that
		// file's Upload record is loaded twice per request.
		System.out.println("Last Modified:" + lastModified("stdtcrse-s1.csv"));
		context.put("stdtcrse-s1", lastModified("stdtcrse-s1.csv"));
		context.put("stdtcrse-s2", lastModified("stdtcrse-s2.csv"));
		context.put("stdtcrse-s3", lastModified("stdtcrse-s3.csv"));
		context.put("stdtcrse-s4", lastModified("stdtcrse-s4.csv"));
		
		context.put("tchrcrse-s1", lastModified("tchrcrse-s1.csv"));
		context.put("tchrcrse-s2", lastModified("tchrcrse-s2.csv"));
		context.put("tchrcrse-s3", lastModified("tchrcrse-s3.csv"));
		context.put("tchrcrse-s4", lastModified("tchrcrse-s4.csv"));
		
		context.put("wdisstdtcrse-fall", lastModified("wdisstdtcrse-fall.csv"));
		context.put("wdisstdtcrse-winter", lastModified("wdisstdtcrse-winter.csv"));
		context.put("wdisstdtcrse-summer", lastModified("wdisstdtcrse-summer.csv"));
		
		context.put("wdisstdttechcrse-fall", lastModified("wdisstdttechcrse-fall.csv"));
		context.put("wdisstdttechcrse-winter", lastModified("wdisstdttechcrse-winter.csv"));
		context.put("wdisstdttechcrse-summer", lastModified("wdisstdttechcrse-summer.csv"));
		
		context.put("wdistchrcrse-fall", lastModified("wdistchrcrse-fall.csv"));
		context.put("wdistchrcrse-winter", lastModified("wdistchrcrse-winter.csv"));
		context.put("wdistchrcrse-summer", lastModified("wdistchrcrse-summer.csv"));

		context.put("payroll", lastModified("payroll.csv"));
		context.put("fishdoe",lastModified("fishdoe.csv"));
	}
	
	/**
	 * Builds the display text for one file name. File.lastModified returns 0 for a missing file,
	 * which yields "(unknown)". Otherwise the text is the modification time in New York time plus
	 * the row count from the Upload record stored under the same file name.
	 */
	private String lastModified(String fileName) {
		String lastUpdated = new String();
		StringBuffer path = new StringBuffer(Properties
				.getUploadPath(getServletContext()));
		
		File dir = new File(path.toString());
		// mkdir creates only the last path element, so if a parent is missing the directory stays
		// absent and every file then reports "(unknown)".
		if (!dir.isDirectory())
			dir.mkdir();
		
		path.append(File.separator + fileName);
		File disk = new File(path.toString());
		if (disk != null) {
			if (disk.lastModified() == 0)
				lastUpdated = "(unknown)";
			else {
				// create the date/time formatter
				Long lastModified = disk.lastModified();
				Date date = new Date(lastModified);
				SimpleDateFormat sdfOutput = new SimpleDateFormat(
						"MM/dd/yyyy hh:mm:ss a");
				sdfOutput.setTimeZone(TimeZone.getTimeZone("America/New_York"));
				Upload upl = Upload.load(fileName);
				int rcdCnt = 0;
				
				// If no Upload record exists for this file name, the count stays 0 even though the
				// file exists on disk.
				if (upl != null) rcdCnt = upl.getRows();
				// The count is passed to EditHelper.formatInteger with width 9 before it is
				// appended after " Rows: ".
				lastUpdated = sdfOutput.format(date) + " Rows: " + EditHelper.formatInteger(rcdCnt,9);
			}
		}
		return lastUpdated;
	}
}
