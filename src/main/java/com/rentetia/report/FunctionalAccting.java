/*
 * Builds the Functional Accounting report: it reads the year's ReportWork rows, turns each
 * selected row into SortBean records, sorts them by fiscal year, fund, table and school, and folds
 * them into one ReportBean per group, each with a fixed list of ReportBean2 detail lines that
 * JasperReports fills from. fillReport drives the flow. It ensures the 99999 code table exists,
 * loads the OID-to-id maps that SortBean and selectReportWork read, and only then loads and sorts
 * the records. The walk over sorted records is a control-break loop whose state lives in fields:
 * prev* hold the current group key, the old* BigDecimals accumulate the group's amounts, and line
 * holds the group's ReportBean until processGroupTotals emits it. Percentages on detail lines are
 * computed against oldTotal, so totals must be emitted before processGroupChanges resets the
 * accumulators.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

@SuppressWarnings("unused")
public class FunctionalAccting extends Report {
	
	/**
	 * One sortable record of amounts keyed by fiscal year, fund, table id and school id. compareTo
	 * orders by those four strings so that records of one group sit together after
	 * Collections.sort, which the control-break loop in fillReport relies on. The dir* amounts
	 * feed the instruction block, while the sI* and dI* amounts feed the function lines. Every
	 * amount starts at zero, so a bean built with the no-argument constructor adds nothing to any
	 * total.
	 */
	public class SortBean implements Comparable<SortBean>
	{
		private String fiscalYear = "";
		private String fund = "";
		private String table = "";
		private String school = "";
		private BigDecimal dirSalary = BigDecimal.ZERO;
		private BigDecimal dirBenefit = BigDecimal.ZERO;
		private BigDecimal dirPurchase = BigDecimal.ZERO;
		private BigDecimal dirMatSup = BigDecimal.ZERO;
		private BigDecimal dirOther = BigDecimal.ZERO;
		private BigDecimal dirCapital = BigDecimal.ZERO;
		private BigDecimal sI6100 = BigDecimal.ZERO;
		private BigDecimal sI6200 = BigDecimal.ZERO;
		private BigDecimal sI6300 = BigDecimal.ZERO;
		private BigDecimal sI6400 = BigDecimal.ZERO;
		private BigDecimal sI6500 = BigDecimal.ZERO;
		private BigDecimal sI7300 = BigDecimal.ZERO;
		private BigDecimal sI7400 = BigDecimal.ZERO;
		private BigDecimal sI7600 = BigDecimal.ZERO;
		private BigDecimal sI7700 = BigDecimal.ZERO;
		private BigDecimal sI7800 = BigDecimal.ZERO;
		private BigDecimal sI7900 = BigDecimal.ZERO;
		private BigDecimal sI8100 = BigDecimal.ZERO;
		private BigDecimal sI8200 = BigDecimal.ZERO;
		private BigDecimal dI6100 = BigDecimal.ZERO;
		private BigDecimal dI6200 = BigDecimal.ZERO;
		private BigDecimal dI6300 = BigDecimal.ZERO;
		private BigDecimal dI6400 = BigDecimal.ZERO;
		private BigDecimal dI6500 = BigDecimal.ZERO;
		private BigDecimal dI7100 = BigDecimal.ZERO;
		private BigDecimal dI7200 = BigDecimal.ZERO;
		private BigDecimal dI7400 = BigDecimal.ZERO;
		private BigDecimal dI7500 = BigDecimal.ZERO;
		private BigDecimal dI7600 = BigDecimal.ZERO;
		private BigDecimal dI7700 = BigDecimal.ZERO;
		private BigDecimal dI7800 = BigDecimal.ZERO;
		private BigDecimal dI7900 = BigDecimal.ZERO;
		private BigDecimal dI8100 = BigDecimal.ZERO;
		private BigDecimal dI8200 = BigDecimal.ZERO;

		public SortBean()
		{}
		/**
		 * Copies keys and amounts field by field. loadReportWork uses it to make the
		 * school-summary and fund-summary copies of a detail record, then changes only the school
		 * or table key. BigDecimal is immutable, so sharing the amount objects means no copy's
		 * amounts can change through another copy or through the accumulators' add calls.
		 */
		public SortBean( SortBean old )
		{
			this.fiscalYear = old.getFiscalYear();
			this.fund = old.getFund();
			this.table = old.getTable();
			this.school = old.getSchool();
			this.dirSalary = old.getDirSalary();
			this.dirBenefit = old.getDirBenefit();
			this.dirPurchase = old.getDirPurchase();
			this.dirMatSup = old.getDirMatSup();
			this.dirOther = old.getDirOther();
			this.dirCapital = old.getDirCapital();
			this.sI6100 = old.getSI6100();
			this.sI6200 = old.getSI6200();
			this.sI6300 = old.getSI6300();
			this.sI6400 = old.getSI6400();
			this.sI6500 = old.getSI6500();
			this.sI7300 = old.getSI7300();
			this.sI7400 = old.getSI7400();
			this.sI7600 = old.getSI7600();
			this.sI7700 = old.getSI7700();
			this.sI7800 = old.getSI7800();
			this.sI7900 = old.getSI7900();
			this.sI8100 = old.getSI8100();
			this.sI8200 = old.getSI8200();
			this.dI6100 = old.getDI6100();
			this.dI6200 = old.getDI6200();
			this.dI6300 = old.getDI6300();
			this.dI6400 = old.getDI6400();
			this.dI6500 = old.getDI6500();
			this.dI7100 = old.getDI7100();
			this.dI7200 = old.getDI7200();
			this.dI7400 = old.getDI7400();
			this.dI7500 = old.getDI7500();
			this.dI7600 = old.getDI7600();
			this.dI7700 = old.getDI7700();
			this.dI7800 = old.getDI7800();
			this.dI7900 = old.getDI7900();
			this.dI8100 = old.getDI8100();
			this.dI8200 = old.getDI8200();
		}
		/**
		 * Builds a record from a database row, translating the table and school OIDs to their ids
		 * through tableList and schoolList. Those maps must be loaded first, otherwise every row
		 * gets empty ids. An OID missing from a map yields an empty id, which is replaced by
		 * Unknown so the row still groups and sorts under a visible key.
		 */
		public SortBean( ReportWork dbData )
		{
			this.fiscalYear = dbData.getYear();
			this.fund = dbData.getFund();
			this.table = getTableValue( dbData.getTableNbr() );
			if ( this.table.equals(""))
			{
				this.table = "Unknown";
			}
			this.school = getSchoolValue( dbData.getSchool() );
			if ( this.school.equals(""))
			{
				this.school = "Unknown";
			}
			this.dirSalary = dbData.getDirSalary();
			this.dirBenefit = dbData.getDirBenefit();
			this.dirPurchase = dbData.getDirPurchase();
			this.dirMatSup = dbData.getDirMatSup();
			this.dirOther = dbData.getDirOther();
			this.dirCapital = dbData.getDirCapital();
			this.sI6100 = dbData.getSI6100();
			this.sI6200 = dbData.getSI6200();
			this.sI6300 = dbData.getSI6300();
			this.sI6400 = dbData.getSI6400();
			this.sI6500 = dbData.getSI6500();
			this.sI7300 = dbData.getSI7300();
			this.sI7400 = dbData.getSI7400();
			this.sI7600 = dbData.getSI7600();
			this.sI7700 = dbData.getSI7700();
			this.sI7800 = dbData.getSI7800();
			this.sI7900 = dbData.getSI7900();
			this.sI8100 = dbData.getSI8100();
			this.sI8200 = dbData.getSI8200();
			this.dI6100 = dbData.getDI6100();
			this.dI6200 = dbData.getDI6200();
			this.dI6300 = dbData.getDI6300();
			this.dI6400 = dbData.getDI6400();
			this.dI6500 = dbData.getDI6500();
			this.dI7100 = dbData.getDI7100();
			this.dI7200 = dbData.getDI7200();
			this.dI7400 = dbData.getDI7400();
			this.dI7500 = dbData.getDI7500();
			this.dI7600 = dbData.getDI7600();
			this.dI7700 = dbData.getDI7700();
			this.dI7800 = dbData.getDI7800();
			this.dI7900 = dbData.getDI7900();
			this.dI8100 = dbData.getDI8100();
			this.dI8200 = dbData.getDI8200();

		}
		/**
		 * Sets only the table and school keys, leaving year and fund empty and every amount zero.
		 * loadReportWork uses it for its error marker record.
		 */
		public SortBean( String t, String s, String otherVals )
		{
			this.table = t;
			this.school = s;
		}

		public String getFiscalYear() {
			return fiscalYear;
		}
		public void setFiscalYear( String fiscalYear )
		{
			this.fiscalYear = fiscalYear;
		}
		public String getFund() {
			return fund;
		}
		public void setFund( String fund )
		{
			this.fund = fund;
		}
		public String getTable() {
			return table;
		}
		public void setTable( String table )
		{
			this.table = table;
		}
		public String getSchool() {
			return school;
		}
		public void setSchool( String school )
		{
			this.school = school;
		}
		public BigDecimal getDirSalary() {
			return dirSalary;
		}
		public void setDirSalary( BigDecimal dirSalary )
		{
			this.dirSalary = dirSalary;
		}
		public BigDecimal getDirBenefit() {
			return dirBenefit;
		}
		public void setDirBenefit( BigDecimal dirBenefit )
		{
			this.dirBenefit = dirBenefit;
		}
		public BigDecimal getDirPurchase() {
			return dirPurchase;
		}
		public void setDirPurchase( BigDecimal dirPurchase )
		{
			this.dirPurchase = dirPurchase;
		}
		public BigDecimal getDirMatSup() {
			return dirMatSup;
		}
		public void setDirMatSup( BigDecimal dirMatSup )
		{
			this.dirMatSup = dirMatSup;
		}
		public BigDecimal getDirOther() {
			return dirOther;
		}
		public void setDirOther( BigDecimal dirOther )
		{
			this.dirOther = dirOther;
		}
		public BigDecimal getDirCapital() {
			return dirCapital;
		}
		public void setDirCapital( BigDecimal dirCapital )
		{
			this.dirCapital = dirCapital;
		}
		public BigDecimal getSI6100()
		{
			return sI6100;
		}
		public void setSI6100( BigDecimal sI6100 )
		{
			this.sI6100 = sI6100;
		}
		public BigDecimal getSI6200()
		{
			return sI6200;
		}
		public void setSI6200( BigDecimal sI6200 )
		{
			this.sI6200 = sI6200;
		}
		public BigDecimal getSI6300()
		{
			return sI6300;
		}
		public void setSI6300( BigDecimal sI6300 )
		{
			this.sI6300 = sI6300;
		}
		public BigDecimal getSI6400()
		{
			return sI6400;
		}
		public void setSI6400( BigDecimal sI6400 )
		{
			this.sI6400 = sI6400;
		}
		public BigDecimal getSI6500()
		{
			return sI6500;
		}
		public void setSI6500( BigDecimal sI6500 )
		{
			this.sI6500 = sI6500;
		}
		public BigDecimal getSI7300()
		{
			return sI7300;
		}
		public void setSI7300( BigDecimal sI7300 )
		{
			this.sI7300 = sI7300;
		}
		public BigDecimal getSI7400()
		{
			return sI7400;
		}
		public void setSI7400( BigDecimal sI7400 )
		{
			this.sI7400 = sI7400;
		}
		public BigDecimal getSI7600()
		{
			return sI7600;
		}
		public void setSI7600( BigDecimal sI7600 )
		{
			this.sI7600 = sI7600;
		}
		public BigDecimal getSI7700()
		{
			return sI7700;
		}
		public void setSI7700( BigDecimal sI7700 )
		{
			this.sI7700 = sI7700;
		}
		public BigDecimal getSI7800()
		{
			return sI7800;
		}
		public void setSI7800( BigDecimal sI7800 )
		{
			this.sI7800 = sI7800;
		}
		public BigDecimal getSI7900()
		{
			return sI7900;
		}
		public void setSI7900( BigDecimal sI7900 )
		{
			this.sI7900 = sI7900;
		}
		public BigDecimal getSI8100()
		{
			return sI8100;
		}
		public void setSI8100( BigDecimal sI8100 )
		{
			this.sI8100 = sI8100;
		}
		public BigDecimal getSI8200()
		{
			return sI8200;
		}
		public void setSI8200( BigDecimal sI8200 )
		{
			this.sI8200 = sI8200;
		}
		public BigDecimal getDI6100()
		{
			return dI6100;
		}
		public void setDI6100( BigDecimal dI6100 )
		{
			this.dI6100 = dI6100;
		}
		public BigDecimal getDI6200()
		{
			return dI6200;
		}
		public void setDI6200( BigDecimal dI6200 )
		{
			this.dI6200 = dI6200;
		}
		public BigDecimal getDI6300()
		{
			return dI6300;
		}
		public void setDI6300( BigDecimal dI6300 )
		{
			this.dI6300 = dI6300;
		}
		public BigDecimal getDI6400()
		{
			return dI6400;
		}
		public void setDI6400( BigDecimal dI6400 )
		{
			this.dI6400 = dI6400;
		}
		public BigDecimal getDI6500()
		{
			return dI6500;
		}
		public void setDI6500( BigDecimal dI6500 )
		{
			this.dI6500 = dI6500;
		}
		public BigDecimal getDI7100()
		{
			return dI7100;
		}
		public void setDI7100( BigDecimal dI7100 )
		{
			this.dI7100 = dI7100;
		}
		public BigDecimal getDI7200()
		{
			return dI7200;
		}
		public void setDI7200( BigDecimal dI7200 )
		{
			this.dI7200 = dI7200;
		}
		public BigDecimal getDI7400()
		{
			return dI7400;
		}
		public void setDI7400( BigDecimal dI7400 )
		{
			this.dI7400 = dI7400;
		}
		public BigDecimal getDI7500()
		{
			return dI7500;
		}
		public void setDI7500( BigDecimal dI7500 )
		{
			this.dI7500 = dI7500;
		}
		public BigDecimal getDI7600()
		{
			return dI7600;
		}
		public void setDI7600( BigDecimal dI7600 )
		{
			this.dI7600 = dI7600;
		}
		public BigDecimal getDI7700()
		{
			return dI7700;
		}
		public void setDI7700( BigDecimal dI7700 )
		{
			this.dI7700 = dI7700;
		}
		public BigDecimal getDI7800()
		{
			return dI7800;
		}
		public void setDI7800( BigDecimal dI7800 )
		{
			this.dI7800 = dI7800;
		}
		public BigDecimal getDI7900()
		{
			return dI7900;
		}
		public void setDI7900( BigDecimal dI7900 )
		{
			this.dI7900 = dI7900;
		}
		public BigDecimal getDI8100()
		{
			return dI8100;
		}
		public void setDI8100( BigDecimal dI8100 )
		{
			this.dI8100 = dI8100;
		}
		public BigDecimal getDI8200()
		{
			return dI8200;
		}
		public void setDI8200( BigDecimal dI8200 )
		{
			this.dI8200 = dI8200;
		}

		/**
		 * Compares fiscal year, then fund, then table, then school, each with String.compareTo, so
		 * the ordering is lexicographic: table 10 sorts before table 9. It returns 0 only when all
		 * four keys match, which is exactly when two records belong to the same report group.
		 */
		@Override
		public int compareTo( SortBean n )
		{
			int compare = this.fiscalYear.compareTo(n.fiscalYear);
			if ( compare != 0 )
			{
				return compare;
			}
			compare = this.fund.compareTo(n.fund);
			if ( compare != 0 )
			{
				return compare;
			}
			compare = this.table.compareTo(n.table);
			if ( compare != 0 )
			{
				return compare;
			}
			compare = this.school.compareTo(n.school);
			if ( compare != 0 )
			{
				return compare;
			}
			return compare;
		}
		/**
		 * Prints only the four sort keys, separated by |, with a trailing newline; the amounts are
		 * left out.
		 */
		@Override
		public String toString()
		{
			return this.fiscalYear + "|"
			+ this.fund + "|"
			+ this.table + "|"
			+ this.school + "\n";
		}
	}
	
	/**
	 * Request filters: rqtYear comes from the session and the rest come from the constructor. An
	 * empty or blank fund, table or school filter means no filtering on that key in
	 * selectReportWork. rqtSummary equal to Y, ignoring case, suppresses the per-school detail
	 * records.
	 */
	String rqtYear = "";
	String rqtEmployeeId = "";
	String rqtJob = "";
	String rqtSchl = "";
	String rqtFund = "";
	String rqtTable = "";
	String rqtPgm = "";
	String rqtSummary;
	String rqtCSV;

	/**
	 * OID-to-id lookups that fillReport fills before loading. Until then they are empty, so
	 * getTableValue and getSchoolValue return empty strings.
	 */
	Map<Integer, String> pgmList = new HashMap<Integer, String>();
	Map<Integer, String> tableList = new HashMap<Integer, String>();
	Map<Integer, String> schoolList = new HashMap<Integer, String>();

	Long
		ctrAmt = (long) 0,
		ctrLnTot = (long) 0,
		ctrSchl1 = (long) 0,
		ctrSchl2 = (long) 0,
		ctrSchl3 = (long) 0,
		ctrSchl4 = (long) 0,
		ctrSchl5 = (long) 0,
		ctrSchl6 = (long) 0,
		ctrInst1 = (long) 0,
		ctrInst2 = (long) 0,
		ctrReq1 = (long) 0,
		ctrReq2 = (long) 0,
		ctrReq3 = (long) 0,
		ctrReq4 = (long) 0,
		ctrReq5 = (long) 0,
		ctrReq6 = (long) 0;

	/**
	 * Running amounts of the current group, one per SortBean amount, plus oldTotal, the sum of all
	 * of them, which setCalcFields divides by to get percentages. processGroupChanges resets all
	 * of them to zero when a new group starts. subTotal is scratch space reused for each total
	 * line.
	 */
	BigDecimal
		oldDirSalary = BigDecimal.ZERO,
		oldDirBenefit = BigDecimal.ZERO,
		oldDirPurchase = BigDecimal.ZERO,
		oldDirMatSup = BigDecimal.ZERO,
		oldDirOther = BigDecimal.ZERO,
		oldDirCapital = BigDecimal.ZERO,
		oldSI6100 = BigDecimal.ZERO,
		oldSI6200 = BigDecimal.ZERO,
		oldSI6300 = BigDecimal.ZERO,
		oldSI6400 = BigDecimal.ZERO,
		oldSI6500 = BigDecimal.ZERO,
		oldSI7300 = BigDecimal.ZERO,
		oldSI7400 = BigDecimal.ZERO,
		oldSI7600 = BigDecimal.ZERO,
		oldSI7700 = BigDecimal.ZERO,
		oldSI7800 = BigDecimal.ZERO,
		oldSI7900 = BigDecimal.ZERO,
		oldSI8100 = BigDecimal.ZERO,
		oldSI8200 = BigDecimal.ZERO,
		oldDI6100 = BigDecimal.ZERO,
		oldDI6200 = BigDecimal.ZERO,
		oldDI6300 = BigDecimal.ZERO,
		oldDI6400 = BigDecimal.ZERO,
		oldDI6500 = BigDecimal.ZERO,
		oldDI7100 = BigDecimal.ZERO,
		oldDI7200 = BigDecimal.ZERO,
		oldDI7400 = BigDecimal.ZERO,
		oldDI7500 = BigDecimal.ZERO,
		oldDI7600 = BigDecimal.ZERO,
		oldDI7700 = BigDecimal.ZERO,
		oldDI7800 = BigDecimal.ZERO,
		oldDI7900 = BigDecimal.ZERO,
		oldDI8100 = BigDecimal.ZERO,
		oldDI8200 = BigDecimal.ZERO,
		oldTotal = BigDecimal.ZERO,
		subTotal = BigDecimal.ZERO;

		/**
		 * line is the ReportBean of the group being accumulated. processGroupChanges replaces it,
		 * and processGroupTotals adds detail lines to it and puts it in the report data. line2 is
		 * scratch for the detail line being built.
		 */
		ReportBean line = new ReportBean();
		ReportBean2 line2 = new ReportBean2();

		/**
		 * Hands the order, the report title and csv on to Report. Only the year comes from the
		 * session; the fund, table, school and summary filters come from the caller.
		 */
		public FunctionalAccting(UserSession userSession, String order,
				String fund, String table, String school, String summary, String csv)
				 {
			super(order, "Functional Accounting", "CostDistributionReports", userSession, "", csv);
			this.rqtYear = userSession.getYear();
			this.rqtFund = fund;
			this.rqtTable = table;
			this.rqtSchl = school;
			this.rqtSummary = summary;
			this.rqtCSV = csv;
		}

	/**
	 * Key of the group currently being accumulated, which checkGroupBreak compares against each
	 * record. The keys start empty and are set from the first record by the level-99 call in
	 * fillReport.
	 */
	String prevYear = "";
	String prevFund = "";
	String prevTable = "";
	String prevSchool = "";

	/**
	 * Runs the whole report: setup, load, sort, control-break walk, final flush, then fill. The
	 * order of the first steps matters, because loadReportWork builds SortBeans that translate
	 * OIDs through the maps loaded just before it.
	 */
	@Override
	public JasperPrint fillReport( ServletContext context, JasperReport jasperReport, Map<String, Object> parameters ) throws JRException
	{
		SortBean rcd;
		System.out.println( "Start Functional Accounting" );

		// Ensures the 99999 table exists for the year before the table list is read;
		// selectReportWork drops rows on that table.
		confirmSpecialTable();

		pgmList = getPgmList();
		schoolList = getSchoolList();
		tableList = getTableList();

		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		loadReportWork( data );
		System.out.println( "Sort" );
		// Sorts with SortBean.compareTo, so records with equal year, fund, table and school become
		// adjacent and form one group each.
		Collections.sort( data );

		Iterator<SortBean> iter = data.iterator();
		// With no records the report still gets one bean saying there is no data. Because alpha
		// then stays false, the final flush is skipped.
		if ( !iter.hasNext() )
		{
			ReportBean line = new ReportBean();
			line.setTableDescription( "No Data to Process" );
			reportData.add( line );
		}

		// alpha marks that the first record has been seen. That first record goes through
		// processGroupChanges with level 99, which sets every prev key and opens a ReportBean
		// without emitting anything, so checkGroupBreak then returns 0 for it.
		boolean alpha = false;
		while ( iter.hasNext() )
		{
			rcd = iter.next();
			if ( !alpha )
			{
				alpha = true;
				processGroupChanges(99, rcd );
			}
			// On a break the finished group is emitted first, using the old group's line and
			// accumulators, and only then are the keys and accumulators reset for rcd. Swapping
			// these two calls would emit zero totals under the new group's header.
			int breakLevel = checkGroupBreak(rcd);
			if ( breakLevel > 0)
			{
				processGroupTotals(breakLevel, reportData, rcd );
				processGroupChanges(breakLevel, rcd);
			}
			// The record is added after any break handling so it counts toward its own group. Each
			// amount goes into the accumulator of the same name.
			oldDirSalary = oldDirSalary.add( rcd.getDirSalary() );
			oldDirBenefit = oldDirBenefit.add( rcd.getDirBenefit() );
			oldDirPurchase = oldDirPurchase.add( rcd.getDirPurchase() );
			oldDirMatSup = oldDirMatSup.add( rcd.getDirMatSup() );
			oldDirOther = oldDirOther.add( rcd.getDirOther() );
			oldDirCapital = oldDirCapital.add( rcd.getDirCapital() );
			oldSI6100 = oldSI6100.add( rcd.getSI6100() );
			oldSI6200 = oldSI6200.add( rcd.getSI6200() );
			oldSI6300 = oldSI6300.add( rcd.getSI6300() );
			oldSI6400 = oldSI6400.add( rcd.getSI6400() );
			oldSI6500 = oldSI6500.add( rcd.getSI6500() );
			oldSI7300 = oldSI7300.add( rcd.getSI7300() );
			oldSI7400 = oldSI7400.add( rcd.getSI7400() );
			oldSI7600 = oldSI7600.add( rcd.getSI7600() );
			oldSI7700 = oldSI7700.add( rcd.getSI7700() );
			oldSI7800 = oldSI7800.add( rcd.getSI7800() );
			oldSI7900 = oldSI7900.add( rcd.getSI7900() );
			oldSI8100 = oldSI8100.add( rcd.getSI8100() );
			oldSI8200 = oldSI8200.add( rcd.getSI8200() );
			oldDI6100 = oldDI6100.add( rcd.getDI6100() );
			oldDI6200 = oldDI6200.add( rcd.getDI6200() );
			oldDI6300 = oldDI6300.add( rcd.getDI6300() );
			oldDI6400 = oldDI6400.add( rcd.getDI6400() );
			oldDI6500 = oldDI6500.add( rcd.getDI6500() );
			oldDI7100 = oldDI7100.add( rcd.getDI7100() );
			oldDI7200 = oldDI7200.add( rcd.getDI7200() );
			oldDI7400 = oldDI7400.add( rcd.getDI7400() );
			oldDI7500 = oldDI7500.add( rcd.getDI7500() );
			oldDI7600 = oldDI7600.add( rcd.getDI7600() );
			oldDI7700 = oldDI7700.add( rcd.getDI7700() );
			oldDI7800 = oldDI7800.add( rcd.getDI7800() );
			oldDI7900 = oldDI7900.add( rcd.getDI7900() );
			oldDI8100 = oldDI8100.add( rcd.getDI8100() );
			oldDI8200 = oldDI8200.add( rcd.getDI8200() );

			// oldTotal sums all 34 amounts of the record (6 direct, 13 sI, 15 dI), giving the
			// group's grand total that serves as the denominator of every percentage.
			oldTotal = oldTotal.add( rcd.getDirSalary() );
			oldTotal = oldTotal.add( rcd.getDirBenefit() );
			oldTotal = oldTotal.add( rcd.getDirPurchase() );
			oldTotal = oldTotal.add( rcd.getDirMatSup() );
			oldTotal = oldTotal.add( rcd.getDirOther() );
			oldTotal = oldTotal.add( rcd.getDirCapital() );
			oldTotal = oldTotal.add( rcd.getSI6100() );
			oldTotal = oldTotal.add( rcd.getSI6200() );
			oldTotal = oldTotal.add( rcd.getSI6300() );
			oldTotal = oldTotal.add( rcd.getSI6400() );
			oldTotal = oldTotal.add( rcd.getSI6500() );
			oldTotal = oldTotal.add( rcd.getSI7300() );
			oldTotal = oldTotal.add( rcd.getSI7400() );
			oldTotal = oldTotal.add( rcd.getSI7600() );
			oldTotal = oldTotal.add( rcd.getSI7700() );
			oldTotal = oldTotal.add( rcd.getSI7800() );
			oldTotal = oldTotal.add( rcd.getSI7900() );
			oldTotal = oldTotal.add( rcd.getSI8100() );
			oldTotal = oldTotal.add( rcd.getSI8200() );
			oldTotal = oldTotal.add( rcd.getDI6100() );
			oldTotal = oldTotal.add( rcd.getDI6200() );
			oldTotal = oldTotal.add( rcd.getDI6300() );
			oldTotal = oldTotal.add( rcd.getDI6400() );
			oldTotal = oldTotal.add( rcd.getDI6500() );
			oldTotal = oldTotal.add( rcd.getDI7100() );
			oldTotal = oldTotal.add( rcd.getDI7200() );
			oldTotal = oldTotal.add( rcd.getDI7400() );
			oldTotal = oldTotal.add( rcd.getDI7500() );
			oldTotal = oldTotal.add( rcd.getDI7600() );
			oldTotal = oldTotal.add( rcd.getDI7700() );
			oldTotal = oldTotal.add( rcd.getDI7800() );
			oldTotal = oldTotal.add( rcd.getDI7900() );
			oldTotal = oldTotal.add( rcd.getDI8100() );
			oldTotal = oldTotal.add( rcd.getDI8200() );
		}

		// Flushes the last group, which no later record can close. The empty SortBean is only a
		// placeholder, because processGroupTotals builds its output from line and the
		// accumulators.
		if ( alpha )
		{
			processGroupTotals(99, reportData, new SortBean() );
		}
		return JasperFillManager.fillReport( jasperReport, parameters, new JRBeanCollectionDataSource( reportData ) );
	}

	/**
	 * Returns how deep the key change goes: 4 when the year differs, 3 when the fund differs under
	 * the same year, 2 for a table change, 1 for a school change, and 0 when all four keys match.
	 * Each test includes the higher keys, so a change in a higher key also passes every lower
	 * test. For example, a new fund with the same year passes the first three tests and yields 3.
	 */
	private int checkGroupBreak( SortBean rcd )
	{
		int level = 0;
		if ( !this.prevYear.equals(rcd.getFiscalYear()) ||
		     !this.prevFund.equals(rcd.getFund()) ||
		     !this.prevTable.equals(rcd.getTable()) ||
		     !this.prevSchool.equals(rcd.getSchool()))
		{
			level ++;
		}

		if ( !this.prevYear.equals(rcd.getFiscalYear()) ||
				!this.prevFund.equals(rcd.getFund()) ||
				!this.prevTable.equals(rcd.getTable()))
		{
			level ++;
		}
		if ( !this.prevYear.equals(rcd.getFiscalYear()) ||
				!this.prevFund.equals(rcd.getFund()))
		{
			level ++;
		}
		if ( !this.prevYear.equals(rcd.getFiscalYear()))
		{
			level ++;
		}

		return level;
	}
	/**
	 * Emits the current group. For any level of 1 or more it appends the full set of detail lines
	 * to line and adds line to reportData, so each break produces one ReportBean for the closing
	 * group whatever its depth. Amounts are rounded to whole units with HALF_UP: 1234.50 becomes
	 * 1235 and -0.5 becomes -1.
	 */
	private void processGroupTotals( int breakLevel, Collection<ReportBean> reportData, SortBean rcd )
	{
		if ( breakLevel >= 1 )
		{
			// Header line with func 5000 and no amounts. setCalcFields is not called for it, so
			// its percentages and tot stay zero.
			line2 = new ReportBean2();
			line2.setFunc( "5000" );
			line2.setName("Instruction:");
			line.setDetailAdd( line2 );

			// The six direct instruction lines carry only amt1 and have no func code.
			// setCalcFields gives them a percentage but leaves tot at zero, because their names do
			// not contain Total.
			line2 = new ReportBean2();
			line2.setName( getFuncName( "5100" ) );
			line2.setAmt1( oldDirSalary.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			line2 = new ReportBean2();
			line2.setName( getFuncName( "5200" ) );
			line2.setAmt1( oldDirBenefit.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			line2 = new ReportBean2();
			line2.setName( getFuncName( "5300" ) );
			line2.setAmt1( oldDirPurchase.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			line2 = new ReportBean2();
			line2.setName( getFuncName( "5500" ) );
			line2.setAmt1( oldDirMatSup.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			line2 = new ReportBean2();
			line2.setName( getFuncName( "5600" ) );
			line2.setAmt1( oldDirOther.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			line2 = new ReportBean2();
			line2.setName( getFuncName( "5700" ) );
			line2.setAmt1( oldDirCapital.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			// The sum of the six direct amounts. Its name contains Total, so setCalcFields also
			// sets tot, which equals amt1 here since amt2 and amt3 stay 0.
			line2 = new ReportBean2();
			line2.setName("SubTotal Instruction");
			subTotal = oldDirSalary;
			subTotal = subTotal.add( oldDirBenefit );
			subTotal = subTotal.add( oldDirPurchase );
			subTotal = subTotal.add( oldDirMatSup );
			subTotal = subTotal.add( oldDirOther );
			subTotal = subTotal.add( oldDirCapital );
			line2.setAmt1( subTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			// Function lines put the sI amount in amt2 and the dI amount in amt3. Because func is
			// set and is not 5000, setCalcFields sets tot = amt1 + amt2 + amt3; for example, amt2
			// 300 and amt3 200 give tot 500.
			line2 = new ReportBean2();
			line2.setFunc("6100");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI6100.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI6100.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("6200");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI6200.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI6200.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("6300");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI6300.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI6300.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("6400");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI6400.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI6400.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("6500");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI6500.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI6500.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			// 7100, 7200 and 7500 carry only a dI amount and 7300 only an sI amount, matching the
			// fields SortBean has; the other column stays 0.
			line2 = new ReportBean2();
			line2.setFunc("7100");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt3(oldDI7100.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7200");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt3(oldDI7200.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7300");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7300.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7400");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7400.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI7400.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7500");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt3(oldDI7500.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7600");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7600.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI7600.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7700");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7700.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI7700.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7800");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7800.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI7800.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("7900");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI7900.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI7900.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("8100");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI8100.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI8100.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			line2 = new ReportBean2();
			line2.setFunc("8200");
			line2.setName(getFuncName(line2.getFunc()));
			line2.setAmt2(oldSI8200.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setAmt3(oldDI8200.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setCalcFields();
			line.setDetailAdd(line2);

			// School total: amt1 is the direct sum, amt2 the sum of the 13 sI amounts and amt3 the
			// sum of the 15 dI amounts. Each part is rounded separately and the name contains
			// Total, so tot, their sum, can differ slightly from oldTotal rounded. The school id
			// in the name is 0000 for the summary groups.
			line2 = new ReportBean2();
			line2.setName("   School Total " + line.getSchool());
			subTotal = oldDirSalary;
			subTotal = subTotal.add( oldDirBenefit );
			subTotal = subTotal.add( oldDirPurchase );
			subTotal = subTotal.add( oldDirMatSup );
			subTotal = subTotal.add( oldDirOther );
			subTotal = subTotal.add( oldDirCapital );
			line2.setAmt1( subTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );

			subTotal = oldSI6100;
			subTotal = subTotal.add( oldSI6200 );
			subTotal = subTotal.add( oldSI6300 );
			subTotal = subTotal.add( oldSI6400 );
			subTotal = subTotal.add( oldSI6500 );
			subTotal = subTotal.add( oldSI7300 );
			subTotal = subTotal.add( oldSI7400 );
			subTotal = subTotal.add( oldSI7600 );
			subTotal = subTotal.add( oldSI7700 );
			subTotal = subTotal.add( oldSI7800 );
			subTotal = subTotal.add( oldSI7900 );
			subTotal = subTotal.add( oldSI8100 );
			subTotal = subTotal.add( oldSI8200 );
			line2.setAmt2( subTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );

			subTotal = oldDI6100;
			subTotal = subTotal.add( oldDI6200 );
			subTotal = subTotal.add( oldDI6300 );
			subTotal = subTotal.add( oldDI6400 );
			subTotal = subTotal.add( oldDI6500 );
			subTotal = subTotal.add( oldDI7100 );
			subTotal = subTotal.add( oldDI7200 );
			subTotal = subTotal.add( oldDI7400 );
			subTotal = subTotal.add( oldDI7500 );
			subTotal = subTotal.add( oldDI7600 );
			subTotal = subTotal.add( oldDI7700 );
			subTotal = subTotal.add( oldDI7800 );
			subTotal = subTotal.add( oldDI7900 );
			subTotal = subTotal.add( oldDI8100 );
			subTotal = subTotal.add( oldDI8200 );
			line2.setAmt3( subTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() );
			line2.setCalcFields();
			line.setDetailAdd( line2 );

			reportData.add( line );
		}
	}
	/**
	 * Moves the group key to rcd down from the break level. Level 4 or more copies year, fund,
	 * table and school, level 3 copies fund and below, level 2 copies table and school, and level
	 * 1 copies school only. Keys above the level are left as they are, which holds because
	 * checkGroupBreak returns a low level only when those keys already match. For any level of 1
	 * or more it then opens a new ReportBean and zeroes the accumulators.
	 */
	public void processGroupChanges( int breakLevel, SortBean rcd )
	{
		if ( breakLevel >= 4 )
			this.prevYear = rcd.getFiscalYear(  );
		if ( breakLevel >= 3)
			this.prevFund = rcd.getFund();
		if ( breakLevel >= 2 )
			this.prevTable = rcd.getTable();
		if ( breakLevel >= 1 )
		{
			this.prevSchool = rcd.getSchool();
			line = new ReportBean();
			line.setFund( rcd.getFund() );
			line.setTable( rcd.getTable() );
			// The description comes from the code table loaded by year and table id; when none is
			// found, Unknown is shown.
			CodeTable table = CodeTable.load(rcd.getFiscalYear(), rcd.getTable());
			if ( table == null)
			{
				line.setTableDescription( "Unknown" );
			}
			else
			{
				line.setTableDescription( table.getName() );
			}
			// Table 00000 is the fund-summary key set in loadReportWork, so its description is
			// overridden with Total Page whatever the lookup returned.
			if ( rcd.getTable().equals( "00000" ))
			{
				line.setTableDescription("Total Page");
			}
			line.setSchool( this.prevSchool);
			// The school description comes from the School loaded by year and school id, with
			// Unknown when none is found; the 0000 summary key gets its description this way too.
			School school = School.load(rcd.getFiscalYear(), rcd.getSchool());
			if ( school == null) 
			{
				line.setSchoolDescription("Unknown");
			}
			else
			{
				line.setSchoolDescription( school.getName() );
			}

			// Zeroes every accumulator so the first record of the new group, added right after
			// this call in fillReport, starts from nothing.
			oldDirSalary = BigDecimal.ZERO;
			oldDirBenefit = BigDecimal.ZERO;
			oldDirPurchase = BigDecimal.ZERO;
			oldDirMatSup = BigDecimal.ZERO;
			oldDirOther = BigDecimal.ZERO;
			oldDirCapital = BigDecimal.ZERO;
			oldSI6100 = BigDecimal.ZERO;
			oldSI6200 = BigDecimal.ZERO;
			oldSI6300 = BigDecimal.ZERO;
			oldSI6400 = BigDecimal.ZERO;
			oldSI6500 = BigDecimal.ZERO;
			oldSI7300 = BigDecimal.ZERO;
			oldSI7400 = BigDecimal.ZERO;
			oldSI7600 = BigDecimal.ZERO;
			oldSI7700 = BigDecimal.ZERO;
			oldSI7800 = BigDecimal.ZERO;
			oldSI7900 = BigDecimal.ZERO;
			oldSI8100 = BigDecimal.ZERO;
			oldSI8200 = BigDecimal.ZERO;
			oldDI6100 = BigDecimal.ZERO;
			oldDI6200 = BigDecimal.ZERO;
			oldDI6300 = BigDecimal.ZERO;
			oldDI6400 = BigDecimal.ZERO;
			oldDI6500 = BigDecimal.ZERO;
			oldDI7100 = BigDecimal.ZERO;
			oldDI7200 = BigDecimal.ZERO;
			oldDI7400 = BigDecimal.ZERO;
			oldDI7500 = BigDecimal.ZERO;
			oldDI7600 = BigDecimal.ZERO;
			oldDI7700 = BigDecimal.ZERO;
			oldDI7800 = BigDecimal.ZERO;
			oldDI7900 = BigDecimal.ZERO;
			oldDI8100 = BigDecimal.ZERO;
			oldDI8200 = BigDecimal.ZERO;
			oldTotal = BigDecimal.ZERO;


		}
	}
	/**
	 * Reads the ReportWork rows of rqtYear, keeps those passing selectReportWork and adds up to
	 * three records per row. The database ordering does not decide the report order, because
	 * fillReport sorts the collection afterwards.
	 */
	public void loadReportWork( Collection<SortBean> data )
	{
		Database db = null;
		Result<ReportWork> result = null;
		try
		{
			db = DataBaseUtil.getDBManager().getDatabase();
			// The year is passed as a bind parameter; the :name tokens refer to ReportWork
			// properties.
			result = db.queryObject( ReportWork.class,
					"where :year = ? order by :fund, :tableNbr, :school, :pgm", new Object[]{ this.rqtYear });
			for ( ReportWork dbData : result )
			{
				if ( selectReportWork( dbData ))
				{
					SortBean rcd = new SortBean( dbData );
					// With summary Y the per-school detail record is left out, so only the 0000
					// school summaries and the 00000 fund summaries reach the report.
					if ( !this.rqtSummary.equalsIgnoreCase("Y") )
					{
						data.add( rcd );
					}
					// The copy with school 0000 makes all schools of one year, fund and table fall
					// into one group, a table-level total. The second copy also sets table 00000,
					// so every table of a fund groups into the fund-level Total Page. A row for
					// fund 100, table 12 and school 0031 yields the keys (100,12,0031),
					// (100,12,0000) and (100,00000,0000).
					SortBean rcd0000 = new SortBean( rcd );
					rcd0000.setSchool( "0000" );
					data.add( rcd0000 );
					SortBean rcdFund = new SortBean( rcd0000 );
					rcdFund.setTable( "00000" );
					data.add( rcdFund );
				}
			}
		}
		catch( Exception e )
		{
			// Any failure while querying or iterating adds a marker record with table **Fatal**
			// and school **Error**, so the report prints a group under those keys instead of
			// failing. Records added before the failure stay in data.
			data.add( new SortBean( "**Fatal**", "**Error**", " - " + e.toString() ));
		}
		finally
		{
			// Closes the result before the database, each in its own try, so a failing result
			// close still lets the database close.
			try { if ( result != null ) result.close(); } catch( Exception e ) {}
			try { if ( db != null ) db.close(); } catch( Exception e ) {}
		}
	}

	/**
	 * Applies the request filters. The fund must match exactly, while the table and school ids
	 * need only contain the filter text, so a table filter of 1 keeps tables 1, 10 and 21. A blank
	 * filter skips its test, and rows on table 99999 are always dropped. A row whose table or
	 * school OID is not in the map has an empty id, which fails any non-blank table or school
	 * filter.
	 */
	private boolean selectReportWork( ReportWork dbData )
	{
		if ( this.rqtFund.trim().length() > 0 &&
				!dbData.getFund().equals(this.rqtFund)) return false;
		if ( this.rqtTable.trim().length() > 0 &&
				!getTableValue(dbData.getTableNbr() ).contains( this.rqtTable )) return false;
		if ( this.rqtSchl.trim().length() > 0 &&
				!getSchoolValue(dbData.getSchool() ).contains( this.rqtSchl )) return false;
		if (getTableValue(dbData.getTableNbr()).equals("99999")) return false;
		return true;
	}

	/**
	 * One group of the report: fund, table and school ids with their descriptions, plus the
	 * ordered detail lines the template iterates. processGroupChanges sets the ids and
	 * descriptions. schoolDescription starts as Unknown and tableDescription starts empty, except
	 * for the no-data bean.
	 */
	public class ReportBean
	{
		private String fund = "";
		private String table = "";
		private String tableDescription = "";
		private String school = "";
		private String schoolDescription = "Unknown";
		private BigDecimal pct = new BigDecimal("000.0");
		/**
		 * The LinkedList keeps insertion order, so lines appear in the order processGroupTotals
		 * adds them.
		 */
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();

		public ReportBean(){}
		public ReportBean( String tableDescription )
		{
			this.tableDescription = tableDescription;
		}
		public String getFund()
		{
			return fund;
		}
		public void setFund( String fund )
		{
			this.fund = fund;
		}
		public String getTable()
		{
			return table;
		}
		public void setTable( String table )
		{
			this.table = table;
		}
		public String getTableDescription()
		{
			return tableDescription;
		}
		public void setTableDescription( String tableDescription )
		{
			this.tableDescription = tableDescription;
		}
		public String getSchool()
		{
			return school;
		}
		public void setSchool( String school )
		{
			this.school = school;
		}
		public String getSchoolDescription()
		{
			return schoolDescription;
		}
		public void setSchoolDescription( String schoolDescription )
		{
			this.schoolDescription = schoolDescription;
		}
		public BigDecimal getPct()
		{
			return pct;
		}
		public void setPct( BigDecimal pct )
		{
			this.pct = pct;
		}
		public Collection<ReportBean2> getDetail()
		{
			return detail;
		}
		public void setDetail( Collection<ReportBean2> detail )
		{
			this.detail = detail;
		}
		public void setDetailAdd( ReportBean2 line )
		{
			this.detail.add( line );
		}
	}

	/**
	 * One detail line: amt1 holds direct instruction amounts, amt2 the sI amounts and amt3 the dI
	 * amounts, each with its percentage of the group total. tot holds their sum on function and
	 * total lines.
	 */
	public class ReportBean2
	{
		private String func = "";
		private String name = "";
		private Long amt1 = (long) 0;
		private BigDecimal amt1Pct = new BigDecimal( 0 );
		private Long amt2 = (long) 0;
		private BigDecimal amt2Pct = new BigDecimal( 0 );
		private Long amt3 = (long) 0;
		private BigDecimal amt3Pct = new BigDecimal( 0 );
		private Long tot = (long) 0;

		public ReportBean2(){}
		public ReportBean2( String name )
		{
			this.name = name;
		}
		public String getFunc()
		{
			return func;
		}
		public void setFunc( String func )
		{
			this.func = func;
		}
		public String getName()
		{
			return name;
		}
		public void setName( String name )
		{
			this.name = name;
		}
		public Long getAmt1()
		{
			return amt1;
		}
		public void setAmt1( Long amt1 )
		{
			this.amt1 = amt1;
		}
		public BigDecimal getAmt1Pct()
		{
			return amt1Pct;
		}
		public void setAmt1Pct( BigDecimal amt1Pct )
		{
			this.amt1Pct = amt1Pct;
		}
		public Long getAmt2()
		{
			return amt2;
		}
		public void setAmt2( Long amt2 )
		{
			this.amt2 = amt2;
		}
		public BigDecimal getAmt2Pct()
		{
			return amt2Pct;
		}
		public void setAmt2Pct( BigDecimal amt2Pct )
		{
			this.amt2Pct = amt2Pct;
		}
		public Long getAmt3()
		{
			return amt3;
		}
		public void setAmt3( Long amt3 )
		{
			this.amt3 = amt3;
		}
		public BigDecimal getAmt3Pct()
		{
			return amt3Pct;
		}
		public void setAmt3Pct( BigDecimal amt3Pct )
		{
			this.amt3Pct = amt3Pct;
		}

		public Long getTot()
		{
			return tot;
		}
		public void setTot( Long tot )
		{
			this.tot = tot;
		}
		/**
		 * Must be called after the amounts are set. Each percentage is amount × 100 / oldTotal of
		 * the enclosing report, rounded HALF_UP to two decimals: amt2 250 with oldTotal 1000 gives
		 * 25.00. oldTotal is read when the line is built, while the closing group's accumulators
		 * are still in place, and a zero oldTotal gives 0 instead of a division error.
		 */
		public void setCalcFields()
		{
			if ( !amt1.equals( 0 ))
			{
				BigDecimal percent = new BigDecimal( amt1 );
				percent = percent.multiply( new BigDecimal( 100 ));
				if ( oldTotal.compareTo( BigDecimal.ZERO ) != 0 )
				{
					percent = percent.divide(oldTotal, 2, RoundingMode.HALF_UP);
				}
				else
				{
					percent = new BigDecimal( 0 );
				}
				this.amt1Pct = percent;
			}
			if ( !amt2.equals( 0 ))
			{
				BigDecimal percent = new BigDecimal( amt2 );
				percent = percent.multiply( new BigDecimal( 100 ));
				if ( oldTotal.compareTo( BigDecimal.ZERO ) != 0 )
				{
					percent = percent.divide(oldTotal, 2, RoundingMode.HALF_UP);
				}
				else
				{
					percent = new BigDecimal( 0 );
				}
				this.amt2Pct = percent;
			}
			if ( !amt3.equals( 0 ))
			{
				BigDecimal percent = new BigDecimal( amt3 );
				percent = percent.multiply( new BigDecimal( 100 ));
				if ( oldTotal.compareTo( BigDecimal.ZERO ) != 0 )
				{
					percent = percent.divide(oldTotal, 2, RoundingMode.HALF_UP);
				}
				else
				{
					percent = new BigDecimal( 0 );
				}
				this.amt3Pct = percent;
			}
			// tot is set for lines whose func is non-blank and not 5000, and for lines whose name
			// contains Total. The 5000 header and the direct lines without a func keep tot at 0.
			if (( !this.func.equals( "5000" ) && !this.func.trim().equals( "" ))
					|| this.name.contains("Total"))
			{
				this.tot = this.amt1 + this.amt2 + this.amt3;
			}
		}
	}
	/**
	 * Maps a function code to its display label. The direct instruction labels start with three
	 * spaces, which indents them under the Instruction header. Any other code returns Unknown:
	 * followed by the code, so 9000 gives Unknown: 9000.
	 */
	private String getFuncName( String func )
	{
		if ( func.equals( "5100" ) )
		{
			return "   Salaries";
		}
		if ( func.equals( "5200" ))
		{
			return "   Employee Benefits";
		}
		if ( func.equals( "5300" ))
		{
			return "   Purchashed Services";
		}
		if ( func.equals( "5500" ))
		{
			return "   Materials and Supplies";
		}
		if ( func.equals( "5600" ))
		{
			return "   Other Expenses";
		}
		if ( func.equals( "5700" ))
		{
			return "   Capital Outlay";
		}
		if ( func.equals( "6100" ))
		{
			return "Pupil Personnel";
		}
		if ( func.equals( "6200" ))
		{
			return "Instructional Media";
		}
		if ( func.equals( "6300" ))
		{
			return "Instruction and Curriculm Dev";
		}
		if ( func.equals( "6400" ))
		{
			return "Instructional Staff Training";
		}
		if ( func.equals( "7100" ))
		{
			return "Board";
		}
		if ( func.equals( "7200" ))
		{
			return "General Administration";
		}
		if ( func.equals( "7300" ))
		{
			return "School Administration";
		}
		if ( func.equals( "7400" ))
		{
			return "Facilities Acqusistion and Construction";
		}
		if ( func.equals( "7500" ))
		{
			return "Fiscal Services";
		}
		if ( func.equals( "7600" ))
		{
			return "Food Services";
		}
		if ( func.equals( "7700" ))
		{
			return "Central Services";
		}
		if ( func.equals( "7800" ))
		{
			return "Pupil Transportation";
		}
		if ( func.equals( "7900" ))
		{
			return "Operation of Plant";
		}
		if ( func.equals( "8100" ))
		{
			return "Maintenance of Plant";
		}
		if ( func.equals( "8200" ))
		{
			return "Administrative Technology Services";
		}
		if ( func.equals( "6500" ))
		{
			return "Instruction Related Technology";
		}
		return "Unknown: " + func;
	}

	/**
	 * Maps each FEFP row's OID to its id for rqtYear; a later row with the same OID replaces an
	 * earlier one in the map.
	 */
	private HashMap<Integer, String> getPgmList()
	{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<FEFP> data = FEFP.loadAllFEFPs( this.rqtYear );
		Iterator<FEFP> iter = data.iterator();
		while (iter.hasNext())
		{
			FEFP row = iter.next();
			list.put( row.getOID(), row.getId() );
		}
		return list;
	}
	/**
	 * Returns the id for the OID, or an empty string when the OID is absent or mapped to null.
	 */
	private String getPgmValue( Integer oid )
	{
		String value = "";
		if ( pgmList.get( oid ) != null )
		{
			value = pgmList.get( oid );
		}
		return value;
	}
	/**
	 * Creates and saves the 99999 code table for rqtYear when CodeTable.load finds none, and does
	 * nothing when it already exists. fillReport runs it before getTableList reads the year's
	 * tables.
	 */
	private void confirmSpecialTable()
	{
		CodeTable table99999 = CodeTable.load(this.rqtYear, "99999");
		if ( table99999 == null )
		{
			CodeTable newTable = new CodeTable();
			newTable.setYear( this.rqtYear );
			newTable.setId("99999");
			newTable.setName("Form 6 - System Table");
			newTable.setAbbr("Form 6");
			newTable.setFundType( "1" );
			newTable.save();
		}
	}
	/**
	 * Maps each code table's OID to its id for rqtYear. SortBean and selectReportWork turn
	 * ReportWork table OIDs into ids through this map.
	 */
	private HashMap<Integer, String> getTableList()
	{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<CodeTable> data = CodeTable.loadAllTables( this.rqtYear );
		Iterator<CodeTable> iter = data.iterator();
		while (iter.hasNext())
		{
			CodeTable row = iter.next();
			list.put( row.getOID(), row.getId() );
		}
		return list;
	}
	/**
	 * Returns the table id for the OID, or an empty string when it is missing. The SortBean
	 * constructor turns that empty string into Unknown, while selectReportWork tests it as it is.
	 */
	private String getTableValue( Integer oid )
	{
		String value = "";
		if ( tableList.get( oid ) != null )
		{
			value = tableList.get( oid );
		}
		return value;
	}
	/**
	 * Maps each school's OID to its id for rqtYear; SortBean and selectReportWork read school ids
	 * through this map.
	 */
	private HashMap<Integer, String> getSchoolList()
	{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		Collection<School> data = School.loadAllSchools( this.rqtYear );
		Iterator<School> iter = data.iterator();
		while (iter.hasNext())
		{
			School row = iter.next();
			list.put( row.getOID(), row.getId() );
		}
		return list;
	}
	/**
	 * Returns the school id for the OID, or an empty string when it is missing. The empty string
	 * fails any non-blank school filter and becomes Unknown in SortBean.
	 */
	private String getSchoolValue( Integer oid )
	{
		String value = "";
		if ( schoolList.get( oid ) != null )
		{
			value = schoolList.get( oid );
		}
		return value;
	}

}
