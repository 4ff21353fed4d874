/*
 * Recomputes the square footage of every work record for the session's year and builds a
 * JasperReports listing of the outcome. fillReport first loads school ids, virtual school OIDs and
 * the records of fishdoe.csv from the upload folder. It then walks each SatsyWork row of the year,
 * taking footage from the FISH record with the same class id, else from the FEFP program average,
 * and leaving virtual schools at zero. Each row becomes a ReportBean line filtered by the
 * errors-only flag, and in mode P the new footage is saved.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.FishDOE;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class LoadSpace extends Report {

  String rqtYear = "";
  /**
   * P is the only value that makes fillReport save the computed footage; any other mode just
   * reports it.
   */
  String rqtMode = "P";
  String rqtPrint = "B";
  /**
   * Y keeps only lines carrying a message, blank keeps every line, and any other value drops all
   * row lines.
   */
  String rqtError = "";
  /**
   * School OID to school id, read by the inner ReportBean, so it must be filled before any
   * ReportBean(SatsyWork) is built.
   */
  Map<Integer, String> schoolList = new HashMap<>();
  Collection<Integer> virtualList = new LinkedList<Integer>();

  public LoadSpace(UserSession userSession, String order, String errorsOnly, String mode) {

    super(order, "Load Space from FISH", "SatsyReports", userSession, mode);
    rqtYear = userSession.getYear();
    rqtError = errorsOnly;
    rqtMode = mode;
  }

  @Override
  public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
      throws JRException {

    Collection<ReportBean> reportData = new LinkedList<ReportBean>();
    // Set up the report dataSource
    ReportBean line;

    Integer processCount = 0;
    // These loads sit outside the try, so a failure here leaves fillReport with an exception
    // instead of an error line.
    schoolList = getSchoolList();
    virtualList = getVirtualList();

    // Bad FISH records and read failures are added to reportData before any work row, so they head
    // the report.
    Collection<FishDOE> fishDOEData = new LinkedList<FishDOE>();
    // Load all the fishDOE records into a collection
    loadFishDOE(context, fishDOEData, reportData);

    try {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try {
      // The ordering fixes the order of report lines; the year binds the single placeholder.
      Result<SatsyWork> result = db.queryObject(SatsyWork.class,
          "where :year = ? order by :survey, :school_Id, :course, :section", new Object[] { rqtYear });

      boolean classError = false;
      boolean foundFish = false;
      boolean foundFEFP = false;
      boolean foundVirtual = false;
      int sqft = 0;

      for (SatsyWork work : result) {

        // Reset per row so one row's match cannot leak into the next.
        classError = false;
        foundFish = false;
        foundFEFP = false;
        foundVirtual = false;
        sqft = 0;

        // Find room based on classId # in the FISH DOE file
        if (virtualList.contains(work.getSchoolId())) {
          foundVirtual = true;
        } else {

          // Linear scan per row; the first record whose trimmed class id equals the row's trimmed
          // class id wins, and a row with a null class id never matches.
          Iterator<FishDOE> iter = fishDOEData.iterator();
          while (iter.hasNext()) {
            FishDOE fish = iter.next();

            if (work.getClassIdNbr() != null && fish.getClassIdNbr().trim().equals(work.getClassIdNbr().trim())) {
              foundFish = true;
              sqft = fish.getSqFt();
              break;
            }
          }
          // classError is set on every FISH miss, even when an FEFP average is found below.
          if (foundFish == false) {
            classError = true;
            sqft = 0;
          }

          // if classroom not found - find a default value based on FEFP
          if (foundFish == false) {
            // A null FEFP result leaves footage zero and the source blank.
            FEFP pgm = FEFP.load(rqtYear, work.getPgm().toString());
            if (pgm == null) {
              sqft = 0;
            } else {
              foundFEFP = true;
              sqft = pgm.getAvgSqft();
            }
          }
        }
        work.setSqft(sqft);

        line = new ReportBean(work);
        if (foundFish) {
          line.setSource("FISH");
        } else if (foundFEFP) {
          line.setSource("Pgm");
        } else if (foundVirtual) {
          line.setSource("Virtual");
        }

        // Because classError tracks only the FISH miss, zero footage without a FISH match gets the
        // first text, for example an FEFP average of 0, and the second text appears only for a
        // FISH record holding 0 square feet.
        if (sqft == 0 && !foundVirtual) {
          if (classError) {
            line.setMsg("* Warning - No Space Model for FEFP program");
          } else {
            line.setMsg("* Warning - Space Model for program equals zero");
          }
        }
        // Example with errors-only Y: a FISH match of 850 square feet has an empty message and is
        // dropped, while an unmatched row with no FEFP entry is kept.
        if ((rqtError.equals("Y") && !line.getMsg().equals("")) || rqtError.trim().equals("")) {
          reportData.add(line);
        }
        // Counts rows handled whether or not their line was kept; it picks the empty-report text
        // below.
        processCount++;

        if (rqtMode.equals("P")) {
          // save is called inside the loop, so rows handled before an exception have already been
          // saved.
          work.save();
        }

      }

      } finally {
        db.close();
      }

    } catch (Exception e) {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
      // Any failure in the query, loop or close ends processing as one error line; lines already
      // collected stay.
      line = new ReportBean();
      line.setMsg("***Error - Processing stopped: " + e.toString());
      reportData.add(line);
    }

    // Appears only when nothing was collected; an earlier FISH error line suppresses it.
    if (reportData.isEmpty()) {
      line = new ReportBean();
      if (processCount == 0) {
        line.setMsg("No Data to Process");
      } else {
        line.setMsg("No Error Messages");
      }
      reportData.add(line);
    }

    // loadFishDOE only prints a missing file, so this check is what reports it; every non-virtual
    // row then falls back to FEFP.
    if (fishDOEData.isEmpty()) {
      line = new ReportBean();
      line.setMsg("FISH file is Empty.");
      reportData.add(line);
    }
    return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
  }

  /**
   * Reads fishdoe.csv into data, one FishDOE per line; a record whose parsed class id starts with
   * ERROR is reported instead of added.
   */
  public void loadFishDOE(ServletContext context, Collection<FishDOE> data, Collection<ReportBean> reportData) {
    StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
    path.append(File.separator + "fishdoe.csv");

    Integer count = 0;
    Integer recordCount = 0;

    try {
      File file = new File(path.toString());
      try (InputStream input = new FileInputStream(file);
          BufferedReader is = new BufferedReader(new InputStreamReader(input))) {

      String nextLine;

      while ((nextLine = is.readLine()) != null) {
        // Echo the first few records for checking
        if (count < 5 && nextLine.length() > 98) {
          System.out.println("nextLine = " + nextLine);
          // Fixed-width columns: characters 6 to 26 (21 chars) hold the class id and 92 to 97 (6
          // chars) hold the square footage. Lines too short for FishDOE are not echoed.
          System.out.println("   classId = " + nextLine.substring(6, 27));
          System.out.println("   Sqft = " + nextLine.substring(92, 98));
          count++;
        }

        // Counts every line, rejected ones included, so the message gives the line's position in
        // the file.
        recordCount++;
        FishDOE fish = new FishDOE(nextLine);
        if (fish.getClassIdNbr().startsWith("ERROR")) {
          ReportBean line = new ReportBean();
          line.setMsg("***Error - Record # " + recordCount + " skipped because it wasn't the proper size.");
          reportData.add(line);
        } else {
          data.add(fish);
        }
      }
      is.close();
      input.close();
      }
    } catch (FileNotFoundException e) {
      // A missing file adds no report line here.
      System.out.println(e);
    } catch (Exception e) {
      // Other read failures keep the records read so far and add one error line.
      System.out.println(e);
      ReportBean line = new ReportBean();
      line.setMsg("***Error - FISH file could not be read: " + e.toString());
      reportData.add(line);
    }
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
     * Reads the footage fillReport just set on the row; an unknown school OID gives an empty
     * school.
     */
    public ReportBean(SatsyWork work) {
      setSchool(getSchoolValue(work.getSchoolId()));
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
   * Maps each school's OID to its id for the year; a repeated OID keeps the last school read.
   */
  private HashMap<Integer, String> getSchoolList() {

    HashMap<Integer, String> list = new HashMap<Integer, String>();
    Collection<School> data = School.loadAllSchools(rqtYear);
    Iterator<School> iter = data.iterator();
    while (iter.hasNext()) {
      School row = iter.next();
      list.put(row.getOID(), row.getId());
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

  /**
   * Being a LinkedList, each contains check in fillReport scans all virtual OIDs.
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
