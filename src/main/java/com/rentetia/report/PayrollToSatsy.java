/*
 * Builds a Jasper report that checks each payroll row read by LoadPayrollData against the year's
 * SatsyBase records, then lists the SATSY records that no payroll row matched. fillReport first
 * fills the school and table lookup maps, because the ReportBean constructors and the message code
 * read them. Payroll edit messages go straight into the output list in file order. Compared
 * payroll and SATSY lines go into a second list, which is sorted by ReportBean.compareTo and
 * appended after them. The set of matched OIDs carries the result of the first pass into the
 * second.
 */
package com.rentetia.report;

import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.Payroll;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.School;
import com.rentetia.report.LoadPayrollData.PayrollRecord;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Step 8: compares payroll.csv with the year's SATSY records by employee, job and school.
 * 		- a payroll record without a SATSY record, or with one at another school or job
 * 		- salary, hourly rate, survey days or tables that differ
 * 		- a SATSY record that no payroll record matches
 * Nothing is written in either mode. errorsOnly "Y" lists only disagreements; sequence "A" lists
 * by name, any other by employee id.
 */
public class PayrollToSatsy extends Report {

	/**
	 * Year taken from the session; every load in fillReport is filtered by it.
	 */
	String rqtYear = "";
	/**
	 * Only the exact value "Y" limits the output to lines that carry a message.
	 */
	String rqtError = "";
	/**
	 * Compared with "A" ignoring case; any other value leaves sortName empty, so beans sort by
	 * employee id first.
	 */
	String rqtSortOrder = "A";

	/**
	 * School OID to school id, and table OID to table id, rebuilt at the start of each fillReport
	 * run.
	 */
	Map<Integer, String> schoolList = new HashMap<Integer, String>();
	Map<Integer, String> tableList = new HashMap<Integer, String>();

	public PayrollToSatsy(UserSession userSession, String order, String errorsOnly, String sequence, String mode) {
		super(order, "Payroll to SATSY Comparison", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtError = errorsOnly;
		rqtSortOrder = sequence;
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {
		// Edit messages land here first and are never sorted; the sorted compared lines are
		// appended at the end.
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		LinkedList<ReportBean> data = new LinkedList<ReportBean>();
		schoolList = getSchoolList();
		tableList = getTableList();

		// A record without a Payroll carries only its errors; the fatal flag of the first record
		// decides below whether the file counts as read.
		LinkedList<PayrollRecord> payrolls = LoadPayrollData.readPayroll(context, rqtYear);
		Collection<SatsyBase> bases = SatsyBase.loadAllSatsyBases(rqtYear);
		// OIDs of SATSY records that matched a payroll row on employee, job and school; the second
		// pass lists every other record.
		HashSet<Integer> matched = new HashSet<Integer>();

		for (PayrollRecord rcd : payrolls) {
			// Rows that failed to parse give one line per error and take no part in matching.
			if (rcd.payroll == null) {
				for (String error : rcd.errors)
					reportData.add(new ReportBean(rcd.fatal ? "**Fatal**" : "**Error**", error));
				continue;
			}
			Payroll p = rcd.payroll;
			ReportBean line = new ReportBean(rcd);
			StringBuffer msg = new StringBuffer();
			if (!rcd.errors.isEmpty())
				msg.append(" - Payroll record has edit errors.");
			LinkedList<SatsyBase> found = new LinkedList<SatsyBase>();
			String otherSchool = "";
			String otherJob = "";
			// Scans every SATSY record of the year for each payroll row. A record that matches
			// employee, job and school is a match; one matching only the job notes its school, and
			// one matching only the school notes its job. When several such records exist, the
			// last one seen is named.
			for (SatsyBase base : bases) {
				if (!base.getEmployeeId().equals(p.getEmployeeId()))
					continue;
				if (base.getJob().equals(p.getJobId()) && base.getSchool().equals(rcd.school))
					found.add(base);
				else if (base.getJob().equals(p.getJobId()))
					otherSchool = getSchoolValue(base.getSchool());
				else if (base.getSchool().equals(rcd.school))
					otherJob = String.valueOf(base.getJob());
			}
			// Near-misses are reported only when there is no exact match, and a school difference
			// wins over a job difference. Example: SATSY has the employee on the same job, but
			// only at school X, so the message reads School differs, SATSY school X.
			if (found.isEmpty()) {
				if (otherSchool.length() > 0)
					msg.append(" - School differs, SATSY school " + otherSchool + ".");
				else if (otherJob.length() > 0)
					msg.append(" - Job differs, SATSY job " + otherJob + ".");
				else
					msg.append(" - No SATSY record.");
			}
			// Tables of every matched SATSY record, kept as a set so order and repeats do not
			// matter.
			HashSet<Integer> tables = new HashSet<Integer>();
			for (SatsyBase base : found) {
				matched.add(base.getOID());
				tables.add(base.getTable());
				// intValue drops any fraction of the payroll salary before the compare, so the
				// SATSY salary is checked against its whole-number part.
				if (base.getSalary() != p.getSalary().intValue())
					msg.append(" - Salary differs, SATSY " + base.getSalary() + ".");
				if (base.getHourly().compareTo(p.getHourlyRate()) != 0)
					msg.append(" - Hourly differs, SATSY " + base.getHourly() + ".");
				if (base.getDaysSurvey1() != p.getSurvey1Days() || base.getDaysSurvey2() != p.getSurvey2Days()
						|| base.getDaysSurvey3() != p.getSurvey3Days() || base.getDaysSurvey4() != p.getSurvey4Days())
					msg.append(" - Days differ, SATSY " + base.getDaysSurvey1() + "/" + base.getDaysSurvey2() + "/"
							+ base.getDaysSurvey3() + "/" + base.getDaysSurvey4() + ".");
			}
			// Only payroll table slots with a nonzero table and a nonzero percent count. Example:
			// tables 12, 0, 7 with percents 60, 0, 40 give {12, 7}, which equals SATSY tables {7,
			// 12}.
			HashSet<Integer> payTables = new HashSet<Integer>();
			for (int k = 0; k < 3; k++)
				if (rcd.tables[k] != 0 && rcd.percents[k] != 0)
					payTables.add(rcd.tables[k]);
			// Skipped when nothing matched, because the No SATSY record or differs message already
			// covers that row.
			if (!found.isEmpty() && !tables.equals(payTables)) {
				msg.append(" - Tables differ, SATSY");
				for (Integer table : tables)
					msg.append(" " + getTableValue(table));
				msg.append(".");
			}
			// Each appended message begins with " - ", giving lines such as **Error** - No SATSY
			// record.
			line.setMsg(msg.length() > 0 ? "**Error**" + msg : "OK");
			// With errorsOnly Y, OK lines are dropped; the unmatched SATSY lines below always
			// carry a message, so they are always kept.
			if (!rqtError.equals("Y") || msg.length() > 0)
				data.add(line);
		}

		// SATSY records that no payroll record matched. With a missing file every record would be
		// listed, so they are left out then.
		boolean fileRead = payrolls.isEmpty() || !payrolls.getFirst().fatal;
		for (SatsyBase base : bases) {
			if (!fileRead || matched.contains(base.getOID()))
				continue;
			ReportBean line = new ReportBean(base);
			StringBuffer msg = new StringBuffer("**Error** - No payroll record.");
			// For each payroll row with the same employee, adds a hint: the same job means the
			// school differs, and the same school means the job differs. Several rows can add
			// several hints.
			for (PayrollRecord rcd : payrolls) {
				Payroll p = rcd.payroll;
				if (p == null || !p.getEmployeeId().equals(base.getEmployeeId()))
					continue;
				if (p.getJobId().equals(base.getJob()))
					msg.append(" School differs, payroll school " + p.getPrimarySchl() + ".");
				else if (rcd.school.equals(base.getSchool()))
					msg.append(" Job differs, payroll job " + p.getJobId() + ".");
			}
			line.setMsg(msg.toString());
			data.add(line);
		}

		// Sorts only the payroll and SATSY lines; the edit messages already in reportData stay
		// first, in file order.
		Collections.sort(data);
		reportData.addAll(data);
		// The placeholder appears only when there are no edit messages and no compared lines.
		if (reportData.isEmpty())
			reportData.add(new ReportBean("", "No Data to Process"));
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * One payroll or SATSY record and what disagrees. The sort keys follow the sequence: name
	 * (for "A"), employee id, job, then payroll before SATSY.
	 */
	public class ReportBean implements Comparable<ReportBean> {
		private String source = "";
		private String employeeId = "";
		private String job = "";
		private String name = "";
		private String school = "";
		private String table = "";
		private String salary = "";
		private String days = "";
		private String msg = "";
		/**
		 * Last, first and middle names run together with no separator, filled only for sequence A.
		 * Empty strings compare equal, so under any other sequence the employee id decides.
		 */
		private String sortName = "";

		/**
		 * Message line: the first text goes in the employee id column, so it also serves as that
		 * line's sort key.
		 */
		public ReportBean(String msg1, String msg2) {
			employeeId = msg1;
			msg = msg2;
		}

		public ReportBean(PayrollRecord rcd) {
			Payroll p = rcd.payroll;
			source = "Payroll";
			employeeId = p.getEmployeeId();
			job = String.valueOf(p.getJobId());
			name = rcd.getName();
			school = p.getPrimarySchl();
			// The three table values joined by spaces; trim removes the spaces that empty values
			// leave at either end.
			table = (p.getTable1() + " " + p.getTable2() + " " + p.getTable3()).trim();
			salary = p.getSalary().toString();
			days = p.getSurvey1Days() + "/" + p.getSurvey2Days() + "/" + p.getSurvey3Days() + "/" + p.getSurvey4Days();
			if (rqtSortOrder.equalsIgnoreCase("A"))
				sortName = p.getLastName() + p.getFirstName() + p.getMiddleName();
		}

		public ReportBean(SatsyBase base) {
			source = "SATSY";
			employeeId = base.getEmployeeId();
			job = String.valueOf(base.getJob());
			// The name stays blank when SATSY has no last name, rather than showing a lone comma.
			if (base.getLastName().length() > 0)
				name = base.getLastName() + "," + base.getFirstName() + " " + base.getMiddleName();
			school = getSchoolValue(base.getSchool());
			table = getTableValue(base.getTable());
			salary = String.valueOf(base.getSalary());
			days = base.getDaysSurvey1() + "/" + base.getDaysSurvey2() + "/" + base.getDaysSurvey3() + "/" + base.getDaysSurvey4();
			if (rqtSortOrder.equalsIgnoreCase("A"))
				sortName = base.getLastName() + base.getFirstName() + base.getMiddleName();
		}

		/**
		 * Job is compared as text, so job 10 sorts before job 9.
		 */
		public int compareTo(ReportBean n) {
			int compare = sortName.compareToIgnoreCase(n.sortName);
			if (compare != 0)
				return compare;
			compare = employeeId.compareTo(n.employeeId);
			if (compare != 0)
				return compare;
			compare = job.compareTo(n.job);
			if (compare != 0)
				return compare;
			return source.compareTo(n.source);
		}

		public String getSource() {
			return source;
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

		public String getTable() {
			return table;
		}

		public String getSalary() {
			return salary;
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

	private HashMap<Integer, String> getSchoolList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (School row : School.loadAllSchools(rqtYear))
			list.put(row.getOID(), row.getId());
		return list;
	}

	/**
	 * Falls back to Unknown: plus the OID, for example Unknown:42, when the school is not in the
	 * year's list.
	 */
	private String getSchoolValue(Integer oid) {
		String value = "Unknown:" + oid;
		if (schoolList.get(oid) != null)
			value = schoolList.get(oid);
		return value;
	}

	private HashMap<Integer, String> getTableList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (CodeTable row : CodeTable.loadAllTables(rqtYear))
			list.put(row.getOID(), row.getId());
		return list;
	}

	/**
	 * Table OID 0 shows as blank; any other OID missing from the list shows as Unknown: plus the
	 * OID.
	 */
	private String getTableValue(Integer oid) {
		String value = oid == 0 ? "" : "Unknown:" + oid;
		if (tableList.get(oid) != null)
			value = tableList.get(oid);
		return value;
	}
}
