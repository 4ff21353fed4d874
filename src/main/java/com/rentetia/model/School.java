/*
 * Represents one School row, keyed by oid and also by the pair of year and id. Static loaders,
 * save() and delete() each open a Database through DataBaseUtil and close it before returning.
 * Form input arrives through loadFromRequest, which turns the request into a map for loadFromMap.
 * edit() then checks the values and fills abbr from name, and save() stamps the update date and
 * writes the object. Most database methods catch exceptions, print them and return null, false or
 * a partly filled list or string; only the private find lets them reach its caller, so edit() can
 * report them.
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
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class School {
	public static String tableName="School"; 
	
	/**
	 * Generated key; null or 0 marks an object with no stored row, and delete() checks this before
	 * touching the database.
	 */
	private Integer oid;
	/**
	 * Year and id together identify a school; edit() rejects an id that another row with the same
	 * year already uses.
	 */
	private String year = "";  
	private String id = "";  
	private String name = "";          
	private String abbr = "";                  
	/**
	 * The setUpdateDate overloads keep updateDate and userUpdateDate in step; userUpdateDate holds
	 * the MM/dd/yyyy text, or raw text that did not parse as a date.
	 */
	private Date updateDate;
	private String userUpdateDate;
	/**
	 * One-character flags; edit() accepts only empty, a single space or Y, and rejects Y in both.
	 */
	private String charter = "";                  
	private String virtual = "";                  

	public School() { // constructor, for a new School          
		
	}

	/**
	 * Copies the editable fields but leaves oid and updateDate unset, so the copy has no key of a
	 * stored row.
	 */
	public School(School oldSchool) { // constructor, for a copy  
		this.year = oldSchool.getYear(); 
		this.id = oldSchool.getId(); 
		this.name = oldSchool.getName();          
		this.abbr = oldSchool.getAbbr();                  
		this.charter = oldSchool.getCharter();                  
		this.virtual = oldSchool.getVirtual();      
 	}
	
	// OID
	public Integer getOID() {
		return this.oid;
	}
	public void setOID(Integer oid) {
		this.oid = oid;
	}
	/**
	 * Any text that EditHelper.ifInteger rejects gives 0, which loadFromMap and delete() treat as
	 * no stored row.
	 */
	public void setOID(String stringOID) {
		if ( EditHelper.ifInteger(stringOID) ) {
			this.oid = Integer.parseInt(stringOID);
		} else {
			this.oid = 0;		
		}
	}

	// year
	public String getYear() {
		return this.year;
	}
	public void setYear(String year) {
		// Each text setter passes its value through StringUtil.truncate with a limit, here 4, so
		// callers need not shorten input first.
		this.year = StringUtil.truncate(year,4);
	}

	// id	
	public String getId() {
		return this.id;
	}
	public void setId(String id) {
		this.id = StringUtil.truncate(id,15);
	}

	// name	
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = StringUtil.truncate(name,30);
	}

	// abbr	
	public String getAbbr() {
		return this.abbr;
	}
	public void setAbbr(String abbr) {
		this.abbr = StringUtil.truncate(abbr,15);
	}

	// updateDate
	public Date getUpdateDate() {
		return this.updateDate;
	}
	public String getUserUpdateDate() {
		return this.userUpdateDate;
	}
	
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
		if (this.updateDate!=null) {
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);
		} else {
			this.userUpdateDate = "";
		}
	}
	/**
	 * Text that EditHelper.ifDate accepts is converted and reformatted through the Date overload,
	 * and null or blank clears both fields. Any other text is kept only in userUpdateDate, while
	 * updateDate keeps its earlier value.
	 */
	public void setUpdateDate(String userUpdateDate) {
		if (EditHelper.ifDate(userUpdateDate)) {
			setUpdateDate(EditHelper.convertDate(userUpdateDate));
		} else if (userUpdateDate==null || userUpdateDate.trim().equals("")) {
			setUpdateDate();
		} else {
			this.userUpdateDate = userUpdateDate;
		}
	}
	// yes this is kind of hacky
	public void setUpdatedate(Date updateDate) {
		setUpdateDate(updateDate);
	}
	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}
	
	// charter	
	public String getCharter() {
		return this.charter;
	}
	public void setCharter(String charter) {
		this.charter = StringUtil.truncate(charter,1);
	}

	// virtual	
	public String getVirtual() {
		return this.virtual;
	}
	public void setVirtual(String virtual) {
		this.virtual = StringUtil.truncate(virtual,1);
	}

	 	
	// properly get register with the given ID
	// return null if it ID not found or any error
	public static School load(int oid) {
		School schl = null;
		Database  db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// A missing row leaves schl null. On an exception the close inside the try is skipped,
			// so the catch closes the database through DataBaseUtil.
			Result<School> rs = db.queryObject(School.class, "where :oid = ?", oid);
			if (rs != null && rs.hasNext() ) {
				schl = rs.next();
			}
			db.close();
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}
		return schl;	
	}
	
	public static School load(String year2, String id) {
		// Returns null when no row matches or when the query throws.
		School schl = null;
		Database  db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<School> rs = db.queryObject(School.class, "where :year = ? and :id = ?", year2, id);
			if ( rs.hasNext() ) { 
				schl = rs.next();
			} 
			db.close();
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}
		return schl;
	}
	
	public Boolean save() {
		Boolean status = true;
		// The stamp is taken before saving, so the stored row and this object both carry the day
		// of the save, replacing any date that loadFromMap set.
		long systemDate = new java.util.Date().getTime();
		Date currentDate = new Date(systemDate);	
		setUpdateDate(currentDate);

		System.out.println("***"+EditHelper.systemTime()+" School.save(): before OID ="+this.oid);
		Database  db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Errors are printed and become a false return; the object keeps its new update date
			// either way.
			db.saveObject(this);
			db.close();
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			status = false;
			DataBaseUtil.closeDatabase(db);
		}
		System.out.println("***"+EditHelper.systemTime()+" School.save(): after OID ="+this.oid);	
		return status;
	}
	
	public boolean delete() {
		boolean result = true;
		// An object with no key was never stored, so false is returned without opening a database.
		if ( this.oid == null || this.oid == 0) { 
			return false;
		}
		Database  db = null;
		
		try {					
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject(this);
			db.close();
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			result = false;
			DataBaseUtil.closeDatabase(db);
		} 		
		return result;
	}

	public static Collection<School> loadAllSchools(String year2) {
		// Results are ordered by id. On failure the list is returned as far as it was filled, so
		// an empty list can mean either no rows or a failed query.
		Collection<School> list = new LinkedList<School>();
		Database  db = null;
		try {					
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<School> result = db.queryObject(
					School.class, "where :year = ? order by :id", year2);
			for (School school : result) {
				list.add(school);
			}
			db.close();
			return list;
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}	
		return list;
	}

	public static Collection<School> loadAllVirtuals(String year2) {
		Collection<School> list = new LinkedList<School>();
		Database  db = null;
		try {					
			db = DataBaseUtil.getDBManager().getDatabase();
			// Only rows whose virtual flag is exactly Y are returned, the same value that edit()
			// accepts.
			Result<School> result = db.queryObject(
					School.class, "where :year = ? and :virtual = ? order by :id", year2, "Y");
			for (School school : result) {
				list.add(school);
			}
			db.close();
			return list;
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}	
		return list;
	}

	public static String loadAllHtml(String schlYear, Integer schlOid) {
		String result = ""; 
		Database  db = null;
		// The list starts with a blank option of value 0, selected when schlOid is 0. For example,
		// with schlOid 7 the blank stays unselected and the school whose OID is 7 is marked
		// selected.
		if (schlOid==0) {
			result = "<option value=\"0\" selected>   </option> ";
		} else {
			result = "<option value=\"0\">   </option> ";			
		}
		try {					
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<School> list = db.queryObject(School.class, "where :year = ? order by :id", schlYear);
			for (School school : list) {
				// Id and name are escaped because they come from form text placed into HTML; the
				// OID is an Integer and is written as is.
				if (school.getOID().equals(schlOid)) {
					result += "<option value=\""+school.getOID()+"\" selected>"+escapeHtml(school.getId())+" - "+escapeHtml(school.getName())+"</option> ";
				} else {
					result += "<option value=\""+school.getOID()+"\" >"+escapeHtml(school.getId())+" - "+escapeHtml(school.getName())+"</option> ";			
				}
				
			}
			db.close();
			return result;
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}	
		return result;
	}

	/**
	 * Escapes the five HTML-special characters. For example, "A&B" becomes "A&amp;B".
	 */
	private static String escapeHtml(String text) {
		// String.valueOf turns a null text into the four letters null rather than failing.
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike load(String, String), this lets exceptions reach the caller, so edit() can tell a
	 * failed lookup from a free id; the finally closes the database on both paths.
	 */
	private static School find(String year2, String id) throws Exception {
		Database  db = DataBaseUtil.getDBManager().getDatabase();
		try {
			Result<School> rs = db.queryObject(School.class, "where :year = ? and :id = ?", year2, id);
			return rs.hasNext() ? rs.next() : null;
		} finally {
			db.close();
		}
	}

	public static Collection<School> loadSchools(int offset, int records) {

		Collection<School> list = new LinkedList<School>();
		Database  db = null;
		try {					
			db = DataBaseUtil.getDBManager().getDatabase();
			// offset and records go straight into a limit clause: offset 20 with records 10
			// returns the 21st to 30th rows, and no order by is given.
			Result<School> result = db.queryObject(School.class, "limit "+offset+","+records);
			for (School school : result) {
				list.add(school);
			}
			db.close();
			return list;
		}
		catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			DataBaseUtil.closeDatabase(db);
		} 
		return list;
	}
	
	public static School loadFromRequest(HttpServletRequest request) {
		HashMap<String, String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}

	public static School loadFromMap(HashMap<String, String> map) {
		// A missing or non-numeric oid gives a new School with oid 0. A positive oid starts from
		// the stored row when it loads. Form fields are applied only when the "id" key is present.
		School school = new School();			
		// load the primary key field 
		school.setOID(map.get("oid")); 
		// if the primary key is non-zero then load from the database
		if (school.getOID() > 0) {
			// If no row has this oid, the new School keeps the parsed oid with default field
			// values.
			School stored = School.load(school.getOID());
			if (stored != null) {
				school = stored;
			}
		}
		// if the text fields are non null
		if ( map.get("id") != null) {
			// load the fields
			school.setYear(map.get("year"));		
			school.setId(map.get("id"));		
			school.setName(map.get("name"));		
			school.setAbbr(map.get("abbr"));		
			school.setUpdateDate(map.get("updateDate"));
			school.setCharter(map.get("charter"));		
			school.setVirtual(map.get("virtual"));		
		}
		return school;
	}	

	/**
	 * Collects every problem rather than stopping at the first; an empty list means the values
	 * passed. It also sets abbr when abbr is empty and name is not, so it must run before save()
	 * for that default to be stored.
	 */
	public ErrorList edit() {
		ErrorList list = new ErrorList();
		
		// edit the code
		 if (this.id.isEmpty() ) {
			// require a value
			 list.addError("Id", "Id is required.");
		 }

		 // A row with the same year and id is a conflict only when its oid differs, so re-editing
		 // a stored school does not flag itself.
		 School check;
		 try {
			 check = find(this.year, this.id);
		 } catch (Exception e) {
			 System.out.println("Error: "+e.toString()+" "+e.getMessage());
			 list.addError("Id", "School Id could not be checked.");
			 check = null;
		 }
		 if (check != null && !check.oid.equals(this.oid)) {
			 list.addError("Id", "School Id is already assigned.");
		 }
		// edit the name
		 if (this.name.isEmpty() ) {
			// require a value
			 list.addError("Name", "Name is required.");
		 }
         
         if (this.name.contains("'")) {
                 list.addError("Name", "Name must not contain an apostrophe (').");
         }
         
         // edit the abbr
         if (this.abbr.isEmpty() && ! this.name.isEmpty()) {
        	 // if name field has data, default abbr field with name
        	 setAbbr(this.name);
         }
         // The default from name has to come first; otherwise a blank abbr with a valid name would
         // be reported as missing. The copy goes through setAbbr and its limit of 15.
         if (this.abbr.isEmpty() ) {
        	// require a value
        	 list.addError("Abbr", "Abbreviation is required.");
         }
         
         if (this.abbr.contains("'")) {
                 list.addError("Abbr", "Abbreviation must not contain an apostrophe (').");
         }
         
         // charter should be empty, a space or Y
         if (! this.charter.isEmpty() && ! this.charter.equals("Y")  &&
                 ! this.charter.equals(" ")) {
                 list.addError("Charter", "Charter field must be spaces or Y.");
                 }

         // virtual should be empty, a space or Y
         if (! this.virtual.isEmpty() && ! this.virtual.equals("Y")  && 	
         		! this.virtual.equals(" ")) {
                 list.addError("Virtual", "Virtual field must be spaces or Y.");
                 }
         		
         // charter and virtual cannot be both Y
         if (this.charter.equals("Y") && this.virtual.equals("Y")){
                 // This combined error is filed under the Virtual key.
                 list.addError("Virtual", "School can not be both Charter and Virtual.");
         }
         return list;
	}	

}
