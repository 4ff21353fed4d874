/*
 * Holds one row of the Install settings table, keyed by oid and looked up by year, and moves it
 * between an HTML form, validation and the database. Most numeric settings are kept twice, as a
 * typed value and as the text the user typed, so a rejected entry can be shown back while edit()
 * reports it. A request becomes a map, and loadFromMap starts from the stored row (by oid, else by
 * the session year, else a new object) and overlays the submitted fields. edit() then checks the
 * values and may clamp the page maximum, and save() stamps the update date and writes the object.
 * Database access goes through DataBaseUtil and the ejp Database, with errors printed and reported
 * to the caller as null, a possibly partial list, or false.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class Install{

	/**
	 * The queries in this class pass Install.class rather than this name.
	 */
	public static String tableName = "Install";

	/**
	 * Row identifier. setOID(String) turns any text that EditHelper.ifInteger rejects into 0,
	 * which loadFromMap treats as no row given.
	 */
	private Integer  oid;
	private String   year         = "";
	private String   dist         = "";       //  2 digits
	private String   employeeId   = "";       //  1 char - Y or blank
	private String   reportType   = "PDF";    //  4 chars - PDF or HTML
	private Integer  reportPageMax = 500;     //  max # pages for a report
	/**
	 * Text shown back on the form for reportPageMax. It starts as "500" to match the typed
	 * default, while the other user text fields start blank, or null for the update date.
	 */
	private String   userReportPageMax = "500";

	/**
	 * Leading zeros make these octal literals, so every typed numeric default below is simply
	 * zero, which edit() reports as a missing required value.
	 */
	private Integer  satsySalaryHigh = 00000;
	private String   userSatsySalaryHigh = "" ;
	private Integer  satsySalaryLow = 00000;
	private String   userSatsySalaryLow = "" ;

	private Integer  contractDays = 000;
	private String   userContractDays = "";
	private Integer  contractHourly = 00000;
	private String   userContractHourly = "";
	/**
	 * Kept at scale 2 by setHoursDay(BigDecimal). edit() rejects zero and anything above 9.99.
	 */
	private BigDecimal  hoursDay = BigDecimal.ZERO;      //  max 9.99
	private String   userHoursDay = "";
	private Integer  mods = 00;
	private String   userMods = "";
	private Integer  daysHigh = 000;          //  max 250
	private String   userDaysHigh = "";
	private String   financeLoad = "";        //  1 char - Y or blank
	private String   charterLoad = "";        //  1 char - Y or blank
	private Integer  costIndirect = 000;
	private String   userCostIndirect = "";
	private Integer  costDistrict = 000 ;
	private String   userCostDistrict = "";
	private Integer  costSalaryHigh = 00000;
	private String   userCostSalaryHigh = "";
	private Integer  costSalaryLow = 00000;
	private String   userCostSalaryLow = "";

	/**
	 * Set by save() to the current date before writing. userUpdateDate holds it as MM/dd/yyyy
	 * text, or blank when cleared.
	 */
	private Date     updateDate;
	private String   userUpdateDate;

	public Install(){
	}	

	/**
	 * Copies the typed settings of another row, but not its oid, update date or user text fields.
	 * The copy's text fields therefore keep their defaults; for example userReportPageMax stays
	 * "500" whatever reportPageMax was copied.
	 */
	public Install(Install oldInstall) {
		year = oldInstall.getYear();
		dist = oldInstall.getDist();
		employeeId = oldInstall.getEmployeeId();
		reportType = oldInstall.getReportType();
		reportPageMax = oldInstall.getReportPageMax();
		satsySalaryHigh = oldInstall.getSatsySalaryHigh();
		satsySalaryLow = oldInstall.getSatsySalaryLow();
		contractDays = oldInstall.getContractDays();
		contractHourly = oldInstall.getContractHourly();
		hoursDay = oldInstall.getHoursDay();
		mods = oldInstall.getMods();
		daysHigh = oldInstall.getDaysHigh();
		financeLoad = oldInstall.getFinanceLoad();
		charterLoad = oldInstall.getCharterLoad();
		costIndirect = oldInstall.getCostIndirect();
		costDistrict = oldInstall.getCostDistrict();
		costSalaryHigh = oldInstall.getCostSalaryHigh();
		costSalaryLow = oldInstall.getCostSalaryLow();
	}

	public Integer getOID(){
		return oid; 
	}

	public void setOID(Integer oid){
		this.oid = oid; 
	}

	/**
	 * Parses form text into the oid. Text that EditHelper.ifInteger does not accept yields 0
	 * rather than null, so loadFromMap can compare the result with 0 directly.
	 */
	public void setOID(String stringOID){
		if (EditHelper.ifInteger(stringOID)){
			this.oid = Integer.parseInt(stringOID);
		}else{
			this.oid = 0;
		}
	}

	public String getYear(){
		return year;
	}

	public void setYear(String year){
		this.year = year;
	}

	public String getDist(){
		return dist;
	}

	public void setDist(String dist){
		this.dist = dist;
	}

	public String getEmployeeId(){
		return employeeId;
	}

	public void setEmployeeId(String employeeId){
		// Truncated to one character, so an entry such as "Yes" is stored as "Y" and then passes
		// edit().
		this.employeeId = StringUtil.truncate(employeeId,1);
	}

	public String getReportType(){
		return reportType;
	}

	public void setReportType(String reportType){
		// Truncated to four characters: "HTMLX" becomes "HTML" and passes edit(), while "XLS" is
		// kept and rejected there.
		this.reportType = StringUtil.truncate(reportType,4);
	}

	public void setReportTypeToPDF(){
		this.reportType = "PDF";
	}

	public void setReportTypeToHTML(){
		this.reportType = "HTML";
	}

	/**
	 * The comparison ignores case, so a stored "pdf" counts as PDF in edit().
	 */
	public boolean reportTypeIsPDF(){
		if (this.reportType.equalsIgnoreCase("PDF")){
			return true;
		}else{
			return false;
		}
	}

	public boolean reportTypeIsHTML(){
		if (this.reportType.equalsIgnoreCase("HTML")){
			return true;
		}else{
			return false;
		}
	}

	public Integer getReportPageMax(){
		return reportPageMax;
	}

	public String getUserReportPageMax(){
		return userReportPageMax;
	}

	/**
	 * Sets the typed value and rebuilds its text through EditHelper.formatInteger with width
	 * argument 9, keeping the two fields in step.
	 */
	public void setReportPageMax(Integer reportPageMax){
		this.reportPageMax = reportPageMax;
		this.userReportPageMax = EditHelper.formatInteger(this.reportPageMax,9);
	}

	/**
	 * Three-way parse used by every String setter below. Integer text goes through the typed
	 * setter. Other non-blank text is stored only as the user text, leaving the typed value
	 * unchanged so edit() can flag it as non-numeric. Null or blank text sets zero, which edit()
	 * flags as required. For example, "abc" leaves reportPageMax at 500 but sets userReportPageMax
	 * to "abc".
	 */
	public void setReportPageMax(String userReportPageMax){

		if (EditHelper.ifInteger(userReportPageMax)){
			this.setReportPageMax((EditHelper.convertInteger(userReportPageMax)));

		}else if(userReportPageMax != null && ! userReportPageMax.trim().equals("")){
			this.userReportPageMax = userReportPageMax;

		}else{
			setReportPageMax(new Integer("0"));
		}
	}

	public Integer getSatsySalaryLow(){
		return satsySalaryLow;
	}

	public String getUserSatsySalaryLow(){
		return userSatsySalaryLow;
	}

	public void setSatsySalaryLow(Integer satsySalaryLow){
		this.satsySalaryLow = satsySalaryLow;
		this.userSatsySalaryLow = EditHelper.formatInteger(this.satsySalaryLow,9);
	}

	public void setSatsySalaryLow(String userSatsySalaryLow){

		if (EditHelper.ifInteger(userSatsySalaryLow)){
			this.setSatsySalaryLow((EditHelper.convertInteger(userSatsySalaryLow)));

		}else if(userSatsySalaryLow != null && ! userSatsySalaryLow.trim().equals("")){
			this.userSatsySalaryLow = userSatsySalaryLow;

		}else{
			setSatsySalaryLow(new Integer("0"));
		}
	}

	public Integer getSatsySalaryHigh(){
		return satsySalaryHigh;
	}

	public String getUserSatsySalaryHigh(){
		return userSatsySalaryHigh;
	}

	public void setSatsySalaryHigh(Integer satsySalaryHigh){
		this.satsySalaryHigh = satsySalaryHigh;
		this.userSatsySalaryHigh = EditHelper.formatInteger(this.satsySalaryHigh,9);
	}

	public void setSatsySalaryHigh(String userSatsySalaryHigh){

		if (EditHelper.ifInteger(userSatsySalaryHigh)){
			this.setSatsySalaryHigh((EditHelper.convertInteger(userSatsySalaryHigh)));

		}else if(userSatsySalaryHigh != null && ! userSatsySalaryHigh.trim().equals("")){
			this.userSatsySalaryHigh = userSatsySalaryHigh;

		}else{
			setSatsySalaryHigh(new Integer("0"));
		}
	}

	public Integer getContractDays(){
		return contractDays;
	}

	public String getUserContractDays(){
		return userContractDays;
	}

	/**
	 * Unlike the salary fields, the text form here is plain toString(), so 180 becomes "180".
	 */
	public void setContractDays(Integer contractDays){
		this.contractDays = contractDays;
		this.userContractDays = this.contractDays.toString();
	}

	public void setContractDays(String userContractDays){

		if (EditHelper.ifInteger(userContractDays)){
			this.setContractDays((EditHelper.convertInteger(userContractDays)));

		}else if(userContractDays != null && ! userContractDays.trim().equals("")){
			this.userContractDays = userContractDays;

		}else{
			setContractDays(new Integer("0"));
		}
	}

	public Integer getContractHourly(){
		return contractHourly;
	}

	public String getUserContractHourly(){
		return userContractHourly;
	}

	public void setContractHourly(Integer contractHourly){
		this.contractHourly = contractHourly;
		this.userContractHourly = this.contractHourly.toString();
	}

	public void setContractHourly(String userContractHourly){

		if (EditHelper.ifInteger(userContractHourly)){
			this.setContractHourly((EditHelper.convertInteger(userContractHourly)));

		}else if(userContractHourly != null && ! userContractHourly.trim().equals("")){
			this.userContractHourly = userContractHourly;

		}else{
			setContractHourly(new Integer("0"));
		}

	}

	public BigDecimal getHoursDay(){
		return hoursDay;
	}

	public String getUserHoursDay(){
		return userHoursDay;
	}

	/**
	 * The argument must not be null, since setScale is called on it. Rounding is to two places,
	 * half up, so 7.125 becomes 7.13 and 7.5 becomes 7.50, and the text form shows that rounded
	 * value.
	 */
	public void setHoursDay(BigDecimal hoursDay){
		this.hoursDay = hoursDay.setScale(2, BigDecimal.ROUND_HALF_UP);
		this.userHoursDay = this.hoursDay.toString();
	}

	public void setHoursDay(String userHoursDay){

		// Uses the BigDecimal check rather than the integer check, so fractional text such as
		// "7.5" is accepted.
		if (EditHelper.ifBigDecimal(userHoursDay)){
			this.setHoursDay((EditHelper.convertBigDecimal(userHoursDay)));

		}else if(userHoursDay != null && ! userHoursDay.trim().equals("")){
			this.userHoursDay = userHoursDay;

		}else{
			setHoursDay(new BigDecimal("0"));
		}
	}

	public Integer getMods(){
		return mods;
	}

	public String getUserMods(){
		return userMods;
	}

	public void setMods(Integer mods){
		this.mods = mods;
		this.userMods = this.mods.toString();
	}

	public void setMods(String userMods){

		if (EditHelper.ifInteger(userMods)){
			this.setMods((EditHelper.convertInteger(userMods)));

		}else if(userMods != null && ! userMods.trim().equals("")){
			this.userMods = userMods;

		}else{
			setMods(new Integer("0"));
		}
	}

	public Integer getDaysHigh(){
		return daysHigh;
	}

	public String getUserDaysHigh(){
		return userDaysHigh;
	}

	public void setDaysHigh(Integer daysHigh){
		this.daysHigh = daysHigh;
		this.userDaysHigh = this.daysHigh.toString();
	}

	public void setDaysHigh(String userDaysHigh){

		if (EditHelper.ifInteger(userDaysHigh)){
			this.setDaysHigh((EditHelper.convertInteger(userDaysHigh)));

		}else if(userDaysHigh != null && ! userDaysHigh.trim().equals("")){
			this.userDaysHigh = userDaysHigh;

		}else{
			setDaysHigh(new Integer("0"));
		}
	}

	public String getFinanceLoad(){
		return financeLoad;
	}

	public void setFinanceLoad(String financeLoad){
		// Truncated to one character like employeeId. edit() accepts only an empty value, "Y" or a
		// single space.
		this.financeLoad = StringUtil.truncate(financeLoad,1);
	}

	public String getCharterLoad(){
		return charterLoad;
	}

	public void setCharterLoad(String charterLoad){
		this.charterLoad = StringUtil.truncate(charterLoad,1);
	}

	public Integer getCostIndirect(){
		return costIndirect;
	}

	public String getUserCostIndirect(){
		return userCostIndirect;
	}

	public void setCostIndirect(Integer costIndirect){
		this.costIndirect = costIndirect;
		this.userCostIndirect = this.costIndirect.toString();
	}

	public void setCostIndirect(String userCostIndirect){

		if (EditHelper.ifInteger(userCostIndirect)){
			this.setCostIndirect((EditHelper.convertInteger(userCostIndirect)));

		}else if(userCostIndirect != null && ! userCostIndirect.trim().equals("")){
			this.userCostIndirect = userCostIndirect;

		}else{
			setCostIndirect(new Integer("0"));
		}
	}

	public Integer getCostDistrict(){
		return costDistrict;
	}

	public String getUserCostDistrict(){
		return userCostDistrict;
	}

	public void setCostDistrict(Integer costDistrict){
		this.costDistrict = costDistrict;
		this.userCostDistrict = this.costDistrict.toString();
	}

	public void setCostDistrict(String userCostDistrict){

		if (EditHelper.ifInteger(userCostDistrict)){
			this.setCostDistrict((EditHelper.convertInteger(userCostDistrict)));

		}else if(userCostDistrict != null && ! userCostDistrict.trim().equals("")){
			this.userCostDistrict = userCostDistrict;

		}else{
			setCostDistrict(new Integer("0"));
		}
	}

	public Integer getCostSalaryLow(){
		return costSalaryLow;
	}

	public String getUserCostSalaryLow(){
		return userCostSalaryLow;
	}

	public void setCostSalaryLow(Integer costSalaryLow){
		this.costSalaryLow = costSalaryLow;
		this.userCostSalaryLow = EditHelper.formatInteger(this.costSalaryLow,9);
	}

	public void setCostSalaryLow(String userCostSalaryLow){

		if (EditHelper.ifInteger(userCostSalaryLow)){
			this.setCostSalaryLow((EditHelper.convertInteger(userCostSalaryLow)));

		}else if(userCostSalaryLow != null && ! userCostSalaryLow.trim().equals("")){
			this.userCostSalaryLow = userCostSalaryLow;

		}else{
			setCostSalaryLow(new Integer("0"));
		}
	}

	public Integer getCostSalaryHigh(){
		return costSalaryHigh;
	}

	public String getUserCostSalaryHigh(){
		return userCostSalaryHigh;
	}

	public void setCostSalaryHigh(Integer costSalaryHigh){
		this.costSalaryHigh = costSalaryHigh;
		this.userCostSalaryHigh = EditHelper.formatInteger(this.costSalaryHigh,9);
	}

	public void setCostSalaryHigh(String userCostSalaryHigh){

		if (EditHelper.ifInteger(userCostSalaryHigh)){
			this.setCostSalaryHigh((EditHelper.convertInteger(userCostSalaryHigh)));

		}else if(userCostSalaryHigh != null && ! userCostSalaryHigh.trim().equals("")){
			this.userCostSalaryHigh = userCostSalaryHigh;

		}else{
			setCostSalaryHigh(new Integer("0"));
		}
	}

	public Date getUpdateDate(){
		return updateDate;
	}

	public String getUserUpdateDate(){
		return userUpdateDate;
	}

	/**
	 * Keeps the text form in step: a date is formatted as MM/dd/yyyy for the page, and null clears
	 * the text to blank.
	 */
	public void setUpdateDate(Date updateDate){
		this.updateDate = updateDate;

		if (this.updateDate != null){
			// Convert date to string for display in jsp

			SimpleDateFormat sdfOutput = new SimpleDateFormat ("MM/dd/yyyy");
			this.userUpdateDate = sdfOutput.format(this.updateDate);

		}else{
			this.userUpdateDate = "";
		}
	}

	// possible values for userUpdateDate = date or blank - try to set a converted date or none
	public void setUpdateDate(String userUpdateDate){

		// Valid date text is converted and stored through the Date setter. Other non-blank text is
		// kept only as text, with the stored date unchanged. Blank or null clears both through
		// setUpdateDate().
		if (EditHelper.ifDate(userUpdateDate)){

			this.setUpdateDate(EditHelper.convertDate(userUpdateDate));

		}else if(userUpdateDate != null && ! userUpdateDate.trim().equals("")){
			this.userUpdateDate = userUpdateDate;

		}else{
			setUpdateDate();
		}
	}

	/**
	 * Delegates to setUpdateDate(Date); the two setters differ only in the case of the name.
	 */
	public void setUpdatedate(Date updateDate){

		this.setUpdateDate(updateDate);
	}

	// clear date
	public void setUpdateDate(){

		this.updateDate = null;
		this.userUpdateDate = "";
	}

	// Load one table entry by oid; returns null when not found or on error
	public static Install load(int oid){

		Install table = null;

		Database db = null;
		try {
			//get link to class database 
			db = DataBaseUtil.getDBManager().getDatabase();

			// Only the first matching row is taken; any further matches are ignored.
			Result<Install> rs = db.queryObject(Install.class,"where :oid = ?",oid);
			if (rs.hasNext()) {
				table = rs.next();            	 
			}

		} catch (Exception e) {
			// The error is only printed to standard output, so the caller sees null and cannot
			// tell a failed query from a missing row.
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			// closeDatabase is called whether or not the query succeeded, including when db is
			// still null because getDatabase threw.
			DataBaseUtil.closeDatabase(db);
		}

		return table;	 
	}

	// Load one table entry by year; returns null when not found or on error
	public static Install load(String year){

		Install table = null;

		Database db = null;
		try {
			//get link to class database 
			db = DataBaseUtil.getDBManager().getDatabase();

			// Matches on the year text exactly as passed. loadFromMap uses this to find the row
			// for the session year.
			Result<Install> rs = db.queryObject(Install.class,"where :year = ?",year);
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
	 * Returns true unless getDatabase or saveObject throws, in which case the error is printed and
	 * false is returned.
	 */
	public Boolean save(){		
		Boolean status = true;

		//stamp the update date with the current date
		long systemDate = new java.util.Date().getTime();
		Date currentDate = new Date(systemDate);
		// Stamped before the write, so the object keeps the new date and its text form even when
		// the save then fails. Any updateDate submitted on the form is overwritten here.
		this.setUpdateDate(currentDate);

		Database db = null;
		try {
			//get link to class database 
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

	public void delete(){
	}

	/**
	 * Copies every row into a new list, newest year first.
	 */
	public static Collection<Install> loadAllInstalls(){	
		Collection<Install> list = new LinkedList<Install>();

		Database db = null;
		try{
			//Get link to database
			db = DataBaseUtil.getDBManager().getDatabase(); 

			// return list with the newest year first
			Result<Install> result = db.queryObject(Install.class,"order by year desc");

			for (Install install: result){
				list.add(install);                
			}
			return list;
		}catch(Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		// On an exception partway through, the rows copied so far are returned after the error is
		// printed. An empty or short list therefore does not by itself mean the table is short.
		return list;
	}

	public static Collection<Install> loadInstalls(int offset, int records){	
		Collection<Install> list = new LinkedList<Install>();

		Database db = null;
		try{
			//Get link to database
			db = DataBaseUtil.getDBManager().getDatabase();

			// Builds a "limit offset,count" clause; offset 20 and records 10 give "limit 20,10",
			// which is rows 21 to 30 of the result.
			Result<Install> result = db.queryObject(Install.class,"limit "+offset+","+records+"");
			for (Install table: result){
				list.add(table);               
			}
			return list;

		}catch(Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			DataBaseUtil.closeDatabase(db);
		}
		return list;
	}

	/**
	 * Flattens the request parameters into a map through HtmlHelper, then applies the same lookup
	 * and overlay as loadFromMap.
	 */
	public static Install loadFromRequest(HttpServletRequest request, String sessionYear){
		HashMap<String,String> params = HtmlHelper.RequestToMap(request);
		return loadFromMap(params, sessionYear);
	}

	// Loads table from input fields on a form
	// Insert only needed fields into the hashmap with
	// html form field = name
	public static Install loadFromMap(HashMap<String,String> map, String sessionYear){
		Install table = new Install();

		// if trying to update year then oid needs to be supplied in the map
		// if oid is not supplied then then attempt to load on year

		table.setOID(map.get("oid"));

		// A positive oid means the form names a specific row, which lets the year itself be
		// edited. If no such row is stored, oid is reset to 0 so the year lookup below runs
		// instead.
		if (table.getOID() > 0){
			// load is static, so calling it through table does not use any of table's own fields.
			Install stored = table.load(table.getOID());
			if (stored != null){
				table = stored;
			}else{
				table.setOID(0);
			}
		}

		// Reached for a missing, non-numeric, zero or unknown oid. The row for the session year is
		// used, or a fresh object when that year has no row or the lookup fails.
		if (table.getOID().equals(0)){
			table = table.load(sessionYear);
			if (table == null){
				table = new Install();
			}
		}

		// only apply the form fields when the form was submitted
		if (map.get("satsySalaryLow") != null){
			// satsySalaryLow serves as the marker that the form was posted. Once it is present,
			// every field below is overwritten, so a field absent from the map is passed as null;
			// setYear and setDist then store null.
			table.setYear(map.get("year"));
			table.setDist(map.get("dist"));
			table.setEmployeeId(map.get("employeeId"));
			table.setReportType(map.get("reportType"));
			table.setReportPageMax(map.get("reportPageMax"));
			table.setSatsySalaryLow(map.get("satsySalaryLow"));
			table.setSatsySalaryHigh(map.get("satsySalaryHigh"));
			table.setContractDays(map.get("contractDays"));
			table.setContractHourly(map.get("contractHourly"));
			table.setHoursDay(map.get("hoursDay"));
			table.setMods(map.get("mods"));
			table.setDaysHigh(map.get("daysHigh"));
			table.setFinanceLoad(map.get("financeLoad"));
			table.setCharterLoad(map.get("charterLoad"));
			table.setCostIndirect(map.get("costIndirect"));
			table.setCostDistrict(map.get("costDistrict"));
			table.setCostSalaryLow(map.get("costSalaryLow"));
			table.setCostSalaryHigh(map.get("costSalaryHigh"));
			// The submitted date only affects what is displayed, because save() replaces it with
			// the current date.
			table.setUpdateDate(map.get("updateDate"));
		}

		return table;
	}	


	/**
	 * Checks every rule and collects all failures, keyed by field name, rather than stopping at
	 * the first. Its only change to the object is clamping reportPageMax. An empty list means the
	 * values passed.
	 */
	public ErrorList edit() {
		ErrorList list = new ErrorList();

		// Dist gets at most one message: a wrong length such as "7" reports the length, and only a
		// two-character value such as "AB" is then checked for digits.
		if (!(dist.length() == 2)) {
			list.addError("Dist","District id must be 2 digits.");
		}

		if ( (dist.length() == 2) && (!(EditHelper.ifInteger(dist)) ) ){
			list.addError("Dist","District id must be numeric.");
		}

		if (! (employeeId.isEmpty() || employeeId.equals("Y") || employeeId.equals(" ") ) ) {
			list.addError("EmployeeId","Employee Id field must be spaces or Y.");
		}

		if (! ( (this.reportTypeIsPDF() || this.reportTypeIsHTML() ) ) ) {
			list.addError("ReportType","Report type must be PDF or HTML.");
		}

		// Each numeric field is checked twice, first the user text for being numeric, then the
		// typed value. When the text was rejected, the typed value still holds the earlier number,
		// so the numeric error can appear along with the required error if that number is zero.
		if ( (!(EditHelper.ifInteger(userReportPageMax)) ) && (! userReportPageMax.trim().equals("")) ){
			list.addError("ReportPageMax","Report page maximum must be numeric.");
		}

		// A zero page maximum fails both this check and the minimum-of-100 check below, giving two
		// messages.
		if (reportPageMax == 0) {
			list.addError("ReportPageMax","Report page maximum is required.");
		}

		if (reportPageMax < 100) {
			list.addError("ReportPageMax","Report page maximum must be a minimum of 100 pages.");
		}

		// set to max allowed if overridden
		if (reportPageMax > 999999) {
			// Values over 999999 are clamped without adding an error, and both the typed value and
			// its text are updated; for example, 2000000 becomes 999999.
			this.setReportPageMax(999999);
		}

		if ( (!(EditHelper.ifInteger(userSatsySalaryLow)) ) && (! userSatsySalaryLow.trim().equals("")) ){
			list.addError("SatsySalaryLow","SATSY low salary must be numeric.");
		}

		if (satsySalaryLow == 0) {
			list.addError("SatsySalaryLow","SATSY low salary range required.");
		}

		if ( (!(EditHelper.ifInteger(userSatsySalaryHigh)) ) && (! userSatsySalaryHigh.trim().equals("")) ){
			list.addError("SatsySalaryHigh","SATSY high salary must be numeric.");
		}

		if (satsySalaryHigh == 0) {
			list.addError("SatsySalaryHigh","SATSY high salary range required.");
		}

		// Compared with intValue(). Low 50000 and high 40000 gives this error, while both zero
		// gives only the two required errors, since 0 is not greater than 0.
		if (satsySalaryLow.intValue() > satsySalaryHigh.intValue()) { 
			list.addError("SatsySalaryLow","SATSY low range can not be greater than high range.");
		}

		if ( (!(EditHelper.ifInteger(userContractDays)) ) && (! userContractDays.trim().equals("")) ){
			list.addError("ContractDays","Contract days must be numeric.");
		}

		if (contractDays == 0) {
			list.addError("ContractDays","Contract days is required.");
		}

		if ( (!(EditHelper.ifInteger(userContractHourly)) ) && (! userContractHourly.trim().equals("")) ){
			list.addError("ContractHourly","Contract hourly must be numeric.");
		}

		if (contractHourly == 0) {
			list.addError("ContractHourly","Contract hourly is required.");
		}

		if ( (!(EditHelper.ifBigDecimal(userHoursDay)) ) && (! userHoursDay.trim().equals("")) ){
			list.addError("HoursDay","Hours per day for hourly employees must be numeric.");
		}

		// compareTo ignores scale, so 0, 0.0 and 0.00 all count as missing.
		if (hoursDay.compareTo(new BigDecimal("0.00"))==0) {
			list.addError("HoursDay","Hours per day for hourly employees is required.");
		}

		// compareTo returns 1 only when hoursDay is larger, so 9.99 passes and 10.00 fails.
		// Because the setter rounds first, an entry of 9.995 becomes 10.00 and fails.
		if (hoursDay.compareTo(new BigDecimal("9.99"))==1) {
			list.addError("HoursDay","Hours can not be greater than 9.99.");
		}

		if ( (!(EditHelper.ifInteger(userMods) ) ) && (! userMods.trim().equals("")) ){
			list.addError("Mods","Mods must be numeric.");
		}

		if (mods == 0) {
			list.addError("Mods","Maximum number of Mods is required.");
		}

		if ( (!(EditHelper.ifInteger(userDaysHigh) ) ) && (! userDaysHigh.trim().equals("")) ){
			list.addError("DaysHigh","Maximum number of days must be numeric.");
		}

		if (daysHigh == 0) {
			list.addError("DaysHigh","Maximum number of days is required.");
		}

		// Together with the required check, this keeps daysHigh between 1 and 250. A value of 0
		// triggers only the required error above.
		if (daysHigh > 250) {
			list.addError("DaysHigh","Maximum number of days must not exceed 250.");
		}

		if (! (financeLoad.isEmpty() || financeLoad.equals("Y") || financeLoad.equals(" ") ) ) {
			list.addError("FinanceLoad","Finance load field must be spaces or Y.");
		}

		if (! (charterLoad.isEmpty() || charterLoad.equals("Y") || charterLoad.equals(" ") ) ) {
			list.addError("CharterLoad","Charter load field must be spaces or Y.");
		}

		if ( (!(EditHelper.ifInteger(userCostIndirect) ) ) && (! userCostIndirect.trim().equals("")) ){
			list.addError("CostIndirect","Maximum indirect % must be numeric.");
		}

		if (costIndirect == 0) {
			list.addError("CostIndirect","Maximum indirect % is required.");
		}

		if ( (!(EditHelper.ifInteger(userCostDistrict) ) ) && (! userCostDistrict.trim().equals("")) ){
			list.addError("CostDistrict","Maximum district % must be numeric.");
		}

		if (costDistrict == 0) {
			list.addError("CostDistrict","Maximum district % is required.");
		}

		if ( (!(EditHelper.ifInteger(userCostSalaryLow) ) ) && (! userCostSalaryLow.trim().equals("")) ){
			list.addError("CostSalaryLow","Cost low salary must be numeric.");
		}

		if (costSalaryLow == 0) {
			list.addError("CostSalaryLow","Cost low salary range required.");
		}

		if ( (!(EditHelper.ifInteger(userCostSalaryHigh) ) ) && (! userCostSalaryHigh.trim().equals("")) ){
			list.addError("CostSalaryHigh","Cost high salary must be numeric.");
		}

		if (costSalaryHigh == 0) {
			list.addError("CostSalaryHigh","Cost high salary range required.");
		}

		return (list);
	}

}
