/*
 * Builds a cost distribution report for the session's fiscal year from three sources: ReportWork
 * rows, AttributeBase rows and a revenue CSV in the upload folder. Each kept source record becomes
 * a SortBean keyed by year, report, school, sequence and program, and is added three times: as
 * report 1 under its own school, as report 1 under school 0000, and as report 2 under school 0000.
 * fillReport sorts these beans and walks them once in a control-break pass, summing per program,
 * per sequence and per school into ReportBean groups of ReportBean2 rows for the Jasper fill.
 * Report 2 spreads the constructor's food service and transportation amounts over programs by
 * their share of non-adult student FTE.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportSequence;
import com.rentetia.model.ReportWork;
import com.rentetia.model.Revenue;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class Capor extends Report {

	/**
	 * Fiscal year comes from the session. A blank school filter keeps every school; otherwise a
	 * school is kept when its id contains the filter text as a substring.
	 */
	String rqtYear 				 =  "";
	String rqtSchl 				 =  "";		
	
	/**
	 * Whole-dollar amounts spread over report 2 programs in processGroupTotals. Food service and
	 * school transportation raise both the school and total columns; district transportation
	 * raises the total only.
	 */
	Integer foodSrvc 			 =  0;
	Integer transportSchl 		 =  0;
	Integer transportDist 		 =  0;

	String rqtCSV				 =  "";

	/**
	 * OID-to-id lookup maps, empty until fillReport fills them. The SortBean constructors and the
	 * select methods read them, so a load run before they are filled would map every OID to an
	 * empty string.
	 */
	Map<Integer, String> pgmList 		= new HashMap<Integer, String>();
	Map<Integer, String> tableList 		= new HashMap<Integer, String>();
	Map<Integer, String> schoolList 	= new HashMap<Integer, String>();
	Map<Integer, String> rprtSeqList 	= new HashMap<Integer, String>();


	/**
	 * Set while walking records of type 1, 2 or 3 in the current program group and cleared at each
	 * program break, so each program row shows which sources fed it.
	 */
	Boolean reportWorkFlag = false;
	Boolean attributeBaseFlag = false;
	Boolean revenueFlag = false;

	/**
	 * Control FTE: the student FTE of every SortBean built from an AttributeBase row whose program
	 * is not 214 and sorts below 340. Copies made with the copy constructor do not add to it, so
	 * each kept row counts once. Nothing in this class resets it.
	 */
	BigDecimal ctrNonAdultFte = BigDecimal.ZERO;

	/**
	 * Eighty percent of the current school's revenue, recomputed for each school total row.
	 */
	BigDecimal minPctCost = BigDecimal.ZERO;
	/**
	 * Running totals for the program, sequence, school and year levels. When a group closes, its
	 * totals are added into the next level up; processGroupChanges zeroes them when a new group
	 * opens.
	 */
	BigDecimal totPgmFte = BigDecimal.ZERO;
	BigDecimal totPgmDirect = BigDecimal.ZERO;
	BigDecimal totPgmSchl = BigDecimal.ZERO;
	BigDecimal totPgmTotal = BigDecimal.ZERO;
	BigDecimal totPgmRevenue = BigDecimal.ZERO;
	BigDecimal totPgmStaff = BigDecimal.ZERO;
	BigDecimal totSeqFte = BigDecimal.ZERO;
	BigDecimal totSeqDirect = BigDecimal.ZERO;
	BigDecimal totSeqSchl = BigDecimal.ZERO;
	BigDecimal totSeqTotal = BigDecimal.ZERO;
	BigDecimal totSeqRevenue = BigDecimal.ZERO;
	BigDecimal totSeqStaff = BigDecimal.ZERO;
	BigDecimal totSchlFte = BigDecimal.ZERO;
	BigDecimal totSchlDirect = BigDecimal.ZERO;
	BigDecimal totSchlSchl = BigDecimal.ZERO;
	BigDecimal totSchlTotal = BigDecimal.ZERO;
	BigDecimal totSchlRevenue = BigDecimal.ZERO;
	BigDecimal totSchlStaff = BigDecimal.ZERO;

	BigDecimal totYearFte = BigDecimal.ZERO;
	BigDecimal totYearDirect = BigDecimal.ZERO;
	BigDecimal totYearSchl = BigDecimal.ZERO;
	BigDecimal totYearTotal = BigDecimal.ZERO;
	BigDecimal totYearRevenue = BigDecimal.ZERO;
	BigDecimal totYearStaff = BigDecimal.ZERO;

	/**
	 * The ReportBean for the current report/school group and the row being built.
	 * processGroupChanges replaces line at a school break, and processGroupTotals adds it to the
	 * output after its school row.
	 */
	ReportBean line = new ReportBean();
	ReportBean2 line2 = new ReportBean2();
	
	/**
	 * Keys of the group being summed; checkGroupBreak compares each record with these.
	 */
	String prevYear ="";
	String prevReport ="";
	String prevSchool ="";
	String prevSequence ="";
	String prevPgm ="";

	// Constructor
	public Capor(UserSession userSession,
			String order,
			String school, Integer foodSrvc, Integer transportSchl, Integer transportDist, String csv)
	{
		// The report id and group name go to the base Report. The year comes from the session, not
		// from an argument.
		super(order, "CAPOR", "CostDistributionReports", userSession,"",csv);
		rqtYear = userSession.getYear();
		rqtSchl = school;
		
		this.foodSrvc = foodSrvc;
		this.transportSchl = transportSchl;
		this.transportDist = transportDist;

		this.rqtCSV = csv;

		System.out.println("Request School        = " + rqtSchl);
		System.out.println("        FoodSrvc      = " + this.foodSrvc);
		System.out.println("        TransportSchl = " + this.transportSchl);
		System.out.println("        TransportDist = " + this.transportDist);

	}

	/**
	 * The steps run in a fixed order. System tables are ensured before the table map is read, and
	 * every map is built before any load. All three loads finish before the walk, so
	 * ctrNonAdultFte is complete when report 2 rows divide by it. The sorted list is then walked
	 * once, and a final call at level 99 closes the last program, sequence and school groups.
	 */
	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {

		System.out.println("Start CAPOR");

		// Must run before getTableList, so tables created here are in tableList for the
		// 99998/99999 exclusion.
		confirmSpecialTable();
		
		pgmList     = getPgmList();
		schoolList  = getSchoolList();
		tableList   = getTableList();
		rprtSeqList = getSequenceList();

		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();
		
		loadReportWork(data);
		loadAttributeBase(data);
		loadRevenue(context, data,"revenue.csv");

		System.out.println("Sort");
		// Sorting by year, report, school, sequence, program and type puts all records of a group
		// side by side, which the break logic relies on. Collections.sort is stable, so records
		// with equal keys keep their load order.
		Collections.sort(data);		

		boolean alpha = false;
		

		Iterator<SortBean> iter = data.iterator();

		// With nothing loaded, the output is a single group whose description reads No Data to
		// Process.
		if (!iter.hasNext()) {
			ReportBean line = new ReportBean();		
			line.setSchoolDescription("No Data to Process");
			reportData.add(line);
		}

		while (iter.hasNext()) {
			SortBean rcd = iter.next();
			// Level 99 loads every prev key from the first record. checkGroupBreak then returns 0
			// for it, so no empty totals are emitted.
			if (!alpha) {
				alpha = true;
				processGroupChanges((99),rcd);
			}

			int breakLevel = checkGroupBreak(rcd);
			// Totals of the closing groups must be written before processGroupChanges zeroes them
			// and loads the new keys.
			if (breakLevel > 0) {
				processGroupTotals(breakLevel, reportData, rcd);
				processGroupChanges(breakLevel,rcd);
			}

			if(rcd.getType().equals("1")){
				reportWorkFlag = true;
			}

			if(rcd.getType().equals("2")){
				attributeBaseFlag = true;
			}

			if(rcd.getType().equals("3")){
				revenueFlag = true;
			}


            // The three money columns are nested sums. School is direct plus school indirect, and
            // total adds district indirect too: direct 100, school indirect 20 and district
            // indirect 5 add 100, 120 and 125. Type 2 and 3 records carry zeros here and add only
            // FTE, staff or revenue.
            totPgmDirect = totPgmDirect.add(rcd.getDirect());
            totPgmSchl = totPgmSchl.add(rcd.getDirect());
            totPgmSchl = totPgmSchl.add(rcd.getSchoolIndirect());
            totPgmTotal = totPgmTotal.add(rcd.getDirect());
            totPgmTotal = totPgmTotal.add(rcd.getSchoolIndirect());
            totPgmTotal = totPgmTotal.add(rcd.getDistrictIndirect());

            totPgmFte = totPgmFte.add(rcd.getFte());
            totPgmRevenue = totPgmRevenue.add(rcd.getRevenue());
            totPgmStaff = totPgmStaff.add(rcd.getStaff());


		}

		if (alpha) {
			// Level 99 closes every open group; processGroupTotals does not read the SortBean
			// passed here.
			processGroupTotals(99, reportData, new SortBean());
		}
		return(JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData)));
	}

	// method to check record and determine what type of group break occurs

	private int checkGroupBreak(SortBean rcd) {
		// Each test adds one, and each looser test is implied by the one before. The result
		// therefore names the outermost key that changed: a year change gives 4, report or school
		// 3, sequence 2, program 1, and no change 0. A report change counts as a school break, so
		// report 1 and report 2 groups for school 0000 become separate ReportBeans.
		int level = 0;
		
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevReport.equals(rcd.getReport()) || 
		    !prevSchool.equals(rcd.getSchool()) || !prevSequence.equals(rcd.getSequence()) || 
		    !prevPgm.equals(rcd.getPgm())) {
			level = level + 1;

		}
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevReport.equals(rcd.getReport()) || 
			!prevSchool.equals(rcd.getSchool()) || !prevSequence.equals(rcd.getSequence())) {
			level = level + 1;
		}
		if (!prevYear.equals(rcd.getFiscalYear()) || !prevReport.equals(rcd.getReport()) || 
			!prevSchool.equals(rcd.getSchool())) {
			level = level + 1;
		}
		if (!prevYear.equals(rcd.getFiscalYear())) {
			level = level + 1;
		}
		return (level);
	}

	/**
	 * Closes groups from the innermost out. Level 1 writes the program row, level 2 the sequence
	 * row, and level 3 the school row before handing the finished ReportBean to reportData. Each
	 * level uses its totals first and then adds them into the next level up. Rows reach line in
	 * that order, so a sequence row follows its programs and the school row comes last.
	 */
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData, SortBean rcd) {
		if (breakLevel >= 1) {

			// line2 gets a new bean before every row, because setCalcFields writes its results
			// through this field.
			line2 = new ReportBean2();

			line2.setPgm(prevPgm);

			// The FEFP record for the program id supplies the row name and the cost range checked
			// below.
			FEFP fefp = FEFP.load(rqtYear, prevPgm);
			
			if (fefp == null) {
				line2.setName("Unknown");
			} else {
				line2.setName(fefp.getAbbr());
			}

			//Load report,attribute and revenue flags
			line2.setReportWorkFlag(reportWorkFlag);
			line2.setAttributeBaseFlag(attributeBaseFlag);
			line2.setRevenueFlag(revenueFlag);


			// Report 1 shows the raw sums; every other report value, including an error marker,
			// takes the adjusted branch.
			if (prevReport.equals("1")) {
				//Non-adj
				line2.setFte(totPgmFte);
				line2.setDirect(totPgmDirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				line2.setSchool(totPgmSchl.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				line2.setTotal(totPgmTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());	
			} 
			else{
				//Adjusted
				BigDecimal percent;
				// With no control FTE the share is zero, so no food or transportation amount is
				// added and the division is skipped.
				if (ctrNonAdultFte.compareTo(BigDecimal.ZERO) == 0) { 
					percent = BigDecimal.ZERO;     
				}
				else {
					percent = totPgmFte;
					// Share of control FTE, to eight decimals: program FTE 25 over control FTE 100
					// gives 0.25000000.
					percent = percent.divide(ctrNonAdultFte, 8, BigDecimal.ROUND_HALF_UP);
				}
				
				line2.setFte(totPgmFte);	
				line2.setDirect(totPgmDirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				

				// Program 214 and ids that sort after 339 as strings keep their raw school cost;
				// the same test guards the total below.
				if(prevPgm.equals("214") || prevPgm.compareTo("339")>0){
					line2.setSchool(totPgmSchl.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				}
				else{
					//Add School Transportation and School Food Service to ProgramTotal 
					//if Program is not 214 and at most 339.
					BigDecimal calculate = new BigDecimal(this.foodSrvc);
					calculate = calculate.add(new BigDecimal(this.transportSchl));
					calculate = calculate.multiply(percent);
					totPgmSchl = totPgmSchl.add(calculate);
					totPgmTotal = totPgmTotal.add(calculate);
					
					line2.setSchool(totPgmSchl.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				}

				if(prevPgm.equals("214") || prevPgm.compareTo("339")>0){
					line2.setTotal(totPgmTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				}
				else{
					//Add District Transportation to ProgramTotal if Program is not 214 and at most 339.
					BigDecimal calculate = new BigDecimal(this.transportDist);
					calculate = calculate.multiply(percent);
					totPgmTotal = totPgmTotal.add(calculate);
					line2.setTotal(totPgmTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
				}

			}
			// Revenue must be set before setCalcFields, which divides direct, school and total by
			// it.
			line2.setRevenue(totPgmRevenue.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			
			// Calculate Fields for Report2 type record
			line2.setCalcFields();

			// FTE to Staff
			if (totPgmStaff.compareTo(BigDecimal.ZERO) != 0) {
				// FTE per staff member to two decimals, left at zero when the group has no staff:
				// FTE 30 over staff 4 gives 7.50.
				BigDecimal calculate = totPgmFte;
				calculate = calculate.divide(totPgmStaff, 2, BigDecimal.ROUND_HALF_UP);
				line2.setFteToStaff(calculate);
			}


			// A per-FTE total outside the program's low-to-high cost range puts that range on the
			// row as its error text. With no FEFP record, no check is made.
			if (fefp != null && 
					(fefp.getLowCostStdt().intValue() > line2.getTotalPerFte() || 
					fefp.getHighCostStdt().intValue() < line2.getTotalPerFte())) {
				line2.setError(EditHelper.formatInteger(fefp.getLowCostStdt(),9)+
						"-"+
						EditHelper.formatInteger(fefp.getHighCostStdt(),9));
			}

			// The program row joins the current school group. Its totals, including any food and
			// transportation share added above, roll into the sequence totals.
			line.setDetailAdd(line2);

			totSeqFte = totSeqFte.add(totPgmFte);
			totSeqDirect = totSeqDirect.add(totPgmDirect);
			totSeqSchl = totSeqSchl.add(totPgmSchl);
			totSeqTotal = totSeqTotal.add(totPgmTotal);
			totSeqRevenue = totSeqRevenue.add(totPgmRevenue);
			totSeqStaff = totSeqStaff.add(totPgmStaff);

		}

		if (breakLevel >= 2) {
			line2 = new ReportBean2();
			// The sequence name is looked up by year and sequence id string, while getSequenceList
			// loads sequences by OID.
			ReportSequence reportSequence = ReportSequence.load(rqtYear, prevSequence);
			if (reportSequence == null) {
				line2.setName("Unknown");
			} else {
				line2.setName(reportSequence.getName());
			}
			line2.setFte(totSeqFte);
			line2.setDirect(totSeqDirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchool(totSeqSchl.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setTotal(totSeqTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setRevenue(totSeqRevenue.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			
			// Calculate Fields for Report2 type record
			line2.setCalcFields();
	
			// FTE to Staff
			if (totSeqStaff.compareTo(BigDecimal.ZERO) != 0) {
				BigDecimal calculate = totSeqFte;
				calculate = calculate.divide(totSeqStaff, 2, BigDecimal.ROUND_HALF_UP);
				line2.setFteToStaff(calculate);
			}

			line.setDetailAdd(line2);

			totSchlFte = totSchlFte.add(totSeqFte);
			totSchlDirect = totSchlDirect.add(totSeqDirect);
			totSchlSchl = totSchlSchl.add(totSeqSchl);
			totSchlTotal = totSchlTotal.add(totSeqTotal);
			totSchlRevenue = totSchlRevenue.add(totSeqRevenue);
			totSchlStaff = totSchlStaff.add(totSeqStaff);
		}

		if (breakLevel >= 3) {

			line2 = new ReportBean2();
			// The school row is named from the school id key, not from the loaded description, so
			// an error group shows its marker text here.
			line2.setName("School " + prevSchool);
			line2.setFte(totSchlFte);
			line2.setDirect(totSchlDirect.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setSchool(totSchlSchl.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setTotal(totSchlTotal.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
			line2.setRevenue(totSchlRevenue.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());

			// Calculate Fields for Report2 type record
			line2.setCalcFields();
	
			// FTE to Staff
			if (totSchlStaff.compareTo(BigDecimal.ZERO) != 0) {
				BigDecimal calculate = totSchlFte;
				calculate = calculate.divide(totSchlStaff, 2, BigDecimal.ROUND_HALF_UP);
				line2.setFteToStaff(calculate);
			}


			line.setDetailAdd(line2);

			//For calculation only on report1 and school0000 these are added to the year totals
			if (prevReport.equals("1") && prevSchool.equals("0000")) {
				totYearFte = totYearFte.add(totSchlFte);
				totYearDirect = totYearDirect.add(totSchlDirect);
				totYearSchl = totYearSchl.add(totSchlSchl);
				totYearTotal = totYearTotal.add(totSchlTotal);
				totYearRevenue = totYearRevenue.add(totSchlRevenue);
				totYearStaff = totYearStaff.add(totSchlStaff);
			}
				

			//If the school's total school cost is less than 80% of the adjusted revenue
			//display error message on the report
			minPctCost = totSchlRevenue.multiply(new BigDecimal(0.80));

			// A result of -1 means strictly less, so a school cost at or above the threshold
			// leaves no message.
			if (totSchlSchl.compareTo(minPctCost) == -1){
				line.setErrorMsg("Error - Total School Costs should be atleast 80% of Adjusted Revenue.");
			}

			// A group reaches the output only here, after its school row, so a ReportBean is added
			// once per report/school group.
			reportData.add(line);
			
		}

	}

	// Generic method to set prev fields for comparisons during logic break processing 
	public void processGroupChanges(int breakLevel, SortBean rcd) {
		// Counterpart of processGroupTotals. For the given level, it loads the new keys from rcd
		// and zeroes the totals of that level and every level inside it. Level 3 also starts a new
		// ReportBean with the school's name, or Unknown when School.load finds none.
		if (breakLevel >= 4) {
			prevYear = rcd.getFiscalYear();
			
			totYearFte = BigDecimal.ZERO;
			totYearDirect = BigDecimal.ZERO;
			totYearSchl = BigDecimal.ZERO;
			totYearTotal = BigDecimal.ZERO;
			totYearRevenue = BigDecimal.ZERO;
			totYearStaff = BigDecimal.ZERO;

		}
		if (breakLevel >= 3) {
			prevSchool = rcd.getSchool();
			// Report is reset together with school, because checkGroupBreak treats a report change
			// as a school break.
			prevReport = rcd.getReport();			

			line = new ReportBean();
			line.setReport(rcd.getReport());			
			line.setSchool(rcd.getSchool());
			
			School school = School.load(rqtYear, rcd.getSchool());			
			if (school == null) {
				line.setSchoolDescription("Unknown");
			} else {
				line.setSchoolDescription(school.getName());
			}

			
			totSchlFte = BigDecimal.ZERO;
			totSchlDirect = BigDecimal.ZERO;
			totSchlSchl = BigDecimal.ZERO;
			totSchlTotal = BigDecimal.ZERO;
			totSchlRevenue = BigDecimal.ZERO;
			totSchlStaff = BigDecimal.ZERO;				
		}
		if (breakLevel >= 2) {
			prevSequence = rcd.getSequence();			

			totSeqFte = BigDecimal.ZERO;
			totSeqDirect = BigDecimal.ZERO;
			totSeqSchl = BigDecimal.ZERO;
			totSeqTotal = BigDecimal.ZERO;
			totSeqRevenue = BigDecimal.ZERO;
			totSeqStaff = BigDecimal.ZERO;
		}
		if (breakLevel >= 1) {
			prevPgm = rcd.getPgm();
			totPgmFte = BigDecimal.ZERO;
			totPgmDirect = BigDecimal.ZERO;
			totPgmSchl = BigDecimal.ZERO;
			totPgmTotal = BigDecimal.ZERO;
			totPgmRevenue = BigDecimal.ZERO;
			totPgmStaff = BigDecimal.ZERO;
			// Source flags cover one program group, so they clear with the program totals.
			reportWorkFlag = false;
			attributeBaseFlag = false;
			revenueFlag = false;
		}
	}

	// SortBean is the common record containing key and record data
	// Class is defined as an inner class.
	public class SortBean implements Comparable<SortBean>
	{
		

		/**
		 * One input record: its sort key (year, report, school, sequence, program, type) and its
		 * amounts. Type is 1 for ReportWork, 2 for AttributeBase and 3 for revenue. As an inner
		 * class, it reaches the enclosing report's lookup maps and control FTE.
		 */
		private String fiscalYear = "";
		private String report 	= "";
		private String school	= "";
		private String sequence	= "";
		private String pgm 		= "";
		private String type		= "";
		private BigDecimal direct = BigDecimal.ZERO; 
		private BigDecimal schoolIndirect = BigDecimal.ZERO;
		private BigDecimal districtIndirect = BigDecimal.ZERO;
		private BigDecimal revenue = BigDecimal.ZERO;
		private BigDecimal fte = BigDecimal.ZERO;
		private BigDecimal staff = BigDecimal.ZERO;
		/**
		 * The load methods set these on report 2 copies, but processGroupTotals uses the enclosing
		 * report's amounts for its sums.
		 */
		private Integer foodSrvc = 0;
		private Integer transportSchl = 0;
		private Integer transportDist = 0;		
		


		public SortBean() { }

		
		/**
		 * Field-by-field copy that shares the immutable BigDecimal and Integer values. The load
		 * methods use it to make the school 0000 and report 2 duplicates, and it does not add to
		 * ctrNonAdultFte.
		 */
		public SortBean( SortBean old) 
		{
			fiscalYear = old.getFiscalYear();
			report 	= old.getReport();
			school	= old.getSchool();
			sequence	= old.getSequence();
			pgm 		= old.getPgm();
			type		= old.getType();
			direct 			= old.getDirect(); 
			schoolIndirect 	= old.getSchoolIndirect();
			districtIndirect= old.getDistrictIndirect();
			revenue 		= old.getRevenue();
			fte				= old.getFte();
			staff			= old.getStaff();
			foodSrvc 		= old.getFoodSrvc();
			transportSchl 	= old.getTransportSchl();
			transportDist 	= old.getTransportDist();
		}
		
	
		/**
		 * Maps OIDs to ids through the enclosing maps. A school or program with no match becomes
		 * Unknown, while the sequence is whatever rprtSeqList holds, or empty. Report is left
		 * empty for the caller to set.
		 */
		public SortBean(ReportWork dbData) 
		{
			fiscalYear 		= dbData.getYear();
			
			school = getSchoolValue(dbData.getSchool());
			if(school.equals(""))school = "Unknown";		
			
			sequence = getSequenceValue(dbData.getPgm());			
			
			pgm	= getPgmValue(dbData.getPgm());
			if(pgm.equals(""))pgm = "Unknown";		
			
			type		= "1";
			// Direct cost is the sum of the six direct getters.
			direct 		= dbData.getDirSalary(); 
			direct 		= direct.add(dbData.getDirBenefit());
			direct 		= direct.add(dbData.getDirPurchase());
			direct 		= direct.add(dbData.getDirMatSup());
			direct 		= direct.add(dbData.getDirOther());
			direct 		= direct.add(dbData.getDirCapital());
			
			// School indirect and district indirect each sum their own group of getters. The walk
			// later adds school indirect into the school and total columns, and district indirect
			// into total only.
			schoolIndirect 	= dbData.getSI6100();
			schoolIndirect 	= schoolIndirect.add(dbData.getSI6200());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI6300());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI6400());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI6500());		
			schoolIndirect 	= schoolIndirect.add(dbData.getSI7300());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI7400());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI7700());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI7900());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI8100());
			schoolIndirect 	= schoolIndirect.add(dbData.getSI8200());
			districtIndirect= dbData.getDI6100();
			districtIndirect= districtIndirect.add(dbData.getDI6200());
			districtIndirect= districtIndirect.add(dbData.getDI6300());
			districtIndirect= districtIndirect.add(dbData.getDI6400());
			districtIndirect= districtIndirect.add(dbData.getDI6500());
			districtIndirect= districtIndirect.add(dbData.getDI7100());
			districtIndirect= districtIndirect.add(dbData.getDI7200());
			districtIndirect= districtIndirect.add(dbData.getDI7400());
			districtIndirect= districtIndirect.add(dbData.getDI7500());
			districtIndirect= districtIndirect.add(dbData.getDI7700());
			districtIndirect= districtIndirect.add(dbData.getDI7900());
			districtIndirect= districtIndirect.add(dbData.getDI8100());
			districtIndirect= districtIndirect.add(dbData.getDI8200());
}
	
		
		/**
		 * Uses the same key mapping as the ReportWork constructor. It carries only staff and
		 * student FTE, and each call also feeds the enclosing control FTE.
		 */
		public SortBean(AttributeBase dbData) 
		{
			fiscalYear 		= dbData.getYear();

			school = getSchoolValue(dbData.getSchool());
			if(school.equals(""))school = "Unknown";		
			
			sequence = getSequenceValue(dbData.getPgm());			
			
			pgm	= getPgmValue(dbData.getPgm());
			if(pgm.equals(""))pgm = "Unknown";		
			
			type		= "2";
			staff 		= dbData.getStaff(); 
			fte 		= dbData.getStudent();
			
			//Calculate Control FTE.
			//This # is used when adjusting program expeditures for the 
			//foodsrvc, transportstudent and transport district.
			//This # will be only Non-Adult fte.
			
			if(!pgm.equals("214") && pgm.compareTo("340")<0){
				// The comparison is by string, so 339 counts and 340 does not. A program mapped to
				// Unknown sorts after 340 and is left out.
				ctrNonAdultFte = ctrNonAdultFte.add(dbData.getStudent());
			}
			
		}

		// Used for error records added when loading fails
		public SortBean(String msg1, String msg2, String msg3) 
		{
			// Error marker record. Its fiscal year stays empty, so it sorts ahead of any record
			// with a non-empty year and forms its own group: school **Error**, with the message in
			// the sequence key.
			report 	= msg1;
			school	= msg2;
			sequence	= msg3;
		}
		
		public String getFiscalYear() {
			return fiscalYear;
		}

		public void setFiscalYear(String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}


		public String getReport() {
			return report;
		}

		public void setReport(String report) {
			this.report = report;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getSequence() {
			return sequence;
		}

		public void setSequence(String sequence) {
			this.sequence = sequence;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public BigDecimal getDirect() {
			return direct;
		}

		public void setDirect(BigDecimal direct) {
			this.direct = direct;
		}

		public BigDecimal getSchoolIndirect() {
			return schoolIndirect;
		}

		public void setSchoolIndirect(BigDecimal schoolIndirect) {
			this.schoolIndirect = schoolIndirect;
		}

		public BigDecimal getDistrictIndirect() {
			return districtIndirect;
		}

		public void setDistrictIndirect(BigDecimal districtIndirect) {
			this.districtIndirect = districtIndirect;
		}

		public BigDecimal getRevenue() {
			return revenue;
		}

		public void setRevenue(BigDecimal revenue) {
			this.revenue = revenue;
		}

		public BigDecimal getFte() {
			return fte;
		}

		public void setFte(BigDecimal fte) {
			this.fte = fte;
		}
		
		public  BigDecimal getStaff() {
			return staff;
		}

		public void setStaff(BigDecimal staff) {
			this.staff = staff;
		}
		

		public Integer getFoodSrvc() {
			return foodSrvc;
		}

		public void setFoodSrvc(Integer foodSrvc) {
			this.foodSrvc = foodSrvc;
		}

		public Integer getTransportSchl() {
			return transportSchl;
		}

		public void setTransportSchl(Integer transportSchl) {
			this.transportSchl = transportSchl;
		}

		public Integer getTransportDist() {
			return transportDist;
		}

		public void setTransportDist(Integer transportDist) {
			this.transportDist = transportDist;
		}

		/*
		 The compareTo method created to allow collection of beans to be sorted so that group
		 breaks can be processed.
		 */
		@Override
		public int compareTo(SortBean n) {

			// Compares keys as strings, so order is lexical: report 1 precedes report 2, and 10
			// sorts before 9. Records whose six keys all match return 0.
			int compare = fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) return compare;
			compare = report.compareTo(n.report);
			if (compare != 0) return compare;
			compare = school.compareTo(n.school);
			if (compare != 0) return compare;
			compare = sequence.compareTo(n.sequence);
			if (compare != 0) return compare;
			compare = pgm.compareTo(n.pgm);
			if (compare != 0) return compare;
			compare = type.compareTo(n.type);
			if (compare != 0) return compare;

			return compare;

		}
		
		@Override
		public String toString() 
		{
			return (fiscalYear+"|"+report+"|"+school+"|"+sequence+"|"+pgm+"|"+type+"\n");		
			
		}
		
	}

	/**
	 * Keeps a row unless the school filter is set and the mapped school id lacks that text, or the
	 * row's code table maps to a system table id. Because the filter is a substring match, filter
	 * 01 keeps both 0101 and 1010.
	 */
	private boolean selectReportWork(ReportWork dbData) {


		//school
		if (rqtSchl.trim().length()>0 &&
				!this.getSchoolValue(dbData.getSchool()).contains(rqtSchl)) {
			return false;
		}
		
		//system tables 99998 and 99999 are excluded
		if (this.getTableValue(dbData.getTableNbr()).equals("99998")) {
			return false;
		}
		if (this.getTableValue(dbData.getTableNbr()).equals("99999")) {
			return false;
		}

		return true;

	}

	/**
	 * Reads fund 1 rows for the year and turns each kept row into three beans: report 1 for its
	 * school, report 1 for school 0000, and report 2 for school 0000. School 0000 thus gathers the
	 * figures of every kept school.
	 */
	public void loadReportWork(Collection<SortBean> data){
		Database db = null;
		Result<ReportWork> result = null;
		try
		{
			db = DataBaseUtil.getDBManager().getDatabase();
			
			// The order by only affects load order, since fillReport sorts the beans again.
			result = db.queryObject(ReportWork.class, 
					"where :year = ? and :fund = ? order by :fund, :tableNbr, :school, :pgm", new Object[] {this.rqtYear, "1"});
			
			for (ReportWork dbData : result)
			{
				if(selectReportWork(dbData)){
					SortBean rcd = new SortBean(dbData);				
					rcd.setReport("1");
					data.add(rcd);

					SortBean rcd0000 = new SortBean(rcd);
					rcd0000.setSchool("0000");
					data.add(rcd0000);
					
					//Spawn a REPORT2 for consolidating food service and transportation
					//with regard to a students FTE for the corresponding ProgramOID
					
					SortBean rcdReport2 = new SortBean(rcd0000);
					
					rcdReport2.setReport("2");
					rcdReport2.setFoodSrvc(foodSrvc);
					rcdReport2.setTransportSchl(transportSchl);					
					rcdReport2.setTransportDist(transportDist);
					
					data.add(rcdReport2);
					
				}
			}
			// Must close opened PreparedStatements (resultset)
			result.close();
			// Must close database (returns connections to the pool)
			db.close();



		}
		catch(Exception e)
		{
			// A failure adds an error bean instead of throwing, keeps beans already added, and
			// closes the result and database without raising.
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));
			try { if (result != null) result.close(); } catch (Exception ignored) { }
			try { if (db != null) db.close(); } catch (Exception ignored) { }
		}

	}


	/**
	 * Only the school filter applies; attribute rows have no table or fund test.
	 */
	private boolean selectAttributeBase(AttributeBase dbData) {


		//school
		if (rqtSchl.trim().length()>0 &&
				!this.getSchoolValue(dbData.getSchool()).contains(rqtSchl)) {
			return false;
		}
		

		return true;

	}
	
	/**
	 * Uses the same three-bean expansion as loadReportWork. Only the first bean of each row comes
	 * from the AttributeBase constructor, so the control FTE counts each kept row once.
	 */
	public void loadAttributeBase(Collection<SortBean> data){
		Database db = null;
		Result<AttributeBase> result = null;
		try
		{
			db = DataBaseUtil.getDBManager().getDatabase();
			
			// The query filters on year alone, with no fund condition.
			result = db.queryObject(AttributeBase.class, 
					"where :year = ?  order by :school, :pgm", new Object[] {this.rqtYear});
			
			for (AttributeBase dbData : result)
			{
				if(selectAttributeBase(dbData)){
				
					SortBean rcd = new SortBean(dbData);				
					rcd.setReport("1");
					data.add(rcd);
	
					SortBean rcd0000 = new SortBean(rcd);
					rcd0000.setSchool("0000");
					data.add(rcd0000);
					
					//Spawn a REPORT2 for consolidating food service and transportation
					//with regard to a students FTE for the corresponding ProgramOID
					
					SortBean rcdReport2 = new SortBean(rcd0000);
					
					rcdReport2.setReport("2");
					rcdReport2.setFoodSrvc(foodSrvc);
					rcdReport2.setTransportSchl(transportSchl);					
					rcdReport2.setTransportDist(transportDist);
					
					data.add(rcdReport2);
				}			

			}
			// Must close opened PreparedStatements (resultset)
			result.close();
			// Must close database (returns connections to the pool)
			db.close();
		}
		catch(Exception e)
		{
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));
			try { if (result != null) result.close(); } catch (Exception ignored) { }
			try { if (db != null) db.close(); } catch (Exception ignored) { }
		}
	
	}
	

	/**
	 * Reads the named file from the upload folder line by line. Each line is parsed into a Revenue
	 * and, if kept, its seven program/amount pairs each go through buildSortBean. Any failure adds
	 * an error bean and stops reading; beans from earlier lines stay.
	 */
	public void loadRevenue(ServletContext context, Collection<SortBean> data, String fileName){
		StringBuffer file = new StringBuffer(Properties.getUploadPath(context));
		file.append(File.separator + fileName);
		int recordNbr = 0;
		BufferedReader is = null;
		try
		{
			File test = new File(file.toString());
			InputStream input = new FileInputStream(test);						
			is = new BufferedReader(new InputStreamReader(input));
			String nextLine;

			
			while ((nextLine = is.readLine()) != null)
			{
				recordNbr++;
				Revenue dbData = new Revenue(nextLine);
				if(selectRevenue(dbData)){
	
					buildSortBean(data,dbData.getSchool(),dbData.getPgm1(),dbData.getRevenue1());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm2(),dbData.getRevenue2());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm3(),dbData.getRevenue3());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm4(),dbData.getRevenue4());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm5(),dbData.getRevenue5());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm6(),dbData.getRevenue6());
					buildSortBean(data,dbData.getSchool(),dbData.getPgm7(),dbData.getRevenue7());
					
				}
			}
			is.close();
			input.close();
		}
		catch (FileNotFoundException e){
			// The substring keeps the first 11 characters of the name, which for revenue.csv is
			// the whole name.
			data.add(new SortBean("**Fatal**", "**Error**", " - Revenue file not found. file = " + fileName.substring(0,11)));			
		}
		catch(NullPointerException e)
		{
			// A null program or amount from the Revenue getters raises this inside buildSortBean,
			// ending the read at that line.
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));
		}
		catch(Exception e)
		{
			data.add(new SortBean("**Fatal**", "**Error**", " - " + e.toString()));
		}
		finally
		{
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		}

	}

	/**
	 * Turns one program/amount pair into a type 3, report 1 bean for the file's school, plus the
	 * school 0000 and report 2 copies. The school id is used as written in the file, not mapped
	 * through schoolList. Program 121 is filed as 120, as getPgmValue does, so its revenue joins
	 * program 120's group.
	 */
	public void buildSortBean(Collection<SortBean> data, String school, String pgm, Integer revenue){
		//Only revenue entries with a program and a non-zero revenue are processed.
		if (!pgm.isEmpty() && revenue != 0){

			SortBean rcd = new SortBean();
			rcd.setFiscalYear(rqtYear);
			rcd.setReport("1");			
			rcd.setSchool(school);
			
			
			//Special Program 120
			if (pgm.equals("121")) {
				pgm = "120";
			}
			//End
			
			rcd.setPgm(pgm);

			FEFP fefp = FEFP.load(rqtYear, pgm);
			
			if(fefp != null){				
				// The sequence comes from the FEFP OID; with no FEFP record for the program, the
				// sequence stays empty.
				rcd.setSequence(getSequenceValue(fefp.getOID()));			
			}

			rcd.setType("3");

			//Update Revenue
			rcd.setRevenue(new BigDecimal(revenue));

			data.add(rcd);


			SortBean rcd0000 = new SortBean(rcd);
			rcd0000.setSchool("0000");
			data.add(rcd0000);
			
			//Spawn a REPORT2 for consolidating food service and transportation
			//with regard to a students FTE for the corresponding ProgramOID

			SortBean rcdReport2 = new SortBean(rcd0000);

			rcdReport2.setReport("2");
			rcdReport2.setFoodSrvc(foodSrvc);
			rcdReport2.setTransportSchl(transportSchl);					
			rcdReport2.setTransportDist(transportDist);

			data.add(rcdReport2);
			
		}			

	}

	/**
	 * Applies the same substring school filter. Schools marked charter with Y, in either case, are
	 * dropped, while ids that School.load cannot find are kept.
	 */
	private boolean selectRevenue(Revenue dbData) {


		//school
		if (rqtSchl.trim().length()>0 &&
				!dbData.getSchool().contains(rqtSchl)) {
			return false;
		}
		
		School school = School.load(rqtYear, dbData.getSchool());
		
		
		//charter schools are excluded
		if(school!=null){
			if (school.getCharter().equalsIgnoreCase("Y")) {
				return false;
			}			
		}
		

		return true;

	}

	
	/**
	 * One output group per report/school. Its detail holds the program, sequence and school rows
	 * in the order processGroupTotals adds them, and errorMsg carries the 80% warning.
	 */
	public class ReportBean {

		private String report    = "";
		private String school 	 = "";
		private String schoolDescription = "Unknown";
		private BigDecimal pct = new BigDecimal("000.0");
		private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
		private String errorMsg = "";
		
		
		public ReportBean() {
		}

		public ReportBean(String msg1) 
		{
			schoolDescription = msg1;
		}
		
		public String getReport() {
			return report;
		}

		public void setReport(String report) {
			this.report = report;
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

		public BigDecimal getPct() {
			return pct;
		}

		public void setPct(BigDecimal pct) {
			this.pct = pct;
		}


		public Collection<ReportBean2> getDetail() {
			return detail;
		}

		public void setDetail(Collection<ReportBean2> detail) {
			this.detail = detail;
		}

		/**
		 * Appends to the detail list; the order of calls is the print order.
		 */
		public void setDetailAdd(ReportBean2 line) {
			this.detail.add(line);
		}		

		public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

	}
	/**
	 * One printed row for a program, sequence or school total. The setters cap each value at its
	 * column maximum and leave negative values as given.
	 */
	public class ReportBean2 
	{

		private String pgm 			= "";
		private String name 		= "";
		private BigDecimal fte      = new BigDecimal(0);
		private Long direct 		= 0L;
		private Long schl 			= 0L;
		private Long total 			= 0L;
		private Integer directPct	= 0;
		private Integer schoolPct 	= 0;
		private Integer totalPct 	= 0;
		private Long revenue 		= 0L;
		private Long totalPerFte 	= 0L;
		private BigDecimal fteToStaff = new BigDecimal(0);
		private String error = "";

		private Boolean reportWorkFlag = false;
		private Boolean attributeBaseFlag = false;
		private Boolean revenueFlag = false;		


//		No parameter constructor 
		public ReportBean2() {
		}

//		One parameter constructor
		public ReportBean2(String msg1) 
		{
			name = msg1;
		}

		public String getPgm() {
			return pgm;
		}

		public void setPgm(String pgm) {
			this.pgm = pgm;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public BigDecimal getFte() {
			return fte;
		}
 
		public void setFte(BigDecimal fte) {
			// A result of 1 means strictly greater, so only values above the cap are replaced; the
			// other capped setters follow the same rule.
			if (fte.compareTo(new BigDecimal("999999999.99")) == 1){
				this.fte = new BigDecimal("999999999.99");
			}
			else {
				this.fte = fte;
			}
			
		}


		public Long getDirect() {
			return direct;
		}

		public void setDirect(Long direct) {
			if (direct.compareTo(new Long("9999999999")) == 1){
				this.direct = new Long("9999999999");
			}
			else {
				this.direct = direct;
			}
			
		}

		public Long getSchool() {
			return schl;
		}

		public void setSchool(Long school) {
			if (school.compareTo(new Long("9999999999")) == 1){
				this.schl = new Long("9999999999");
			}
			else {
				this.schl = school;
			}
		}


		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			if (total.compareTo(new Long("9999999999")) == 1){
				this.total = new Long("9999999999");
			}
			else {
				this.total = total;
			}
			
		}

		public Integer getDirectPct() {
			return directPct;
		}

		public void setDirectPct(Integer directPct) {
			// Percentages cap at 999, so direct of 20000 on revenue of 1000 (2000%) prints as 999.
			if (directPct > 999) {
				this.directPct = 999;
			} else {
				this.directPct = directPct;
			}
		}

		public Integer getSchoolPct() {
			return schoolPct;
		}

		public void setSchoolPct(Integer schoolPct) {
			if (schoolPct > 999) {
				this.schoolPct = 999;
			} else {
				this.schoolPct = schoolPct;
			}
			
		}

		public Integer getTotalPct() {
			return totalPct;
		}

		public void setTotalPct(Integer totalPct) {
			if (totalPct > 999) {
				this.totalPct = 999;
			} else {
				this.totalPct = totalPct;
			}
			
		}

		public Long getRevenue() {
			return revenue;
		}

		public void setRevenue(Long revenue) {
			if (revenue.compareTo(new Long("9999999999")) == 1){
				this.revenue = new Long("9999999999");
			}
			else {
				this.revenue = revenue;
			}
			
		}

		public Long getTotalPerFte() {
			return totalPerFte;
		}


		public void setTotalPerFte(Long totalPerFte) {
			if (totalPerFte.compareTo(new Long("99999")) == 1){
				this.totalPerFte = new Long("99999");
			}
			else {
				this.totalPerFte = totalPerFte;
			}
			
		}

		public BigDecimal getFteToStaff() {
			return fteToStaff;
		}

		public void setFteToStaff(BigDecimal fteToStaff) {
			if (fteToStaff.compareTo(new BigDecimal("999.99")) == 1){
				this.fteToStaff = new BigDecimal("999.99");
			}
			else {
				this.fteToStaff = fteToStaff;
			}
			
		}

		public String getError() {
			return error;
		}

		public void setError(String errorMessage) {
			this.error = errorMessage;
		}

		public Boolean getReportWorkFlag() {
			return reportWorkFlag;
		}

		public void setReportWorkFlag(Boolean reportWorkFlag) {
			this.reportWorkFlag = reportWorkFlag;
		}

		public Boolean getAttributeBaseFlag() {
			return attributeBaseFlag;
		}

		public void setAttributeBaseFlag(Boolean attributeBaseFlag) {
			this.attributeBaseFlag = attributeBaseFlag;
		}

		public Boolean getRevenueFlag() {
			return revenueFlag;
		}

		public void setRevenueFlag(Boolean revenueFlag) {
			this.revenueFlag = revenueFlag;
		}
		
		/**
		 * Needs direct, school, total, revenue and fte set first. Each percentage is the value
		 * times 100 over revenue, rounded half up: direct 450 on revenue 600 gives 75. The per-FTE
		 * total is total over fte to two decimals, then rounded to a whole number: 125000 over
		 * 25.5 gives 4901.96, then 4902. Zero revenue or zero FTE leaves the matching fields at 0.
		 * Results go through the enclosing line2 field, so call this on the bean held there.
		 */
		public void setCalcFields(){ 
			
			if (revenue != 0) {
				BigDecimal caculate = new BigDecimal(direct);
				caculate = caculate.multiply(new BigDecimal(100));
				caculate = caculate.divide(new BigDecimal(revenue),0,BigDecimal.ROUND_HALF_UP);
				line2.setDirectPct(caculate.intValue());
				
				caculate = new BigDecimal(schl);
				caculate = caculate.multiply(new BigDecimal(100));
				caculate = caculate.divide(new BigDecimal(revenue),0,BigDecimal.ROUND_HALF_UP);
				line2.setSchoolPct(caculate.intValue());
				
				caculate = new BigDecimal(total);
				caculate = caculate.multiply(new BigDecimal(100));
				caculate = caculate.divide(new BigDecimal(revenue),0,BigDecimal.ROUND_HALF_UP);
				line2.setTotalPct(caculate.intValue());
				
			}
			
			if (fte.compareTo(BigDecimal.ZERO) != 0) {
				BigDecimal caculate = new BigDecimal(total);
				caculate = caculate.divide(fte,2,BigDecimal.ROUND_HALF_UP);
				line2.setTotalPerFte(caculate.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());				
				
			}

		}

		
	}

	/**
	 * Maps each FEFP OID to its program id for the year; if an OID repeats, the last one loaded
	 * wins.
	 */
	private HashMap<Integer, String> getPgmList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();

		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);

		Iterator<FEFP> iter = data.iterator();
		
		while (iter.hasNext()) {
			FEFP row = iter.next();
			list.put(row.getOID(),row.getId());
		}
		return list;
	}
	
	/**
	 * An unmatched OID gives an empty string, and id 121 is returned as 120, so both land in one
	 * program group.
	 */
	private String getPgmValue(Integer oid){
		String value = "";
		if (pgmList.get(oid) != null) {
			value = pgmList.get(oid);
		}
		
		//Special Program 120
		if (value.equals("121")) {
			value = "120";
		}
		
		return value;
	}

	
	/**
	 * Maps each FEFP OID to the id of its report sequence, loaded by the FEFP's sequence OID. The
	 * value is Unknown when that sequence is not found.
	 */
	private HashMap<Integer, String> getSequenceList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();

		Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
		
		Iterator<FEFP> iter = data.iterator();
		
		while (iter.hasNext()) {
			FEFP row = iter.next();
			
			ReportSequence reportSequence = ReportSequence.load(row.getReportSeqOid().intValue());
			
			if (reportSequence == null) {
			    list.put(row.getOID(), "Unknown");
			} else {
			    list.put(row.getOID(),reportSequence.getId());
			}
			
		}
		return list;
	}
	
	/**
	 * Returns an empty string when the OID has no entry.
	 */
	private String getSequenceValue(Integer oid){
		String value = "";
		if (rprtSeqList.get(oid) != null) {
			value = rprtSeqList.get(oid);
		}
		return value;
	}

	/**
	 * Creates code tables 99999 and 99998 for the year when absent, so both exist before the table
	 * map is built. selectReportWork then excludes rows on them.
	 */
	private void confirmSpecialTable(){
		
		CodeTable table99999 = CodeTable.load(rqtYear, "99999");
		
		if (table99999 == null) {
			
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99999");
			newTable.setName("Form 6 - System Table");
			newTable.setAbbr("Form 6");
			newTable.setFundType("1");
			newTable.save();
			
		}
		
		
		CodeTable table99998 = CodeTable.load(rqtYear, "99998");
		
		if (table99998 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99998");
			newTable.setName("Form 7 - System Table");
			newTable.setAbbr("Form 7");
			newTable.setFundType("1");
			newTable.save();
		}
		
	}
		

	/**
	 * Maps each code table OID to its table id for the year; selectReportWork uses it to spot the
	 * system tables.
	 */
	private HashMap<Integer, String> getTableList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();

		Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
		
		Iterator<CodeTable> iter = data.iterator();
		
		while (iter.hasNext()) {
			CodeTable row = iter.next();
			list.put(row.getOID(),row.getId());
		}
		return list;
	}
	
	private String getTableValue(Integer oid) {
		String value = "";
		if (tableList.get(oid) != null) {
			value = tableList.get(oid);
		}
		return value;
	}

	/**
	 * Maps each school OID to its school id. These ids are what the school filter matches and what
	 * the school sort key holds for database rows.
	 */
	private HashMap<Integer, String> getSchoolList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();

		Collection<School> data = School.loadAllSchools(rqtYear);
		
		Iterator<School> iter = data.iterator();
		
		while (iter.hasNext()) {
			School row = iter.next();
			list.put(row.getOID(),row.getId());
		}
		return list;
	}
	
	private String getSchoolValue(Integer oid) {
		String value = "";
		if (schoolList.get(oid) != null) {
			value = schoolList.get(oid);
		}
		return value;
	}

}
