/*
 * Turns grouped work rows into SATSY base, time and program records for the year, checking the
 * survey settings first. fillReport validates the eight survey values, loads the FEFP and school
 * lookups, and reads every SatsyWork row of the year into groups by employee and school. Only
 * after that does it delete the year's SATSY records, in mode P. Each group is built by calling
 * loadMods once or twice per survey; loadMods turns rows into Mod objects, which then give
 * SatsyTime rows, SatsyPgm rows and report lines. Report beans are written group by group in query
 * order, a head line followed by its detail lines, with a totals line last.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Step 6: converts the year's SatsyWork rows (steps 2 and 3) into SatsyBase records, one per
 * employee and school, with a SatsyTime row per mod (course/section) and a SatsyPgm row per
 * program in the mod.
 * 		- regN is the work file survey that fills SATSY survey N (blank = survey N itself)
 * 		- altN is the work file survey used when the employee has no rows in regN (blank = none)
 * Job stays 0 until Load Payroll Data (step 7) matches the record. Mode "P" replaces the year's
 * SATSY records; any other mode only reports.
 */
public class WorkFileToSatsy extends Report {

	String rqtYear = "";
	String rqtMode = "E";
	/**
	 * Index 0 to 3 holds the setting for SATSY surveys 1 to 4; the constructor trims each value,
	 * so surrounding spaces pass the check.
	 */
	String[] rqtReg = new String[4];
	String[] rqtAlt = new String[4];

	/**
	 * Both maps are refilled on each run after validation; loadMods and the head line read them.
	 */
	Map<Integer, Integer> fefpList = new HashMap<Integer, Integer>();	// FEFP id (as number) -> OID
	Map<Integer, String> schoolList = new HashMap<Integer, String>();	// School OID -> id

	public WorkFileToSatsy(UserSession userSession, String order, String reg1, String reg2, String reg3, String reg4,
			String alt1, String alt2, String alt3, String alt4, String mode) {
		super(order, "Work File Conversion to SATSY", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtReg = new String[] {reg1.trim(), reg2.trim(), reg3.trim(), reg4.trim()};
		rqtAlt = new String[] {alt1.trim(), alt2.trim(), alt3.trim(), alt4.trim()};
		rqtMode = mode;
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		// Any survey value other than 1 to 4 or blank stops the run before anything is changed.
		for (int i = 0; i < 4; i++) {
			// The pattern allows one digit from 1 to 4, or an empty string; 5, 0 and 12 all fail.
			if (!rqtReg[i].matches("[1-4]?"))
				reportData.add(new ReportBean("**Error**", " - Survey " + (i + 1) + " regular value must be 1, 2, 3, 4 or blank."));
			if (!rqtAlt[i].matches("[1-4]?"))
				reportData.add(new ReportBean("**Error**", " - Survey " + (i + 1) + " alternate value must be 1, 2, 3, 4 or blank."));
		}
		// Returning here means the lookups, the read and the delete are never reached.
		if (!reportData.isEmpty())
			return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));

		fefpList = getFefpList();
		schoolList = getSchoolList();

		// Work rows grouped by employee and school, in employee order.
		LinkedHashMap<String, LinkedList<SatsyWork>> groups = new LinkedHashMap<String, LinkedList<SatsyWork>>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// The order by keeps each group's rows sorted by survey, course, section and program,
			// which sets the mod order that loadMods keeps.
			Result<SatsyWork> result = db.queryObject(SatsyWork.class,
					"where :year = ? order by :employee_id, :school_Id, :survey, :course, :section, :pgm", new Object[] {rqtYear});
			for (SatsyWork work : result) {
				// The | separator keeps employee 12 at school 3 apart from employee 1 at school
				// 23.
				String key = work.getEmployeeId() + "|" + work.getSchoolId();
				if (groups.get(key) == null)
					groups.put(key, new LinkedList<SatsyWork>());
				groups.get(key).add(work);
			}
			db.close();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			if (db != null) {
				try {
					db.close();
				} catch (Exception ce) {
				}
			}
			// A read failure ends the run before the delete in mode P, so existing SATSY records
			// remain.
			reportData.add(new ReportBean("**Fatal**", " - " + e.toString()));
			return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
		}

		// Deletes the whole year's SATSY records once, before any group is built, so the year then
		// holds only the records this run saves.
		if (rqtMode.equalsIgnoreCase("P"))
			SatsyBase.deleteAllSatsyGroup(rqtYear);

		int countBase = 0;
		int countTime = 0;
		int countPgm = 0;
		int countSkip = 0;
		Iterator<LinkedList<SatsyWork>> iter = groups.values().iterator();
		while (iter.hasNext()) {
			LinkedList<SatsyWork> rows = iter.next();
			SatsyWork first = rows.getFirst();
			// Students without a teacher carry the placeholder id and make no SATSY record.
			if (first.getEmployeeId().trim().equals("") || first.getEmployeeId().equals("000000001")) {
				countSkip += rows.size();
				continue;
			}
			SatsyBase base = new SatsyBase();
			base.setYear(rqtYear);
			base.setEmployeeId(first.getEmployeeId());
			base.setSchool(first.getSchoolId());
			base.setJob(0);
			base.setLastName(first.getLastName());
			base.setFirstName(first.getFirstName());
			base.setMiddleName(first.getMiddleName());
			base.setPercentSchl(100);

			// Head line of the group; its message is set once all four surveys are built.
			ReportBean head = new ReportBean();
			head.setEmployeeId(first.getEmployeeId());
			head.setSchool(getSchoolValue(first.getSchoolId()));
			Collection<ReportBean> lines = new LinkedList<ReportBean>();
			Collection<SatsyTime> times = new LinkedList<SatsyTime>();
			Collection<SatsyPgm> pgms = new LinkedList<SatsyPgm>();

			for (int n = 1; n <= 4; n++) {
				// A blank regular value means survey n reads work survey n. Example: reg3 = 2
				// builds SATSY survey 3 from work survey 2.
				String survey = rqtReg[n - 1].equals("") ? String.valueOf(n) : rqtReg[n - 1];
				LinkedHashMap<String, Mod> mods = loadMods(rows, survey, lines);
				// The alternate is tried only when the regular survey gives no mods at all. An
				// empty result has added no report lines, because loadMods writes lines only for
				// rows it matched.
				if (mods.isEmpty() && !rqtAlt[n - 1].equals(""))
					mods = loadMods(rows, rqtAlt[n - 1], lines);
				// Each mod gets an equal share of the survey's time; the first takes the remainder,
				// so the shares add to 100.
				int modNbr = 0;
				for (Mod mod : mods.values()) {
					modNbr++;
					// Example with three mods: 100 / 3 = 33 each, and the first gets 33 + 100 % 3
					// = 34. With no mods the loop body never runs, so there is no division by
					// zero.
					int percent = 100 / mods.size();
					if (modNbr == 1)
						percent += 100 % mods.size();
					SatsyTime time = new SatsyTime();
					time.setSurvey(String.valueOf(n));
					// Mod numbers restart at 1 in each survey.
					time.setModNbr(String.valueOf(modNbr));
					time.setSpace(mod.space);
					time.setPercent(percent);
					times.add(time);
					// A mod with no counted programs still gets its time row, plus a report line
					// saying it has no students.
					if (mod.pgms.isEmpty())
						lines.add(new ReportBean(String.valueOf(n), time.getModNbr(), mod, "", 0, percent, "No students"));
					for (Integer fefpOid : mod.pgms.keySet()) {
						SatsyPgm pgm = new SatsyPgm();
						pgm.setSurvey(String.valueOf(n));
						pgm.setModNbr(String.valueOf(modNbr));
						pgm.setPgm(fefpOid);
						pgm.setCount(mod.pgms.get(fefpOid));
						pgms.add(pgm);
						lines.add(new ReportBean(String.valueOf(n), time.getModNbr(), mod, mod.pgmIds.get(fefpOid),
								mod.pgms.get(fefpOid), percent, ""));
					}
				}
			}

			// A group with no mods in any survey makes no SATSY record, and its rows count as
			// skipped.
			if (times.isEmpty()) {
				head.setMsg("No work rows for the requested surveys");
				countSkip += rows.size();
			} else if (rqtMode.equalsIgnoreCase("P")) {
				// The base is saved first because the time and program rows take its OID as their
				// link.
				if (base.save()) {
					for (SatsyTime time : times) {
						time.setSatsyBase(base.getOID());
						time.save();
					}
					for (SatsyPgm pgm : pgms) {
						pgm.setSatsyBase(base.getOID());
						pgm.save();
					}
					head.setMsg("Created");
					countBase++;
					countTime += times.size();
					countPgm += pgms.size();
				} else {
					head.setMsg("**Error** - SATSY record not saved");
				}
			} else {
				// Modes other than P count what would be created, without saving anything.
				countBase++;
				countTime += times.size();
				countPgm += pgms.size();
			}
			// Lines follow their head directly; nothing in this report is sorted.
			reportData.add(head);
			reportData.addAll(lines);
		}

		// Empty only when there were no work rows or every group was skipped for its employee id.
		if (reportData.isEmpty())
			reportData.add(new ReportBean("", "No Data to Process"));
		reportData.add(new ReportBean("", "SATSY records = " + countBase + ", time rows = " + countTime
				+ ", program rows = " + countPgm + ", work rows skipped = " + countSkip
				+ (rqtMode.equalsIgnoreCase("P") ? "" : " (edit only, nothing saved)")));

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Mods of one work file survey: one per course and section, in the rows' order. Programs of a
	 * mod are totalled by FEFP OID; an unknown program adds an error line.
	 */
	private LinkedHashMap<String, Mod> loadMods(Collection<SatsyWork> rows, String survey, Collection<ReportBean> lines) {
		LinkedHashMap<String, Mod> mods = new LinkedHashMap<String, Mod>();
		// Rows of other surveys are passed over. The first row of a course and section creates the
		// mod; later rows only raise its space and add to its counts.
		for (SatsyWork work : rows) {
			if (!work.getSurvey().equals(survey))
				continue;
			String key = work.getCourse() + "|" + work.getSection();
			Mod mod = mods.get(key);
			if (mod == null) {
				mod = new Mod();
				mod.course = work.getCourse();
				mod.section = work.getSection();
				mods.put(key, mod);
			}
			// Space keeps the largest square footage among the mod's rows; a null value, or one
			// not above the current value, is ignored.
			if (work.getSqft() != null && work.getSqft() > mod.space)
				mod.space = work.getSqft();
			// A row with no program still creates or feeds its mod, so a class without students
			// keeps its time row.
			if (work.getPgm() == null || work.getPgm() == 0)
				continue;
			Integer fefpOid = fefpList.get(work.getPgm());
			if (fefpOid == null) {
				lines.add(new ReportBean("**Error**", " - Survey " + survey + " course " + work.getCourse()
						+ " invalid Pgm:" + work.getPgm()));
				continue;
			}
			Integer count = mod.pgms.get(fefpOid);
			// Counts add up per FEFP OID. Example: two rows for program 101 with counts 5 and 3
			// give 8.
			mod.pgms.put(fefpOid, (count == null ? 0 : count) + work.getCount());
			// Keeps the program number as the work rows hold it, for display on the report line.
			mod.pgmIds.put(fefpOid, String.valueOf(work.getPgm()));
		}
		return mods;
	}

	/**
	 * One course/section of a survey: its largest square footage and its student counts by
	 * program.
	 */
	class Mod {
		String course = "";
		String section = "";
		Integer space = 0;
		/**
		 * A LinkedHashMap, so programs come out in the order first seen; that order becomes the
		 * order of the SatsyPgm rows and report lines.
		 */
		LinkedHashMap<Integer, Integer> pgms = new LinkedHashMap<Integer, Integer>();
		HashMap<Integer, String> pgmIds = new HashMap<Integer, String>();
	}

	/**
	 * Report line in three shapes: a group head with employee and school, a message with its label
	 * in the employee id column, or one mod and program of a survey.
	 */
	public class ReportBean {
		private String employeeId = "";
		private String school = "";
		private String survey = "";
		private String mod = "";
		private String course = "";
		private String section = "";
		private String pgm = "";
		private Integer count;
		private Integer space;
		private Integer percent;
		private String msg = "";

		public ReportBean() {
		}

		public ReportBean(String msg1, String msg2) {
			employeeId = msg1;
			msg = msg2;
		}

		public ReportBean(String survey, String mod, Mod work, String pgm, Integer count, Integer percent, String msg) {
			this.survey = survey;
			this.mod = mod;
			this.course = work.course;
			this.section = work.section;
			this.space = work.space;
			this.pgm = pgm;
			this.count = count;
			this.percent = percent;
			this.msg = msg;
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getSurvey() {
			return survey;
		}

		public String getMod() {
			return mod;
		}

		public String getCourse() {
			return course;
		}

		public String getSection() {
			return section;
		}

		public String getPgm() {
			return pgm;
		}

		public Integer getCount() {
			return count;
		}

		public Integer getSpace() {
			return space;
		}

		public Integer getPercent() {
			return percent;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	/**
	 * Keyed by the FEFP id as a number, the form SatsyWork.pgm holds it in.
	 */
	private HashMap<Integer, Integer> getFefpList() {
		HashMap<Integer, Integer> list = new HashMap<Integer, Integer>();
		for (FEFP row : FEFP.loadAllFEFPs(rqtYear)) {
			// FEFP ids that are not whole numbers are left out, so a work row naming one is
			// reported as an invalid Pgm.
			if (EditHelper.ifInteger(row.getId()))
				list.put(EditHelper.convertInteger(row.getId()), row.getOID());
		}
		return list;
	}

	private HashMap<Integer, String> getSchoolList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (School row : School.loadAllSchools(rqtYear)) {
			list.put(row.getOID(), row.getId());
		}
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
}
