package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.PercentTable;
import com.rentetia.model.School;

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

/** Lists the school/program distribution of the percent table for the requested fiscal year,
 * grouped by year, table, fund and school.
 */

public class ProgramTableList extends Report {

  /**
   * One flattened percent-table row. Fields start as empty strings, so beans from either
   * constructor compare without null checks.
   */
  public class SortBean implements Comparable<SortBean> {

    private String fiscalYear = "";
    private String table = "";
    private String fund = "";
    private String school = "";
    private String pgm = "";
    private Integer schoolOID = 0;
    private Integer pgmOID = 0;

    public SortBean() {
    }

    /**
     * Used only for the error record. Year, table and fund stay empty, so it sorts ahead of any
     * row that has a non-empty year.
     */
    public SortBean(String msg1, String msg2) {
      this.school = msg1;
      this.pgm = msg2;
    }

    // 1. Make getters and setters for each tag needed.
    // These are the "fields" that jasperreport uses

    public String getFiscalYear() {
      return this.fiscalYear;
    }

    /**
     * @param fiscalYear the fiscalYear to set
     */
    public void setFiscalYear(String fiscalYear) {
      this.fiscalYear = fiscalYear;
    }

    /**
     * @return the table
     */
    public String getTable() {
      return table;
    }

    /**
     * @param table the table to set
     */
    public void setTable(String table) {
      this.table = table;
    }

    /**
     * @return the fund
     */
    public String getFund() {
      return fund;
    }

    /**
     * @param fund the fund to set
     */
    public void setFund(String fund) {
      this.fund = fund;
    }

    /**
     * @return the school
     */
    public String getSchool() {
      return school;
    }

    /**
     * @param school the school to set
     */
    public void setSchool(String school) {
      this.school = school;
    }

    /**
     * @return the pgm
     */
    public String getPgm() {
      return pgm;
    }

    /**
     * @param pgm the pgm to set
     */
    public void setPgm(String pgm) {
      this.pgm = pgm;
    }

    /**
     * @return the schoolOID
     */
    public Integer getSchoolOID() {
      return schoolOID;
    }

    /**
     * @param schoolOID the schoolOID to set
     */
    public void setSchoolOID(Integer schoolOID) {
      this.schoolOID = schoolOID;
    }

    /**
     * @return the pgmOID
     */
    public Integer getPgmOID() {
      return pgmOID;
    }

    /**
     * @param pgmOID the pgmOID to set
     */
    public void setPgmOID(Integer pgmOID) {
      this.pgmOID = pgmOID;
    }

    // 3. compareTo method for sorting

    @Override
    public int compareTo(SortBean n) {
      // The key order must match the break levels in checkGroupBreak (year, table, fund, school).
      // Program comes last and only orders detail lines within a school group. These are plain
      // string compares, so "10" sorts before "9".
      int compare;
      compare = fiscalYear.compareTo(n.fiscalYear);
      if (compare != 0) {
        return compare;
      }
      compare = table.compareTo(n.table);
      if (compare != 0) {
        return compare;
      }
      compare = fund.compareTo(n.fund);
      if (compare != 0) {
        return compare;
      }
      compare = school.compareTo(n.school);
      if (compare != 0) {
        return compare;
      }
      compare = pgm.compareTo(n.pgm);
      return compare;
    }

    // 4. toString for diagnostics

    @Override
    public String toString() {
      return fiscalYear + "|" + table + "|" + fund + "|" + school + "|" + pgm + "\n";
    }
  }

  /**
   * The ReportBean setters look up descriptions in this year. The constructor sets it before any
   * bean is filled.
   */
  String rqtYear = "";   // fiscal year
  String rqtSchl = "";   // school
  String rqtPgm = "";    // fefp program
 
  // Main report line: one per year/table/fund/school group
  public class ReportBean {

    private String table = "";
    private String tableDescription = "Unknown";
    private String fund = "";
    private String school = "";
    private String schoolDescription = "Unknown";
    /**
     * Each group gets a new ReportBean, so detail lists are never shared between report lines.
     */
    private Collection<ReportBean2> detail = new LinkedList();

    public ReportBean() {
    }

    public ReportBean(String msg1, String msg2) {
      this.school = msg1;
      this.schoolDescription = msg2;
    }

    /**
     * @return the table
     */
    public String getTable() {
      return table;
    }

    /**
     * @param table the table to set
     */
    public void setTable(String table) {
      this.table = table;
      // Setting the table also reloads its description for the session year. A later
      // setTableDescription call overrides it.
      CodeTable codeTable = CodeTable.load(rqtYear, table);
      if (codeTable == null) {
        this.tableDescription = "Unknown";
      } else {
        this.tableDescription = codeTable.getName();
      }

    }

    /**
     * @return the tableDescription
     */
    public String getTableDescription() {
      return tableDescription;
    }

    /**
     * @param tableDescription the tableDescription to set
     */
    public void setTableDescription(String tableDescription) {
      this.tableDescription = tableDescription;
    }

    /**
     * @return the fund
     */
    public String getFund() {
      return fund;
    }

    /**
     * @param fund the fund to set
     */
    public void setFund(String fund) {
      this.fund = fund;
    }

    /**
     * @return the school
     */
    public String getSchool() {
      return school;
    }

    /**
     * @param school the school to set
     */
    public void setSchool(String school) {
      this.school = school;

      // processGroupChanges calls setSchool before setSchoolDescription. Reversing the two would
      // lose the OID-based description.
      School schl = School.load(rqtYear, school);
      if (schl == null) {
        this.schoolDescription = "Unknown";
      } else {
        this.schoolDescription = schl.getName();
      }

    }

    /**
     * @return the school description
     */
    public String getSchoolDescription() {
      return schoolDescription;
    }

    /**
     * @param schoolDescription the school description to set
     */
    public void setSchoolDescription(String schoolDescription) {
      this.schoolDescription = schoolDescription;
    }

    /**
     * @return the detail
     */
    public Collection<ReportBean2> getDetail() {
      return detail;
    }

    /**
     * @param detail the detail to set
     */
    public void setDetail(Collection<ReportBean2> detail) {
      this.detail = detail;
    }

    /**
     * @param line the detail line to add
     */
    public void setDetailAdd(ReportBean2 line) {
      this.detail.add(line);
    }

    // 4. toString for diagnostics

    @Override
    public String toString() {
      return table + "|" + fund + "|" + school + "\n";
    }
  }

  // Detail line: one per program within a school group
  public class ReportBean2 {

    private String pgm = "";

    /**
     * @return the pgm
     */
    public String getPgm() {
      return pgm;
    }

    /**
     * @param pgm the pgm to set
     */
    public void setPgm(String pgm) {
      this.pgm = pgm;
    }
  }

  /**
   * The group currently being filled. It is replaced at every school-level break, after the old
   * one is added to the report.
   */
  ReportBean lineMain = new ReportBean();
  ReportBean2 lineDetail = new ReportBean2();
  CodeTable codeTable00001;

  // Previous values of the group break fields
  String prevYear = "";
  String prevTable = "";
  String prevFund = "";
  String prevSchool = "";

  public ProgramTableList(UserSession userSession, String order) {
    super(order, "School/Program Table Report", "CostDistributionReports", userSession, "");

    rqtYear = userSession.getYear();
  }

  @Override
  public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {
    // These get/set the data elements used to drive the report
    LinkedList<SortBean> data = new LinkedList<SortBean>();
    Collection<ReportBean> reportData = new LinkedList();

    codeTable00001 = CodeTable.load(rqtYear, "00001");

    // Sorting is required because breaks only compare consecutive rows. Unsorted input would split
    // one school group into several report lines.
    loadPercentTable(data);

    Collections.sort(data);
    SortBean rcd;

    Iterator<SortBean> iter = data.iterator();
    // Empty input yields a single placeholder line. alpha stays false, so no final group is
    // flushed.
    if (!iter.hasNext()) {
      ReportBean line = new ReportBean();
      line.setSchoolDescription("No Data to Process");
      reportData.add(line);
    }

    boolean alpha = false; // for group break
    int breakLevel;
 
    while (iter.hasNext()) {
      rcd = iter.next();
      if (!alpha) {
        alpha = true;
        // Level 99 primes every previous value and opens the first group. The checkGroupBreak call
        // that follows then returns 0 for this record.
        processGroupChanges(99, rcd);
      }

      breakLevel = checkGroupBreak(rcd);
      if (breakLevel > 0) {  // group break occurred.
        // The finished group must be emitted before processGroupChanges replaces lineMain.
        processGroupTotals(breakLevel, reportData); // process group totals, then changes
        processGroupChanges(breakLevel, rcd);
      }

      // *** process record detail ***
      lineDetail = new ReportBean2();
      lineDetail.setPgm(rcd.getPgm());
      // One detail per record. Duplicate programs in a group are not merged.
      lineMain.setDetailAdd(lineDetail);

    }

    if (alpha) {
      // Flushes the last open group. 99 passes the level-1 test.
      processGroupTotals(99, reportData);
    }

    return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
  }

  /**
   * Each test includes the fields of the next one, so the result is the level of the highest
   * changed field. For example, a changed fund with the same year and table gives 2, and a changed
   * year gives 4.
   */
  private int checkGroupBreak(SortBean rcd) {
    // Detect any group breaks.
    // Break level: 4 - year, 3 - table, 2 - fund, 1 - school

    int level = 0;

    if (!prevYear.equals(rcd.getFiscalYear())
            || !prevTable.equals(rcd.getTable())
            || !prevFund.equals(rcd.getFund())
            || !prevSchool.equals(rcd.getSchool())) {
      level++;
    }

    if (!prevYear.equals(rcd.getFiscalYear())
            || !prevTable.equals(rcd.getTable())
            || !prevFund.equals(rcd.getFund())) {
      level++;
    }

    if (!prevYear.equals(rcd.getFiscalYear())
            || !prevTable.equals(rcd.getTable())) {
      level++;
    }

    if (!prevYear.equals(rcd.getFiscalYear())) {
      level++;
    }

    return level;
  }

  private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
    // Process Totals here:
    // Break level: 4 - year, 3 - table, 2 - fund, 1 - school
    if (breakLevel >= 1) {
      // Any break emits the line, so there is exactly one report line per school group and no
      // separate totals for the higher levels.
      reportData.add(lineMain);
    }
  }

  /**
   * Resets the changed level and every level below it, then opens a new group line.
   */
  public void processGroupChanges(int breakLevel, SortBean rcd) {
    // Capture group break field values:
    // Break level: 4 - year, 3 - table, 2 - fund, 1 - school

    if (breakLevel >= 4) {
      prevYear = rcd.getFiscalYear();
    }
    if (breakLevel >= 3) {
      prevTable = rcd.getTable();
    }
    if (breakLevel >= 2) {
      prevFund = rcd.getFund();
    }
    if (breakLevel >= 1) {
      prevSchool = rcd.getSchool();
      lineMain = new ReportBean();
      lineMain.setTable(rcd.getTable());
      lineMain.setFund(rcd.getFund());
      lineMain.setSchool(rcd.getSchool());

      // Error records keep OID 0 here, so this lookup runs with 0.
      School schl = School.load(rcd.getSchoolOID().intValue());
      if (schl == null) {
        lineMain.setSchoolDescription("Unknown");
      } else {
        lineMain.setSchoolDescription(schl.getName());
      }
    }

  }

  // Loads the percent table rows of the requested year into sort records.
  // On failure an error record is added instead.
  public void loadPercentTable(Collection<SortBean> data) {
    // All rows are read and filtered by year in Java. If an exception occurs, rows already added
    // stay and one error bean is appended.
    Database db = null;
    Result<PercentTable> result = null;
    try {

      db = DataBaseUtil.getDBManager().getDatabase();
      result = db.queryObject(PercentTable.class);
      SortBean rcd = null;

      for (PercentTable percentTable : result) {
        if (selectPercentTable(percentTable)) {
          // This creates the logic for the break and sort fields
          rcd = new SortBean();
          rcd.setFiscalYear(percentTable.getYear());

          CodeTable codeTable = CodeTable.load(percentTable.getTable().intValue());
          if (codeTable == null) {
            // Unresolved lookups get placeholder ids so the row still appears, grouped with other
            // unresolved rows.
            rcd.setTable("?????");
            rcd.setFund("?");
          } else {
            rcd.setTable(codeTable.getId());
            rcd.setFund(codeTable.getFundType());
          }

          School schl = School.load(percentTable.getSchool().intValue());
          if (schl == null) {
            rcd.setSchool("????");
          } else {
            rcd.setSchool(schl.getId());
          }

          FEFP pgm = FEFP.load(percentTable.getPgm().intValue());
          if (pgm == null) {
            rcd.setPgm("???");
          } else {
            rcd.setPgm(pgm.getId());
          }

          // OIDs are kept for the school-name lookup in processGroupChanges.
          rcd.setSchoolOID(percentTable.getSchool());
          rcd.setPgmOID(percentTable.getPgm());

          data.add(rcd);
        }
      }

    } catch (Exception e) {
      data.add(new SortBean("**Error**", " - " + e.toString()));
    } finally {
      // Cleanup database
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

  //Individual selection fields for the particular data set
    private boolean selectPercentTable(PercentTable record) {
    // Accept record (row) if its field values meet criteria
    if (!record.getYear().equals(rqtYear)) {
      // Only rows whose year string equals the session year exactly are accepted.
      return false;
    }
    return true;
  }

}
