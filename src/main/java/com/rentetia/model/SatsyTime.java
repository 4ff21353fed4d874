/*
 * Maps one SatsyTime row, keyed by oid or by satsy base, survey and mod number, to an object. The
 * web layer fills it from request parameters, checks it with edit, and stores it through an ejp
 * Database obtained from DataBaseUtil. Numeric and date setters come in pairs. The Integer or Date
 * form stores the value together with its display text. The String form parses user input and,
 * when the text is bad, keeps only the text so edit can report it. Each database method opens its
 * own Database and closes it in a finally block through closeDatabase, printing errors rather than
 * throwing them, so callers see failure only as null, false or a short list, and save gives no
 * sign at all.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class SatsyTime {
	public static String tableName = "SatsyTime";
	
	/* ELEMENTS */
	private Integer oid;        // oid
	private Integer satsyBase;  // satsy_base
	private String survey;      // survey
	private String modNbr;      // mod_nbr
	private Integer space;      // space
	private Integer percent;    // percent
	/**
	 * Holds the percent as the user typed it, or as setPercent(Integer) formatted it. It stays
	 * null until a percent setter runs, and edit skips its integer check while it is null.
	 */
	private String userPercent;
	private Date updateDate;    // update_date
	/**
	 * Holds updateDate as MM/dd/yyyy, or the raw text when setUpdateDate(String) could not parse
	 * the date. It is empty when no date is set and null until any update-date setter runs.
	 */
	private String userUpdateDate;
	
	/**
	 * New objects start with zeros and empty strings. Oid, updateDate and both user-text fields
	 * stay null until they are set.
	 */
	public SatsyTime() {
		satsyBase = 0;
		survey = "";
		modNbr = "";
		space = 0;
		percent = 0;
	}
	
	/**
	 * Copies only the key and data fields. Oid, updateDate and the user-text fields are left null,
	 * so the copy is not tied to the source row; copySurveyGroup uses this to build rows under
	 * another survey and then sets their date itself.
	 */
	public SatsyTime( SatsyTime oldSatsyTime ) {
		satsyBase = oldSatsyTime.getSatsyBase();
		survey = oldSatsyTime.getSurvey();
		modNbr = oldSatsyTime.getModNbr();
		space = oldSatsyTime.getSpace();
		percent = oldSatsyTime.getPercent();
	}
	
	
	/**********************************************************
	 * Get and Set methods
	 */
	
	// Get and set oid
	public Integer getOID() {
		return oid;
	}
	
	public void setOID( Integer oid ) {
		this.oid = oid;
	}
	
	/**
	 * Text that EditHelper does not accept as an integer gives oid 0 rather than null, which lets
	 * loadFromMap compare getOID() with 0 directly.
	 */
	public void setOID( String stringOID ) {
		if ( EditHelper.ifInteger( stringOID ) ) {
			this.oid = Integer.parseInt( stringOID );
		} else {
			this.oid = 0;
		}
	}
	
	// Get and set satsyBase
	public Integer getSatsyBase() {
		return satsyBase;
	}
	
	public void setSatsyBase( Integer satsyBase ) {
		this.satsyBase = satsyBase;
	}
	
	public void setSatsyBase( String stringSatsyBase ) {
		if ( EditHelper.ifInteger( stringSatsyBase ) ) {
			this.satsyBase = Integer.parseInt( stringSatsyBase );
		} else {
			this.satsyBase = 0;
		}
	}
	
	// Get and set survey
	public String getSurvey() {
		return survey;
	}
	
	public void setSurvey( String survey ) {
		// The argument is trimmed, so null input throws NullPointerException. Surrounding spaces
		// are dropped before edit compares the survey with "1" to "4".
		this.survey = survey.trim();
	}
	
	// Get and set modNbr
	public String getModNbr() {
		return modNbr;
	}
	
	/**
	 * Integer text is stored in EditHelper.formatInteger's two-wide form. Any other text becomes
	 * "00", which fails edit's 01 to 99 range check.
	 */
	public void setModNbr( String modNbr ) {
		if ( EditHelper.ifInteger( modNbr ) ) {
			this.modNbr = EditHelper.formatInteger( Integer.parseInt( modNbr ), 2 );
		} else {
			this.modNbr = "00";
		}
	}
	
	// Get and set space
	public Integer getSpace() {
		return space;
	}
	
	public void setSpace( Integer space ) {
		this.space = space;
	}
	
	public void setSpace( String stringSpace ) {
		if ( EditHelper.ifInteger( stringSpace ) ) {
			this.space = Integer.parseInt( stringSpace );
		} else {
			this.space = 0;
		}
	}
		
	// Get and set percent
	public Integer getPercent() {
		return percent;
	}
	
	public String getUserPercent() {
		return userPercent;
	}
	
	/**
	 * Keeps percent and userPercent in step; the text is EditHelper's three-wide form of the
	 * number.
	 */
	public void setPercent( Integer percent ) {
		this.percent = percent;
		this.userPercent = EditHelper.formatInteger( this.percent, 3 );
	}

	/**
	 * Handles three cases. Integer text goes through setPercent(Integer). Null or blank text sets
	 * 0. Any other text, such as "abc", is kept in userPercent while percent keeps its earlier
	 * value, so on a new object edit reports both that the percent must be specified and that it
	 * must be an integer.
	 */
	public void setPercent( String userPercent ) {
		if ( EditHelper.ifInteger( userPercent ) ) {
			setPercent(EditHelper.convertInteger( userPercent ) );
		} else if ( userPercent == null || userPercent.trim().equals("") ) {
			setPercent( new Integer( "0" ) );
		} else {
			this.userPercent = userPercent;
		}
	}

	// Get and Set updateDate
	public Date getUpdateDate() {
		return updateDate;
	}	

	public String getUserUpdateDate() {
		return this.userUpdateDate;
	}
	
	/**
	 * Both fields change together. A new SimpleDateFormat is built on each call, so no formatter
	 * is shared between threads.
	 */
	public void setUpdateDate( Date updateDate ) {
		this.updateDate = updateDate;
		if ( this.updateDate != null ) {
			SimpleDateFormat sdfOutput = new SimpleDateFormat( "MM/dd/yyyy" );
			this.userUpdateDate = sdfOutput.format( this.updateDate );
		} else {
			this.userUpdateDate = "";
		}
	}

	/**
	 * Follows the same three-way pattern as setPercent(String). A valid date replaces both fields,
	 * and null or blank text clears both through setUpdateDate(). Other text is kept only as
	 * userUpdateDate, with updateDate unchanged.
	 */
	public void setUpdateDate( String userUpdateDate ) {
		if ( EditHelper.ifDate( userUpdateDate ) ) {
			setUpdateDate(EditHelper.convertDate( userUpdateDate ) );
		} else if ( userUpdateDate == null || userUpdateDate.trim().equals("") ) {
			setUpdateDate();
		} else {
			this.userUpdateDate = userUpdateDate;
		}
	}
	
	/**
	 * Delegates to setUpdateDate(Date), so the display text is set along with the date.
	 */
	public void setUpdatedate( Date updateDate ) {
		setUpdateDate( updateDate );
	}
	
	/**
	 * Clears the date and sets the display text to empty rather than null.
	 */
	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}	
	
	/**********************************************************
	 * Load table
	 */
	
	// Close a Database if it was opened
	private static void closeDatabase( Database db ) {
		// Called from each finally block below. A failure while closing is printed and dropped, so
		// it cannot replace the method's own result or exception.
		if ( db != null ) {
			try {
				db.close();
			} catch ( Exception e ) {
				System.out.println( "SatsyTime.closeDatabase() Error: " + e.toString() + " " + e.getMessage() );
			}
		}
	}
	
	// Load an instance of satsyTime from oid
	public static SatsyTime load( int oid ) {
		// Returns the row with this oid, or null when no row matches or the query throws. Only the
		// first result is read.
		SatsyTime table = null;
		Database db = null;
		
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyTime> rs = db.queryObject( SatsyTime.class, "where :oid = ?", oid );
			if ( rs.hasNext() ) {
				table = rs.next();
			}
			
		} catch ( Exception e ) {
			System.out.println( "SatsyTime.load() Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
		
		return table;
	}
	
	// Load an instance of SatsyTime from satsy_base, survey, mod_nbr
	public static SatsyTime load( Integer satsyBase, String survey, String modNbr ) {
		// Finds a row by its three-part key. Matching is string equality, so modNbr must equal the
		// text that setModNbr stored. Returns null when nothing matches or the query fails.
		SatsyTime table = null;
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyTime> rs = db.queryObject( SatsyTime.class, "where :satsyBase = ? " +
																	"and :survey = ? " +
																	"and :modNbr = ? ",
																	satsyBase, survey, modNbr );
			if ( rs.hasNext() ) {
				table = rs.next();
			}
			
		} catch ( Exception e ) {
			System.out.println( "SatsyTime.load() Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
		
		return table;
		
	}
	
		/**********************************************************
	 * save method
	 */
	
	public void save() {
		// set the updated date	
		long systemDate = (new java.util.Date()).getTime();
		// The current time is stamped into updateDate before saving, so every call changes the
		// in-memory date, even when the write then fails.
		Date currentDate = new Date( systemDate );
		setUpdateDate( currentDate );
		
		Database db = null;

		try { 
			db = DataBaseUtil.getDBManager().getDatabase();
			// Errors are only printed and save returns nothing, so a caller cannot tell whether
			// the row was written.
			db.saveObject( this );

		} catch ( Exception e ) {
			System.out.println( "SatsyTime.save() Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
	}
	
	/**********************************************************
	 * copySurveyGroup method
	 */
	
	public static boolean copySurveyGroup( Integer satsyBaseOid, String fromSurvey, String toSurvey ) {
		// Stays true when the source survey has no rows, because the loop never runs; it turns
		// false only when an exception is caught.
		boolean result = true;
		
		// set the updated date	
		long systemDate = (new java.util.Date()).getTime();
		// One timestamp is taken before the loop, so every copy written by one call carries the
		// same update date.
		Date currentDate = new Date( systemDate );
		
		Database db = null;

		try { 
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyTime> resultTime = db.queryObject( SatsyTime.class, "where :satsyBase = ? and :survey = ?", satsyBaseOid, fromSurvey );
			if ( resultTime.hasNext() ) {
				// Rows saved before an exception stay written; this method does not undo them and
				// only returns false.
				for ( SatsyTime satsyTime : resultTime ) {
					SatsyTime newSatsyTime = new SatsyTime( satsyTime );
					newSatsyTime.setSurvey( toSurvey );
					newSatsyTime.setUpdateDate( currentDate );
					// need to save
					db.saveObject( newSatsyTime );
				}
			}

		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			result = false;
		} finally {
			closeDatabase( db );
		}
		
		return result;
	}
	
	/**********************************************************
	 * delete method
	 */
	
	public boolean delete() {
		boolean result = true;
		
		// An object with no oid, or with oid 0 as setOID(String) gives for bad text, returns false
		// without opening a database.
		if ( oid == null || oid == 0 ) {
			return false;
		}
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject( this );
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			result = false;
		} finally {
			closeDatabase( db );
		}
		
		return result;
	}
	
	/**********************************************************
	 * LOADALLSatsyPgms method
	 */
	
	public static Collection<SatsyTime> loadAllSatsyPgms() {
		// Collects every row. If iteration fails partway, the rows gathered so far are returned
		// rather than an empty list.
		Collection<SatsyTime> list = new LinkedList<SatsyTime>();
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyTime> result = db.queryObject( SatsyTime.class );
			for ( SatsyTime satsyTime : result ) {
				list.add( satsyTime );
			}
			
			return list;
		} catch ( Exception e) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
		
		return list;
	}
	
	/**********************************************************
	 * loadLimitSatsyPgms method using limit offset and number
	 */
	
	public static Collection<SatsyTime> loadSatsyPgms( int offset, int records ) {
		Collection<SatsyTime> list = new LinkedList<SatsyTime>();
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Builds the clause "limit offset,records" from the ints; for example, offset 20 and
			// records 10 give "limit 20,10", which skips 20 rows and returns at most 10. On
			// failure the rows gathered so far are returned.
			Result<SatsyTime> result = db.queryObject( SatsyTime.class, "limit " + offset + "," + records );
			for ( SatsyTime table : result ) {
				list.add( table );
			}
			
			return list;
		} catch ( Exception e) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
		
		return list;
		
	}
	
	/**********************************************************
	 * loadSatsyTimes method loading all times of a SatsyBase
	 */
	
	public static Collection<SatsyTime> loadSatsyTimes( SatsyBase base ) {
		Collection<SatsyTime> list = new LinkedList<SatsyTime>();
		
		Database db = null;
		try { 
			db = DataBaseUtil.getDBManager().getDatabase();
			// Matches the satsy_base column against base.getOID(). A null base throws inside the
			// try, so the error is printed and an empty list is returned.
			Result<SatsyTime> result = db.queryObject( SatsyTime.class, "where satsy_base =" + base.getOID() );
			for ( SatsyTime satsyTime : result ) {
				list.add( satsyTime );
			}
			
			return list;
		} catch ( Exception e) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
		} finally {
			closeDatabase( db );
		}
			
		return list;
	}
	
	/**********************************************************
	 * loadFromRequest method
	 */
	
	public static SatsyTime loadFromRequest( HttpServletRequest request ) {
		// Flattens the request parameters with HtmlHelper.RequestToMap and reads them with no
		// prefix.
		HashMap<String, String> params = HtmlHelper.RequestToMap( request );
		return loadFromMap( params );
	}
	
	/**********************************************************
	 * loadFromRequest method saving user entered data
	 */
	
	public static SatsyTime loadFromRequest( String prefix, HttpServletRequest request ) {
		// The prefix lets one form carry several records; with prefix "t1_", for example, fields
		// come from keys such as "t1_oid" and "t1_percent".
		HashMap<String, String> params = HtmlHelper.RequestToMap( request );
		return loadFromMap( prefix, params );
	}
	
	/**********************************************************
	 * loadFromMap takes a map and returns an instance of 
	 * SatsyTime using an empty prefix.
	 * This pull the fields from the Map parameter named
	 * (*, * = prefix)
	 *    oid
	 *    satsyBase
	 *    survey
	 *    modNbr
	 *    space
	 *    percent
	 *    updateDate
	 */
	
	public static SatsyTime loadFromMap( HashMap<String, String> map ) {
		return loadFromMap( "", map );	
	}
	
	/**********************************************************
	 * loadFromMap pulls the fields from the Map parameter named
	 * (*, * = prefix)
	 *    oid
	 *    satsyBase
	 *    survey
	 *    modNbr
	 *    space
	 *    percent
	 *    updateDate
	 */
	
	public static SatsyTime loadFromMap( String prefix, HashMap<String, String> map ) {
		SatsyTime table = new SatsyTime();
		
		table.setOID( map.get( prefix + "oid" ) );
		if ( table.getOID() > 0 ) {
			// Starting from the stored row lets absent keys keep their stored values. When load gives
			// null, no row has that oid and the new object is kept.
			SatsyTime stored = load( table.getOID() );
			if ( stored != null ) {
				table = stored;
			}
		}
		
		// A field is set only when its key is present. A key given with an empty value still
		// resets the field (a blank percent becomes 0), while a missing key leaves it as loaded.
		if ( map.containsKey( prefix + "satsyBase" ) ) {
			table.setSatsyBase( map.get( prefix + "satsyBase" ) );
		}
		
		if ( map.containsKey( prefix + "survey" ) ) {
			table.setSurvey( map.get( prefix + "survey" ) );
		}
		
		if ( map.containsKey( prefix + "modNbr" ) ) {
			table.setModNbr( map.get( prefix + "modNbr" ) );
		}
		
		if ( map.containsKey( prefix + "space" ) ) {
			table.setSpace( map.get( prefix + "space" ) );
		}
		
		if ( map.containsKey( prefix + "percent" ) ) {
			table.setPercent( map.get( prefix + "percent" ) );
		}
		
		if ( map.containsKey( prefix + "updateDate" ) ) {
			table.setUpdateDate( map.get( prefix + "updateDate" ) );
		}
		
		return table;
	} // End of loadFromMap

	/**********************************************************
	 * edit - validated data
	 */
	
	public ErrorList edit() {
		// Runs every check rather than stopping at the first failure, and each failed check adds
		// its own entry, so one field can get two messages.
		ErrorList list = new ErrorList();
		
		// check survey
		if ( ( ! survey.equals( "1" ) && ! survey.equals( "2" ) && ! survey.equals( "3" ) && ! survey.equals( "4" ) ) ) {
			// Uses an exact string match after the trim in setSurvey, so "1" passes but "01"
			// fails.
			list.addError( "Survey", "Satsy Time: Survey must be 1, 2, 3, or 4." );
		}
		
		// check mod number
		if ( ! EditHelper.ifInteger( modNbr ) ) {
			list.addError( "ModNbr", "Mod must be an integer." );
		}
		
		// Runs only when modNbr parses, so non-integer text gets just the message above, while a
		// stored "00" gets this range message.
		if ( EditHelper.ifInteger( modNbr ) && ( EditHelper.convertInteger( modNbr ) < 1 || EditHelper.convertInteger( modNbr ) > 99  ) ) {
			list.addError( "ModNbr", "Mod must be between 01 and 99." );
		}
		
		// check percent
		if ( percent > 100 ) {
			// Percent holds the last valid number, so these two checks see the old value whenever
			// userPercent holds rejected text.
			list.addError( "Percent", "Percent time at Mod can not exceed 100%." );
		}
		
		if ( percent == 0 ) {
			list.addError( "Percent", "Percent time at Mod must be specified." );
		}
		
		// Catches text that setPercent(String) could not parse. An object whose percent was never
		// set has a null userPercent and skips this check.
		if ( userPercent != null && ! EditHelper.ifInteger( userPercent ) ) {
			list.addError( "Percent", "Percent must be an integer." );
		}
		
		return list;
	}
	
}
