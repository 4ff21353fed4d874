/*
 * Represents one SatsyPgm table row, keyed by oid and holding satsyBase, survey, modNbr and pgm
 * values with either a count or a percent, and performs its own database access through the ejp
 * Database obtained from DataBaseUtil. Form input flows from loadFromRequest through loadFromMap
 * into the String setters. Those setters turn bad numbers into 0, or set unparseable percent and
 * date text aside so that edit() can report it. Every database method opens a Database and closes
 * it on success. On error it prints the exception and closes the Database through DataBaseUtil
 * instead of rethrowing.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class SatsyPgm {
	public static String tableName = "SatsyPgm";
	
	/*
	 * ROLE
	 * SatsyBase (Many to One) (Source - maps to many programs)
	 * Program (Many to One)
	 * 
	 */
	private Integer oid;
	/**
	 * Numeric fields default to 0 and percent to zero, so edit() can unbox and compare them
	 * without null checks; oid alone starts null until it is set or loaded.
	 */
	private Integer satsyBase = 0;
	private String survey = "";
	private String modNbr = "";
	private Integer pgm = 0;
	private Integer count = 0;
	private BigDecimal percent = BigDecimal.ZERO;
	/**
	 * Set only by setPercent(String) when the text cannot be parsed as a decimal, so edit() can
	 * report it; stays null until such text arrives.
	 */
	private String userPercent;
	private Date updateDate;
	/**
	 * Holds the display form of updateDate as MM/dd/yyyy, empty when there is no date, or raw text
	 * that setUpdateDate(String) could not parse.
	 */
	private String userUpdateDate;

	public SatsyPgm() {		
	}

	/**
	 * Copies the data fields but not oid, userPercent or either date, so the copy carries no oid;
	 * copySurveyGroup saves such copies under a new survey value.
	 */
	public SatsyPgm(SatsyPgm oldSatsyPgm) {
		this.satsyBase = oldSatsyPgm.getSatsyBase();
		this.survey = oldSatsyPgm.getSurvey();
		this.modNbr = oldSatsyPgm.getModNbr();
		this.pgm = oldSatsyPgm.getPgm();
		this.count = oldSatsyPgm.getCount();
		this.percent = oldSatsyPgm.getPercent();
	}

	
	public Integer getOID() {
		return oid;
	}
	
	public void setOID(Integer oid) {
		this.oid = oid;
	}
	
	/**
	 * Text that EditHelper does not accept as an integer sets oid to 0, which loadFromMap treats
	 * as no stored row and delete() refuses.
	 */
	public void setOID(String stringOID) {
		if (EditHelper.ifInteger(stringOID)) {
			this.oid = Integer.parseInt(stringOID);
		}
		else {
			this.oid = 0;
		}
	}
	
	public Integer getSatsyBase() {
		return satsyBase;
	}
	public void setSatsyBase(Integer satsyBase) {
		this.satsyBase = satsyBase;
	}
	public void setSatsyBase(String stringSatsyBase) {
		if (EditHelper.ifInteger(stringSatsyBase)) {
			this.satsyBase = Integer.parseInt(stringSatsyBase);
		}
		else {
			this.satsyBase = 0;
		}		
	}

	public String getSurvey() {
		return survey;
	}
	public void setSurvey(String survey) {
		// Trimmed so that survey codes compare exactly in edit() and in queries; a null argument
		// throws here.
		this.survey = survey.trim();
	}
	
	public String getModNbr() {
		return modNbr;
	}
	public void setModNbr(String modNbr) {
		// Input that EditHelper does not accept as an integer becomes "00", which is itself an
		// integer and then fails the 01–99 range check in edit().
		if (EditHelper.ifInteger(modNbr)) {
			this.modNbr = EditHelper.formatInteger(Integer.parseInt(modNbr),2);  // force into 2 digit format
		}
		else {
			this.modNbr = "00";
		}
	}

	public Integer getPgm() {
		return pgm;
	}
	public void setPgm(Integer pgm) {
		this.pgm = pgm;
	}
	public void setPgm(String stringpgm) {
		if (EditHelper.ifInteger(stringpgm)) {
			this.pgm = Integer.parseInt(stringpgm);
		}
		else {
			this.pgm = 0;
		}		
	}

	public Integer getCount () {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public void setCount(String stringCount) {
		if (EditHelper.ifInteger(stringCount)) {
			this.count = Integer.parseInt(stringCount);
		}
		else {
			this.count = 0;
		}		
	}

	public BigDecimal getPercent( ) {
		return percent;
	}
	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}
	/**
	 * There are three outcomes: parseable text sets percent; null or blank text resets percent to
	 * 0; other text is kept in userPercent while percent keeps its earlier value.
	 */
	public void setPercent(String userPercent) {
		if (EditHelper.ifBigDecimal(userPercent)) {
			this.setPercent((new BigDecimal(userPercent)));
		}
		else {
			if ((userPercent == null) || (userPercent.trim().equals(""))) {
				this.setPercent((new BigDecimal("0")));			
			}
			else {
				this.userPercent = userPercent;
			}
		}
	}

	public Date getUpdateDate() {
		return this.updateDate;
	}
	public String getUserUpdateDate() {
		return this.userUpdateDate;
	}
	/**
	 * Every change to the Date keeps userUpdateDate in step as MM/dd/yyyy text, or as empty text
	 * for null.
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
		if (this.updateDate != null) {
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);						
		}
		else {
			this.userUpdateDate = "";			
		}
	}
	/**
	 * A valid date goes through setUpdateDate(Date), and null or blank input clears both fields.
	 * Other text lands only in userUpdateDate, leaving updateDate unchanged.
	 */
	public void setUpdateDate(String userUpdateDate) {
		if (EditHelper.ifDate(userUpdateDate)) {
			this.setUpdateDate(EditHelper.convertDate(userUpdateDate));
		}
		else {
			if ((userUpdateDate == null) || (userUpdateDate.trim().equals(""))) {
				this.setUpdateDate();			
			}
			else {
				this.userUpdateDate = userUpdateDate;
			}
		}
	}
	public void setUpdatedate(Date updateDate) {
		// alternate spelling - redirect to set updateDate
		setUpdateDate(updateDate);
	}
	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}

	/**
	 * Returns the first row whose oid matches, or null when none matches or when the query fails
	 * before a row is read.
	 */
	public static SatsyPgm load(int oid) {
		SatsyPgm table = null;
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            Result<SatsyPgm> rs = db.queryObject(SatsyPgm.class,"where :oid = ?", oid);
            if (rs.hasNext()) {
            	table = rs.next();
            }
            db.close();
        }
        catch (Exception e){
            System.out.println("SatsyPgm.load() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return table;		
	}

	/**
	 * Same lookup as load(int), but binds the id as text and leaves the comparison to the
	 * database.
	 */
	public static SatsyPgm load(String id) {
		SatsyPgm table = null;
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            Result<SatsyPgm> rs = db.queryObject(SatsyPgm.class,"where :oid = ?", id);
            if (rs.hasNext()) {
            	table = rs.next();
            }
            db.close();
        }
        catch (Exception e){
            System.out.println("SatsyPgm.load() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return table;		
	}

	/**
	 * Stamps updateDate with the current time before writing, so the stored date reflects the last
	 * save. Errors are only printed, so callers get no signal that the save failed.
	 */
	public void save() {
    	java.util.Date date= new java.util.Date();
		long systemDate = date.getTime();
		Date currentDate = new Date(systemDate);
		this.setUpdateDate(currentDate);
		
		Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
    		db.saveObject(this);
            db.close();
        }
        catch (Exception e){
            System.out.println("SatsyPgm.save() Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
	}

	/**
	 * Reads every row for the base and fromSurvey, then saves a copy of each under toSurvey with
	 * one shared timestamp. It returns true even when no rows match. On an exception it returns
	 * false, and copies already saved are not removed here.
	 */
	public static boolean copySurveyGroup(Integer satsyBaseOid, String fromSurvey, String toSurvey) {
		boolean result = true;
    	java.util.Date date= new java.util.Date();
		long systemDate = date.getTime();
		Date currentDate = new Date(systemDate);
		Database db = null;        
		try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            Result<SatsyPgm> resultPgm = db.queryObject(SatsyPgm.class,
            		"where :satsyBase = ? and :survey = ?", 
            		satsyBaseOid, fromSurvey);
            if (resultPgm.hasNext()) {
            	for (SatsyPgm satsyPgm : resultPgm) {
            		SatsyPgm newSatsyPgm = new SatsyPgm(satsyPgm);
            		newSatsyPgm.setSurvey(toSurvey);
            		newSatsyPgm.setUpdateDate(currentDate);
            		db.saveObject(newSatsyPgm);                		
            	}
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        	result = false;
        }        
        return result;
		
	}
	
	public boolean delete() {
		boolean result = true;
    	// A null or 0 oid gives no row to target, so false is returned without touching the
    	// database.
    	if (this.oid==null || this.oid==0) {
    		return false;
    	}
        Database db = null;                  
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.deleteObject(this);
            db.close();
         }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        	result = false;
        }        
        return result;
    }
	
	/**
	 * On error the list holds whatever rows were read before the failure, possibly none, rather
	 * than null.
	 */
	public static Collection<SatsyPgm> loadAllSatsyPgms() {	
		Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class);
            for (SatsyPgm satsyPgm : result) {
            	list.add(satsyPgm);
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        }         
        return list;
	}
	
	public static Collection<SatsyPgm> loadSatsyPgms(int offset, int records) {	
		Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            // Pages with a LIMIT offset,count clause: offset 20 and records 10 skip 20 rows and
            // return at most 10, in whatever order the database yields, since no ordering is
            // given.
            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class, "limit " + offset + ","+ records);                       
            for (SatsyPgm table : result) {
            	list.add(table);
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        }         
        return list;
	}
	
	public static Collection<SatsyPgm> loadSatsyPgms(SatsyBase base) {	
		Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            // Unlike the other queries, this names the column satsy_base directly and appends the
            // OID to the clause text. A null base throws inside the try and yields an empty list.
            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class, "where satsy_base =" + base.getOID());                 
            for (SatsyPgm pgm: result) {
            	list.add(pgm);
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        }         
        return list;
	}
	
	public static Collection<SatsyPgm> loadSatsyPgms(Integer satsyBase, String survey, String modNbr) {	
		Collection<SatsyPgm> list = new LinkedList<SatsyPgm>();
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            // Compares modNbr as text, so "5" does not match a stored "05"; callers must pass the
            // two-digit form.
            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class,
            		"where :satsyBase = ? and :survey = ? and :modNbr = ?",
            		satsyBase, survey, modNbr);                 
            for (SatsyPgm pgm: result) {
            	list.add(pgm);
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        }         
        return list;
	}
	
	/**
	 * Returns the first row that matches all four values, or null.
	 */
	public static SatsyPgm loadSatsyPgm(Integer satsyBase, String survey, String modNbr, Integer pgmOID) {	
		SatsyPgm list = null;
        Database db = null;
        try {
        	db = DataBaseUtil.getDBManager().getDatabase();
            Result<SatsyPgm> result = db.queryObject(SatsyPgm.class,
            		"where :satsyBase = ? and :survey = ? and :modNbr = ? and :pgm = ?",
            		satsyBase, survey, modNbr, pgmOID);                 
            if (result.hasNext()) {
            	list = result.next();
            }
            db.close();
        }
        catch (Exception e) {
        	System.out.println("Error: " + e.toString() + " " + e.getMessage());
        	DataBaseUtil.closeDatabase(db);
        }         
        return list;
	}
	

	public static SatsyPgm loadFromRequest(HttpServletRequest request) {
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}

	public static SatsyPgm loadFromRequest(String prefix, HttpServletRequest request) {
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(prefix,params);
	}

	public static SatsyPgm loadFromMap(HashMap<String,String> map) {
		return loadFromMap("",map);
	}

	/**
	 * Only keys present in the map override values, so a missing key keeps the stored row's value
	 * or the default. A key that is present but invalid goes through the setter's fallback, such
	 * as 0 for satsyBase. With the prefix "row3_", the oid is read from "row3_oid".
	 */
	public static SatsyPgm loadFromMap(String prefix, HashMap<String,String> map) {
		// load new object with default values
		SatsyPgm table = new SatsyPgm();
		
        // override with value passed from request
        table.setOID(map.get(prefix+"oid"));
        // A positive oid replaces the new object with the stored row, when it loads, before the
        // overrides are applied.
        if (table.getOID()>0) {
        	SatsyPgm stored = SatsyPgm.load(table.getOID());
        	if (stored!=null) {
        		table = stored;
        	}
        }
        if (map.containsKey(prefix+"satsyBase")) { table.setSatsyBase(map.get(prefix+"satsyBase")); }
        if (map.containsKey(prefix+"survey")) { table.setSurvey(map.get(prefix+"survey")); }
        if (map.containsKey(prefix+"modNbr")) { table.setModNbr(map.get(prefix+"modNbr")); }
        if (map.containsKey(prefix+"pgm")) { table.setPgm(map.get(prefix+"pgm")); }
        if (map.containsKey(prefix+"count")) { table.setCount(map.get(prefix+"count")); }
        if (map.containsKey(prefix+"percent")) { table.setPercent(map.get(prefix+"percent")); }
        if (map.containsKey(prefix+"updateDate")) { table.setUpdateDate(map.get(prefix+"updateDate")); }
        
        return table;
	}

	/**
	 * Collects every rule violation instead of stopping at the first, so an empty list means the
	 * object passed every check.
	 */
	public ErrorList edit() {
		ErrorList list = new ErrorList();
		if (!((survey.equals("1")) || (survey.equals("2")) || 
			  (survey.equals("3")) || (survey.equals("4")))) {
		    list.addError("Survey","satsyPgm: Survey must be 1, 2, 3, or 4.*" + survey + "*");
		}
	    if (!EditHelper.ifInteger(modNbr)) {
	    	list.addError("ModNbr","Mod must be an integer.");
	    }
	    // Input that setModNbr could not parse is stored as "00", which converts to 0 and fails
	    // here; so does any value above 99.
	    if (EditHelper.ifInteger(modNbr)) {
	    	if ((EditHelper.convertInteger(modNbr) < 1) || (EditHelper.convertInteger(modNbr) > 99)) {
	    		list.addError("ModNbr","Mod must be between 01 and 99.");
	    	}
	    }
        if (pgm == 0) {
        	list.addError("Pgm","Program must be specified.");
        }
        // Count and percent are exclusive: count 5 with percent 0.00 passes, and count 5 with 12.5
        // fails. compareTo ignores scale, so both 0 and 0.00 count as unset.
        if (count > 0) {
        	if (percent.compareTo(new BigDecimal("0.00")) != 0) {
        		list.addError("Count","Count and Percent must not both be specified.");
        	}
        }
        // Catches percent text that never reached the percent field, because setPercent(String)
        // keeps unparseable input only in userPercent.
        if (userPercent != null && !EditHelper.ifBigDecimal(userPercent)) {
        	list.addError("Percent","Percent must be numeric.");
        }
		return list;
	}
	
}
