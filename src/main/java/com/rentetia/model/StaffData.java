/*
 * Holds one StaffData row keyed by oid, with static loaders, save(), delete() and a bulk delete by
 * year, each using a Database obtained from DataBaseUtil. Job, staff, space and salary each pair a
 * numeric field with a user-text field. The numeric setter rewrites the text, while the String
 * setter parses valid input into both, turns null or blank into zero, and otherwise keeps only the
 * raw text. Form input enters through loadFromRequest and loadFromMap, and save() stamps the
 * update date before writing. Database errors are printed and become null, false, a partly filled
 * list or, for save(), nothing at all.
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
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class StaffData {

	public static String tableName = "StaffData";

	/**
	 * Null or 0 marks an object with no stored row; delete() and loadFromMap rely on this.
	 */
	private Integer oid;
	private String year = "";
	private Integer school = 0;
	private String fund = "";
	private Integer table = 0;
	private Integer pgm = 0;
	private String employeeId = ""; 
	private Integer job = 0;
	/**
	 * userJob, userStaff, userSpace and userSalary hold the text shown for the paired number.
	 * After rejected input they hold that input, while the number keeps its last valid value.
	 */
	private String userJob = "";
	private String lastName = "";
	private String firstName = "";
	private String middleName = "";
	private BigDecimal staff = BigDecimal.ZERO;
	private String userStaff = "";
	private Integer space = 0;
	private String userSpace = "";
	private Integer salary = 0;
	private String userSalary = "";
	private Date updateDate;
	private String userUpdateDate = "";

	public StaffData() {
	}

	/**
	 * Numeric fields are copied directly, not through their setters, so the user-text fields stay
	 * empty in the copy; oid and updateDate are also left unset.
	 */
	public StaffData(StaffData oldStaffData) { // constructor, for a copy
		this.year = oldStaffData.getYear();
		this.school = oldStaffData.getSchool();
		this.fund = oldStaffData.getFund();	
		this.table = oldStaffData.getTable();
		this.pgm = oldStaffData.getPgm();
		this.employeeId = oldStaffData.getEmployeeId();	
		this.job = oldStaffData.getJob();
		this.lastName = oldStaffData.getLastName();
		this.firstName = oldStaffData.getFirstName();	
		this.middleName = oldStaffData.getMiddleName();
		this.staff = oldStaffData.getStaff();
		this.space = oldStaffData.getSpace();
		this.salary = oldStaffData.getSalary();
	}

	// OID
	public Integer getOID() {
		return this.oid;
	}

	public void setOID(Integer oid) {
		this.oid = oid;
	}

	public void setOID(String stringOID) {
		if (EditHelper.ifInteger(stringOID)) {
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
		this.year = year;
	}

	// school
	public Integer getSchool() {
		return this.school;
	}

	public void setSchool(Integer school) {
		this.school = school;
	}

	/**
	 * Text that EditHelper.ifInteger rejects gives 0; setTable and setPgm follow the same rule.
	 */
	public void setSchool(String stringSchool) {
		if (EditHelper.ifInteger(stringSchool)) {
			this.school = Integer.parseInt(stringSchool);
		} else {
			this.school = 0;
		}
	}

	// fund
	public String getFund() {
		return this.fund;
	}

	public void setFund(String fund) {
		this.fund = fund;
	}

	// table
	public Integer getTable() {
		return this.table;
	}

	public void setTable(Integer table) {
		this.table = table;
	}

	public void setTable(String stringTable) {
		if (EditHelper.ifInteger(stringTable)) {
			this.table = Integer.parseInt(stringTable);
		} else {
			this.table = 0;
		}
	}

	// pgm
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

	// employeeId
	public String getEmployeeId() {
		return this.employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	// job
	public Integer getJob() {
		return this.job;
	}

	public String getUserJob() {
		return this.userJob;
	}

	public void setJob(Integer job) {
		this.job = job;
		// The text form is rebuilt on every numeric set through EditHelper.formatInteger with the
		// argument 2; space and salary do the same with 7 and 9.
		this.userJob = EditHelper.formatInteger(this.job, 2);
	}

	/**
	 * Null or blank input stores 0 through setJob(Integer), so userJob is reformatted as well;
	 * unparsable text changes only userJob.
	 */
	public void setJob(String userJob) {
		if (EditHelper.ifInteger(userJob)) {
			setJob(EditHelper.convertInteger(userJob));
		} else if (userJob == null || userJob.trim().equals("")) {
			setJob(new Integer("0"));
		} else {
			this.userJob = userJob;
		}
	}

	// lastName
	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	// firstName
	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName; 
	}

	// middleName
	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	// staff
	public BigDecimal getStaff() {
		return this.staff;
	}

	public String getUserStaff() {
		return this.userStaff;
	}

	public void setStaff(BigDecimal staff) {
		// Rounds to three decimals half up, then caps at 999 with no lower bound. 12.3456 becomes
		// 12.346 and userStaff 12.346, while 1000.5 becomes 999 at scale 0, so userStaff reads 999
		// rather than 999.000.
		this.staff = staff.setScale(3,BigDecimal.ROUND_HALF_UP);
		if (this.staff.compareTo(new BigDecimal(999)) > 0) {
			this.staff = new BigDecimal(999);
		}
		this.userStaff = this.staff.toString();
	}

	public void setStaff(String userStaff) {
		if (EditHelper.ifBigDecimal(userStaff)) {
			setStaff(EditHelper.convertBigDecimal(userStaff));
		} else if (userStaff == null || userStaff.trim().equals("")) {
			// Blank input becomes 0 at scale 3, so userStaff reads 0.000.
			setStaff(new BigDecimal("0"));
		} else {
			this.userStaff = userStaff;
		}
	}

	// space
	public Integer getSpace() {
		return this.space;
	}

	public String getUserSpace() {
		return this.userSpace;
	}

	public void setSpace(Integer space) {
		this.space = space;
		this.userSpace = EditHelper.formatInteger(this.space, 7);
	}

	public void setSpace(String userSpace) {
		if (EditHelper.ifInteger(userSpace)) {
			setSpace(EditHelper.convertInteger(userSpace));
		} else if (userSpace == null || userSpace.trim().equals("")) {
			setSpace(new Integer("0"));
		} else {
			this.userSpace = userSpace;
		}
	}

	// salary
	public Integer getSalary() {
		return this.salary;
	}

	public String getUserSalary() {
		return this.userSalary;
	}

	public void setSalary(Integer salary) {
		this.salary = salary;
		this.userSalary = EditHelper.formatInteger(this.salary, 9);
	}

	public void setSalary(String userSalary) {
		if (EditHelper.ifInteger(userSalary)) {
			setSalary(EditHelper.convertInteger(userSalary));
		} else if (userSalary == null || userSalary.trim().equals("")) {
			setSalary(new Integer("0"));
		} else {
			this.userSalary = userSalary;
		}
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
		if (this.updateDate != null) {
			SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);
		} else {
			this.userUpdateDate = "";
		}
	}

	/**
	 * Valid date text is converted and reformatted, and null or blank clears both fields. Other
	 * text stays only in userUpdateDate, while updateDate keeps its earlier value.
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

	// yes this is kind of hacky
	public void setUpdatedate(Date updateDate) {
		setUpdateDate(updateDate);
	}

	public void setUpdateDate() {
		this.updateDate = null;
		this.userUpdateDate = "";
	}

	public static StaffData load(int oid) {
		StaffData table = null;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// The int key is joined into the where clause as digits. The finally block closes the
			// database on every path, and an exception leaves the result null.
			Result<StaffData> rs = db.queryObject(StaffData.class, "where oid = " + oid);
			table = rs.next();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		return table;
	}

	public void save() {

		long systemDate = new java.util.Date().getTime();
		Date currentDate = new Date(systemDate);
		// The stamp replaces any date set from the form, so the stored update date is the day of
		// the save.
		setUpdateDate(currentDate);

		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Failures are only printed; the void return gives the caller no sign that nothing was
			// written.
			db.saveObject(this);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
	}

	public boolean delete() {

		boolean result = true;

		// Without a key there is no stored row, so false is returned before any database is
		// opened.
		if (this.oid == null || this.oid == 0) {
			return false;
		}

		Database db = null;

		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject(this);
			db.close();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			DataBaseUtil.closeDatabase(db);
			result = false;
		}
		return result;
	}

	public static boolean deleteAllYear(String year2) {
		boolean result = true;

		Database db = null;

		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// Removes every row of the given year in one statement; false means the delete threw,
			// not that no rows matched.
			db.executeUpdate("delete from StaffData where year = ?", year2);
			db.close();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			DataBaseUtil.closeDatabase(db);
			result = false;
		}
		return result;
	}
	
	public static Collection<StaffData> loadAllStaffDatas() {
		Collection<StaffData> list = new LinkedList<StaffData>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// No filter or order is given, so every row comes back in whatever order the database
			// returns.
			Result<StaffData> result = db.queryObject(StaffData.class);
			for (StaffData staffData : result) {
				list.add(staffData);
			}
			db.close();
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}
		return list;
	}

	public static Collection<StaffData> loadStaffDatas(int offset, int records) {

		Collection<StaffData> list = new LinkedList<StaffData>();
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			// offset and records form a limit clause, so offset 0 with records 25 gives the first
			// 25 rows; no order by is applied.
			Result<StaffData> result = db.queryObject(StaffData.class, "limit " + offset + "," + records);
			for (StaffData table : result) {
				list.add(table);
			}
			db.close();
			return list;
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			DataBaseUtil.closeDatabase(db);
		}
		return list;
	}

	public static StaffData loadFromRequest(HttpServletRequest request) {
		HashMap<String, String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params);
	}

	public static StaffData loadFromMap(HashMap<String, String> map) {
		StaffData table = new StaffData();
		// load the primary key field
		table.setOID(map.get("oid"));
		// if the primary key is non-zero then load from the database
		if (table.getOID() > 0) {
			// If no row has this oid, load returns null and so does this method; the null check
			// below then skips copying the fields.
			table = StaffData.load(table.getOID());
		}

		// if the text fields are non null
		if (table != null && map.get("employeeId") != null) {
			// load the fields
			table.setYear(map.get("year"));
			table.setSchool(map.get("school"));
			table.setFund(map.get("fund"));
			table.setTable(map.get("table"));
			table.setPgm(map.get("pgm"));
			table.setEmployeeId(map.get("employeeId"));
			table.setJob(map.get("job"));
			table.setLastName(map.get("lastName"));
			table.setFirstName(map.get("firstName"));
			table.setMiddleName(map.get("middleName"));
			table.setStaff(map.get("staff"));
			table.setSpace(map.get("space"));
			table.setSalary(map.get("salary"));
			// A date set here is overwritten by save(), which stamps the current day.
			table.setUpdateDate(map.get("updateDate"));	
		}
		return table;
	}

	public ErrorList edit() {
		ErrorList list = new ErrorList();
		// No checks are made, so the returned list is always empty.
		return list;
	}


	
	public String getName(){
		// Builds last, first middle from the trimmed parts and skips blank ones: last L, first F
		// and middle M give "L, F M", while a blank last name with first F gives ", F".
		String name = "";
		if (this.lastName.trim().length() > 0) {
			name = this.lastName.trim(); 
		}
		if (this.firstName.trim().length() > 0) {
			name = name + ", " + this.firstName.trim(); 
		}
		if (this.middleName.trim().length() > 0) {
			name = name + " " + this.middleName.trim(); 
		}

		return name;

	}


}
