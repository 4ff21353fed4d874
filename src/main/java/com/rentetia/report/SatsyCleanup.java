/*
 * Reports the year's SATSY records that lack a payroll job, program rows or time rows, and deletes
 * them in mode P. fillReport loads the school and table lookups first, because the ReportBean
 * constructor reads them. It then walks every SatsyBase, loading its program and time rows to
 * count them. Flagged records are counted and, in mode P, removed through deleteSatsyGroup. The
 * bean list is sorted, and a total line is appended after sorting so that it always prints last.
 */
package com.rentetia.report;

import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Step 9: finds the year's SATSY records that the earlier steps leave unusable
 * 		- job 0: Load Payroll Data found no payroll record for it
 * 		- no program records or no time records
 * and, in mode "P", deletes them with their program and time records. errorsOnly "Y" lists only
 * those records; sequence "A" lists by name, any other by employee id.
 */
public class SatsyCleanup extends Report {

	String rqtYear = "";
	String rqtError = "";
	String rqtSortOrder = "A";
	/**
	 * Kept here as well as passed to the parent; only mode P, in any case, deletes anything.
	 */
	String rqtMode = "E";

	Map<Integer, String> schoolList = new HashMap<Integer, String>();
	Map<Integer, String> tableList = new HashMap<Integer, String>();

	public SatsyCleanup(UserSession userSession, String order, String errorsOnly, String sequence, String mode) {
		super(order, "SATSY Cleanup", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtError = errorsOnly;
		rqtSortOrder = sequence;
		rqtMode = mode;
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {
		LinkedList<ReportBean> reportData = new LinkedList<ReportBean>();
		schoolList = getSchoolList();
		tableList = getTableList();
		// countFound counts every flagged record, and countDeleted only those whose delete
		// succeeded, so the two differ when deletes fail or the mode is not P.
		int countFound = 0;
		int countDeleted = 0;

		for (SatsyBase base : SatsyBase.loadAllSatsyBases(rqtYear)) {
			Collection<SatsyPgm> pgms = SatsyPgm.loadSatsyPgms(base);
			Collection<SatsyTime> times = SatsyTime.loadSatsyTimes(base);
			ReportBean line = new ReportBean(base, pgms.size(), times.size());
			StringBuffer msg = new StringBuffer();
			if (base.getJob() == 0)
				msg.append(" - No payroll match.");
			if (pgms.isEmpty())
				msg.append(" - No program records.");
			if (times.isEmpty())
				msg.append(" - No time records.");
			// Each check appends its own text, so one record can carry several reasons. Example:
			// job 0 and no time rows give **Error** - No payroll match. - No time records.
			if (msg.length() > 0) {
				countFound++;
				if (rqtMode.equalsIgnoreCase("P")) {
					// When deleteSatsyGroup returns false, the record is reported as not deleted
					// and the loop moves on to the next record.
					if (base.deleteSatsyGroup()) {
						countDeleted++;
						// The status word goes in front of the reasons, for example Deleted - No
						// program records.
						msg.insert(0, "Deleted");
					} else {
						msg.insert(0, "**Error** Not deleted");
					}
				} else {
					msg.insert(0, "**Error**");
				}
			}
			line.setMsg(msg.toString());
			// With errorsOnly Y, records that have nothing wrong are left out.
			if (!rqtError.equals("Y") || msg.length() > 0)
				reportData.add(line);
		}

		// Sorting happens before the message beans are added, so compareTo never meets their null
		// job.
		Collections.sort(reportData);
		if (reportData.isEmpty())
			reportData.add(new ReportBean("No Data to Process"));
		// The total line is always added, even after No Data to Process.
		reportData.add(new ReportBean("SATSY records to remove = " + countFound + ", deleted = " + countDeleted));
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * One SATSY record with its program and time record counts. The sort keys follow the
	 * sequence: name (for "A"), then employee id, job and school.
	 */
	public class ReportBean implements Comparable<ReportBean> {
		private String employeeId = "";
		private Integer job;
		private String name = "";
		private String school = "";
		private String table = "";
		private Integer pgms;
		private Integer times;
		private String msg = "";
		private String sortName = "";

		public ReportBean(String msg) {
			this.msg = msg;
		}

		public ReportBean(SatsyBase base, Integer pgms, Integer times) {
			employeeId = base.getEmployeeId();
			job = base.getJob();
			if (base.getLastName().length() > 0)
				name = base.getLastName() + "," + base.getFirstName() + " " + base.getMiddleName();
			school = getSchoolValue(base.getSchool());
			table = getTableValue(base.getTable());
			this.pgms = pgms;
			this.times = times;
			// sortName stays empty unless the sequence is A, so the name key ties and the employee
			// id decides.
			if (rqtSortOrder.equalsIgnoreCase("A"))
				sortName = base.getLastName() + base.getFirstName() + base.getMiddleName();
		}

		public int compareTo(ReportBean n) {
			int compare = sortName.compareToIgnoreCase(n.sortName);
			if (compare != 0)
				return compare;
			compare = employeeId.compareTo(n.employeeId);
			if (compare != 0)
				return compare;
			// Job is an Integer here, so it sorts numerically; school sorts by its id text.
			compare = job.compareTo(n.job);
			if (compare != 0)
				return compare;
			return school.compareTo(n.school);
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public Integer getJob() {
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

		public Integer getPgms() {
			return pgms;
		}

		public Integer getTimes() {
			return times;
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
	 * Unknown: plus the OID when the school is not in the year's list.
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
	 * Table OID 0 shows as blank; any other OID that is not listed shows as Unknown: plus the OID.
	 */
	private String getTableValue(Integer oid) {
		String value = oid == 0 ? "" : "Unknown:" + oid;
		if (tableList.get(oid) != null)
			value = tableList.get(oid);
		return value;
	}
}
