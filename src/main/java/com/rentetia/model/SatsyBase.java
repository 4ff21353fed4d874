/*
 * Holds one employee job record for a school year, with name, school, job number, pay table, fund,
 * salary or hourly rate, percent of time at the school and days worked in each of four surveys,
 * and persists it through the ejp Database obtained from DataBaseUtil. Each numeric or date field
 * pairs a typed value with a user-facing string, so that rejected text can be shown again and
 * caught later by edit(). Child SatsyTime and SatsyPgm rows point back to a record through
 * satsy_base equal to its oid; the delete and copy methods walk those children, and the totals
 * methods summarise them per survey and mod. Every database method opens its own connection,
 * closes it on success and on failure, prints errors to standard output and returns null, false,
 * an empty collection or zeroed totals instead of throwing. edit() checks this record's own
 * fields, and editRelational() checks the record against its child totals and the Install limits
 * for its year.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * Fields start as empty strings or zero rather than null, so the edit checks can call isEmpty()
 * and compare against 0 on a record that was created but not yet filled in. The exceptions are oid
 * and updateDate, which stay null until they are set or loaded.
 */
public class SatsyBase {

    /**
     * Public, static and not final, so any caller can reassign it for the whole process; nothing
     * in this class reads it.
     */
    public static String tableName = "SatsyBase";
    
// ------------------------------
// MEMBER VARIABLES
// ------------------------------    
    private Integer oid;    
    /**
     * Year is never taken from a request map in loadFromMap, so it must come from a loaded record
     * or an explicit setYear call. editRelational passes it to Install.load to look up that year's
     * limits.
     */
    private String year = "";   
    private String employeeId = ""; 
    private Integer school = 0; 
    private Integer job = 0;  
    /**
     * Raw or formatted text for job. When setJob(String) receives text that is not an integer,
     * only this field changes and job keeps its old value; edit() then reports "Job must be
     * numeric" from this string.
     */
    private String userJob = ""; 
    private String lastName = "";   
    private String firstName = "";  
    private String middleName = ""; 
    private Integer table = 0;    
    private String fund = ""; 
    /**
     * Each Integer field from here to daysSurvey4 is paired with a user string. The Integer setter
     * refreshes both values, while the String setter refreshes only the string when the input is
     * not a number.
     */
    private Integer salary = Integer.valueOf(0);  
    private String userSalary = ""; 
    /**
     * Starts at BigDecimal.ZERO with no scale 5 applied. Any value that passes through setHourly
     * is rescaled to five places. editRelational treats a value greater than 0.00 as hourly mode.
     */
    private BigDecimal hourly = BigDecimal.ZERO;  
    private String userHourly = ""; 
    private Integer percentSchl = Integer.valueOf(0); 
    private String userPercentSchl = "";    
    private Integer daysSurvey1 = Integer.valueOf(0); 
    private String userDaysSurvey1 = "";    
    private Integer daysSurvey2 = Integer.valueOf(0); 
    private String userDaysSurvey2 = "";    
    private Integer daysSurvey3 = Integer.valueOf(0); 
    private String userDaysSurvey3 = "";    
    private Integer daysSurvey4 = Integer.valueOf(0); 
    private String userDaysSurvey4 = "";    
    /**
     * Stays null until it is loaded, set or stamped by save(). userUpdateDate holds the same value
     * as MM/dd/yyyy text, or an empty string when the date is null.
     */
    private Date updateDate;  
    private String userUpdateDate = "";

    
// ------------------------------
// CONSTRUCTORS
// ------------------------------  
    public SatsyBase() {
        
    }
    
    /**
     * Copies the business fields of another record but leaves oid null. It also does not copy any
     * user* strings or updateDate, so the copy has empty display strings until its Integer setters
     * or String setters are called.
     */
    public SatsyBase(final SatsyBase oldSatsyBase) {
        
        this.year = oldSatsyBase.getYear();
        this.employeeId = oldSatsyBase.getEmployeeId();
        this.school = oldSatsyBase.getSchool();
        this.job = oldSatsyBase.getJob();
        this.lastName = oldSatsyBase.getLastName();
        this.firstName = oldSatsyBase.getFirstName();
        this.middleName = oldSatsyBase.getMiddleName();
        this.table = oldSatsyBase.getTable();
        this.fund = oldSatsyBase.getFund();
        this.salary = oldSatsyBase.getSalary();
        this.hourly = oldSatsyBase.getHourly();
        this.percentSchl = oldSatsyBase.getPercentSchl();
        this.daysSurvey1 = oldSatsyBase.getDaysSurvey1();
        this.daysSurvey2 = oldSatsyBase.getDaysSurvey2();
        this.daysSurvey3 = oldSatsyBase.getDaysSurvey3();
        this.daysSurvey4 = oldSatsyBase.getDaysSurvey4();

    }

    /**
     * Overwrites the same set of fields as the copy constructor on an existing instance. It keeps
     * this record's oid, updateDate and user* strings, so the typed values and the display strings
     * can disagree afterwards.
     */
    public void copySatsyBase(final SatsyBase oldSatsyBase) {
        
        this.year = oldSatsyBase.getYear();
        this.employeeId = oldSatsyBase.getEmployeeId();
        this.school = oldSatsyBase.getSchool();
        this.job = oldSatsyBase.getJob();
        this.lastName = oldSatsyBase.getLastName();
        this.firstName = oldSatsyBase.getFirstName();
        this.middleName = oldSatsyBase.getMiddleName();
        this.table = oldSatsyBase.getTable();
        this.fund = oldSatsyBase.getFund();
        this.salary = oldSatsyBase.getSalary();
        this.hourly = oldSatsyBase.getHourly();
        this.percentSchl = oldSatsyBase.getPercentSchl();
        this.daysSurvey1 = oldSatsyBase.getDaysSurvey1();
        this.daysSurvey2 = oldSatsyBase.getDaysSurvey2();
        this.daysSurvey3 = oldSatsyBase.getDaysSurvey3();
        this.daysSurvey4 = oldSatsyBase.getDaysSurvey4();

    }

    
// ------------------------------
// GETTERS AND SETTERS
// ------------------------------     
    public Integer   getOID () {return this.oid;
    }
    public void setOID (Integer oid) {this.oid=oid; 
    } 
    /**
     * Text that EditHelper.ifInteger rejects becomes 0 rather than null. loadFromMap treats 0 as a
     * new record, and delete and copySatsyDetail refuse to act on it.
     */
    public void   setOID (String stringOID) {
        
        if (EditHelper.ifInteger(stringOID)) {
            
            this.oid = Integer.parseInt(stringOID);
            
        } else {
            
            this.oid = 0; 
            
        }
    }     
    
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
    
    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    
    public Integer getSchool() {
        return school;
    }

    public void setSchool(Integer school) {
        
        this.school = school;
        
    }
    
    /**
     * Non-integer text silently becomes 0. No user string is kept for school, so edit() reports
     * only "School is required" for bad input, never a format error.
     */
    public void setSchool(String stringSchool) {
        
        if (EditHelper.ifInteger(stringSchool)) {
            
            this.school = Integer.parseInt(stringSchool);
            
        } else {
        
            this.school = 0;
        
        }
        
    }    
    
    public Integer getJob() {
        return this.job;
    }

    public String getUserJob() {
        return this.userJob;
    }
    
    /**
     * Keeps userJob in step with the number by formatting it through EditHelper.formatInteger with
     * 2. Every Integer setter below follows the same pattern with its own argument.
     */
    public void setJob(Integer job) {
        
        this.job = job;
        
        this.userJob = EditHelper.formatInteger(this.job, 2); 
        
    }
    
    /**
     * There are three outcomes. Integer text is converted and stored through setJob(Integer). Null
     * or blank input resets the field to 0 and reformats the string. Any other text, such as "1a",
     * is kept only in userJob, leaving job at its previous value so that edit() can flag it.
     */
    public void setJob(String userJob) {
        
        if (EditHelper.ifInteger(userJob)) {
            
            this.setJob(EditHelper.convertInteger(userJob));
            
        } else if (userJob == null || userJob.trim().equals("")) {
        
            this.setJob(new Integer("0"));
            
        } else {
        
            // job is left untouched here on purpose, so the typed value and the display string
            // disagree until edit() reports the problem.
            this.userJob = userJob;
            
        }
        
    }
    
    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    
    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    
    public String getMiddleName() {
        return this.middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
    
    public Integer getTable() {
        return table;
    }

    public void setTable(Integer table) {
        
        this.table = table;
        
    }
    
    public void setTable(String stringTable) {
        
        if (EditHelper.ifInteger(stringTable)) {
            
            this.table = Integer.parseInt(stringTable);
            
        } else {
        
            this.table = 0;
        
        }
        
    }    
    
    public String getFund() {
        return fund;
    }

    public void setFund(String fund) {
        
        this.fund = fund;
        
    }
    
    public Integer getSalary() {
        return this.salary;
    }

    public String getUserSalary() {
        return this.userSalary;
    }
    
    /**
     * Stores the salary and formats userSalary through EditHelper.formatInteger with 9. For
     * example, 40000 sets both fields, and edit() later checks salary itself for being at least 1.
     */
    public void setSalary(Integer salary) {
        
        this.salary = salary;
        
        this.userSalary = EditHelper.formatInteger(this.salary, 9); 
        
    }
    
    /**
     * Blank input stores 0 and fails edit()'s "greater than zero" check. Text such as "40,000"
     * that EditHelper.ifInteger rejects is kept only in userSalary, so salary keeps its old value
     * and edit() reports "Salary must be numeric".
     */
    public void setSalary(String userSalary) {
        
        if (EditHelper.ifInteger(userSalary)) {
            
            this.setSalary(EditHelper.convertInteger(userSalary));
            
        } else if (userSalary == null || userSalary.trim().equals("")) {
        
            this.setSalary(new Integer("0"));
            
        } else {
        
            this.userSalary = userSalary;
            
        }
    
    }
    
    public BigDecimal getHourly() {
        
        return this.hourly;
    }

    public String getUserHourly() {
        
        return this.userHourly;
    }
    
    /**
     * Requires a non-null value, because setScale is called on it directly.
     */
    public void setHourly(BigDecimal hourly) {
        
        // Rounds half up to five decimal places, so 12.345678 becomes 12.34568, and userHourly
        // then reads "12.34568". Because every stored hourly rate has scale 5, the later compareTo
        // checks against 0.00 depend only on the value.
        this.hourly = hourly.setScale(5, BigDecimal.ROUND_HALF_UP);  
        
        this.userHourly = this.hourly.toString();         
        
    }
    
    /**
     * Uses EditHelper's BigDecimal test and conversion, so decimal text is accepted here where the
     * integer setters would reject it. As with the other String setters, unparseable text changes
     * only userHourly.
     */
    public void setHourly(String userHourly) {
        
        if (EditHelper.ifBigDecimal(userHourly)) {
            
            this.setHourly(EditHelper.convertBigDecimal(userHourly));
            
        } else if (userHourly == null || userHourly.trim().equals("")) {
        
            this.setHourly(new BigDecimal("0"));
            
        } else {
        
            this.userHourly = userHourly;
            
        }
    
    }
    
    public Integer getPercentSchl() {
        return this.percentSchl;
    }

    public String getUserPercentSchl() {
        return this.userPercentSchl;
    }
    
    /**
     * Formats with 3. edit() accepts values from 1 through 100 inclusive for this field.
     */
    public void setPercentSchl(Integer percentSchl) {
        
        this.percentSchl = percentSchl;
        
        this.userPercentSchl = EditHelper.formatInteger(this.percentSchl, 3); 
        
    }
    
    public void setPercentSchl(String userPercentSchl) {
        
        if (EditHelper.ifInteger(userPercentSchl)) {
            
            this.setPercentSchl(EditHelper.convertInteger(userPercentSchl));
            
        } else if (userPercentSchl == null || userPercentSchl.trim().equals("")) {
        
            this.setPercentSchl(new Integer("0"));
            
        } else {
        
            this.userPercentSchl = userPercentSchl;
            
        }
    
    }
    
    public Integer getDaysSurvey1() {
        return this.daysSurvey1;
    }

    public String getUserDaysSurvey1() {
        return this.userDaysSurvey1;
    }
    
    /**
     * The four survey-day setters have the same shape. editRelational adds the four values to
     * compare against Install.getDaysHigh() and, in days mode, to derive staff units.
     */
    public void setDaysSurvey1(Integer daysSurvey1) {
        
        this.daysSurvey1 = daysSurvey1;
        
        this.userDaysSurvey1 = EditHelper.formatInteger(this.daysSurvey1, 3); 
        
    }
    
    public void setDaysSurvey1(String userDaysSurvey1) {
        
        if (EditHelper.ifInteger(userDaysSurvey1)) {
            
            this.setDaysSurvey1(EditHelper.convertInteger(userDaysSurvey1));
            
        } else if (userDaysSurvey1 == null || userDaysSurvey1.trim().equals("")) {
        
            this.setDaysSurvey1(new Integer("0"));
            
        } else {
        
            this.userDaysSurvey1 = userDaysSurvey1;
            
        }
    
    }    
    
    public Integer getDaysSurvey2() {
        return this.daysSurvey2;
    }

    public String getUserDaysSurvey2() {
        return this.userDaysSurvey2;
    }
    
    public void setDaysSurvey2(Integer daysSurvey2) {
        
        this.daysSurvey2 = daysSurvey2;
        
        this.userDaysSurvey2 = EditHelper.formatInteger(this.daysSurvey2, 3); 
        
    }
    
    public void setDaysSurvey2(String userDaysSurvey2) {
        
        if (EditHelper.ifInteger(userDaysSurvey2)) {
            
            this.setDaysSurvey2(EditHelper.convertInteger(userDaysSurvey2));
            
        } else if (userDaysSurvey2 == null || userDaysSurvey2.trim().equals("")) {
        
            this.setDaysSurvey2(new Integer("0"));
            
        } else {
        
            this.userDaysSurvey2 = userDaysSurvey2;
            
        }
    
    }     
    
    public Integer getDaysSurvey3() {
        return this.daysSurvey3;
    }

    public String getUserDaysSurvey3() {
        return this.userDaysSurvey3;
    }
    
    public void setDaysSurvey3(Integer daysSurvey3) {
        
        this.daysSurvey3 = daysSurvey3;
        
        this.userDaysSurvey3 = EditHelper.formatInteger(this.daysSurvey3, 3); 
        
    }
    
    public void setDaysSurvey3(String userDaysSurvey3) {
        
        if (EditHelper.ifInteger(userDaysSurvey3)) {
            
            this.setDaysSurvey3(EditHelper.convertInteger(userDaysSurvey3));
            
        } else if (userDaysSurvey3 == null || userDaysSurvey3.trim().equals("")) {
        
            this.setDaysSurvey3(new Integer("0"));
            
        } else {
        
            this.userDaysSurvey3 = userDaysSurvey3;
            
        }
    
    }     
    
    public Integer getDaysSurvey4() {
        return this.daysSurvey4;
    }

    public String getUserDaysSurvey4() {
        return this.userDaysSurvey4;
    }
    
    public void setDaysSurvey4(Integer daysSurvey4) {
        
        this.daysSurvey4 = daysSurvey4;
        
        this.userDaysSurvey4 = EditHelper.formatInteger(this.daysSurvey4, 3); 
        
    }
    
    public void setDaysSurvey4(String userDaysSurvey4) {
        
        if (EditHelper.ifInteger(userDaysSurvey4)) {
            
            this.setDaysSurvey4(EditHelper.convertInteger(userDaysSurvey4));
            
        } else if (userDaysSurvey4 == null || userDaysSurvey4.trim().equals("")) {
        
            this.setDaysSurvey4(new Integer("0"));
            
        } else {
        
            this.userDaysSurvey4 = userDaysSurvey4;
            
        }
    
    }     
    
    public Date getUpdateDate() {
        return this.updateDate;
    }


    public String getUserUpdateDate() {
        
        return this.userUpdateDate;
        
    }
        
    /**
     * Formats a non-null date as month/day/four-digit-year text with a new SimpleDateFormat on
     * each call. A null date clears the text to "".
     */
    public void setUpdateDate(Date updateDate) {
        
        this.updateDate = updateDate;
        
        if (this.updateDate != null) {
        
            // A new formatter is created for every call instead of sharing one static instance
            // across calls.
            SimpleDateFormat sdfOutput = new SimpleDateFormat ("MM/dd/yyyy"); 
            
            this.userUpdateDate = sdfOutput.format(this.updateDate);
            
        } else {
        
            this.userUpdateDate = "";
            
        }
        
    }
    
    /**
     * Valid date text is converted and routed through setUpdateDate(Date), so the display string
     * is regenerated in the fixed format. Blank or null input clears both values. Any other text
     * is kept only as userUpdateDate and the stored date does not change.
     */
    public void setUpdateDate(String userUpdateDate) {
        
        if (EditHelper.ifDate(userUpdateDate)) {
            
            this.setUpdateDate(EditHelper.convertDate(userUpdateDate));
            
        } else if (userUpdateDate == null || userUpdateDate.trim().equals("")) {
        
            // Calls the no-argument overload, which nulls the date and empties its text together.
            this.setUpdateDate();
            
        } else {
        
            this.userUpdateDate = userUpdateDate;
            
        }
        
    }  
    
    /**
     * Only delegates to setUpdateDate(Date), so both spellings update the date and its display
     * string together.
     */
    public void setUpdatedate(Date updateDate)
    		{
    	setUpdateDate(updateDate);
    }
    /**
     * Clears both the typed date and its text in one step. The blank-input branch of
     * setUpdateDate(String) relies on this.
     */
    public void setUpdateDate() {
        
        this.updateDate = null;
        
        this.userUpdateDate = "";
        
    }    
  
    
// ------------------------------
// FACTORIES
// ------------------------------     
    
    public static SatsyBase load(int oid) {
   
        SatsyBase table = null;
        
        Database db = null;
        try {

            // Get db connection
            db = DataBaseUtil.getDBManager().getDatabase();

            // Construct query
            Result<SatsyBase> rs = db.queryObject(SatsyBase.class, "where oid = " + oid);

            // Save query result (should only return one result)
            
            if (rs.hasNext()) {
                table = rs.next();
            } 
                
            // Close connection
            db.close();

        } catch (Exception e) {
            System.out.println("SatsyBase.load() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }

        return table;

    }
    
    
    /**
     * Looks up a record by year, employee id, school and job through bound parameters. Only the
     * first matching row is returned, or null when there is no match or the query fails.
     */
    public static SatsyBase load(String year, String employeeId, Integer school, Integer job) {
   
        SatsyBase table = null;
        
        Database db = null;
        try {

            // Get db connection
            db = DataBaseUtil.getDBManager().getDatabase();

            // Construct query
            Result<SatsyBase> rs = db.queryObject(SatsyBase.class, "where :year = ? and :employeeId = ? and :school = ? and :job = ?", new Object[]{year, employeeId, school, job});
            // Save query result (should only return one result)
            
            if (rs.hasNext()) {
                table = rs.next();
            } 
                
            // Close connection
            db.close();

        } catch (Exception e) {
            System.out.println("SatsyBase.load() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }

        return table;

    }    
    
    
    /**
     * Binds the id string as a parameter against oid rather than parsing it first. Returns the
     * first match, or null when nothing matches or the query fails.
     */
    public static SatsyBase load(String id) {
   
        SatsyBase table = null;
        
        Database db = null;
        try {

            // Get db connection
            db = DataBaseUtil.getDBManager().getDatabase();

            // Construct query
            Result<SatsyBase> rs = db.queryObject(SatsyBase.class, "where :oid = ?", new Object[]{id});

            // Save query result (should only return one result)
            
            if (rs.hasNext()) {
                table = rs.next();
            } 
                
            // Close connection
            db.close();

        } catch (Exception e) {
            System.out.println("SatsyBase.load() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }

        return table;

    }
    
    /**
     * Stamps updateDate with the current date before writing, so the stamp is set on this object
     * even if the write then fails. Returns false only when an exception is caught; in that case
     * the connection is closed through DataBaseUtil.closeDatabase instead of db.close().
     */
    public boolean save() {
        
        boolean result = true;
        
        long systemDate = new java.util.Date().getTime();
        
        java.sql.Date currentDate = new java.sql.Date(systemDate);
        
        // Going through the setter keeps userUpdateDate matching the new stamp.
        this.setUpdateDate(currentDate);
        
        Database db = null;

        try {
            // Get connection
            db = DataBaseUtil.getDBManager().getDatabase();

            // Save record
            db.saveObject(this);

            // Close connection
            db.close();

        } catch (Exception e) {
           
            System.out.println("SatsyBase.save() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
        }

        return result;

    }
    
    /**
     * Removes only this row, not its SatsyTime or SatsyPgm children; deleteSatsyGroup removes
     * those.
     */
    public boolean delete() {
        
        boolean result = true;
        
        // A null or 0 oid marks a record that was never stored, or whose oid text failed to parse,
        // so false is returned without opening a connection.
        if (this.oid == null || this.oid == 0) {
            
            return false;
            
        }     
        
        Database db = null;
        
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Delete this record
            db.deleteObject(this);           
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }
        
        return result;
        
    }
    
    /**
     * Deletes this record and then its SatsyTime and SatsyPgm children. Each step runs in its own
     * try block, so a failure in one step is printed and turned into a false result while the
     * later steps still run.
     */
    public boolean deleteSatsyGroup() {
        
        boolean result = true;
        
        Database db = null;   
        
        if (this.oid == null || this.oid == 0) {
            
            return false;
            
        }      
        
        // The parent row is removed first. The child queries that follow use this.oid, which is
        // still held in memory, so the order does not prevent them from finding the child rows.
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Delete this record
            db.deleteObject(this);           
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }   
        
        // Every SatsyTime whose satsy_base equals this oid is deleted one object at a time on a
        // fresh connection.
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Get list of Satsy Times to delete                  
            Result<SatsyTime> resultTime = db.queryObject(SatsyTime.class, "where :satsy_base = ?", new Object[]{this.oid});           
            
            if (resultTime.hasNext()) {

                for (SatsyTime satsyTime : resultTime) {

                    db.deleteObject(satsyTime);

                }

            } 
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }   
        
        // Same as the time step but for SatsyPgm rows. Its failure only affects the boolean
        // result.
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Get list of SatsyPgm to delete                  
            Result<SatsyPgm> resultPgm = db.queryObject(SatsyPgm.class, "where :satsy_base = ?", new Object[]{this.oid});           
            
            if (resultPgm.hasNext()) {

                for (SatsyPgm satsyPgm : resultPgm) {

                    db.deleteObject(satsyPgm);

                }

            } 
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }          
         
        return result;
        
    }
    
    /**
     * Duplicates every SatsyTime and SatsyPgm row of fromSatsyBase onto this record. It requires
     * this record to have a nonzero oid, meaning it has already been saved. Detail rows that this
     * record already has are left in place, and the copies are added beside them.
     */
    public boolean copySatsyDetail(SatsyBase fromSatsyBase) {
        
        boolean result = true;
        
        // The copies are linked through this.oid, so an unsaved record with a null or 0 oid is
        // refused up front.
        if (this.oid == null || this.oid == 0) {
            
            return false;
            
        }      
        
        Database db = null;
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Get list of SatsyTime to copy                  
            Result<SatsyTime> resultTime = db.queryObject(SatsyTime.class, "where :satsy_base = ?", new Object[]{fromSatsyBase.getOID()});           
            
            if (resultTime.hasNext()) {

                for (SatsyTime satsyTime : resultTime) {

                    // Each source row is cloned through the SatsyTime copy constructor and
                    // relinked to this record. It is then written by its own save(), which is
                    // independent of the db connection used here for the query.
                    SatsyTime newSatsyTime = new SatsyTime(satsyTime);
                    newSatsyTime.setSatsyBase(this.oid);
                    newSatsyTime.save();

                }

            } 
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }  
        
        // The program rows are copied in a separate try block, so they are still attempted when
        // copying the time rows failed; either failure makes the result false.
        try {

            db = DataBaseUtil.getDBManager().getDatabase();

            // Get list of SatsyPgm to copy                  
            Result<SatsyPgm> resultPgm = db.queryObject(SatsyPgm.class, "where :satsy_base = ?", new Object[]{fromSatsyBase.getOID()});  
            
            if (resultPgm.hasNext()) {

                for (SatsyPgm satsyPgm : resultPgm) {

                    SatsyPgm newSatsyPgm = new SatsyPgm(satsyPgm);
                    newSatsyPgm.setSatsyBase(this.oid);
                    newSatsyPgm.save();

                }

            }
            
            // Close connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
            result = false;
            
        }  
         
        return result;
        
    }
    
    
// ------------------------------
// RELATIONAL LISTS - ALL
// ------------------------------  
    public static Collection<SatsyBase> loadAllSatsyBases() {
        
        Collection<SatsyBase> list = new LinkedList<SatsyBase>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Result<SatsyBase> result = db.queryObject(SatsyBase.class);

            if (result.hasNext()) {

                for (SatsyBase satsyBase : result) {

                    list.add(satsyBase);

                }

            }
            
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }    
    
    /**
     * Returns one page of records for paging. Records are added in the order the database returns
     * them, because the clause has no ordering.
     */
    public static Collection<SatsyBase> loadSatsyBases(int offset, int records) {
        
        Collection<SatsyBase> list = new LinkedList<SatsyBase>();
        Database db = null;
        
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            
            // MySQL-style "limit offset,count". For example, offset 20 and records 10 give the
            // 21st through 30th rows.
            Result<SatsyBase> result = db.queryObject(SatsyBase.class, "limit " + offset + "," + records);

            if (result.hasNext()) {

                for (SatsyBase table : result) {

                    list.add(table);

                }

            }

            // Close the connection
            db.close();

        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }

        return list;
    }
    
    public static Collection<SatsyBase> loadAllSatsyBases(String year) {
        
        Collection<SatsyBase> list = new LinkedList<SatsyBase>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Result<SatsyBase> result = db.queryObject(SatsyBase.class, "where :year = ?", new Object[]{year});

            if (result.hasNext()) {

                for (SatsyBase satsyBase : result) {

                    list.add(satsyBase);

                }

            }
            
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }    
    
    /**
     * Selects the records for a year whose job lies between fromJob and toJob, with both ends
     * included. The bounds are passed as strings and compared by the database against the job
     * column.
     */
    public static Collection<SatsyBase> loadSatsyBasesByJob(String year, String fromJob, String toJob) {
        
        Collection<SatsyBase> list = new LinkedList<SatsyBase>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();
            
            Result<SatsyBase> result = db.queryObject(SatsyBase.class, "where :year = ? and :job >= ? and :job <= ?", new Object[]{year, fromJob, toJob});

            if (result.hasNext()) {

                for (SatsyBase satsyBase : result) {

                    list.add(satsyBase);

                }

            }
            
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }
    
    /**
     * Despite its name, this method matches a single job exactly for one employee and year. It can
     * return several rows, for instance one per school.
     */
    public static Collection<SatsyBase> loadSatsyBasesByJob(String year, String employeeId, Integer job) {
        
        Collection<SatsyBase> list = new LinkedList<SatsyBase>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();
            
            Result<SatsyBase> result = db.queryObject(SatsyBase.class, "where :year = ? and :employee_id = ? and :job = ?", 
                                                                        new Object[]{year, employeeId, job});

            if (result.hasNext()) {

                for (SatsyBase satsyBase : result) {

                    list.add(satsyBase);

                }

            }
            
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }    

    
// ------------------------------
// RELATIONAL LISTS
// ------------------------------  
    public Collection<SatsyPgm> loadSatsyPgms() {
        
        Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Statement stmt = db.getConnection().createStatement();
            
            // Plain JDBC is used here so that the rows can be ordered by the joined FEFP.id. The
            // left join keeps programs that have no FEFP row. A null oid throws inside the try
            // block, and the method then returns an empty list.
            String sql = "SELECT SatsyPgm.oid "
                    + "FROM `SatsyPgm` left join `FEFP` on (SatsyPgm.pgm = FEFP.oid) "
                    + "where satsy_base = " + this.oid.toString() + " "
                    + "order by SatsyPgm.survey, SatsyPgm.mod_nbr, FEFP.id;";

            ResultSet result = stmt.executeQuery(sql);
            
            // Only oids are read from this query, and each SatsyPgm is then loaded with its own
            // query, one extra round trip per row. Rows that fail to load are skipped rather than
            // ending the loop.
            while(result.next()) {

                // Load each SatsyPgm by the oid in the first column
                SatsyPgm satsyPgm = SatsyPgm.load(result.getInt(1));

                if (satsyPgm != null) {

                    list.add(satsyPgm);

                }

            }

            result.close();

            stmt.close();

            // Close the connection
            db.close();
            
            // On success the list is returned here. On failure execution falls through to the
            // return after the catch with whatever was gathered before the error.
            return list;

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }
    
    /**
     * Sums the percent of time per survey across this record's SatsyTime rows, ordered by survey
     * and mod. The result always contains the keys pctTime1 to pctTime4, which stay 0 when there
     * are no rows or the query fails. editRelational requires each survey that has mods to total
     * exactly 100.
     */
    public HashMap<String, Integer> loadSatsyTimeTotals() {
        
        HashMap<String, Integer> list = new HashMap<String, Integer>();
                
        Integer survey1 = 0;
        Integer survey2 = 0;
        Integer survey3 = 0;
        Integer survey4 = 0;
                
        String oldSurvey = "";
        String oldModNbr = "";

        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Result<SatsyTime> result = db.queryObject(SatsyTime.class, "where :satsy_base = ? order by :survey, :mod_nbr", 
                                                                        new Object[]{this.oid});

            // Only the first row of each survey and mod group adds its percent. For example, rows
            // (1, 01, 40), (1, 01, 10) and (1, 02, 60) give pctTime1 = 40 + 60 = 100, and the 10
            // is ignored.
            for (SatsyTime satsyTime : result) {

                // A new group starts when the survey differs from the stored first character, or
                // the mod number differs from the stored one once its padding is trimmed.
                if (!oldSurvey.equals(satsyTime.getSurvey()) || !oldModNbr.trim().equals(satsyTime.getModNbr())) {                    
                
                    // The group key is the first character of survey and the mod number padded
                    // with spaces and cut to two characters, so mod "5" is stored as "5 " and
                    // trims back to "5" for the comparison.
                    oldSurvey = satsyTime.getSurvey();
                    oldSurvey = oldSurvey.substring(0 , 1);
                    oldModNbr = satsyTime.getModNbr() + "  ";
                    oldModNbr = oldModNbr.substring(0 , 2);
                    
                    // The survey value is matched as the whole string "1" to "4". Any other value
                    // forms a group but adds to no total.
                    if (satsyTime.getSurvey().equals("1")) {
                        survey1 += satsyTime.getPercent();
                    }
                
                    if (satsyTime.getSurvey().equals("2")) {
                        survey2 += satsyTime.getPercent();
                    }
                
                    if (satsyTime.getSurvey().equals("3")) {
                        survey3 += satsyTime.getPercent();
                    }
                
                    if (satsyTime.getSurvey().equals("4")) {
                        survey4 += satsyTime.getPercent();
                    }             

                    
                }

            }
           
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }    
        
        // The four totals are written even after an error, so callers can always read these keys
        // without null checks.
        list.put("pctTime1", survey1);
        
        list.put("pctTime2", survey2);
        
        list.put("pctTime3", survey3);
        
        list.put("pctTime4", survey4);
        
        return list;
    
    }
    
    /**
     * Summarises this record's SatsyPgm rows per survey and per survey-mod group. survey1 to
     * survey4 count how many groups each survey has. Each group adds a key made of the survey
     * character, the two-character mod and a suffix: PctTotal is the student percent rounded up,
     * StdtTotal is the head count, and Sep130 is present only in the case described below. For
     * example, survey "1" with mod "5" produces "15 PctTotal" and "15 StdtTotal".
     */
    public HashMap<String, Integer> loadSatsyPgmTotals() {
        
        HashMap<String, Integer> list = new HashMap<String, Integer>();
                
        Integer survey1 = 0;
        Integer survey2 = 0;
        Integer survey3 = 0;
        Integer survey4 = 0;
        
        BigDecimal pctTotal = new BigDecimal("0.00"); 
        Integer stdtTotal = 0;
        
        String oldSurvey = "";
        String oldModNbr = "";
        // Set by the first row of a group when its program's FEFP id is "130", and reset by any
        // second row. A group therefore gets a Sep130 key only when it holds exactly one program
        // and that program is code 130.
        Boolean sep130 = false;
        Integer nbrPgm = 0;

        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class, "where :satsy_base = ? order by :survey, :mod_nbr", 
                                                                        new Object[]{this.oid});

            for (SatsyPgm satsyPgm : result) {
                
                // A change of survey or mod closes the previous group before the new group's key
                // is recorded.
                if (!oldSurvey.equals(satsyPgm.getSurvey()) || !oldModNbr.trim().equals(satsyPgm.getModNbr())) {                    
                  
                    // oldSurvey is empty only before the first row, so the first change has no
                    // earlier group to write out.
                    if (!oldSurvey.isEmpty()) {

                        // Dividing by ONE at scale 0 with RoundingMode.UP rounds any fraction up.
                        // For example, 33.33 + 33.33 + 33.33 = 99.99 is stored as 100, and 99.01
                        // is also stored as 100.
                        BigDecimal pctTotalRounded = pctTotal.divide(BigDecimal.ONE, 0, RoundingMode.UP);
                        
                        list.put(oldSurvey + oldModNbr + "PctTotal", pctTotalRounded.intValue());
                        
                        pctTotal = new BigDecimal("0.00");
                        
                        list.put(oldSurvey + oldModNbr + "StdtTotal", stdtTotal);
                        
                        stdtTotal = 0;
                        
                        if (sep130) {
                         
                            list.put(oldSurvey + oldModNbr + "Sep130", 1);
                        
                        }
                    }
                    
                    // The key parts are cut the same way as in loadSatsyTimeTotals. editRelational
                    // later recovers them with substring(0, 1) and substring(1, 3).
                    oldSurvey = satsyPgm.getSurvey();
                    oldSurvey = oldSurvey.substring(0 , 1);
                    oldModNbr = satsyPgm.getModNbr() + "  ";
                    oldModNbr = oldModNbr.substring(0 , 2);
                    sep130 = false;
                    nbrPgm = 0;
                    
                    if (satsyPgm.getSurvey().equals("1")) {
                        survey1 += 1;
                    }
                
                    if (satsyPgm.getSurvey().equals("2")) {
                        survey2 += 1;
                    }
                
                    if (satsyPgm.getSurvey().equals("3")) {
                        survey3 += 1;
                    }
                
                    if (satsyPgm.getSurvey().equals("4")) {
                        survey4 += 1;
                    }                   
                    
                }
                
                // Percent and head count accumulate on every row of the group, unlike the time
                // totals, which take only the first row.
                pctTotal = pctTotal.add(satsyPgm.getPercent());
                
                stdtTotal += satsyPgm.getCount();

                // Only the first program of a group is looked up through FEFP.load, which costs
                // one query per group rather than per row.
                if (nbrPgm == 0) {

                    FEFP fefp = FEFP.load(satsyPgm.getPgm().intValue());

                    if (fefp != null) {

                        if (fefp.getId().equals("130")) {

                            sep130 = true;

                        }

                    }
                    
                } else {
                    
                    // A second program in the same group clears the flag, so mixed groups never
                    // report Sep130.
                    sep130 = false;
                    
                }
                
                nbrPgm += 1;
                
                
            }  
            
            // After the loop the last open group is written out, because no change of key follows
            // it inside the loop.
            if (!oldSurvey.isEmpty()) {                

                BigDecimal pctTotalRounded = pctTotal.divide(BigDecimal.ONE, 0, RoundingMode.UP);

                list.put(oldSurvey + oldModNbr + "PctTotal", pctTotalRounded.intValue());

                pctTotal = new BigDecimal("0.00");

                list.put(oldSurvey + oldModNbr + "StdtTotal", stdtTotal);

                stdtTotal = 0;

                if (sep130) {

                    list.put(oldSurvey + oldModNbr + "Sep130", 1);

                }
            }
           
            // Close the connection
            db.close();

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }    
        
        // The four counts are added last and are always present. editRelational reads them without
        // checking for null.
        list.put("survey1", survey1);
        
        list.put("survey2", survey2);
        
        list.put("survey3", survey3);
        
        list.put("survey4", survey4);
        
        return list;
    
    }    
    
    
    /**
     * Returns this record's SatsyTime rows in survey and mod order. If an error occurs, the rows
     * gathered before it are returned.
     */
    public Collection<SatsyTime> loadSatsyTimes() {
        
        Collection<SatsyTime> list = new LinkedList<SatsyTime>();
        
        Database db = null;
        
        try {
            
            db = DataBaseUtil.getDBManager().getDatabase();

            Result<SatsyTime> result = db.queryObject(SatsyTime.class, "where :satsy_base = ? order by :survey, :mod_nbr", 
                                                                        new Object[]{this.oid});

            for (SatsyTime satsyTime : result) {

                list.add(satsyTime);

            }
            
            // Close the connection
            db.close();
            
            return list;

        } catch (Exception e) {
        
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            
        }
        
        return list;
    
    }       
    
    
// ------------------------------
// UI FACTORIES
// ------------------------------  
    public static SatsyBase loadFromRequest(HttpServletRequest request) {
        
        // Get all request values as a hash map
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        
        // Load record from map
        return SatsyBase.loadFromMap(params);
        
    }
    
    /**
     * Builds a record from request values. A positive oid loads the stored record first so that
     * fields missing from the form keep their stored values. A missing or non-numeric oid, or an
     * oid that matches no row, gives a fresh record whose oid is not carried over from the map.
     */
    public static SatsyBase loadFromMap(HashMap <String, String> map) {
        
        // Start with an empty record
        SatsyBase table = new SatsyBase();
           
        // Pull id from request
        table.setOID(map.get("oid"));
        
        
        // getOID() cannot be null at this point, because setOID(String) always stores either the
        // parsed number or 0.
        if (table.getOID() > 0) {
       
            // Load existing details to table
            table = SatsyBase.load(table.getOID().intValue());

        }
        
        // load returns null when no row matches or the query fails, so the code falls back to a
        // blank record instead of failing on the setters below.
        if (table == null) {
        
            table = new SatsyBase();
            
        }     
       
        // Load map into record
        if (map.get("employeeId") != null) {
        	
            
            // All fields are overwritten only when the map has an employeeId entry; a map with
            // only an oid just loads the record. Year is not among the fields set here.
            table.setEmployeeId(map.get("employeeId"));
            
            table.setSchool(map.get("school"));
            
            table.setJob(map.get("job"));
            
            table.setLastName(map.get("lastName"));
            
            table.setFirstName(map.get("firstName"));
            
            table.setMiddleName(map.get("middleName"));
            
            // school and table are parsed through their String setters, which turn bad text into 0
            // with no user string kept, so edit() reports them as missing rather than non-numeric.
            table.setTable(map.get("table"));

            table.setFund(map.get("fund"));
                    
            // The salary, hourly, percent and survey-day values go through the String setters, so
            // rejected text survives in the user* fields for edit() to report.
            table.setSalary(map.get("salary")); 
            
            table.setHourly(map.get("hourly")); 
            
            table.setPercentSchl(map.get("percentSchl")); 
            
            table.setDaysSurvey1(map.get("daysSurvey1")); 
            
            table.setDaysSurvey2(map.get("daysSurvey2")); 
            
            table.setDaysSurvey3(map.get("daysSurvey3")); 
            
            table.setDaysSurvey4(map.get("daysSurvey4")); 
            
            // A blank value clears the date here, but save() restamps it with the current date
            // anyway.
            table.setUpdateDate(map.get("updateDate")); 
            
        }

        return table;

    }
   
    /**
     * Removes every record for a year together with its SatsyTime and SatsyPgm children, through
     * one connection and one try block. The first failure stops the loop, leaving the records
     * processed before it deleted and the rest untouched, and the method returns false.
     */
    public static boolean deleteAllSatsyGroup(String year) {
        
        boolean result = true;
        
          // Delete all Job, Time & Pgm records for year

        Database db = null;
        try {
            
            // Connect to DB
            db = DataBaseUtil.getDBManager().getDatabase();

            // Get list of SatsyBase to delete
            Result<SatsyBase> resultSet = db.queryObject(SatsyBase.class, "where :year = ?", new Object[]{year});

                // Each record's children are removed with bulk SQL deletes keyed on its oid before
                // the record itself is deleted.
                for (SatsyBase base : resultSet) {

                    // Delete time records
                    db.executeUpdate("delete from SatsyTime where satsy_base = " + base.getOID());

                    // Delete pgm records
                    db.executeUpdate("delete from SatsyPgm where satsy_base = " + base.getOID());

                    // Delete job records
                    db.deleteObject(base);

                }
            
            // The Result is closed explicitly before the connection, which matters here because
            // the loop held it open while running updates on the same connection.
            resultSet.close();
            
            // Close the connections
            db.close();
            
        } catch (Exception e) {

            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            result = false;
        }
        
        return result;
        
    }
    
    
    /**
     * Checks this record's own fields and returns every problem found, keyed by field name. It
     * does not stop at the first error. It also writes to the record: when table is set and fund
     * is empty, fund is filled from the table's fund type. Several checks query School and
     * CodeTable, so this method needs a working database.
     */
    public ErrorList edit() {
        
        // Create empty error list
        ErrorList list = new ErrorList();
        
        School schoolId;
        CodeTable codeTable;
       
        // Validate SatsyBase
        
        if (school == 0) {
         
            list.addError("School", "School is required.");
            
        }
        
        // A nonzero school must exist and must not be a charter school, meaning its getCharter()
        // value trimmed is not "Y".
        if (school != 0) {
            
            schoolId = School.load(this.school.intValue());

            if (schoolId == null) {

                list.addError("School", "School not defined on Setup page.");

            } 

            // The school != 0 test repeats the enclosing condition; only the null test decides
            // this branch.
            if (schoolId != null && this.school != 0) {

                if (schoolId.getCharter().trim().equals("Y")) {

                    list.addError("School", "School can not be a Charter.");

                } 

            }
            
        }
        
        if (this.employeeId.isEmpty()) {
         
            list.addError("EmployeeId", "Employee Id is required.");
            
        }  
        
        // The employee id is kept as text but must pass EditHelper.ifInteger. This check runs even
        // when the id is empty, so an empty id may produce two errors.
        if (!EditHelper.ifInteger(this.employeeId)) {

            list.addError("EmployeeId", "Employee Id must be numeric.");

        }
        
        // This catches text that setJob(String) refused, because that text lives only in userJob.
        // The range checks below read the typed job, so job must be 1 to 99.
        if (!EditHelper.ifInteger(userJob)) {
           
            list.addError("Job", "Job must be numeric.");
            
        }
        
        if (this.job == 0) {
         
            list.addError("Job", "Job is required.");
            
        }   
       
        if (this.job > 99) {
         
            list.addError("Job", "Job must be less than 100.");
            
        }
        
        if (this.lastName.isEmpty()) {
         
            list.addError("LastName", "Last name is required.");
            
        }   
        
        if (this.firstName.isEmpty()) {
         
            list.addError("FirstName", "First name is required.");
            
        }        
        
        if (this.table == 0) {
         
            list.addError("Table", "Table must be specified.");
            
        }
        
        if (this.table != 0) {
            
            codeTable = CodeTable.load(this.table.intValue());
            
            if (codeTable == null) {
                
                list.addError("Table", "Table not defined on Setup page.");
                
            } 
            
            // An empty fund is defaulted from the code table before the match check, so that check
            // passes for the defaulted value.
            if (this.fund.isEmpty() && codeTable != null) {
            
                this.setFund(codeTable.getFundType());
                
            }

            // A fund typed by the user is trimmed and compared against the table's fund type.
            if (codeTable != null && !(this.fund.trim().equals(codeTable.getFundType())) ) {

                list.addError("Fund", "Fund must match Table defined fund of " + codeTable.getFundType() + ".");

            }
            
        }
        
        // Each user* check accepts blank text, because blank was already converted to 0 by its
        // setter; only rejected, non-blank text is reported. The typed range checks that follow
        // then apply to the stored number.
        if (!EditHelper.ifBigDecimal(userHourly) && !userHourly.trim().equals("")) {
         
            list.addError("Hourly", "Hourly rate must be numeric.");
            
        }   
        
        if (!EditHelper.ifInteger(userSalary) && !userSalary.trim().equals("")) {
         
            list.addError("Salary", "Salary must be numeric.");
            
        }  
        
        if (this.salary < 1) {
         
            list.addError("Salary", "Salary must be greater than zero.");
            
        } 
        
        if (!EditHelper.ifInteger(userPercentSchl) && !userPercentSchl.trim().equals("")) {
         
            list.addError("PercentSchl", "Percent time at school must be numeric.");
            
        }          

        // Values from 1 through 100 inclusive pass; 0, which is also what blank input becomes,
        // fails.
        if (this.percentSchl < 1 || this.percentSchl > 100) {
         
            list.addError("PercentSchl", "Percent time at school must be greater than 1 and less than 100.");
            
        } 
        
        if (!EditHelper.ifInteger(userDaysSurvey1) && !userDaysSurvey1.trim().equals("")) {
         
            list.addError("DaysSurvey1", "Survey Days 1 must be numeric.");
            
        }        
        
        if (!EditHelper.ifInteger(userDaysSurvey2) && !userDaysSurvey2.trim().equals("")) {
         
            list.addError("DaysSurvey2", "Survey Days 2 must be numeric.");
            
        }
        
        if (!EditHelper.ifInteger(userDaysSurvey3) && !userDaysSurvey3.trim().equals("")) {
         
            list.addError("DaysSurvey3", "Survey Days 3 must be numeric.");
            
        }
        
        if (!EditHelper.ifInteger(userDaysSurvey4) && !userDaysSurvey4.trim().equals("")) {
         
            list.addError("DaysSurvey4", "Survey Days 4 must be numeric.");
            
        }
        
        return list;

    }
    
    /**
     * Runs the relational checks with "N", meaning Sep130 warnings are included.
     */
    public ErrorList editRelational() {
        
        // Create empty error list
        ErrorList list = new ErrorList();
        
        list = this.editRelational("N");
        
        return list;
        
    }
    
    /**
     * Checks the record against its child rows and the Install settings for its year: there must
     * be at least one mod, the full-time equivalent salary must be within range, days must be
     * within limits, and days mode and hourly mode must not be mixed. Mods per survey are counted,
     * time must total 100%, and each group's student percent or head count must be consistent.
     * Passing "Y" in any case suppresses the separate-130 warnings, which are otherwise added to
     * the same list with a "Warning:" prefix.
     */
    public ErrorList editRelational(String esolSuppress) {
        
        // Create empty error list
        ErrorList list = new ErrorList();
        
        // Every later limit comes from this object; the year must match an Install row.
        Install install = Install.load(this.year);
        
        // Both summaries are computed up front. Each one queries the child rows, and the program
        // totals also query FEFP.
        HashMap<String, Integer> editPgmTotals = this.loadSatsyPgmTotals();
        HashMap<String, Integer> editTimeTotals = this.loadSatsyTimeTotals();
        
        BigDecimal hoursWorked = new BigDecimal("0.00"); 
        BigDecimal daysWorked = new BigDecimal("0.00"); 
        BigDecimal staffUnits = new BigDecimal("0.00"); 
        
        // Must have at lease one Mod defined on Satsy Mod;
        if (editPgmTotals.get("survey1") == 0 && editPgmTotals.get("survey2") == 0 && editPgmTotals.get("survey3") == 0 && editPgmTotals.get("survey4") == 0) {
            
            list.addError("Job", "No Mod records specified.");
            
        }
        
        // Determine eligible contract days/hours
        
        // Days per survey is either Hours/Hours Day (varies by Jr/Sr Hi) or actual days worked
        if (this.hourly.compareTo(new BigDecimal("0.00")) == 1) {
            
            // Hourly mode turns salary into staff units. With salary 20000 and hourly 20, the
            // hours are 1000. With an install hours-per-day of 5, that is 200 days. Dividing by a
            // contract hourly of 200 gives 1.0000 units. Each division keeps four places, rounding
            // half up.
            hoursWorked = new BigDecimal(this.salary.intValue());
            hoursWorked = hoursWorked.divide(this.hourly, 4, RoundingMode.HALF_UP);
            
            daysWorked = hoursWorked.divide(install.getHoursDay(), 4, RoundingMode.HALF_UP);
            staffUnits = daysWorked.divide(new BigDecimal(install.getContractHourly().intValue()), 4, RoundingMode.HALF_UP);
            
        } else {
            
            // Days mode divides the total survey days by the install contract days. For example,
            // 90 days against 180 gives 0.5000 units.
            staffUnits = new BigDecimal(this.daysSurvey1 + this.daysSurvey2 + this.daysSurvey3 + this.daysSurvey4);
            staffUnits = staffUnits.divide(new BigDecimal(install.getContractDays().intValue()), 4, RoundingMode.HALF_UP); 
            
        }
        
        BigDecimal proRateSalary = new BigDecimal("0.00");
        
        // With zero staff units the pro-rated salary stays 0.00, so it fails any positive lower
        // bound instead of causing a division by zero.
        if (staffUnits.compareTo(new BigDecimal("0.00")) != 0) {
            
            proRateSalary = new BigDecimal(this.salary.intValue());
            proRateSalary = proRateSalary.divide(staffUnits,  4, RoundingMode.HALF_UP);
        }
        
        // The salary is scaled up to a full-time equivalent: 40000 at 0.5 units gives 80000.0000.
        // The result must lie within the install's low and high salary, with both bounds included.
        if (proRateSalary.compareTo(new BigDecimal(install.getSatsySalaryLow().intValue())) == -1 || proRateSalary.compareTo(new BigDecimal(install.getSatsySalaryHigh().intValue())) == 1) {
            
            list.addError("Salary", "Salary not in acceptable range. Full Time Equivalency Salary = " + EditHelper.formatBigDecimal(proRateSalary, 9, 2));
        }
        
        
        // Must be between install High
        Integer totalDays = this.daysSurvey1 + this.daysSurvey2 + this.daysSurvey3 + this.daysSurvey4;
       
        // When the total is too high, the same message is added to all four day fields so that
        // each input is marked.
        if (totalDays > install.getDaysHigh()) {
            list.addError("DaysSurvey1", "Total days worked greater than acceptable range.");
            list.addError("DaysSurvey2", "Total days worked greater than acceptable range.");
            list.addError("DaysSurvey3", "Total days worked greater than acceptable range.");
            list.addError("DaysSurvey4", "Total days worked greater than acceptable range.");
            
        }        
       
        // Either hourly/salary or days worked
        if (totalDays == 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 0) {
            // Days mode and hourly mode are exclusive, so exactly one of total days or hourly rate
            // must be nonzero. These two checks cover both ways of breaking that rule.
            list.addError("Hourly", "Either survey days or hourly rate must be specified.");
        } 
        
        if (totalDays > 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 1) {
            list.addError("Hourly", "Either survey days or hourly rate must be specified, not both.");
        }    
        
        //  If Survey Days worked, must have a Mod for period (can't have days worked if no Mods specified)
        if (this.daysSurvey1 > 0 && editPgmTotals.get("survey1") == 0) {
            // Days in a survey require at least one mod in it. The reverse check below is skipped
            // in hourly mode, because hourly records carry no survey days.
            list.addError("DaysSurvey1", "Days worked in Survey 1 without student records in Survey 1.");
        } 
        
        // This reverse check applies only in days mode: a survey that has mods must also have days
        // worked.
        if (this.daysSurvey1 == 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 0 && editPgmTotals.get("survey1") > 0) {
            list.addError("DaysSurvey1", "Student records in Survey 1 without days worked in Survey 1.");
        } 
        
        if (this.daysSurvey2 > 0 && editPgmTotals.get("survey2") == 0) {
            list.addError("DaysSurvey2", "Days worked in Survey 2 without student records in Survey 2.");
        } 
        
        if (this.daysSurvey2 == 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 0 && editPgmTotals.get("survey2") > 0) {
            list.addError("DaysSurvey2", "Student records in Survey 2 without days worked in Survey 2.");
        } 
        
        if (this.daysSurvey3 > 0 && editPgmTotals.get("survey3") == 0) {
            list.addError("DaysSurvey3", "Days worked in Survey 3 without student records in Survey 3.");
        } 
        
        if (this.daysSurvey3 == 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 0 && editPgmTotals.get("survey3") > 0) {
            list.addError("DaysSurvey3", "Student records in Survey 3 without days worked in Survey 3.");
        } 
        
        if (this.daysSurvey4 > 0 && editPgmTotals.get("survey4") == 0) {
            list.addError("DaysSurvey4", "Days worked in Survey 4 without student records in Survey 4.");
        } 
        
        if (this.daysSurvey4 == 0 && this.hourly.compareTo(new BigDecimal("0.00")) == 0 && editPgmTotals.get("survey4") > 0) {
            list.addError("DaysSurvey4", "Student records in Survey 4 without days worked in Survey 4.");
        } 
        
        // No more than install Mods in Survey
        if (editPgmTotals.get("survey1") > install.getMods()) {
            // Each survey's mod count, taken as the number of survey-mod groups, may not exceed
            // Install.getMods().
            list.addError("Job", "The number of Survey 1 Mods exceed acceptable range of " + install.getMods() + ".");
        }
        
        if (editPgmTotals.get("survey2") > install.getMods()) {
            list.addError("Job", "The number of Survey 2 Mods exceed acceptable range of " + install.getMods() + ".");
        }
        
        if (editPgmTotals.get("survey3") > install.getMods()) {
            list.addError("Job", "The number of Survey 3 Mods exceed acceptable range of " + install.getMods() + ".");
        }
        
        if (editPgmTotals.get("survey4") > install.getMods()) {
            list.addError("Job", "The number of Survey 4 Mods exceed acceptable range of " + install.getMods() + ".");
        }
        
       // Mods must total 100 percent, if specified
        if (editPgmTotals.get("survey1") > 0 && editTimeTotals.get("pctTime1") != 100) {
            // Uses the first-row-per-group time sums from loadSatsyTimeTotals. A survey with no
            // mods is exempt from the 100% rule.
            list.addError("Job", "The total % time in Mods for Survey 1 must sum to 100%.");
        }
        
        if (editPgmTotals.get("survey2") > 0 && editTimeTotals.get("pctTime2") != 100) {
            list.addError("Job", "The total % time in Mods for Survey 2 must sum to 100%.");
        }
        
        if (editPgmTotals.get("survey3") > 0 && editTimeTotals.get("pctTime3") != 100) {
            list.addError("Job", "The total % time in Mods for Survey 3 must sum to 100%.");
        }
        
        if (editPgmTotals.get("survey4") > 0 && editTimeTotals.get("pctTime4") != 100) {
            list.addError("Job", "The total % time in Mods for Survey 4 must sum to 100%.");
        }
        
        // Loop through PGM Totals
        
        for (String key : editPgmTotals.keySet()) {
            
            // Each StdtTotal key has a matching PctTotal key with the same three-character prefix,
            // written in the same step, so this lookup always finds a value. For example, "15
            // StdtTotal" pairs with "15 PctTotal", and its mod is reported as "5 ".
            if (key.contains("StdtTotal")) {
                
                // Total cannot have percent and head count both specified
                if (editPgmTotals.get(key) > 0) {
                
                    // A group may describe its students by head count or by percent, but not by
                    // both.
                    if (editPgmTotals.get(key.substring(0, 3) + "PctTotal") > 0) {

                        list.addError("Job", "Survey " + key.substring(0, 1) + " Mod " + key.substring(1, 3) + " has both student head count and student %.");

                    }
                    
                }
                
                // Total student percent either zero or 100%
                if (editPgmTotals.get(key.substring(0, 3) + "PctTotal") != 100 && editPgmTotals.get(key.substring(0, 3) + "PctTotal") != 0) {

                    // Because the percent was rounded up in loadSatsyPgmTotals, sums such as 99.99
                    // count as 100 here, while 50 alone fails.
                    list.addError("Job", "Survey " + key.substring(0, 1) + " Mod " + key.substring(1, 3) + " must have a total student percent equal to 100% or to 0%.");

                }
                
            }
            
            // Sep130 keys exist only for groups whose single program is FEFP code 130. Unless the
            // caller suppresses them, these warnings go into the same list as the errors.
            if (key.contains("Sep130") && !esolSuppress.equalsIgnoreCase("Y")) {
                
                // If Sep 130, issue warning
                
                list.addError("Job", "Warning: Survey " + key.substring(0, 1) + " Mod " + key.substring(1, 3) + " contains a separate 130 pgm record.");
            }
            
        }
        
        // The list mixes errors and the optional warnings; callers cannot tell them apart except
        // by the message text.
        return list;

    }
    
}
