/*
 * Builds a SATSY work-file report from teacher/course and student/course CSV uploads and, in mode
 * "P", replaces the year's SatsyWork rows with what it finds. fillReport loads each requested
 * survey file into SortBean records through the select filters, sorts them, then walks them as a
 * control-break loop. For each record, checkGroupBreak measures how far the key changed,
 * processGroupTotals writes out the finished group as ReportBean lines and saved rows,
 * processGroupChanges moves the prev* fields forward, and addPgmTable adds student program totals
 * for the current section. The prev* fields, pgmTable and pgmTableUpd are shared by these steps,
 * so they must run in that order. School and FEFP ids resolve to OIDs through maps loaded once per
 * fill.
 */
package com.rentetia.report;

import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;
import com.rentetia.model.StudentCourse;
import com.rentetia.model.TeacherCourse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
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
 * Keeps the request options, the lookup maps, the school cache used by the select filters and the
 * group-break state as instance fields that the methods below read and update.
 */
public class CreateSatsyWorkFile extends Report {
	
	/**
	 * Taken from the session; its third and fourth characters must match the end of each record's
	 * fiscal year, so it needs at least four characters.
	 */
	String rqtYear = "";
	/**
	 * A value of "Y" both loads that survey's two files and lets the select filters accept records
	 * of that survey.
	 */
	String rqtSurvey1 = "Y";
	String rqtSurvey2 = "Y";
	String rqtSurvey3 = "Y";
	String rqtSurvey4 = "Y";
	/**
	 * "P" deletes the year's rows before processing and saves SatsyWork rows for each group
	 * without a fatal error; any other value only builds the report.
	 */
	String rqtMode = "P";
	String rqtPrint = "B";
	/**
	 * "Y" keeps only program lines that carry a message, blank keeps them all, and any other value
	 * drops them; the missing-student line is added regardless.
	 */
	String rqtError = "";
	
	/**
	 * FEFP id to OID, and below it school id to OID, both filled at the start of fillReport and
	 * read through getFefpOid and getSchoolOid.
	 */
	Map<String, Integer> fefpList = new HashMap<String, Integer>();
	Map<String, Integer> schoolList = new HashMap<String, Integer>();

	/**
	 * Last school looked up by either select filter and its charter flag, shared by both loaders
	 * so School.load runs only when the school differs from the previous record's.
	 */
	String schlCurrent = "";
	String schlCharter = "";
	/**
	 * Set to "Y" once a teacher group in the current section has written the program table, so the
	 * section-level block knows the table was used; cleared at each section break.
	 */
	String pgmTableUpd = "";
	/**
	 * Program totals for the current section, built from student records in sort order and reset
	 * at each section break.
	 */
	ArrayList<PgmEntry> pgmTable = new ArrayList<PgmEntry>();
	/**
	 * Loaded at the start of fillReport; its employee-id flag decides whether teacher records use
	 * the staff number or the SSN.
	 */
	Install install;
	
    public CreateSatsyWorkFile(UserSession userSession, String order, String survey1, String survey2, String survey3, String survey4, String errorsOnly, String mode) {
        super(order, "Create SATSY Work File", "SatsyReports", userSession, mode);
		rqtYear = userSession.getYear();
		rqtSurvey1 = survey1;
		rqtSurvey2 = survey2;
		rqtSurvey3 = survey3;
		rqtSurvey4 = survey4;
		rqtError = errorsOnly;
		rqtMode = mode;
    }

    @Override
    public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters) throws JRException {

    	// Loaded before any file is read, because loadTeacherCourse reads install and
    	// processGroupTotals resolves ids through both maps.
    	install = Install.load(rqtYear);
    	schoolList = getSchoolList();
    	fefpList = getFefpList();
    	// Clears the year's SatsyWork rows through deleteAllYear before any new rows are saved
    	// below.
    	if (rqtMode.equals("P"))
			SatsyWork.deleteAllYear(rqtYear, "Y");

	    LinkedList<SortBean> data = new LinkedList<SortBean>();

	    Collection<ReportBean> reportData = new LinkedList<ReportBean>();
	    
	    // Files are read teachers first, then students, but that order is lost in the sort below,
	    // which sets the processing order.
	    if (rqtSurvey1.equals("Y")) {
	    	System.out.println("Load Teacher/Course survey 1");
	    	loadTeacherCourse(context, data, "tchrcrse-s1.csv");
	    }
	    if (rqtSurvey2.equals("Y")) {
	    	System.out.println("Load Teacher/Course survey 2");
	    	loadTeacherCourse(context, data, "tchrcrse-s2.csv");
	    }
	    if (rqtSurvey3.equals("Y")) {
	    	System.out.println("Load Teacher/Course survey 3");
	    	loadTeacherCourse(context, data, "tchrcrse-s3.csv");
	    }
	    if (rqtSurvey4.equals("Y")) {
	    	System.out.println("Load Teacher/Course survey 4");
	    	loadTeacherCourse(context, data, "tchrcrse-s4.csv");
	    }
	    if (rqtSurvey1.equals("Y")) {
	    	System.out.println("Load Student/Course survey 1");
	    	loadStudentCourse(context, data, "stdtcrse-s1.csv");
	    }
	    if (rqtSurvey2.equals("Y")) {
	    	System.out.println("Load Student/Course survey 2");
	    	loadStudentCourse(context, data, "stdtcrse-s2.csv");
	    }
	    if (rqtSurvey3.equals("Y")) {
	    	System.out.println("Load Student/Course survey 3");
	    	loadStudentCourse(context, data, "stdtcrse-s3.csv");
	    }
	    if (rqtSurvey4.equals("Y")) {
	    	System.out.println("Load Student/Course survey 4");
	    	loadStudentCourse(context, data, "stdtcrse-s4.csv");
	    }
	    
	    System.out.println("Start Sort");
	    // Student records carry an empty employee id, so within a section they sort ahead of its
	    // teachers and pgmTable is full before any teacher group reads it. Fatal records have an
	    // empty fiscal year, while selected records must end with two year digits, so fatal
	    // records sort first.
	    Collections.sort(data);
	    System.out.println("End Sort");

		Iterator<SortBean> iter = data.iterator();
		boolean alpha = false;
		
	    while(iter.hasNext())
	    {
	      SortBean rcd = iter.next();
	      
	      // Fatal records hold their message in the employee id field; each becomes a message-only
	      // line and skips the group logic.
	      if (rcd.getCourse().equals("**Fatal**")) {
		      ReportBean line = new ReportBean();
		      line.setMsg(rcd.employeeId);
			  reportData.add(line);
			  continue;
	      }
	      
	      // The first real record primes every prev field at level 99, so the break check for that
	      // same record finds no change.
	      if(alpha == false)
		  {
	    	  alpha = true;
	    	  processGroupChanges(99, rcd);
		  }
	
		  // Totals of the old group must be written before processGroupChanges adopts the new key;
		  // in the other order the lines would carry the new record's key.
		  int breakLevel = checkGroupBreak(rcd);
	      if(breakLevel > 0)
	      {
	    	  processGroupTotals(breakLevel,reportData);
	    	  processGroupChanges(breakLevel, rcd);
	      }
	      // Runs after the break handling, so the record counts toward the group it starts rather
	      // than the one just closed.
	      addPgmTable(rcd);
	    }
	      
	    // Level 99 closes every open level for the last group; skipped when only fatal records or
	    // none were read.
	    if (alpha == true) processGroupTotals(99,reportData);

	    // Gives the report one row when nothing was selected and no fatal record was raised.
	    if (reportData.isEmpty()) {
	           
	    	ReportBean line = new ReportBean();
	    	line.setMsg("No Data to Process");
			reportData.add(line);

	    }
	    
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));

    }
    
    /**
     * Returns 4 when the survey changed, 3 when only school or course changed, 2 when only the
     * section changed, 1 when only the employee changed, and 0 otherwise; fiscal year and program
     * are not compared. Example: same survey, school and course with a new section makes the first
     * two tests true, giving 2.
     */
    private int checkGroupBreak(SortBean rcd) {
      int level = 0;
      if (!prevSurvey.equals(rcd.getSurvey())
   	    	  	   || !prevSchool.equals(rcd.getSchool())
               	   || !prevCourse.equals(rcd.getCourse())
               	   || !prevSection.equals(rcd.getSection())
               	   || !prevEmployeeId.equals(rcd.getEmployeeId())) level++;
      if (!prevSurvey.equals(rcd.getSurvey())
 	    	  	   || !prevSchool.equals(rcd.getSchool())
             	   || !prevCourse.equals(rcd.getCourse())
             	   || !prevSection.equals(rcd.getSection())) level++;
      if (!prevSurvey.equals(rcd.getSurvey())
 	    	  	   || !prevSchool.equals(rcd.getSchool())
             	   || !prevCourse.equals(rcd.getCourse())) level++;
      if (!prevSurvey.equals(rcd.getSurvey())) level++;

      return level;
    }
    
    /**
     * Level 1 and up closes a teacher group: every program entry of the section is written under
     * that teacher, or a missing-student line when the table is empty; the student group, whose
     * employee id is empty, is skipped. Level 2 and up closes the section: if no teacher used the
     * table, its entries are written under "000000001".
     */
    private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData) {
    	
    	if(breakLevel >= 1) {
    		if (!prevEmployeeId.equals("")) {
    			  // Set even when the table is empty, so a teacher with no students also stops the
    			  // section-level block from writing missing-teacher lines.
    			  pgmTableUpd = "Y";
    			  Iterator<PgmEntry> x = pgmTable.iterator();
    			  if(!x.hasNext()) {
    				  ReportBean line = new ReportBean();
    				  line.setSurvey(prevSurvey);
    				  line.setSchool(prevSchool);
    				  line.setCourse(prevCourse);
    				  line.setSection(prevSection);
    				  line.setFromPeriod(prevFromPeriod);
    				  line.setToPeriod(prevToPeriod);
    				  line.setEmployeeId(prevEmployeeId);
    				  line.setMsg("** -Teacher course is missing student records");
    				  
    				  Boolean fatalError = false;
 		        		
    				  // An unknown school still reports the line but marks it fatal, so no row is
    				  // saved for it.
    				  Integer school = getSchoolOid(prevSchool.trim());
    				  if (school == 0) {
    					  fatalError = true;
    					  line.setMsg("*Error-Invalid Schl:" + prevSchool);
    				  }
    				  
    				  reportData.add(line);
    				  // This row has no program, count, minutes or FTE set, since the section has
    				  // no student totals.
    				  if (rqtMode.equals("P") && !fatalError) {
	    				  SatsyWork work = new SatsyWork();
    					  work.setYear(rqtYear);
    					  work.setSurvey(prevSurvey);
    					  work.setSchoolId(getSchoolOid(prevSchool.trim()));
    					  work.setCourse(prevCourse);
    					  work.setSection(prevSection);
    					  work.setFromPeriod(prevFromPeriod);
    					  work.setToPeriod(prevToPeriod);
    					  work.setEmployeeId(prevEmployeeId);
    					  work.setClassIdNbr(prevClassIdNbr);
    	    			  work.setK12("Y"); 
    					  work.save();
    				  
    				  }
    			  }
    			  
    			  // Every teacher in a section gets the whole table, so two teachers on one
    			  // section produce each program line twice, once per teacher.
    			  while (x.hasNext()){
    				  PgmEntry y = x.next();
    				  
    				  ReportBean line = new ReportBean();
    				  line.setSurvey(prevSurvey);
    				  line.setSchool(prevSchool);
    				  line.setCourse(prevCourse);
    				  line.setSection(prevSection);
    				  line.setFromPeriod(prevFromPeriod);
    				  line.setToPeriod(prevToPeriod);
    				  line.setEmployeeId(prevEmployeeId);
    				  line.setPgm(y.pgm);
    				  line.setCnt(y.count);
    				  line.setMinsWeek(y.mins);
    				  line.setFte(y.fte);
    				  // A from-period of 99 marks the line "AD"; a school error below overwrites
    				  // that message.
    				  if (Integer.valueOf(99).equals(prevFromPeriod)) line.setMsg("AD");

    				  Boolean fatalError = false;
    				  
    				  Integer school = getSchoolOid(prevSchool.trim());
    				  if (school == 0) {
    					  fatalError = true;
    					  line.setMsg("*Error-Invalid Schl:" + prevSchool);
    				  }
    				  
    				  // A bad program adds to an existing school error or becomes the error
    				  // itself. Example: unknown school "0123" and unknown program "130" give
    				  // "*Error-Invalid Schl:0123 Pgm:130".
    				  Integer pgm = getFefpOid(y.pgm.trim());
    				  if (pgm == 0) {
    					  if (fatalError)
    						  line.setMsg(line.getMsg() + " Pgm:" + y.pgm.trim());
    					  else {
    						  fatalError = true;
    						  line.setMsg("*Error-Invalid Pgm:" + y.pgm.trim());
    					  }
    				  }

    				  if((rqtError.equals("Y") && !line.getMsg().equals(""))
    						  || rqtError.trim().equals(""))
    					  reportData.add(line);
    					  
    				  if (rqtMode.equals("P") && !fatalError) {
	    				  SatsyWork work = new SatsyWork();
    					  work.setYear(rqtYear);
    					  work.setSurvey(prevSurvey);
    					  work.setSchoolId(getSchoolOid(prevSchool.trim()));
    					  work.setCourse(prevCourse);
    					  work.setSection(prevSection);
    					  work.setFromPeriod(prevFromPeriod);
    					  work.setToPeriod(prevToPeriod);
    					  work.setEmployeeId(prevEmployeeId);
    					  work.setClassIdNbr(prevClassIdNbr);
    					  work.setPgm(y.pgm);
    					  work.setCount(y.count);
    					  work.setMinsWeek(y.mins);
    					  work.setFte(y.fte);
    	    			  work.setK12("Y"); 
    					  work.save();
    	    			  
    				  }
    			  }					  
    		}
    	}
    	
    	// Runs only when no teacher of the closing section wrote the table, which happens when the
    	// section has student records but no teacher record.
    	if (breakLevel >= 2 && pgmTableUpd.equals("Y") == false &&
    			pgmTable.size() > 0){
    		Iterator<PgmEntry> x = pgmTable.iterator();
			while (x.hasNext()){
				PgmEntry y = x.next();
				  
				ReportBean line = new ReportBean();
				line.setSurvey(prevSurvey);
				line.setSchool(prevSchool);
				line.setCourse(prevCourse);
				line.setSection(prevSection);
				line.setEmployeeId("000000001");
				line.setPgm(y.pgm);
				line.setCnt(y.count);
				line.setMinsWeek(y.mins);
				line.setFte(y.fte);
				// Periods here come from the first student record of each program, not from a
				// teacher as in the block above.
				line.setFromPeriod(y.fromPeriod);
				line.setToPeriod(y.toPeriod);
				line.setMsg("** - Missing a teacher record");
				if (y.fromPeriod == 99) line.setMsg("AD - Invalid period");

				Boolean fatalError = false;
				  
				Integer school = getSchoolOid(prevSchool.trim());
				if (school == 0) {
					fatalError = true;
					line.setMsg("*Error-Invalid Schl:" + prevSchool);
				}
				
				Integer pgm = getFefpOid(y.pgm.trim());
				if (pgm == 0) {
					if (fatalError)
					  line.setMsg(line.getMsg() + " Pgm:" + y.pgm.trim());
					else {
					  fatalError = true;
					  line.setMsg("*Error-Invalid Pgm:" + y.pgm.trim());
					}
				}

			    if((rqtError.equals("Y") && !(line.getMsg().equals("")))
				  || rqtError.trim().equals(""))
		  		  reportData.add(line);
			    
			    if (rqtMode.equals("P") && fatalError == false) {
	    			  SatsyWork work = new SatsyWork();
					  work.setYear(rqtYear);
					  work.setSurvey(prevSurvey);
					  work.setSchoolId(getSchoolOid(prevSchool.trim()));
					  work.setCourse(prevCourse);
					  work.setSection(prevSection);
					  work.setEmployeeId("000000001");
					  work.setPgm(y.pgm);
					  work.setCount(y.count);
					  work.setMinsWeek(y.mins);
					  work.setFte(y.fte);
    				  work.setFromPeriod(y.fromPeriod);
    				  work.setToPeriod(y.toPeriod);
	    			  work.setK12("Y"); 
					  work.save();
	    			  
    		  }
    	  }
      }
    }

    /**
     * Levels cascade: 3 and up take survey, school and course, 2 and up take the section and start
     * a fresh program table, and 1 and up take the teacher fields. Level 4 needs no branch of its
     * own, and 99 sets everything.
     */
    public void processGroupChanges(int breakLevel, SortBean rcd) {
		
    	if(breakLevel >= 3) {
    		
    		prevCourse = rcd.getCourse();
    		prevSchool = rcd.getSchool();
    		prevSurvey = rcd.getSurvey();
		}

    	if(breakLevel >= 2) {
    		prevSection = rcd.getSection();
    		// A fresh table per section keeps one section's program totals from adding into the
    		// next.
    		pgmTable = new ArrayList<PgmEntry>();
    		pgmTableUpd = "";
		}

    	if(breakLevel >= 1) {
    		prevEmployeeId = rcd.getEmployeeId();
    		prevFromPeriod = rcd.getFromPeriod();
    		prevToPeriod = rcd.getToPeriod();
    		prevClassIdNbr = rcd.getClassIdNbr();
		}
    }

	/**
	 * Reads the file line by line, parses each into a TeacherCourse, keeps those passing
	 * selectTeacherCourse, and adds them as SortBeans with no program, minutes or FTE. Any failure
	 * ends the file and adds one fatal record; records added before the failure stay in data.
	 */
	public void loadTeacherCourse(ServletContext context, Collection<SortBean> data, String fileName) {

		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + fileName);
		// For "tchrcrse-s1.csv", lastIndexOf("-s") is 8, so the survey is the character at 10,
		// "1"; used only in error messages.
		int surveyIndex = fileName.lastIndexOf("-s") + 2;
		String survey = fileName.substring(surveyIndex, surveyIndex+1);
		System.out.println("survey="+survey);
		int recordNbr = 0;
		
		try {
			File test = new File(path.toString());
			try (InputStream input = new FileInputStream(test);
			BufferedReader is = new BufferedReader(new InputStreamReader(input))) {
			String nextLine;
			while ((nextLine = is.readLine()) != null) {
					recordNbr++;
					TeacherCourse tc = new TeacherCourse(nextLine);
					if (selectTeacherCourse(tc)) {
						SortBean rcd = new SortBean();
			    		rcd.setFiscalYear(tc.getFiscalYear());
			    		rcd.setSurvey(tc.getSurvey());
			    		rcd.setSchool(tc.getSchool());
			    		rcd.setCourse(tc.getCourse());
			    		rcd.setSection(tc.getSection());
			    		// The staff number is used only when install exists, its flag is "Y" and
			    		// the staff number is not blank; otherwise the SSN becomes the employee
			    		// id.
			    		if (install != null
			    				&& install.getEmployeeId().equals("Y")
			    				&& tc.getStaffNumber() != null
			    				&& !tc.getStaffNumber().trim().isEmpty())
			    			rcd.setEmployeeId(tc.getStaffNumber());
			    		else
			    			rcd.setEmployeeId(tc.getSsn());
			    		// "ZZZ" marks a teacher record, so addPgmTable skips it and it adds
			    		// nothing to the program table.
			    		rcd.setPgm("ZZZ");
			    		rcd.setMinsWeek(0);
			    		rcd.setFte(new BigDecimal("0.0000"));
			    		rcd.setFromPeriod(new Integer(tc.getFromPeriod()));
			    		rcd.setToPeriod(new Integer(tc.getToPeriod()));
			    		rcd.setClassIdNbr(tc.getClassIdNbr());
			    		data.add(rcd);
					}
			}
			is.close();
			input.close();
			}
		} catch (FileNotFoundException e) {
			// Needs a file name of at least 11 characters; for "tchrcrse-s1.csv" the message shows
			// "tchrcrse-s1".
			data.add(new SortBean("**Fatal**", "**Error**", " - Teacher Course file not found. file = " + fileName.substring(0,11)));
		} catch (NullPointerException e) {
			// recordNbr counts lines read, so it names the 1-based line being parsed when the
			// failure occurred.
			data.add(new SortBean("**Fatal**", "**Error**", "*Fatal1* Tchr/Crse S" + survey + " Line #"
			    	+ recordNbr + " - Unexpected NULL value"));
		} catch (Exception e) {
			data.add(new SortBean("**Fatal**", "**Error**", "*Fatal1* Tchr/Crse S" + survey + " Line #"
		    	+ recordNbr + " - " + e.getLocalizedMessage()));
		}
	}
	
	/**
	 * Mirrors loadTeacherCourse but takes the instruction school, leaves the employee id empty,
	 * renumbers some programs, and carries minutes and FTE from the file.
	 */
	public void loadStudentCourse(ServletContext context, Collection<SortBean> data, String fileName) {

		StringBuffer path = new StringBuffer(Properties.getUploadPath(context));
		path.append(File.separator + fileName);
		int surveyIndex = fileName.lastIndexOf("-s") + 2;
		String survey = fileName.substring(surveyIndex, surveyIndex+1);
		System.out.println("survey="+survey);
		int recordNbr = 0;
		
		try {
			File test = new File(path.toString());
			try (InputStream input = new FileInputStream(test);
			BufferedReader is = new BufferedReader(new InputStreamReader(input))) {
			String nextLine;
			while ((nextLine = is.readLine()) != null) {
					recordNbr++;
					StudentCourse sc = new StudentCourse(nextLine);
					if (selectStudentCourse(sc)) {
						SortBean rcd = new SortBean();
			    		rcd.setFiscalYear(sc.getFiscalYear());
			    		rcd.setSurvey(sc.getSurvey());
			    		rcd.setSchool(sc.getInstrSchool());
			    		rcd.setCourse(sc.getCourse());
			    		rcd.setSection(sc.getSection());
			    		// The empty id sorts students ahead of teachers within a section and makes
			    		// processGroupTotals skip this group at level 1.
			    		rcd.setEmployeeId("");
			    		// Renumbering happens before the sort, so records of 116 and 101 both sort
			    		// as 101 and merge into one program entry.
			    		if (sc.getPgm().equals("116"))
			    			rcd.setPgm("101");
			    		else if (sc.getPgm().equals("117"))
			    			rcd.setPgm("102");
			    		else if (sc.getPgm().equals("118"))
			    			rcd.setPgm("103");
			    		else if (sc.getPgm().equals("121"))
			    			rcd.setPgm("120");
			    		else
			    			rcd.setPgm(sc.getPgm());
			    		rcd.setMinsWeek(sc.getMinutesWeek());
			    		rcd.setFte(sc.getFteEarn());
			    		rcd.setFromPeriod(new Integer(sc.getFromPeriod()));
			    		rcd.setToPeriod(new Integer(sc.getToPeriod()));
			    		data.add(rcd);
					}
			}
			is.close();
			input.close();
			}
		} catch (FileNotFoundException e) {
			data.add(new SortBean("**Fatal**", "**Error**", " - Student Course file not found. file = " + fileName.substring(0,11)));
		} catch (NullPointerException e) {
			data.add(new SortBean("**Fatal**", "**Error**", "*Fatal2* Stdt/Crse S" + survey + " Line #"
		    	+ recordNbr + " - Unexpected NULL value"));
		} catch (Exception e) {
			data.add(new SortBean("**Fatal**", "**Error**", "*Fatal2* Stdt/Crse S" + survey + " Line #"
		    	+ recordNbr + " - " + e.getLocalizedMessage()));
		}
		
	}
	
	/**
	 * Checks run cheapest first, and the school lookup comes only after the school passes its
	 * format and range test. Example: rqtYear "2024" accepts fiscal years ending in "24"; schools
	 * must be four digits from 0001 to 9899.
	 */
	private boolean selectTeacherCourse(TeacherCourse tc){
		//ensure current fiscal year
		if (!tc.getFiscalYear().endsWith(rqtYear.substring(2,4))) return false;
		//ensure not an invalid school
		if (!tc.getSchool().matches("\\d\\d\\d\\d")
			|| tc.getSchool().compareTo("0001") < 0
			|| tc.getSchool().compareTo("9899") >0) return false;
		
		// Only a school different from the previous record's triggers School.load; an unknown
		// school caches " ", which is never treated as charter.
		if (!tc.getSchool().equalsIgnoreCase(schlCurrent)) {
			schlCurrent = tc.getSchool();
			School schl = School.load(rqtYear, tc.getSchool());
			if (schl == null)
				schlCharter = " ";
			else
				schlCharter = schl.getCharter();
		}

		//do not let charter schools get processed
		if(schlCharter.equalsIgnoreCase("Y"))
				return false;

		//ensure course is a seven digit number
		if (!tc.getCourse().matches("\\d\\d\\d\\d\\d\\d\\d")) return false;
		//ensure not an invalid survey number
		if (!tc.getSurvey().equalsIgnoreCase("1")
			&& !tc.getSurvey().equalsIgnoreCase("2")
			&& !tc.getSurvey().equalsIgnoreCase("3")
			&& !tc.getSurvey().equalsIgnoreCase("4")) return false;
		//skip surveys that were not requested
		if ((!rqtSurvey1.equals("Y") && tc.getSurvey().equals("1"))
				|| (!rqtSurvey2.equals("Y") && tc.getSurvey().equals("2"))
				|| (!rqtSurvey3.equals("Y") && tc.getSurvey().equals("3"))
				|| (!rqtSurvey4.equals("Y") && tc.getSurvey().equals("4"))) return false;
		//do not accept 00 period
		if (tc.getFromPeriod().equalsIgnoreCase("00")
			|| tc.getToPeriod().equalsIgnoreCase("00")) return false;
		return true;
	}

	/**
	 * Same checks as selectTeacherCourse on the instruction school, with an upper bound of 9989, a
	 * case-sensitive charter test, and two more exclusions: a getSchool value of "3518" and
	 * program "999".
	 */
	private boolean selectStudentCourse(StudentCourse sc){
		//ensure current fiscal year
		if (!sc.getFiscalYear().endsWith(rqtYear.substring(2,4))) return false;
		//ensure not an invalid school
		if (!sc.getInstrSchool().matches("\\d\\d\\d\\d")
				|| sc.getInstrSchool().compareTo("0001") < 0
				|| sc.getInstrSchool().compareTo("9989") >0) return false;
		
		if (!sc.getInstrSchool().equalsIgnoreCase(schlCurrent)) {
			schlCurrent = sc.getInstrSchool();
			School schl = School.load(rqtYear, sc.getInstrSchool());
			if (schl == null)
				schlCharter = " ";
			else
				schlCharter = schl.getCharter();
		}

		//do not let charter schools get processed
		if(schlCharter.equals("Y"))
				return false;

		//do not let school 3518 get processed
		if(sc.getSchool().equals("3518"))
				return false;

		//do not let program 999 get processed
		if(sc.getPgm().equals("999"))
				return false;

		//ensure course is a seven digit number
		if (!sc.getCourse().matches("\\d\\d\\d\\d\\d\\d\\d")) return false;
		//ensure not an invalid survey number
		if (!sc.getSurvey().equals("1")
				&& !sc.getSurvey().equals("2")
				&& !sc.getSurvey().equals("3")
				&& !sc.getSurvey().equals("4")) return false;
		//skip surveys that were not requested
		if ((!rqtSurvey1.equals("Y") && sc.getSurvey().equals("1"))
				|| (!rqtSurvey2.equals("Y") && sc.getSurvey().equals("2"))
				|| (!rqtSurvey3.equals("Y") && sc.getSurvey().equals("3"))
				|| (!rqtSurvey4.equals("Y") && sc.getSurvey().equals("4"))) return false;
		//do not accept 00 period
		if (sc.getFromPeriod().equals("00")
				|| sc.getToPeriod().equals("00")) return false;
		

		return true;
	}
	
	/**
	 * Merges a record only into the last entry, which works because records within a group are
	 * sorted by program. Example: programs 101, 101, 102 give two entries, 101 with count 2 and
	 * summed minutes and FTE, then 102 with count 1.
	 */
	private void addPgmTable(SortBean rcd) {
		
		//teacher course records carry no program
		if (rcd.getPgm().equals("ZZZ")) return;

		int curr = pgmTable.size();
		// first program entry
		if(curr == 0) {
			PgmEntry pgm = new PgmEntry();
			pgm.pgm = rcd.getPgm();		
			pgm.count++;
			pgm.mins += rcd.getMinsWeek();
			// Periods are taken from the first record of each program and are not updated as later
			// records merge in.
			pgm.fte = rcd.getFte();
			pgm.fromPeriod = rcd.getFromPeriod();
			pgm.toPeriod = rcd.getToPeriod();
			pgmTable.add(pgm);
		}else {
			PgmEntry pgm = pgmTable.get(curr-1);
			if (pgm.pgm.equals(rcd.getPgm())) {
				pgm.count++;
				pgm.mins += rcd.getMinsWeek();
				pgm.fte = pgm.fte.add(rcd.getFte());
			}else {
				pgm = new PgmEntry();
				pgm.pgm = rcd.getPgm();		
				pgm.count++;
				pgm.mins += rcd.getMinsWeek();
				pgm.fte = rcd.getFte();
				pgm.fromPeriod = rcd.getFromPeriod();
				pgm.toPeriod = rcd.getToPeriod();
				pgmTable.add(pgm);
			}
		}
	}
	
	/**
	 * Totals for one program within the current section, later copied onto report lines and saved
	 * rows.
	 */
	public class PgmEntry {
		public String pgm = "";
		public int count = 0;
		public int mins = 0;
		public BigDecimal fte = new BigDecimal("0.0000");
		public Integer fromPeriod;
		public Integer toPeriod;
		
		@Override
		public String toString() {
			return pgm + "|" + count + "|" + mins + "|" + fte
					+ "|" + fromPeriod + "|" + toPeriod + "\n"; 
		}
	}

	
	/**
	 * One report row; JRBeanCollectionDataSource reads it through its getters, so the getter names
	 * are the field names the report can use. cnt stays null unless set.
	 */
	public class ReportBean {
		
		private String survey = "";
		private String school = "";
		private String course = "";
		private String section = "";
		private Integer fromPeriod = 0;
		private Integer toPeriod = 0;
		private String employeeId = "";
		private String pgm = "";
		private Integer cnt;
		private Integer minsWeek = 0;
		BigDecimal fte = new BigDecimal(0);
		private String msg = "";
		
		public ReportBean() {
		}
		
		/**
		 * Puts the three texts into course, section and employee id in that order.
		 */
		public ReportBean(String msg1, String msg2, String msg3) {
			this.course = msg1;
			this.section = msg2;
			this.employeeId = msg3;
		}
		
		public ReportBean getMe() { return this;}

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
		public void setEmployeeId(String employee) {
			this.employeeId = employee;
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
	

	
    /**
     * One selected input record, or a fatal message built with the three-argument constructor,
     * where course "**Fatal**" marks it and the message sits in employeeId.
     */
    public class SortBean implements Comparable<SortBean>{
    	
    	private String fiscalYear = "";
    	private String survey = "";
    	private String school = "";
    	private String course = "";
    	private String section = "";
    	private String fund = "";
    	private String employeeId = "";
    	private String pgm = "";
    	private Integer fromPeriod = 0;
    	private Integer toPeriod = 0;
    	private Integer minsWeek = 0;
    	private BigDecimal fte = new BigDecimal(0);
    	private String classIdNbr = "";
  
    	public SortBean() {}
		public SortBean(String msg1, String msg2, String msg3) {
			this.course = msg1;
			this.section = msg2;
			this.employeeId = msg3;
		}
		
		public SortBean getMe() { return this;}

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
		
		public String getFund() {
			return fund;
		}
		public void setFund(String fund) {
			this.fund = fund;
		}
		
		public String getEmployeeId() {
			return employeeId;
		}
		public void setEmployeeId(String employee) {
			this.employeeId = employee;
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
		
		public String getClassIdNbr() {
			return classIdNbr;
		}
		public void setClassIdNbr(String classIdNbr) {
			this.classIdNbr = classIdNbr;
		}
		
		/**
		 * Orders by fiscal year, survey, school, course, section, employee id, then program; fund,
		 * periods and minutes are not compared, and Collections.sort keeps equal records in load
		 * order.
		 */
		@Override
		public int compareTo(SortBean n) {
		
			int compare;
			
			compare = this.fiscalYear.compareTo(n.fiscalYear);
			if (compare !=0) return compare;
			compare = this.survey.compareTo(n.survey);
			if (compare !=0) return compare;
			compare = this.school.compareTo(n.school);
			if (compare !=0) return compare;
			compare = this.course.compareTo(n.course);
			if (compare !=0) return compare;
			compare = this.section.compareTo(n.section);
			if (compare !=0) return compare;
			compare = this.employeeId.compareTo(n.employeeId);
			if (compare !=0) return compare;
			compare = this.pgm.compareTo(n.pgm);
			return compare;
		}
    	
		@Override
		public String toString() {
			
			return this.survey + "|" + this.school + "|" + this.course
					+ "|" + this.section + "|" + this.employeeId
					+ "|" + this.pgm + "\n"; 
		}
    }

	/**
	 * Maps each FEFP id to its OID; a repeated id keeps the last row's OID.
	 */
	private HashMap<String, Integer> getFefpList() {
		HashMap<String, Integer> list = new HashMap<String, Integer>();
		
	    Collection<FEFP> data = FEFP.loadAllFEFPs(rqtYear);
	    Iterator<FEFP> iter = data.iterator();
	    while(iter.hasNext()) {
	    	FEFP row = iter.next();
	      	list.put(row.getId(), row.getOID());
	    }
	    
	    return list;
	}
	
	/**
	 * Returns 0 for an id not in the map, and callers treat 0 as an invalid program.
	 */
	private Integer getFefpOid(String id) {
		Integer value = 0;
		if (fefpList.get(id) != null) value = fefpList.get(id);
		return value;
	}

	/**
	 * Maps each school id to its OID; a repeated id keeps the last row's OID.
	 */
	private HashMap<String, Integer> getSchoolList() {
		HashMap<String, Integer> list = new HashMap<String, Integer>();
		
	    Collection<School> data = School.loadAllSchools(rqtYear);
	    Iterator<School> iter = data.iterator();
	    while(iter.hasNext()) {
	    	School row = iter.next();
	      	list.put(row.getId(), row.getOID());
	    }
	    
	    return list;
	}
	
	/**
	 * Returns 0 for an id not in the map, and callers treat 0 as an invalid school.
	 */
	private Integer getSchoolOid(String id) {
		Integer value = 0;
		if (schoolList.get(id) != null) value = schoolList.get(id);
		return value;
	}

	/**
	 * Key of the group now being built, set by processGroupChanges and compared by
	 * checkGroupBreak; all empty or zero until the first real record.
	 */
	String prevSurvey = "";
	String prevSchool = "";
	String prevCourse = "";
	String prevSection = "";
	String prevEmployeeId = "";
	Integer prevFromPeriod = 0;
	Integer prevToPeriod = 0;
	String prevClassIdNbr = "";
}
