/*
 * Maps one SatsyWork row to an object. The web layer fills it from request parameters, checks it
 * with edit, and stores, deletes or lists it through an ejp Database from DataBaseUtil. The sqft
 * and fte fields each pair a number with a user-text field. The typed setter formats the number;
 * the String setter parses input and, when the text is bad, keeps only the text so edit can reject
 * it. Each database method closes its Database straight after the work, or on an exception prints
 * it and closes through DataBaseUtil.closeDatabase instead of rethrowing. deleteAllYear clears
 * rows by year, alone or together with k12, in one statement.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class SatsyWork {
	public static String tableName = "SatsyWork";
	
	/* ELEMENTS */
    private Integer oid;            // oid
    private String year;            // year
    private String survey;          // survey
    private Integer schoolId;       // school_id
    private String course;          // course
    private String section;         // section
    private String employeeId;      // employee_id
    private Integer pgm;            // pgm
    private String lastName;        // last_name
    private String firstName;       // first_name
    private String middleName;      // middle_name
    private Integer fromPeriod;     // from_period
    private Integer toPeriod; 		// to_period
    private String k12;				// k12
    private Integer count;          // count
    private Integer sqft;           // sqft
    /**
     * Holds the text behind sqft: EditHelper's five-wide form after setSqft(Integer), or the raw
     * input when setSqft(String) could not parse it.
     */
    private String userSqft;
    private Integer minsWeek;       // minutes_week
    private BigDecimal fte;         // fte
    /**
     * Holds the text behind fte: the four-decimal number after setFte(BigDecimal), or the raw
     * input that setFte(String) rejected. Edit checks this text.
     */
    private String userFte;
    /**
     * The constructor leaves this null, and loadFromMap never reads it.
     */
    private String classIdNbr;

	
	/**
	 * Every field except oid and classIdNbr starts as zero or empty text, so on a new object edit
	 * can call isEmpty and trim on its string fields without null checks.
	 */
	public SatsyWork() {
		year = "";
		survey = "";
		schoolId = 0;
		course = "";
		section = "";
		employeeId = "";
		pgm = 0;
		lastName = "";
		firstName = "";
		middleName = "";
		fromPeriod = 0;
		toPeriod = 0;
		k12 = "";
		count = 0;
		sqft = 0;
		userSqft = "";
		minsWeek = 0;
		fte = BigDecimal.ZERO;		
		userFte = "";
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
	 * Text that EditHelper does not accept as an integer gives oid 0 rather than null, so
	 * loadFromMap can compare getOID() with 0 directly.
	 */
	public void setOID( String stringOID ) {
		if ( EditHelper.ifInteger( stringOID ) ) {
			this.oid = Integer.parseInt( stringOID );
		} else {
			this.oid = 0;
		}
	}
	
	// Get and set year
	public String getYear() {
		return year;
	}
	
	public void setYear( String year ) {
		this.year = year;
	}
		
	// Get and set survey
	public String getSurvey() {
		return survey;
	}
	
	public void setSurvey( String survey ) {
		// Stored as given, without the trim that SatsyTime.setSurvey applies, and not checked by
		// edit.
		this.survey = survey;
	}
		
	// Get and set schoolId
	public Integer getSchoolId() {
		return schoolId;
	}
	
	public void setSchoolId( Integer schoolId ) {
		this.schoolId = schoolId;
	}
	
	/**
	 * Like the other String setters for Integer fields, this turns bad text into 0 rather than
	 * null.
	 */
	public void setSchoolId( String stringSchoolId ) {
		if ( EditHelper.ifInteger( stringSchoolId ) ) {
			this.schoolId = Integer.parseInt( stringSchoolId );
		} else {
			this.schoolId = 0;
		}
	}
		
	// Get and set course
	public String getCourse() {
		return course;
	}
	
	public void setCourse( String course ) {
		this.course = course;
	}
		
	// Get and set section
	public String getSection() {
		return section;
	}
	
	public void setSection( String section ) {
		this.section = section;
	}
		
	// Get and set employeeId
	public String getEmployeeId() {
		return employeeId;
	}
	
	public void setEmployeeId( String employeeId ) {
		this.employeeId = employeeId;
	}
		
	// Get and set pgm
	public Integer getPgm() {
		return pgm;
	}
	
	public void setPgm( Integer pgm ) {
		this.pgm = pgm;
	}
	
	public void setPgm( String stringPgm ) {
		if ( EditHelper.ifInteger( stringPgm ) ) {
			this.pgm = Integer.parseInt( stringPgm );
		} else {
			this.pgm = 0;
		}
	}
		
	// Get and set lastName
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName( String lastName ) {
		this.lastName = lastName;
	}
		
	// Get and set firstName
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName( String firstName ) {
		this.firstName = firstName;
	}
		
	// Get and set middleName
	public String getMiddleName() {
		return middleName;
	}
	
	public void setMiddleName( String middleName ) {
		this.middleName = middleName;
	}
		
	// Get and set fromPeriod
	public Integer getFromPeriod() {
		return fromPeriod;
	}
	
	public void setFromPeriod( Integer fromPeriod ) {
		this.fromPeriod = fromPeriod;
	}
	
	public void setFromPeriod( String stringFromPeriod ) {
		if ( EditHelper.ifInteger( stringFromPeriod ) ) {
			this.fromPeriod = Integer.parseInt( stringFromPeriod );
		} else {
			this.fromPeriod = 0;
		}
	}
		
	// Get and set toPeriod
	public Integer getToPeriod() {
		return toPeriod;
	}
	
	public void setToPeriod( Integer toPeriod ) {
		this.toPeriod = toPeriod;
	}
	
	public void setToPeriod( String stringToPeriod ) {
		if ( EditHelper.ifInteger( stringToPeriod ) ) {
			this.toPeriod = Integer.parseInt( stringToPeriod );
		} else {
			this.toPeriod = 0;
		}
	}
		
	// Get and set K12
	public String getK12() {
		return k12;
	}
	
	public void setK12( String k12 ) {
		this.k12 = k12;
	}
	
	// Get and set count
	public Integer getCount() {
		return count;
	}
	
	public void setCount( Integer count ) {
		this.count = count;
	}
	
	public void setCount( String stringCount ) {
		if ( EditHelper.ifInteger( stringCount ) ) {
			this.count = Integer.parseInt( stringCount );
		} else {
			this.count = 0;
		}
	}
		
	// Get and set sqft
	public Integer getSqft() {
		return sqft;
	}
	
	public String getUserSqft() {
		return userSqft;
	}
	
	/**
	 * Keeps sqft and userSqft in step; userSqft is EditHelper's five-wide form of the number.
	 */
	public void setSqft( Integer sqft ) {
		this.sqft = sqft;
		this.userSqft = EditHelper.formatInteger( this.sqft, 5 );
	}
	
	/**
	 * Integer text sets both fields, and null or blank text sets 0. Other text, such as "12a", is
	 * kept only in userSqft so edit reports it, while sqft keeps its last value.
	 */
	public void setSqft( String userSqft ) {
		if ( EditHelper.ifInteger( userSqft ) ) {
			setSqft(EditHelper.convertInteger( userSqft ) );
		} else if ( userSqft == null || userSqft.trim().equals("") ) {
			setSqft( new Integer( "0" ) );
		} else {
			this.userSqft = userSqft;
		}
	}
			
	// Get and set minsWeek
	public Integer getMinsWeek() {
		return minsWeek;
	}
	
	public void setMinsWeek( Integer minsWeek ) {
		this.minsWeek = minsWeek;
	}
	
	public void setMinsWeek( String stringMinsWeek ) {
		if ( EditHelper.ifInteger( stringMinsWeek ) ) {
			this.minsWeek = Integer.parseInt( stringMinsWeek );
		} else {
			this.minsWeek = 0;
		}
	}
		
	// Get and set fte
	public BigDecimal getFte() {
		return fte;
	}
	
	public String getUserFte() {
		return userFte;
	}
	
	public void setFte( BigDecimal fte ) {
		// Rounds to four decimals, half up: 0.12345 becomes 0.1235 with userFte "0.1235", and 2
		// becomes 2.0000. A null argument throws NullPointerException.
		this.fte = fte.setScale( 4, BigDecimal.ROUND_HALF_UP );
		this.userFte = this.fte.toString();
	}
	
	public void setFte( String userFte ) {
		// Numeric text goes through setFte(BigDecimal), and null or blank text gives 0.0000.
		// Non-numeric text is kept only in userFte, with fte unchanged.
		if ( EditHelper.ifBigDecimal( userFte ) ) {
			setFte(EditHelper.convertBigDecimal( userFte ) );
		} else if ( userFte == null || userFte.trim().equals("") ) {
			setFte( new BigDecimal( "0" ) );
		} else {
			this.userFte = userFte;
		}
	}
	
	// Get and set classIdNbr
	public String getClassIdNbr() {
		return classIdNbr;
	}
	
	public void setClassIdNbr( String classIdNbr ) {
		this.classIdNbr = classIdNbr;
	}
	
	/**********************************************************
	 * Load table
	 */
	
	// Load an instance of SatsyWork from oid
	public static SatsyWork load( int oid ) {
		// Returns the first row with this oid, or null when an exception is caught.
		SatsyWork table = null;
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyWork> rs = db.queryObject( SatsyWork.class, "where :oid = ?", oid );
			table = rs.next();
			
			// Closes the database on success; if any earlier step throws, the catch closes it
			// through DataBaseUtil instead.
			db.close();
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
		}
		
		return table;
	}
	
	/**********************************************************
	 * save method
	 */
	
	public void save() {
		// Unlike SatsyTime.save, this stamps no update date. Errors are only printed, and the
		// caller gets no result.
		Database db = null;

		try { 
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject( this );
			db.close();

		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
		}
		
	}
	
	/**********************************************************
	 * delete method
	 */
	
	public boolean delete() {
		boolean result = true;
		
		// An object with no oid, or with oid 0 from unparseable text, returns false before any
		// database work.
		if ( oid == null || oid == 0 ) {
			return false;
		}
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject( this );
			db.close();
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
			result = false;
		}
		
		return result;
	}
	
	/**********************************************************
	 * deleteAllYear method deleting all rows of a year
	 */
	
	public static void deleteAllYear( String year ) {
		// Removes every row of the year in one statement, with the year bound as a parameter.
		// Nothing reports how many rows were deleted or whether the delete failed.
		Database db = null;
		
		try { 
			db = DataBaseUtil.getDBManager().getDatabase();

			db.executeUpdate( "delete from SatsyWork where year = ?", year );

			db.close();
			
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
		}
	}
	
	/**********************************************************
	 * deleteAllYear method deleting all rows of a year and k12
	 */
	
	public static void deleteAllYear( String year, String k12 ) {
		// Deletes only the rows whose year and k12 both match.
		Database db = null;
		
		try { 
			db = DataBaseUtil.getDBManager().getDatabase();

			db.executeUpdate( "delete from SatsyWork where year = ? and k12= ?", year, k12 );

			db.close();
			
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
		}
	}
	
	/**********************************************************
	 * loadAllSatsyBases method
	 */
	
	public static Collection<SatsyWork> loadAllSatsyBases() {
		// On failure the rows gathered before the exception are still returned, unlike
		// loadSatsyBases, which clears them.
		Collection<SatsyWork> list = new LinkedList<SatsyWork>();
		
		Database db = null;
		try { 
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<SatsyWork> result = db.queryObject( SatsyWork.class );
			for ( SatsyWork satsyWork : result ) {
				list.add( satsyWork );
			}
			
			db.close();
			
			return list;
		} catch ( Exception e) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
		}
			
		return list;
	}
	
	/**********************************************************
	 * loadLimitSatsyBases method using limit offset and number
	 */
	
	public static Collection<SatsyWork> loadSatsyBases( int offset, int records ) {
		Collection<SatsyWork> list = new LinkedList<SatsyWork>();
		
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Builds the clause "limit offset,records" from the ints; for example, offset 0 and
			// records 25 give "limit 0,25", the first 25 rows.
			Result<SatsyWork> result = db.queryObject( SatsyWork.class, "limit " + offset + "," + records );
			for ( SatsyWork table : result ) {
				list.add( table );
			}
			
			db.close();
			
			return list;
		} catch ( Exception e ) {
			System.out.println( "Error: " + e.toString() + " " + e.getMessage() );
			DataBaseUtil.closeDatabase( db );
			// Clearing the list makes a failure return an empty list rather than a partial page.
			list.clear();
		}
	
		return list;
		
	}	
	
	/**********************************************************
	 * loadFromRequest method
	 */
	
	public static SatsyWork loadFromRequest( HttpServletRequest request ) {
		// Reads the flattened request parameters with no prefix.
		HashMap<String, String> params = HtmlHelper.RequestToMap( request );
		return loadFromMap( params );
	}
	
	/**********************************************************
	 * loadFromMap pulls the fields from the Map parameter
	 * 	oid             oid
	 *  year;           year
	 *  survey;         survey
	 *  schoolId		school_id
	 *  course;         course
	 *  section;        section
	 *  employeeId;     employee_id
	 *  pgm;            pgm
	 *  lastName;       last_name
	 *  firstName;      first_name
	 *  middleName;     middle_name
	 *  fromPeriod;     from_period
	 *  toPeriod; 		to_period
	 *  count;          count
	 *  sqft;           sqft
	 *  minsWeek;       minutes_week
	 *  fte;            fte
	 */
	
	public static SatsyWork loadFromMap( HashMap<String, String> map ) {
		// Reads keys with no name prefix. A positive oid starts from the row returned by load, when found.
		SatsyWork table = new SatsyWork();
		
		table.setOID( map.get("oid") );
		if ( table.getOID() > 0 ) {
			SatsyWork loaded = load( table.getOID() );
			if ( loaded != null ) {
				table = loaded;
			}
		}
		
		// Fields change only when an employeeId value is present. All listed fields are then
		// overwritten together, so a key missing from the map sets its String field to null
		// instead of keeping the loaded value. The k12 and classIdNbr fields are never touched
		// here.
		if ( map.get( "employeeId" ) != null ) {
			table.setYear( map.get( "year" ) );
			table.setSurvey( map.get( "survey" ) );
			table.setSchoolId( map.get( "schoolId" ) );
			table.setCourse( map.get( "course" ) );
			table.setSection( map.get( "section" ) );
			table.setEmployeeId( map.get( "employeeId" ) );
			table.setPgm( map.get( "pgm" ) );
			table.setLastName( map.get( "lastName" ) );
			table.setFirstName( map.get( "firstName" ) );
			table.setMiddleName( map.get( "middleName" ) );
			table.setFromPeriod( map.get( "fromPeriod" ) );
			table.setToPeriod( map.get( "toPeriod" ) );
			table.setCount( map.get( "count" ) );
			// Sqft and fte go through their String setters, so rejected text survives in userSqft
			// and userFte for edit to report.
			table.setSqft( map.get( "sqft" ) );
			table.setMinsWeek( map.get( "minsWeek" ) );
			table.setFte( map.get( "fte" ) );
		}
			
		return table;
	} // end of loadFromMap
	
	
	/**********************************************************
	 * edit - validated data
	 */
	
	public ErrorList edit() {
		// Runs every check and adds one entry, keyed by field name, for each failure.
		ErrorList list = new ErrorList();
		
		// Only zero-length text fails here, because isEmpty does not trim.
		if ( employeeId.isEmpty() ) {
			list.addError( "EmployeeId", "Employee Id is required." );
		}
		
		if ( lastName.isEmpty() ) {
			list.addError( "LastName", "Last name is required." );
		}
		
		if ( firstName.isEmpty() ) {
			list.addError( "FirstName", "First name is required." );
		}
	
		// Empty text, as on a new object, passes. Non-blank text that EditHelper cannot read as a
		// decimal, such as "1.5x", fails.
		if ( ! EditHelper.ifBigDecimal( userFte ) && ! userFte.trim().equals("") ) {
			list.addError( "Fte", "FTE must be numeric." );
		}
		
		// Empty text passes. Any other text that EditHelper rejects as an integer, such as "12a"
		// kept by setSqft(String), fails.
		if ( ! EditHelper.ifInteger( userSqft ) && ! userSqft.trim().equals("") ) {
			list.addError( "Sqft", "Square footage must be numeric." );
		}
		
		return list;
	}
}
