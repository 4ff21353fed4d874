/*
 * Maps one per-year record, keyed by year and id, with a name, an abbreviation, an update date and
 * several integer settings, to the database table through the ejp `Database` API. Each static
 * loader and each instance `save`/`delete` opens its own connection from `DataBaseUtil` and closes
 * it in a `finally` block. Errors are printed and turned into null, empty or false results. Form
 * input takes the path `loadFromRequest` → `loadFromMap`, which merges it onto the stored row;
 * `edit` then validates it, and `save` stamps the update date and writes it. String setters for
 * numbers turn text that is not an integer into 0, which the rest of the class reads as "not set".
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
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public class FEFP {
	public static String tableName = "FEFP";
	private Integer oid;
	private String year = "";
	private String id = "";
	private String name = "";
	private String abbr = "";
	private Date updateDate;
	private Integer avgSqft = 0;
	private Integer reportSeqOid = 0;
	private Integer lowStdtStaff = 0;
	private Integer highStdtStaff = 0;
	private Integer lowCostStdt = 0;
	private Integer highCostStdt = 0;

	/**
	 * Holds the `updateDate` formatted as month/day/four-digit year. It can also hold raw user
	 * text that did not parse as a date, so a form can show back what was typed.
	 */
	private String userUpdateDate;

	public FEFP() {
	}

	/**
	 * Copies every field except `oid` and the two update-date fields, so the copy has no identity
	 * or date until it is given them.
	 */
	public FEFP(FEFP oldFEFP) {
		this.year = oldFEFP.getYear();
		this.id = oldFEFP.getId();
		this.name = oldFEFP.getName();
		this.abbr = oldFEFP.getAbbr();
		this.avgSqft = oldFEFP.getAvgSqft();
		this.reportSeqOid = oldFEFP.getReportSeqOid();
		this.lowStdtStaff = oldFEFP.getLowStdtStaff();
		this.highStdtStaff = oldFEFP.getHighStdtStaff();
		this.lowCostStdt = oldFEFP.getLowCostStdt();
		this.highCostStdt = oldFEFP.getHighCostStdt();
	}

	public Integer getOID() {
		return oid;
	}

	public void setOID(Integer oid) {
		this.oid = oid;
	}

	/**
	 * Text that is not an integer, such as null, empty or "abc", gives 0, which `delete` and
	 * `loadFromMap` treat as "no stored row".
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
		// `StringUtil.truncate` cuts the year to at most 4 characters; id, name and abbr below use
		// limits of 4, 30 and 15.
		this.year = StringUtil.truncate(year, 4);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = StringUtil.truncate(id, 4);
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

	public Date getUpdateDate() {
		return this.updateDate;
	}

	public String getUserUpdateDate() {
		return this.userUpdateDate;
	}

	/**
	 * Keeps `userUpdateDate` in step with the `Date`: a non-null date is formatted with slashes
	 * between month, day and year, and null gives "".
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
		if (this.updateDate != null) {
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);
		} else {
			this.userUpdateDate = "";
		}
	}

	/**
	 * Has three outcomes. Valid date text is converted and goes through the `Date` setter. Null or
	 * blank text clears both fields. Any other text leaves `updateDate` unchanged and stores the
	 * bad text only in `userUpdateDate`.
	 */
	public void setUpdateDate(String userUpdateDate) {
		if (EditHelper.ifDate(userUpdateDate)) {
			setUpdateDate(EditHelper.convertDate(userUpdateDate));
		} else if (userUpdateDate == null || userUpdateDate.trim().equals("")) {
			setUpdateDate();
		} else {
			this.userUpdateDate = userUpdateDate;
		}
	}

	/**
	 * Delegates to `setUpdateDate(Date)` and differs only in the letter case of the name.
	 */
	public void setUpdatedate(Date updateDate) {
		this.setUpdateDate(updateDate);
	}

	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}

	public Integer getAvgSqft() {
		return avgSqft;
	}

	public void setAvgSqft(Integer avgSqft) {
		this.avgSqft = avgSqft;
	}

	/**
	 * Like the other numeric string setters, input that is not an integer becomes 0 rather than
	 * being rejected.
	 */
	public void setAvgSqft(String stringAvgSqft) {
		if (EditHelper.ifInteger(stringAvgSqft)) {
			this.avgSqft = EditHelper.convertInteger(stringAvgSqft);
		} else {
			this.avgSqft = 0;
		}
	}

	public Integer getReportSeqOid() {
		return reportSeqOid;
	}

	/**
	 * An oid of 0 means no sequence was chosen and returns "Unknown" without a query. Any other
	 * value loads the `ReportSequence` from the database on every call.
	 */
	public String getReportSeqOidDesc() {
		if (this.reportSeqOid == 0) {
			return "Unknown";
		}
		ReportSequence reportSequence = ReportSequence.load(this.reportSeqOid.intValue());
		return reportSequence.getName();
	}

	public void setReportSeqOid(Integer reportSeqOid) {
		this.reportSeqOid = reportSeqOid;
	}

	public void setReportSeqOid(String stringOID) {
		if (EditHelper.ifInteger(stringOID)) {
			this.reportSeqOid = Integer.parseInt(stringOID);
		} else {
			this.reportSeqOid = 0;
		}
	}

	public Integer getLowStdtStaff() {
		return lowStdtStaff;
	}

	public void setLowStdtStaff(Integer lowStdtStaff) {
		this.lowStdtStaff = lowStdtStaff;
	}

	public void setLowStdtStaff(String stringLowStdtStaff) {
		if (EditHelper.ifInteger(stringLowStdtStaff)) {
			this.lowStdtStaff = EditHelper.convertInteger(stringLowStdtStaff);
		} else {
			this.lowStdtStaff = 0;
		}
	}

	public Integer getHighStdtStaff() {
		return highStdtStaff;
	}

	public void setHighStdtStaff(Integer highStdtStaff) {
		this.highStdtStaff = highStdtStaff;
	}

	public void setHighStdtStaff(String stringHighStdtStaff) {
		if (EditHelper.ifInteger(stringHighStdtStaff)) {
			this.highStdtStaff = EditHelper.convertInteger(stringHighStdtStaff);
		} else {
			this.highStdtStaff = 0;
		}
	}

	public Integer getLowCostStdt() {
		return lowCostStdt;
	}

	public void setLowCostStdt(Integer lowCostStdt) {
		this.lowCostStdt = lowCostStdt;
	}

	public void setLowCostStdt(String stringLowCostStdt) {
		if (EditHelper.ifInteger(stringLowCostStdt)) {
			this.lowCostStdt = EditHelper.convertInteger(stringLowCostStdt);
		} else {
			this.lowCostStdt = 0;
		}
	}

	public Integer getHighCostStdt() {
		return highCostStdt;
	}

	public void setHighCostStdt(Integer highCostStdt) {
		this.highCostStdt = highCostStdt;
	}

	public void setHighCostStdt(String stringHighCostStdt) {
		if (EditHelper.ifInteger(stringHighCostStdt)) {
			this.highCostStdt = EditHelper.convertInteger(stringHighCostStdt);
		} else {
			this.highCostStdt = 0;
		}
	}

	/**
	 * Returns the first row whose oid matches. It returns null when there is no row or when any
	 * exception occurs; the exception is only printed.
	 */
	public static FEFP load(int oid) {
		FEFP table = null;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<FEFP> rs = db.queryObject(FEFP.class, "where :oid = ?", new Object[] { oid });
			if (rs.hasNext()) {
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
	 * Finds a row by its year plus id pair; `edit` uses this to detect an id that is already taken
	 * within the same year.
	 */
	public static FEFP load(String year, String id) {
		FEFP table = null;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<FEFP> rs = db.queryObject(FEFP.class, "where :year = ? and :id = ?", new Object[] { year, id });
			if (rs.hasNext()) {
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
	 * Stamps the current time before writing, so the in-memory date changes even if the write then
	 * fails. It returns false only when an exception is thrown.
	 */
	public Boolean save() {
		Boolean status = true;
		long systemDate = (new java.util.Date()).getTime();
		Date currentDate = new Date(systemDate);

		this.setUpdateDate(currentDate);

		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject(this);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			status = false;
		} finally {
			DataBaseUtil.closeDatabase(db);
		}

		return status;
	}

	/**
	 * An unsaved object (oid null or 0) returns false without touching the database.
	 */
	public boolean delete() {
		boolean result = true;
		if (this.oid == null || this.oid == 0) {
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
	 * Returns the year's rows ordered by id. After an exception it returns whatever was collected
	 * before the failure, possibly an empty list, and never null.
	 */
	public static Collection<FEFP> loadAllFEFPs(String year) {
		Collection<FEFP> list = new LinkedList<FEFP>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<FEFP> result = db.queryObject(FEFP.class, " where :year=? order by :id",  new Object[] { year } );
            for (FEFP fefp : result) {
                list.add(fefp);
			}
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		return list;
	}

	/**
	 * Builds `<option>` tags with a blank "0" entry first, which is selected when `selectedOID` is
	 * 0. For example, with `selectedOID` 7 and rows with oids 3 and 7, the output is blank, 3,
	 * then 7 marked selected. On an exception the partial string built so far is returned.
	 */
	public static String loadAllHtml(String year, Integer selectedOID) {
		String result = "";
		if (selectedOID == 0) {
			result = "<option value=\"0\" selected>   </option> ";
		} else {
			result = "<option value=\"0\">   </option> ";
		}
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<FEFP> list = db.queryObject(FEFP.class, "where :year = ? order by :id", new Object[] { year });

			for (FEFP fefp : list) {
				// `Integer.equals` compares values, not references, so oids above the
				// small-integer cache still match.
				if (fefp.getOID().equals(selectedOID)) {
					// The id is escaped so that markup characters in it cannot break the option
					// tag; the oid is an integer and needs no escaping.
					result += "<option value=\"" + fefp.getOID() + "\" selected>" + escapeHtml(fefp.getId()) + "</option> ";
				} else {
					result += "<option value=\"" + fefp.getOID() + "\" >" + escapeHtml(fefp.getId()) + "</option> ";
				}
			}
			return result;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		return result;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so `A&B` becomes `A&amp;B`, and
	 * null becomes an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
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
	 * Pages through all rows with no year filter. For example, offset 20 and records 10 produce
	 * the clause "limit 20,10", which skips 20 rows and returns up to 10. With no order clause,
	 * the order of the rows is whatever the database returns.
	 */
	public static Collection<FEFP> loadFEFPs(int offset, int records) {
		Collection<FEFP> list = new LinkedList<FEFP>();

		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<FEFP> result = db.queryObject(FEFP.class, "limit " + offset + "," + records, new Object[0]);

			for (FEFP table : result) {
				list.add(table);
			}
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		return list;
	}

	public static FEFP loadFromRequest(HttpServletRequest request) {
		HashMap<String, String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}

	/**
	 * If the oid is positive and found, the stored row becomes the base; otherwise a fresh object
	 * keeps the parsed oid. The fields are overwritten only when the map has an "id" key, so
	 * without it the stored or empty object is returned unchanged. Any `updateDate` taken from the
	 * map is replaced when `save` runs.
	 */
	public static FEFP loadFromMap(HashMap<String, String> map) {
		FEFP table = new FEFP();
		table.setOID(map.get("oid"));
		if (table.getOID() > 0) {
			FEFP stored = load(table.getOID().intValue());
			if (stored != null) {
				table = stored;
			}
		}

		if (map.get("id") != null) {
			table.setId(map.get("id"));
			table.setYear(map.get("year"));
			table.setName(map.get("name"));
			table.setAbbr(map.get("abbr"));
			table.setUpdateDate(map.get("updateDate"));
			table.setAvgSqft(map.get("avgSqft"));
			table.setReportSeqOid(map.get("reportSeqOid"));
			table.setLowStdtStaff(map.get("lowStdtStaff"));
			table.setHighStdtStaff(map.get("highStdtStaff"));
			table.setLowCostStdt(map.get("lowCostStdt"));
			table.setHighCostStdt(map.get("highCostStdt"));
		}
		return table;
	}

	/**
	 * Collects every problem instead of stopping at the first. It returns an empty list when the
	 * record is valid, and it never saves.
	 */
	public ErrorList edit() {
		ErrorList list = new ErrorList();

		if (this.id.isEmpty()) {
			list.addError("Id", "Program Id is required.");
		}

		FEFP checkFefp = FEFP.load(this.year, this.id);
		// `Objects.equals` handles a null oid on a new record. A new record reusing an existing
		// year/id (oid null vs 5) is flagged, while re-editing row 5 itself (5 vs 5) is not.
		if (checkFefp != null && !Objects.equals(checkFefp.oid, this.oid)) {
			list.addError("Id", "FEFP Id is already assigned.");
		}

		if (this.name.isEmpty()) {
			list.addError("Name", "Name is required.");
		}

		if (this.name.contains("'")) {
			list.addError("Name", "Name must not contain an apostrophe (').");
		}

		// Default the abbreviation to the name when none is given
		if (this.abbr.isEmpty() && !this.name.isEmpty()) {
			this.setAbbr(this.name);
		}
		// After the defaulting above, abbr can be empty only when name is empty too.
		if (this.abbr.isEmpty()) {
			list.addError("Abbr", "Abbreviation is required.");
		}

		if (this.abbr.contains("'")) {
			list.addError("Abbr", "Abbreviation must not contain an apostrophe (').");
		}

		// 0 is also what the string setter yields for a missing or non-numeric value, so both
		// cases report this error.
		if (this.reportSeqOid == 0) {
			list.addError("ReportSeqOid", "Report Sequence is required.");
		}

		return list;
	}

}
