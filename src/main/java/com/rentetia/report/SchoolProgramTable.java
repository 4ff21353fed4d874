/*
 * Rebuilds the school and program links of the General Fund code table for the session year and
 * prints them as school lines with nested program lines. fillReport makes sure code table 00001
 * exists, deletes that table's fund 1 TableSchool and TablePgm rows, loads the year's
 * AttributeBase records as SortBeans and sorts them. A control-break loop then walks the sorted
 * list. processGroupChanges opens a new ReportBean and saves a TableSchool row when a school
 * starts, each record saves a TablePgm row and adds a program line, and processGroupTotals emits
 * the finished school. The prev fields and lineMain carry state between these calls, so they must
 * run in that order.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import ejp.Database;
import ejp.Result;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class SchoolProgramTable extends Report {
	/**
	 * Sort key for one AttributeBase record: display ids used for ordering and grouping, plus the
	 * school and program OIDs used when saving link rows.
	 */
	public class SortBean implements Comparable<SortBean>	{
		private String fiscalYear = "";
		private String school 	= "";
		private String pgm 		= "";

		private Integer schoolOID = 0;
		private Integer pgmOID = 0;

		public SortBean () {
		}
		
		public SortBean (String school,
						 String pgm) {
			this.school = school;
			this.pgm = pgm;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public Integer getSchoolOID() {
			return schoolOID;
		}

		public void setSchoolOID(Integer schoolOID) {
			this.schoolOID = schoolOID;
		}

		public Integer getPgmOID() {
			return pgmOID;
		}

		public void setPgmOID(Integer pgmOID) {
			this.pgmOID = pgmOID;
		}
		
		/**
		 * Orders by fiscal year, then school id, then program id, in plain String order, which
		 * keeps all records of one school together for the loop in fillReport.
		 */
		public int compareTo ( SortBean n )	{
			int compare;

			/* Primary Sort */
			compare = this.fiscalYear.compareTo (n.fiscalYear);
			if (compare != 0) {
				return compare;
			}
			
			/* Secondary Sort */
			compare = this.school.compareTo (n.school);
			if (compare != 0) {
				return compare;
			}
			
			/* 3rd Sort */
			compare = this.pgm.compareTo (n.pgm);

			return compare;
		}

		public String toString() {
			return fiscalYear+"|"+school+"|"+pgm+"\n";
		}
		
	}

	String rqtYear = "";
	String rqtSchl = "";
	String rqtPgm = "";
    
    /**
     * The school line being built; it is replaced at each school break, so every program line
     * lands under the school that was current when the record was read.
     */
    ReportBean lineMain = new ReportBean();
    ReportBean2 lineDetail = new ReportBean2();
    CodeTable codeTable00001;
	
    /**
     * Year and school of the current group, which checkGroupBreak compares against each record;
     * they start empty and are filled by the first processGroupChanges(99) call.
     */
    String prevYear   		   = "";
    String prevSchool 		   = "";
    String prevPgm 	       	   = "";

	public SchoolProgramTable(UserSession userSession, String order) {
		super(order, "School/Program Table Input", "CostDistributionReports", userSession, "");
        rqtYear = userSession.getYear();
	}

	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
		
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		
		/* Confirm the existance of the "General Fund" table in this year */
		confirmTable00001();
		// Loaded after confirmTable00001 so it exists even when this year had no table; its OID
		// keys the deletes below and every saved link row.
		codeTable00001 = CodeTable.load(rqtYear, "00001");

		/* clear out any previous data for this fund */
		TableSchool.deleteTableGroup(rqtYear, "1", codeTable00001.getOID());
		TablePgm.deleteTableGroup(rqtYear, "1", codeTable00001.getOID());
		
		loadAttributeBase(data);
		
		Collections.sort(data);
		Iterator<SortBean> iter = data.iterator();
		
		// An empty list yields a single placeholder line so the report still has a row.
		if (iter.hasNext() == true)	{
		} else {
			ReportBean line = new ReportBean();
			line.setSchoolDescription("No Data to Process");
			reportData.add(line);

		}

		// Marks that the first record has been handled, and tells the end of the method whether a
		// last school is still pending.
		boolean alpha = false;
		
		while (iter.hasNext() == true) {					/* BEGIN Cursor over Data */
			SortBean rcd = iter.next();
			
			if (alpha == false) {
				alpha = true;
				// Level 99 passes every threshold, so the first record sets both prev fields,
				// opens lineMain and saves its TableSchool; checkGroupBreak then returns 0 for
				// this same record.
				processGroupChanges(99, rcd);
			}
			
			int breakLevel = 0;
			breakLevel = checkGroupBreak(rcd);
			
			// The finished school is emitted before the next one is opened; in the other order the
			// new, empty lineMain would be added instead.
			if (breakLevel > 0) {					
				
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);

			}
			
			/* Add in this program to the School/Program Link */
			TablePgm tablePgm = new TablePgm();
			tablePgm.setYear(rcd.getFiscalYear());
			tablePgm.setFund("1");
			tablePgm.setTable(codeTable00001.getOID());
			tablePgm.setSchool(rcd.getSchoolOID());
			tablePgm.setPgm(rcd.getPgmOID());
			tablePgm.save();

			/* Now Process the Program Code data into the line ReportBean */
			lineDetail = new ReportBean2();
			lineDetail.setPgm(rcd.getPgm());
			
			lineMain.setDetailAdd(lineDetail);
			
		}	/* END Cursor over Data */

		// The last school has no following break to flush it; when there was no data the
		// placeholder line already stands in its place.
		if (alpha == true) {
			processGroupTotals(99, reportData);
		}
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Returns 0 when year and school are unchanged, 1 when only the school changed, and 2 when the
	 * year changed. Example: with previous 2012/0101, record 2012/0102 gives 1, while record
	 * 2013/0101 gives 2 because a year change counts in both tests.
	 */
	private int checkGroupBreak(SortBean rcd)	{
		int level = 0;

		if (!prevYear.equals(rcd.getFiscalYear()) ||
			!prevSchool.equals(rcd.getSchool()) )	{
			level++;
		}
		
		if (!prevYear.equals(rcd.getFiscalYear()) )	{
			level++;
		}
		
		return level;
	}
	
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData)
	{
		if (breakLevel >= 1) {
			reportData.add(lineMain);
		}
		
	}
	
	/**
	 * The school description is first set by ReportBean.setSchool from id and year, then replaced
	 * by the name loaded by OID when that load succeeds. Grouping is on the school id string, so
	 * records whose school failed to load share '????' and form one group saved under the first
	 * such record's OID.
	 */
	public void processGroupChanges (int breakLevel, SortBean rcd)	{
		
		if (breakLevel >= 2) {
			prevYear = rcd.getFiscalYear();
		}
		
		if (breakLevel >= 1)	{							/* Process School/District Level Changes */

			prevSchool = rcd.getSchool();
			
			lineMain = new ReportBean();
			lineMain.setSchool(rcd.getSchool());

			School schl = School.load(rcd.getSchoolOID());
			if (schl != null) {
				lineMain.setSchoolDescription(schl.getName());
			}

			/* creat the TableSchool link */
			TableSchool tableSchool = new TableSchool();
			tableSchool.setYear(rcd.getFiscalYear());
			tableSchool.setFund("1");
			tableSchool.setTable(codeTable00001.getOID());
			tableSchool.setSchool(rcd.getSchoolOID());
			tableSchool.save();

		}	/* End BreakLevel 1 and 2 */

	}
	
	/**
	 * Missing schools appear as '????' and missing programs as '???'. Any exception stops the load
	 * and appends one error bean with an empty year and zero OIDs; it sorts first and then passes
	 * through the loop like a normal record.
	 */
	public void loadAttributeBase(Collection<SortBean> data) {
		Database db = null;
		Result<AttributeBase> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			result = db.queryObject(AttributeBase.class, "where :year = ?", new Object[] { rqtYear});

			for (AttributeBase base : result)	{
				
				if (selectAttributeBase(base)) {
				
					SortBean rcd = new SortBean();
				
					rcd.setFiscalYear(base.getYear());
					
					School schl = School.load(base.getSchool());
					if (schl == null) {
						rcd.setSchool("????");
					} else {
						rcd.setSchool(schl.getId());
					}
					
					FEFP pgm = FEFP.load(base.getPgm());
					if (pgm == null) {
						rcd.setPgm("???");
					} else {
						rcd.setPgm(pgm.getId());
					}
					
					rcd.setSchoolOID(base.getSchool());
					rcd.setPgmOID(base.getPgm());
					
					data.add(rcd);
				}
			}
			
		}
		catch (Exception e) {
			data.add(new SortBean("**Error**", " - " + e.toString()));
		}
		finally {
			// Result and database close in separate try blocks, so a failure closing one still
			// lets the other close; close errors are dropped.
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
			}
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Year check applied again to each row the query returns; rows whose year differs from rqtYear
	 * are left out.
	 */
	private boolean selectAttributeBase(AttributeBase base) {
		
		/* Check Fiscal Year */
		if (!base.getYear().equals(rqtYear)) {
			return false;
		}
		
		return true;

	}
	
	private void confirmTable00001() {
		
		CodeTable table00001 = CodeTable.load(rqtYear, "00001");
		if (table00001 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("00001");
			newTable.setName("General Fund");
			newTable.setAbbr("General Fund");
			newTable.setFundType("1");
			newTable.save();
		}
		
		return;
	}
	
	public class ReportBean
	{
		private String school = "";
		private String schoolDescription = "Unknown";

		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		
		public ReportBean()
		{
		}
		
		public ReportBean(String school,
				String schoolDescription)
		{
			this.school = school;
			this.schoolDescription = schoolDescription;
		}
		
		public String getSchool() {
			return school;
		}

		/**
		 * Setting the id also looks the school up by rqtYear and id and overwrites the
		 * description, using 'Unknown' when it is not found, so a description set before this call
		 * is lost.
		 */
		public void setSchool(String school) {
			this.school = school;
			School schl = School.load(rqtYear, school);
			if (schl == null) {
				this.schoolDescription = "Unknown";
			} else {
				this.schoolDescription = schl.getName();
			}
		}

		public String getSchoolDescription() {
			return schoolDescription;
		}

		public void setSchoolDescription(String schoolDescription) {
			this.schoolDescription = schoolDescription;
		}

		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}
		
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}
		
	}

	public class ReportBean2
	{
		private String pgm = "";

		public String getPgm() {
			return pgm;
		}
		
		public void setPgm(String pgm) {
			this.pgm = pgm;
		}
		
	}

}
