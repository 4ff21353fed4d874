/*
 * Puts a readable last-modified time for export.txt in the upload directory into the page,
 * creating that directory when it does not exist. The directory path and the file path are also
 * printed to the console.
 */
package com.rentetia.action;

import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Shows when the export file in the upload directory was last modified.
 */

public class CostDistributionDownload extends WebServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void action(Context context, HttpServletRequest request,
            UserSession userSession) {

        System.err.println(Properties.getUploadPath(this.getServletContext()));

        // lastModified runs twice per request, once for the log line and once for the context, so
        // the directory check and path print happen twice.
        System.out.println("Last Modified:" + lastModified("export.txt"));
        context.put("export", lastModified("export.txt"));
    }

    private String lastModified(String fileName) {

        String lastUpdated = new String();
        StringBuffer path = new StringBuffer(Properties.getUploadPath(this.getServletContext()));
        File dir = new File(path.toString());
        if (dir.isDirectory() == false) {
            // mkdir creates only the final directory level and its result is ignored; the lookup
            // still proceeds if creation fails.
            dir.mkdir();
        }
        path.append(File.separator + fileName);
        System.out.println(path);

        File disk = new File(path.toString());
        if (disk != null) {
            // File.lastModified returns 0 when the file is missing or cannot be read, which is
            // shown as "(unknown)".
            if (disk.lastModified() == 0) {
                lastUpdated = "(unknown)";
            } else {
                Long lastModified = disk.lastModified();
                Date date = new Date(lastModified);
                // 12-hour time with an AM/PM marker, formatted in the server's default time zone
                // and locale.
                SimpleDateFormat sdfOutput = new SimpleDateFormat(
                        "MM/dd/yyyy hh:mm:ss a");
                lastUpdated = sdfOutput.format(date);
            }
        }
        return lastUpdated;
    }

}
