/*
 * Builds a cost-analysis report for one fiscal year as JasperReports beans: one ReportBean per
 * fund and school, each holding a ReportBean2 line per program plus a school "Total" line.
 * fillReport first loads OID-to-id lookup maps, then loadReportWork reads ReportWork rows, filters
 * them with selectReportWork and turns each one into a SortBean twice: once under its own school
 * and once under the summary school "0000". The sorted SortBeans go through a control-break loop,
 * where checkGroupBreak finds the break level, processGroupTotals writes the finished groups using
 * the prev* keys and running totals, and processGroupChanges then moves those keys on and resets
 * the totals. ReportBean2.setCalcFields derives the totals, the salary per staff and the indirect
 * percentages, and flags lines against limits held in Install.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.ReportSequence;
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

public class CostAnalysis extends Report 
	{
	String rqtDistrict = Properties.district;
	String rqtYear = "";	
	String rqtFund = "";
	String rqtSchl = "";
	String rqtCSV = "";
	
	/**
	 * Lookup maps keyed by database OID. Each is filled once at the start of fillReport and read
	 * while rows are converted and filtered.
	 */
	Map<Integer,String> pgmList = new HashMap<Integer, String>();
	Map<Integer,String> tableList = new HashMap<Integer, String>();
	Map<Integer,String> schoolList = new HashMap<Integer, String>();
	Map<Integer,String> rprtSeqList = new HashMap<Integer, String>();
	/**
	 * Staff summed per program OID over all schools. It is used only for the "0000" summary lines.
	 */
	Map<Integer,BigDecimal> staff0000 = new HashMap<Integer, BigDecimal>();
	Install install;
	
	Boolean reportWorkFlag = false;
	Boolean attributeBaseFlag = false;
	Boolean revenueFlag = false;
	
	BigDecimal ctrNonAdultFte = BigDecimal.ZERO;
	
	/**
	 * Running totals for the current program group, kept unrounded. They are reset on every
	 * level-1 break and rounded only when written to a ReportBean2.
	 */
	BigDecimal totPgmDirSalary = BigDecimal.ZERO;	
	BigDecimal totPgmDirBenefit = BigDecimal.ZERO;
	BigDecimal totPgmDirPurchase = BigDecimal.ZERO;
	BigDecimal totPgmDirMatSup = BigDecimal.ZERO;
	BigDecimal totPgmDirOther = BigDecimal.ZERO;
	BigDecimal totPgmDirCapital = BigDecimal.ZERO;
	BigDecimal totPgmSchlIndirect = BigDecimal.ZERO;
	BigDecimal totPgmDistIndirect = BigDecimal.ZERO;
	
	BigDecimal totSeqDirSalary = BigDecimal.ZERO;	
	BigDecimal totSeqDirBenefit = BigDecimal.ZERO;
	BigDecimal totSeqDirPurchase = BigDecimal.ZERO;
	BigDecimal totSeqDirMatSup = BigDecimal.ZERO;
	BigDecimal totSeqDirOther = BigDecimal.ZERO;
	BigDecimal totSeqDirCapital = BigDecimal.ZERO;
	BigDecimal totSeqSchlIndirect = BigDecimal.ZERO;
	BigDecimal totSeqDistIndirect = BigDecimal.ZERO;
	
	/**
	 * Unrounded school grand total and staff total. They build up over the program groups and are
	 * reset on each level-2 break.
	 */
	BigDecimal totSchlTotal = BigDecimal.ZERO;
	BigDecimal totSchlStaff = BigDecimal.ZERO;
	
	/**
	 * The school line being filled and its latest detail line. processGroupChanges replaces line
	 * at each school break; processGroupTotals adds details to it and hands it to the report data.
	 */
	ReportBean line = new ReportBean();
	ReportBean2 line2 = new ReportBean2();
	
	/**
	 * Key values of the group now open. The totals code reads them before processGroupChanges
	 * overwrites them.
	 */
	String prevYear = "";
	String prevFund = "";
	String prevSchool = "";
	Boolean prevCharter = false;
	String prevSequence = "";
	String prevPgm = "";

	CodeTable table99999;
	
	/**
	Constructor 
	*/
	public CostAnalysis(UserSession pWrkSession, String pWrkReport, String pWrkFund, String pWrkSchl, String pWrkCSV)
		{
		// Report title and template folder for the framework base class; the CSV flag is also
		// passed on.
		super(pWrkReport, "Cost Analysis", "CostDistributionReports", pWrkSession, "", pWrkCSV);
		// The fiscal year comes from the session, not from a parameter, so every lookup below is
		// for the session's year.
		rqtYear = pWrkSession.getYear();
		rqtFund = pWrkFund;
		rqtSchl = pWrkSchl;
		rqtCSV = pWrkCSV;
		} 
	
	/**
	 * The lookup maps must be loaded before loadReportWork, because selectReportWork and the
	 * SortBean constructor read tableList, schoolList and pgmList. An empty result gives a single
	 * "No Data to Process" line and no totals.
	 */
	public JasperPrint fillReport(ServletContext ctx, JasperReport reportTemplate, Map<String,Object> parameters)
		throws JRException
		{
		System.out.println("Cost Analysis");
		install = Install.load(rqtYear);
		// Runs before table99999 is loaded, so the lookup also finds a system table created in
		// this same run.
		confirmSpecialTable();
		table99999 = CodeTable.load(rqtYear, "99999");

		pgmList = getPgmList();
		schoolList = getSchoolList();
		tableList = getTableList();	
		rprtSeqList = getSequenceList();
		staff0000 = getStaffList();
		
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		
		loadReportWork(data);
		
		System.out.println("Sort");
		// The sort sets the grouping order of year, fund, school and program; the database order
		// is not used for grouping.
		Collections.sort(data);
		
		Iterator<SortBean> iter = data.iterator();
		
		if (!iter.hasNext())
			{
			ReportBean line = new ReportBean();
			line.setSchoolDescription("No Data to Process");
			reportData.add(line);
			}
		
		Boolean alpha = false;
		while (iter.hasNext())
			{
			SortBean rcd = iter.next();

			// The first record only primes the group keys (level 99 sets all four).
			// checkGroupBreak then returns 0 for it, so no empty group is written out before any
			// data has been added.
			if (!alpha)
				{
				alpha = true;
				processGroupChanges(99, rcd);
				}
			
			int breakLevel = checkGroupBreak(rcd);
			// Totals must run before changes, because processGroupTotals reads prevPgm and
			// prevSchool, which processGroupChanges then replaces with the current record's
			// values.
			if (breakLevel > 0)
				{
				processGroupTotals(breakLevel, reportData, rcd);
				processGroupChanges(breakLevel, rcd);
				}
			
			// The amounts are added after the break handling, so the current record goes into the
			// newly opened group and not the one just closed.
			totPgmDirSalary = totPgmDirSalary.add(rcd.getDirSalary());
			totPgmDirBenefit = totPgmDirBenefit.add(rcd.getDirBenefit());
			totPgmDirPurchase = totPgmDirPurchase.add(rcd.getDirPurchase());
			totPgmDirMatSup = totPgmDirMatSup.add(rcd.getDirMatSup());
			totPgmDirOther = totPgmDirOther.add(rcd.getDirOther());
			totPgmDirCapital = totPgmDirCapital.add(rcd.getDirCapital());
			totPgmSchlIndirect = totPgmSchlIndirect.add(rcd.getSchlIndirect());
			totPgmDistIndirect = totPgmDistIndirect.add(rcd.getDistIndirect());
			}
		
		// Closes the last program and school groups. The empty SortBean is passed only to fill the
		// parameter.
		if (alpha)
			processGroupTotals(99, reportData, new SortBean());
		
		return JasperFillManager.fillReport(
				reportTemplate, parameters, 
				new JRBeanCollectionDataSource(reportData));
		}

	/**
	 * Returns how many group levels changed: 4 for a new year, 3 for a new fund, 2 for a new
	 * school, 1 for a new program and 0 for none. Each outer key is repeated in the inner tests,
	 * so a change to an outer key raises every inner level too. For example, the same year and
	 * fund with a new school makes the first two tests true, which gives 2.
	 */
	private int checkGroupBreak(SortBean rcd)
		{
		int level = 0;
		
		if (!prevYear.equals(rcd.getFiscalYear()) ||
				!prevFund.equals(rcd.getFund()) ||
				!prevSchool.equals(rcd.getSchool()) ||
				!prevPgm.equals(rcd.getPgm()))
			level++;
		
		if (!prevYear.equals(rcd.getFiscalYear()) ||
				!prevFund.equals(rcd.getFund()) ||
				!prevSchool.equals(rcd.getSchool()))
			level++;		
				
		if (!prevYear.equals(rcd.getFiscalYear()) ||
				!prevFund.equals(rcd.getFund()))
			level++;	
				
		if (!prevYear.equals(rcd.getFiscalYear()))
			level++;		
		
		return level;		
		}
	
	/**
	 * Level 1 or higher writes the closing program's line into the current school line. Level 2 or
	 * higher also adds the school's Total line and passes the school line to reportData. Level 3
	 * or 4 needs no extra work here, because a school line is already finished at level 2.
	 */
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData, SortBean rcd)
		{	
		BigDecimal staff = BigDecimal.ZERO;
		
		if (breakLevel >= 1)
			{
			line2 = new ReportBean2();
			line2.setPgm(prevPgm);
			// Each amount is rounded half-up to whole units. The setters then cap it at
			// 9999999999.
			line2.setDirSalary(totPgmDirSalary.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirBenefit(totPgmDirBenefit.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirPurchase(totPgmDirPurchase.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirMatSup(totPgmDirMatSup.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirOther(totPgmDirOther.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDirCapital(totPgmDirCapital.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchlIndirect(totPgmSchlIndirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setDistIndirect(totPgmDistIndirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			
			// For a real school the staff comes from the AttributeBase of that school and program.
			// It stays zero if the school, the program or the attribute row cannot be found.
			if (!prevSchool.equals("0000"))
				{
				School schoolWrk = School.load(rqtYear, prevSchool);
				FEFP fefpWrk = FEFP.load(rqtYear, prevPgm);

				if (schoolWrk != null && fefpWrk != null)
					{
					AttributeBase attributeBase2 = AttributeBase.load(rqtYear, schoolWrk.getOID(), fefpWrk.getOID());
					if (attributeBase2 != null)
						staff = attributeBase2.getStaff();
					}
				
				// Program "121" is reported under "120", so its staff is added to that line.
				FEFP fefp121 = prevPgm.equals("120") ? FEFP.load(rqtYear, "121") : null;
				if (schoolWrk != null && fefp121 != null)
					{
					AttributeBase attributeBase121 = AttributeBase.load(rqtYear, schoolWrk.getOID(), fefp121.getOID());
					if (attributeBase121 != null)
						staff = staff.add(attributeBase121.getStaff());
					}
				}
			else
				{
				// The "0000" summary uses the per-program staff summed across all schools in
				// staff0000, so its staff matches the sum over the individual schools.
				FEFP fefpWrk = FEFP.load(rqtYear, prevPgm);
				if (fefpWrk != null)
					{
					staff = getStaffValue(fefpWrk.getOID());
					}
				// Program "121" rows were mapped to "120" in getPgmValue, so the staff for 121
				// must be added here as well to match the merged amounts.
				if (prevPgm.equals("120"))
					{
					FEFP fefp121 = FEFP.load(rqtYear, "121");
					if (fefp121 != null)
						staff = staff.add(getStaffValue(fefp121.getOID()));
					}
				}
			
			line2.setStaff(staff);
			// Must follow setStaff, because the salary-per-staff figure and the error flags depend
			// on it.
			line2.setCalcFields();
			line.setDetailAdd(line2);
			
			// accumulate school grand total
			totSchlTotal = totSchlTotal.add(totPgmDirSalary);
			// The school total adds the unrounded program totals and is rounded once at the end.
			// So it can differ from the sum of the rounded program lines: two programs of 0.5 each
			// show 1 and 1, while the Total shows 1.
			totSchlTotal = totSchlTotal.add(totPgmDirBenefit);
			totSchlTotal = totSchlTotal.add(totPgmDirPurchase);
			totSchlTotal = totSchlTotal.add(totPgmDirMatSup);
			totSchlTotal = totSchlTotal.add(totPgmDirOther);
			totSchlTotal = totSchlTotal.add(totPgmDirCapital);
			totSchlTotal = totSchlTotal.add(totPgmSchlIndirect);
			totSchlTotal = totSchlTotal.add(totPgmDistIndirect);
			totSchlStaff = totSchlStaff.add(staff);
			}
		
		if (breakLevel >= 2)
			{
			line2 = new ReportBean2();
			line2.setPgm("Total");
			line2.setTotal(totSchlTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setStaff(totSchlStaff);
			line.setDetailAdd(line2);	
			reportData.add(line);
			}
		}
	
	/**
	 * Opens new groups from the current record, from the outermost level changed down to the
	 * program level. It must be called after processGroupTotals for the same break.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd)
		{
		if (breakLevel >= 4)
			{
			prevYear = rcd.getFiscalYear(); 
			}
		
		if (breakLevel >= 3)
			{
			prevFund = rcd.getFund();
			}
		
		if (breakLevel >= 2)
			{
			prevSchool = rcd.getSchool();
			// A fresh ReportBean per school. The previous one has already been added to reportData
			// by processGroupTotals at level 2.
			line = new ReportBean();
			line.setFund(rcd.getFund());
			
			// Fund codes not listed here keep the bean's default description "Unknown".
			if (rcd.getFund().equals("1"))
				line.setFundDescription("General Fund");	
			if (rcd.getFund().equals("4"))
				line.setFundDescription("Special Revenue Fund");	
			if (rcd.getFund().equals("5"))
				line.setFundDescription("State Fiscal Stabilization Fund");	
			if (rcd.getFund().equals("6")) 			
				line.setFundDescription("Targeted ARRA Stimulus Fund");	
			if (rcd.getFund().equals("7")) 			
				line.setFundDescription("Other ARRA Stimulus Grants");	
			if (rcd.getFund().equals("8")) 			
				line.setFundDescription("Race to the Top");	
			if (rcd.getFund().equals("9")) 			
				line.setFundDescription("Education Jobs Act");					
			
			line.setSchool(rcd.getSchool());
			
			// The summary school "0000" gets a name only if School.load finds a school with that
			// id; otherwise it is shown as "Unknown".
			School school = School.load(rqtYear, rcd.getSchool());
			if (school == null)
				{
				line.setSchoolDescription("Unknown");
				}
			else
				{
				line.setSchoolDescription(school.getName());
				}
			
			totSchlTotal = BigDecimal.ZERO;
			totSchlStaff = BigDecimal.ZERO;
			}
		
		if (breakLevel >= 1)
			{
			prevPgm = rcd.getPgm();
			
			// Program totals restart at zero for every new program, including at the start of a
			// new school or fund.
			totPgmDirSalary = BigDecimal.ZERO;
			totPgmDirBenefit = BigDecimal.ZERO;
			totPgmDirPurchase = BigDecimal.ZERO;
			totPgmDirMatSup = BigDecimal.ZERO;
			totPgmDirOther = BigDecimal.ZERO;
			totPgmDirCapital = BigDecimal.ZERO;
			totPgmSchlIndirect = BigDecimal.ZERO;
			totPgmDistIndirect = BigDecimal.ZERO;
			}
		}
	
	/**
	 * Adds one SortBean per selected ReportWork row of the requested year, plus a copy under
	 * school "0000". Any exception ends the load and adds a single marker record with fund
	 * "**Fatal**" and school "**Error**", so the failure shows as its own group in the report.
	 */
	public void loadReportWork(Collection<SortBean> data)
		{
		Database db = null;
		Result<ReportWork> result = null;
		try
			{
			db = DataBaseUtil.getDBManager().getDatabase();
			// The year is bound as a query parameter. The ordering is later replaced by the
			// Collections.sort in fillReport.
			result = db.queryObject(ReportWork.class, "where :year = ? order by :fund, :tableNbr, :school, :pgm",
					new Object[] { rqtYear });
			
			Iterator<ReportWork> iter = result.iterator();
			while (iter.hasNext())
				{
				ReportWork dbData = iter.next();
				
				if (selectReportWork(dbData))
					{
					SortBean rcd = new SortBean(dbData);
					data.add(rcd);
					
					// duplicate each row under school "0000" for the district-wide summary
					SortBean rcd0000 = new SortBean(rcd);
					rcd0000.setSchool("0000");
					data.add(rcd0000);
					}
				}
			
			}
		catch (Exception e)
			{
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));	
			}
		finally
			{
			// The result and the database are closed separately and their close errors are
			// ignored, so a failing result close still lets the database close.
			try
				{
				if (result != null)
					result.close();
				}
			catch (Exception e)
				{
				}
			try
				{
				if (db != null)
					db.close();
				}
			catch (Exception e)
				{
				}
			}
		}
	
	/**
	 * A filter is applied only when its request value is non-blank. Fund and school use substring
	 * matching, so a requested fund "1" also keeps fund "10". Rows whose code table is one of the
	 * system tables 99999 or 99998 are always dropped.
	 */
	private boolean selectReportWork(ReportWork dbData)
		{
		if ((rqtFund.trim().length() > 0) && (!dbData.getFund().trim().contains(rqtFund)))
			return false;
		
		if ((rqtSchl.trim().length() > 0) && (!getSchoolValue(dbData.getSchool()).contains(rqtSchl)))
			return false;
		
		if (getTableValue(dbData.getTableNbr()).equals("99999"))
			return false; 
	
		if (getTableValue(dbData.getTableNbr()).equals("99998"))
			return false;					
		
		return true;
		}
	
	/**
	 * One report row per fund and school. detail holds the program lines in the order they were
	 * closed, with the Total line last.
	 */
	public class ReportBean
		{
		private String fund = "";
		private String fundDescription = "Unknown";
		private String school = "";
		private String schoolDescription = "Unknown";
		
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		
		public ReportBean()
			{
			}
		
		public ReportBean(String description)
			{
			schoolDescription = description;
			}
		
		public String getFund() {
			return fund;
		}
		public void setFund(String fund) {
			this.fund = fund;
		}
		public String getFundDescription() {
			return fundDescription;
		}
		public void setFundDescription(String fundDescription) {
			this.fundDescription = fundDescription;
		}
		public String getSchool() {
			return school;
		}
		public void setSchool(String school) {
			this.school = school;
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
	
	/**
	 * One program line, or a "Total" line. Amounts are whole units, staff is decimal, and the
	 * percent and error fields are filled only by setCalcFields.
	 */
	public class ReportBean2
		{
		private String pgm = "";
		private Long dirSalary = 0L;
		private Long dirBenefit = 0L;
		private Long dirPurchase = 0L;
		private Long dirMatSup = 0L;
		private Long dirOther = 0L;
		private Long dirCapital = 0L;
		private Long schlIndirect = 0L;
		private Long distIndirect = 0L;
		private Long total = 0L;
		private BigDecimal staff = BigDecimal.ZERO;
		private Long staffSalary = 0L;
		private Long totalInd = 0L;
		private Long distInd = 0L;
		private String msg = "";
		private Boolean errStaffSalary = false;
		private Boolean errTotalInd = false;
		private Boolean errDistInd = false;
		
		public ReportBean2()
			{
			}
		
		public ReportBean2(String pgmCode)
			{
			pgm = pgmCode;
			}
		
		public String getPgm() {
			return pgm;
		}
		public void setPgm(String pgm) {
			this.pgm = pgm;
		}
		public Long getDirSalary() {
			return dirSalary;
		}
		
		public void setDirSalary(Long dirSalary) {
			// Values above 9999999999 are stored as that cap. There is no lower bound, so negative
			// amounts pass through unchanged; the other Long amount setters follow the same rule.
			if (dirSalary.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirSalary = new Long("9999999999");
			else
				this.dirSalary = dirSalary;
		}
		
		public Long getDirBenefit() {
			return dirBenefit;
		}
		public void setDirBenefit(Long dirBenefit) {
			if (dirBenefit.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirBenefit = new Long("9999999999");
			else
				this.dirBenefit = dirBenefit;
			}
		public Long getDirPurchase() {
			return dirPurchase;
		}
		public void setDirPurchase(Long dirPurchase) {
			if (dirPurchase.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirPurchase = new Long("9999999999");
			else
				this.dirPurchase = dirPurchase;		
			}
		public Long getDirMatSup() {
			return dirMatSup;
		}
		public void setDirMatSup(Long dirMatSup) {
			if (dirMatSup.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirMatSup = new Long("9999999999");
			else
				this.dirMatSup = dirMatSup;			
			}
		public Long getDirOther() {
			return dirOther;
		}
		public void setDirOther(Long dirOther) {
			if (dirOther.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirOther = new Long("9999999999");
			else
				this.dirOther = dirOther;	
			}
		public Long getDirCapital() {
			return dirCapital;
		}
		public void setDirCapital(Long dirCapital) {
			if (dirCapital.compareTo(new Long("9999999999")) == 1) // greater than
				this.dirCapital = new Long("9999999999");
			else
				this.dirCapital = dirCapital;
			}
		public Long getSchlIndirect() {
			return schlIndirect;
		}
		public void setSchlIndirect(Long schlIndirect) {
			if (schlIndirect.compareTo(new Long("9999999999")) == 1) // greater than
				this.schlIndirect = new Long("9999999999");
			else
				this.schlIndirect = schlIndirect;
			}
		public Long getDistIndirect() {
			return distIndirect;
		}
		public void setDistIndirect(Long distIndirect) {
			if (distIndirect.compareTo(new Long("9999999999")) == 1) // greater than
				this.distIndirect = new Long("9999999999");
			else
				this.distIndirect = distIndirect;
			}
		public Long getTotal() {
			return total;
		}
		public void setTotal(Long total) {
			if (total.compareTo(new Long("9999999999")) == 1) // greater than
				this.total = new Long("9999999999");
			else
				this.total = total;
			}
		public BigDecimal getStaff() {
			return staff;
		}
		public void setStaff(BigDecimal staff) {
			// Staff is capped at 999999999.99, keeping its decimal places.
			if (staff.compareTo(new BigDecimal("999999999.99")) == 1) // greater than
				this.staff = new BigDecimal("999999999.99");
			else
				this.staff = staff;
			}
		public Long getStaffSalary() {
			return staffSalary;
		}
		public void setStaffSalary(Long staffSalary) {
			if (staffSalary.compareTo(new Long("9999999999")) == 1) // greater than
				this.staffSalary = new Long("9999999999");
			else
				this.staffSalary = staffSalary;
			}
		public Long getTotalInd() {
			return totalInd;
		}
		public void setTotalInd(Long totalInd) {
			// Percentages above 999 are stored as 999.
			if (totalInd > 999L) // greater than
				this.totalInd = 999L;
			else
				this.totalInd = totalInd;
			}
		public Long getDistInd() {
			return distInd;
		}
		public void setDistInd(Long distInd) {
			if (distInd > 999L) // greater than
				this.distInd = 999L;
			else
				this.distInd = distInd;
			}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public Boolean getErrStaffSalary() {
			return errStaffSalary;
		}
		public void setErrStaffSalary(Boolean errStaffSalary) {
			this.errStaffSalary = errStaffSalary;
		}
		public Boolean getErrTotalInd() {
			return errTotalInd;
		}
		public void setErrTotalInd(Boolean errTotalInd) {
			this.errTotalInd = errTotalInd;
		}
		public Boolean getErrDistInd() {
			return errDistInd;
		}
		public void setErrDistInd(Boolean errDistInd) {
			this.errDistInd = errDistInd;
		}
		
		/**
		 * Derives total, salary per staff, the indirect percentages and the error flags from the
		 * stored amounts and staff. The amounts and staff must be set first. Totals are built from
		 * the already-capped Long values.
		 */
		public void setCalcFields()
			{
			BigDecimal staffToSalary = BigDecimal.ZERO;
			Long calculate = 0L;
			
			calculate = getDirSalary() + getDirBenefit() + getDirPurchase() + getDirMatSup() + getDirOther() + getDirCapital() + getSchlIndirect() + getDistIndirect();
			setTotal(calculate);
			
			if (getStaff().compareTo(BigDecimal.ZERO) != 0)
				{
				// The dividend has scale 0, so the quotient is rounded half-up to whole units. For
				// example, 120000 salary over 2.5 staff gives 48000. Zero staff leaves the result
				// at 0 instead of dividing by zero.
				staffToSalary = new BigDecimal(getDirSalary().longValue());
				staffToSalary = staffToSalary.divide(getStaff(), RoundingMode.HALF_UP);
				}
			setStaffSalary(staffToSalary.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());

			calculate = getSchlIndirect() + getDistIndirect();
			if (getTotal().longValue() == 0L)
				calculate = 0L;
			else
				calculate = calculate*100L/getTotal();
			setTotalInd(calculate);
			
			calculate = getDistIndirect();
			if (getTotal().longValue() == 0L)
				calculate = 0L;
			else
				calculate = calculate*100L/getTotal();
			setDistInd(calculate);
			
			// install is the outer report's field. If Install.load returned null, a default
			// Install is created here and its limits are used.
			if (install == null)
				install = new Install();
			// Salary per staff is flagged when it falls outside the inclusive low-to-high range.
			// The two percentages are flagged only when they are strictly above their limits.
			if (getStaffSalary() < install.getCostSalaryLow().longValue() || 
					getStaffSalary() > install.getCostSalaryHigh().longValue())
				setErrStaffSalary(true);
			
			if (getTotalInd() > install.getCostIndirect().longValue())
				setErrTotalInd(true);
			
			if (getDistInd() > install.getCostDistrict().longValue())
				setErrDistInd(true);
			
			if (getErrStaffSalary() || getErrTotalInd() || getErrDistInd())
				setMsg("ERR");
			}
		}
	
	/**
	 * Sums staff per program OID over every AttributeBase of the year, across all schools. The
	 * first row for a program sets the value, and later rows add to it.
	 */
	private HashMap<Integer, BigDecimal> getStaffList()
		{
		HashMap<Integer, BigDecimal> list = new HashMap<Integer, BigDecimal>();
		
		BigDecimal current = BigDecimal.ZERO;
		
		Collection<AttributeBase> data = AttributeBase.loadAllAttributeBases(rqtYear);
		Iterator<AttributeBase> iter = data.iterator();
		while (iter.hasNext())
			{
			AttributeBase row = iter.next();
			if (!list.containsKey(row.getPgm()))
				list.put(row.getPgm(), row.getStaff());
			else
				{
				current = list.get(row.getPgm());
				list.put(row.getPgm(), row.getStaff().add(current));
				}
			}
		
		return list;
		}
	
	/**
	 * Returns zero for a program with no attribute rows, so the "0000" staff stays a number.
	 */
	private BigDecimal getStaffValue(Integer oid)
		{
		BigDecimal value = BigDecimal.ZERO;
		if (staff0000.get(oid) != null)
			value = staff0000.get(oid);

		return value;
		}

	private HashMap<Integer, String> getPgmList()
		{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		
		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
		Iterator<FEFP> iter = data.iterator();
		while (iter.hasNext())
			{
			FEFP row = iter.next();
			list.put(row.getOID(), row.getId());	
			}
		
		return list;
		}
	
	/**
	 * Returns the program id for an OID, or "" if the OID is unknown. "121" is returned as "120",
	 * so both programs fall into one sort group and one report line.
	 */
	private String getPgmValue(Integer oid)
		{
		String value = "";
		if (pgmList.get(oid) != null)
			value = pgmList.get(oid);	

		if (value.equals("121"))
			value = "120";
		
		return value;
		}
	
	/**
	 * Maps each program OID to its report-sequence id, or "Unknown" when no sequence is found for
	 * it.
	 */
	private HashMap<Integer, String> getSequenceList()
		{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		
		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
		Iterator<FEFP> iter = data.iterator();
		while (iter.hasNext())
			{
			FEFP row = iter.next();
			
			ReportSequence reportSequence = ReportSequence.load(row.getReportSeqOid().intValue());
			if (reportSequence == null)
				list.put(row.getOID(), "Unknown");	
			else
				list.put(row.getOID(), reportSequence.getId());	
			}
		
		return list;
		}
	
	private String getSequenceValue(Integer oid)
		{
		String value = "";
		if (rprtSeqList.get(oid) != null)
			value = rprtSeqList.get(oid);
		
		return value;
		}
	
	/**
	 * Creates the two system code tables for the year when they are absent. selectReportWork
	 * relies on their ids 99999 and 99998 to exclude rows.
	 */
	private void confirmSpecialTable()
		{
		CodeTable table99999 = CodeTable.load(rqtYear, "99999");
		if (table99999 == null)
			{
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99999");
			newTable.setName("Form 6 - System Table");
			newTable.setAbbr("Form 6");
			newTable.setFundType("1");
			newTable.save();
			}
		
		CodeTable table99998 = CodeTable.load(rqtYear, "99998");
		if (table99998 == null)
			{
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99998");
			newTable.setName("Form 7 - System Table");
			newTable.setAbbr("Form 7");
			newTable.setFundType("1");
			newTable.save();
			}
		}
	
	private HashMap<Integer, String> getTableList()
		{
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		
		Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
		Iterator<CodeTable> iter = data.iterator();
		while (iter.hasNext())
			{
			CodeTable row = iter.next();
			list.put(row.getOID(), row.getId());	
			}
		
		return list;
		}
	
	/**
	 * Returns "" for an OID not in tableList, and such rows are not excluded by the system-table
	 * checks.
	 */
	private String getTableValue(Integer oid)
		{
		String value = "";
		if (tableList.get(oid) != null)
			value = tableList.get(oid);
		
		return value;
		}
	
	private HashMap<Integer, String> getSchoolList()
	{
	HashMap<Integer, String> list = new HashMap<Integer, String>();
	
	Collection<School> data = School.loadAllSchools(rqtYear);
	Iterator<School> iter = data.iterator();
	while (iter.hasNext())
		{
		School row = iter.next();
		list.put(row.getOID(), row.getId());	
		}
	
	return list;
	}
	
	/**
	 * Returns "" for an unknown school OID. The school filter then drops such rows whenever a
	 * school is requested.
	 */
	private String getSchoolValue(Integer oid)
		{
		String value = "";
		
		if (schoolList.get(oid) != null)
			value = schoolList.get(oid);
		
		return value;
		}
	
	/**
	 * One sortable detail record. The four string keys drive grouping, and the amounts are summed
	 * into the program totals.
	 */
	public class SortBean implements Comparable<SortBean> {

		private String fiscalYear = "";
		private String fund = "";
		private String school = "";
		private String pgm = "";
		
		private BigDecimal dirSalary = BigDecimal.ZERO;	
		private BigDecimal dirBenefit = BigDecimal.ZERO;
		private BigDecimal dirPurchase = BigDecimal.ZERO;
		private BigDecimal dirMatSup = BigDecimal.ZERO;
		private BigDecimal dirOther = BigDecimal.ZERO;
		private BigDecimal dirCapital = BigDecimal.ZERO;		
		private BigDecimal schlIndirect = BigDecimal.ZERO;
		private BigDecimal distIndirect = BigDecimal.ZERO;
		
		public SortBean()
		{
		}
		
		/**
		 * Copies every field. The BigDecimal amounts are immutable, so sharing them with the
		 * original is harmless when the copy's school is changed.
		 */
		public SortBean(SortBean old)
			{
			this.fiscalYear = old.getFiscalYear();
			this.fund = old.getFund();
			this.school = old.getSchool();
			this.pgm = old.getPgm();
			
			this.dirSalary = old.getDirSalary();
			this.dirBenefit = old.getDirBenefit();
			this.dirPurchase = old.getDirPurchase();
			this.dirMatSup = old.getDirMatSup();
			this.dirOther = old.getDirOther();
			this.dirCapital = old.getDirCapital();
			this.schlIndirect = old.getSchlIndirect();
			this.distIndirect = old.getDistIndirect();
			}
		
		public SortBean(ReportWork dbData)
			{
			this.fiscalYear = dbData.getYear();	
			this.fund = dbData.getFund();
			
			// Schools and programs missing from the lookup maps are grouped under "Unknown"
			// instead of an empty key.
			this.school = getSchoolValue(dbData.getSchool());
			if (this.school.equals(""))
				this.school = "Unknown";
			
			// pgm
			this.pgm = getPgmValue(dbData.getPgm());
			if (this.pgm.equals(""))
				this.pgm = "Unknown";
			
			this.dirSalary = dbData.getDirSalary();
			this.dirBenefit = dbData.getDirBenefit();
			this.dirPurchase = dbData.getDirPurchase();
			this.dirMatSup = dbData.getDirMatSup();
			this.dirOther = dbData.getDirOther();
			this.dirCapital = dbData.getDirCapital();
			// School indirect cost is the sum of the SI columns and district indirect cost is the
			// sum of the DI columns. Each sum starts from the first column and adds the rest.
			this.schlIndirect = dbData.getSI6100();
			this.schlIndirect = schlIndirect.add(dbData.getSI6200());
			this.schlIndirect = schlIndirect.add(dbData.getSI6300());
			this.schlIndirect = schlIndirect.add(dbData.getSI6400());
			this.schlIndirect = schlIndirect.add(dbData.getSI6500());
			this.schlIndirect = schlIndirect.add(dbData.getSI7300());
			this.schlIndirect = schlIndirect.add(dbData.getSI7400());
			this.schlIndirect = schlIndirect.add(dbData.getSI7700());
			this.schlIndirect = schlIndirect.add(dbData.getSI7900());
			this.schlIndirect = schlIndirect.add(dbData.getSI8100());
			this.schlIndirect = schlIndirect.add(dbData.getSI8200());
			this.distIndirect = dbData.getDI6100();
			this.distIndirect = distIndirect.add(dbData.getDI6200());
			this.distIndirect = distIndirect.add(dbData.getDI6300());
			this.distIndirect = distIndirect.add(dbData.getDI6400());
			this.distIndirect = distIndirect.add(dbData.getDI6500());
			this.distIndirect = distIndirect.add(dbData.getDI7100());
			this.distIndirect = distIndirect.add(dbData.getDI7200());
			this.distIndirect = distIndirect.add(dbData.getDI7400());
			this.distIndirect = distIndirect.add(dbData.getDI7500());
			this.distIndirect = distIndirect.add(dbData.getDI7700());
			this.distIndirect = distIndirect.add(dbData.getDI7900());
			this.distIndirect = distIndirect.add(dbData.getDI8100());
			this.distIndirect = distIndirect.add(dbData.getDI8200());
			
			}
		
		/**
		 * Used only for the fatal-error marker record. The fiscal year and program stay "".
		 */
		public SortBean(String fundValue, String schoolValue, String pgmValue) 
			{
			this.fund = fundValue;
			this.school = schoolValue;
			}
		
		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}
		
		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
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

		public void setPgm(String pgmL) {
			this.pgm = pgmL;
		}

		public BigDecimal getDirSalary() {
			return dirSalary;
		}

		public void setDirSalary(BigDecimal dirSalary) {
			this.dirSalary = dirSalary;
		}

		public BigDecimal getDirBenefit() {
			return dirBenefit;
		}

		public void setDirBenefit(BigDecimal dirBenefit) {
			this.dirBenefit = dirBenefit;
		}

		public BigDecimal getDirPurchase() {
			return dirPurchase;
		}

		public void setDirPurchase(BigDecimal dirPurchase) {
			this.dirPurchase = dirPurchase;
		}

		public BigDecimal getDirMatSup() {
			return dirMatSup;
		}

		public void setDirMatSup(BigDecimal dirMatSup) {
			this.dirMatSup = dirMatSup;
		}

		public BigDecimal getDirOther() {
			return dirOther;
		}

		public void setDirOther(BigDecimal dirOther) {
			this.dirOther = dirOther;
		}

		public BigDecimal getDirCapital() {
			return dirCapital;
		}

		public void setDirCapital(BigDecimal dirCapital) {
			this.dirCapital = dirCapital;
		}

		public BigDecimal getSchlIndirect() {
			return schlIndirect;
		}

		public void setSchlIndirect(BigDecimal schlIndirect) {
			this.schlIndirect = schlIndirect;
		}

		public BigDecimal getDistIndirect() {
			return distIndirect;
		}

		public void setDistIndirect(BigDecimal distIndirect) {
			this.distIndirect = distIndirect;
		}
		
		/**
		 * Orders by fiscal year, fund, school and program as plain strings. So "0000" comes before
		 * a school id such as "0101", and "Unknown" comes after all ids that start with a digit.
		 * checkGroupBreak depends on this order.
		 */
		public int compareTo(SortBean n) {
			
			int compare = this.fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) return compare;
		
			compare = this.fund.compareTo(n.fund);
			if (compare != 0) return compare;
		
			compare = this.school.compareTo(n.school);
			if (compare != 0) return compare;
		
			compare = this.pgm.compareTo(n.pgm);
			if (compare != 0) return compare;
			
			return compare;
			}
		
		/**
		 * Writes year, fund and school separated by "|", then "||" before the program, and ends
		 * with a newline.
		 */
		public String toString() {
			StringBuilder stringRep = new StringBuilder();
            stringRep.append(fiscalYear).append("|");
			stringRep.append(fund).append("|");
			stringRep.append(school).append("|");
			stringRep.append("|").append(pgm).append("\n");
			return stringRep.toString();
			}
		}
	}
