/*
 * Sets the square footage of each work record for the session's year from the average footage of
 * its FEFP program and builds a JasperReports listing of the outcome. fillReport loads the virtual
 * school OIDs and a program-to-average map up front, then walks every SatsyWork row of the year.
 * Virtual schools keep zero; other rows take the map value, or zero with a warning. Each outcome
 * becomes a ReportBean line filtered by the errors-only flag, and in mode P the row is saved.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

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

public class LoadSpaceFromModel extends Report {

  String rqtYear = "";
  /**
   * Only P makes fillReport save each row.
   */
  String rqtMode = "P";
  String rqtPrint = "B";
  /**
   * Y keeps only lines with a message, blank keeps all, other values drop all row lines.
   */
  String rqtError = "";
  /**
   * FEFP program id to average square feet, filled once per run.
   */
  Map<String, Integer> pgmList = new HashMap<>();
  Map<Integer, String> schoolList = new HashMap<>();
  Collection<Integer> virtualList = new LinkedList<Integer>();

  public LoadSpaceFromModel(UserSession userSession, String order, String errorsOnly, String mode) {

    super(order, "Load Space from Model", "SatsyReports", userSession, mode);

    rqtYear = userSession.getYear();
    rqtError = errorsOnly;
    rqtMode = mode;

  }

  @Override
  public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
      throws JRException {

    // Both lookups run before the try, so a failure here propagates out of fillReport rather than
    // becoming an error line.
    virtualList = getVirtualList();
    pgmList = getAvgSqft();

    Integer processCount = 0;

    // Set up the report dataSource
    ReportBean line;
    Collection<ReportBean> reportData = new LinkedList<ReportBean>();

    // Declared outside the try so finally can close it; it stays null if getting the database
    // fails.
    Database db = null;
    try {
      db = DataBaseUtil.getDBManager().getDatabase();
      Result<SatsyWork> result = db.queryObject(SatsyWork.class,
          "where :year = ? order by :survey, :school_Id, :course, :section", new Object[] { rqtYear });
      boolean classError = false;
      boolean foundFEFP = false;
      boolean foundVirtual = false;
      Integer sqft = 0;

      for (SatsyWork work : result) {

        classError = false;
        foundFEFP = false;
        foundVirtual = false;
        sqft = 0;

        // Virtual schools skip the program lookup, keep zero and get no warning.
        if (virtualList.contains(work.getSchoolId())) {
          foundVirtual = true;
        } else {
          // Use the average square footage of the FEFP program
          if (pgmList.get(work.getPgm().toString()) == null) {
            sqft = 0;
            classError = true;
          } else {
            foundFEFP = true;
            sqft = pgmList.get(work.getPgm().toString());
          }
        }

        work.setSqft(sqft);

        line = new ReportBean(work);

        // A row with no map entry keeps an empty source.
        if (foundFEFP) {
          line.setSource("Pgm");
        } else if (foundVirtual) {
          line.setSource("Virtual");
        }

        // Example: a program with no map entry, or mapped to null, gives 0 and the first text; one
        // mapped to 0 gives 0 and the second.
        if (sqft == 0 && !foundVirtual) {
          if (classError) {
            line.setMsg("* Warning - No Space Model for FEFP program");
          } else {
            line.setMsg("* Warning - Space Model for program equals zero");
          }
        }

        if ((rqtError.equals("Y") && !line.getMsg().equals("")) || rqtError.trim().equals("")) {
          reportData.add(line);
        }
        processCount++;

        // save is called row by row, so rows handled before an exception have already been saved.
        if (rqtMode.equals("P")) {
          work.save();
        }
      }

    } catch (Exception e) {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
      // Any failure in the query or loop stops processing and adds one error line after those
      // already collected.
      line = new ReportBean();
      line.setMsg("* File Error = " + e.toString());
      reportData.add(line);
    } finally {
      // A close failure is only printed, so it cannot replace the report.
      if (db != null) {
        try {
          db.close();
        } catch (Exception ce) {
          System.out.println("Error: " + ce.toString() + " " + ce.getMessage());
        }
      }
    }

    // With errors-only Y and no warnings this gives No Error Messages; with no rows for the year,
    // No Data to Process.
    if (reportData.isEmpty()) {
      line = new ReportBean();
      if (processCount == 0) {
        line.setMsg("No Data to Process");
      } else {
        line.setMsg("No Error Messages");
      }
      reportData.add(line);
    }

    System.out.println("JasperFillManager");

    return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
  }

  // Create the line structure
  public class ReportBean {

    private String school = "";
    private String course = "";
    private String section = "";
    private String classIdNbr = "";
    private String pgm = "";
    private String source = "";
    private Integer sqFt;
    private String msg = "";

    /**
     * Used for message-only lines; sqFt stays null.
     */
    public ReportBean() {

    }

    /**
     * Loads the school once per line through School.load; an unknown school gives an empty id.
     * Footage is read after fillReport set it.
     */
    public ReportBean(SatsyWork work) {

      School school = School.load(work.getSchoolId());
      if (school == null) {
        setSchool("");
      } else {
        setSchool(school.getId());
      }
      setCourse(work.getCourse());
      setSection(work.getSection());
      setClassIdNbr(work.getClassIdNbr());

      setPgm(work.getPgm().toString());
      setSqFt(work.getSqft());
    }

    /**
     * Lets a report field named me reach the whole line.
     */
    public ReportBean getMe() {
      return this;
    }

    public String getSchool() {
      return school;
    }

    public void setSchool(String school) {
      this.school = school;
    }

    public String getCourse() {
      return course;
    }

    public void setCourse(String course) {
      this.course = course;
    }

    public String getSection() {
      return section;
    }

    public void setSection(String section) {
      this.section = section;
    }

    public String getClassIdNbr() {
      return classIdNbr;
    }

    public void setClassIdNbr(String classIdNbr) {
      this.classIdNbr = classIdNbr;
    }

    public String getPgm() {
      return pgm;
    }

    public void setPgm(String pgm) {
      this.pgm = pgm;
    }

    public String getSource() {
      return source;
    }

    public void setSource(String source) {
      this.source = source;
    }

    public Integer getSqFt() {
      return sqFt;
    }

    public void setSqFt(Integer sqFt) {
      this.sqFt = sqFt;
    }

    public String getMsg() {
      return msg;
    }

    public void setMsg(String msg) {
      this.msg = msg;
    }
  }

  /**
   * Maps each FEFP program id for the year to its average footage; a repeated id keeps the last
   * one read.
   */
  private HashMap<String, Integer> getAvgSqft() {

    HashMap<String, Integer> list = new HashMap<String, Integer>();
    Collection<FEFP> fefps = FEFP.loadAllFEFPs(rqtYear);
    Iterator<FEFP> iter = fefps.iterator();
    while (iter.hasNext()) {
      FEFP fefp = iter.next();
      list.put(fefp.getId(), fefp.getAvgSqft());
    }
    return list;
  }

  /**
   * Maps each school OID to its id for the year; a repeated OID keeps the last school.
   */
  private HashMap<Integer, String> getSchoolList() {

    HashMap<Integer, String> list = new HashMap<Integer, String>();
    Collection<School> schools = School.loadAllSchools(rqtYear);
    Iterator<School> iter = schools.iterator();
    while (iter.hasNext()) {
      School school = iter.next();
      list.put(school.getOID(), school.getId());
    }
    return list;
  }

  /**
   * Being a LinkedList, each contains check scans every virtual OID.
   */
  private Collection<Integer> getVirtualList() {
    Collection<Integer> list = new LinkedList<Integer>();
    Collection<School> data = School.loadAllVirtuals(rqtYear);
    Iterator<School> iter = data.iterator();
    while (iter.hasNext()) {
      School row = iter.next();
      list.add(row.getOID());
    }
    return list;
  }
}
