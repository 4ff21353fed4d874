/*
 * Fills a report from the query held in its own design, on a connection taken from the shared
 * database manager and closed once filling ends.
 */
package com.rentetia.framework;

import ejp.Database;
import ejp.DatabaseException;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * A report whose design holds its own SQL query, run with the parameters year and order.
 */
public abstract class SQLReport extends Report {

	public SQLReport(String order, String title, String group, HttpSession session) {
		super(order, title, group, session, "");
	}

	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
		try {
			Database db = DataBaseUtil.getDBManager().getDatabase();
			try {
				// The connection must stay open for the whole fill. A DatabaseException from
				// getting or closing it is rethrown as JRException, which Report.run reports as a
				// failure.
				return JasperFillManager.fillReport(jasperReport, parameters, db.getConnection());
			} finally {
				db.close();
			}
		} catch (DatabaseException e) {
			throw new JRException(e);
		}
	}
}
