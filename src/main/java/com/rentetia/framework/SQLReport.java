package com.rentetia.framework;

import java.sql.Connection;
import java.sql.DriverManager;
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
			Connection connection = DriverManager.getConnection(Properties.dsn, Properties.userId, Properties.password);
			try {
				return JasperFillManager.fillReport(jasperReport, parameters, connection);
			} finally {
				connection.close();
			}
		} catch (java.sql.SQLException e) {
			throw new JRException(e);
		}
	}
}
