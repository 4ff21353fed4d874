/*
 * Drives one edit page for a SatsyBase record and its two sets of child rows, SatsyPgm and
 * SatsyTime. The base comes from the request; it is reloaded from storage when a search is asked
 * for or when its key fields differ from the lastKey the page sent back. The child rows are read
 * from numbered form fields, or loaded when the form gave none. Then the copy and copy-job
 * buttons, delete, edits, save and relational edits run in that order. Everything the Velocity
 * template needs goes into the context, including a fresh lastKey for the next round trip.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;
import com.rentetia.model.Status;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class SatsyUpdate extends WebServlet {
  private static final long serialVersionUID = 1L;

  @Override
  protected void action(Context context, HttpServletRequest request,
      UserSession userSession) {

    // Without a session the user stays 0 and the year stays empty, and that empty year is then
    // passed to every load below.
    Integer sessionUser = 0;
    String sessionYear = "";
    if (userSession != null) {
      sessionUser = userSession.getOid();
      sessionYear = userSession.getYear();
    }
    ErrorList errList = new ErrorList();
    // An empty lastKey can never match the key built on the next check, because school and job
    // always add digits to it, so a missing lastKey forces a search.
    String lastKey = "";
    if (request.getParameter("lastKey") != null) {
      lastKey = request.getParameter("lastKey");
    }
    String searchParm = request.getParameter("search");
    boolean search = false;
    if (searchParm != null && searchParm.equalsIgnoreCase("true")) {
      search = true;
    }

    // *****Load/Build Objects*****
    SatsyBase satsyBase = SatsyBase.loadFromRequest(request);
    // The key is year, employee id, school and job joined with no separator. For example, year Y,
    // id "123", school 45 and job 2 give "Y123452". Any change to one of these fields on the form
    // forces a reload.
    if (!lastKey.equalsIgnoreCase(sessionYear+satsyBase.getEmployeeId()+satsyBase.getSchool().toString()+satsyBase.getJob().toString())) {
      search = true;
    }
    if (search) {
      // The submitted key fields are kept so that, when no stored record exists, a blank record
      // with OID 0 can still carry them back to the page.
      String oldEmployeeId = satsyBase.getEmployeeId();
      Integer oldSchool = satsyBase.getSchool();
      Integer oldJob = satsyBase.getJob();
      satsyBase = SatsyBase.load(sessionYear, satsyBase.getEmployeeId(),
          satsyBase.getSchool(), satsyBase.getJob());
      if (satsyBase == null) {
        satsyBase = new SatsyBase();
        satsyBase.setOID(0);
        satsyBase.setYear(sessionYear);
        satsyBase.setEmployeeId(oldEmployeeId);
        satsyBase.setSchool(oldSchool);
        satsyBase.setJob(oldJob);
      }
    }

    // *****satsyPgms *****
    Collection<SatsyPgm> rowPgms = new LinkedList<SatsyPgm>();
    if (!search) {
      rowPgms = getPgmRows(request, satsyBase);
    }
    // Because && binds tighter than ||, this reloads when the form gave no program rows or when a
    // search is under way.
    if (satsyBase != null && rowPgms.isEmpty() || search) {
      rowPgms = satsyBase.loadSatsyPgms();
    }

    // *****satsyTimes*****
    Collection<SatsyTime> rowTimes = new LinkedList<SatsyTime>();
    if (!search) {
      rowTimes = getTimeRows(request, satsyBase, rowPgms);
    }
    if ((satsyBase != null && rowTimes.isEmpty()) || search) {
      rowTimes = satsyBase.loadSatsyTimes();
    }

    // *****Buttons 1****
    String copyParm = request.getParameter("copy");
    boolean pressCopy = false;
    if (copyParm != null && copyParm.equalsIgnoreCase("true")) {
      System.out.println(EditHelper.systemTime() + " *Copy Button Pressed");
      pressCopy = true;
      // processCopy writes the copied rows straight to storage, so on success both child lists are
      // reloaded to show them.
      if (processCopy(request, errList, satsyBase, rowPgms, context)) {
        rowPgms = satsyBase.loadSatsyPgms();
        rowTimes = satsyBase.loadSatsyTimes();
      }
    }
    String copyJob = request.getParameter("copyJob");
    boolean pressCopyJob = false;
    if (copyJob != null && copyJob.equalsIgnoreCase("true")) {
      pressCopyJob = true;
      System.out.println(EditHelper.systemTime() + "*CopyJob Button Pressed");
      SatsyBase newSatsyBase = new SatsyBase();
      newSatsyBase = processCopyJob(request, errList, satsyBase, context);
      // processCopyJob returns null on any error, which leaves the current record and its rows in
      // place.
      if (newSatsyBase != null) {
        satsyBase = newSatsyBase;
        rowPgms = satsyBase.loadSatsyPgms();
        rowTimes = satsyBase.loadSatsyTimes();
      }
    }
    String deleteParm = request.getParameter("delete");
    boolean delete = false;
    if (deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
      delete = true;
    }

    // *****Edits****
    if (request.getParameter("employeeId") != null) {
      // The employeeId parameter is present only when the form itself was posted, so the edits are
      // skipped on plain page loads.
      errList.addErrorList(satsyBase.edit());
    }

    // Each row's field errors are stored under the row object itself, so the template can look up
    // the errors for the row it is drawing.
    Map<Object, Object> pgmErrList = new HashMap<Object, Object>();
    if (!rowPgms.isEmpty() && request.getParameter("employeeId") != null) {
      Iterator<SatsyPgm> iter = rowPgms.iterator();

      while (iter.hasNext()) {
        SatsyPgm satsyPgm = iter.next();
        ErrorList trErr = satsyPgm.edit();
        errList.addErrorList(trErr);
        pgmErrList.put(satsyPgm, trErr.getMapErr());
      }
    }
    Map<Object, Object> timeErrList = new HashMap<Object, Object>();
    if (!rowPgms.isEmpty() && request.getParameter("employeeId") != null) {
      Iterator<SatsyTime> iter = rowTimes.iterator();

      while (iter.hasNext()) {
        SatsyTime satsyTime = iter.next();
        ErrorList trErr = satsyTime.edit();
        errList.addErrorList(trErr);
        timeErrList.put(satsyTime, trErr.getMapErr());
      }
    }
    // *****Delete*****
    if (delete) {
      // After a successful delete the page is reset to a blank record with OID 0 and empty row
      // lists, so nothing of the deleted group is shown again.
      if (satsyBase.deleteSatsyGroup()) {
        Status.postStep(sessionYear, 1, 10, false, sessionUser);
        errList.pushWebUpdMsg(context, "Record Deleted");
        satsyBase = new SatsyBase();
        satsyBase.setOID(0);
        rowPgms.clear();
        rowTimes.clear();
      } else {
        errList.addError("Id", "Record did not delete.");
      }
    }

    // *****Save All Records****
    if (satsyBase != null && request.getParameter("employeeId") != null && !delete 
        && !pressCopy && !pressCopyJob && !search) {
      Status.postStep(sessionYear, 1, 10, false, sessionUser);
      satsyBase.setYear(sessionYear);
      // The base is saved before its children, so each child is stamped with the base OID as it
      // stands after this save.
      satsyBase.save();
      
      // The update message is pushed only when the edits above found no errors.
      if (!errList.hasErrors()) {
        errList.pushWebUpdMsg(context);
      }
      if (!rowPgms.isEmpty()) {
        Iterator<SatsyPgm> iter = rowPgms.iterator();
        while (iter.hasNext()) {
          SatsyPgm tSatsyPgm = iter.next();
          tSatsyPgm.setSatsyBase(satsyBase.getOID());
          tSatsyPgm.save();
        }
      }
      if (!rowTimes.isEmpty()) {
        Iterator<SatsyTime> iter = rowTimes.iterator();
        while (iter.hasNext()) {
          SatsyTime tSatsyTime = iter.next();
          tSatsyTime.setSatsyBase(satsyBase.getOID());
          tSatsyTime.save();
        }
      }

    }
    // *****Relational Errors****
    if (request.getParameter("employeeId") != null && !delete) {
      // Relational edits run after the save and are skipped after a delete, since the record is
      // gone by then.
      errList.addErrorList(satsyBase.editRelational());
    }

    if (errList.hasErrors()) {
      errList.pushWebErrMsg(context);
    }

    // satsyPgm
    context.put("pgmErrList", pgmErrList);
    context.put("timeErrList", timeErrList);
    context.put("satsyBase", satsyBase);
    // satsyPgmList
    context.put("satsyPgmList", rowPgms);
    // satsyTimeList
    Map<Object, Object> rowTimesMap = new HashMap<Object, Object>();
    String surveyMod = "";
    if (!rowTimes.isEmpty()) {
      Iterator<SatsyTime> iter2 = rowTimes.iterator();
      while (iter2.hasNext()) {
        SatsyTime tr2 = iter2.next();
        surveyMod = tr2.getSurvey() + tr2.getModNbr();
        rowTimesMap.put(surveyMod, tr2);
      }
    }
    context.put("satsyTimeList", rowTimesMap);
    
    context.put("schools", School.loadAllSchools(sessionYear));
    context.put("codeTables", CodeTable.loadAllTables(sessionYear));
    context.put("FEFPs", FEFP.loadAllFEFPs(sessionYear));
    
    // Unlike the comparison above, the employee id is trimmed here.
    lastKey = sessionYear+satsyBase.getEmployeeId().trim()+satsyBase.getSchool().toString()+satsyBase.getJob().toString();
    context.put("lastKey", lastKey);
    String recordPaging = HtmlHelper.recordPagingHtml("SatsyQuery",
        "SatsyUpdate", SatsyBase.tableName, satsyBase.getOID());
    context.put("recordPaging", recordPaging);
  }

  /**
   * Reads form rows tr1, tr2 and so on, stopping at the first index with no oid field or at 999.
   * Stored rows left with a count of 0 and a percent of 0.00 are deleted and dropped. Rows without
   * a program (null or 0) are dropped as well.
   */
  private Collection<SatsyPgm> getPgmRows(HttpServletRequest request,
      SatsyBase satsyBase) {
    List<SatsyPgm> list = new LinkedList<SatsyPgm>();
    SatsyPgm satsyPgm = null;
    for (int trCount = 1; trCount < 1000; trCount++) {
      String trCountString = trCount + "";
      if (request.getParameter("tr" + trCountString + "oid") != null) {
        satsyPgm = null;
        satsyPgm = SatsyPgm.loadFromRequest("tr" + trCountString, request);
        // Program rows come in groups of three, and only the first row of each group carries
        // survey and modNbr. Integer division finds that row: for row 5, ((5-1)/3)*3+1 = 4, so the
        // values come from tr4.
        int trHeader = (((trCount - 1) / 3) * 3) + 1;
        String trHeaderString = trHeader + "";
        satsyPgm.setSurvey(request.getParameter("tr" + trHeaderString
            + "survey"));
        satsyPgm.setModNbr(request.getParameter("tr" + trHeaderString
            + "modNbr"));
        satsyPgm.setSatsyBase(satsyBase.getOID());

        if (satsyPgm.getOID() != 0 && satsyPgm.getCount() == 0
            && satsyPgm.getPercent().compareTo(new BigDecimal("0.00")) == 0) {
          satsyPgm.delete();
          satsyPgm = null;
        }

        if (satsyPgm != null && satsyPgm.getPgm() != null
            && satsyPgm.getPgm() != 0) {
          list.add(satsyPgm);
        }
      } else {
        break;
      }
    }
    return list;
  }

  /**
   * Reads form rows row1, row2 and so on, stopping at the first missing oid. Stored rows whose
   * percent and space are both 0 are deleted. A row is kept only if it has at least one program
   * row with the same survey and modNbr.
   */
  private Collection<SatsyTime> getTimeRows(HttpServletRequest request,
      SatsyBase satsyBase, Collection<SatsyPgm> rowPgms) {
    List<SatsyTime> list = new LinkedList<SatsyTime>();
    SatsyTime satsyTime = null;
    for (int rowCount = 1; rowCount < 1000; rowCount++) {
      String rowCountString = rowCount + "";
      if (request.getParameter("row" + rowCountString + "oid") != null) {
        satsyTime = null;
        satsyTime = SatsyTime
            .loadFromRequest("row" + rowCountString, request);

        // Each time row belongs to one group of three program rows and takes survey and modNbr
        // from that group's first row. For example, row 2 reads them from tr4, because (2-1)*3+1 =
        // 4.
        int trHeader = (rowCount - 1) * 3 + 1;
        String trHeaderString = trHeader + "";
        satsyTime.setSurvey(request.getParameter("tr" + trHeaderString
            + "survey"));
        satsyTime.setModNbr(request.getParameter("tr" + trHeaderString
            + "modNbr"));
        satsyTime.setSatsyBase(satsyBase.getOID());
        if (satsyTime.getOID() != 0 && satsyTime.getPercent() == 0
            && satsyTime.getSpace() == 0) {
          System.out.println(EditHelper.systemTime()
              + " *DELETE satsyTime Record*");
          satsyTime.delete();
          satsyTime = null;
        }

        if (satsyTime != null
            && (satsyTime.getPercent() != 0 || satsyTime.getSpace() != 0)) {
          Collection<SatsyPgm> pgmList = subSetSatsyPgms(rowPgms,
              satsyTime.getSurvey(), satsyTime.getModNbr());
          // Check for duplicates
          if (satsyTime.getOID() == 0) {
            SatsyTime checkSatsyTime = new SatsyTime();
            checkSatsyTime = SatsyTime.load(satsyTime.getSatsyBase(),
                satsyTime.getSurvey(), satsyTime.getModNbr());
            if (checkSatsyTime == null && !pgmList.isEmpty()
                && !checkDuplicates(list, satsyTime.getSurvey(), satsyTime.getModNbr())) {
              list.add(satsyTime);
            } else {
              System.out
                  .println(EditHelper.systemTime()+" *DUPLICATE satsyTime Record or No Programs for Survey/Mod*");
            }
          }
          else if (pgmList.isEmpty()) {
            System.out
                .println(EditHelper.systemTime() + " *DELETE satsyTime Record (forced)*");
            satsyTime.delete();
            satsyTime = null;
          } else {
            list.add(satsyTime);
          }
        }
      } else {
        break;
      }
    }
    return list;
  }

  /**
   * Returns a new list of the program rows whose survey and modNbr equal the given ones, or an
   * empty list if none match. Each row must have a non-null survey and modNbr, because equals is
   * called on them.
   */
  public static Collection<SatsyPgm> subSetSatsyPgms(
      Collection<SatsyPgm> rowPgms, String survey, String modNbr) {
    Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();

    Iterator<SatsyPgm> iter = rowPgms.iterator();
    while (iter.hasNext()) {
      SatsyPgm satsyPgm = iter.next();
      if (satsyPgm.getSurvey().equals(survey)
          && satsyPgm.getModNbr().equals(modNbr)) {
        list.add(satsyPgm);
      }
    }
    return list;
  }

  /**
   * Reports whether any row in the list already has this survey and modNbr. The loop checks every
   * element even after a match.
   */
  private Boolean checkDuplicates(Collection<SatsyTime> list, String survey,
      String modNbr) {
    Boolean result=false;
    Iterator<SatsyTime> iter = list.iterator();
    while (iter.hasNext()) {
      SatsyTime tSatsyTime = iter.next(); 
      if(tSatsyTime.getSurvey().compareTo(survey) == 0 && tSatsyTime.getModNbr().compareTo(modNbr)==0){
        result = true;
      }
    }
    return result;
  }

  //*********** Process Copy Function**************
  private boolean processCopy(HttpServletRequest request, ErrorList errList,
      SatsyBase satsyBase, Collection<SatsyPgm> rowPgms, Context context) {
    boolean result = false;
    String copyFromSurvey = "";
    String copyToSurvey = "";
    if (request.getParameter("copyFromSurvey") != null
        && EditHelper.ifInteger(request.getParameter("copyFromSurvey"))) {
      copyFromSurvey = request.getParameter("copyFromSurvey");
      context.put("copyFromSurvey", copyFromSurvey);
    }
    if (request.getParameter("copyToSurvey") != null
        && EditHelper.ifInteger(request.getParameter("copyToSurvey"))) {
      copyToSurvey = request.getParameter("copyToSurvey");
      context.put("copyToSurvey", copyToSurvey);
    }
    // *****Edits****
    if (!copyFromSurvey.equals("1") && !copyFromSurvey.equals("2")
        && !copyFromSurvey.equals("3") && !copyFromSurvey.equals("4")) {
      errList.addError("CopyFromSurvey",
          "Valid From Survey must be specified in order to copy records.");
    }
    if (!copyToSurvey.equals("1") && !copyToSurvey.equals("2")
        && !copyToSurvey.equals("3") && !copyToSurvey.equals("4")) {
      errList.addError("CopyToSurvey",
          "Valid To Survey must be specified in order to copy records.");
    }
    Integer countFromSurvey = 0;
    Integer countToSurvey = 0;
    // Surveys are counted among the submitted rows, not in storage. When a survey check above has
    // already failed, both counts stay 0, so the "no records" error is added as well.
    if (!errList.hasErrors() && !rowPgms.isEmpty()) {
      Iterator<SatsyPgm> iter = rowPgms.iterator();

      while (iter.hasNext()) {
        SatsyPgm satsyPgm = iter.next();
        if (satsyPgm.getSurvey().equals(copyFromSurvey)) {
          countFromSurvey++;
        }
        if (satsyPgm.getSurvey().equals(copyToSurvey)) {
          countToSurvey++;
        }
      }
    }
    if (countFromSurvey == 0) {
      errList.addError("CopyFromSurvey",
          "No records exist with From Survey, copy not completed.");
    }
    // The copy refuses to add to a target survey that already has rows.
    if (countToSurvey > 0) {
      errList.addError("CopyToSurvey",
          "Records already exist with To Survey, copy not completed.");
    }
    // Save All Records
    if (!errList.hasErrors()) {

      // *****Copy satsyPgms and satsyTimes*****
      if (SatsyPgm.copySurveyGroup(satsyBase.getOID(), copyFromSurvey,
          copyToSurvey)
          && SatsyTime.copySurveyGroup(satsyBase.getOID(), copyFromSurvey,
              copyToSurvey)) {
        errList.pushWebUpdMsg(context, "Copy Successful.");
        result = true;
      } else {
        errList.addError("Id", "Records did not copy.");
      }
    }
    return result;
  }

  //*********** Process Copy Job Function**************
  private SatsyBase processCopyJob(HttpServletRequest request, ErrorList errList,
      SatsyBase satsyBase, Context context) {
    SatsyBase result=null;
    
    String toEmployeeId = "";
    Integer toSchool = 0;
    Integer toJob = 0;
    if (request.getParameter("toEmployeeId") != null) {
      toEmployeeId = request.getParameter("toEmployeeId");
      context.put("toEmployeeId", toEmployeeId);
    }

    if (request.getParameter("toSchool") != null
        && EditHelper.ifInteger(request.getParameter("toSchool"))) {
      toSchool = Integer.parseInt(request.getParameter("toSchool"));
      context.put("toSchool", toSchool);
    } else {
      // A school that is missing or not an integer shows as 0 until the default below replaces it.
      context.put("toSchool", 0);
    }
    if (request.getParameter("toJob") != null
        && EditHelper.ifInteger(request.getParameter("toJob"))) {
      toJob = Integer.parseInt(request.getParameter("toJob"));
      context.put("toJob", EditHelper.formatInteger(toJob, 2));
    }
    //Default Teacher,School,Job to the from values
    if (toSchool == 0) {
      toSchool = satsyBase.getSchool();
      context.put("toSchool", toSchool);
    }
    if (toEmployeeId.isEmpty()) {
      toEmployeeId = satsyBase.getEmployeeId();
      context.put("toEmployeeId", toEmployeeId);
    }
    if (toJob == 0) {
      toJob = satsyBase.getJob();
      context.put("toJob", EditHelper.formatInteger(toJob, 2));
    }
    // *****Edits****
    if (toSchool == 0) {
      errList.addError("ToSchool", "School is required.");
    }
    if (toSchool != 0) {
      School schoolId = School.load(toSchool);
      if (schoolId == null) {
        errList.addError("ToSchool", "School not defined on Setup page.");
      }
      if (schoolId != null && toSchool != 0
          && schoolId.getCharter().trim().equals("Y")) {
        errList.addError("ToSchool", "School can not be a Charter.");
      }
    }
    if (toEmployeeId.isEmpty()) {
      errList.addError("ToEmployeeId", "Employee Id is required.");
    }
    // An empty employee id fails this check too, so it gets two errors.
    if (!EditHelper.ifInteger(toEmployeeId)) {
      errList.addError("ToEmployeeId", "Employee Id must be numeric.");
    }

    if (toJob == 0) {
      errList.addError("ToJob", "Job is required.");
    }
    if (toJob > 99) {
      errList.addError("ToJob", "Job must be less than 100.");
    }
    if (satsyBase == null) {
      errList.addError("ToJob","No records exist for the copy From School/Teacher Id/Job combination.");
    }
    
    // copyType 1 means no target record exists, so a new record is built from the source. Type 2
    // means the target exists with an empty last name, so the source's base fields are copied into
    // it. Type 3 means the target exists with a last name and no program rows while the source has
    // some, so only the detail rows are copied.
    String copyType="";
    copyType="1";
    SatsyBase newSatsyBase = new SatsyBase();
    // Check for an existing Satsy record (same Employee ID, School, Job)
    newSatsyBase = SatsyBase.load(satsyBase.getYear(), toEmployeeId, toSchool, toJob);
    if(newSatsyBase != null){
      if(newSatsyBase.getLastName().isEmpty()){
        copyType="2";
      } else {
        Collection<SatsyPgm> fromRowPgms = satsyBase.loadSatsyPgms();
        Collection<SatsyPgm> toRowPgms = newSatsyBase.loadSatsyPgms();
        if(fromRowPgms.isEmpty()){
          errList.addError("ToJob","From Satsy Record does not contain Mod Records, copy not completed.");
        }else if(!toRowPgms.isEmpty()){
          errList.addError("ToJob","To Satsy Record already contains Mod Records, copy not completed.");
        } else {
          copyType="3";
        }
      }
    }

    // *****Save Copy Job*****
    if (!errList.hasErrors()) {
      System.out.println("copyType = "+copyType);
      if(copyType.equals("1")){
        newSatsyBase = new SatsyBase(satsyBase);
        newSatsyBase.setSchool(toSchool);
        newSatsyBase.setEmployeeId(toEmployeeId);
        newSatsyBase.setJob(toJob);
      }
      if(copyType.equals("2")){
        newSatsyBase.copySatsyBase(satsyBase);
        newSatsyBase.setSchool(toSchool);
        newSatsyBase.setEmployeeId(toEmployeeId);
        newSatsyBase.setJob(toJob);
      }
      // Type 2 saves only the base. Types 1 and 3 also copy the detail rows, and that step runs
      // only after the save succeeds.
      if(newSatsyBase.save() && (copyType.equals("2") || ((copyType.equals("1") || copyType.equals("3")) && newSatsyBase.copySatsyDetail(satsyBase)))){
        errList.pushWebUpdMsg(context, "Copy Successful.");
        result=newSatsyBase;
        result=newSatsyBase;
      } else {
        errList.addError("Id", "Records did not copy.");
      }
    }
    return result;
  }
  
}
