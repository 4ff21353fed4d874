/*
 * Maps rows of the AttributeBase table, keyed by year, school and pgm, to objects and checks them
 * before saving. Instances are filled either by the database loaders or by loadFromMap, which
 * starts from the stored row when a positive oid is given and then overwrites only the keys the
 * map carries. edit then validates the object and save writes it. Every database method opens its
 * own Database from DataBaseUtil and closes it in finally. Failures are printed rather than
 * thrown, so callers get null, an empty or partial list, false, or nothing at all instead of an
 * exception.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * One row per year, school and pgm, where school and pgm hold oids of School and FEFP rows, as the
 * joins in loadAllAttributeBases(year, school) show.
 */
public class AttributeBase {
	
	//--- meta data
	public static String tableName = "AttributeBase";

	//--- member data
	private Integer oid; 
	private String year = "";
	private Integer school = 0;
	private Integer pgm = 0;
	private String dataC = "";
	private BigDecimal staff = BigDecimal.ZERO;
	/**
	 * Raw text given to setStaff(String) that was neither a decimal nor blank; staff keeps its
	 * previous value in that case.
	 */
	private String userStaff = "";
	private Integer space = 0;
	private BigDecimal student = BigDecimal.ZERO;
	/**
	 * Raw text given to setStudent(String) that was neither a decimal nor blank; student keeps its
	 * previous value in that case.
	 */
	private String userStudent = "";
	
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
		// Text that is not an integer becomes 0, which loadFromMap treats as no stored row and
		// delete refuses.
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
		// Unparseable text becomes 0 rather than keeping the old value, and edit then reports the
		// school as required.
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
     * Getter for property dataC
     * @return dataC
     */ 
	public String getDataC() {
		return dataC;
	}

	/** 
     * Setter for property dataC
     */
	public void setDataC(String dataC) {
		this.dataC = dataC;
	}

	/** 
     * Getter for property staff
     * @return staff
     */ 
	public BigDecimal getStaff() {
		return staff;
	}

	/** 
     * Setter for property staff
     */ 
	public void setStaff(BigDecimal staff) {
		this.staff = staff;
	}

	public void setStaff(String s) {
		// A valid decimal replaces staff, and null or blank text resets it to zero. Any other
		// text, such as "abc", leaves staff unchanged and is kept in userStaff instead.
		if (EditHelper.ifBigDecimal(s)) {
			setStaff(new BigDecimal(s));
		}
		else if (s ==null || s.trim().equals("")) {
			setStaff(new BigDecimal("0"));
		}
		else {
			userStaff = s;
		}
	}

	/** 
     * Getter for property space
     * @return space
     */ 
	public Integer getSpace() {
		return space;
	}

	/** 
     * Setter for property space
     */ 
	public void setSpace(Integer space) {
		this.space = space;
	}
	
	/** 
     * Setter for property space
     */ 
	public void setSpace(String stringSpace) {
		if (EditHelper.ifInteger(stringSpace)) {
			this.space = Integer.parseInt(stringSpace);
		}
		else {
			this.space = 0;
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

	public void setStudent(String s) {
		// Same three cases as setStaff(String): parsed value, zero for null or blank, or raw text
		// kept in userStudent.
		if (EditHelper.ifBigDecimal(s)) {
			setStudent(new BigDecimal(s));
		}
		else if (s ==null || s.trim().equals("")) {
			setStudent(new BigDecimal("0"));
		}
		else {
			userStudent = s;
		}
	}
	

	//-- static methods

	/**
	 * Load one row  by key
	 */
	public static AttributeBase load(int oid) {
		AttributeBase table = null;
		Database db = null;
	
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
	
			Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
				"where oid = " + oid);
	
			// Only the first match is used; null comes back when no row has this oid or the query
			// throws.
			if (rs.hasNext())
			{
				table = rs.next();
			}
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return table;
	}
	

	/**
	 * Load one row  by key
	 */
	public static AttributeBase load(String year, Integer school, Integer pgm) {
		AttributeBase table = null;
	
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
	
			// Values are passed as parameters in year, school, pgm order; when several rows match,
			// only the first is returned.
			Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
				"where :year = ? and :school = ? and :pgm =  ?", new Object[] {year,school,pgm});
	
			if (rs.hasNext())
			{
				table = rs.next();
			}
			
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return table;
	}
	
	
	/**
	 * Save data to database
	 */
	public Boolean save() {
		boolean result = true;
		Database db = null;
	
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// false is returned only when saveObject throws.
			db.saveObject(this);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return result;
	}
	
	
	
	/**
	 * Delete data from database
	 */
	public boolean delete () {
		boolean result = true;

		// A null or zero oid means the object was never stored, so no connection is opened and
		// false is returned at once.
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
			DataBaseUtil.closeDatabase(db);
		}

		return result;
	}
	
	
	
	/**
     * Delete data from database
     */
    public static Boolean delete(String year, Integer school, Integer pgm) {
        Boolean result = false;
        Database db = null;
        PreparedStatement stmt = null;
        
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            // year is bound as a parameter while school and pgm are written into the SQL text. A
            // null school or pgm throws inside the try, so the error is printed and false
            // returned.
            stmt = db.getConnection().prepareStatement("delete from AttributeBase where year = ? and school = " + school.toString() + " and pgm = " + pgm.toString());
            stmt.setString(1, year);
            // true only when at least one row was removed; no matching rows gives false.
            if (stmt.executeUpdate() > 0)
            {
                result = true;
            }
            stmt.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            // Needed besides the close above for the path where executeUpdate throws before
            // reaching it.
            closeQuietly(stmt);
            DataBaseUtil.closeDatabase(db);
        }

        return result;
    }
	
	
	/**
     * Delete data from database
     */
    public static void deleteAllYear(String year) {
        
        Database db = null;
        
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            // Removes every row of the year regardless of school or pgm; the method returns
            // nothing, so a failure is only printed.
            PreparedStatement stmt = db.getConnection().prepareStatement("delete from AttributeBase where year = ?");
            stmt.setString(1, year);
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
    }
    
    
    /**
     * Delete data from database
     */
    public static Boolean deleteAllSchool(String year, Integer school) {
        Boolean result = false;
        Database db = null;
        
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            PreparedStatement stmt = db.getConnection().prepareStatement("delete from AttributeBase where year = ? and school = " + school.toString());
            stmt.setString(1, year);
            stmt.executeUpdate();
            stmt.close();
            // Reached once the update runs, so true comes back even when no row matched, unlike
            // delete(year, school, pgm).
            result = true;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        
        return result;
    }
	
	
	/**
	 * Reset staff and space for all rows of a year; rows without students are deleted
	 */
	public static boolean resetAllYear(String year) {
		boolean result = true;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
					"where :year = ? ", new Object[]{year});

			// Each row of the year gets staff and space zeroed. A row whose student is also zero
			// would fail the all-zero check in edit and is deleted instead. For example, student 0
			// and staff 3 deletes the row, while student 12.5 keeps it with staff 0 and space 0.
			for (AttributeBase table : rs) {
				table.setStaff(BigDecimal.ZERO);
				table.setSpace(0);
				if (table.getStudent().compareTo(BigDecimal.ZERO) == 0) {
					db.deleteObject(table);
				}
				else {
					db.saveObject(table);
				}
			}
			
			
			return result;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			result = false;
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return result;
	}
	
	
	/**
	 * Return all data in table for a year
	 */
	public static Collection<AttributeBase> loadAllAttributeBases(String year) {
		Collection<AttributeBase> list = new LinkedList<>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			Result<AttributeBase> result = db.queryObject(AttributeBase.class,
				"where :year = ?", new Object[] {year});

			// All matching rows are copied into the list while the connection is still open,
			// before finally closes it.
			for (AttributeBase attributeBase : result) list.add(attributeBase);
			
			
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return list;
	}	
	
	/**
     * Return all data in table for a year and school, ordered by school and program
     */
    public static Collection<AttributeBase> loadAllAttributeBases(String year, Integer school) {
        Collection<AttributeBase> list = new LinkedList<AttributeBase>();
        Database db = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            
            // The left joins keep rows with no matching FEFP or School and serve to order by
            // School.id and FEFP.id. Only the oid in column 1 is read.
            String sql = "SELECT AttributeBase.oid, AttributeBase.year, School.id, FEFP.id FROM `AttributeBase` left join `FEFP` on (AttributeBase.pgm = FEFP.oid) left join `School` on (AttributeBase.school = School.oid) " 
            	+ "where AttributeBase.year = ? and AttributeBase.school =" + school.toString() + " " 
            	+ "order by AttributeBase.year, School.id, FEFP.id;";
            stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
            result = stmt.executeQuery();
            
            while(result.next()) {
            	// Each row is reloaded by oid through load(int), which opens its own connection; a
            	// row that fails to load is skipped.
            	AttributeBase attributeBase = load(result.getInt(1));
            
            	if (attributeBase != null) {
            		list.add(attributeBase);
            	}
            }			
  
            result.close();
            stmt.close();
            
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            closeQuietly(result);
            closeQuietly(stmt);
            DataBaseUtil.closeDatabase(db);
        }

        return list;
    }

	
	/**
	 * Return page of data in table
	 */
	public static Collection<AttributeBase> loadAttributeBases(int offset, int records) {
		Collection<AttributeBase> list = new LinkedList<>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// Uses the limit offset,count form with no ordering: offset 20 and records 10 return
			// up to ten rows after the first twenty.
			Result<AttributeBase> result = db.queryObject(AttributeBase.class,
				"limit " + offset + "," + records);

			for (AttributeBase table : result) list.add(table);


			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return list;
	}	
	
	/**
	 * Load data from a HTML request
	 */
	public static AttributeBase loadFromRequest(HttpServletRequest request) {
		// Passes the map on with no prefix, so keys are read as plain oid, year and so on.
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}
	
	
	/**
	 * Load data from a HTML request
	 */
	public static AttributeBase loadFromRequest(String prefix, HttpServletRequest request) {
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(prefix, params);
	}
	
	
	/**
	 * Load data from HashMap
	 */
	public static AttributeBase loadFromMap(HashMap<String,String> map) {
		return loadFromMap("", map);
	}
	
	
	/**
	 * Load data from HashMap
	 */
	public static AttributeBase loadFromMap(String prefix, HashMap<String,String> map) {
		// A prefix such as "row1_" makes every key read as row1_oid, row1_year and so on, so
		// several rows can share one request.
		AttributeBase table = new AttributeBase();
		
		table.setOID(map.get(prefix + "oid")); 
		// A positive oid whose row loads replaces the new object, so keys absent from the map keep
		// their stored values. An unknown oid keeps the fresh defaults but with that oid set.
		if (table.getOID() > 0) {
			AttributeBase stored = AttributeBase.load(table.getOID());
			if (stored != null) {
				table = stored;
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
		if (map.containsKey(prefix + "dataC")) {
			table.setDataC(map.get(prefix + "dataC")); 
		}
		// Staff and student go through the String setters, so unparseable text leaves the stored
		// value and lands in userStaff or userStudent.
		if (map.containsKey(prefix + "staff")) {
			table.setStaff(map.get(prefix + "staff")); 
		}
		if (map.containsKey(prefix + "space")) {
			table.setSpace(map.get(prefix + "space")); 
		}
		if (map.containsKey(prefix + "student")) {
			table.setStudent(map.get(prefix + "student")); 
		}
		
		return table;
	}
	
	/**
	 * Errors on close are printed, not thrown, so cleanup in finally never replaces the result a
	 * method has already set.
	 */
	private static void closeQuietly(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				System.out.println("Error: " + e.toString() + " " + e.getMessage());
			}
		}
	}
	
	//---- method to edit data

	/**
	 * Edit the data in this object
	 */
	public ErrorList edit(){
		ErrorList list = new ErrorList();

		// Each check adds its own error and later checks still run, so one call can report several
		// problems.
		if (school == 0) {
			list.addError("School", "School is required.");
		}
		if (school != 0) {
			School schoolId = School.load(school);
			if (schoolId == null) {
				list.addError("School", "School not defined on Setup page.");
			}
			if (schoolId != null) {
				if (school != 0) {
					// A school whose charter flag trims to Y is rejected here.
					if (schoolId.getCharter().trim().equals("Y")) {
						list.addError("School", "School cannot be a Charter School.");
					}
				}
			}
		}
		
		// Rejects a row where staff, space and student are all zero, the same case resetAllYear
		// deletes.
		if (staff.compareTo(BigDecimal.ZERO) == 0 && space == 0 && student.compareTo(BigDecimal.ZERO) == 0) {
			list.addError("Student", "Student, Staff, and Space should not all equal 0.");
		}	
		
		// The ratio is student over staff to one decimal, half-up: student 25 and staff 2 gives
		// 12.5. Staff 0 leaves the ratio at 0 instead of dividing.
		BigDecimal ratio = BigDecimal.ZERO;
		if (staff.compareTo(BigDecimal.ZERO) != 0) {
			ratio = student;
			ratio = ratio.divide(staff,1,RoundingMode.HALF_UP);
		}
		
		FEFP fefp = FEFP.load(pgm);
		if (fefp == null) {
			list.addError("Pgm", "Program not defined on Setup page.");
			// A blank FEFP is used so the range check below still runs after the error is added.
			fefp = new FEFP();
		}
		// Both bounds and the ratio are cut to whole numbers before comparing. A ratio of 12.5
		// compares as 12, so a range of 10 to 12 accepts it, while 13 to 20 reports an error.
		if (fefp.getLowStdtStaff().intValue() > ratio.intValue() || fefp.getHighStdtStaff().intValue() < ratio.intValue()) {
			list.addError("Staff", "Student to Staff ratio is outside of acceptable range.");
		}
				
		return list;
	}
	
}
