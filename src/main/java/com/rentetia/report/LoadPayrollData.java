package com.rentetia.report;

import au.com.bytecode.opencsv.CSVReader;

import com.rentetia.framework.CSVEdit;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.StringUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.Payroll;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.School;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Step 7: loads payroll.csv into the year's SATSY records.
 * 		- each payroll record is edited as Edit Payroll File edits it
 * 		- a record without errors is matched to the SatsyBase of its employee, job and primary
 * 		  school, or else to the one Work File Conversion left there with job 0
 * 		- the match gets job, names, salary, hourly, survey days and fund/table/percent 1; funds 2
 * 		  and 3 become copies of it (with its program and time rows) carrying their own
 * 		  fund/table/percent
 * Mode "P" saves; errorsOnly "Y" lists only records with errors; sequence "A" lists by name, any
 * other by employee id.
 */
public class LoadPayrollData extends Report {

	String rqtYear = "";
	String rqtError = "";
	String rqtSortOrder = "A";
	String rqtMode = "E";

	public LoadPayrollData(UserSession userSession, String order, String errorsOnly, String sequence, String mode) {
		super(order, "Load Payroll Data", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtError = errorsOnly;
		rqtSortOrder = sequence;
		rqtMode = mode;
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		int countLoaded = 0;

		for (PayrollRecord rcd : readPayroll(context, rqtYear)) {
			if (rcd.payroll == null) {
				for (String error : rcd.errors)
					reportData.add(new ReportBean(rcd.fatal ? "**Fatal**" : "**Error**", error));
				continue;
			}
			Payroll p = rcd.payroll;
			SortBean sort = new SortBean(rcd, rqtSortOrder);
			ReportBean line = new ReportBean(rcd);
			sort.lines.add(line);
			LinkedList<String> errors = new LinkedList<String>(rcd.errors);
			if (errors.isEmpty()) {
				LinkedList<SatsyBase> bases = loadSatsyBases(rqtYear, p.getEmployeeId(), p.getJobId(), rcd.school);
				boolean copies = true;
				if (bases.isEmpty()) {
					bases = loadSatsyBases(rqtYear, p.getEmployeeId(), 0, rcd.school);
					copies = false;
				}
				if (bases.isEmpty()) {
					errors.add(" - No SATSY record for employee at school " + p.getPrimarySchl() + ".");
				} else {
					SatsyBase base = bases.removeFirst();
					setPayroll(base, p, 0, rcd.tables[0]);
					if (rqtMode.equalsIgnoreCase("P")) {
						// Copies left by an earlier run for funds 2 and 3 are made again below.
						if (copies)
							for (SatsyBase old : bases)
								old.deleteSatsyGroup();
						if (!base.save())
							errors.add(" - SATSY record not saved.");
					}
					for (int k = 1; k < 3; k++) {
						if (rcd.tables[k] == 0 || rcd.percents[k] == 0)
							continue;
						SatsyBase copy = new SatsyBase(base);
						setPayroll(copy, p, k, rcd.tables[k]);
						if (rqtMode.equalsIgnoreCase("P") && !(copy.save() && copy.copySatsyDetail(base)))
							errors.add(" - SATSY copy for fund " + (k + 1) + " not saved.");
					}
					line.setMsg(rqtMode.equalsIgnoreCase("P") ? "Loaded" : "Matched");
					countLoaded++;
				}
			}
			for (String error : errors)
				sort.lines.add(new ReportBean("**Error**", error));
			if (!rqtError.equals("Y") || errors.size() > 0)
				data.add(sort);
		}

		Collections.sort(data);
		for (SortBean sort : data)
			reportData.addAll(sort.lines);
		if (reportData.isEmpty())
			reportData.add(new ReportBean("", "No Data to Process"));
		reportData.add(new ReportBean("", "Payroll records matched to SATSY = " + countLoaded
				+ (rqtMode.equalsIgnoreCase("P") ? "" : " (edit only, nothing saved)")));

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * The employee's SatsyBase records with this job at this school, lowest OID first.
	 */
	static LinkedList<SatsyBase> loadSatsyBases(String year, String employeeId, Integer job, Integer school) {
		LinkedList<SatsyBase> list = new LinkedList<SatsyBase>();
		for (SatsyBase base : SatsyBase.loadSatsyBasesByJob(year, employeeId, job)) {
			if (base.getSchool().equals(school))
				list.add(base);
		}
		Collections.sort(list, (a, b) -> a.getOID().compareTo(b.getOID()));
		return list;
	}

	/**
	 * Moves the payroll values and fund/table/percent number k (0 to 2) into the SATSY record.
	 */
	private void setPayroll(SatsyBase base, Payroll p, int k, Integer table) {
		base.setJob(p.getJobId());
		base.setLastName(p.getLastName());
		base.setFirstName(p.getFirstName());
		base.setMiddleName(p.getMiddleName());
		base.setFund(k == 0 ? p.getFund1() : k == 1 ? p.getFund2() : p.getFund3());
		base.setTable(table);
		base.setPercentSchl((k == 0 ? p.getPercent1() : k == 1 ? p.getPercent2() : p.getPercent3()).intValue());
		base.setSalary(p.getSalary().intValue());
		base.setHourly(p.getHourlyRate());
		base.setDaysSurvey1(p.getSurvey1Days());
		base.setDaysSurvey2(p.getSurvey2Days());
		base.setDaysSurvey3(p.getSurvey3Days());
		base.setDaysSurvey4(p.getSurvey4Days());
	}

	/**
	 * Reads payroll.csv from the upload path. Each record carries the errors of Edit Payroll
	 * File's edits, and the School and CodeTable OIDs found for it. A missing or unreadable file
	 * gives one record with no payroll and only the fatal message.
	 */
	public static LinkedList<PayrollRecord> readPayroll(ServletContext context, String year) {
		LinkedList<PayrollRecord> list = new LinkedList<PayrollRecord>();
		String path = Properties.getUploadPath(context) + File.separator + "payroll.csv";
		CSVEdit csvEdit = new CSVEdit(23);
		int recordNbr = 0;
		CSVReader reader = null;
		try {
			reader = new CSVReader(new FileReader(path));
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				recordNbr++;
				if (nextLine[0].equalsIgnoreCase("Dist"))
					continue;
				PayrollRecord rcd = new PayrollRecord();
				if (csvEdit.error(nextLine)) {
					rcd.errors.add("Line:" + recordNbr + " " + csvEdit.getError() + ": " + CSVEdit.printCSVString(nextLine, 30));
				} else {
					rcd.payroll = new Payroll(nextLine);
					rcd.payroll.defaults();
					edits(rcd, nextLine, year);
				}
				list.add(rcd);
			}
			reader.close();
		} catch (FileNotFoundException fnf) {
			list.clear();
			list.add(new PayrollRecord(" - payroll.csv file not found."));
		} catch (Exception e) {
			list.clear();
			list.add(new PayrollRecord(" - Line:" + recordNbr + " " + e.toString()));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
		return list;
	}

	/**
	 * Edit Payroll File's edits, made on the Payroll model. Job and survey days are also checked
	 * as numbers, since Payroll stops reading a line at a job that is not and reads such days as 0.
	 */
	private static void edits(PayrollRecord rcd, String[] line, String year) {
		Payroll p = rcd.payroll;
		String[] funds = {p.getFund1(), p.getFund2(), p.getFund3()};
		String[] tables = {p.getTable1(), p.getTable2(), p.getTable3()};
		BigDecimal[] pcts = {p.getPercent1(), p.getPercent2(), p.getPercent3()};
		if (!EditHelper.ifInteger(StringUtil.truncate(line[3], 2)))
			rcd.errors.add(" - Job must be numeric.");
		for (int k = 0; k < 3; k++) {
			int n = k + 1;
			rcd.percents[k] = pcts[k].intValue();
			if (funds[k].length() > 0 && !funds[k].equals("1") && !funds[k].equals("4"))
				rcd.errors.add(" - Fund " + n + " Type must be 1 or 4.");
			if ((k == 0 && tables[k].length() == 0) || (tables[k].length() > 0 && !tables[k].matches("\\d\\d\\d\\d\\d")))
				rcd.errors.add(" - Invalid Table " + n + " #.");
			else if (tables[k].length() > 0) {
				CodeTable codeTable = CodeTable.load(year, tables[k]);
				if (codeTable == null)
					rcd.errors.add(" - Table " + n + " not defined in set-up.");
				else
					rcd.tables[k] = codeTable.getOID();
			}
			if (funds[k].length() > 0 && (tables[k].length() == 0 || pcts[k].intValue() == 0))
				rcd.errors.add(" - Fund " + n + ", table & pct required.");
		}
		if (p.getSalary().intValue() == 0)
			rcd.errors.add(" - Salary must have a value.");
		for (int d = 0; d < 4; d++) {
			if (!StringUtil.truncate(line[18 + d], 3).matches("[0-9]+"))
				rcd.errors.add(" - Survey " + (d + 1) + " days must be numeric.");
		}
		if (p.getSalary().intValue() == 0 && p.getHourlyRate().intValue() == 0 && p.getSurvey1Days() == 0
				&& p.getSurvey2Days() == 0 && p.getSurvey3Days() == 0 && p.getSurvey4Days() == 0)
			rcd.errors.add(" - Salary,Hourly, and Survey=0.");
		if (pcts[0].intValue() + pcts[1].intValue() + pcts[2].intValue() != 100)
			rcd.errors.add(" - Percentage(s) must = 100%.");
		if (p.getPrimarySchl().equals("") || p.getPrimarySchl().equals("0000"))
			rcd.errors.add(" - Invalid School.");
		else {
			School school = School.load(year, p.getPrimarySchl());
			if (school == null)
				rcd.errors.add(" - School not defined in set-up.");
			else
				rcd.school = school.getOID();
		}
	}

	/**
	 * One payroll.csv record with its edit errors and the OIDs its school and tables resolve to
	 * (0 when not found). Payroll is null for a line that could not be read as a record.
	 */
	public static class PayrollRecord {
		Payroll payroll;
		LinkedList<String> errors = new LinkedList<String>();
		Integer school = 0;
		Integer[] tables = {0, 0, 0};
		int[] percents = {0, 0, 0};
		boolean fatal = false;

		PayrollRecord() {
		}

		PayrollRecord(String msg) {
			errors.add(msg);
			fatal = true;
		}

		String getName() {
			return payroll.getLastName() + "," + payroll.getFirstName() + " " + payroll.getMiddleName();
		}
	}

	/**
	 * Orders the listing: by name for sequence "A", then employee id and job.
	 */
	class SortBean implements Comparable<SortBean> {
		String sortName = "";
		String employeeId = "";
		Integer job = 0;
		LinkedList<ReportBean> lines = new LinkedList<ReportBean>();

		SortBean(PayrollRecord rcd, String sequence) {
			if (sequence.equalsIgnoreCase("A"))
				sortName = rcd.getName();
			employeeId = rcd.payroll.getEmployeeId();
			job = rcd.payroll.getJobId();
		}

		public int compareTo(SortBean n) {
			int compare = sortName.compareToIgnoreCase(n.sortName);
			if (compare != 0)
				return compare;
			compare = employeeId.compareTo(n.employeeId);
			if (compare != 0)
				return compare;
			return job.compareTo(n.job);
		}
	}

	public class ReportBean {
		private String employeeId = "";
		private String job = "";
		private String name = "";
		private String school = "";
		private String funds = "";
		private String salary = "";
		private String hourly = "";
		private String days = "";
		private String msg = "";

		public ReportBean(String msg1, String msg2) {
			employeeId = msg1;
			msg = msg2;
		}

		public ReportBean(PayrollRecord rcd) {
			Payroll p = rcd.payroll;
			employeeId = p.getEmployeeId();
			job = String.valueOf(p.getJobId());
			name = rcd.getName();
			school = p.getPrimarySchl();
			funds = p.getFund1() + "/" + p.getTable1() + "/" + p.getPercent1().intValue();
			if (p.getFund2().length() > 0 || p.getTable2().length() > 0)
				funds += " " + p.getFund2() + "/" + p.getTable2() + "/" + p.getPercent2().intValue();
			if (p.getFund3().length() > 0 || p.getTable3().length() > 0)
				funds += " " + p.getFund3() + "/" + p.getTable3() + "/" + p.getPercent3().intValue();
			salary = EditHelper.formatBigDecimal(p.getSalary(), 6, 0);
			hourly = EditHelper.formatBigDecimal(p.getHourlyRate(), 9, 5);
			days = p.getSurvey1Days() + "/" + p.getSurvey2Days() + "/" + p.getSurvey3Days() + "/" + p.getSurvey4Days();
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public String getJob() {
			return job;
		}

		public String getName() {
			return name;
		}

		public String getSchool() {
			return school;
		}

		public String getFunds() {
			return funds;
		}

		public String getSalary() {
			return salary;
		}

		public String getHourly() {
			return hourly;
		}

		public String getDays() {
			return days;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
