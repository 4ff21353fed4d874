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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class TableSchool {

	public static String tableName = "TableSchool";
	
	private Integer oid;
	private String year = "";
	private String fund = "";
	private Integer table = 0;
	private Integer school = 0;
	private BigDecimal percent = BigDecimal.ZERO;
	private String userPercent;
	private Date updateDate;
	private String userUpdateDate;

	// *                   DEFAULT CONSTRUCTOR
	// *****************************************************************************
	public TableSchool() {
		
	}

	// *                   COPY CONSTRUCTOR
	// *****************************************************************************
	public TableSchool(TableSchool oldTableSchool) {

		// The oid, update date and display text are not copied. The copy starts with a null oid,
		// and getUserPercent returns null until the percent is set again.
		this.year = oldTableSchool.getYear();
		this.fund = oldTableSchool.getFund();
		this.table = oldTableSchool.getTable();
		this.school = oldTableSchool.getSchool();
		this.percent = oldTableSchool.getPercent();

	}

	// *****************************************************************************
	// * GETTER/SETTER METHODS
	// *****************************************************************************
	
	//  TABLE SCHOOL - oid getter/setter methods
	public Integer getOID() { return this.oid; }
	public void setOID(Integer oid) { this.oid = oid; }
	/**
	 * Text that is not an integer gives 0, which loadFromMap treats as a new record.
	 */
	public void setOID(String stringOID) {
		if (EditHelper.ifInteger(stringOID))
			this.oid = Integer.parseInt(stringOID);				 
		else 
			this.oid = 0;
														}
	//  TABLE SCHOOL - school year getter/setter methods
	public String getYear() { return this.year; }
	public void setYear(String year) { this.year = year; }
	
	//  TABLE SCHOOL - fund value getter/setter methods
	public String getFund() { return this.fund; }
	public void setFund(String fund) { this.fund = fund; }
	
	//  TABLE SCHOOL - table number getter/setter methods
	public Integer getTable() { return this.table; }
	public void setTable(Integer table) { this.table = table; }
	/**
	 * Text that is not an integer gives 0, which edit() reports as a missing table.
	 */
	public void setTable(String stringTable) {
		if (EditHelper.ifInteger(stringTable))
			this.table = Integer.parseInt(stringTable);				 
		else 
			this.table = 0;
	}
	//  TABLE SCHOOL - school number getter/setter methods
	public Integer getSchool() { return this.school; }
	public void setSchool(Integer school) { this.school = school; }
	/**
	 * Text that is not an integer gives 0, which edit() reports as a missing school.
	 */
	public void setSchool(String stringSchool) {
		if (EditHelper.ifInteger(stringSchool))
			this.school = Integer.parseInt(stringSchool);				 
		else 
			this.school = 0;
	}
	//  TABLE SCHOOL - percent getter/setter methods
	public BigDecimal getPercent() { return percent; }
	public String getUserPercent() { return userPercent; }	
	public void setPercent(BigDecimal percent) { 
		// The percent is always rounded half up to one decimal place, and the display text is
		// taken from the rounded value. For example, 12.35 becomes 12.4 and 12.34 becomes 12.3.
		this.percent = percent.setScale(1, BigDecimal.ROUND_HALF_UP);
		this.userPercent = this.percent.toString();
	}
	/**
	 * Text that EditHelper accepts is parsed and rounded. Blank or null text sets 0.0. Any other
	 * text is kept only as the display value and the numeric percent stays as it was, so edit()
	 * checks the previous number and not the rejected text.
	 */
	public void setPercent(String userPercent) { 
		if (EditHelper.ifBigDecimal(userPercent)) {
			setPercent(EditHelper.convertBigDecimal(userPercent));			
		}		
		else 
			if (userPercent == null || userPercent.trim().equals("")) 
				setPercent(new BigDecimal("0"));
			else
				this.userPercent = userPercent;
	}
	//  TABLE SCHOOL - update date getter/setter methods
	public Date getUpdateDate() { return updateDate; }
	public String getUserUpdateDate() { return userUpdateDate; }
	/**
	 * A null date clears the display text to "". Otherwise the display text is month/day/year with
	 * no time.
	 */
	public void setUpdateDate(Date updateDate) { 
		this.updateDate = updateDate; 
		if (this.updateDate != null) {
			//  DateTime format is "MM/dd/yyyy" - no time included
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);
		}
		else 
			this.userUpdateDate = "";		
	}
	/**
	 * This works like setPercent(String). Accepted text is converted, blank or null clears both
	 * fields, and rejected text is kept for display while the old date stays.
	 */
	public void setUpdateDate(String userUpdateDate) {
		if (EditHelper.ifDate(userUpdateDate)) {
			setUpdateDate(EditHelper.convertDate(userUpdateDate));			
		}		
		else 
			if (userUpdateDate == null || userUpdateDate.trim().equals("")) 
				setUpdateDate();
			else
				this.userUpdateDate = userUpdateDate;
	}
	public void setUpdatedate(Date updateDate) { 
		setUpdateDate(updateDate);
	}
	/**
	 * This clears both the date and its display text.
	 */
	public void setUpdateDate() { 
		this.updateDate = null;
		this.userUpdateDate = "";
	}

	// *****************************************************************************
	// * STATIC DATABASE UTILITY METHODS (load, save, delete, etc)
	// *****************************************************************************

	//  TABLE SCHOOL - load table school record using oid provided  *******************************
	public static TableSchool load(int oid) {				// return null if oid not found

		TableSchool table = null;
		
		Database db = null;
		//	Access the table school records
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    Result<TableSchool> rs = 
				db.queryObject(TableSchool.class,
					"where oid = "+ oid);

		    // Only the first match is returned. On any exception the error is printed and null
		    // comes back.
		    if(rs.hasNext()) 
		    	table = rs.next();

		    db.close();
		} catch(Exception e) {
			//	Report any errors accessing the files 
			System.out.println("Error: " + e.toString()+" "+e.getMessage());
			closeQuietly(null, db);
		}
		return table;	// returns table school record or null
	}

	//  TABLE SCHOOL - load table school record using id provided  *******************************
	public static TableSchool load(String id) {				// return null if id not found

		TableSchool table = null;
		
		//	Access the table school records
		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    Result<TableSchool> rs = 
				db.queryObject(TableSchool.class,"where :oid = ?", 
							id);

		    if(rs.hasNext()) 
		    	table = rs.next();

		    db.close();
		} catch(Exception e) {
			//	Report any errors accessing the files 
			System.out.println("Error: " + e.toString()+" "+e.getMessage());
			closeQuietly(null, db);
		}
		return table;	// returns table school record or null
	}

	//  TABLE SCHOOL - load table school record using year, fund, table & school provided  *******************************
	public static TableSchool load(String year, String fund, Integer table, Integer school) {				// return null if not found

		TableSchool tableSchool = null;
		
		//	Access the table school records
		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    // If more than one row shares year, fund, table and school, the first one is returned.
		    Result<TableSchool> result = 
				db.queryObject(TableSchool.class, 
						"where :year = ? and :fund = ? and :table = ? and :school = ?", 
						year, fund, table, school);

		    if(result.hasNext()) 
		    	tableSchool = result.next();

		    db.close();
		} catch(Exception e) {
			//	Report any errors accessing the files 
			System.out.println("Error: " + e.toString()+" "+e.getMessage());
			closeQuietly(null, db);
		}
		return tableSchool;	// returns table school record or null
	}

	//  TABLE SCHOOL - saves table school record & returns true if success  *******************************
	public boolean save() {
		
		boolean result = true;
		
		//	Create system date, used for tables update date...
	    long systemDate = (new java.util.Date()).getTime();
		Date currentDate = new java.sql.Date(systemDate);

		// The update date is stamped before the write, so a failed save still leaves the new date
		// on this object.
		setUpdateDate(currentDate);
		
		//	Store this table school record in the database
		Database db = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	      	db.saveObject(this);
	      	db.close();
	        
		} 
		catch(Exception e) {
			//	Display any errors saving the table to the files
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		    result = false;
		}
		return result;
	}	

	//  TABLE SCHOOL GROUP - saves new table school group & returns true if success  *******************************
	public static boolean copyTableGroup(String year, String fromFund, Integer fromTable, 
			String toFund, Integer toTable) {
		
		boolean result = true;
		
		//	Create system date (not used by the copy)
	    long systemDate = (new java.util.Date()).getTime();
		Date currentDate = new java.sql.Date(systemDate);

		//	Copy the table school group within the database
		Database db = null;
		PreparedStatement stmt = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	        
	        // Every row of the source year, fund and table is copied into the target fund and
	        // table. Year, school, percent and the stored update_date carry over unchanged, so the
	        // new rows do not get today's date. The column named table is qualified with the table
	        // name because table is an SQL reserved word.
	        String sql = "INSERT INTO `TableSchool` "
            		+ "(year, fund, TableSchool.table, school, percent, update_date) "
            		+ "SELECT year, ?, ?, school, percent, update_date "
            		+ "FROM `TableSchool` "
					+ "where TableSchool.year = ? "
					+ "and TableSchool.fund = ? "
					+ "and TableSchool.table = ? ";
	        stmt = db.getConnection().prepareStatement(sql);
	        stmt.setString(1, toFund);
	        // setObject with Types.INTEGER binds a null Integer as SQL NULL rather than failing.
	        stmt.setObject(2, toTable, Types.INTEGER);
	        stmt.setString(3, year);
	        stmt.setString(4, fromFund);
	        stmt.setObject(5, fromTable, Types.INTEGER);
				
	        int resultSet = stmt.executeUpdate();
	        stmt.close();
            // An empty source group inserts nothing, so it is reported as false just like a
            // database error.
            if (resultSet == 0) {
            	result = false;
            }

            //  close the database connection
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors copying the table school group
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(stmt, db);
		    result = false;
		}
		return result;
	}	

	//  TABLE SCHOOL - delete this table school record  *******************************
	public boolean delete() {
		boolean result = true;

		// Zero marks a record that has not been saved, so nothing is deleted and false is
		// returned.
		if (oid == null || oid == 0) //  don't delete a new record that has not been saved
			return false;
		//	Delete this table school record from the database
		Database db = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	      	db.deleteObject(this);
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors deleting the table school record
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		    result = false;
		}
		return result;
	}	

	//  TABLE SCHOOL - delete records of the year for all tables except the given one  *******************************
	public static boolean deleteTableExcept(String year, Integer table) {
		boolean result = true;

		//	Delete the table school records from the database
		Database db = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	        
			//  only delete those records from tables other than the given table
		    Result<TableSchool> resultSchool = 
					db.queryObject(TableSchool.class,
									"where :year = ? and :table <> ?",
										year, table);
				
		    if(resultSchool.hasNext()) {
		    		
		    	for (TableSchool tableSchool : resultSchool) {					    	
			    		
		    		db.deleteObject(tableSchool);
		
		    	}  //  end of table school loop	
		    }  //  end of table school check
	       
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors deleting the table school records
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		    result = false;
		}
		return result;
	}		

	//  TABLE SCHOOL GROUP - delete entire group based on input parm table number  *******************************
	public static boolean deleteTableGroup(String year, Integer table) {
		boolean result = true;

		//	Delete the table school group from the database
		Database db = null;
		PreparedStatement stmt = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	        
	        String sql = "DELETE FROM `TableSchool` "
					+ "where TableSchool.year = ? "
					+ "and TableSchool.table = ? ";
	        stmt = db.getConnection().prepareStatement(sql);
	        stmt.setString(1, year);
	        stmt.setObject(2, table, Types.INTEGER);
				
	        int resultSet = stmt.executeUpdate();
	        stmt.close();
            // This deletes the group across every fund. It returns false when no row matched,
            // unlike the fund version below, which returns true in that case.
            if (resultSet == 0) {
            	result = false;
            }
	       
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors deleting the table school group
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(stmt, db);
		    result = false;
		}
		return result;
	}	
	//  TABLE SCHOOL GROUP - delete entire group based on input parm fund & table number  *******************************
	public static boolean deleteTableGroup(String year, String fund, Integer table) {
		boolean result = true;

		//	Delete the table school group from the database
		Database db = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	        
			//  delete the table school group
		    Result<TableSchool> resultSchool = 
					db.queryObject(TableSchool.class,
									"where :year = ? and :fund = ? and :table = ?",
										year, fund, table);
				
		    if(resultSchool.hasNext()) {
		    		
		    	for (TableSchool tableSchool : resultSchool) {					    	
			    		
		    		db.deleteObject(tableSchool);
		
		    	}  //  end of table school loop	
		    }  //  end of table school check
	       
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors deleting the table school group
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		    result = false;
		}
		return result;
	}	

	//  TABLE SCHOOL - delete records of a table & school that have no program detail  *******************************
	public static boolean cleanTable(String year, Integer table, Integer school) {
		boolean result = true;

		//	Delete the table school records from the database
		Database db = null;
	    try {
	        db = DataBaseUtil.getDBManager().getDatabase();
	        
			//  delete the table school records - if they have no program detail
		    Result<TableSchool> resultSchool = 
					db.queryObject(TableSchool.class,
									"where :year = ? and :table = ? and :school = ?",
										year, table, school);
				
		    if(resultSchool.hasNext()) {
		    		
		    	for (TableSchool tableSchool : resultSchool) {
		    		// A row is deleted only when TablePgm.checkDetail returns false for its year,
		    		// table and school.
		    		if (!TablePgm.checkDetail(tableSchool.getYear(), tableSchool.getTable(), tableSchool.getSchool())) {
		    			
		    			db.deleteObject(tableSchool);
		    			
		    		}
		    	}  //  end of table school loop	
		    }  //  end of table school check
	       
	      	db.close();
	       
		} 
		catch(Exception e) {
			//	Display any errors deleting the table school records
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		    result = false;
		}
		return result;
	}	
	
	//  TABLE SCHOOL - get list of all table school records  *******************************
	public static Collection<TableSchool> loadAllTableSchools() {	// return empty list if no records found
		
		// On an error, the rows gathered so far are returned rather than an exception being
		// raised.
		Collection<TableSchool> list = new LinkedList<TableSchool>();

		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    Result<TableSchool> result = 
					db.queryObject(TableSchool.class);

			if(result.hasNext()) {
				for(TableSchool tableSchool : result) {
					list.add(tableSchool);
					
				}
			}
	      	db.close();
			

		} catch(Exception e) {
			//	Display any file access errors to the terminal screen
		    closeQuietly(null, db);
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());	}

        
		return list;
		
	}	

	//  TABLE SCHOOL - get offset/records of TableSchool records  *******************************
	public static Collection<TableSchool> loadTableSchools(int offset, int records) {	// return empty list if no records found
		
		Collection<TableSchool> list = new LinkedList<TableSchool>();

		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    // This uses the "limit offset,count" form. Offset 20 with 10 records returns the 21st
		    // to 30th rows. No order is given, so page contents follow whatever order the database
		    // returns.
		    Result<TableSchool> result = 
					db.queryObject(TableSchool.class,
							"limit "+ offset + "," + records);
		        
			if(result.hasNext()) {
				for(TableSchool table : result) {
					list.add(table);
					
				}
			}
            db.close();

		} catch(Exception e) {
			//	Display any file access errors to the terminal screen
		    closeQuietly(null, db);
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());	}

		
		return list;
		
	}	


	//  TABLE SCHOOL - get list of all table school records for the year  *******************************
	public static Collection<TableSchool> loadAllTableSchools(String year) {	// return empty list if no records found
		
		Collection<TableSchool> list = new LinkedList<TableSchool>();

		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    // Rows come back ordered by year, fund, table and school.
		    Result<TableSchool> result = 
					db.queryObject(TableSchool.class, 
					               "where :year = ? " +
					               "order by :year, :fund, :table, :school",
					               year);

			if(result.hasNext()) {
				for(TableSchool tableSchool : result) {
					list.add(tableSchool);
					
				}
			}
	      	db.close();
			

		} catch(Exception e) {
			//	Display any file access errors to the terminal screen
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());	
		    closeQuietly(null, db);
		}

        
		return list;
		
	}	

	//  TABLE SCHOOL - get list of all table school records for the year & table  *******************************
	public static Collection<TableSchool> loadAllTableSchools(String year, Integer table) {	// return empty list if no records found
		
		Collection<TableSchool> list = new LinkedList<TableSchool>();

		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    Result<TableSchool> result = 
					db.queryObject(TableSchool.class, 
					               "where :year = ? and :table = ? " +
					               "order by :year, :fund, :table, :school",
					               year, table);

			if(result.hasNext()) {
				for(TableSchool tableSchool : result) {
					list.add(tableSchool);
					
				}
			}
	      	db.close();
			

		} catch(Exception e) {
			//	Display any file access errors to the terminal screen
		    closeQuietly(null, db);
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());	}

        
		return list;
		
	}	

	//  TABLE SCHOOL - get total percent of table for given year & table number   ********************
	public static BigDecimal loadSchoolPercent(String year, Integer table) {			// return zero percent if no schools found
		
		BigDecimal totalPct = BigDecimal.ZERO;

		Database db = null;
		try {
		    db = DataBaseUtil.getDBManager().getDatabase();

		    Result<TableSchool> result = 
					db.queryObject(TableSchool.class, 
							       "where :year = ? and :table = ?",
							       year, table);

			for(TableSchool tableSchool : result) {	
				totalPct = totalPct.add(tableSchool.getPercent());
			}  //  end of record found
 	      	db.close();
		  
	    } catch(Exception e) {
		    //	Display any errors totaling the school percents to the terminal
		    System.out.println("Error: " + e.toString()+" "+e.getMessage());
		    closeQuietly(null, db);
		}
		return totalPct;
	}


	// **************************************************
	// * VALIDATION UTILITIES
	// **************************************************

	//  TABLE SCHOOL - validate edit input from HTML taglibs  *******************************
	public ErrorList edit() {
		
		// Errors are keyed by field name ("Table", "School", "Percent"). An empty list means the
		// record passed.
		com.rentetia.framework.ErrorList list = new com.rentetia.framework.ErrorList();

			//  table number is required
			if (table == 0) {
				list.addError("Table", "Table is required.");
			}
			
			// A table number is only looked up when one was given, so a missing table yields one
			// error and not two.
			if (table != 0) {
				CodeTable codeTable = CodeTable.load(table);
				if (codeTable == null) {
					list.addError("Table", "Table not defined.");
				}
			}

			if (school == 0) {
				list.addError("School", "School is required.");
			}

			if (school != 0) {
				School schoolLoad = School.load(school);
				if (schoolLoad == null) {
					list.addError("School", "School not defined.");
				}
				// A school marked "Y" as charter, after trimming, is rejected even though it
				// exists.
				if (schoolLoad != null && schoolLoad.getCharter().trim().equals("Y")) {
					list.addError("School", "School can not be a Charter.");
				}
			}

			//  percent must be 100% or less
			if (percent.compareTo(new BigDecimal("100.00")) == 1) {
				list.addError("Percent", "School percent participation can not exceed 100%.");
			}

		return list;
	}

	//  TABLE SCHOOL - validate edit in relation to other table data in table *******************
	public static ErrorList editRelational(String year, Integer table) {
		
		com.rentetia.framework.ErrorList list = new com.rentetia.framework.ErrorList();

			// The total is read from the database, so only saved rows count toward it.
			BigDecimal totalPct = loadSchoolPercent(year, table);
	
			//  percent must be 100% or less
			if (totalPct.compareTo(new BigDecimal("100.00")) == 1) {
				list.addError("Table", "School percent totals for table exceed 100%.");
			}

		return list;
	}

	// **************************************************
	// * UTILITIES
	// **************************************************

	//  TABLE SCHOOL - return a table based on attributes in HTTP request *******************
	public static TableSchool loadFromRequest(HttpServletRequest request) {
		
    	HashMap<String, String> params = HtmlHelper.RequestToMap(request);
    	
    	return loadFromMap(params);
	}

	//  TABLE SCHOOL - return a table based on attributes in HTTP request *******************
	public static TableSchool loadFromRequest(String prefix, HttpServletRequest request) {
    	
    	HashMap<String, String> params = HtmlHelper.RequestToMap(request);
    	
    	return loadFromMap(prefix, params);
	}

	//  TABLE SCHOOL - return a table based on attributes in HashMap *******************
	public static TableSchool loadFromMap(HashMap<String, String> map) {
	 	
		// An empty prefix means the plain field names are used as the map keys.
		return loadFromMap("", map);
	}
	
	//  TABLE SCHOOL - return a table based on attributes in HashMap *******************
	public static TableSchool loadFromMap(String prefix, HashMap<String, String> map) {

		// When the map holds a positive oid, the stored record is loaded first and only keys
		// present in the map overwrite it. Keys that are absent keep their stored values. An oid
		// that is not an integer becomes 0 and a new record is built from the map alone.
		TableSchool table = new TableSchool();

		//  load the existing record if an oid is given, then apply the map values
		table.setOID(map.get(prefix+"oid"));

		// load returns null when the oid is not found.
		if (table.getOID() > 0) {
			TableSchool stored = load(table.getOID());
			if (stored != null)
				table = stored;
		}
    	    	
    	if (map.containsKey(prefix+"year")) 
    		table.setYear(map.get(prefix+"year"));
    	
    	if (map.containsKey(prefix+"fund")) 
    		table.setFund(map.get(prefix+"fund"));
    	
    	if (map.containsKey(prefix+"table")) 
    		table.setTable(map.get(prefix+"table"));
    	
    	if (map.containsKey(prefix+"school")) 
    		table.setSchool(map.get(prefix+"school"));
    	
    	if (map.containsKey(prefix+"percent")) 
    		table.setPercent(map.get(prefix+"percent"));
    	
    	if (map.containsKey(prefix+"updateDate")) 
    		table.setUpdateDate(map.get(prefix+"updateDate"));
 	
    	return table;
	}


	//  close the statement and database connection, ignoring errors while closing
	private static void closeQuietly(PreparedStatement stmt, Database db) {
		try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		try { if (db != null) db.close(); } catch (Exception e) { }
	}

} //  END OF TABLE SCHOOL CLASS
