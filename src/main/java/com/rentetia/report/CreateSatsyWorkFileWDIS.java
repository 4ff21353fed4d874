/*
 * Reads nine uploaded WDIS CSV files (teacher-course, student-course and technical student-course,
 * each for fall, winter and summer), checks them, and produces a check report plus, in production
 * mode, SatsyWork rows for the year. The three load methods filter each line and turn it into a
 * SortBean; fillReport sorts them all and walks them once as a control-break loop. For each
 * record, checkGroupBreak compares it with the prev* key fields, processGroupTotals writes out the
 * group that just ended, and processGroupChanges copies in the new keys. That order matters
 * because totals are always written under the old keys. addPgmTable sums student programs per
 * section into pgmTable, and every teacher of that section is credited with those same totals.
 */
package com.rentetia.report;

import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;
import com.rentetia.model.WDISAdultStudentCourse;
import com.rentetia.model.WDISStudentCourse;
import com.rentetia.model.WDISTeacherCourse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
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

/**
 * The fields below hold the request settings and the control-break state that the processing
 * methods share between calls.
 */
public class CreateSatsyWorkFileWDIS extends Report {

        /**
         * Taken from the session. Selection compares characters 3–4 of this value with each
         * record's fiscal year, so it needs at least four characters; for example, "2024" keeps
         * fiscal years ending in "24".
         */
        String rqtYear = "";                           // passed in
        /**
         * In all three select methods, any value other than exactly "Y" drops records of that
         * survey.
         */
        String rqtSurveyF = "Y";                       // requested Fall data?
        String rqtSurveyW = "Y";                       // requested Win data?
        String rqtSurveyS = "Y";                       // requested Sum data?
        /**
         * Only "P" deletes the year's rows up front and saves SatsyWork rows; any other value
         * builds the report alone.
         */
        String rqtMode = "P";                          // P-Production, T-Test/Report Only
        String rqtPrint = "B";                         // B-both Errors and Good recs
        /**
         * With "Y", only detail lines that carry a message are printed; with "", every detail line
         * is printed; any other value prints no program lines. Missing-student lines are printed
         * in every case.
         */
        String rqtError = "";

        /**
         * Filled by getFefpList at the start of fillReport. getFefpOid returns 0 for an id absent
         * here, and 0 marks the program invalid.
         */
        Map<String, Integer> fefpList = new HashMap<>();  // FEFP program id -> OID
        /**
         * School id to OID for the requested year, filled by getSchoolList. An id absent here
         * yields 0 and an invalid-school error.
         */
        Map<String, Integer> schoolList = new HashMap<>();

        String schlCurrent = "";
        String schlCharter = "";

        /**
         * Set to "Y" once the current section's program totals have been written for at least one
         * teacher, and cleared at each section change. This keeps the same totals from being
         * reported a second time as teacherless.
         */
        String pgmTableUpd = "";
        /**
         * Holds one entry per student program of the current section, in sort order. It is
         * replaced at section or higher breaks but kept across teacher-only breaks, so each
         * teacher in a section gets the same totals.
         */
        ArrayList<PgmEntry> pgmTable = new ArrayList<>(); //table used to accum pgm data

        /**
         * Loaded in fillReport before any file is read, because loadTeacherCourse checks its
         * employee id setting for every teacher line.
         */
        Install install;
        /**
         * Keys of the group being accumulated. They start empty and are first set from the first
         * data record by processGroupChanges(99, ...); the two period fields come from the current
         * teacher record.
         */
        String prevSurvey = "";
        String prevSchool = "";
        String prevCourse = "";
        String prevSection = "";
        String prevEmployeeId = "";
        Integer prevFromPeriod = 0;
        Integer prevToPeriod = 0;


    /**
     * Stores the request settings. The mode goes both to the superclass and to rqtMode, and the
     * year comes from the session rather than a parameter.
     */
    public CreateSatsyWorkFileWDIS(UserSession userSession, String order,
                                 String surveyF, String surveyW, String surveyS, String errorsOnly, String mode)
    {
        super(order, "Create SATSY Work File WDIS", "SatsyReports", userSession, mode);

        this.rqtYear = userSession.getYear();
        this.rqtSurveyF = surveyF;
        this.rqtSurveyW = surveyW;
        this.rqtSurveyS = surveyS;
        this.rqtError = errorsOnly;

        rqtMode = mode;
    }



    /**
     * Builds the whole run and returns the filled report; the database is touched only when
     * rqtMode is "P".
     */
    @Override
    public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parms)
            throws JRException
    {
        // A null result is allowed: loadTeacherCourse then keys every teacher by the getSsn value.
        install = Install.load(rqtYear);
        schoolList = getSchoolList();   // load list of all valid schools based on key
        fefpList = getFefpList();

        // Delete all Product rows before ANY processing, but only if this is final
        // execution, since if its test, we may not execute.
        if (rqtMode.equals("P")) {
            // Runs before any file is read, so in production the year's rows are cleared even if
            // every file later fails to load.
            SatsyWork.deleteAllYear(rqtYear,"N");
        }

        // array used to sort and process files
        LinkedList<SortBean> data = new LinkedList<SortBean>();

        // Report lines in output order. Fatal messages come first, because their empty fiscal year
        // and survey sort them ahead of every selected record.
        Collection<ReportBean> reportData = new LinkedList<ReportBean>();

        // Each loader appends to the same list and turns its own exceptions into **Fatal**
        // records, so a missing or bad file does not stop the remaining files from loading.
        loadTeacherCourse(context, data, "wdistchrcrse-fall.csv");
        loadTeacherCourse(context, data, "wdistchrcrse-winter.csv");
        loadTeacherCourse(context, data, "wdistchrcrse-summer.csv");

        // Student records carry an empty employee id. After sorting, that places them ahead of the
        // teacher records of their section, and the break logic depends on this.
        loadStudentCourse(context, data, "wdisstdtcrse-fall.csv");
        loadStudentCourse(context, data, "wdisstdtcrse-winter.csv");
        loadStudentCourse(context, data, "wdisstdtcrse-summer.csv");

        // Technical student files are handled like general student files except for the error
        // text; both are keyed on the instructional school.
        loadAdultStudentCourse(context, data, "wdisstdttechcrse-fall.csv");
        loadAdultStudentCourse(context, data, "wdisstdttechcrse-winter.csv");
        loadAdultStudentCourse(context, data, "wdisstdttechcrse-summer.csv");

        // sort the entire table
        Collections.sort(data);

        // records are processed in sorted order so group breaks compare against the previous record
        boolean alpha = false;
        // Each sorted record is either reported directly as a fatal message or run through the
        // break check, group totals, key update and accumulation, in that order.
        Iterator iter = data.iterator();
        // FIRST READ LOOP
        for (SortBean rcd; ; ) {
            if (!iter.hasNext()) break;
            rcd = (SortBean)iter.next();
            // set flag if fatal error
            if (rcd.getCourse().equals("**Fatal**")) {
                // The message was stored in employeeId by the three-argument SortBean constructor.
                // These lines carry no counts and are never saved.
                ReportBean line = new ReportBean();
                line.setMsg(rcd.employeeId);
                reportData.add(line);
            }
            else {
                // The 99 call copies every key from the first data record. The break check just
                // after it therefore returns 0, and nothing is flushed for an empty previous
                // group.
                if (!alpha) { // initialize the previous keys from the first record
                    alpha = true;
                    processGroupChanges(99, rcd);
                }
                SortBean nxtRcd = rcd;
                // Example: if the previous keys are fall/0101/course A/section 01/teacher X and
                // the next record differs only in section, the result is 2; a different school
                // gives 3; a different teacher alone gives 1.
                int breakLevel = checkGroupBreak(nxtRcd);
                if (breakLevel > 0 ) {
                    // Totals must be written before the keys change, because processGroupTotals
                    // reads the prev* fields of the group that ended.
                    processGroupTotals(breakLevel, reportData);
                    processGroupChanges(breakLevel, nxtRcd);
                }
                // Runs after any reset, so the record is counted in the new group. Teacher records
                // are ignored here.
                addPgmTable(nxtRcd);
            }
        }

        // The loop flushes only when a later record differs, so the last group is written here.
        // Level 99 runs both blocks, including the teacherless-section check. The flush is skipped
        // when only fatal records were read.
        if (alpha) {
            processGroupTotals(99, reportData);        // flush the last group
        }

        // if still no data, add record to print
        if (reportData.isEmpty()) {
            // Keeps the report from being empty when no record or error was read, or when the
            // print filter dropped every line.
            ReportBean line = new ReportBean();
            line.setMsg("No Data to Process");
            reportData.add(line);
        }

        // The bean data source exposes each ReportBean's getters as report fields.
        return JasperFillManager.fillReport(jasperReport, parms, new JRBeanCollectionDataSource(reportData));
    }




    /**
     * Check for breaks in data against the previous record.
     *
     * @return number of levels changed. 0=none 1=employee 2=section 3=course/school 4=Survey
     */
    private int checkGroupBreak(SortBean rcd) {
        // Each test below includes all the keys of the tests after it, so a change in a higher key
        // also counts every lower level; for example, a new school with the same section number
        // still returns 3. Fiscal year is not compared.
        int level = 0;  // track max level changed

        // Class record = Survey/Schl/Crs/Sect/employee
        if (!prevSurvey.equals(rcd.getSurvey()) || !prevSchool.equals(rcd.getSchool()) ||
                !prevCourse.equals(rcd.getCourse()) || !prevSection.equals(rcd.getSection()) ||
                !prevEmployeeId.equals(rcd.getEmployeeId())) {
            level++;
        }

        // Section checks - Survey/Course/Secton all levels below
        if (!prevSurvey.equals(rcd.getSurvey()) || !prevSchool.equals(rcd.getSchool()) ||
                !prevCourse.equals(rcd.getCourse()) || !prevSection.equals(rcd.getSection())) {
            level++;
        }

        // Course/Schol record = Survey/Course
        if (!prevSurvey.equals(rcd.getSurvey()) || !prevSchool.equals(rcd.getSchool()) ||
                !prevCourse.equals(rcd.getCourse())) {
            level++;
        }

        // Survey check
        if (!prevSurvey.equals(rcd.getSurvey())) {
            level++;
        }

        return level;
    }




    /**
     * process group total info
     *
     * @param breakLevel - entry from break logic. 0=none 1=employee  2=section  3=course/school 4=Survey
     * Break levels must match the levels used in processGroupChanges
     */
    private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
        // FIRST records
        if (breakLevel >= 1 && ! prevEmployeeId.equals("")) {
            // Only a group that ended on a teacher record is handled here. While a section's
            // student records are being accumulated the previous employee id is empty, so a
            // student-to-teacher change at level 1 writes nothing. Setting the flag marks the
            // section's totals as used, so the teacherless check below skips them.
            pgmTableUpd = "Y";
            // check if any entries in pgm table
            Iterator iter = pgmTable.iterator();
            // A teacher whose section had no selected student records gets one zero-count line
            // and, in production, one row with program 0, FTE 0.0000 and zero counts.
            if (!iter.hasNext())  {
                // Create report Line and DB rcd
                ReportBean line = new ReportBean();
                line.setSurvey(prevSurvey);
                line.setSchool(prevSchool);
                line.setCourse(prevCourse);
                line.setSection(prevSection);
                line.setFromPeriod(prevFromPeriod);
                line.setToPeriod(prevToPeriod);
                line.setEmployeeId(prevEmployeeId);
                line.setCnt(0);
                line.setMsg("**Missing stdt rcds"); // Indicates there were no stdt rcds for this cls
                // check for Fatal erros
                Boolean fatalError = false;

                // getSchoolOid returns 0 for ids not loaded for the year. An unknown school
                // replaces the missing-student message and blocks the save.
                Integer school = getSchoolOid(prevSchool.trim());
                if (school.intValue() == 0) {
                    fatalError = true;
                    line.setMsg("*Error-Invalid Schl:" + prevSchool);
                }
                // Added regardless of rqtError, unlike the program lines below.
                reportData.add(line);
                // store teacher w/o stdt recs with zero counts
                if (rqtMode.equals("P") && !fatalError) {
                    SatsyWork work  = new SatsyWork();
                    work.setYear(rqtYear);
                    work.setSurvey(prevSurvey);
                    work.setSchoolId(getSchoolOid(prevSchool.trim()));
                    work.setCourse(prevCourse);
                    work.setSection(prevSection);
                    work.setEmployeeId(prevEmployeeId);
                    work.setPgm(0);
                    work.setFromPeriod(prevFromPeriod);
                    work.setToPeriod(prevToPeriod);
                    work.setCount(0);
                    work.setSqft(0);
                    work.setMinsWeek(0);
                    work.setFte("0.0000");
                    work.setK12("N");
                    work.save();
                }
            }
            else {
                // Print line  for each pgm
                while (iter.hasNext()) {
                    // Each accumulated program yields one line and one row under this teacher.
                    // With two teachers in a section, the same counts, minutes and FTE are written
                    // for both.
                    PgmEntry entry = (PgmEntry)iter.next();
                    ReportBean line = new ReportBean();
                    line.setSurvey(prevSurvey);
                    line.setSchool(prevSchool);
                    line.setCourse(prevCourse);
                    line.setSection(prevSection);
                    line.setFromPeriod(prevFromPeriod);
                    line.setToPeriod(prevToPeriod);
                    line.setEmployeeId(prevEmployeeId);
                    line.setPgm(entry.pgm);
                    line.setCnt(entry.count);
                    line.setMinsWeek(entry.mins);
                    line.setFte(entry.fte);

                    // check for Fatal erros
                    Integer school;
                    Boolean fatalError = false;

                    school = getSchoolOid(prevSchool.trim());
                    if (school.intValue() == 0) {
                        fatalError = true;
                        line.setMsg("*Error-Invalid Schl:" + prevSchool);
                    }
                    // Example: if school 0101 and program 123 are both unknown, the message
                    // becomes "*Error-Invalid Schl:0101 Pgm:123"; if only the program is unknown,
                    // it is "*Error-Invalid Pgm:123".
                    Integer pgm = getFefpOid(entry.pgm.trim());
                    if (pgm.intValue() == 0) {
                        if (fatalError) {
                            line.setMsg(line.getMsg() + " Pgm:" + entry.pgm.trim());
                        }
                        else {
                            fatalError = true;
                            line.setMsg("*Error-Invalid Pgm:" + entry.pgm.trim());
                        }
                    }

                    // print report line
                    if (rqtError.equals("Y") && !line.getMsg().equals("") ||
                            rqtError.equals("")) {
                        // The condition groups as (rqtError is "Y" and a message exists) or
                        // rqtError is empty, because && binds tighter than ||.
                        reportData.add(line);
                    }

                    // only store good records during final execution
                    if (rqtMode.equals("P") && !fatalError) {
                        // The row stores the school OID but the program id text, along with the
                        // periods of the teacher record.
                        SatsyWork work  = new SatsyWork();
                        work.setYear(rqtYear);
                        work.setSurvey(prevSurvey);
                        work.setSchoolId(getSchoolOid(prevSchool.trim()));
                        work.setCourse(prevCourse);
                        work.setSection(prevSection);
                        work.setFromPeriod(prevFromPeriod);
                        work.setToPeriod(prevToPeriod);
                        work.setEmployeeId(prevEmployeeId);
                        work.setPgm(entry.pgm);
                        work.setCount(entry.count);
                        work.setMinsWeek(entry.mins);
                        work.setFte(entry.fte);
                        work.setK12("N");
                        work.save();
                    }
                }
            }
        }

        // Second (and higher) records
        if (breakLevel >= 2 && ! pgmTableUpd.equals("Y") && pgmTable.size() > 0) { // no update to pgm table after T rcd
            // Section has student records but no teacher record.
            // Print line  for each pgm
            Iterator iter = pgmTable.iterator();
            // Reached when a section ends with student totals that no teacher consumed. For a
            // section that had a teacher, the block above already set pgmTableUpd to "Y", so
            // nothing is repeated here.
            while (iter.hasNext()) {
                PgmEntry entry = (PgmEntry)iter.next();
                ReportBean line = new ReportBean();
                line.setSurvey(prevSurvey);
                line.setSchool(prevSchool);
                line.setCourse(prevCourse);
                line.setSection(prevSection);
                // Both the line and the saved row use this fixed id in place of a teacher, and the
                // periods come from the program entry rather than from a teacher record.
                line.setEmployeeId("000000001");  // futz to make it print in error section
                line.setPgm(entry.pgm);
                line.setCnt(entry.count);
                line.setMinsWeek(entry.mins);
                line.setFte(entry.fte);
                line.setFromPeriod(entry.fromPeriod);
                line.setToPeriod(entry.toPeriod);
                line.setMsg("** - Missing a teacher record");

                // check for Fatal erros
                Integer school;
                Boolean fatalError = false;

                school = getSchoolOid(prevSchool.trim());
                if (school.intValue() == 0) {
                    fatalError = true;
                    line.setMsg("*Error-Invalid Schl:" + prevSchool);
                }
                Integer pgm = getFefpOid(entry.pgm.trim());
                if (pgm.intValue() == 0) {
                    if (fatalError) {
                        line.setMsg(line.getMsg() + " Pgm:" + entry.pgm.trim());
                    }
                    else {
                        fatalError = true;
                        line.setMsg("*Error-Invalid Pgm:" + entry.pgm.trim());
                    }
                }

                // Same print filter as the teacher program lines.
                if (rqtError.equals("Y") && !line.getMsg().equals("") ||
                        rqtError.equals("")) {
                    reportData.add(line);
                }

                // only store good records during final execution
                if (rqtMode.equals("P") && !fatalError) {
                    SatsyWork work  = new SatsyWork();
                    work.setYear(rqtYear);
                    work.setSurvey(prevSurvey);
                    work.setSchoolId(getSchoolOid(prevSchool.trim()));
                    work.setCourse(prevCourse);
                    work.setSection(prevSection);
                    work.setEmployeeId("000000001");
                    work.setPgm(entry.pgm);
                    work.setCount(entry.count);
                    work.setMinsWeek(entry.mins);
                    work.setFte(entry.fte);
                    work.setFromPeriod(entry.fromPeriod);
                    work.setToPeriod(entry.toPeriod);
                    work.setK12("N");
                    work.save();
                }
            }
        }

    }




    /**
     * Process group breaks
     * @param breakLevel - highest level changed, as returned by checkGroupBreak
     */
    public void processGroupChanges(int breakLevel, SortBean rcd) {
        // save the keys of the new group
        if (breakLevel >= 3) {
            // Levels nest as in checkGroupBreak, so a higher level also runs every lower block,
            // and 99 sets all keys. A level-1 (teacher) change keeps pgmTable, which is how later
            // teachers in the section see the same student totals; a section or higher change
            // starts a fresh table and clears pgmTableUpd.
            prevCourse = rcd.getCourse();
            prevSchool = rcd.getSchool();
            prevSurvey = rcd.getSurvey();
        }
        if (breakLevel >= 2) {
            prevSection = rcd.getSection();
            pgmTable = new ArrayList<PgmEntry>();
            pgmTableUpd = "";
        }
        if (breakLevel >= 1) {
            prevEmployeeId = rcd.getEmployeeId();
            prevFromPeriod = rcd.getFromPeriod();
            prevToPeriod = rcd.getToPeriod();
        }
    }




    /**
     * Reads one teacher-course CSV from the upload path and appends one sort record per selected
     * line, plus a survey-4 copy for summer lines. Any exception ends reading of that file:
     * records already added are kept, and one **Fatal** record is added.
     */
    public void loadTeacherCourse(ServletContext context, Collection<SortBean> data, String fileName) {
        // Open the file and build records for table
        StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
        path.append(File.separator + fileName);

        // Example: "wdistchrcrse-fall.csv" gives the text "fall.csv". It is used only in error
        // messages; the survey code itself comes from each line.
        int surveyIndex = fileName.lastIndexOf("-") + 1;
        String survey = fileName.substring(surveyIndex, fileName.length());
        System.out.println("survey="+survey);

        String nextLine = null;
        int recordNbr = 0;
        File file = new File(path.toString());
        try (InputStream input = new FileInputStream(file);
             BufferedReader reader = new BufferedReader( new InputStreamReader(input))) {

            // loop thru each rcd in the file. Decide if wanted, put reqd fields into table
            while ((nextLine = reader.readLine()) != null) {
                recordNbr++;
                // Short lines are skipped but still counted, so the line numbers in error messages
                // match the file.
                if (nextLine.length() < 3) continue;    // ignore blank records
                WDISTeacherCourse tc = new WDISTeacherCourse(nextLine);
                // Upper-casing first lets "f", "w" and "s" pass selection and map to the codes
                // below, which compare exactly against "F" and "W".
                tc.setSurvey(tc.getSurvey().toUpperCase());
                if (selectTeacherCourse(tc)) {
                    // add to sortible table
                    SortBean rcd = new SortBean();
                    rcd.setFiscalYear(tc.getFiscalYear());
                    // Codes 1, 2 and 3 make the text sort order fall, winter, summer. A selected
                    // survey that is neither F nor W can only be S here.
                    if (tc.getSurvey().equals("F")) {
                        rcd.setSurvey("1");
                    }
                    else if (tc.getSurvey().equals("W")) {
                        rcd.setSurvey("2");
                    }
                    else {
                        rcd.setSurvey("3");
                    }
                    rcd.setSchool(tc.getSchool());
                    rcd.setCourse(tc.getCourse());
                    rcd.setSection(tc.getSection());

                    // test if using ssn or staff number as key
                    if (install != null && install.getEmployeeId().equals("Y") && tc.getStaffNumber() != null && ! tc.getStaffNumber().trim().isEmpty()) {
                        rcd.setEmployeeId(tc.getStaffNumber());
                    }
                    else {
                        rcd.setEmployeeId(tc.getSsn());
                    }
                    // "ZZZ" marks a teacher record, so addPgmTable skips it and teachers add no
                    // program counts.
                    rcd.setPgm("ZZZ");
                    rcd.setMinsWeek(0);
                    rcd.setFte(new BigDecimal("0.0000")); // teacher rcd fte always zero
                    // Teacher periods are fixed at 99 here and become prevFromPeriod and
                    // prevToPeriod for that teacher's lines.
                    rcd.setFromPeriod(new Integer("99"));
                    rcd.setToPeriod(new Integer("99"));
                    data.add(rcd);

                    // if its a summer rcd, add one for the summer_ctr
                    if (rcd.getSurvey().equals("3")) {
                        SortBean rcdCopy = new SortBean(rcd);
                        rcdCopy.setSurvey("4");
                        data.add(rcdCopy);
                    }
                }
            }
            reader.close();
            input.close();
        }
        catch (FileNotFoundException e) {
            // Example: characters 13–16 of "wdistchrcrse-winter.csv" give "wint".
            data.add(new SortBean("**Fatal**","**Error**", " - Teacher Course file not found. file = " + fileName.substring(13,17)));
        }
        catch (java.lang.NullPointerException e) {
            // recordNbr is the line being processed when the exception was thrown.
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal1* Tchr/Crse " + survey + " Line #" + recordNbr + " - Unexpected NULL value"));
        }
        catch (Exception e) {
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal1* Tchr/Crse " + survey + " Line #" + recordNbr + " - " + e.getLocalizedMessage()));
        }
    }

    /**
     * Reads and handles errors the same way as loadTeacherCourse, but each selected line becomes a
     * student record with an empty employee id and an FTE computed from the class length.
     */
    public void loadStudentCourse(ServletContext context, Collection<SortBean> data, String fileName) {
        // Open the file and build records for table
        StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
        path.append(File.separator + fileName);

        int surveyIndex = fileName.lastIndexOf("-") + 1;
        String survey = fileName.substring(surveyIndex, fileName.length());
        System.out.println("survey="+survey);

        String nextLine = null;
        int recordNbr = 0;
        File file = new File(path.toString());
        try (InputStream input = new FileInputStream(file);
             BufferedReader reader = new BufferedReader( new InputStreamReader(input))) {

            // loop thru each rcd in the file. Decide if wanted, put reqd fields into table
            while ((nextLine = reader.readLine()) != null) {
                recordNbr++;
                if (nextLine.length() < 3) continue;    // ignore blank records
                // The survey is not upper-cased here, so only an exact "F", "W" or "S" passes
                // selectStudentCourse.
                WDISStudentCourse sc = new WDISStudentCourse(nextLine);
                if (selectStudentCourse(sc)) {
                    // add to sortible table
                    SortBean rcd = new SortBean();
                    rcd.setFiscalYear(sc.getFiscalYear());
                    if (sc.getSurvey().equals("F")) {
                        rcd.setSurvey("1");
                    }
                    else if (sc.getSurvey().equals("W")) {
                        rcd.setSurvey("2");
                    }
                    else {
                        rcd.setSurvey("3");
                    }
                    // use instr_schl so students show up against correct school
                    rcd.setSchool(sc.getInstrSchool());
                    rcd.setCourse(sc.getCourse());
                    rcd.setSection(sc.getSection());
                    // The empty id sorts student records before any teacher of the same section
                    // and marks them as non-teacher records for processGroupTotals.
                    rcd.setEmployeeId("");

                    // translate 116-118 to 101-103
                    if (sc.getPgm().equals("116")) {
                        rcd.setPgm("101");
                    }
                    else if (sc.getPgm().equals("117")) {
                        rcd.setPgm("102");
                    }
                    else if (sc.getPgm().equals("118")) {
                        rcd.setPgm("103");
                    }
                    else {
                        rcd.setPgm(sc.getPgm());
                    }

                    rcd.setMinsWeek(sc.getClassLength());
                    // Example: a class length of 300 gives 300/900 = 0.3333 and 450 gives 0.5000.
                    // Scale 4 matches the "0.0000" used on teacher and zero rows, and minutes per
                    // week are the raw class length.
                    BigDecimal fte = new BigDecimal( sc.getClassLength());
                    fte = fte.divide(new BigDecimal( 900), 4, RoundingMode.HALF_UP);
                    rcd.setFte(fte);
                    rcd.setFromPeriod(new Integer("99"));
                    rcd.setToPeriod(new Integer("99"));
                    data.add(rcd);

                    // if its a summer rcd, add one for the summer_ctr
                    if (rcd.getSurvey().equals("3")) {
                        SortBean rcdCopy = new SortBean(rcd);
                        rcdCopy.setSurvey("4");
                        data.add(rcdCopy);
                    }
                }
            }
            reader.close();
            input.close();
        }
        catch (FileNotFoundException e) {
            // Example: characters 13–16 of "wdisstdtcrse-summer.csv" give "summ".
            data.add(new SortBean("**Fatal**","**Error**", " - General Student Course file not found. file = " + fileName.substring(13,17)));
        }
        catch (java.lang.NullPointerException e) {
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal2* Stdt/Crse " + survey + " Line #" + recordNbr + " - Unexpected NULL value"));
        }
        catch (Exception e) {
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal2* Stdt/Crse " + survey + " Line #" + recordNbr + " - " + e.getLocalizedMessage()));
        }
    }

    /**
     * Mirrors loadStudentCourse, using WDISAdultStudentCourse lines and the
     * selectAdultStudentCourse tests; the *Fatal3* prefix tells its errors apart.
     */
    public void loadAdultStudentCourse(ServletContext context, Collection<SortBean> data, String fileName) {
        // Open the file and build records for table
        StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
        path.append(File.separator + fileName);

        int surveyIndex = fileName.lastIndexOf("-") + 1;
        String survey = fileName.substring(surveyIndex, fileName.length());
        System.out.println("survey="+survey);

        String nextLine = null;
        int recordNbr = 0;
        File file = new File(path.toString());
        try (InputStream input = new FileInputStream(file);
             BufferedReader reader = new BufferedReader( new InputStreamReader(input))) {

            // loop thru each rcd in the file. Decide if wanted, put reqd fields into table
            while ((nextLine = reader.readLine()) != null) {
                recordNbr++;
                if (nextLine.length() < 3) continue;    // ignore blank records
                WDISAdultStudentCourse sc = new WDISAdultStudentCourse(nextLine);
                if (selectAdultStudentCourse(sc)) {
                    // add to sortible table
                    SortBean rcd = new SortBean();
                    rcd.setFiscalYear(sc.getFiscalYear());
                    if (sc.getSurvey().equals("F")) {
                        rcd.setSurvey("1");
                    }
                    else if (sc.getSurvey().equals("W")) {
                        rcd.setSurvey("2");
                    }
                    else {
                        rcd.setSurvey("3");
                    }
                    rcd.setSchool(sc.getInstrSchool());
                    rcd.setCourse(sc.getCourse());
                    rcd.setSection(sc.getSection());
                    rcd.setEmployeeId("");

                    // translate 116-118 to 101-103
                    if (sc.getPgm().equals("116")) {
                        rcd.setPgm("101");
                    }
                    else if (sc.getPgm().equals("117")) {
                        rcd.setPgm("102");
                    }
                    else if (sc.getPgm().equals("118")) {
                        rcd.setPgm("103");
                    }
                    else {
                        rcd.setPgm(sc.getPgm());
                    }

                    rcd.setMinsWeek(sc.getClassLength());
                    BigDecimal fte = new BigDecimal( sc.getClassLength());
                    fte = fte.divide(new BigDecimal( 900), 4, RoundingMode.HALF_UP);
                    rcd.setFte(fte);
                    rcd.setFromPeriod(new Integer("99"));
                    rcd.setToPeriod(new Integer("99"));
                    data.add(rcd);

                    // if its a summer rcd, add one for the summer_ctr
                    if (rcd.getSurvey().equals("3")) {
                        SortBean rcdCopy = new SortBean(rcd);
                        rcdCopy.setSurvey("4");
                        data.add(rcdCopy);
                    }
                }
            }
            reader.close();
            input.close();
        }
        catch (FileNotFoundException e) {
            // The longer file prefix moves the survey text to characters 17–20; for example,
            // "fall" from "wdisstdttechcrse-fall.csv".
            data.add(new SortBean("**Fatal**","**Error**", " - Technical Student Course file not found. file = " + fileName.substring(17,21)));
        }
        catch (java.lang.NullPointerException e) {
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal3* Adult Crse " + survey + " Line #" + recordNbr + " - Unexpected NULL value"));
        }
        catch (Exception e) {
            data.add(new SortBean("**Fatal**","**Error**", "*Fatal3* Adult Crse " + survey + " Line #" + recordNbr + " - " + e.getLocalizedMessage()));
        }
    }



    // internal class -------------------------
    public class SortBean implements Comparable<SortBean> {
        /**
         * Holds one selected record in the key order used by compareTo. Fatal errors reuse it with
         * course "**Fatal**", section "**Error**" and the message as employee id. Keys default to
         * "", so the string comparisons do not meet null unless a setter is given one.
         */
        private String fiscalYear = "";
        private String survey = "";
        private String school = "";
        private String course = "";
        private String section = "";
        private String employeeId = "";
        private String pgm = "";
        private Integer fromPeriod = 0;
        private Integer toPeriod = 0;
        private Integer minsWeek = 0;
        BigDecimal fte = new BigDecimal(0);

        public SortBean() {
        }
        /**
         * Copies every field. The copy shares the same immutable BigDecimal instance for fte.
         */
        public SortBean(SortBean curr) {
            this.fiscalYear = curr.getFiscalYear();
            this.survey = curr.getSurvey();
            this.school = curr.getSchool();
            this.course = curr.getCourse();
            this.section = curr.getSection();
            this.employeeId = curr.getEmployeeId();
            this.pgm = curr.getPgm();
            this.fromPeriod = curr.getFromPeriod();
            this.toPeriod = curr.getToPeriod();
            this.minsWeek = curr.getMinsWeek();
            this.fte = curr.getFte();
        }

        /**
         * Used for fatal messages. All other keys stay empty, so these records sort ahead of the
         * data.
         */
        public SortBean(String course, String section, String employeeId) {
            this.course = course;
            this.section = section;
            this.employeeId = employeeId;
        }
        public SortBean  getMe() {
            return this;
        }

        public String getFiscalYear() {
            return fiscalYear;
        }

        public void setFiscalYear(String fiscalYear) {
            this.fiscalYear = fiscalYear;
        }
        public String getSurvey() {
            return survey;
        }

        public void setSurvey(String survey) {
            this.survey = survey;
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

        public String getEmployeeId() {
            return employeeId;
        }

        public void setEmployeeId(String employeeId) {
            this.employeeId = employeeId;
        }

        public String getPgm() {
            return pgm;
        }

        public void setPgm(String pgm) {
            this.pgm = pgm;
        }

        public Integer getFromPeriod() {
            return fromPeriod;
        }

        public void setFromPeriod(Integer fromPeriod) {
            this.fromPeriod = fromPeriod;
        }

        public Integer getToPeriod() {
            return toPeriod;
        }

        public void setToPeriod(Integer toPeriod) {
            this.toPeriod = toPeriod;
        }

        public Integer getMinsWeek() {
            return minsWeek;
        }

        public void setMinsWeek(Integer minsWeek) {
            this.minsWeek = minsWeek;
        }

        public BigDecimal getFte() {
            return fte;
        }

        public void setFte(BigDecimal fte) {
            this.fte = fte;
        }

        // comparable used to sort me by classes
        @Override
        public int compareTo(SortBean n) {
            // Compares keys as text in the order fiscal year, survey, school, course, section,
            // employee id, program. Empty student employee ids sort before teacher ids. Ordering
            // by program last keeps equal programs adjacent, which addPgmTable relies on by
            // checking only its last entry.
            int compare;
            compare = this.fiscalYear.compareTo(n.fiscalYear);
            if (compare != 0)
                return compare;
            compare = this.survey.compareTo(n.survey);
            if (compare != 0)
                return compare;
            compare = this.school.compareTo(n.school);
            if (compare != 0)
                return compare;
            compare = this.course.compareTo(n.course);
            if (compare != 0)
                return compare;
            compare = this.section.compareTo(n.section);
            if (compare != 0)
                return compare;
            compare = this.employeeId.compareTo(n.employeeId);
            if (compare != 0)
                return compare;
            compare = this.pgm.compareTo(n.pgm);
            return compare;
        }

        @Override
        public String toString() {
            // Pipe-separated keys ending in a newline; fiscal year, periods and amounts are left
            // out.
            return survey + "|" +
                   school + "|" +
                   course + "|" +
                   section + "|" +
                   employeeId + "|" +
                   pgm + "\n";
        }
    }

    // program table used in process group changes for accum pgm data
    public class PgmEntry {
        /**
         * One program's running total within a section: the count of student records, the summed
         * minutes and FTE, and the periods of the first record for that program. addPgmTable
         * updates these public fields directly.
         */
        public String pgm = "";
        public int count = 0;
        public int mins = 0;
        public BigDecimal fte = new BigDecimal("0.0000");
        public Integer fromPeriod;
        public Integer toPeriod;

        @Override
        public String toString() {
            // Pipe-separated totals ending in a newline.
            return pgm + "|" +
                    count + "|" +
                    mins + "|" +
                    fte + "|" +
                    fromPeriod + "|" +
                    toPeriod + "\n";
        }
    }




    // internal class -------------------------
    public class ReportBean {
        /**
         * One printed line, read by the report through its getters. cnt has no default, so
         * message-only lines such as fatal errors and "No Data to Process" leave it null.
         */
        private String survey = "";
        private String school = "";
        private String course = "";
        private String section = "";
        private Integer fromPeriod = 0;
        private Integer toPeriod =0;
        private String employeeId = "";
        private String pgm = "";
        private Integer cnt;
        private Integer minsWeek = 0;
        BigDecimal fte = new BigDecimal(0);
        private String msg = "";

        public ReportBean() {
        }
        public ReportBean(String course, String section, String employeeId) {
            this.course = course;
            this.section = section;
            this.employeeId = employeeId;
        }
        public ReportBean  getMe() {
            return this;
        }

        public String getSurvey() {
            return survey;
        }

        public void setSurvey(String survey) {
            this.survey = survey;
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

        public Integer getFromPeriod() {
            return fromPeriod;
        }

        public void setFromPeriod(Integer fromPeriod) {
            this.fromPeriod = fromPeriod;
        }

        public Integer getToPeriod() {
            return toPeriod;
        }

        public void setToPeriod(Integer toPeriod) {
            this.toPeriod = toPeriod;
        }

        public String getEmployeeId() {
            return employeeId;
        }

        public void setEmployeeId(String employeeId) {
            this.employeeId = employeeId;
        }

        public String getPgm() {
            return pgm;
        }

        public void setPgm(String pgm) {
            this.pgm = pgm;
        }

        public Integer getCnt() {
            return cnt;
        }

        public void setCnt(Integer cnt) {
            this.cnt = cnt;
        }

        public Integer getMinsWeek() {
            return minsWeek;
        }

        public void setMinsWeek(Integer minsWeek) {
            this.minsWeek = minsWeek;
        }

        public BigDecimal getFte() {
            return fte;
        }

        public void setFte(BigDecimal fte) {
            this.fte = fte;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }





    private HashMap<String, Integer> getFefpList() {

        // main table
        HashMap<String, Integer> list = new HashMap<String, Integer>();

        // load list of all valid FEFP rcds into a hashmap
        Collection<FEFP> data;

        // Keys are the ids from getId. If an id repeats, the OID of the last row read is the one
        // kept.
        data = FEFP.loadAllFEFPs(rqtYear);
        Iterator iter = data.iterator();
        while (iter.hasNext()) {
            FEFP row = (FEFP)iter.next();
            list.put(row.getId(), row.getOID());
        }

        return list;
    }

    /**
     * Returns the OID, or 0 for an id absent from the year's list; callers pass a trimmed id.
     */
    private Integer getFefpOid(String id) {
        Integer value = 0;
        if (fefpList.get(id) != null) {
            value = fefpList.get(id);
        }
        return value;
    }

    private HashMap<String, Integer> getSchoolList() {

        // main table
        HashMap<String, Integer> list = new HashMap<String, Integer>();

        // load list of all valid school rcds into a hashmap
        Collection<School> data;

        // Keys are the ids from getId, and a repeated id keeps the last OID read. getSchoolOid
        // treats an absent id as 0.
        data = School.loadAllSchools(rqtYear);
        Iterator iter = data.iterator();
        while (iter.hasNext()) {
            School row = (School)iter.next();
            list.put(row.getId(), row.getOID());
        }

        return list;
    }

    private Integer getSchoolOid(String id) {
        Integer value = 0;
        if (schoolList.get(id) != null) {
            value = schoolList.get(id);
        }
        return value;
    }


    // decide if course be used
    private boolean selectTeacherCourse(WDISTeacherCourse tc) {
        // make sure year is right: match the last 2 digits of the requested year
        if (! tc.getFiscalYear().endsWith(rqtYear.substring(2,4))) {
            // Reached when the fiscal year does not end with characters 3–4 of rqtYear; for
            // example, "2024" keeps only years ending in "24".
            return false;
        }

        // school must be a 4 digit number in range
        if (! tc.getSchool().matches("\\d\\d\\d\\d") ||
                tc.getSchool().compareTo("0001") < 0 ||
                tc.getSchool().compareTo("9899") > 0) {
                // Comparing as text works as a numeric range here because the pattern has already
                // required exactly four digits, so "0000" and anything above "9899" are rejected.
                return false;
        }

        //selct surveys
        if (! tc.getSurvey().equalsIgnoreCase("F") &&
                ! tc.getSurvey().equalsIgnoreCase("W") &&
                ! tc.getSurvey().equalsIgnoreCase("S")) {
            // Surveys other than F, W or S in either case are rejected. Because the caller
            // upper-cases first, the exact checks that follow see upper-case codes.
            return false;
        }
        else if (! rqtSurveyF.equals("Y") && tc.getSurvey().equals("F") ||
                 ! rqtSurveyW.equals("Y") && tc.getSurvey().equals("W") ||
                 ! rqtSurveyS.equals("Y") && tc.getSurvey().equals("S")) {
            // A survey is dropped when its request flag is not "Y".
            return false;
        }
        // good record
        return true;
    }

    // decide if student course used on SATSY
    private boolean selectStudentCourse(WDISStudentCourse sc) {
        // make sure year is right
        if (! sc.getFiscalYear().endsWith(rqtYear.substring(2,4))) {
            return false;
        }

        // instructional school must be a 4 digit number in range
        if (! sc.getInstrSchool().matches("\\d\\d\\d\\d") ||
                sc.getInstrSchool().compareTo("0001") < 0 ||
                sc.getInstrSchool().compareTo("9989") > 0) {
            // Student records test the instructional school, with an upper limit of 9989, which is
            // wider than the teacher limit of 9899.
            return false;
        }

        // skip school 3518
        if (sc.getSchool().equals("3518")) {
            // This test uses the record's own school, not the instructional school that becomes
            // its key.
            return false;
        }

        // skip program 999
        if (sc.getPgm().equals("999")) {
            // Program 999 is checked on the raw code, before the loader translates 116–118.
            return false;
        }

        //selct surveys
        if (sc.getSurvey().equals("F") ||
                sc.getSurvey().equals("W") ||
                sc.getSurvey().equals("S")) {
            if (! rqtSurveyF.equals("Y") && sc.getSurvey().equals("F") ||
                    ! rqtSurveyW.equals("Y") && sc.getSurvey().equals("W") ||
                    ! rqtSurveyS.equals("Y") && sc.getSurvey().equals("S")) {
                return false;
            }
        }
        else {
            // Only an exact upper-case F, W or S is accepted here.
            return false; // not a wanted survery
        }
        // good record
        return true;
    }

    // decide if student course used on SATSY
    private boolean selectAdultStudentCourse(WDISAdultStudentCourse sc) {
        // make sure year is right
        if (! sc.getFiscalYear().endsWith(rqtYear.substring(2,4))) {
            // Runs the same tests as selectStudentCourse in a different order. The result is the
            // same, because each test can only reject.
            return false;
        }

        // instructional school must be a 4 digit number in range
        if (! sc.getInstrSchool().matches("\\d\\d\\d\\d") ||
                sc.getInstrSchool().compareTo("0001") < 0 ||
                sc.getInstrSchool().compareTo("9989") > 0) {
            return false;
        }

        if (sc.getPgm().equals("999")) {
            return false;
        }

        if (sc.getSchool().equals("3518")) {
            return false;
        }

        //selct surveys
        if (sc.getSurvey().equals("F") ||
                sc.getSurvey().equals("W") ||
                sc.getSurvey().equals("S")) {
            if (! rqtSurveyF.equals("Y") && sc.getSurvey().equals("F") ||
                    ! rqtSurveyW.equals("Y") && sc.getSurvey().equals("W") ||
                    ! rqtSurveyS.equals("Y") && sc.getSurvey().equals("S")) {
                return false;
            }
        }
        else {
            return false; // not a wanted survery
        }
        // good record
        return true;
    }



    /**
     * Update prog counts in pgmTable
     * @param rcd
     */
    private void addPgmTable(SortBean rcd) {
        // Teacher records carry "ZZZ" and add nothing; only student records reach the table.
        if (rcd.getPgm().equals("ZZZ")) {
            return;     // teacher rcd, nothing to account
        }

        // Only the last entry is compared, because records arrive sorted by program within a
        // section. For example, programs 101, 101, 103 produce entries 101 (count 2) and 103
        // (count 1).
        int curr = pgmTable.size();
        // special case. If nothing in table, add new row
        if (curr == 0) {
            PgmEntry pgm = new PgmEntry();
            pgm.pgm = rcd.getPgm();
            pgm.count += 1;
            pgm.mins += rcd.getMinsWeek();
            // The first record's FTE starts the total, and later records of the same program add
            // theirs to it.
            pgm.fte = rcd.getFte();
            pgm.fromPeriod = rcd.getFromPeriod();
            pgm.toPeriod = rcd.getToPeriod();
            pgmTable.add(pgm);
        }

        else {
            // check last row
            PgmEntry pgm = pgmTable.get(curr-1);
            if (pgm.pgm.equals(rcd.getPgm())) {
                pgm.count += 1;
                pgm.mins += rcd.getMinsWeek();
                // Example: FTEs of 0.3333 and 0.5000 give 0.8333, with minutes 300 + 450 = 750 and
                // a count of 2; the periods stay those of the first record.
                pgm.fte = pgm.fte.add(rcd.getFte());
            }
            else {
                pgm = new PgmEntry();
                pgm.pgm = rcd.getPgm();
                pgm.count += 1;
                pgm.mins += rcd.getMinsWeek();
                pgm.fte = rcd.getFte();
                pgm.fromPeriod = rcd.getFromPeriod();
                pgm.toPeriod = rcd.getToPeriod();
                pgmTable.add(pgm);
            }
        }
    }


}
