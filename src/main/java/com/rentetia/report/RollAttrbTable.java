package com.rentetia.report;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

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

/** Rolls the attribution tables (TableSchool, TablePgm) from the session fiscal year
 * to the following fiscal year and reports the result.
 */

public class RollAttrbTable extends Report {

  /**
   * One message line. A bean with no message serves as a spacer row, and count stays 0 unless it
   * is set.
   */
  public class ReportBean {

    private String msg = "";
    private Integer count = 0;

    public ReportBean() {
    }

    /**
     * The three parts are joined without a separator.
     */
    public ReportBean(String msg1, String msg2, String msg3) {
      this.msg = msg1 + msg2 + msg3;
    }

    public ReportBean getMe() {
      return this;
    }

    /**
     * @return the msg
     */
    public String getMsg() {
      return msg;
    }

    /**
     * @param msg the msg to set
     */
    public void setMsg(String msg) {
      this.msg = msg;
    }

    /**
     * @return the count
     */
    public Integer getCount() {
      return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(Integer count) {
      this.count = count;
    }
  }

  // Request values and roll counters
  String rqtYear = Properties.year;
  /**
   * Always overwritten in fillReport before use.
   */
  String rqtToYear = "2013";
  /**
   * "P" saves rolled rows. Any other mode only counts what would be rolled.
   */
  String rqtMode = "P";
  /**
   * The counters are fields, so a second fillReport on the same instance keeps counting from the
   * previous totals.
   */
  Integer countTableSchool = 0;
  Integer countTablePgm = 0;
  Boolean emptyToYear = true;

  public RollAttrbTable(UserSession userSession, String order, String mode) {
    super(order, "Roll " + "Attribution" + " Tables", "SetupReports", userSession, mode);

    rqtYear = userSession.getYear();
    rqtMode = mode;
  }

  @Override
  public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {

    Collection<ReportBean> reportData = new LinkedList();
    Integer tempYear = 0;

    // Check fiscal year to roll to
    if (EditHelper.ifInteger(rqtYear)) {
      // A numeric year rolls to the next one, for example 41 becomes 42. A non-numeric year maps
      // to itself, so the checks compare the year with itself.
      tempYear = EditHelper.convertInteger(rqtYear);
      tempYear++;
      rqtToYear = tempYear.toString();
    } else {
      rqtToYear = rqtYear;
    }

    // Add report heading to display
    ReportBean line = new ReportBean();
    line.setMsg("Roll " + "Attribution" + " Table FY " + rqtYear + " to FY " + rqtToYear);
    reportData.add(line);
    line = new ReportBean();
    reportData.add(line);


    // Check that every referenced 'from' record exists in the 'to' tables - if any dont exist dont roll
    Boolean failedRoll = false;

    // Check that 00001 table is present in both from and to year
    CodeTable fromYearTable00001 = CodeTable.load(rqtYear, "00001");
    // Table 00001 must exist in both years. Its from-year OID is skipped while copying, and its
    // to-year OID is kept during cleanup.
    if (fromYearTable00001 == null) {
      line = new ReportBean();
      line.setMsg("*Error* Table 00001 must be defined in FY " + rqtYear);
      reportData.add(line);
      line = new ReportBean();
      reportData.add(line);
      failedRoll = true;
    }

    CodeTable toYearTable00001 = CodeTable.load(rqtToYear, "00001");
    if (toYearTable00001 == null) {
      line = new ReportBean();
      line.setMsg("*Error* Table 00001 must be defined in FY " + rqtToYear);
      reportData.add(line);
      line = new ReportBean();
      reportData.add(line);
      failedRoll = true;
    }

    // Check To Table is empty (apart from table 00001)
    Integer size = 0;
    // Table 00001 is non-null in both years here. The to year counts as empty when all of its rows
    // belong to 00001, for example 12 total minus 12 under 00001 gives 0. Both TableSchool and
    // TablePgm rows are counted.
    if (failedRoll == false) {
      Collection<TableSchool> dataTableSchool = TableSchool.loadAllTableSchools(rqtToYear);
      size = dataTableSchool.size();
      dataTableSchool = TableSchool.loadAllTableSchools(rqtToYear, toYearTable00001.getOID());
      size = size - dataTableSchool.size();
      for (TablePgm toYearTablePgm : TablePgm.loadAllTablePgms(rqtToYear)) {
        if (toYearTablePgm.getTable().compareTo(toYearTable00001.getOID()) != 0) {
          size++;
        }
      }
      if (size == 0) {
        emptyToYear = true;
      } else {
        emptyToYear = false;
      }
    }



    TableSchool rcdTableSchool;

    // Get data for attribution table
    Collection<TableSchool> dataTableSchool = TableSchool.loadAllTableSchools(rqtYear);
    Iterator<TableSchool> iterTableSchool = dataTableSchool.iterator();

    if (!iterTableSchool.hasNext()) {
      line = new ReportBean();
      line.setMsg("No Attribution Table Data to Process(TableSchool)");
      reportData.add(line);
    }

    if (emptyToYear == false) {
      line = new ReportBean();
      line.setMsg("TableSchool Data already exist in Fiscal Year " + rqtToYear);
      reportData.add(line);
    }

    // Runs only if the checks passed and the target is empty. A mapping failure stops the loop
    // after the current record.
    while (failedRoll == false && emptyToYear == true && iterTableSchool.hasNext()) {
      rcdTableSchool = iterTableSchool.next();

      // Do not process if the table is 00001
      if (rcdTableSchool.getTable().compareTo(fromYearTable00001.getOID()) != 0) {

        // The copy keeps the source row's values, then the year, table and school are replaced
        // with their to-year equivalents.
        TableSchool newTableSchool = new TableSchool(rcdTableSchool);
        newTableSchool.setYear(rqtToYear); // update fiscal year

        // Check value of table and map it to equivalent Table in To year
        newTableSchool.setTable(mapCodeTable(rcdTableSchool.getTable()));
        // A 0 from mapCodeTable means no matching table in the to year.
        if (newTableSchool.getTable() == 0) {
          failedRoll = true;
          CodeTable tableValue = CodeTable.load(rcdTableSchool.getTable().intValue());
          line = new ReportBean();
          if (tableValue == null) {
            line.setMsg("*Error* Table OID = " + rcdTableSchool.getTable() + " must be defined in FY " + rqtToYear);
          } else {
            line.setMsg("*Error* Table " + tableValue.getId() + " must be defined in FY " + rqtToYear);
          }
          reportData.add(line);
        }

        // Check value of school and map it to equivalent School in To year
        newTableSchool.setSchool(mapSchool(rcdTableSchool.getSchool()));
        if (newTableSchool.getSchool() == 0) {
          failedRoll = true;
          School schoolValue = School.load(rcdTableSchool.getSchool().intValue());
          line = new ReportBean();
          if (schoolValue == null) {
            line.setMsg("*Error* School OID = " + rcdTableSchool.getSchool() + " must be defined in FY " + rqtToYear);
          } else {
            line.setMsg("*Error* School " + schoolValue.getId() + " must be defined in FY " + rqtToYear);
          }
          reportData.add(line);
        }

        // Only commit the data in mode "P"
        if (rqtMode.equals("P")) {
          // Update the To year table
          if (newTableSchool.save()) {
            countTableSchool++;
          } else {
            failedRoll = true;
            line = new ReportBean();
            line.setMsg("ERROR: TableSchool failed to roll (OID = " + rcdTableSchool.getTable() + ")");
            reportData.add(line);
          }
        } else {
          // Non-"P" modes count the record without saving it.
          countTableSchool++;
        }
      } // 00001
    } // iterTableSchool

    TablePgm rcdTablePgm;

    // Get data for attribution table
    Collection<TablePgm> dataTablePgm = TablePgm.loadAllTablePgms(rqtYear);
    Iterator<TablePgm> iterTablePgm = dataTablePgm.iterator();

    // Same rules as the TableSchool pass, plus program mapping. It is skipped entirely if the
    // TableSchool pass failed.
    while (failedRoll == false && emptyToYear == true && iterTablePgm.hasNext()) {
      rcdTablePgm = iterTablePgm.next();

      // Do not process if the table is 00001
      if (rcdTablePgm.getTable().compareTo(fromYearTable00001.getOID()) != 0) {

        TablePgm newTablePgm = new TablePgm(rcdTablePgm);
        newTablePgm.setYear(rqtToYear);   // update fiscal year

        // Check value of table and map it to equivalent Table in To year
        newTablePgm.setTable(mapCodeTable(rcdTablePgm.getTable()));
        if (newTablePgm.getTable() == 0) {
          failedRoll = true;
          CodeTable tableValue = CodeTable.load(rcdTablePgm.getTable().intValue());
          line = new ReportBean();
          if (tableValue == null) {
            line.setMsg("*Error* Table OID = " + rcdTablePgm.getTable() + " must be defined in FY " + rqtToYear);
          } else {
            line.setMsg("*Error* Table " + tableValue.getId() + " must be defined in FY " + rqtToYear);
          }
          reportData.add(line);
        }

        // Check value of school and map it to equivalent School in To year
        newTablePgm.setSchool(mapSchool(rcdTablePgm.getSchool()));
        if (newTablePgm.getSchool() == 0) {
          failedRoll = true;
          School schoolValue = School.load(rcdTablePgm.getSchool().intValue());
          line = new ReportBean();
          if (schoolValue == null) {
            line.setMsg("*Error* School OID = " + rcdTablePgm.getSchool() + " must be defined in FY " + rqtToYear);
          } else {
            line.setMsg("*Error* School " + schoolValue.getId() + " must be defined in FY " + rqtToYear);
          }
          reportData.add(line);
        }

        // Check value of pgm and map it to equivalent Pgm in To year
        newTablePgm.setPgm(mapPgm(rcdTablePgm.getPgm()));
        // A 0 from mapPgm means no matching program in the to year.
        if (newTablePgm.getPgm() == 0) {
          failedRoll = true;
          FEFP pgmValue = FEFP.load(rcdTablePgm.getPgm().intValue());
          line = new ReportBean();
          if (pgmValue == null) {
            line.setMsg("*Error* FEFP OID = " + rcdTablePgm.getPgm() + " must be defined in FY " + rqtToYear);
          } else {
            line.setMsg("*Error* FEFP " + pgmValue.getId() + " must be defined in FY " + rqtToYear);
          }
          reportData.add(line);
        }


        // Only commit the data in mode "P"
        if (rqtMode.equals("P")) {
          // Update the To year table
          if (newTablePgm.save()) {
            countTablePgm++;
          } else {
            failedRoll = true;
            line = new ReportBean();
            line.setMsg("ERROR: TablePgm failed to roll (OID = " + rcdTablePgm.getTable() + ")");
            reportData.add(line);
          }
        } else {
          countTablePgm++;
        }
      } // 00001

    } // iterTablePgm


    if (failedRoll == false) {

      // Display total number rolled
      line = new ReportBean();
      line.setMsg("Total TableSchool records rolled");
      line.setCount(countTableSchool);
      reportData.add(line);
      line = new ReportBean();
      line.setMsg("Total TablePgm records rolled");
      line.setCount(countTablePgm);
      reportData.add(line);

      // The success message depends only on TableSchool rows. A TablePgm count alone does not show
      // it.
      if (countTableSchool > 0) {
        // Display success message
        line = new ReportBean();
        line.setMsg("Roll of tables SUCCESSFUL.");
        reportData.add(line);
      }

    } else {

      line = new ReportBean();
      line.setMsg("*Error* Roll of tables FAILED.");
      reportData.add(line);

      // Remove all records except for table 00001
      if (toYearTable00001 != null && fromYearTable00001 != null && emptyToYear == true && rqtMode.equals("P")) {
        // Deletes every to-year row except those under 00001, including rows saved before the
        // failure. This runs only in mode "P" after the to year was found empty, so existing
        // data is kept otherwise.
        TableSchool.deleteTableExcept(rqtToYear, toYearTable00001.getOID());
        TablePgm.deleteTableExcept(rqtToYear, toYearTable00001.getOID());
      }

    }


    return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
  }

  /**
   * Maps a from-year OID to the to-year OID with the same id. It returns 0 if the OID is unknown
   * or the id is not defined in the to year.
   */
  private Integer mapCodeTable(Integer oldCodeTableOid) {

    Integer value = 0;
    CodeTable oldCodeTable = CodeTable.load(oldCodeTableOid.intValue());
    if (oldCodeTable != null) {
      CodeTable newCodeTable = CodeTable.load(rqtToYear, oldCodeTable.getId());
      if (newCodeTable != null) {
        value = newCodeTable.getOID();
      }
    }

    return value;
  }

  /**
   * Same mapping for schools. 0 means no match.
   */
  private Integer mapSchool(Integer oldSchoolOid) {

    Integer value = 0;
    School oldSchool = School.load(oldSchoolOid.intValue());
    if (oldSchool != null) {
      School newSchool = School.load(rqtToYear, oldSchool.getId());
      if (newSchool != null) {
        value = newSchool.getOID();
      }
    }

    return value;
  }

  /**
   * Same mapping for FEFP programs. 0 means no match.
   */
  private Integer mapPgm(Integer oldPgmOid) {

    Integer value = 0;
    FEFP oldFEFP = FEFP.load(oldPgmOid.intValue());
    if (oldFEFP != null) {
      FEFP newFEFP = FEFP.load(rqtToYear, oldFEFP.getId());
      if (newFEFP != null) {
        value = newFEFP.getOID();
      }
    }

    return value;
  }
}
