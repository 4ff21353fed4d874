/*
 * Loads, saves, deletes and validates code table records through the ejp Database, each call
 * opening a database from DataBaseUtil and closing it in a finally block. Errors are printed to
 * standard output rather than thrown, so callers get null, false or whatever was collected so far.
 * Form data flows through loadFromRequest into loadFromMap, which starts from the stored row when
 * a positive oid is given and then overlays the submitted fields. edit() validates that state and
 * may fill abbr from name, and save() stamps today's date and writes the record. loadAllHtml
 * renders a year's records as option elements for a select list.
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

public class CodeTable {

	public static String tableName = "CodeTable";

	private Integer oid;
	private String year;
	private String id;
	private String name; 
	private String abbr;
	private java.sql.Date updateDate;
	private String fundType;
	/**
	 * Holds the MM/dd/yyyy display form of updateDate, or the raw text of an invalid date so the
	 * form can show it again.
	 */
	private String userUpdateDate;

	public CodeTable() {
	}

	/**
	 * Copies only the editable fields, leaving oid and the update date unset on the new object.
	 */
	public CodeTable(CodeTable oldCodeTable) {
		this.year = oldCodeTable.getYear();
		this.id = oldCodeTable.getId();
		this.name = oldCodeTable.getName();
		this.abbr = oldCodeTable.getAbbr();
		this.fundType = oldCodeTable.getFundType();

	}

	public Integer getOID() {
		return oid;
	}

	public void setOID(Integer oid) {
		this.oid = oid;
	}

	/**
	 * Text that EditHelper.ifInteger rejects sets oid to 0, which loadFromMap and delete treat as
	 * no stored record.
	 */
	public void setOID(String stringOID) {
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
		// Each setter truncates to its column width: year 4, id 15, name 30, abbr 15, fundType 1,
		// so "12345" stored as a year becomes "1234".
		this.year = StringUtil.truncate(year,4);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = StringUtil.truncate(id, 15);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = StringUtil.truncate(name, 30);
	}

	public String getAbbr() {
		return abbr;
	}
	public void setAbbr(String abbr) {
		this.abbr = StringUtil.truncate(abbr, 15);
	}
	public java.sql.Date getUpdateDate() {
		return updateDate;
	}
	public String getUserUpdateDate() {
		return userUpdateDate;
	}
	/**
	 * Keeps userUpdateDate in step with updateDate; a null date gives an empty display string.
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
	 * A valid date is converted and stored, a null or blank one clears both fields, and any other
	 * text goes only into userUpdateDate, leaving an earlier updateDate in place.
	 */
	public void setUpdateDate(String userUpdateDate) {
		// set from user input (params map)
		if (EditHelper.ifDate(userUpdateDate)) {
			this.setUpdateDate(EditHelper.convertDate(userUpdateDate));
		} else if (userUpdateDate==null || userUpdateDate.trim().equals("")) {
			this.setUpdateDate();
		} else {
			this.userUpdateDate = userUpdateDate; // invalid date
		}
	}	
	public void setUpdatedate(Date updateDate) {
		this.setUpdateDate(updateDate);
	}
	
	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}

	public String getFundType() {
		return fundType;
	}
	public void setFundType(String fundType) {
		this.fundType = StringUtil.truncate(fundType,1);
	}


	
	/**
	 * Returns the first row with this oid, or null when none matches or the query fails.
	 */
	public static CodeTable load(int oid) {
		CodeTable record = null;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<CodeTable> rs = 
					db.queryObject(CodeTable.class, "where :oid = ?", oid);
			if (rs.hasNext()) {
				record = rs.next();
			}	

		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
		} finally {
			if (db != null) db.close();
		}

		return record;
	}
	
	/**
	 * The same year and id pair identifies a record; edit uses this lookup to catch duplicate ids.
	 */
	public static CodeTable load(String year, String id) {
		CodeTable record = null;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<CodeTable> rs = 
					db.queryObject(CodeTable.class, "where :year = ? and :id = ?", 
							year,id);
			if (rs.hasNext()) {
				record = rs.next();
			}	

		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
		} finally {
			if (db != null) db.close();
		}

		return record;
	}
	
	/**
	 * The current date is set before writing, so any updateDate taken from input is overwritten.
	 * The method returns false if the write throws.
	 */
	public Boolean save(){
		Boolean status = true;
		
		long systemDate = System.currentTimeMillis();
		java.sql.Date currentDate = new java.sql.Date(systemDate);
		this.setUpdateDate(currentDate);

		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject(this);			
		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			status = false;
		} finally {
			if (db != null) db.close();
		}
		return status;
	}
	
	public boolean delete() {
		boolean result = true;

		// An oid of null or 0 means the record was never loaded or saved, so the method returns
		// false without touching the database.
		if (this.oid == null || this.oid == 0) {
			return false;
		}
		Database db = null;

		try  {
			db = DataBaseUtil.getDBManager().getDatabase();	
			db.deleteObject(this);
		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
			result = false;
		} finally {
			if (db != null) db.close();
		}
	
		return result;
	}

	/**
	 * Rows come back ordered by id; if iteration fails, the rows gathered before the failure are
	 * returned.
	 */
	public static Collection<CodeTable> loadAllTables(String year) {
		Collection<CodeTable> list = new LinkedList<CodeTable>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			Result<CodeTable> result = db.queryObject(CodeTable.class, 
					"where :year = ? order by :id", year);
			for (CodeTable record : result) {
				list.add(record);
			}
			return list;
		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
		} finally {
			if (db != null) db.close();
		}
		return list;
	}
	
	public static String loadAllHtml(String year, Integer selectedOID) {
		String result = "";
	
		// selectedOID is unboxed here, so it must not be null. The blank option with value 0 comes
		// first and is selected when no record is chosen.
		if (selectedOID == 0) {
			result = "<option value=\"0\" selected>   </option> ";
		} else {
			result = "<option value=\"0\">   </option> ";
		}
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
						
			Result<CodeTable> list = db.queryObject(CodeTable.class, "where :year = ? order by :id", year  );
			for (CodeTable codeTable : list) {
				// A record with id "A1" and name "Fund" renders as "A1 - Fund", with both parts
				// HTML-escaped.
				if (codeTable.getOID().equals(selectedOID)) {
					result += "<option value=\"" + codeTable.getOID() + "\" selected>" + escapeHtml(codeTable.getId()) +" - " + escapeHtml(codeTable.getName()) + "</option> ";
				} else {
					result += "<option value=\"" + codeTable.getOID() + "\" >" + escapeHtml(codeTable.getId()) +" - " + escapeHtml(codeTable.getName()) + "</option> ";
				}
			}
			return result;
		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
		} finally {
			if (db != null) db.close();
		}
		return result;
	}
	

	/**
	 * Replaces the five HTML-special characters, so "a<b" becomes "a&lt;b". A null value renders
	 * as the text "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "null";
		}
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

	public static Collection<CodeTable> loadTables(int offset, int records) {
		Collection<CodeTable> list = new LinkedList<CodeTable>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();

			// With offset 20 and records 10 this gives "limit 20,10", rows 21 to 30. No order is
			// given, so page contents follow the database's row order.
			String sqlCrap = "limit "+offset+","+records;
			
			Result<CodeTable> result = 
					db.queryObject(CodeTable.class, sqlCrap );
			for (CodeTable codeTable : result) {
				list.add(codeTable);
			}
			return list;
		} catch (Exception e) {
			System.out.println("Error: "+e.toString()+" "+e.getMessage());
		} finally {
			if (db != null) db.close();
		}
		return list;
	}
	
	public static CodeTable loadFromRequest(HttpServletRequest request) {
		HashMap<String, String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}
	
	public static CodeTable loadFromMap(HashMap<String,String> map) {
		CodeTable record = new CodeTable();
		record.setOID(map.get("oid"));
		// A positive oid starts from the stored row. If that row is missing, a fresh record is
		// used and its oid stays null.
		if (record.getOID() > 0) {
			record = load(record.getOID());
		}
		if (record == null) {
			record = new CodeTable();
		}
		
		// Fields are overlaid only when the map carries an id. year is never read from the map, so
		// a new record keeps a null year.
		if (map.get("id") != null) {
			record.setId(map.get("id"));
			record.setName(map.get("name"));
			record.setAbbr(map.get("abbr"));
			record.setUpdateDate(map.get("updateDate"));
			record.setFundType(map.get("fundType"));
		}
		return record;
	}
	
	/**
	 * Expects id, name, abbr and fundType to be non-null, since each is dereferenced.
	 */
	public ErrorList edit() {
		ErrorList list = new ErrorList();

		if (this.id.isEmpty()) {
			list.addError("Id","Id is required.");
		}
		CodeTable check = CodeTable.load(this.year, this.id);
		// For a new record oid is null, so any stored row with the same year and id reports the id
		// as taken.
		if (check != null && ! check.oid.equals(this.oid) ) {
			list.addError("Id","Table Id is already assigned.");
		}
		if (this.name.isEmpty()) {
			list.addError("Name","Name is required.");
		}
		if (this.name.contains("'")) {
			list.addError("Name","Name must not contain an apostrophe (').");
		}
		
		// An empty abbr is filled from name, truncated to 15 characters, so "General Operating
		// Fund" gives "General Operati". An apostrophe in the name is therefore reported for both
		// fields.
		if (this.abbr.isEmpty() && ! this.name.isEmpty() ) {
			this.setAbbr(name);
		}
		if (this.abbr.isEmpty()) {
			list.addError("Abbr","Abbreviation is required.");
		}
		if (this.abbr.contains("'")) {
			list.addError("Abbr","Abbreviation must not contain an apostrophe (').");
		}
		
		// Only the fund types "1" and "4" are accepted.
		if (!(this.fundType.equalsIgnoreCase("1") || this.fundType.equalsIgnoreCase("4"))) {
			list.addError("FundType","Invalid Fund Type, must be 1 or 4");
		}
		return list;
	}
	
}
