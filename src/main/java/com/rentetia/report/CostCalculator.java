/*
 * Builds a year's cost distribution work file and a message report by merging two sorted record
 * streams, cost records and percent-table rows, in one match/read loop. fillReport drives the
 * loop. checkGroupBreak finds fund/table or school changes and processGroupChanges reloads the
 * stored group totals; setReadFlags picks which stream advances; storeCost keeps cost amounts in
 * instance fields; processPercentTable turns each percent row into one ReportWork row by applying
 * its staff, space and FTE shares to those amounts. The instance fields carry all state between
 * these calls, so table-level values are reset before school-level ones, and cost rows are stored
 * before the percent rows that use them. Form 6 records are copied afterwards by processForm6
 * under a special table code, and each message becomes a ReportBean row for the Jasper fill.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.PercentTable;
import com.rentetia.model.ReportWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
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

public class CostCalculator extends Report
{
   // Instance Data
   String rqtYear = "";
   /**
    * The mode passed to the constructor replaces this default. Only "P" deletes and saves
    * ReportWork rows; any other mode runs the same calculation and only counts the rows.
    */
   String rqtMode = "E";
   /**
    * OID-to-id lookups for FEFP programs, code tables and schools, filled once per fillReport
    * before any record is read. The id strings build the comparison keys held in testCostData and
    * testPercentTable.
    */
   Map<Integer, String> pgmList = new HashMap<Integer, String>();
   Map<Integer, String> tableList = new HashMap<Integer, String>();
   Map<Integer, String> schoolList = new HashMap<Integer, String>();
   String schlCurrent = "";
   String schlCharter = "";
   String pgmTableUpd = "";
   BigDecimal countEmpStaff = new BigDecimal(0.0d);
   Integer countEmpSpace = 0;
   Integer countEmpSalary = 0;
   BigDecimal countRqtStaff = new BigDecimal(0.0d);
   Integer countRqtSpace = 0;
   Integer countRqtSalary = 0;
   /**
    * Number of ReportWork rows produced, Form 6 copies included. Outside mode "P" rows are counted
    * without being saved, and a failed save is not counted.
    */
   Integer countWrite = 0;
   Integer tempCount = 0;
   /**
    * Table-level direct amounts from control number 1000, kept until the next fund/table break
    * resets them. old1Percent is the flag that picks the benefit rule in processPercentTable.
    */
   BigDecimal old1Salary = BigDecimal.ZERO;
   String old1Percent = "";
   BigDecimal old1Benefit = BigDecimal.ZERO;
   BigDecimal old1Purchase = BigDecimal.ZERO;
   BigDecimal old1MatSup = BigDecimal.ZERO;
   BigDecimal old1Other = BigDecimal.ZERO;
   BigDecimal old1Capital = BigDecimal.ZERO;
   /**
    * Table-level shared-state pools from control numbers 2000 to 2003, each named by the code it
    * is spread to and cleared on a fund/table break.
    */
   BigDecimal old26100 = BigDecimal.ZERO;
   BigDecimal old26200 = BigDecimal.ZERO;
   BigDecimal old26300 = BigDecimal.ZERO;
   BigDecimal old26400 = BigDecimal.ZERO;
   BigDecimal old26500 = BigDecimal.ZERO;
   BigDecimal old27300 = BigDecimal.ZERO;
   BigDecimal old27400 = BigDecimal.ZERO;
   BigDecimal old27600 = BigDecimal.ZERO;
   BigDecimal old27700 = BigDecimal.ZERO;
   BigDecimal old27800 = BigDecimal.ZERO;
   BigDecimal old27900 = BigDecimal.ZERO;
   BigDecimal old28100 = BigDecimal.ZERO;
   BigDecimal old28200 = BigDecimal.ZERO;
   /**
    * Table-level shared-local pools from control numbers 3000 to 3003; unlike the shared-state
    * pools they have no school-level counterpart.
    */
   BigDecimal old36100 = BigDecimal.ZERO;
   BigDecimal old36200 = BigDecimal.ZERO;
   BigDecimal old36300 = BigDecimal.ZERO;
   BigDecimal old36400 = BigDecimal.ZERO;
   BigDecimal old36500 = BigDecimal.ZERO;
   BigDecimal old37100 = BigDecimal.ZERO;
   BigDecimal old37200 = BigDecimal.ZERO;
   BigDecimal old37400 = BigDecimal.ZERO;
   BigDecimal old37500 = BigDecimal.ZERO;
   BigDecimal old37600 = BigDecimal.ZERO;
   BigDecimal old37700 = BigDecimal.ZERO;
   BigDecimal old37800 = BigDecimal.ZERO;
   BigDecimal old37900 = BigDecimal.ZERO;
   BigDecimal old38100 = BigDecimal.ZERO;
   BigDecimal old38200 = BigDecimal.ZERO;
   /**
    * School-level shared-state pools from control numbers 6000 to 6003, cleared on every school
    * break.
    */
   BigDecimal old66100 = BigDecimal.ZERO;
   BigDecimal old66200 = BigDecimal.ZERO;
   BigDecimal old66300 = BigDecimal.ZERO;
   BigDecimal old66400 = BigDecimal.ZERO;
   BigDecimal old66500 = BigDecimal.ZERO;
   BigDecimal old67300 = BigDecimal.ZERO;
   BigDecimal old67400 = BigDecimal.ZERO;
   BigDecimal old67600 = BigDecimal.ZERO;
   BigDecimal old67700 = BigDecimal.ZERO;
   BigDecimal old67800 = BigDecimal.ZERO;
   BigDecimal old67900 = BigDecimal.ZERO;
   BigDecimal old68100 = BigDecimal.ZERO;
   BigDecimal old68200 = BigDecimal.ZERO;
   /**
    * School-level direct amounts from control number 7000, cleared on every school break.
    */
   BigDecimal old7Salary = BigDecimal.ZERO;
   String old7Percent = "";
   BigDecimal old7Benefit = BigDecimal.ZERO;
   BigDecimal old7Purchase = BigDecimal.ZERO;
   BigDecimal old7MatSup = BigDecimal.ZERO;
   BigDecimal old7Other = BigDecimal.ZERO;
   BigDecimal old7Capital = BigDecimal.ZERO;
   /**
    * Form 5 totals for the current school, loaded in processGroupChanges and subtracted from the
    * 7000 amounts, so only the remainder is spread by program share.
    */
   BigDecimal oldSchlSumSalary = BigDecimal.ZERO;
   BigDecimal oldSchlSumBenefit = BigDecimal.ZERO;
   BigDecimal oldSchlSumPurchase = BigDecimal.ZERO;
   BigDecimal oldSchlSumMatSup = BigDecimal.ZERO;
   BigDecimal oldSchlSumOther = BigDecimal.ZERO;
   BigDecimal oldSchlSumCapital = BigDecimal.ZERO;
   /**
    * Form 4A totals for the current fund/table, subtracted from the 1000 amounts. oldTblSumPercent
    * is derived from the two counts as "P", "E" or blank.
    */
   BigDecimal oldTblSumSalary = BigDecimal.ZERO;
   String oldTblSumPercent = "";
   Long oldTblSumPctCount = 0L;
   Long oldTblSumSpcCount = 0L;
   BigDecimal oldTblSumBenefit = BigDecimal.ZERO;
   BigDecimal oldTblSumPurchase = BigDecimal.ZERO;
   BigDecimal oldTblSumMatSup = BigDecimal.ZERO;
   BigDecimal oldTblSumOther = BigDecimal.ZERO;
   BigDecimal oldTblSumCapital = BigDecimal.ZERO;
   /**
    * Year, fund, table OID and school OID of the group now open; checkGroupBreak compares the
    * driving record against these.
    */
   String prevYear = "";
   String prevFund = "";
   Integer prevTable = 0;
   Integer prevSchool = 0;
   /**
    * Comparison key of the current record in each stream: year, fund, table id and school id
    * joined with no separators. A drained stream gets the high-value string, so the comparisons
    * pick the other stream's record as the driver.
    */
   String testCostData = "";
   String testPercentTable = "";
   /**
    * Set by setReadFlags when the current record of that stream has been consumed. fillReport
    * fetches a new record only for a stream whose flag is set, then clears the flag. Both start
    * true, so the first pass reads from both streams.
    */
   Boolean readCostData = true;
   Boolean readPercentTable = true;
   
   /*
    /**************************************************************************
    NAME    : CostCalculator
    ABSTRACT: Constructor for the cost calculator.  
    **************************************************************************
    */  
   public CostCalculator(UserSession userSession, String order, String mode)
   {
      // The year comes from the user session, so every query and lookup in the run is limited to
      // that one year.
      super(order, "Cost Calculator", "CostDistributionReports", userSession, mode);
      rqtYear = userSession.getYear();
      rqtMode = mode;
   }
   
   /*
   /**************************************************************************
    NAME    : fillReport
    ABSTRACT: The abstract class calls this method to generate the report.
   **************************************************************************
   */  
   @Override
   public JasperPrint fillReport(ServletContext servletCntxt, JasperReport jasperReport, Map<String, Object> parameters) throws JRException
   {
      System.out.println("Start CostCalculator");
      
      // Make sure all Report Options needed on Form 6 are on the CodeTable
      confirmSpecialTable();

      // Load Special Tables
      pgmList = getPgmList();
      // These maps must be filled before the loop, because every key built there and every program
      // comparison in setReadFlags resolves OIDs through them. An OID missing from a map resolves
      // to an empty string.
      schoolList = getSchoolList(); 
      tableList = getTableList();

      // Setup temporary working objects 
      Collection<ReportBean> reportData = new LinkedList<ReportBean>(); 

      // Delete existing Report records for Year 
      System.out.println("      Start Delete");
      // In mode "P" the year's ReportWork rows are removed first, so a rerun replaces earlier
      // output instead of adding to it.
      if (rqtMode.equals("P"))
      {
          ReportWork.deleteAll(rqtYear);
      }
      System.out.println("      End   Delete");
      
      // Open Select cursors
      CostData costData = null;
      PercentTable percentTable = null;
      // alpha records that the loop body has run at least once. It triggers the first group load
      // inside the loop and the final processGroupTotals call after it.
      boolean alpha = false;

      // Process data in order using EJP JDBC support
      // Note that CostData requires FK joins to order by non-key field.
      // Note that PercentTable requires FK joins to order by non-key field.
      // Also note that this requires two synchronized cursors and a match/read
      // processing logic.
      System.out.println("Start Processing Loop");
      Database db = null;
      try
      {
          db = DataBaseUtil.getDBManager().getDatabase();
          // Cost rows are limited to control numbers between 1000 and 3999 or 6000 and 7999, so
          // 4xxx, 5xxx and 8000 rows do not reach storeCost. Sorting by fund, table id, school id
          // and control number is what lets the merge compare keys in sequence.
          Result<CostData> resultCostData = db.parameterizedQuery(
                CostData.class,
                " select CostData.*" + 
                " from `CostData`" + 
                "  left join `CodeTable` on (CostData.tableNbr = CodeTable.oid)" + 
                "  left join `School` on (CostData.school = School.oid)" + 
                "  where CostData.year = ? and " +
                " ((control_number between '1000' and '3999') or (control_number between '6000' and '7999'))" +
                " order by fund, CodeTable.id, School.id, control_number",
                new Object[]{ rqtYear });

          // Percent rows use the same fund, table id and school id order, then program id.
          // setReadFlags relies on that last order when it pairs 7xxx cost rows with percent rows
          // by program.
          Result<PercentTable> resultPercentTable = db.parameterizedQuery(
                PercentTable.class,
                " select PercentTable.*" + 
                " from `PercentTable`" + 
                "  left join `CodeTable` on (PercentTable.table = CodeTable.oid)" + 
                "  left join `School` on (PercentTable.school = School.oid)" + 
                "  left join `FEFP` on (PercentTable.pgm = FEFP.oid)" + 
                "  where PercentTable.year = ?" +
                " order by fund, CodeTable.id, School.id, FEFP.id",
                new Object[]{ rqtYear });

          // Runs until both streams are drained. Each pass reads at most one record per stream,
          // handles any group break, consumes one or both current records, and writes a ReportWork
          // row for each consumed percent row.
          while (resultCostData.hasNext() || resultPercentTable.hasNext() )
          {
        	 // Read next CostData or high-value
             if (readCostData)
             {
        	 readCostData = false;
        	 if(resultCostData.hasNext()) 
             {
        		costData = resultCostData.next();
                // The key is built from ids rather than OIDs so string comparison can follow the
                // query's id ordering. For example, fund 1, table id 43100 and school id 0101 give
                // a key ending in 1431000101.
                testCostData = "" + costData.getYear() + costData.getFund() + getTableValue(costData.getTableNbr()) + getSchoolValue(costData.getSchool());
            	
             }
        	 else
        	 {
        			// The high-value key marks the cost stream as drained; costData still holds
        			// the last record read.
        			testCostData = "99999999999999";
        	 }
             }
             // Read next PercentTable or high-value
             if (readPercentTable)
             {
            	readPercentTable = false;
            	if(resultPercentTable.hasNext()) 
                {
            		percentTable = resultPercentTable.next();
                   testPercentTable = "" + percentTable.getYear() + percentTable.getFund() + getTableValue(percentTable.getTable()) + getSchoolValue(percentTable.getSchool());
            	
                }
           	 	else
           	 	{
           		 	testPercentTable = "99999999999999";
           	 	}

            }
        	 
            if (alpha )
            {
               // No beginning page skip (relics of report presentation)
            } 
            else 
            {
               // First Edit Totals & Change Records
               alpha = true;
               // First pass only. Level 99 runs both branches of processGroupChanges, which sets
               // the previous keys and loads the first table and school totals before
               // checkGroupBreak compares against them.
               processGroupChanges(99, costData, percentTable);
            }
            
            // Test for change at beginning of inner loop
            int breakLevel = checkGroupBreak(costData, percentTable);
            // The break is handled before either record is consumed. storeCost then writes into
            // freshly reset fields, and processPercentTable sees the new group's Form 4A and Form
            // 5 totals.
            if (breakLevel > 0)
            {
               // Process accums lower to higher totals
               processGroupTotals(breakLevel);
               
               // Process changes higher to lower keys
               processGroupChanges(breakLevel, costData, percentTable);               
            }
            
            // setReadFlags runs after the group change. Its flags decide both what is consumed in
            // this pass and what is fetched in the next one.
            setReadFlags(costData, percentTable);
            if (readCostData)
            {
            	// A cost record is stored only when consumed. On equal keys every record below
            	// 7001 is consumed on its own pass, so a group's 1000 and 7000 amounts are in
            	// place before any of its percent rows are written.
            	storeCost(costData, reportData);
            }
            
            // Besides consumed percent rows, the held percent row is also written when both
            // streams have just run dry, because the loop ends after this pass. The high-value
            // check stops this when the percent stream has no held record.
            if (readPercentTable || (!resultCostData.hasNext() && !resultPercentTable.hasNext() && !testPercentTable.equals("99999999999999")) )
            {
            	processPercentTable(percentTable, costData, reportData);
            }
          }

          System.out.println("End Loop");
      }   
       catch (Exception e)
       {
       	// Any exception ends the loop. The message goes to the console and into a Fatal line, and
       	// the Form 6 copy and final messages still run because the exception is not rethrown.
       	System.out.println("Error: " + e.toString() + " " + e.getMessage());
       	ReportBean errLine = new ReportBean();
       	errLine.setMsgLevel("Fatal");
       	errLine.setMsg("Error: " + e.toString());
       	reportData.add(errLine);
       }
       finally
       {
       	// The connection is closed whether or not the loop failed; an error on close is only
       	// logged.
       	if (db != null)
       	{
       		try
       		{
       			db.close();
       		}
       		catch (Exception e2)
       		{
       			System.out.println("Error: " + e2.toString());
       		}
       	}
       }
      
      // Drop to end of standard report
      if (alpha )
      {
         // After the loop, processGroupTotals is called with level 99 to close the last open
         // groups, matching the level-99 processGroupChanges call made before the first record.
         processGroupTotals(99);
      }
      
      // Form 6 rows are written after the merge and counted in countWrite, so the total in the
      // next message includes them.
      processForm6(reportData);  // Copy Form 6 data

      // Generate Final Messages 
      ReportBean line = new ReportBean();
      line.setMsgLevel("");
      line.setMsg("Total report work file records generated = " + countWrite);
      reportData.add(line);
      
      // The count line just added is the only line when no warning or error was produced. The
      // completion message therefore appears only for a run with no messages and at least one row.
      // For example, one unprocessed-control warning makes the size 2 and suppresses it.
      if (reportData.size() == 1 && countWrite > 0)
      {   
         line = new ReportBean();
         line.setMsgLevel("");
         line.setMsg("***  Calculator completed normally.  ***");
         reportData.add(line);         
      }

      // Generate Jasper Report from returned bean collection
      System.out.println("Generate Jasper Report");
      // The message lines, not the work-file rows, are the data source the Jasper report is filled
      // from.
      return JasperFillManager.fillReport( jasperReport, parameters, 
                                           new JRBeanCollectionDataSource(reportData));     
   }

   /**************************************************************************
    NAME     : checkGroupBreak
    ABSTRACT : Test each group for change, return level to be processed
  	*************************************************************************/
   private int checkGroupBreak(CostData costData, PercentTable percentTable)
   {
	   // Level 2 corresponds to Fund/Table break
	   // Level 1 corresponds to school break
	   // Level 0 corresponds to NO break

	   int level = 0;

	   // The driving record is the percent row when its key sorts lower, otherwise the cost row;
	   // with one stream at high value, the other drives. This first test adds 1 for any change in
	   // year, fund, table or school.
	   if ( (testPercentTable.compareToIgnoreCase(testCostData) < 0 &&
			 (!prevYear.equals(percentTable.getYear()) ||
			  !prevFund.equals(percentTable.getFund()) ||
			  !prevTable.equals(percentTable.getTable()) ||
			  !prevSchool.equals(percentTable.getSchool()) ) )
		   ||
		   (testPercentTable.compareToIgnoreCase(testCostData) >= 0 &&
				  (!prevYear.equals(costData.getYear()) ||
				   !prevFund.equals(costData.getFund()) ||
				   !prevTable.equals(costData.getTableNbr()) ||
				   !prevSchool.equals(costData.getSchool()) ) )
	   )
	   level = level + 1;

	   // This second test adds another 1 only for a year, fund or table change. Any table change
	   // also passes the first test and so returns 2, while a school-only change returns 1. For
	   // example, moving from school 0101 to 0102 in the same table gives 1.
	   if ( (testPercentTable.compareToIgnoreCase(testCostData) < 0 &&
			 (!prevYear.equals(percentTable.getYear()) ||
			  !prevFund.equals(percentTable.getFund()) ||
			  !prevTable.equals(percentTable.getTable()) ) )
		   ||
		   (testPercentTable.compareToIgnoreCase(testCostData) >= 0 &&
				  (!prevYear.equals(costData.getYear()) ||
				   !prevFund.equals(costData.getFund()) ||
				   !prevTable.equals(costData.getTableNbr()) ) )
	   )
	   level = level + 1;
	   
	   return level;

   }

   /**************************************************************************
    NAME     : processGroupTotals
    ABSTRACT : Group total hook; no totals are accumulated
  	*************************************************************************/
   private void processGroupTotals(int breakLevel)
   {
	   
   }

   /**************************************************************************
    NAME     : processGroupChanges
    ABSTRACT : Reset stored values and load the totals of the new groups
  	*************************************************************************/
   public void processGroupChanges(int breakLevel, CostData costData, PercentTable percentTable)
   {
	   // Level 2 corresponds to Fund/Table
	   // Level 1 corresponds to School
	   // Level 0 corresponds to Control Number
	   if(breakLevel >= 2)
       {
           // costForm5 carries only the key of the new fund/table so it can query Form 4A totals.
           // The driving record is chosen by the same key comparison checkGroupBreak uses.
           CostData costForm5 = new CostData();
           if(testPercentTable.compareToIgnoreCase(testCostData) < 0)
           {
               prevYear = percentTable.getYear();
               prevFund = percentTable.getFund();
               prevTable = percentTable.getTable();
               costForm5.setYear(percentTable.getYear());
               costForm5.setFund(percentTable.getFund());
               costForm5.setTableNbr(percentTable.getTable());
           } else
           {
               prevYear = costData.getYear();
               prevFund = costData.getFund();
               prevTable = costData.getTableNbr();
               costForm5.setYear(costData.getYear());
               costForm5.setFund(costData.getFund());
               costForm5.setTableNbr(costData.getTableNbr());
           }
           // Every table-level value is cleared, so a new table without its own 1000, 2xxx or 3xxx
           // record gets zero instead of the previous table's amounts.
           old1Salary = BigDecimal.ZERO;
           old1Percent = "";
           old1Benefit = BigDecimal.ZERO;
           old1Purchase = BigDecimal.ZERO;
           old1MatSup = BigDecimal.ZERO;
           old1Other = BigDecimal.ZERO;
           old1Capital = BigDecimal.ZERO;
           old26100 = BigDecimal.ZERO;
           old26200 = BigDecimal.ZERO;
           old26300 = BigDecimal.ZERO;
           old26400 = BigDecimal.ZERO;
           old26500 = BigDecimal.ZERO;
           old27300 = BigDecimal.ZERO;
           old27400 = BigDecimal.ZERO;
           old27600 = BigDecimal.ZERO;
           old27700 = BigDecimal.ZERO;
           old27800 = BigDecimal.ZERO;
           old27900 = BigDecimal.ZERO;
           old28100 = BigDecimal.ZERO;
           old28200 = BigDecimal.ZERO;
           old36100 = BigDecimal.ZERO;
           old36200 = BigDecimal.ZERO;
           old36300 = BigDecimal.ZERO;
           old36400 = BigDecimal.ZERO;
           old36500 = BigDecimal.ZERO;
           old37100 = BigDecimal.ZERO;
           old37200 = BigDecimal.ZERO;
           old37400 = BigDecimal.ZERO;
           old37500 = BigDecimal.ZERO;
           old37600 = BigDecimal.ZERO;
           old37700 = BigDecimal.ZERO;
           old37800 = BigDecimal.ZERO;
           old37900 = BigDecimal.ZERO;
           old38100 = BigDecimal.ZERO;
           old38200 = BigDecimal.ZERO;
           oldTblSumSalary = BigDecimal.ZERO;
           oldTblSumPercent = "";
           oldTblSumPctCount = 0L;
           oldTblSumSpcCount = 0L;
           oldTblSumBenefit = BigDecimal.ZERO;
           oldTblSumPurchase = BigDecimal.ZERO;
           oldTblSumMatSup = BigDecimal.ZERO;
           oldTblSumOther = BigDecimal.ZERO;
           oldTblSumCapital = BigDecimal.ZERO;
           HashMap<String, Long> totals = new HashMap<String, Long>();
           // The returned map must hold every key read below, since longValue is called directly
           // on each lookup. The Long sums become whole-number BigDecimals.
           totals = costForm5.loadForm4ATotals();
           oldTblSumSalary = new BigDecimal((totals.get("salary")).longValue());
           oldTblSumBenefit = new BigDecimal((totals.get("benefit")).longValue());
           oldTblSumPurchase = new BigDecimal((totals.get("purSrv")).longValue());
           oldTblSumMatSup = new BigDecimal((totals.get("material")).longValue());
           oldTblSumOther = new BigDecimal((totals.get("other")).longValue());
           oldTblSumCapital = new BigDecimal((totals.get("capital")).longValue());
           oldTblSumPctCount = totals.get("pctCount");
           oldTblSumSpcCount = totals.get("spcCount");
           // The two counts classify the table: only percent rows gives "P", both kinds give "E",
           // and anything else gives blank. For example, pctCount 3 and spcCount 0 give "P".
           // processPercentTable combines this with old1Percent to pick the benefit rule.
           if(oldTblSumPctCount.compareTo(Long.valueOf(0L)) == 0 && oldTblSumSpcCount.compareTo(Long.valueOf(0L)) > 0)
               oldTblSumPercent = "";
           else
           if(oldTblSumPctCount.compareTo(Long.valueOf(0L)) > 0 && oldTblSumSpcCount.compareTo(Long.valueOf(0L)) == 0)
               oldTblSumPercent = "P";
           else
           if(oldTblSumPctCount.compareTo(Long.valueOf(0L)) > 0 && oldTblSumSpcCount.compareTo(Long.valueOf(0L)) > 0)
               oldTblSumPercent = "E";
           else
               oldTblSumPercent = "";
           oldTblSumSalary.compareTo(BigDecimal.ZERO);
       }
       // Also runs for levels 2 and 99, so a table change always reloads the school totals as
       // well. prevSchool is only updated here.
       if(breakLevel >= 1)
       {
           CostData costForm5 = new CostData();
           if(testPercentTable.compareToIgnoreCase(testCostData) < 0)
           {
               prevSchool = percentTable.getSchool();
               costForm5.setYear(percentTable.getYear());
               costForm5.setFund(percentTable.getFund());
               costForm5.setTableNbr(percentTable.getTable());
               costForm5.setSchool(percentTable.getSchool());
           } else
           {
               prevSchool = costData.getSchool();
               costForm5.setYear(costData.getYear());
               costForm5.setFund(costData.getFund());
               costForm5.setTableNbr(costData.getTableNbr());
               costForm5.setSchool(costData.getSchool());
           }
           // School pools and 7000 amounts are cleared, so a school without its own 6xxx or 7000
           // records contributes zero.
           old66100 = BigDecimal.ZERO;
           old66200 = BigDecimal.ZERO;
           old66300 = BigDecimal.ZERO;
           old66400 = BigDecimal.ZERO;
           old66500 = BigDecimal.ZERO;
           old67300 = BigDecimal.ZERO;
           old67400 = BigDecimal.ZERO;
           old67600 = BigDecimal.ZERO;
           old67700 = BigDecimal.ZERO;
           old67800 = BigDecimal.ZERO;
           old67900 = BigDecimal.ZERO;
           old68100 = BigDecimal.ZERO;
           old68200 = BigDecimal.ZERO;
           old7Salary = BigDecimal.ZERO;
           old7Percent = "";
           old7Benefit = BigDecimal.ZERO;
           old7Purchase = BigDecimal.ZERO;
           old7MatSup = BigDecimal.ZERO;
           old7Other = BigDecimal.ZERO;
           old7Capital = BigDecimal.ZERO;
           oldSchlSumSalary = BigDecimal.ZERO;
           oldSchlSumBenefit = BigDecimal.ZERO;
           oldSchlSumPurchase = BigDecimal.ZERO;
           oldSchlSumMatSup = BigDecimal.ZERO;
           oldSchlSumOther = BigDecimal.ZERO;
           oldSchlSumCapital = BigDecimal.ZERO;
           HashMap<String, Long> totals = new HashMap<String, Long>();
           // Form 5 totals are loaded for year, fund, table and school. They give the
           // already-assigned school amounts that processPercentTable subtracts.
           totals = costForm5.loadForm5Totals();
           oldSchlSumSalary = new BigDecimal((totals.get("salary")).longValue());
           oldSchlSumBenefit = new BigDecimal((totals.get("benefit")).longValue());
           oldSchlSumPurchase = new BigDecimal((totals.get("purSrv")).longValue());
           oldSchlSumMatSup = new BigDecimal((totals.get("material")).longValue());
           oldSchlSumOther = new BigDecimal((totals.get("other")).longValue());
           oldSchlSumCapital = new BigDecimal((totals.get("capital")).longValue());
           oldSchlSumSalary.compareTo(BigDecimal.ZERO);
       }   
	   
   }

   /**************************************************************************
    NAME     : setReadFlags
    ABSTRACT : Test processing states, set flags to read next data records
  	*************************************************************************/
   private void setReadFlags(CostData costData, PercentTable percentTable)
   {
	   String costPgmId = "";
	   String percentPgmId = "";
	   
	   // costData is null only before the cost stream has returned a record; its program then
	   // compares as an empty string.
	   costPgmId = (costData == null) ? "" : getPgmValue(costData.getPgm());
	   percentPgmId = getPgmValue(percentTable.getPgm());
	   
	   // The lower key is consumed first. For example, a percent key ending 0101 against a cost
	   // key ending 0102 consumes the percent row and keeps the cost row for the next pass.
	   if (testPercentTable.compareToIgnoreCase(testCostData) < 0)
		   readPercentTable = true;
	   else if (testPercentTable.compareToIgnoreCase(testCostData) > 0)
		   readCostData = true;
	   else if (costData.getControlNumber().compareToIgnoreCase("7001") < 0)
		   readCostData = true;
	   else if (percentPgmId.compareToIgnoreCase(costPgmId) < 0)
		   readPercentTable = true;
	   else if (percentPgmId.compareToIgnoreCase(costPgmId) > 0)
		   readCostData = true;
	   else
	   {
		   // On equal keys, cost rows with control numbers below 7001 are consumed first, one per
		   // pass, so a group's 1xxx–3xxx, 6xxx and 7000 amounts are stored before its percent
		   // rows. After that the rows are paired by program id: the smaller side advances, and a
		   // matching pair is consumed together.
		   readPercentTable = true;
		   readCostData = true;
	   }
	   
		// Guards against a pass that consumes nothing, which would repeat the same comparison
		// forever.
		if (readPercentTable == false && readCostData == false)
		{
			readPercentTable = true;
			readCostData = true;			
		}

   }

   /**************************************************************************
    NAME     : storeCost
    ABSTRACT : Store next costData record into variables
  	*************************************************************************/
   private void storeCost(CostData costData, Collection<ReportBean> reportData)
   {
	   // Each control number fills a fixed set of fields, starting at amount1. A second record
	   // with the same control number in the same group overwrites the earlier values instead of
	   // adding to them.
	   if (costData.getControlNumber().equalsIgnoreCase("1000"))
	   {
		   old1Salary = new BigDecimal(costData.getAmount1());
		   old1Percent = costData.getPercent();
		   old1Benefit = new BigDecimal(costData.getAmount2());
		   old1Purchase = new BigDecimal(costData.getAmount3());
		   old1MatSup = new BigDecimal(costData.getAmount4());
		   old1Other = new BigDecimal(costData.getAmount5());
		   old1Capital = new BigDecimal(costData.getAmount6());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("2000"))
	   {
		   // Rows 2000–2003 carry up to four shared-state pools each. For example, 2001 fills the
		   // 6500, 7300, 7400 and 7600 pools from amounts 1 to 4.
		   old26100 = new BigDecimal(costData.getAmount1());
		   old26200 = new BigDecimal(costData.getAmount2());
		   old26300 = new BigDecimal(costData.getAmount3());
		   old26400 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("2001"))
	   {
		   old26500 = new BigDecimal(costData.getAmount1());
		   old27300 = new BigDecimal(costData.getAmount2());
		   old27400 = new BigDecimal(costData.getAmount3());
		   old27600 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("2002"))
	   {
		   old27700 = new BigDecimal(costData.getAmount1());
		   old27800 = new BigDecimal(costData.getAmount2());
		   old27900 = new BigDecimal(costData.getAmount3());
		   old28100 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("2003"))
	   {
		   old28200 = new BigDecimal(costData.getAmount1());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("3000"))
	   {
		   old36100 = new BigDecimal(costData.getAmount1());
		   old36200 = new BigDecimal(costData.getAmount2());
		   old36300 = new BigDecimal(costData.getAmount3());
		   old36400 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("3001"))
	   {
		   old36500 = new BigDecimal(costData.getAmount1());
		   old37100 = new BigDecimal(costData.getAmount2());
		   old37200 = new BigDecimal(costData.getAmount3());
		   old37400 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("3002"))
	   {
		   old37500 = new BigDecimal(costData.getAmount1());
		   old37600 = new BigDecimal(costData.getAmount2());
		   old37700 = new BigDecimal(costData.getAmount3());
		   old37800 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("3003"))
	   {
		   old37900 = new BigDecimal(costData.getAmount1());
		   old38100 = new BigDecimal(costData.getAmount2());
		   old38200 = new BigDecimal(costData.getAmount3());
	   }
	   else
	   if ((costData.getControlNumber().startsWith("4")) || (costData.getControlNumber().startsWith("5")))
	   {
		   //  All 4xxx, 5xxx cost data is ignored here.
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("6000"))
	   {
		   // Rows 6000–6003 mirror 2000–2003 field for field, but at school level, so they reset
		   // on each school break rather than each table break.
		   old66100 = new BigDecimal(costData.getAmount1());
		   old66200 = new BigDecimal(costData.getAmount2());
		   old66300 = new BigDecimal(costData.getAmount3());
		   old66400 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("6001"))
	   {
		   old66500 = new BigDecimal(costData.getAmount1());
		   old67300 = new BigDecimal(costData.getAmount2());
		   old67400 = new BigDecimal(costData.getAmount3());
		   old67600 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("6002"))
	   {
		   old67700 = new BigDecimal(costData.getAmount1());
		   old67800 = new BigDecimal(costData.getAmount2());
		   old67900 = new BigDecimal(costData.getAmount3());
		   old68100 = new BigDecimal(costData.getAmount4());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("6003"))
	   {
		   old68200 = new BigDecimal(costData.getAmount1());
	   }
	   else
	   if (costData.getControlNumber().equalsIgnoreCase("7000"))
	   {
		   // The 7000 record holds the school's direct totals in the same column layout as the
		   // 1000 record, including its own percent flag.
		   old7Salary = new BigDecimal(costData.getAmount1());
		   old7Percent = costData.getPercent();
		   old7Benefit = new BigDecimal(costData.getAmount2());
		   old7Purchase = new BigDecimal(costData.getAmount3());
		   old7MatSup = new BigDecimal(costData.getAmount4());
		   old7Other = new BigDecimal(costData.getAmount5());
		   old7Capital = new BigDecimal(costData.getAmount6());
	   }
	   else
	   if ((costData.getControlNumber().equalsIgnoreCase("8000")) || (costData.getControlNumber().startsWith("7")))
	   {
			   // 8000 Form 6 records are ignored here; processForm6 copies them.
			   
			   // Also ignore the other form 7 records.
	   }
	   else
	   {
		   // Any other control number, such as 1001 or 3004, is reported as a Warning line, which
		   // also suppresses the completion message in fillReport.
		   ReportBean line = new ReportBean();
		   line.setMsgLevel("Warning");
		   line.setMsg("Control # " + costData.getControlNumber() +" not processed.");
		   reportData.add(line);
	   }
   }
   
   /**************************************************************************
    NAME     : processPercentTable
    ABSTRACT : Process next percentTable record
  	*************************************************************************/
   private void processPercentTable(PercentTable percentTable, CostData costData, Collection<ReportBean> reportData)
   {

	   BigDecimal wrkSalary = BigDecimal.ZERO;
	   BigDecimal wrkBenefit = BigDecimal.ZERO;
	   BigDecimal wrkPurchase = BigDecimal.ZERO;
	   BigDecimal wrkMatSup = BigDecimal.ZERO;
	   BigDecimal wrkOther = BigDecimal.ZERO;
	   BigDecimal wrkCapital = BigDecimal.ZERO;
	   BigDecimal wrkBenPct = BigDecimal.ZERO;


	   // The cost record adds its own amounts only when it has the same key and the same program
	   // OID, as with a 7xxx row that setReadFlags paired with this percent row. Otherwise the
	   // program's direct part starts at zero.
	   if (testPercentTable.equals(testCostData) &&
				   percentTable.getPgm().equals(costData.getPgm()) )
		{
			wrkSalary = new BigDecimal(costData.getAmount1());
			wrkBenefit = new BigDecimal(costData.getAmount2());
			wrkPurchase = new BigDecimal(costData.getAmount3());
			wrkMatSup = new BigDecimal(costData.getAmount4());
			wrkOther = new BigDecimal(costData.getAmount5());
			wrkCapital = new BigDecimal(costData.getAmount6());
		}


       ReportWork reportWork = new ReportWork();
	   reportWork.setYear(percentTable.getYear());
	   reportWork.setFund(percentTable.getFund());
       String wrkTable = getTableValue(percentTable.getTable());
	   // A table id starting 431 to 435 overrides the fund with 5 to 9. For example, table 43300
	   // is written under fund 7 whatever fund the percent row carries.
	   if (wrkTable.startsWith("431"))
		   reportWork.setFund("5");
	   if (wrkTable.startsWith("432"))
		   reportWork.setFund("6");
	   if (wrkTable.startsWith("433"))
		   reportWork.setFund("7");
	   if (wrkTable.startsWith("434"))
		   reportWork.setFund("8");
	   if (wrkTable.startsWith("435"))
		   reportWork.setFund("9");
	   reportWork.setTableNbr(percentTable.getTable());
	   reportWork.setSchool(percentTable.getSchool());
	   reportWork.setPgm(percentTable.getPgm());
	   
		BigDecimal wrkAmount = BigDecimal.ZERO;
		BigDecimal wrkCalc = BigDecimal.ZERO;
	   
	    //Direct/Salary
		wrkAmount = wrkSalary;
		// Direct salary = matched program salary + (7000 salary − Form 5 total) × pgmStaff + (1000
		// salary − Form 4A total) × allStaff. For example, 1000 + (5000 − 3000) × 0.25 + (10000 −
		// 6000) × 0.1 = 1900. Purchase, materials, other and capital below follow the same
		// pattern.
		wrkCalc = old7Salary;
		wrkCalc = wrkCalc.subtract(oldSchlSumSalary);
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
	    //Direct/Salary
		wrkCalc = old1Salary;
		wrkCalc = wrkCalc.subtract(oldTblSumSalary);
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setDirSalary(wrkAmount);

	   
		//Direct/Benefit (Special logic for allStaff is required)
		if (old1Percent.trim().equals(""))
		{
			// With a blank 1000 percent flag, benefits are spread exactly like salary, from the
			// 7000 and 1000 benefit amounts less their Form 5 and Form 4A totals.
			wrkAmount = wrkBenefit;
			wrkCalc = old7Benefit;
			wrkCalc = wrkCalc.subtract(oldSchlSumBenefit);
			wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
			wrkAmount = wrkAmount.add(wrkCalc);
		    //Direct/Benefit
			wrkCalc = old1Benefit;
			wrkCalc = wrkCalc.subtract(oldTblSumBenefit);
			wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
			wrkAmount = wrkAmount.add(wrkCalc);
			reportWork.setDirBenefit(wrkAmount);
		} 
		else
		{
		// With the 1000 record flagged "P" and the table not classified "P", benefit is the table
		// rate applied to direct salary: old1Benefit / old1Salary, rounded half-up to 8 places,
		// times dirSalary. For example, 2000 / 10000 = 0.20000000 and 1900 × 0.2 = 380.
		if ((old1Percent.trim()).equals("P") && ((oldTblSumPercent.trim()).equals("E") ||
			  (oldTblSumPercent.trim()).equals("") || (oldTblSumPercent.trim()).equals("N")))
			// Apply the table-level benefit rate (1000 record) to the direct salary.
			{
				// A zero 1000 salary gives zero benefit instead of dividing by zero, which
				// BigDecimal.divide would reject with an ArithmeticException.
				if (old1Salary.compareTo(new BigDecimal(0)) == 0)
				{
					reportWork.setDirBenefit(BigDecimal.ZERO);
				}
				else
				{
					wrkBenPct = old1Benefit;
					wrkBenPct = wrkBenPct.divide(old1Salary, 8, RoundingMode.HALF_UP);
					wrkAmount = reportWork.getDirSalary();
					wrkAmount = wrkAmount.multiply(wrkBenPct);		   
					reportWork.setDirBenefit(wrkAmount);	
				}
			} 
			else
			{
				// Reached when the 1000 flag is not blank and the rule above does not apply. With
				// no 7000 salary the school rate cannot be formed, so only the table remainder ×
				// allStaff is written, without the matched program benefit or a school part.
				if (old7Salary.compareTo(new BigDecimal(0)) == 0)
				{
					// No school-level salary: allocate only the table-level benefits.
				    //Direct/Benefit
					wrkCalc = old1Benefit;
					wrkCalc = wrkCalc.subtract(oldTblSumBenefit);
					wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
					wrkAmount = wrkCalc;
					reportWork.setDirBenefit(wrkAmount);
				}
				else
				{
					// School rate from the 7000 record, rounded half-up to 8 places. For example,
					// 600 / 3000 = 0.20000000, applied to the direct salary set above, so benefit
					// follows whatever salary this row received.
					wrkBenPct = old7Benefit;
					wrkBenPct = wrkBenPct.divide(old7Salary, 8, RoundingMode.HALF_UP);
					wrkAmount = reportWork.getDirSalary();
					wrkAmount = wrkAmount.multiply(wrkBenPct);		   
					reportWork.setDirBenefit(wrkAmount);
				}
			}
		}
	   
	    //Direct/Purchase Service
		wrkAmount = wrkPurchase;
		wrkCalc = old7Purchase;
		wrkCalc = wrkCalc.subtract(oldSchlSumPurchase);
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
	    //Direct/Purchase Service
		wrkCalc = old1Purchase;
		wrkCalc = wrkCalc.subtract(oldTblSumPurchase);
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setDirPurchase(wrkAmount);
	   
	    //Direct/Materials and Supplies
		wrkAmount = wrkMatSup;
		wrkCalc = old7MatSup;
		wrkCalc = wrkCalc.subtract(oldSchlSumMatSup);
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
	    //Direct/MatSup
		wrkCalc = old1MatSup;
		wrkCalc = wrkCalc.subtract(oldTblSumMatSup);
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setDirMatSup(wrkAmount);
	   
	    //Direct/Other
		wrkAmount = wrkOther;
		wrkCalc = old7Other;
		wrkCalc = wrkCalc.subtract(oldSchlSumOther);
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
	    //Direct/Other
		wrkCalc = old1Other;
		wrkCalc = wrkCalc.subtract(oldTblSumOther);
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setDirOther(wrkAmount);
	   
	    //Direct/Capital Outlay
		wrkAmount = wrkCapital;
		wrkCalc = old7Capital;
		wrkCalc = wrkCalc.subtract(oldSchlSumCapital);
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
	    //Direct/Capital Outlay
		wrkCalc = old1Capital;
		wrkCalc = wrkCalc.subtract(oldTblSumCapital);
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setDirCapital(wrkAmount);
	
		// Shared-State
	    //Shared-State/6100
		wrkCalc = old26100;
		// Shared-state pools are spread in two parts: the table pool by the all-programs share and
		// the school pool by the program share. For example, 1000 × 0.1 + 800 × 0.25 = 300. Codes
		// 7400, 7900 and 8100 use space shares, and 7600 and 7800 use FTE shares, instead of
		// staff.
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old66100;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI6100(wrkAmount);
	   
	   //Shared-State/6200
		wrkCalc = old26200;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old66200;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI6200(wrkAmount);
	   
	   //Shared-State/6300
		wrkCalc = old26300;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old66300;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI6300(wrkAmount);
	   
	   //Shared-State/6400
		wrkCalc = old26400;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old66400;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI6400(wrkAmount);
	   
	   //Shared-State/6500
		wrkCalc = old26500;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old66500;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI6500(wrkAmount);
	   
	   //Shared-State/7300
		wrkCalc = old27300;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old67300;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7300(wrkAmount);
	   
	   //Shared-State/7400 (by space)
		wrkCalc = old27400;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		wrkCalc = old67400;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmSpace());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7400(wrkAmount);
	   
	   //Shared-State/7600 (by FTE)
		wrkCalc = old27600;
		wrkCalc = wrkCalc.multiply(percentTable.getAllFte());
		wrkAmount = wrkCalc;
		wrkCalc = old67600;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmFte());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7600(wrkAmount);
	   
	   //Shared-State/7700
		wrkCalc = old27700;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old67700;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7700(wrkAmount);
	   
	   //Shared-State/7800 (by FTE)
		wrkCalc = old27800;
		wrkCalc = wrkCalc.multiply(percentTable.getAllFte());
		wrkAmount = wrkCalc;
		wrkCalc = old67800;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmFte());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7800(wrkAmount);
	   
	   //Shared-State/7900 (by space)
		wrkCalc = old27900;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		wrkCalc = old67900;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmSpace());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI7900(wrkAmount);
	   
	   //Shared-State/8100 (by space)
		wrkCalc = old28100;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		wrkCalc = old68100;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmSpace());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI8100(wrkAmount);
	   
	   //Shared-State/8200
		wrkCalc = old28200;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		wrkCalc = old68200;
		wrkCalc = wrkCalc.multiply(percentTable.getPgmStaff());
		wrkAmount = wrkAmount.add(wrkCalc);
		reportWork.setSI8200(wrkAmount);
	   
	   //Shared-Local/6100
		wrkCalc = old36100;
		// Shared-local pools have only the table-level part, times the all-programs share. The
		// basis is staff except 7400, 7900 and 8100 by space and 7600 and 7800 by FTE.
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI6100(wrkAmount);
	   
	   //Shared-Local/6200
		wrkCalc = old36200;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI6200(wrkAmount);
	   
	   //Shared-Local/6300
		wrkCalc = old36300;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI6300(wrkAmount);
	   
	   //Shared-Local/6400
		wrkCalc = old36400;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI6400(wrkAmount);
	   
	   //Shared-Local/6500
		wrkCalc = old36500;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI6500(wrkAmount);
	   
	   //Shared-Local/7100
		wrkCalc = old37100;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI7100(wrkAmount);
	   
	   //Shared-Local/7200
		wrkCalc = old37200;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI7200(wrkAmount);
	   
	   //Shared-Local/7400 (by space)
		wrkCalc = old37400;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		reportWork.setDI7400(wrkAmount);
	   
	   //Shared-Local/7500
		wrkCalc = old37500;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI7500(wrkAmount);
	   
	   //Shared-Local/7600 (by FTE)
		wrkCalc = old37600;
		wrkCalc = wrkCalc.multiply(percentTable.getAllFte());
		wrkAmount = wrkCalc;
		reportWork.setDI7600(wrkAmount);
	   
	   //Shared-Local/7700
		wrkCalc = old37700;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI7700(wrkAmount);
	   
	   //Shared-Local/7800 (by FTE)
		wrkCalc = old37800;
		wrkCalc = wrkCalc.multiply(percentTable.getAllFte());
		wrkAmount = wrkCalc;
		reportWork.setDI7800(wrkAmount);
	   
	   //Shared-Local/7900 (by space)
		wrkCalc = old37900;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		reportWork.setDI7900(wrkAmount);
	   
	   //Shared-Local/8100 (by space)
		wrkCalc = old38100;
		wrkCalc = wrkCalc.multiply(percentTable.getAllSpace());
		wrkAmount = wrkCalc;
		reportWork.setDI8100(wrkAmount);
	   
	   //Shared-Local/8200
		wrkCalc = old38200;
		wrkCalc = wrkCalc.multiply(percentTable.getAllStaff());
		wrkAmount = wrkCalc;
		reportWork.setDI8200(wrkAmount);
	   
	   // Write Report Work records
	   if (rqtMode.equals("P"))
	   {
	       // Only mode "P" saves. A failed save adds a Fatal line naming year, fund, table, school
	       // and program, and is not counted.
	       if (reportWork.save())
	       {
               countWrite++;
	       }
	       else
	       {
        	// Generate Error Message
	       	ReportBean line = new ReportBean();
		    line.setMsgLevel("Fatal");
		    line.setMsg(percentTable.getYear() + "/" + percentTable.getFund() + "/" +
		                getTableValue(percentTable.getTable()) + "/" + getSchoolValue(percentTable.getSchool()) + "/" +
		                getPgmValue(percentTable.getPgm()) + " not written to Report table."
		               );
		    reportData.add(line);
	       }
	   } 
	   else
	   {
		   // Outside mode "P" the row is counted without a save, so the final total shows how many
		   // rows the calculation produced.
		   countWrite++;
	   }
	
   }
   
   /**************************************************************************
    NAME     : processForm6
    ABSTRACT : Process Form 6 for the District and copy to Report work file with Code 99999
  	*************************************************************************/
   private void processForm6(Collection<ReportBean> reportData)
   {
	   Database db = null;
	   try 
       {   
		 db = DataBaseUtil.getDBManager().getDatabase();
		
		 // 8000 records need this separate query because the merge query's control-number ranges
		 // leave them out. No ordering is needed, since each row is copied on its own.
		 Result<CostData> resultCostData = db.parameterizedQuery(
		             CostData.class,
		             " select CostData.*" + 
		             " from `CostData`" + 
		             "  left join `CodeTable` on (CostData.tableNbr = CodeTable.oid)" + 
		             "  left join `School` on (CostData.school = School.oid)" + 
		             "  where CostData.year = ? and  control_number = '8000'",
		             new Object[]{ rqtYear });
	
		 while (resultCostData.hasNext() )
		 {
			 CostData costData = resultCostData.next();
		     ReportWork reportWork = new ReportWork();    
			 reportWork.setYear(costData.getYear());
			 reportWork.setFund(costData.getFund());
		     // The 99999 table made by confirmSpecialTable supplies the table OID, so this copy
		     // depends on that method having run earlier in fillReport. The lookup repeats for
		     // every row.
		     CodeTable table99999 = CodeTable.load(rqtYear, "99999");
			 reportWork.setTableNbr(table99999.getOID());
			 // Set school & pgm to zero like on Form 6
			 reportWork.setSchool(0);
			 reportWork.setPgm(0);
			 // ***** When Form 6 updated in AppData, update amount assignment here.
			 reportWork.setOther(new BigDecimal(costData.getAmount1()));
			 // The seven Form 6 amounts and the total are copied one to one into their own
			 // ReportWork columns, apart from the direct and shared fields set by
			 // processPercentTable.
			 reportWork.setPreK(new BigDecimal(costData.getAmount2()));
			 reportWork.setCapital(new BigDecimal(costData.getAmount3()));
			 reportWork.setCmtySrvc(new BigDecimal(costData.getAmount4()));
			 reportWork.setDebt(new BigDecimal(costData.getAmount5()));
			 reportWork.setFedIndirect(new BigDecimal(costData.getAmount6()));
			 reportWork.setCharter(new BigDecimal(costData.getAmount7()));
			 reportWork.setTotal(new BigDecimal(costData.getTotal()));
	
			 // Same save-and-count rule as processPercentTable, except that the Fatal line names
			 // only year and fund.
			 if (rqtMode.equals("P"))
			 {
			     if (reportWork.save())
			     {
			    	 countWrite++;
			     }
			     else
			     {
		        	// Generate Error Message
			       	ReportBean line = new ReportBean();
				    line.setMsgLevel("Fatal");
				    line.setMsg(reportWork.getYear() + "/" + reportWork.getFund() + "/" +
				                "Form 6 record" 
				               );
				    reportData.add(line);
			     }
			 } 
			 else
			 {
				 countWrite++;
			 }
		   }   	
 
		 
        }   
        catch (Exception e)
        {
        	// Any exception stops the copy and adds a Fatal line; the connection is still closed
        	// in the finally block.
        	System.out.println("Error Form6: " + e.toString() + " " + e.getMessage());
        	ReportBean errLine = new ReportBean();
        	errLine.setMsgLevel("Fatal");
        	errLine.setMsg("Error Form6: " + e.toString());
        	reportData.add(errLine);
        }
        finally
        {
        	try { if (db != null) db.close(); } catch (Exception e2) { System.out.println("Error: " + e2.toString()); }
        }
	   
   }   

   //  This is the bean stored on the Jasper print spool
   //
   public class ReportBean
   {
      /**
       * One message line of the Jasper data source; this class sets msgLevel to blank, "Warning"
       * or "Fatal".
       */
      private String msgLevel = "";
      private String msg = "";
   
      public ReportBean()
      {
      }
   
      /**
       * Takes the level first and joins the other two strings into the message with no separator.
       */
      public ReportBean(String msg1, String msg2, String msg3)
      {
         this.msgLevel = msg1;
         this.msg = msg2 + msg3;
      }
   
     public String getMsgLevel()
     {
        return msgLevel;
     }
     public void setMsgLevel(String msgLevel)
     {
        this.msgLevel = msgLevel;
     }
     
     public String getMsg()
     {
        return msg;
     }
     public void setMsg(String msg)
     {
        this.msg = msg;
     }
   }
   
   // Map FEFP OID to FEFP ID
   private HashMap<Integer, String> getPgmList()
   {
      // Loads every FEFP program of the year once, so OIDs become ids without further queries. If
      // an OID occurs twice, the last id read is kept.
      HashMap<Integer, String> list = new HashMap<Integer, String>();
      Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
      Iterator<FEFP> iter = data.iterator();
      while(iter.hasNext())
      {
         FEFP row = iter.next();
         list.put(row.getOID(), row.getId());
      }
      return list;
   }
   
   // Return FEFP ID as String
   private String getPgmValue(Integer oid)
   {
      // An unknown or null OID gives an empty string, so keys and program comparisons never hold
      // null.
      String value = "";
      if(pgmList.get(oid) != null)
      {
         value = pgmList.get(oid);
      }
      return value;
   }

   // Add Special Codes for Form 6
   private void confirmSpecialTable()
   {
       // Make sure CodeTable always has the Form 6 special values
       CodeTable table99999 = CodeTable.load(rqtYear, "99999");
       // The table is created only when missing, so repeated runs for the same year reuse one
       // 99999 table, which processForm6 needs.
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
   }
   
   // Map CodeTable OID to CodeTable ID
   private HashMap<Integer, String> getTableList()
   {
      // Table ids from this map form part of every merge key and decide the fund override in
      // processPercentTable.
      HashMap<Integer, String> list = new HashMap<Integer, String>();
      Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
      Iterator<CodeTable> iter = data.iterator();
      while(iter.hasNext())
      {
         CodeTable row = iter.next();
         list.put(row.getOID(), row.getId());
      }
      return list;
   }
   
   // Return CodeTable ID as String
   private String getTableValue(Integer oid)
   {
      // A missing table OID yields an empty id, which shortens the merge key built from it.
      String value = "";
      if(tableList.get(oid) != null)
      {
         value = tableList.get(oid);
      }
      return value;
   }

   // Map School OID to School ID
   private HashMap<Integer, String> getSchoolList()
   {
      // School ids from this map fill the last part of each merge key and appear in save-failure
      // messages.
      HashMap<Integer, String> list = new HashMap<Integer, String>();
      Collection<School> data = School.loadAllSchools(rqtYear);
      Iterator<School> iter = data.iterator();
      while(iter.hasNext())
      {
         School row = iter.next();
         list.put(row.getOID(), row.getId());
      }
      return list;
   }
   
   // Return School ID as String
   private String getSchoolValue(Integer oid)
   {
      // An unknown or null school OID gives an empty string, as in the other lookups.
      String value = "";
      if(schoolList.get(oid) != null)
      {
         value = schoolList.get(oid);
      }
      return value;
   }
   
}
