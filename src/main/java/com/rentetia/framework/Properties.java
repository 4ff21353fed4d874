/*
 * Holds application-wide settings as mutable static fields with built-in defaults. loadProperties
 * overwrites those fields from a java.util.Properties, and other classes such as OrphanCheck read
 * them directly when they open JDBC connections. Because the fields are shared static state,
 * loadProperties has to run before the first database access for the loaded values to take effect.
 * The class also builds the Reports and Uploads paths next to the web application's real path. In
 * doing so it creates a "Local" folder and places in it a WEB-INF/web.xml whose security
 * constraint requires the role NoBodyHasAccess for every URL.
 */
package com.rentetia.framework;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletContext;

public class Properties {
	/** JDBC Driver */
	public static String driver = "com.mysql.jdbc.Driver";
	/** Database URL */
	public static String dsn = "jdbc:mysql://localhost/costreportdb";
	/** Database Name */
	public static String dbName = "costreportdb";
	/** Database Pool Size */
	public static int poolSize = 5;
	/** JDBC database user */
	public static String userId = "costreport";
	/** JDBC database passwd */
	public static String password = "CHANGE_ME";
	/** Number of pagination elements on pages */
	public static int pageMax = 10;
	/** Number of pagination elements on report pages */
	public static int reportPageMax = 250;
	/** School District Number */
	public static String district = "51";
	/** Year */
	public static String year = "2012"; 
	/** Batch operation active flag */
	public static boolean batchActive = false;
	/** Attribute table update server side flag */
	public static boolean attrbTableUpdateServerSide = false;
	/** Developer mode flag */
	public static int develop = 0;
	
	/**
	 * A key replaces its default only when it is present and non-null, and values are cast to
	 * String, so a key left out of the file keeps the previous value.
	 */
	public static void loadProperties(java.util.Properties properties) {
		if (properties.containsKey("driver")
				&& properties.get("driver")!= null) {
			driver = (String) properties.get("driver");
		}
		if (properties.containsKey("dsn")
				&& properties.get("dsn")!= null) {
			dsn = (String) properties.get("dsn");
		}
		if (properties.containsKey("dbName")
				&& properties.get("dbName")!= null) {
			dbName = (String) properties.get("dbName");
		}
		// Numeric keys must also pass EditHelper.ifInteger before they are parsed; if the check
		// fails, the previous value stays.
		if (properties.containsKey("poolSize")
				&& properties.get("poolSize")!= null
				&& EditHelper.ifInteger((String) properties.get("poolSize"))) {
			poolSize = Integer.parseInt((String) properties.get("poolSize"));
		}
		if (properties.containsKey("userId")
				&& properties.get("userId")!= null) {
			userId = (String) properties.get("userId");
		}
		if (properties.containsKey("password")
				&& properties.get("password")!= null) {
			password = (String) properties.get("password");
		}
		if (properties.containsKey("pageMax")
				&& properties.get("pageMax")!= null
				&& EditHelper.ifInteger((String) properties.get("pageMax"))) {
			pageMax = Integer.parseInt((String) properties.get("pageMax"));
		}
		if (properties.containsKey("reportPageMax")
				&& properties.get("reportPageMax")!= null
				&& EditHelper.ifInteger((String) properties.get("reportPageMax"))) {
			reportPageMax = Integer.parseInt((String) properties.get("reportPageMax"));
		}
		if (properties.containsKey("year")
				&& properties.get("year")!= null) {
			year = (String) properties.get("year");
		}
		// This flag can only be switched on: "false" or any other text leaves the current value,
		// so a flag that is already true stays true.
		if (properties.containsKey("attrbTableUpdateServerSide")
				&& properties.get("attrbTableUpdateServerSide")!= null) {
			String flag = (String) properties.get("attrbTableUpdateServerSide");
			if (flag.equalsIgnoreCase("true")) {
				attrbTableUpdateServerSide = true;
			}
		}
		// develop is handled like the other numeric keys.
		if (properties.containsKey("develop")
				&& properties.get("develop")!= null
				&& EditHelper.ifInteger((String) properties.get("develop"))) {
			develop = Integer.parseInt((String) properties.get("develop"));
		}
	}

	/**
	 * Get path for reports (creates path when needed)
	 * @param context - the servlet context
	 * @return filePath as string
	 */
	public static String getReportPath(ServletContext context) {
		// The real path is cut at its last separator; "/srv/app/" becomes "/srv/app" and then
		// "/srv/appLocal", while "/srv/app" becomes "/srv/" and then "/srv/Local".
		String pathReports = context.getRealPath("/");
		pathReports = pathReports.substring(0, pathReports.lastIndexOf(File.separator));
		StringBuffer path = new StringBuffer(pathReports);
		path.append("Local");
		File dir = new File(path.toString());
		// mkdir creates only the last level, so the parent directory must already exist.
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		// The security file goes into Local itself, so it covers both Reports and Uploads below
		// it.
		createSecurity(path);
		// Only the Reports path string is built here; the Reports directory itself is not created.
		path.append(File.separator);
		path.append("Reports");
		return path.toString();
	}

	/**
	 * Get path for uploads (creates path when needed)
	 * @param context - the servlet context
	 * @return filePath as string
	 */
	public static String getUploadPath(ServletContext context) {
		String pathReports = context.getRealPath("/");
		pathReports = pathReports.substring(0, pathReports.lastIndexOf(File.separator));
		StringBuffer path = new StringBuffer(pathReports);
		path.append("Local");
		File dir = new File(path.toString());
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		createSecurity(path);
		// The Uploads path is returned without the Uploads directory being created.
		path.append(File.separator);
		path.append("Uploads");
		return path.toString();
	}
	/**
	 * Create web.xml file that denies all access to the
	 * files below the given path.  Put into its WEB-INF directory
	 * @param pathCurr - Current directory structure path StringBuffer
	 */
	private static void createSecurity(StringBuffer pathCurr) {
		// Copies the buffer so the caller's path still ends at Local when it appends Reports or
		// Uploads.
		StringBuffer path = new StringBuffer(pathCurr);
		path.append(File.separator);
		path.append("WEB-INF");
		File dir = new File(path.toString());
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		path.append(File.separator);
		path.append("web.xml");
		File webFile = new File(path.toString());
		// The file is written only when it is missing, so an existing web.xml is left exactly as
		// it is.
		if (!webFile.isFile()) {
			Writer writer = null;
			try {
				// The UTF-8 writer matches the encoding declared in the XML header.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path.toString()), "UTF-8"));
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				writer.write("<web-app>\n");
				writer.write("  <security-constraint>\n");
				writer.write("    <web-resource-collection>\n");
				writer.write("        <web-resource-name>auth</web-resource-name>\n");
				writer.write("        <url-pattern>/*</url-pattern>\n");
				writer.write("    </web-resource-collection>\n");
				writer.write("    <auth-constraint>\n");
				// Only users holding the NoBodyHasAccess role satisfy this auth-constraint.
				writer.write("        <role-name>NoBodyHasAccess</role-name>\n");
				writer.write("    </auth-constraint>\n");
				writer.write("  </security-constraint>\n");
				writer.write("  <login-config>\n");
				writer.write("    <auth-method>DEFAULT</auth-method>\n");
				writer.write("    <realm-name>NOACCESSFORANYONE</realm-name>\n");
				writer.write("  </login-config>\n");
				writer.write("  <security-role>\n");
				writer.write("    <description>Protected access</description>\n");
				writer.write("    <role-name>NoBodyHasAccess</role-name>\n");
				writer.write("  </security-role>\n");
				writer.write("</web-app>");
				writer.flush();
			} catch (IOException e) {
				// a partly written web.xml is removed so that it is written again on the next call
				System.out.println(e);
				// Closing the writer first releases the file handle before the delete below.
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException ex) {
					System.out.println(ex);
				}
				webFile.delete();
			} finally {
				try {
					writer.close(); 
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		}
	}
}
