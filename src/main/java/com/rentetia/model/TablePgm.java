/*
 * Maps rows of the TablePgm database table to objects that an ejp Database reads, saves and
 * deletes. Each row holds year, fund, table, school and pgm, plus a percent and an update date.
 * Most fields have a typed setter and a String setter; the String forms parse form text and keep
 * text they cannot parse in userPercent or userUpdateDate so it can be shown again. Each static
 * method opens a Database from DataBaseUtil, runs an object query or a raw SQL statement, prints
 * any exception and closes the connection, reporting failure as false, null or an empty or partial
 * result. loadFromMap builds an object from request parameters, and edit and editRelational then
 * check it, the latter through the per-school percent total from loadPgmPercent.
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
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class TablePgm {

  public static String tableName = "TablePgm";

  /**
   * Stays null on a new object; setOID(String) stores 0 for text it rejects, and loadFromMap only
   * reads a stored row when the value is above 0.
   */
  private Integer oid;
  private String year = "";
  private String fund = "";
  /**
   * Zero in table, school or pgm means no value was given; the String setters produce 0 for bad
   * text, and edit reports 0 as a missing table or school.
   */
  private Integer table = 0; 
  private Integer school = 0; 
  private Integer pgm = 0;
  /**
   * After setPercent this holds one decimal place. userPercent mirrors it as text, except when
   * rejected input was kept there, in which case percent still holds its previous value.
   */
  private BigDecimal percent = BigDecimal.ZERO;
  private String userPercent;
  /**
   * userUpdateDate mirrors this field in MM/dd/yyyy form, or is empty when no date is set, or
   * holds rejected text unchanged.
   */
  private Date updateDate;
  private String userUpdateDate;
	
  // Default constructor 

  public TablePgm() {
  }
  
  /**
   * Copies the five key fields and percent only. oid stays null, both date fields stay unset and
   * userPercent stays null, because the BigDecimal field is assigned directly rather than through
   * setPercent.
   */
  public TablePgm( TablePgm oldTablePgm ) {
	  
	  this.year = oldTablePgm.getYear();
	  this.fund = oldTablePgm.getFund();
	  this.table = oldTablePgm.getTable();
	  this.school = oldTablePgm.getSchool();
	  this.pgm = oldTablePgm.getPgm();
	  this.percent = oldTablePgm.getPercent();
	  
  }

  public Integer getOID() {
    return oid;
  } 

  public void setOID( Integer oid ) {
    this.oid = oid;
  } 

  /**
   * Text that EditHelper.ifInteger rejects becomes 0 rather than null, so getOID() can be compared
   * with 0 without a null check afterwards.
   */
  public void setOID( String stringOID ) {
	if (EditHelper.ifInteger( stringOID )) {
		this.oid = Integer.parseInt( stringOID );
	} else { 
		this.oid = 0;
	}
  } 

  public String getYear() {
	return year;
  } 

  public void setYear( String year ) {
	this.year = year;
  } 
  
  public String getFund() {
	return fund;
  } 

  public void setFund( String fund ) {
	this.fund = fund;
  } 
  
  public Integer getTable() {
	  return table;
  } 

  public void setTable( Integer table ) {
	  this.table = table;
  } 

  /**
   * As with setOID(String), rejected text becomes 0, which edit then reports as a missing value;
   * the school and pgm setters below follow the same rule.
   */
  public void setTable( String stringTable ) {
	if (EditHelper.ifInteger( stringTable )) {
		this.table = Integer.parseInt( stringTable );
	} else { 
		this.table = 0;
	}
  } 

  public Integer getSchool() {
	return school;
  } 

  public void setSchool( Integer school ) {
	this.school = school;
  } 

  public void setSchool( String stringSchool ) {
	if (EditHelper.ifInteger( stringSchool )) {
		this.school = Integer.parseInt( stringSchool );
	} else { 
		this.school = 0;
	}
  } 

  public Integer getPgm() {
	return pgm;
  } 

  public void setPgm( Integer pgm ) {
	this.pgm = pgm;
  } 

  public void setPgm( String stringPgm ) {
	if (EditHelper.ifInteger( stringPgm )) {
		this.pgm = Integer.parseInt( stringPgm );
	} else { 
		this.pgm = 0;
	}
  } 

  public BigDecimal getPercent() {
	  return percent;
  } 

  public String getUserPercent() {
	  return userPercent;
  } 

  /**
   * Rounds half up to one decimal, so 12.35 becomes 12.4 and 12.34 becomes 12.3, then refreshes
   * userPercent so the text and the number agree. A null argument throws on setScale.
   */
  public void setPercent( BigDecimal percent ) {
	this.percent = percent.setScale( 1, BigDecimal.ROUND_HALF_UP );
	this.userPercent = this.percent.toString();
  } 

  /**
   * Handles three cases. Text EditHelper accepts goes through the BigDecimal setter and is
   * rounded. Null or blank text becomes zero, shown as "0.0". Any other text is kept only in
   * userPercent while percent keeps its earlier value, so "abc" on a new object leaves percent at
   * 0.
   */
  public void setPercent( String userPercent ) {
	if (EditHelper.ifBigDecimal( userPercent )) {
		setPercent( EditHelper.convertBigDecimal( userPercent ) );
	} else { 
		if ( userPercent == null || userPercent.trim().equals( "" ) ) {
			setPercent( new BigDecimal ("0") );
		} else {
			this.userPercent = userPercent;
		}
	}
  } 

  public Date getUpdateDate() {
	    return updateDate;
  } 

  public String getUserUpdateDate() {
	  return userUpdateDate;
  } 
  
  /**
   * A null date clears the display text to an empty string instead of formatting, so
   * userUpdateDate is never left holding an older date.
   */
  public void setUpdateDate( Date updateDate ) {
  	this.updateDate = updateDate;
  	if ( this.updateDate != null ) {
  		SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy"); // MM for month and mm for minutes
  		this.userUpdateDate = sdfOutput.format( this.updateDate );
  	} else {
  		this.userUpdateDate = "";
  	}
  } 

  /**
   * Follows the same three-case pattern as setPercent(String): a valid date is converted, null or
   * blank clears both fields through the no-argument setter, and other text is kept only for
   * display.
   */
  public void setUpdateDate( String stringUpdateDate ) {
  	if ( EditHelper.ifDate( stringUpdateDate) ) {
		setUpdateDate( EditHelper.convertDate( stringUpdateDate ) );
  	} else {
  		if ( stringUpdateDate == null || stringUpdateDate.trim().equals( "" ) ) {
  			setUpdateDate();
  		} else {
  			this.userUpdateDate = stringUpdateDate;
  		}
  	}
  } 
  
  public void setUpdatedate( Date updateDate ) {
  	setUpdateDate( updateDate );
  }

  public void setUpdateDate(){
  	updateDate = null;
  	userUpdateDate = "";
  } 

  /**
   * Returns the first object whose oid matches, or null when nothing matches or the query throws.
   * The finally block closes the connection on both paths.
   */
  public static TablePgm load( int oid ) {
    TablePgm table = null;
    Database db = null;
	try {
		db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> rs = db.queryObject( TablePgm.class, "where :oid = ?", new Object[] {oid} );
		if ( rs.hasNext() ) {
			table = rs.next();
		}
	} catch (Exception e) {
		System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
	} finally {
		DataBaseUtil.closeDatabase( db );
	}
	return table;
  } 

  /**
   * Stamps the current time into both date fields before saving, so each successful save records
   * when it happened. The connection is closed directly on success and through DataBaseUtil on
   * failure, which also returns false.
   */
  public boolean save() {
    boolean result = true;
	long systemDate = (new java.util.Date()).getTime();
	Date currentDate = new Date(systemDate);
	setUpdateDate( currentDate );
    Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
    	db.saveObject( this );		
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    return result;
  } 

  /**
   * One INSERT ... SELECT copies every row with the given year, fromFund and fromTable under
   * toFund and toTable, keeping school, pgm, percent and update_date. Parameters 1 and 2 fill the
   * SELECT list and 3 to 5 filter the source rows. It returns false when no row was copied as well
   * as on an exception.
   */
  public static boolean copyTableGroup( String year, String fromFund, Integer fromTable, String toFund, Integer toTable )  {
    boolean result = true;
	long systemDate = (new java.util.Date()).getTime();
	Date currentDate = new Date(systemDate);
    Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
        String sql = "INSERT INTO `TablePgm` (year, fund, TablePgm.table, school,pgm, percent, update_date) " +
      		  	      "SELECT year, ?, ?, school, pgm, percent, update_date " +
					  "FROM `TablePgm` " +
                      "where TablePgm.year = ? " +
        			  "and TablePgm.fund = ? " +
    	              "and TablePgm.table = ? ";
        PreparedStatement stmt = db.getConnection().prepareStatement( sql );
        // The inner finally closes the statement even if executeUpdate throws, before the outer
        // catch closes the database.
        try {
        	stmt.setString( 1, toFund );
        	stmt.setObject( 2, toTable );
        	stmt.setString( 3, year );
        	stmt.setString( 4, fromFund );
        	stmt.setObject( 5, fromTable );
        	int resultSet = stmt.executeUpdate();
        	if ( resultSet == 0 ) {
        		result = false;
        	}
        } finally {
        	stmt.close();
        }
        db.close();        
    } catch ( Exception e ) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    return result;
  } 

  /**
   * Returns true when at least one row exists for the year, table00001, school and pgm, whatever
   * its fund. An exception also yields false, which edit reports as an undefined School/Pgm.
   */
  public static boolean check00001( String year, Integer table00001, Integer school, Integer pgm ) {
	  boolean find = false;
	  Database db = null;
	  try {
		  db = DataBaseUtil.getDBManager().getDatabase();
		  Result<TablePgm> rs = db.queryObject( TablePgm.class, "where :year = ? and :table = ? and :school = ? and :pgm = ?", new Object[] {year, table00001, school, pgm} );
		  if ( rs.hasNext() ) {
			  find = true;
		  } 
		  db.close();
	  } catch (Exception e) {
		  System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		  DataBaseUtil.closeDatabase( db );
	  }
	  return find;
  } 

  /**
   * An existence test over year, table and school; like check00001, a query error reads as "not
   * found".
   */
  public static boolean checkDetail( String year, Integer table, Integer school ) {
	  boolean find = false;
	  Database db = null;
	  try {
		  db = DataBaseUtil.getDBManager().getDatabase();
		  Result<TablePgm> rs = db.queryObject( TablePgm.class, "where :year = ? and :table = ? and :school = ?", new Object[] {year, table, school} );
		  if ( rs.hasNext() ) {
			  find = true;
		  } 
		  db.close();
	  } catch (Exception e) {
		  System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		  DataBaseUtil.closeDatabase( db );
	  }
	  return find;
  } 

  /**
   * Same test without the school filter, so any row of that year and table counts.
   */
  public static boolean checkDetail( String year, Integer tableDetail ) {
	  boolean find = false;
	  Database db = null;
	  try {
		  db = DataBaseUtil.getDBManager().getDatabase();
		  Result<TablePgm> rs = db.queryObject( TablePgm.class, "where :year = ? and :table = ?", new Object[] {year, tableDetail} );
		  if ( rs.hasNext() ) {
			  find = true;
		  } 
		  db.close();
	  } catch (Exception e) {
		  System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		  DataBaseUtil.closeDatabase( db );
	  }
	  return find;
  } 

  public boolean delete() {
	boolean result = true;
	// Null or zero marks an object that was never read from a stored row, so there is nothing to delete.
	if ( oid == null || oid == 0 ) {
		return false;
	}
	Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();	
    	db.deleteObject( this );
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
	    result = false;
    }
    return result;
  } 

  /**
   * Deletes, one object at a time, every row of the given year whose table differs from the one
   * given; rows of other years are untouched. If a delete throws partway through, the rows already
   * deleted by the loop stay deleted and the method returns false.
   */
  public static boolean deleteTableExcept( String year, Integer table ) {
    boolean result = true;
    Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> resultPgm = db.queryObject( TablePgm.class, "where :year = ? and :table <> ?", new Object[] {year, table});
		if (resultPgm.hasNext()) {
			for ( TablePgm tablePgm : resultPgm ) {
		    	db.deleteObject( tablePgm );
			}
		}
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    return result;
  } 

  /**
   * Each matching row is deleted and then passed to TableSchool.cleanTable with its own year,
   * table and school. resultCount makes the method return false when nothing matched even without
   * an error, so three matching rows give true and none gives false.
   */
  public static boolean deleteTablePgm( String year, Integer table, Integer pgm ) {
	boolean result = true;
    Integer resultCount = 0;
	Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> resultPgm = db.queryObject( TablePgm.class, "where :year = ? and :table = ? and :pgm = ?", new Object[] {year, table, pgm} );
		if ( resultPgm.hasNext() ) {
			for ( TablePgm tablePgm : resultPgm ) {
				 db.deleteObject( tablePgm );
				 TableSchool.cleanTable( tablePgm.getYear(), tablePgm.getTable(), tablePgm.getSchool() );
				 resultCount++;
		    }
		}
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    if ( resultCount == 0 ) {
    	result = false;
    }
    return result;
  } 

  /**
   * Works like deleteTablePgm but matches school and pgm across all tables of the year. It has no
   * row count, so it returns true even when nothing matched.
   */
  public static boolean deleteSchoolPgm( String year, Integer school, Integer pgm ) {
	boolean result = true;
	Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> resultPgm = db.queryObject( TablePgm.class, "where :year = ? and :school = ? and :pgm = ?", new Object[] {year, school, pgm} );
		if ( resultPgm.hasNext() ) {
			for ( TablePgm tablePgm : resultPgm ) {
				 db.deleteObject( tablePgm );
				 TableSchool.cleanTable( tablePgm.getYear(), tablePgm.getTable(), tablePgm.getSchool() );
		    }
		}
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    return result;
  } 

  /**
   * A single DELETE removes the rows of that year and table across every fund. It returns false
   * when no row was deleted, unlike the fund-specific overload below.
   */
  public static boolean deleteTableGroup ( String year, Integer table ) {
    boolean result = true;
    Database db = null;
    try {
    	db = DataBaseUtil.getDBManager().getDatabase();
        String sql = "DELETE FROM `TablePgm` " +
                     "where TablePgm.year = ? " +
                     "and TablePgm.table = ? ";
        PreparedStatement stmt = db.getConnection().prepareStatement( sql );
        try {
        	stmt.setString( 1, year );
        	stmt.setObject( 2, table );
        	int resultSet = stmt.executeUpdate();
        	if ( resultSet == 0 ) {
        		result = false;
        	}
        } finally {
        	stmt.close();
        }
    	db.close();
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
        result = false;
    }
    return result;
  } 

  /**
   * Deletes object by object, also filtering by fund, and returns true even when no row matched.
   */
  public static boolean deleteTableGroup( String year, String fund, Integer table ) {
	  boolean result = true;
	  Database db = null;
	  try {
		  db = DataBaseUtil.getDBManager().getDatabase();
		  Result<TablePgm> resultPgm = db.queryObject( TablePgm.class, "where :year = ? and :fund = ? and :table = ?", new Object[] {year, fund, table} );
		  if (resultPgm.hasNext()) {
			  for ( TablePgm tablePgm : resultPgm ) {
				  db.deleteObject( tablePgm );
			  }
		  }
		  db.close();
	  } catch (Exception e) {
		  System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		  DataBaseUtil.closeDatabase( db );
		  result = false;
	  }
	  return result;
  } 

  public static Collection<TablePgm> loadTablePgms() {
    Collection<TablePgm> list = new LinkedList<TablePgm>();
	Database db = null;
	try {
    	db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> result = db.queryObject( TablePgm.class );
		for (TablePgm tablePgm : result) {
			list.add(tablePgm);
		}
		db.close();
		return list;
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
    }
    return list;
  } 

  /**
   * The string is passed as the query tail with no where clause, so "limit 20,10" skips 20 rows
   * and returns at most 10; no ordering is given.
   */
  public static Collection<TablePgm> loadTablePgms( int offset, int records ) {
    Collection<TablePgm> list = new LinkedList<TablePgm>();
	Database db = null;
	try {
		db = DataBaseUtil.getDBManager().getDatabase();
		Result<TablePgm> result = db.queryObject( TablePgm.class, "limit " + offset + "," + records, new Object[] {} );
		for (TablePgm table : result) {
			list.add(table);
		}
		db.close();
		return list;
    } catch (Exception e) {
    	System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
    	DataBaseUtil.closeDatabase( db );
    }
    return list;
  } 
  
  /**
   * The query fetches only oid and joins FEFP and School so the results come back ordered by
   * school id and then FEFP id. Each oid is then read in full through load, which opens its own
   * connection per row while this one stays open. Left joins keep rows whose school or pgm has no
   * match.
   */
  public static Collection<TablePgm> loadAllTablePgms( String year ) {
	Collection<TablePgm> list = new LinkedList<TablePgm>();
	Database db = null;
	PreparedStatement stmt = null;
	java.sql.ResultSet result = null;
	try {
		db = DataBaseUtil.getDBManager().getDatabase();
        String sql = "SELECT TablePgm.oid, TablePgm.year, TablePgm.school, TablePgm.pgm " +
					 "FROM `TablePgm` " +
					 "left join `FEFP` on (TablePgm.pgm = FEFP.oid) " +
					 "left join `School` on (TablePgm.school = School.oid) " +
		             "where TablePgm.year = ? " +
             	     "order by School.id, FEFP.id;";
        stmt = db.getConnection().prepareStatement( sql );
        stmt.setString( 1, year );
		result = stmt.executeQuery();
	    while (result.next()) {
			TablePgm tablePgm = TablePgm.load(result.getInt(1));
			if ( tablePgm != null ) {
				list.add(tablePgm);
			}
		}
	    return list;
	} catch (Exception e) {
	    System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
	} finally {
		// The finally block closes the result set, then the statement, then the database, and it
		// runs after the return in the try block too.
		try {
			if ( result != null ) {
				result.close();
			}
			if ( stmt != null ) {
				stmt.close();
			}
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		}
		DataBaseUtil.closeDatabase( db );
	}
	return list;
  }

  /**
   * Same as the year-only overload but limited to one table, whose number is appended to the SQL
   * text. A null table throws in toString; the exception is caught and an empty list is returned.
   */
  public static Collection<TablePgm> loadAllTablePgms( String year, Integer table ) {
	Collection<TablePgm> list = new LinkedList<TablePgm>();
	Database db = null;
	try {
		db = DataBaseUtil.getDBManager().getDatabase();
        String sql = "SELECT TablePgm.oid, TablePgm.year, TablePgm.school, TablePgm.pgm " +
					 "FROM `TablePgm` " +
					 "left join `FEFP` on (TablePgm.pgm = FEFP.oid) " +
					 "left join `School` on (TablePgm.school = School.oid) " +
		             "where TablePgm.year = ? " +
                     "and TablePgm.table =" + table.toString() + " " + 
             	     "order by School.id, FEFP.id;";
        PreparedStatement stmt = db.getConnection().prepareStatement( sql );
        stmt.setString( 1, year );
		java.sql.ResultSet result = stmt.executeQuery();
	    while (result.next()) {
			TablePgm tablePgm = TablePgm.load(result.getInt(1));
			if ( tablePgm != null ) {
				list.add(tablePgm);
			}
		}
		result.close();
		stmt.close();
		db.close();			      
	    return list;
	} catch (Exception e) {
	    System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
	    DataBaseUtil.closeDatabase( db );
	}
	return list;
  }
  
  /**
   * Sums percent over every stored row of the year, table and school, across all funds and pgms.
   * Rows of 40.0, 35.5 and 30.0 give 105.5, which editRelational flags. After an exception it
   * returns the sum reached so far.
   */
  public static BigDecimal loadPgmPercent( String year, Integer table, Integer school ) {
	  Collection<TablePgm> list = new LinkedList<TablePgm>();
	  BigDecimal totalPct = BigDecimal.ZERO;
	  Database db = null;
	  try {
		  db = DataBaseUtil.getDBManager().getDatabase();
		  Result<TablePgm> result = db.queryObject( TablePgm.class, "where :year = ? and :table = ? and :school = ?", new Object[] {year, table, school} );
		  for (TablePgm tablePgm : result) {
			  totalPct = totalPct.add(tablePgm.getPercent());
		  }
		  db.close();      
		  return totalPct;
	  } catch (Exception e) {
		  System.out.println("Error: " + e.toString() +  " " + e.getMessage() );
		  DataBaseUtil.closeDatabase( db );
	  }
	  return totalPct;
  } 

  public static TablePgm loadFromRequest(HttpServletRequest request) {
	    HashMap<String, String> map = HtmlHelper.RequestToMap( request );
	    return loadFromMap(map);
  }

  /**
   * The prefix lets several objects share one form; with prefix "row1_" the keys read are
   * "row1_oid", "row1_percent" and so on.
   */
  public static TablePgm loadFromRequest(String prefix, HttpServletRequest request) {
	    HashMap<String, String> map = HtmlHelper.RequestToMap( request );
	    return loadFromMap( prefix, map );
  }

  public static TablePgm loadFromMap(HashMap<String, String> map) {
	    return loadFromMap( "", map );
  }

  public static TablePgm loadFromMap(String prefix, HashMap<String, String> map) {
	    TablePgm table = new TablePgm();
		// setOID(String) always stores a number, 0 for a missing or non-numeric value, so the
		// comparison below cannot meet a null.
		table.setOID( map.get( prefix + "oid" ) );
		// A positive oid starts from the stored row when it loads. After that, only keys present in the map
		// overwrite fields, so absent keys keep the stored or default values.
		if ( table.getOID() > 0 ) {
			TablePgm stored = TablePgm.load( table.getOID() );
			if ( stored != null ) {
				table = stored;
			}
		}
		if ( map.containsKey( prefix + "year" ) ) {
			table.setYear( map.get( prefix + "year" ) );
		}
		if ( map.containsKey( prefix + "fund" ) ) {
			table.setFund( map.get( prefix + "fund" ) );
		}
		if ( map.containsKey( prefix + "table" ) ) {
			table.setTable( map.get( prefix + "table" ) );
		}
		if ( map.containsKey( prefix + "school" ) ) {
			table.setSchool( map.get( prefix + "school" ) );
		}
		if ( map.containsKey( prefix + "pgm" ) ) {
			table.setPgm( map.get( prefix + "pgm" ) );
		}
		// Percent goes through the String setter, so bad text stays in userPercent for redisplay
		// while percent keeps the stored or default value that edit checks.
		if ( map.containsKey( prefix + "percent" ) ) {
			table.setPercent( map.get( prefix + "percent" ) );
		}
		if ( map.containsKey( prefix + "updateDate" ) ) {
			table.setUpdateDate( map.get( prefix + "updateDate" ) );
		}
		return( table );
	 }

  // The edit() method checks field values and returns a list with the possible error messages
  public ErrorList edit( Integer table00001 ) {
	ErrorList list = new ErrorList();
    // A table of 0 is reported as missing; any other value must exist in CodeTable.
    if ( table == 0 ) {
        list.addError("Table", "Table is required." );
    }
    if ( table != 0 ) {
    	CodeTable codeTable = CodeTable.load( table );
    	if ( codeTable == null) {
    	    list.addError("Table", "Table not defined." );
    	}
    } 
	// Integer.equals compares values. A row outside table00001 must have a matching year, school
	// and pgm row in table00001; a row in table00001 itself skips this check.
	if ( !table.equals( table00001 ) ) {
		if ( !check00001( year, table00001, school, pgm ) ) {
			list.addError("Pgm", "School/Pgm not defined in Table 00001." );
		}
	}
    if ( school == 0 ) {
	    list.addError("School", "School is required." );
	}
	if ( school != 0 ) {
		School schoolLoad = School.load( school ); 
		if ( schoolLoad == null ) {
			   list.addError("School", "School not defined." );
		}
	    // A school whose charter flag is "Y" after trimming is rejected even though it exists.
	    if ( schoolLoad != null && schoolLoad.getCharter().trim().equals( "Y" ) ) {
			   list.addError("School", "School can not be a Charter." );
		}
	} 
	// compareTo returning 1 means strictly greater and ignores scale, so 100.0 passes and 100.1
	// fails.
	if ( percent.compareTo( new BigDecimal( "100.00" ) ) == 1 ) {
		list.addError("Percent", "Program percent participation can not exceed 100%." );
	}
    return list;
  }

  // The editRelational() method checks the relational fields values and returns a list with the possible error messages
  public static ErrorList editRelational( String year, Integer table, Integer school ) {
	ErrorList list = new ErrorList();
	// A placeholder School with id "Unknown" is used only so the error message has a name to show.
	School schoolDesc = School.load( school );
	if ( schoolDesc == null ) {
		schoolDesc = new School();
		schoolDesc.setId( "Unknown" );
	}
	// The total comes from stored rows only, so changes not yet saved are not part of it.
	BigDecimal totalPct = TablePgm.loadPgmPercent( year, table, school );
	if ( totalPct.compareTo( new BigDecimal( "100.00" ) ) == 1 ) {
		list.addError("School", "Program percent totals for school " + schoolDesc.getId() + " exceed 100%." );
	}
	return list;
  }

}
