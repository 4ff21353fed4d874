package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * One row of the charter FTE table: a student count for a year, school and pgm, found by oid or by
 * those three keys.
 */
public class CharterFte {
	
	//--- meta data
	public static String tableName = "charterfte";

	//--- member data
	private Integer oid; 
	private String year = "";
	private Integer school = 0;
	private Integer pgm = 0;
	private BigDecimal student = BigDecimal.ZERO;
	
    /** 
     * Getter for property oid
     * @return oid
     */ 
	public Integer getOID() {
		return oid;
	}

	/** 
     * Setter for property oid
     */ 
	public void setOID(Integer oid) {
		this.oid = oid;
	}
	
	/** 
     * Setter for property oid
     */ 
	public void setOID(String stringOID) {
		if (EditHelper.ifInteger(stringOID)) {
			this.oid = Integer.parseInt(stringOID);
		}
		else {
			this.oid = 0;
		}
	}

	/** 
     * Getter for property year
     * @return year
     */
	public String getYear() {
		return year;
	}

	/** 
     * Setter for property year
     */ 
	public void setYear(String year) {
		this.year = year;
	}

	/** 
     * Getter for property school
     * @return school
     */ 
	public Integer getSchool() {
		return school;
	}

	/** 
     * Setter for property school
     */ 
	public void setSchool(Integer school) {
		this.school = school;
	}
	
	/** 
     * Setter for property school
     */ 
	public void setSchool(String stringSchool) {
		if (EditHelper.ifInteger(stringSchool)) {
			this.school = Integer.parseInt(stringSchool);
		}
		else {
			this.school = 0;
		}
	}

	/** 
     * Getter for property pgm
     * @return pgm
     */ 
	public Integer getPgm() {
		return pgm;
	}

	/** 
     * Setter for property pgm
     */ 
	public void setPgm(Integer pgm) {
		this.pgm = pgm;
	}
	
	/** 
     * Setter for property pgm
     */ 
	public void setPgm(String stringPgm) {
		if (EditHelper.ifInteger(stringPgm)) {
			this.pgm = Integer.parseInt(stringPgm);
		}
		else {
			this.pgm = 0;
		}
	}

	/** 
     * Getter for property student
     * @return student
     */
	public BigDecimal getStudent() {
		return student;
	}
/** 
     * Setter for property student
     */
	public void setStudent(BigDecimal student) {
		this.student = student;
	}

	/**
	 * Null or blank text sets student to zero. Other text that will not parse is dropped, and
	 * student keeps its value.
	 */
	public void setStudent(String s) {
		if (EditHelper.ifBigDecimal(s)) {
			setStudent(new BigDecimal(s));
		}
		else if (s == null || s.trim().equals("")) {
			setStudent(new BigDecimal("0"));
		}
	}
	

	//-- static methods

	/**
	 * Load one row  by key
	 */
	public static CharterFte load(int oid) {
		// Returns null when no row matches or the query fails.
		CharterFte table = null;
	
		try {
			Database db = DataBaseUtil.getDBManager().getDatabase();
	
			try {
			Result<CharterFte> rs = db.queryObject(CharterFte.class,
				"where oid = " + oid);
	
			if (rs.hasNext())
			{
				table = rs.next();
			}
			} finally {
				try { db.close(); } catch (Exception e) { }
			}
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		}

		return table;
	}
	

	/**
	 * Load one row  by key
	 */
	public static CharterFte load(String year, Integer school, Integer pgm) {
		CharterFte table = null;
	
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
	
			// Parameters bind in the order year, school, pgm. Only the first matching row is
			// returned.
			Result<CharterFte> rs = db.queryObject(CharterFte.class,
				"where :year = ? and :school = ? and :pgm =  ?", new Object[] {year,school,pgm});
	
			if (rs.hasNext())
			{
				table = rs.next();
			}
			
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			if (db != null) db.close();
		}

		return table;
	}
	
	
	/**
	 * Save data to database
	 */
	public Boolean save() {
		// Returns false on any exception. The error is printed, not rethrown.
		boolean result = true;
		Database db = null;
	
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject(this);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
		} finally {
			if (db != null) db.close();
		}

		return result;
	}
	
	
	
	/**
	 * Delete data from database
	 */
	public boolean delete () {
		boolean result = true;

		// An oid of 0 means the row was never stored, so the method returns false without touching
		// the database.
		if (oid == null || oid == 0) {
			return false;
		}
		
		Database db = null;

		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject(this);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
		} finally {
			if (db != null) db.close();
		}

		return result;
	}
	
	
	
	/**
	 * Delete data from database
	 */
	public static void deleteAllYear(String year) {
		
		// Gives the caller no result. A failure is only printed.
		Database db = null;
		
		PreparedStatement stmt = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			stmt = db.getConnection().prepareStatement("delete from CharterFte where year = ?");
			stmt.setString(1, year);
			stmt.executeUpdate();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
			try { if (db != null) db.close(); } catch (Exception e) { }
		}
	}
	

	/**
	 * Return all data in table for a year
	 */
	public static Collection<CharterFte> loadAllCharterFtes(String year) {
		// Never returns null. The list is empty when there are no rows or the query fails.
		Collection<CharterFte> list = new LinkedList<>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			Result<CharterFte> result = db.queryObject(CharterFte.class,
				"where :year = ?", new Object[] {year});

			for (CharterFte charterFte : result) list.add(charterFte);
			
			
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			if (db != null) db.close();
		}

		return list;
	}	
	
	/**
     * Return all data in table for a year and school, ordered by school and program
     */
    public static Collection<CharterFte> loadAllCharterFtes(String year, Integer school) {
        Collection<CharterFte> list = new LinkedList<CharterFte>();
        try {
            Database db = DataBaseUtil.getDBManager().getDatabase();
            
            // The joins only supply School.id and FEFP.id for sorting. Each oid is reloaded
            // through load, and rows that fail to reload are skipped.
            String sql = "SELECT CharterFte.oid, CharterFte.year, School.id, FEFP.id FROM `CharterFte` left join `FEFP` on (CharterFte.pgm = FEFP.oid) left join `School` on (CharterFte.school = School.oid) " 
            	+ "where CharterFte.year = ? and CharterFte.school =" + school.toString() + " " 
            	+ "order by CharterFte.year, School.id, FEFP.id;";
            PreparedStatement stmt = null;
            ResultSet result = null;
            try {
            stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
            result = stmt.executeQuery();
            
            while(result.next()) {
            	CharterFte charterFte = load(result.getInt(1));
            
            	if (charterFte != null) {
            		list.add(charterFte);
            	}
            }			
  
            } finally {
            	try { if (result != null) result.close(); } catch (Exception e) { }
            	try { if (stmt != null) stmt.close(); } catch (Exception e) { }
            	try { db.close(); } catch (Exception e) { }
            }
            
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }

        return list;
    }

	
	/**
	 * Return page of data in table
	 */
	public static Collection<CharterFte> loadCharterFtes(int offset, int records) {
		Collection<CharterFte> list = new LinkedList<>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// offset rows are skipped, then up to records rows are returned. For example, offset 0
			// and records 50 gives the first 50.
			Result<CharterFte> result = db.queryObject(CharterFte.class,
				"limit " + offset + "," + records);

			for (CharterFte table : result) list.add(table);


			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			if (db != null) db.close();
		}

		return list;
	}	
	
	/**
	 * Load data from a HTML request
	 */
	public static CharterFte loadFromRequest(HttpServletRequest request) {
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}
	
	
	/**
	 * Load data from a HTML request
	 */
	public static CharterFte loadFromRequest(String prefix, HttpServletRequest request) {
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(prefix, params);
	}
	
	
	/**
	 * Load data from HashMap
	 */
	public static CharterFte loadFromMap(HashMap<String,String> map) {
		return loadFromMap("", map);
	}
	
	
	/**
	 * Load data from HashMap
	 */
	public static CharterFte loadFromMap(String prefix, HashMap<String,String> map) {
		CharterFte table = new CharterFte();
		
		// When oid is greater than 0 and its row loads, the stored row is used and only keys present in the map
		// overwrite it. Otherwise a new object with default values is filled.
		table.setOID(map.get(prefix + "oid")); 
		if (table.getOID() > 0) {
			CharterFte loaded = CharterFte.load(table.getOID());
			if (loaded != null) {
				table = loaded;
			}
		}
		
		if (map.containsKey(prefix + "year")) {
			table.setYear(map.get(prefix + "year")); 
		}
		if (map.containsKey(prefix + "school")) {
			table.setSchool(map.get(prefix + "school")); 
		}
		if (map.containsKey(prefix + "pgm")) {
			table.setPgm(map.get(prefix + "pgm")); 
		}
		if (map.containsKey(prefix + "student")) {
			table.setStudent(map.get(prefix + "student")); 
		}
		
		return table;
	}
	
	//---- method to edit data

	/**
	 * Edit the data in this object
	 */
	public ErrorList edit(){
		// No checks are made, so this always returns an empty list and any values pass.
		ErrorList list = new ErrorList();

		return list;
	}
	
}
