/*
 * Copies the reference data of the session fiscal year into the following year and reports what
 * was copied. fillReport works out the target year, then handles schools, code tables, report
 * sequences, FEFP records and the install record in turn. For each kind it copies only when the
 * target year has none of that kind, saves each copy when the mode is 'P' and otherwise just
 * counts, and adds message and count beans for the Jasper report. Report sequences are rolled
 * before FEFP records because mapReportSeq looks up the copied sequences to relink each FEFP.
 */
package com.rentetia.report;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.School;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class SetupNewYear extends Report {
	String rqtYear = Properties.year;
	String rqtToYear = "2013";
	/**
	 * 'P' saves the copies; any other mode counts each record as if it had been saved, without
	 * writing anything.
	 */
	String rqtMode = "P";

	/**
	 * Per-kind totals printed in the summary lines; each starts at 0 in a new instance.
	 */
	Integer countSchool = 0;
	Integer countCodeTable = 0;
	Integer countReportSequence = 0;
	Integer countFEFP = 0;
	Integer countInstall = 0;
	
	/**
	 * Reused by every section: true when the target year has no records of that kind, which is the
	 * only case in which that kind is copied.
	 */
	Boolean emptyToYear = false;

	public SetupNewYear(UserSession userSession, String order, String mode) {
		super(order, "Setup New Year", "SetupReports", userSession, mode);		
        rqtYear   = userSession.getYear();
        rqtMode   = mode;
	}

	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
		
		// The target is the session year plus one when that year is an integer, e.g. 2012 gives
		// 2013. A non-integer year targets itself, so any existing data makes each section report
		// that data already exists, and nothing is copied.
		Integer tempYear = 0;
		if (EditHelper.ifInteger(rqtYear)) {
			tempYear = EditHelper.convertInteger(rqtYear);
			tempYear++;
			rqtToYear = tempYear.toString();
		} else {
			rqtToYear = rqtYear;
		}
		
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		ReportBean line = new ReportBean();
		line.setMsg("Roll Fiscal Year " + rqtYear + " to Fiscal Year " + rqtToYear);
		reportData.add(line);
		// Blank bean with an empty message and zero count, placed after the title line.
		line = new ReportBean();
		reportData.add(line);
		
		/* School */
		Collection<School> dataSchool = School.loadAllSchools(rqtToYear);
		emptyToYear = dataSchool.isEmpty();
		dataSchool = School.loadAllSchools(rqtYear);
		Iterator<School> iterSchool = dataSchool.iterator();
		if (iterSchool.hasNext() == false)	{
			line = new ReportBean();
			line.setMsg("No School Data to Process");
			reportData.add(line);
		}
		if ( emptyToYear == false ) {
			line = new ReportBean();
			line.setMsg("School Data already exist in Fiscal Year " + rqtToYear);
			reportData.add(line);
		}
		// Each record is copied through its copy constructor and given the target year. In 'P'
		// mode only successful saves are counted, and each failure adds an error line naming the
		// source id.
		while (emptyToYear && iterSchool.hasNext() == true) {					/* BEGIN Cursor over School */
			School rcdSchool = iterSchool.next();
			School newSchool = new School(rcdSchool);
			newSchool.setYear(rqtToYear);
			if (rqtMode.equals("P")) {
				if (newSchool.save()) {
					countSchool++;					
				} else {
					line = new ReportBean();
					line.setMsg("ERROR: School " + rcdSchool.getId() + " failed to roll");
					reportData.add(line);
				}
			} else {
				countSchool++;
			}
		}
		// The total line is added even when nothing was copied, in which case it shows 0.
		line = new ReportBean();
		line.setMsg("Total School records rolled");
		line.setCount(countSchool);
		reportData.add(line);
		
		/* CodeTable */
		Collection<CodeTable> dataCodeTable = CodeTable.loadAllTables(rqtToYear);
		emptyToYear = dataCodeTable.isEmpty();
		dataCodeTable = CodeTable.loadAllTables(rqtYear);
		Iterator<CodeTable> iterCodeTable = dataCodeTable.iterator();
		if (iterCodeTable.hasNext() == false)	{
			line = new ReportBean();
			line.setMsg("No Table Data to Process");
			reportData.add(line);
		}
		if ( emptyToYear == false ) {
			line = new ReportBean();
			line.setMsg("Table Data already exist in Fiscal Year " + rqtToYear);
			reportData.add(line);
		}
		while (emptyToYear && iterCodeTable.hasNext() == true) {					/* BEGIN Cursor over CodeTable */
			CodeTable rcdCodeTable = iterCodeTable.next();
			CodeTable newCodeTable = new CodeTable(rcdCodeTable);
			newCodeTable.setYear(rqtToYear);
			if (rqtMode.equals("P")) {
				if (newCodeTable.save()) {
					countCodeTable++;					
				} else {
					line = new ReportBean();
					line.setMsg("ERROR: CodeTable " + rcdCodeTable.getId() + " failed to roll");
					reportData.add(line);
				}
			} else {
				countCodeTable++;
			}
		}
		line = new ReportBean();
		line.setMsg("Total Table records rolled");
		line.setCount(countCodeTable);
		reportData.add(line);
		
		/* ReportSequence */
		Collection<ReportSequence> dataReportSequence = ReportSequence.loadAll(rqtToYear);
		emptyToYear = dataReportSequence.isEmpty();
		dataReportSequence = ReportSequence.loadAll(rqtYear);
		Iterator<ReportSequence> iterReportSequence = dataReportSequence.iterator();
		if (iterReportSequence.hasNext() == false)	{
			line = new ReportBean();
			line.setMsg("No Report Sequence Data to Process");
			reportData.add(line);
		}
		if ( emptyToYear == false ) {
			line = new ReportBean();
			line.setMsg("Report Sequence Data already exist in Fiscal Year " + rqtToYear);
			reportData.add(line);
		}
		while (emptyToYear && iterReportSequence.hasNext() == true) {					/* BEGIN Cursor over ReportSequence */
			ReportSequence rcdReportSequence = iterReportSequence.next();
			ReportSequence newReportSequence = new ReportSequence(rcdReportSequence);
			newReportSequence.setYear(rqtToYear);
			if (rqtMode.equals("P")) {
				if (newReportSequence.save()) {
					countReportSequence++;					
				} else {
					line = new ReportBean();
					line.setMsg("ERROR: ReportSequence " + rcdReportSequence.getId() + " failed to roll");
					reportData.add(line);
				}
			} else {
				countReportSequence++;
			}
		}
		line = new ReportBean();
		line.setMsg("Total Report Sequence records rolled");
		line.setCount(countReportSequence);
		reportData.add(line);

		/* FEFP */
		Collection<FEFP> dataFEFP = FEFP.loadAllFEFPs(rqtToYear);
		emptyToYear = dataFEFP.isEmpty();
		dataFEFP = FEFP.loadAllFEFPs(rqtYear);
		Iterator<FEFP> iterFEFP = dataFEFP.iterator();
		if (iterFEFP.hasNext() == false)	{
			line = new ReportBean();
			line.setMsg("No FEFP Data to Process");
			reportData.add(line);
		}
		if ( emptyToYear == false ) {
			line = new ReportBean();
			line.setMsg("FEFP Data already exist in Fiscal Year " + rqtToYear);
			reportData.add(line);
		}
		while (emptyToYear && iterFEFP.hasNext() == true) {					/* BEGIN Cursor over FEFP */
			FEFP rcdFEFP = iterFEFP.next();
			FEFP newFEFP = new FEFP(rcdFEFP);
			newFEFP.setYear(rqtToYear);
			// The copy must point to the target year's report sequence with the same id, not the
			// source one, which relies on the report sequence section above having created it. In
			// a mode other than 'P' no sequence was saved, so the lookup finds one only if the
			// target year already had it.
			newFEFP.setReportSeqOid(mapReportSeq(rcdFEFP.getReportSeqOid()));
			if (rqtMode.equals("P")) {
				if (newFEFP.save()) {
					countFEFP++;					
				} else {
					line = new ReportBean();
					line.setMsg("ERROR: FEFP " + rcdFEFP.getId() + " failed to roll");
					reportData.add(line);
				}
			} else {
				countFEFP++;
			}
		}
		line = new ReportBean();
		line.setMsg("Total FEFP records rolled");
		line.setCount(countFEFP);
		reportData.add(line);
		
		/* Install */
		Install dataInstall = Install.load(rqtToYear);
		if (dataInstall == null) {
			emptyToYear = true;
		} else {
			emptyToYear = false;
		}
		dataInstall = Install.load(rqtYear);
		if (dataInstall == null) {
			line = new ReportBean();
			line.setMsg("No Install Option to Process");
			reportData.add(line);
		}
		if ( emptyToYear == false ) {
			line = new ReportBean();
			line.setMsg("Install Data already exist in Fiscal Year " + rqtToYear);
			reportData.add(line);
		}
		// Copied only when the target has none and the source has one, so the count ends as 0 or
		// 1.
		if (emptyToYear == true && dataInstall != null) {					/* BEGIN Select Install */
			Install rcdInstall = dataInstall;
			Install newInstall = new Install(rcdInstall);
			newInstall.setYear(rqtToYear);
			if (rqtMode.equals("P")) {
				if (newInstall.save()) {
					countInstall++;					
				} else {
					line = new ReportBean();
					line.setMsg("ERROR: Install Data failed to roll");
					reportData.add(line);
				}
			} else {
				countInstall++;
			}
		}
		line = new ReportBean();
		line.setMsg("Total Install records rolled");
		line.setCount(countInstall);
		reportData.add(line);

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}
	
	/**
	 * Maps a source-year report sequence OID to the OID of the target-year sequence with the same
	 * id. Returns 0 when the source OID does not load or the target year has no sequence with that
	 * id.
	 */
	private Integer mapReportSeq(Integer oldSeqOid)
	{
		Integer value = 0;
		
		ReportSequence oldReportSequence = ReportSequence.load(oldSeqOid);
		if (oldReportSequence != null) {
			ReportSequence newReportSequence = ReportSequence.load(rqtToYear, oldReportSequence.getId());
			if (newReportSequence != null) {
				value = newReportSequence.getOID();
			}
		}
		
		return value;
	}
	
	/**
	 * One summary line, a message and an optional count, read through its getters by the bean data
	 * source.
	 */
	public class ReportBean
	{
		private String msg = "";
		private Integer count = 0;
		
		public ReportBean()
		{
		}
		
		/**
		 * Joins the three parts with no separator, e.g. 'A', 'B', 'C' gives 'ABC'.
		 */
		public ReportBean(String first,
						  String second,
						  String third)
		{
			this.msg = first + second + third;
		}
		
		public ReportBean getMe() { return this; }
		
		public String getMsg() {
			return msg;
		}
		
		public void setMsg(String msg) {
			this.msg = msg;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

	}

}
