/*
 * Runs a JasperReports report for the signed-on user's year and records each run in a ReportLog
 * row. create runs it in the calling thread; createBatch logs it as submitted and runs it on a new
 * thread. Both go through run, which compiles the design and calls the subclass's fillReport with
 * title, year and order parameters. It then writes the export files, named after the class and the
 * log OID, and saves the log with the link and the final status.
 */
package com.rentetia.framework;

import com.rentetia.model.Install;
import com.rentetia.model.ReportLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.export.SimpleCsvExporterConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * A report run: compiles WEB-INF/reports/<class simple name>.jrxml, lets the subclass fill it,
 * exports it under the report path as PDF or HTML (as the year's Install says) or CSV, and keeps
 * a ReportLog row (status 1 initialized, 2 submitted, 3 running, 4 complete).
 */
public abstract class Report {
	protected String order;
	protected String title;
	protected String group;
	protected UserSession userSession;
	protected String mode;
	protected String csv;
	/**
	 * Number of background runs still going. It is read and changed only while holding the
	 * Report.class lock, together with Properties.batchActive.
	 */
	private static int batchCount;

	public Report(String order, String title, String group, UserSession userSession, String mode) {
		this(order, title, group, userSession, mode, "");
	}

	public Report(String order, String title, String group, UserSession userSession, String mode, String csv) {
		this.order = order;
		this.title = title;
		this.group = group;
		this.userSession = userSession;
		this.mode = mode;
		// Null becomes "" so that run can call equalsIgnoreCase on it without a null check.
		this.csv = csv == null ? "" : csv;
	}

	public Report(String order, String title, String group, HttpSession session, String mode) {
		// The session must hold a UserSession under "userSession", because newLog and run read its
		// year and OID.
		this(order, title, group, (UserSession) session.getAttribute("userSession"), mode);
	}

	public abstract JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException;

	/**
	 * Runs the report now and returns the message for the page.
	 */
	public String create(ServletContext context) {
		return run(context, newLog("3"));
	}

	/**
	 * Runs the report in the background, with Properties.batchActive set while it runs.
	 */
	public String createBatch(final ServletContext context) {
		final ReportLog log = newLog("2");
		// The count and the flag change together under one lock, so overlapping runs leave the
		// flag set until the last of them ends.
		synchronized (Report.class) {
			batchCount++;
			Properties.batchActive = true;
		}
		new Thread() {
			public void run() {
				try {
					log.setStatus("3");
					log.save();
					Report.this.run(context, log);
				} finally {
					synchronized (Report.class) {
						if (--batchCount == 0) {
							Properties.batchActive = false;
						}
					}
				}
			}
		}.start();
		return title + " submitted.";
	}

	/**
	 * Saves the log first as initialized (1), then again with the given status, so the run is
	 * logged before any report work starts.
	 */
	private ReportLog newLog(String status) {
		ReportLog log = new ReportLog();
		log.setYear(userSession.getYear());
		log.setName(title);
		log.setClassName(getClass().getSimpleName());
		log.setCreatedBy(userSession.getOid());
		log.setCreatedPgm(group);
		log.setCreatedTimeStamp();
		log.setStatus("1");
		log.setStatusTimeStamp();
		log.save();
		log.setStatus(status);
		log.save();
		return log;
	}

	private String run(ServletContext context, ReportLog log) {
		String name = getClass().getSimpleName();
		String msg = title + " completed.";
		try {
			JasperReport jasperReport = JasperCompileManager.compileReport(context.getRealPath("/WEB-INF/reports/" + name + ".jrxml"));
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("title", title);
			parameters.put("year", userSession.getYear());
			parameters.put("order", order);
			JasperPrint print = fillReport(context, jasperReport, parameters);
			File dir = new File(Properties.getReportPath(context));
			dir.mkdirs();
			// For example CostTableReport_57; the log's OID keeps the files of different runs
			// apart.
			String base = name + "_" + log.getOID();
			Install install = Install.load(userSession.getYear());
			if (csv.equalsIgnoreCase("CSV")) {
				log.setLink(base + ".csv");
				JRCsvExporter exporter = new JRCsvExporter();
				exporter.setExporterInput(new SimpleExporterInput(print));
				exporter.setConfiguration(new SimpleCsvExporterConfiguration());
				exporter.setExporterOutput(new SimpleWriterExporterOutput(new File(dir, base + ".csv")));
				exporter.exportReport();
			} else if (install != null && install.reportTypeIsHTML()) {
				log.setLink(base + ".html");
				// An Install value of 0 or less falls back to Properties.reportPageMax.
				int pageMax = install.getReportPageMax() > 0 ? install.getReportPageMax() : Properties.reportPageMax;
				int pages = print.getPages().size();
				// Ceiling division: 25 pages with pageMax 10 give 3 files, base.html, base_2.html
				// and base_3.html, holding page indexes 0-9, 10-19 and 20-24. An empty print still
				// gives one file, with no page range set.
				int parts = Math.max(1, (pages + pageMax - 1) / pageMax);
				for (int part = 1; part <= parts; part++) {
					SimpleHtmlReportConfiguration configuration = new SimpleHtmlReportConfiguration();
					if (pages > 0) {
						configuration.setStartPageIndex((part - 1) * pageMax);
						configuration.setEndPageIndex(Math.min(part * pageMax, pages) - 1);
					}
					HtmlExporter exporter = new HtmlExporter();
					exporter.setExporterInput(new SimpleExporterInput(print));
					exporter.setConfiguration(configuration);
					exporter.setExporterOutput(new SimpleHtmlExporterOutput(new File(dir, part == 1 ? base + ".html" : base + "_" + part + ".html")));
					exporter.exportReport();
				}
				log.setMultiPart(parts);
			} else {
				log.setLink(base + ".pdf");
				JasperExportManager.exportReportToPdfFile(print, new File(dir, base + ".pdf").getPath());
			}
			log.setStatus("4");
		} catch (Exception e) {
			// On any failure the log keeps its earlier status, and the caller gets the exception
			// message.
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			msg = title + " failed: " + e.getMessage();
		}
		log.setStatusTimeStamp();
		log.save();
		return msg;
	}
}
