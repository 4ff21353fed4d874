/*
 * Holds one completion record per year, phase and step, maps it to the Status table through the
 * ejp Database, and offers static workflow helpers over those records. buildNewYear seeds a year's
 * rows, postStep and editStep record progress on one step, and checkComplete and loadAllStatus
 * read it back. Posting a step as complete, or as not complete, also clears the complete flag on
 * later steps of the same year so they must be run again, with fixed exceptions. The display
 * strings for date and time are kept in step with completeDate and completeTime by their setters,
 * and each load, query and save opens its own Database and closes it in a finally block.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
* Processing status of each phase/step for a year
*****************************************************************************/

public class Status
{
  //Data members
  public static String tableName = "Status";
  /**
   * Record key; null on a new or copied Status, and 0 when setOID(String) gets a non-integer.
   */
  private Integer oid;
  /**
   * Year key, limited to four characters by setYear.
   */
  private String year = "";
  /**
   * Phases 1 and 2 are the ones in use; edit() rejects any other value, and 0 marks an unparsable
   * string input.
   */
  private Integer phase = 0;
  private Integer step = 0;
  /**
   * Single-letter flag: "Y" done, "E" edited through editStep, "" not done; postStep clears it on
   * later steps.
   */
  private String complete = "";
  private Date completeDate;
  /**
   * Display copy of completeDate, rebuilt only by setCompleteDate.
   */
  private String userCompleteDate = "";
  private Time completeTime;
  private String userCompleteTime = "";
  /**
   * User id that getCompleteUserName passes to User.load.
   */
  private Integer completeUser = 0;

  public Status()
  {
  }

  /**
   * Copies the keys, flag, date, time and user but not oid, so the copy keeps a null key; date and
   * time are assigned directly rather than through their setters.
   */
  public Status(Status oldStatus)
  {
    year = oldStatus.getYear();
    phase = oldStatus.getPhase();
    step = oldStatus.getStep();
    complete = oldStatus.getComplete();
    completeDate = oldStatus.getCompleteDate();
    completeTime = oldStatus.getCompleteTime();
    completeUser = oldStatus.getCompleteUser();
  }
  
  /** GETTERS AND SETTERS **/
  public Integer getOID()
  {
		return oid;
	}
  
  public void setOID(Integer oid)
  {
		this.oid = oid;
	}
  
  /**
   * Any string EditHelper.ifInteger rejects leaves oid at 0, which loadFromMap treats as no stored
   * record to load.
   */
  public void setOID(String stringOID)
	{
    if (EditHelper.ifInteger(stringOID)) oid = Integer.parseInt(stringOID);
  	else oid = 0;
	}

  public String getYear ()
  {
  	return year;
  }

  public void setYear (String year)
  {
    // StringUtil.truncate limits the stored year to four characters.
    this.year = StringUtil.truncate(year, 4);
  }
  
  public Integer getPhase()
  {
		return phase;
	}
  
  public void setPhase(Integer phase)
  {
		this.phase = phase;
	}
  
  public void setPhase(String stringPhase)
	{
    if (EditHelper.ifInteger(stringPhase)) phase = Integer.parseInt(stringPhase);
  	else phase = 0;
	}
  
  /**
   * Only phases 1 and 2 have labels; any other value yields "unknown".
   */
  public String getPhaseDesc()
  {
    String desc = "unknown";
    
    if (phase == 1) desc = "Phase 1 - SATSY";
		if (phase == 2) desc = "Phase 2 - Cost Distribution";
		
    return desc;
	}
  
  public Integer getStep()
  {
		return step;
	}
  
  public void setStep(Integer step)
  {
		this.step = step;
	}
  
  public void setStep(String stringStep)
	{
    if (EditHelper.ifInteger(stringStep)) step = Integer.parseInt(stringStep);
  	else step = 0;
	}
	  
  /**
   * The label depends on both phase and step: phase 1 knows steps 1–15 and phase 2 steps 1–13,
   * matching the rows buildNewYear creates; other steps, or any phase but 1 or 2, give "unknown".
   */
  public String getStepDesc()
  {
    String desc = "unknown";
    
    if (phase == 1)
    {
			switch (step)
			{
				case 1: desc = "Step  1 - Edit Payroll File"; break;
				case 2: desc = "Step  2 - Create SATSY Work File"; break;
				case 3: desc = "Step  3 - Create SATSY Work File WDIS"; break;
				case 4: desc = "Step  4 - Process Space from FISH"; break;
				case 5: desc = "Step  5 - Process Space from Model"; break;
				case 6: desc = "Step  6 - Work File Conversion to SATSY"; break;
				case 7: desc = "Step  7 - Load Payroll Data"; break;
				case 8: desc = "Step  8 - Payroll to SATSY Comparison"; break;
				case 9: desc = "Step  9 - SATSY Cleanup"; break;
				case 10: desc = "Step 10 - Staff Data Edit"; break;
				case 11: desc = "Step 11 - Employee Profile Edit"; break;
				case 12: desc = "Step 12 - School/District Summary"; break;
				case 13: desc = "Step 13 - Load K-12 Student FTE"; break;
				case 14: desc = "Step 14 - Load WDIS Student FTE"; break;
				case 15: desc = "Step 15 - Attribution Base Edit"; break;
				// Step 99 is the phase 1 total row that buildNewYear adds; it shows as a single
				// space.
				case 99: desc = " "; break;
			}
		}
		
		if (phase == 2)
    {
			switch (step)
			{
				case 1: desc = "Step  1 - School/Program Table Input"; break;
				case 2: desc = "Step  2 - Create School/Program Table"; break;
				case 3: desc = "Step  3 - School/Program Table Report"; break;
				case 4: desc = "Step  4 - Edit/Load Finance File"; break;
				case 5: desc = "Step  5 - Summary of Input Data"; break;
				case 6: desc = "Step  6 - Cost Data Edit"; break;
				case 7: desc = "Step  7 - Cost Calculator"; break;
				case 8: desc = "Step  8 - Cost Table Report"; break;
				case 9: desc = "Step  9 - Functional Accounting"; break;
				case 10: desc = "Step 10 - PC 3/4 Report"; break;
				case 11: desc = "Step 11 - CAPOR"; break;
				case 12: desc = "Step 12 - Cost Analysis"; break;
				case 13: desc = "Step 13 - Edit/Load Charter File"; break;
				case 99: desc = " "; break;
      }
    }
		return desc;
	}

  public String getComplete ()
  {
  	return complete;
  }

  public void setComplete (String complete)
  {
    // StringUtil.truncate limits the flag to one character, matching the single-letter flags this
    // class writes.
    this.complete = StringUtil.truncate(complete, 1);
  }

	/**
	 * True for "Y" in either case; "E" and "" both read as false.
	 */
	public Boolean getCompleteBoolean()
	{
  	if (complete.equalsIgnoreCase("Y")) return true;
  	else return false;
	}

  public Date getCompleteDate()
  {
		return completeDate;
	}

  public String getUserCompleteDate()
  {
    return userCompleteDate;
  }
  
  public void setCompleteDate(Date completeDate)
  {
		this.completeDate = completeDate;
    if (this.completeDate != null)
    {
      // Two-digit month and day with a four-digit year for display; a null date clears the display
      // string instead.
      SimpleDateFormat sdfOutput = new SimpleDateFormat ("MM/dd/yyyy");
      userCompleteDate = sdfOutput.format(this.completeDate);
    }
    else this.userCompleteDate = "";
	}

  public Time getCompleteTime()
  {
		return completeTime;
	}

  public String getUserCompleteTime()
  {
    return userCompleteTime;
  }

  public void setCompleteTime(Time completeTime)
  {
		this.completeTime = completeTime;
    if (this.completeTime != null)
    {
      // hh is the 12-hour clock and a the AM/PM marker, so 14:05:09 shows as 02:05:09 PM in an
      // English locale.
      SimpleDateFormat sdfOutput = new SimpleDateFormat ("hh:mm:ss a");
      userCompleteTime = sdfOutput.format(this.completeTime);
    }
    else userCompleteTime = "";
	}

  public Integer getCompleteUser()
  {
		return completeUser;
	}
  
  public void setCompleteUser(Integer completeUser)
  {
		this.completeUser = completeUser;
	}
  
  public void setCompleteUser(String stringCompleteUser)
	{
    if (EditHelper.ifInteger(stringCompleteUser)) completeUser = Integer.parseInt(stringCompleteUser);
  	else completeUser = 0;
	}

	/**
	 * Returns "" when completeUser is null or User.load returns null; a 0 from an unparsable
	 * string is still passed to User.load.
	 */
	public String getCompleteUserName()
	{
  	String results = "";

		if (completeUser != null)
  	{
    	User user = User.load(completeUser);
			if (user != null) results = user.getName();
  	}

		return results;
	}

  /** DATABASE INTERFACE **/
  
  public static Status load(int oid)
  {
    Status table = null;
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        // Only the first match is used; null is returned when nothing matches or when any
        // exception occurs, after the error is printed.
        Result<Status> rs = db.queryObject(Status.class, "where :oid = ?", new Object[] {oid});
        if (rs.hasNext()) table = rs.next();
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e) {System.out.println("Error: " + e.toString() + " " + e.getMessage());}
    
		return table;
	}
  
  public static Status load(String year, Integer phase, Integer step)
  {
    Status table = null;
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        // Year, phase and step pick out one step row; if several match, only the first is
        // returned.
        Result<Status> rs = db.queryObject(Status.class, "where :year = ? and :phase = ? and :step = ?", new Object[] {year, phase, step});
        if (rs.hasNext()) table = rs.next();
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e) {System.out.println("Error: " + e.toString() + " " + e.getMessage());}
    
		return table;
	}
	
	/**
	 * Returns false only when getting the Database, saving or closing throws; the error is
	 * printed.
	 */
	public Boolean save()
	{
	  Boolean status = true;
	  Database db = null;
	  
    try
 		{
      db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        db.saveObject(this);
      }
      finally
      {
        db.close();
      }
      status = true;
	  }
	  catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
      status = false;
    }
      
    return status;
	}
  
  public boolean delete()
  {
    boolean result = true;
		
    // An oid of 0 returns false without touching the database.
    if (oid == 0) return false;
		
    Database db = null;
    try
    {
      db = DataBaseUtil.getDBManager().getDatabase();
      db.deleteObject(this);
      db.close();
		}
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
    }
		
    return result;
  }
  
  /*****************************************************************************/
  public static Collection<Status> loadAllStatus(String year)
  {
    /*---------------------------------------------------------------------------
      Process: run query for all status entries of the year; 
      Side Effects: x;
      Return: status list;
    ---------------------------------------------------------------------------*/
		Collection<Status> list = new LinkedList<Status>();
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();

      try
      {
        // Rows come back ordered by phase then step, so every phase 1 row, including its step 99
        // row, comes before phase 2.
        Result<Status> result = db.queryObject(Status.class, " where :year=? order by :phase, :step", new Object[] {year});
        for (Status status : result) list.add(status);
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e) {System.out.println("Error: " + e.toString() + " " + e.getMessage());}
    
    return list;
  }
	/*****************************************************************************/
	public static Boolean postStep(String year, Integer phase, Integer step, Boolean complete, Integer user)
	{
    /*---------------------------------------------------------------------------
      Process: post step status change;
      Side Effects: x;
      Return: status;
    ---------------------------------------------------------------------------*/
	  Boolean status = true;

	  // One clock reading feeds both the date and the time so they describe the same instant.
	  long systemDate = new java.util.Date().getTime();
		Date currentDate = new Date(systemDate);
		Time currentTime = new Time(systemDate);
    
	  //update post step 
		Status postStatus = Status.load(year, phase, step);
    // A missing row is created here, so posting a step for a year not yet built still records it.
    if (postStatus == null) postStatus = new Status(); 
    postStatus.setYear(year);
    postStatus.setPhase(phase);
    postStatus.setStep(step);
      
    // Completing stamps date, time and user; un-completing only clears the flag and keeps the
    // earlier stamp.
    if (complete)
    {
			postStatus.setComplete("Y");
			postStatus.setCompleteDate(currentDate);
    	postStatus.setCompleteTime(currentTime);
    	postStatus.setCompleteUser(user);
		}
    else postStatus.setComplete("");

		//returns false if save was not successful
		if (postStatus.save() == false) status = false;
		
		//if completed then no need to proceed further
		if (complete)
		{ 
  	  //these steps do not reset any following steps
  	  if (phase == 1 && step == 11) return status;
      // These completed steps leave later steps as they are; for any other completed step, and for
      // every un-complete, the reset below runs.
      if (phase == 1 && step == 15) return status;
  	  if (phase == 2 && step == 3) return status;
      if (phase == 2 && step == 5) return status;
		  if (phase == 2 && step == 6) return status;
  	  if (phase == 2 && step == 8) return status;
		  if (phase == 2 && step == 9) return status;
  	  if (phase == 2 && step == 11) return status;
		  if (phase == 2 && step == 12) return status;
		}

		//clear out steps greater than post step (reset status - force redoing following steps)
	  try
    {
      // Example: completing phase 1 step 10 clears phase 1 steps 11, 12, 15 and 99 and every phase
      // 2 step except 4, while phase 1 steps 13 and 14 keep their flags.
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {

      // Each save inside the loop gets its own Database while this one is still open.
      Result<Status> result = db.queryObject(Status.class, " where :year=? order by :phase, :step", new Object[] {year});
  	  for (Status update : result)
      {
				//skip steps 13, 14 for phase 1 and step 4 for phase 2
	      if ((update.getPhase().compareTo(phase) > 0 || (update.getPhase().equals(phase) && update.getStep().compareTo(step) > 0)) &&
					(!update.getPhase().equals(1) || (!update.getStep().equals(13) && !update.getStep().equals(14))) && 
					(!update.getPhase().equals(2) || !update.getStep().equals(4)))
        {
					// A row counts as later when its phase is greater, or its phase is equal and
					// its step greater; phase 1 steps 13 and 14 and phase 2 step 4 are never
					// cleared here. Only the flag is reset, while date, time and user stay.
					update.setComplete("");
          if (update.save() == false) status = false;
				}
			}
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage()); 
      // A failed save or a thrown exception makes the call return false, but rows already saved
      // stay saved.
      status = false;
    }
    
    return status;
	}
  
  /*****************************************************************************/
	public static Boolean editStep(String year, Integer phase, Integer step, Integer user)
	{
    /*---------------------------------------------------------------------------
      Process: post step for edit, does not change status of current complete;
      					flags record with status E (edited); at completion next process
      					will clear subsequent steps;
      Side Effects: x;
      Return: status;
    ---------------------------------------------------------------------------*/
	  Boolean status = true;

	  long systemDate = new java.util.Date().getTime();
		Date currentDate = new Date(systemDate);
		Time currentTime = new Time(systemDate);
    
	  //update status if not already completed
		Status postStatus = load(year, phase, step);
    if (postStatus == null) postStatus = new Status();
		postStatus.setYear(year);
    postStatus.setPhase(phase);
    postStatus.setStep(step);
		// A step already at "Y" keeps its flag and stamp; anything else, including a new row,
		// becomes "E" with the current stamp. The row is saved either way, and no later steps are
		// touched.
		if (!postStatus.getComplete().equals("Y"))
		{
			postStatus.setComplete("E");
			postStatus.setCompleteDate(currentDate);
			postStatus.setCompleteTime(currentTime);
			postStatus.setCompleteUser(user);
		}

		//returns false if save was not successful
		if (postStatus.save() == false) status = false;
    
    return status;
	}
  
  /*****************************************************************************/
	public static String checkComplete(String year, Integer phase, Integer step)
	{
    /*---------------------------------------------------------------------------
      Process: check complete status for step
      Side Effects: x;
      Return: status;
    ---------------------------------------------------------------------------*/
	  String status = " ";
    
	  //get status for post step
		Status checkStatus = Status.load(year, phase, step);
    // Returns the stored flag ("Y", "E" or ""), or a single space when no row exists, so a missing
    // row reads differently from an incomplete one.
    if (checkStatus != null) status = checkStatus.getComplete();
    
    return status;
	}
  
  /*****************************************************************************/
  public static void buildNewYear(String year)
  {
    /*---------------------------------------------------------------------------
      Process: build initial status entries for new year
      Side Effects: x;
      Return: x;
      */
    
    for (int i = 1; i < 16; i++)
    {
      // Creates 29 rows for the year: phase 1 steps 1–15, the phase 1 step 99 total row, and phase
      // 2 steps 1–13; each save result is ignored.
      Status newStep = new Status();
      newStep.setYear(year);
      newStep.setPhase(1);
      newStep.setStep(i);
      newStep.save();
    }
    
    //total - 99 code
    Status newStep = new Status();
    newStep.setYear(year);
    newStep.setPhase(1);
    newStep.setStep(99);
    newStep.save();
    
    for (int i = 1; i < 14; i++)
    {
      newStep = new Status();
      newStep.setYear(year);
      newStep.setPhase(2);
      newStep.setStep(i);
      newStep.save();
    }
  }

  /** EXTERNAL FUNCTIONS - COMPLETE FOR INDIVIDUAL TABLE MAINTENANCE **/
	public static Status loadFromRequest(HttpServletRequest request)
	{
  	HashMap<String, String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}

  public static Status loadFromMap(HashMap<String,String> map)
  {
    Status table = new Status();
    
		// An oid above 0 replaces the blank Status with the stored row, which is null when no row
		// has that oid; a blank or non-integer oid keeps the new Status.
		table.setOID(map.get("oid"));
		if (table.getOID() > 0) table = Status.load(table.getOID());
		
    // The presence of an "id" key, whatever its value, marks a form submission; then year, phase,
    // step and flag from the map overwrite the record's values, while date, time and user are left
    // alone.
    if (map.get("id") != null && table != null) //form submission
    {
      table.setYear(map.get("year"));
      table.setPhase(map.get("phase"));
      table.setStep(map.get("step"));
			table.setComplete(map.get("complete"));
    }

    return table;
  }

  public ErrorList edit()
  {
    ErrorList list = new ErrorList();
    
    // Only phase is checked; year and step are not validated here.
    if (phase != 1 && phase != 2) list.addError("Phase","Invalid phase.");
    
    return list;
  }
    
}
