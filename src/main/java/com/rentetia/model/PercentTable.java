/*
 * Represents one PercentTable row, keyed by year, fund, table, school and program, holding
 * program-level and overall staff, space and FTE figures. Each figure is kept twice: as a
 * BigDecimal and as the text shown to the user. Static methods read, write and delete rows through
 * an ejp Database obtained from DataBaseUtil; each call opens its own Database and closes it in a
 * finally block. Failures are printed and turned into null, empty or false results rather than
 * thrown. loadFromRequest and loadFromMap build or update an instance from submitted form values,
 * and edit() checks its table and school references without storing anything.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class PercentTable {

	public static String tableName = "PercentTable";
	private Integer oid;
	private String year;
	private String fund;
	private Integer table;
	private Integer school;
	private Integer pgm;

	/**
	 * Each numeric figure pairs a BigDecimal with a user text field; the BigDecimal setter keeps
	 * both in step, while the String setter can leave rejected input in the text field and the old
	 * number in the BigDecimal.
	 */
	private BigDecimal pgmStaff;
	private String userPgmStaff;
	private BigDecimal pgmSpace;
	private String userPgmSpace;
	private BigDecimal pgmFte;
	private String userPgmFte;
	
	private BigDecimal allStaff;
	private String userAllStaff;
	private BigDecimal allSpace;
	private String userAllSpace;
	private BigDecimal allFte;
	private String userAllFte;
	
	/**
	 * The date is stored as java.sql.Date; userUpdateDate holds it as MM/dd/yyyy text, or raw
	 * rejected input.
	 */
	private java.sql.Date updateDate;
	private String userUpdateDate;

	/**
	 * Leaves oid and every user text field null until a setter runs; delete() treats the null oid
	 * as an unsaved record.
	 */
	public PercentTable() {
          this.year = "";
          this.fund = "";
          this.table = 0;
          this.school = 0;
          this.pgm = 0;
          this.pgmStaff = BigDecimal.ZERO;
          this.pgmSpace = BigDecimal.ZERO;
          this.pgmFte = BigDecimal.ZERO;
          this.allStaff = BigDecimal.ZERO;
          this.allSpace = BigDecimal.ZERO;
          this.allFte = BigDecimal.ZERO;
          this.updateDate = null;
    }

    /**
     * Copies the key and the numeric values but not oid, updateDate or any user text field, so the
     * copy starts with a null oid and null display strings. The BigDecimal references are shared,
     * which is harmless because BigDecimal is immutable.
     */
    public PercentTable(PercentTable oldPercentTable) {
          this.year = oldPercentTable.getYear();
          this.fund = oldPercentTable.getFund();
          this.table = oldPercentTable.getTable();
          this.school = oldPercentTable.getSchool();
          this.pgm = oldPercentTable.getPgm();
          this.pgmStaff = oldPercentTable.getPgmStaff();
          this.pgmSpace = oldPercentTable.getPgmSpace();
          this.pgmFte = oldPercentTable.getPgmFte();
          this.allStaff = oldPercentTable.getAllStaff();
          this.allSpace = oldPercentTable.getAllSpace();
          this.allFte = oldPercentTable.getAllFte();
    }
    
  public Integer getOID() {
          return this.oid;
  }
  
  public void setOID(Integer oid) {
          this.oid = oid;
  }
  
  /**
   * Text that EditHelper.ifInteger rejects becomes 0 rather than null, so getOID() is never null
   * after this overload; loadFromMap relies on that when it compares the oid with zero.
   */
  public void setOID(String stringOID) {
          if (EditHelper.ifInteger(stringOID)) {
              this.oid = Integer.parseInt(stringOID);
          } else {
              this.oid = 0;
          }
  }
  
  public String getYear() {
          return this.year;
  }
  
  public void setYear(String year) {
          this.year = year;
  }

  public String getFund() {
          return this.fund;
  }
  
  public void setFund(String fund) {
       this.fund = fund;
   }
  
  public Integer getTable() {
          return this.table;
  }
  
  public void setTable(Integer table) {
       this.table = table;
  }

  /**
   * The same rule applies as for setOID(String): unparseable text stores 0, which edit() later
   * reports as a missing table.
   */
  public void setTable(String stringTable) {
          if (EditHelper.ifInteger(stringTable)) {
              this.table = Integer.parseInt(stringTable);
          } else {
              this.table = 0;
          }
  }

  public Integer getSchool() {
          return this.school;
  }

  public void setSchool(Integer school) {
       this.school = school;
  }
  
  public void setSchool(String stringSchool) {
          if (EditHelper.ifInteger(stringSchool)) {
              this.school = Integer.parseInt(stringSchool);
          } else {
              this.school = 0;
          }
  }

  public Integer getPgm() {
          return this.pgm;
  }

  public void setPgm(Integer pgm) {
       this.pgm = pgm;
  }

  public void setPgm(String stringPgm) {
          if (EditHelper.ifInteger(stringPgm)) {
              this.pgm = Integer.parseInt(stringPgm);
          } else {
              this.pgm = 0;
          }
  }

  public BigDecimal getPgmStaff() {
          return this.pgmStaff;
  }

  public String getUserPgmStaff() {
          return this.userPgmStaff;
  }
  
  /**
   * Scale 8 with rounding mode 4 (ROUND_HALF_UP) normalises every value. For example, 0.123456789
   * becomes 0.12345679, and 1 becomes 1.00000000, which is also the text stored in userPgmStaff. A
   * null argument throws a NullPointerException.
   */
  public void setPgmStaff(BigDecimal pgmStaff) {
       this.pgmStaff = pgmStaff.setScale(8, 4);
       this.userPgmStaff = this.pgmStaff.toString();
  }

  /**
   * Has three outcomes. Valid numeric text is parsed and scaled. Null or blank text stores zero.
   * Any other text is kept verbatim in userPgmStaff while pgmStaff keeps its previous value. For
   * example, with pgmStaff at 0.50000000, the input "abc" leaves pgmStaff unchanged and
   * userPgmStaff set to "abc".
   */
  public void setPgmStaff(String userPgmStaff) {
          if (EditHelper.ifBigDecimal(userPgmStaff)) {
              this.setPgmStaff(EditHelper.convertBigDecimal(userPgmStaff));
          } else if ((userPgmStaff == null) || (userPgmStaff.trim().equals(""))) {
            this.setPgmStaff(new BigDecimal("0"));
          } else {
            this.userPgmStaff = userPgmStaff;
          }
  }
  
  public BigDecimal getPgmSpace() {
          return this.pgmSpace;
  }

  public String getUserPgmSpace() {
          return this.userPgmSpace;
  }
  
  public void setPgmSpace(BigDecimal pgmSpace) {
       this.pgmSpace = pgmSpace.setScale(8, 4);
       this.userPgmSpace = this.pgmSpace.toString();
  }

  /**
   * The rules match setPgmStaff(String): invalid text is kept only in userPgmSpace and pgmSpace is
   * not touched.
   */
  public void setPgmSpace(String userPgmSpace) {
          if (EditHelper.ifBigDecimal(userPgmSpace)) {
              this.setPgmSpace(EditHelper.convertBigDecimal(userPgmSpace));
          } else if ((userPgmSpace == null) || (userPgmSpace.trim().equals(""))) {
            this.setPgmSpace(new BigDecimal("0"));
          } else {
            this.userPgmSpace = userPgmSpace;
          }
  }
  
  public BigDecimal getPgmFte() {
          return this.pgmFte;
  }

  public String getUserPgmFte() {
          return this.userPgmFte;
  }
  
  public void setPgmFte(BigDecimal pgmFte) {
       this.pgmFte = pgmFte.setScale(8, 4);
       this.userPgmFte = this.pgmFte.toString();
  }

  /**
   * The rules match setPgmStaff(String): blank input becomes 0.00000000 and invalid text is held
   * only in userPgmFte.
   */
  public void setPgmFte(String userPgmFte) {
          if (EditHelper.ifBigDecimal(userPgmFte)) {
              this.setPgmFte(EditHelper.convertBigDecimal(userPgmFte));
          } else if ((userPgmFte == null) || (userPgmFte.trim().equals(""))) {
            this.setPgmFte(new BigDecimal("0"));
          } else {
            this.userPgmFte = userPgmFte;
          }
  }

  public BigDecimal getAllStaff() {
          return this.allStaff;
  }

  public String getUserAllStaff() {
          return this.userAllStaff;
  }
  
  public void setAllStaff(BigDecimal allStaff) {
       this.allStaff = allStaff.setScale(8, 4);
       this.userAllStaff = this.allStaff.toString();
  }

  /**
   * The rules match setPgmStaff(String), applied to the overall staff figure.
   */
  public void setAllStaff(String userAllStaff) {
          if (EditHelper.ifBigDecimal(userAllStaff)) {
              this.setAllStaff(EditHelper.convertBigDecimal(userAllStaff));
          } else if ((userAllStaff == null) || (userAllStaff.trim().equals(""))) {
            this.setAllStaff(new BigDecimal("0"));
          } else {
            this.userAllStaff = userAllStaff;
          }
  }
  
  public BigDecimal getAllSpace() {
          return this.allSpace;
  }

  public String getUserAllSpace() {
          return this.userAllSpace;
  }
  
  public void setAllSpace(BigDecimal allSpace) {
       this.allSpace = allSpace.setScale(8, 4);
       this.userAllSpace = this.allSpace.toString();
  }

  /**
   * The rules match setPgmStaff(String), applied to the overall space figure.
   */
  public void setAllSpace(String userAllSpace) {
          if (EditHelper.ifBigDecimal(userAllSpace)) {
              this.setAllSpace(EditHelper.convertBigDecimal(userAllSpace));
          } else if ((userAllSpace == null) || (userAllSpace.trim().equals(""))) {
            this.setAllSpace(new BigDecimal("0"));
          } else {
            this.userAllSpace = userAllSpace;
          }
  }
  
  public BigDecimal getAllFte() {
          return this.allFte;
  }

  public String getUserAllFte() {
          return this.userAllFte;
  }
  
  public void setAllFte(BigDecimal allFte) {
       this.allFte = allFte.setScale(8, 4);
       this.userAllFte = this.allFte.toString();
  }

  /**
   * The rules match setPgmStaff(String), applied to the overall FTE figure.
   */
  public void setAllFte(String userAllFte) {
          if (EditHelper.ifBigDecimal(userAllFte)) {
              this.setAllFte(EditHelper.convertBigDecimal(userAllFte));
          } else if ((userAllFte == null) || (userAllFte.trim().equals(""))) {
            this.setAllFte(new BigDecimal("0"));
          } else {
            this.userAllFte = userAllFte;
          }
  }
  
  public java.sql.Date getUpdateDate() {
          return this.updateDate;
  }

  public String getUserUpdateDate() {
          return this.userUpdateDate;
  }

  /**
   * A new SimpleDateFormat is built on each call, so no formatter is shared between threads. A
   * null date clears the display text to an empty string instead of leaving it null.
   */
  public void setUpdateDate(java.sql.Date updateDate) {
          this.updateDate = updateDate;
          if (this.updateDate != null) {
                  SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
                  this.userUpdateDate = sdfOutput.format(this.updateDate);
          } else {
                  this.userUpdateDate = "";
          }
  }
  
  /**
   * A valid date is converted and formatted. Null or blank input clears both fields through the
   * no-argument overload. Other text is kept only in userUpdateDate, and updateDate keeps its
   * previous value.
   */
  public void setUpdateDate(String userUpdateDate) {
          if (EditHelper.ifDate(userUpdateDate)) {
              this.setUpdateDate(EditHelper.convertDate(userUpdateDate));
          } else if ((userUpdateDate == null) || (userUpdateDate.trim().equals(""))) {
            this.setUpdateDate();
          } else {
            this.userUpdateDate = userUpdateDate;
          }
  }

  /**
   * Delegates unchanged to setUpdateDate(java.sql.Date), so both spellings set the date and its
   * formatted text.
   */
  public void setUpdatedate(java.sql.Date updateDate) {
               this.setUpdateDate(updateDate);
        }

  public void setUpdateDate() {
          this.updateDate = null;
          this.userUpdateDate = "";
  }


    /**
     * Returns the first row whose oid matches, or null when none matches or any exception occurs;
     * the error is only printed. The Database is closed in finally whether or not the query
     * succeeded.
     */
    public static PercentTable load(int oid) {
        PercentTable table = null;
        Database db = null;

		try
		{	                        		    
				db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager

				// Query our database
				Result<PercentTable> rs = db.queryObject(PercentTable.class,   // Return type
									"where :oid = ?",		                // parameterized SQL command to eliminate injection
									new Object[] {oid} );     // pass in int as Integer
	
				if (rs.hasNext()) {
					table = rs.next();
				}
				                                           
	    }
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }
		finally {
				closeQuietly(db);
		}
		                                         
		return table;
    }

    /**
     * Looks up a row by its full five-part key. If several rows share the key, only the first one
     * returned by the query is used. Returns null when nothing matches or the query fails.
     */
    public static PercentTable load(String year, 
                                    String fund, 
                                    Integer table, 
                                    Integer school, 
                                    Integer pgm) {
        PercentTable percentTable = null;

		Database db = null;
		try
		{	                        		    
				db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager

				// Query our database
				Result<PercentTable> rs = db.queryObject(PercentTable.class, // Return type
									"where :year = ? and :fund = ? and :table = ? and :school = ? " + 
									"and :pgm = ?",		                     // parameterized SQL command to eliminate injection
									new Object[] {year, fund, table, school, pgm} );
	
				if (rs.hasNext()) {
					percentTable = rs.next();
				}
				                                           
	    }
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
                closeQuietly(db);
        }
		                                         
		return percentTable;
    }

    /**
     * Stamps updateDate with today's date before calling saveObject, so the stored row and this
     * instance carry the save date. The stamp stays on the instance even if saving then fails,
     * because that failure is only printed and not reported to the caller.
     */
    public void save() {
        long systemDate = new java.util.Date().getTime();
        java.sql.Date currentDate = new java.sql.Date(systemDate);
        this.setUpdateDate(currentDate);

        // Get DatabaseManager
        Database db = null;

		// Query our database
		try
		{
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject(this);
		}
		catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			closeQuietly(db);
		}
    }

    /**
     * Returns false without touching the database when oid is null or 0. Otherwise it returns true
     * unless deleteObject throws.
     */
    public boolean delete() {
        boolean result = true;
        
        if (this.oid == null || this.oid == 0) {
            return false; // This is a new record and has not been saved to the database
        }
    
		// Get DatabaseManager
		Database db = null;

		// Query our database
		try
		{
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject(this);
		}
		catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
		} finally {
			closeQuietly(db);
		}
		
        return result;
     }


    /**
     * Deletes every row stored for the given year, one object at a time while iterating the query
     * result. Returns false if any step throws. Rows removed before the exception are not restored
     * by this code.
     */
    public static boolean deleteTableGroup(String year) {
        boolean result = true;

        Database db = null;
		try {	                        		    
				db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager

				// Query our database
				Result<PercentTable> resultPgm = db.queryObject(PercentTable.class,   // Return type
									"where :year = ? ",		                // parameterized SQL command to eliminate injection
									new Object[] {year} );
	
				if (resultPgm.hasNext()) {
					for (PercentTable tablePgm: resultPgm) {
						db.deleteObject(tablePgm);
					}
				}
				                                           
	    }
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
				result = false;
        } finally {
                closeQuietly(db);
        }
        
        return result;
    }

    /**
     * Returns every stored row, in the order the query yields them. If the query fails, the rows
     * gathered so far are returned, which may be an empty list.
     */
    public static Collection<PercentTable> loadPercentTables() {
		Collection<PercentTable> list = new LinkedList<PercentTable>();
			
		Database db = null;
		try {	                        		    
				db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager

				// Query our database
				Result<PercentTable> result = db.queryObject(PercentTable.class);   // Return type
	
				for (PercentTable percentTable : result) {		                 // loop over the result as you would any list
						list.add (percentTable);
				}
				                                           
	    }
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
                closeQuietly(db);
        }
		                                         
		return list;
    }

  /**
   * Appends a MySQL-style "limit offset,count" clause with no ordering. For example, offset 20 and
   * records 10 ask for rows 21 to 30 of whatever order the database produces. Both values are
   * ints, so only numbers reach the SQL text.
   */
  public static Collection<PercentTable> loadPercentTables(int offset, int records) { 
		Collection<PercentTable> list = new LinkedList<PercentTable>();
		
		Database db = null;
		try
		{	                        		    
				db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager

				// Query our database
				Result<PercentTable> result = db.queryObject(PercentTable.class,
					"limit " + offset + "," + records,
					new Object[0] );
	
				for (PercentTable table : result) {		                 // loop over the result as you would any list
						list.add (table);
				}
				                                           
	    }
	    catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            closeQuietly(db);
        }
		                                         
		return list;
   }

    /**
     * Swallows any exception from close, so a failed close inside a finally block cannot replace
     * an earlier error or escape to the caller.
     */
    private static void closeQuietly(Database db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses plain JDBC on the Database's connection only to find matching oids in display order. It
     * then calls load(int) for each oid, which opens its own Database, so n matching rows cost n+1
     * queries. Rows that fail to load are skipped. A null table throws at toString, which the
     * outer catch turns into an empty list.
     */
    public static Collection<PercentTable> loadAllPercentTables(String year, Integer table) {
		Collection<PercentTable> list = new LinkedList<PercentTable>();
		
		try
		{	                  	                        		    
			// This call is outside the inner try, so if it throws there is no Database to close
			// and the outer catch handles the error.
			Database db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager
            PreparedStatement stmt = null;
            ResultSet result = null;
            try {
            Connection con = db.getConnection();
            // The FEFP and School joins exist only for the ORDER BY, which sorts by school id and
            // then program id. They are left joins, so rows without a matching school or program
            // are still returned. The year is bound as a parameter, while the table number is
            // written into the SQL text.
            String sql = "SELECT PercentTable.oid, PercentTable.year, PercentTable.school, PercentTable.pgm " +
                          "FROM `PercentTable` left join `FEFP` on (PercentTable.pgm = FEFP.oid) " +
                          "left join `School` on (PercentTable.school = School.oid) " +
                          "where PercentTable.year = ? and PercentTable.table =" + table.toString() + " " + 
                                                        "order by School.id, FEFP.id;";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, year);

            result = stmt.executeQuery();

			while (result.next()) {
					PercentTable percentTable = PercentTable.load(result.getInt(1));
					if (percentTable != null) {
						list.add (percentTable);
					}
			}

            } finally {
                // Closes the ResultSet first, then the statement, and then the Database that owns
                // the connection, so dependent JDBC objects are released before their connection.
                // Each close ignores its own failure so the later closes still run.
                try { if (result != null) result.close(); } catch (Exception e) { }
                try { if (stmt != null) stmt.close(); } catch (Exception e) { }
                closeQuietly(db);
            }
			
		}
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }

		return list;
    }
    
    /**
     * Works like the two-argument version with an added school filter. A null table or school
     * throws while the SQL is being built, which yields an empty list.
     */
    public static Collection<PercentTable> loadAllPercentTables(String year, Integer table, Integer school) {
        Collection<PercentTable> list = new LinkedList<PercentTable>();
		
		try
		{	                  	                        		    
			Database db = DataBaseUtil.getDBManager().getDatabase();        // Get DatabaseManager
            PreparedStatement stmt = null;
            ResultSet result = null;
            try {
            Connection con = db.getConnection();
            // The school number is written into the SQL text like the table number; only the year
            // is bound with setString.
            String sql = "SELECT PercentTable.oid, PercentTable.year, PercentTable.school, PercentTable.pgm " +
                          "FROM `PercentTable` left join `FEFP` on (PercentTable.pgm = FEFP.oid) " +
                          "left join `School` on (PercentTable.school = School.oid) " +
                          "where PercentTable.year = ? and PercentTable.table =" + table.toString() + " " + 
                                                        " and PercentTable.school =" + school.toString() + " " + 
                                                        "order by School.id, FEFP.id;";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, year);

            result = stmt.executeQuery();

			while (result.next()) {
					PercentTable percentTable = PercentTable.load(result.getInt(1));
					if (percentTable != null) {
						list.add (percentTable);
					}
			}

            } finally {
                try { if (result != null) result.close(); } catch (Exception e) { }
                try { if (stmt != null) stmt.close(); } catch (Exception e) { }
                closeQuietly(db);
            }
			
		}
		catch (Exception e) {
                System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }

		return list;
    }

	/**
	 * Collects the request parameters through HtmlHelper.RequestToMap and reads them with no key
	 * prefix.
	 */
	public static PercentTable loadFromRequest(HttpServletRequest request) {
			// Get a hash map including all the submitted values
			HashMap<String, String> params = HtmlHelper.RequestToMap(request);
			return loadFromMap(params);
	}

	/**
	 * The prefix lets several records share one form. For example, prefix "row1_" reads keys such
	 * as "row1_oid" and "row1_pgmStaff".
	 */
	public static PercentTable loadFromRequest(String prefix, HttpServletRequest request) {
			// Get a hash map including all the submitted values
			HashMap<String, String> params = HtmlHelper.RequestToMap(request);
			return loadFromMap(prefix, params);
	}


	public static PercentTable loadFromMap(HashMap<String, String> map) {
		return loadFromMap("", map);
	}

    /**
     * When the oid is positive but no stored row exists, the blank instance is kept with that oid
     * and default values. Numeric and date keys pass through the String setters, so rejected text
     * leaves the stored number in place and only the display text changes.
     */
    public static PercentTable loadFromMap(String prefix, HashMap<String, String> map) {
    	PercentTable table = new PercentTable();

		// A missing key gives null here, and setOID(String) still leaves a non-null Integer, so
		// the comparison below cannot fail on unboxing.
		table.setOID(map.get(prefix + "oid"));
		// A positive oid replaces the blank instance with the stored row when one is found. Only keys
		// present in the map overwrite fields after that, so absent keys keep the stored values.
		if (table.getOID() > 0) {
			PercentTable stored = PercentTable.load(table.getOID());
			if (stored != null) {
				table = stored;
			}
		}

		if (map.containsKey(prefix + "year")) {
			table.setYear(map.get(prefix + "year"));
		}

		if (map.containsKey(prefix + "fund")) {
			table.setFund(map.get(prefix + "fund"));
		}

		if (map.containsKey(prefix + "table")) {
			table.setTable(map.get(prefix + "table"));
		}

		if (map.containsKey(prefix + "school")) {
			table.setSchool(map.get(prefix + "school"));
		}

		if (map.containsKey(prefix + "pgm")) {
			table.setPgm(map.get(prefix + "pgm"));
		}

		if (map.containsKey(prefix + "pgmStaff")) {
			table.setPgmStaff(map.get(prefix + "pgmStaff"));
		}

		if (map.containsKey(prefix + "pgmSpace")) {
			table.setPgmSpace(map.get(prefix + "pgmSpace"));
		}

		if (map.containsKey(prefix + "pgmFte")) {
			table.setPgmFte(map.get(prefix + "pgmFte"));
		}

		if (map.containsKey(prefix + "allStaff")) {
			table.setAllStaff(map.get(prefix + "allStaff"));
		}

		if (map.containsKey(prefix + "allSpace")) {
			table.setAllSpace(map.get(prefix + "allSpace"));
		}

		if (map.containsKey(prefix + "allFte")) {
			table.setAllFte(map.get(prefix + "allFte"));
		}

		if (map.containsKey(prefix + "updateDate")) {
			table.setUpdateDate(map.get(prefix + "updateDate"));
		}
		
		return table;
	}
	
	/**
	 * Collects problems instead of stopping at the first one; an empty ErrorList means both checks
	 * passed. Only table and school are validated, and table and school must be non-null because
	 * they are unboxed for the zero tests.
	 */
	public ErrorList edit() {

		ErrorList list = new ErrorList();
							
		// Zero is the value the String setters and the default constructor use for a missing or
		// unparseable table.
		if ( this.table == 0 ) {
			list.addError("Table", "Table is required.");
		}
		if ( this.table != 0 ) {
			CodeTable codeTable = CodeTable.load(this.table);
			if (codeTable == null) {
				list.addError("Table", "Table not defined.");
		}
		}

		if ( this.school == 0 ) {
			list.addError("School", "School is required.");
		}

		// The existence error and the charter error are mutually exclusive, because the charter
		// test runs only when the school loaded. Only a charter flag equal to exactly "Y" after
		// trimming is rejected, so "y" passes.
		if ( this.school != 0 ) {
			School schoolLoad = School.load(this.school);
			if (schoolLoad == null) {
				list.addError("School", "School not defined.");
			} 

			if ((schoolLoad != null) && (schoolLoad.getCharter().trim().equals("Y"))) {
				list.addError("School", "School can not be a Charter.");
			} 
		}
	
		return list;

	}
	
}
