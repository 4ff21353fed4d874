/*
 * Holds one row of cost figures, keyed by year, fund, table number, school, control number and
 * program, and the routines that store, bulk-reset and validate such rows through the ejp Database
 * obtained from DataBaseUtil. Each of the seven amount columns and the total is kept twice, as a
 * Long and as display text, and the setters keep the two in step whenever the input parses.
 * Request or map input goes through loadFromMap, which lays submitted fields over the stored row.
 * edit then checks that single row against totals such as those built by loadForm4ATotals or
 * loadForm5Totals, while editRelational checks a whole form. Every method that opens a Database
 * closes it on success and again in its catch block, and prints exceptions instead of throwing
 * them.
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
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class CostData {
    
    /**
     * Name of the backing table; deleteAllYear writes the same name directly into its SQL.
     */
    public static String tableName = "CostData";
    
    /**
     * loadFromMap starts from an instance made here, so every field keeps its declared default
     * until a map key overrides it.
     */
    public CostData() {
    }

    // Fields
    
    private Integer oid;
    /**
     * These defaults, empty strings and zeros, are what a new row carries for any key the
     * submitted map leaves out.
     */
    private String year = "";
    private String fund = "";
    private Integer tableNbr = 0;
    private Integer school = 0;
    /**
     * controlNumber alone has no default and stays null until set, yet edit, resetYear and
     * loadForm7Totals call methods on it, so every row they handle must carry one.
     */
    private String controlNumber;
    private Integer pgm = 0;
    private String dataC = "";
    private String percent = "";
    private Long amount1 = 0L;
    /**
     * Each userAmountN field holds the text shown for amountN: the 11-wide formatted number after
     * a numeric set, or the raw entry when the input did not parse as a long.
     */
    private String userAmount1 = "";
    private Long amount2 = 0L;
    private String userAmount2 = "";
    private Long amount3 = 0L;
    private String userAmount3 = "";
    private Long amount4 = 0L;
    private String userAmount4 = "";
    private Long amount5 = 0L;
    private String userAmount5 = "";
    private Long amount6 = 0L;
    private String userAmount6 = "";
    private Long amount7 = 0L;
    private String userAmount7 = "";
    private Long total = 0L;
    private String userTotal = "";
    

    public Integer getOID() {
        return oid;
    }
    public void setOID(Integer oid) {
        this.oid = oid;
    }
    /**
     * Non-integer text gives oid 0, which loadFromMap treats as a new row and delete refuses.
     */
    public void setOID(String stringOID) {
        if(EditHelper.ifInteger(stringOID))
            this.oid = Integer.parseInt(stringOID);
        else
            this.oid = 0;
    }

    public String getYear() {
        return year;
    }
    public void setYear(String year) {
        this.year = year;
    }

    public String getFund() {
        return fund;
    }
    public void setFund(String fund) {
        this.fund = fund;
    }

    public Integer getTableNbr() {
        return tableNbr;
    }
    public void setTableNbr(Integer tableNbr) {
        this.tableNbr = tableNbr;
    }
    /**
     * As with setOID, text that EditHelper does not accept as an integer stores 0 instead of
     * raising an error.
     */
    public void setTableNbr(String stringNbr) {
        if(EditHelper.ifInteger(stringNbr))
            this.tableNbr = Integer.parseInt(stringNbr);
        else
            this.tableNbr = 0;
    }

    public Integer getSchool() {
        return school;
    }
    public void setSchool(Integer school) {
        this.school = school;
    }
    /**
     * Same rule as setTableNbr: unparseable input becomes school 0, which edit reports as "School
     * must be specified" for controls that need a school.
     */
    public void setSchool(String stringNbr) {
        if(EditHelper.ifInteger(stringNbr))
            this.school = Integer.parseInt(stringNbr);
        else
            this.school = 0;
    }

    public String getControlNumber() {
        return controlNumber;
    }
    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public Integer getPgm() {
        return pgm;
    }
    /**
     * Unparseable input becomes program 0; FEFP.load then decides in edit whether that program is
     * accepted.
     */
    public void  setPgm(String stringNbr) {
        if(EditHelper.ifInteger(stringNbr))
            this.pgm = Integer.parseInt(stringNbr);
        else
            this.pgm = 0;
    }
    public void setPgm(Integer pgm) {
        this.pgm = pgm;
    }

    public String getDataC() {
        return dataC;
    }
    public void setDataC(String dataC) {
        this.dataC = dataC;
    }

    public String getPercent() {
        return percent;
    }
    public void setPercent(String percent) {
        // The value goes through StringUtil.truncate with length 1 and is upper-cased, so a
        // lower-case p is stored as P; edit later accepts only P, a single space or an empty flag.
        this.percent = StringUtil.truncate(percent, 1).toUpperCase();
    }

    public Long getAmount1() {
        return amount1;
    }
    public String getUserAmount1() {
        return userAmount1;
    }
    /**
     * Setting the number also rewrites the display text, so getAmount1 and getUserAmount1 agree
     * after any numeric set.
     */
    public void setAmount1(Long amount1) {
        this.amount1 = amount1;
        this.userAmount1 = EditHelper.formatLong(this.amount1, 11);
    }
    public void setAmount1(String userAmount1) {
        // Three cases: text that EditHelper accepts as a long is converted and stored through the
        // Long setter; other non-blank text, such as "12a", replaces only the display text and
        // leaves amount1 at its previous value so the entry can be shown back; null or blank input
        // resets both to zero.
        if(EditHelper.ifLong(userAmount1)) {
            this.setAmount1(EditHelper.convertLong(userAmount1));
        } else if(userAmount1 != null && !userAmount1.trim().equals("")) {
            this.userAmount1 = userAmount1;
        } else {
            setAmount1(new Long("0"));
        }
    }
    /**
     * Only the numeric value changes; userAmount1 keeps its earlier text until the next setAmount1
     * call. Example: amount1 100 plus 50 gives 150 while the display text still shows the
     * formatted 100.
     */
    public void addAmount1(Long amount) {
        amount1 += amount;
    }

    public Long getAmount2() {
        return amount2;
    }
    public String getUserAmount2() {
        return userAmount2;
    }
    public void setAmount2(Long amount2) {
        this.amount2 = amount2;
        this.userAmount2 = EditHelper.formatLong(this.amount2, 11);
    }
    /**
     * Same three-way handling as setAmount1(String): parsed, kept only as display text, or reset
     * to zero.
     */
    public void setAmount2(String userAmount2) {
        if(EditHelper.ifLong(userAmount2)) {
            this.setAmount2(EditHelper.convertLong(userAmount2));
        } else if(userAmount2 != null && !userAmount2.trim().equals("")) {
            this.userAmount2 = userAmount2;
        } else {
            setAmount2(new Long("0"));
        }
    }

    public Long getAmount3() {
        return amount3;
    }
    public String getUserAmount3() {
        return userAmount3;
    }
    public void setAmount3(Long amount3) {
        this.amount3 = amount3;
        this.userAmount3 = EditHelper.formatLong(this.amount3, 11);
    }
    public void setAmount3(String userAmount3) {
        if(EditHelper.ifLong(userAmount3)) {
            this.setAmount3(EditHelper.convertLong(userAmount3));
        } else if(userAmount3 != null && !userAmount3.trim().equals("")) {
            this.userAmount3 = userAmount3;
        } else {
            setAmount3(new Long("0"));
        }
    }

    public Long getAmount4() {
        return amount4;
    }
    public String getUserAmount4() {
        return userAmount4;
    }
    public void setAmount4(Long amount4) {
        this.amount4 = amount4;
        this.userAmount4 = EditHelper.formatLong(this.amount4, 11);
    }
    public void setAmount4(String userAmount4) {
        if(EditHelper.ifLong(userAmount4)) {
            this.setAmount4(EditHelper.convertLong(userAmount4));
        } else if(userAmount4 != null && !userAmount4.trim().equals("")) {
            this.userAmount4 = userAmount4;
        } else {
            setAmount4(new Long("0"));
        }
    }

    public Long getAmount5() {
        return amount5;
    }
    public String getUserAmount5() {
        return userAmount5;
    }
    public void setAmount5(Long amount5) {
        this.amount5 = amount5;
        this.userAmount5 = EditHelper.formatLong(this.amount5, 11);
    }
    public void setAmount5(String userAmount5) {
        if(EditHelper.ifLong(userAmount5)) {
            this.setAmount5(EditHelper.convertLong(userAmount5));
        } else if(userAmount5 != null && !userAmount5.trim().equals("")) {
            this.userAmount5 = userAmount5;
        } else {
            setAmount5(new Long("0"));
        }
    }

    public Long getAmount6() {
        return amount6;
    }
    public String getUserAmount6() {
        return userAmount6;
    }
    public void setAmount6(Long amount6) {
        this.amount6 = amount6;
        this.userAmount6 = EditHelper.formatLong(this.amount6, 11);
    }
    public void setAmount6(String userAmount6) {
        if(EditHelper.ifLong(userAmount6)) {
            this.setAmount6(EditHelper.convertLong(userAmount6));
        } else if(userAmount6 != null && !userAmount6.trim().equals("")) {
            this.userAmount6 = userAmount6;
        } else {
            setAmount6(new Long("0"));
        }
    }

    public Long getAmount7() {
        return amount7;
    }
    public String getUserAmount7() {
        return userAmount7;
    }
    public void setAmount7(Long amount7) {
        this.amount7 = amount7;
        this.userAmount7 = EditHelper.formatLong(this.amount7, 11);
    }
    public void setAmount7(String userAmount7) {
        if(EditHelper.ifLong(userAmount7)) {
            this.setAmount7(EditHelper.convertLong(userAmount7));
        } else if(userAmount7 != null && !userAmount7.trim().equals("")) {
            this.userAmount7 = userAmount7;
        } else {
            setAmount7(new Long("0"));
        }
    }

    public Long getTotal() {
        return total;
    }
    public String getUserTotal() {
        return userTotal;
    }
    public void setTotal(Long total) {
        this.total = total;
        this.userTotal = EditHelper.formatLong(this.total, 11);
    }
    /**
     * As with the amount setters, unparseable non-blank text leaves total unchanged and is kept
     * only for display.
     */
    public void setTotal(String userTotal) {
        if(EditHelper.ifLong(userTotal)) {
            this.setTotal(EditHelper.convertLong(userTotal));
        } else if(userTotal != null && !userTotal.trim().equals("")) {
            this.userTotal = userTotal;
        } else {
            setTotal(new Long("0"));
        }
    }

    /**
     * Sums amounts 1 to 7, leaving out total, and divides by the student FTE that CharterFte.load
     * finds for this row's year, school and program, rounding half up to whole units. Example:
     * amounts summing to 150000 over 12.5 FTE give 12000, formatted 11 wide. A missing FTE record
     * or zero FTE returns an empty string instead of dividing. Each call performs its own database
     * lookup.
     */
    public String getUserCostFTE() {
        Long totalCost = 0L;
        BigDecimal costPerFTE = new BigDecimal("0.00");
        
        CharterFte pgmFte = CharterFte.load(year, school, pgm);
        if(pgmFte != null && pgmFte.getStudent().compareTo(new BigDecimal("0.00")) != 0) {
            totalCost = amount1 + amount2 + amount3 + amount4 + amount5 + amount6 + amount7;
            costPerFTE = new BigDecimal(totalCost).divide(pgmFte.getStudent(), 0, RoundingMode.HALF_UP);
            return EditHelper.formatLong(costPerFTE.longValue(), 11);
        }
        else return "";
    }
    
    // Class Methods    
    public static CostData load(int oid) {
        // Returns the first row whose oid matches, or null when none matches or the query fails.
        CostData table = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rs = db.queryObject(CostData.class, "where oid = " + oid);
            if(rs.hasNext()) {
                table = rs.next();
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            // Closing again here covers a failure after the connection was opened; any exception
            // from close itself is ignored.
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return table;
    }
    
    /**
     * Looks up a row by its full six-part key with bound parameters and returns the first match or
     * null; edit uses it on control 8000 rows to find another stored row with the same key.
     */
    public static CostData load(String year, String fund, Integer tableNbr, Integer school, String controlNumber, Integer pgm) {
        CostData cost = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rs = db.queryObject(CostData.class, "where :year = ? and :fund = ? and :tableNbr = ? and :school = ? and :control_number = ? and :pgm =  ?",
                    year, fund, tableNbr, school, controlNumber, pgm);
            if(rs.hasNext()) {
                cost = rs.next();
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return cost;
    }
    
    /**
     * Any exception becomes a false return after the connection is closed; true means saveObject
     * returned without throwing.
     */
    public boolean save() {
        boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.saveObject(this);
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    public boolean delete() {
        boolean result = true;
        // A row with no oid or oid 0 is treated as unsaved, so deletion is refused with false
        // before any connection opens.
        if(this.oid == null || this.oid == 0)
            return false;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.deleteObject(this);
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    
    /**
     * Removes every row for the year in one statement; failures are printed only, and the caller
     * gets no return value.
     */
    public static void deleteAllYear(String year) {
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.executeUpdate("delete from CostData where year = ?", year);
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return;
    }
    /**
     * The form selects the control-number range: "4A" covers 1000 to 3003, "5" covers 6000 to 7999
     * and "7" covers 4000 to 5999; any other form leaves both bounds empty. Matching rows are
     * deleted one at a time while the result is read on the same connection. False covers both an
     * empty match and an exception.
     */
    public static boolean deleteAllCostData(String year, Integer table, String form, Integer school) {
        boolean result = true;
        String beginControlNumber = "";
        String endControlNumber = "";
        if(form.equals("4A")) {
            beginControlNumber = "1000";
            endControlNumber = "3003";
        }
        if(form.equals("5")) {
            beginControlNumber = "6000";
            endControlNumber = "7999";
            
        }
        if(form.equals("7")) {
            beginControlNumber = "4000";
            endControlNumber = "5999";
        }
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rows = db.queryObject(CostData.class, "where :year = ? and :tableNbr = ? and :school = ? and :control_number >= ? and :control_number <= ? order by :year, :tableNbr, :school, :control_number",
                    year, table, school, beginControlNumber, endControlNumber);
            if(rows.hasNext()) {
                for(CostData costData : rows) {
                    db.deleteObject(costData);
                }
            } else {
                result = false;
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    /**
     * Same range rules as the overload above, with an added fund filter, so rows of other funds in
     * the same range are left in place.
     */
    public static boolean deleteAllCostData(String year, Integer table, String form, Integer school, String fund) {
        boolean result = true;
        String beginControlNumber = "";
        String endControlNumber = "";
        if(form.equals("4A")) {
            beginControlNumber = "1000";
            endControlNumber = "3003";
        }
        if(form.equals("5")) {
            beginControlNumber = "6000";
            endControlNumber = "7999";
            
        }
        if(form.equals("7")) {
            beginControlNumber = "4000";
            endControlNumber = "5999";
        }
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rows = db.queryObject(CostData.class, "where :year = ? and :tableNbr = ? and :school = ? and :fund = ? and :control_number >= ? and :control_number <= ? order by :year, :tableNbr, :school, :control_number",
                    year, table, school, fund, beginControlNumber, endControlNumber);
            if(rows.hasNext()) {
                for(CostData costData : rows) {
                    db.deleteObject(costData);
                }
            } else {
                result = false;
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    public static boolean deleteAllForm7(String year) {    // deletes all Form 7 data (controls 4000-5999) for the year
        boolean result = true;
        String beginControlNumber = "";
        String endControlNumber = "";
        beginControlNumber = "4000";
        endControlNumber = "5999";
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rows = db.queryObject(CostData.class, "where :year = ? and :control_number >= ? and :control_number <= ? order by :year, :control_number",
                    year, beginControlNumber, endControlNumber);
            // An empty match returns false, just as a failed query does.
            if(rows.hasNext()) {
                for(CostData costData : rows) {
                    db.deleteObject(costData);
                }
            } else {
                result = false;
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    
    /**
     * Works through control rows 7001 to 7999 for one school and program in the year, clearing
     * salaries program by program.
     */
    public static boolean deleteSchoolPgm(String year, Integer school, Integer pgm) {
        boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rows = db.queryObject(CostData.class, "where :year = ?  and :school = ?  and :control_number >= 7001 and :control_number <= 7999 and :pgm = ? order by :year, :tableNbr, :school, :control_number", year,  school, pgm);
            if(rows.hasNext()) {
                for(CostData costData : rows) {
                    // Rows whose amounts 2 to 7 and total are all zero would hold nothing once
                    // salary is cleared, so they are deleted; any other row only has amount1 set
                    // to zero and is saved. Example: amount1 500 with amount3 20 is saved with
                    // amount1 0, while a row holding only amount1 500 is removed.
                    if(costData.getAmount2().equals(0L) && costData.getAmount3().equals(0L) && costData.getAmount4().equals(0L) && costData.getAmount5().equals(0L) && costData.getAmount6().equals(0L) && costData.getAmount7().equals(0L) && costData.getTotal().equals(0L)) {
                        db.deleteObject(costData);
                        } else {
                        costData.setAmount1(0L);
                        db.saveObject(costData);
                    }
                }
            } else {
                result = false;
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    
    /**
     * Prepares a year for new entry by control-number prefix. Program rows starting with 7, other
     * than 7000, lose amounts 2 to 7 and total. Rows starting with 4 or 5 are kept untouched.
     * Every other row, 7000 included, is deleted. Returns false only when the year has no rows or
     * the query fails.
     */
    public static boolean resetYear(String year) {
        boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rows = db.queryObject(CostData.class, "where :year = ? ", year);
            if(rows.hasNext()) {
                for(CostData costData : rows) {
                    if(costData.getControlNumber().startsWith("7") && !costData.getControlNumber().equals("7000")) {
                        costData.setAmount2(0L);
                        costData.setAmount3(0L);
                        costData.setAmount4(0L);
                        costData.setAmount5(0L);
                        costData.setAmount6(0L);
                        costData.setAmount7(0L);
                        costData.setTotal(0L);
                        // Salary in amount1 survives the reset, so a 7xxx row with amount1 300 is
                        // saved holding only that figure, while one with amount1 0 is removed.
                        if(costData.getAmount1().equals(0L)) {
                            db.deleteObject(costData);
                        } else {
                            db.saveObject(costData);
                        }
                    } else {
                        if(costData.getControlNumber().startsWith("4") || costData.getControlNumber().startsWith("5")) {
                            // keep record
                        } else {
                            db.deleteObject(costData);
                        }
                    }
                }
            } else {
                result = false;
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    
    /**
     * Counterpart of resetYear for program rows above 7000 up to 7999: amount1 is cleared first,
     * then rows left with all other amounts and total at zero are deleted and the rest are saved.
     * Unlike the other bulk methods it returns true when no rows match.
     */
    public static boolean resetPgmYear(String year) {
        boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> rs = db.queryObject(CostData.class, "where :year = ? and control_number > '7000' and control_number <= '7999'", year);
            for(CostData table : rs) {
                table.setAmount1(0L);
                if(table.getAmount2().equals(0L) && table.getAmount3().equals(0L) && table.getAmount4().equals(0L) && table.getAmount5().equals(0L) && table.getAmount6().equals(0L) && table.getAmount7().equals(0L) && table.getTotal().equals(0L)) {
                    db.deleteObject(table);
                } else {
                    db.saveObject(table);
                }
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
            result = false;
        }
        return result;
    }
    
    /**
     * Reads every row into a LinkedList. On failure the list is empty rather than null, or it
     * holds only the rows read before the error.
     */
    public static Collection<CostData> loadAllCostDatas() {
        Collection<CostData> list = new LinkedList<CostData>();
        
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class);
            for(CostData costData : result) {
                list.add(costData);
            }
            db.close();
            return list;
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return list;
    }
    /**
     * Fixed to controls 1000 through 3003 for the year and table across all schools and funds,
     * ordered by control number.
     */
    public static Collection<CostData> loadAllCostDatas(String year, Integer table) {
        Collection<CostData> list = new LinkedList<CostData>();
        String beginControlNumber = "1000";
        String endControlNumber = "3003";
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :tableNbr = ? and :control_number >= ? and :control_number <= ? order by :control_number", year, table, beginControlNumber, endControlNumber);
            for(CostData costData : result) {
                list.add(costData);
            }
            db.close();
            return list;
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return list;
    }
    /**
     * The caller picks the control range for one school; loadForm5Totals passes a single control
     * as both bounds, such as "1000" to "1000", to test whether that record exists.
     */
    public static Collection<CostData> loadAllCostDatas(String year, Integer table, Integer school, String beginControl, String endControl) {
        Collection<CostData> list = new LinkedList<CostData>();

        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :tableNbr = ? and :school= ? and :control_number >= ? and :control_number <= ? order by :control_number", year, table, school, beginControl, endControl);
            for(CostData costData : result) {
                list.add(costData);
            }
            db.close();
            return list;
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return list;
    }
    /**
     * Adds a fund filter to the overload above; editRelational uses it with "5001" to "5999" to
     * collect one school's program rows.
     */
    public static Collection<CostData> loadAllCostDatas(String year, String fund, Integer table, Integer school, String beginControl, String endControl) {
        Collection<CostData> list = new LinkedList<CostData>();

        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :fund= ? and :tableNbr = ? and :school= ? and :control_number >= ? and :control_number <= ? order by :control_number", year, fund, table, school, beginControl, endControl);
            for(CostData costData : result) {
                list.add(costData);
            }
            db.close();
            return list;
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return list;
    }
        
    /**
     * Builds the limit clause from offset and then record count, so offset 20 with records 10 asks
     * for rows 21 to 30; no order by is given.
     */
    public static Collection<CostData> loadCostDatas(int offset, int records) {
        Collection<CostData> list = new LinkedList<CostData>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "limit " + offset + "," + records);
            for(CostData table : result) {
                list.add(table);
            }
            db.close();
            return list;
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        return list;
    }
    
    /**
     * Flattens the request with HtmlHelper.RequestToMap and applies the same field rules as
     * loadFromMap with no prefix.
     */
    public static CostData loadFromRequest(HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return loadFromMap(params);
    }
    /**
     * A prefix lets several rows share one form; prefix "r2_" reads keys such as "r2_oid" and
     * "r2_amount1".
     */
    public static CostData loadFromRequest(String prefix, HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return loadFromMap(prefix, params);
    }    
    public static CostData loadFromMap(HashMap<String, String> map) {
        return loadFromMap("", map);
    }    
    /**
     * Starts from the stored row when the map carries a positive oid that loads, then overwrites
     * only the fields whose prefixed key is present. A key left out keeps the stored value, while
     * a key present with blank text resets an amount to zero. If the oid does not load, the new
     * object keeps that oid with default fields. Amounts go through the String setters, so
     * unparseable text is kept for display and the Long is unchanged.
     */
    public static CostData loadFromMap(String prefix, HashMap<String, String> map) {
        CostData data = new CostData();
        data.setOID(map.get(prefix + "oid"));
        // The stored row replaces the new object entirely, oid included, before any map value is
        // applied.
        if(data.getOID() > 0) { CostData stored = CostData.load(data.getOID()); if(stored != null) data = stored; }
        if (map.containsKey(prefix + "year")) { data.setYear (map.get(prefix + "year")); }
        if (map.containsKey(prefix + "fund")) { data.setFund(map.get(prefix + "fund")); }
        if (map.containsKey(prefix + "tableNbr")) { data.setTableNbr (map.get(prefix + "tableNbr")); }
        if (map.containsKey(prefix + "school")) { data.setSchool(map.get(prefix + "school")); }
        if (map.containsKey(prefix + "controlNumber")) { data.setControlNumber (map.get(prefix + "controlNumber")); }
        if (map.containsKey(prefix + "pgm")) { data.setPgm(map.get(prefix + "pgm")); }
        if (map.containsKey(prefix + "dataC")) { data.setDataC (map.get(prefix + "dataC")); }
        if (map.containsKey(prefix + "percent")) { data.setPercent(map.get(prefix + "percent")); }
        if (map.containsKey(prefix + "amount1")) { data.setAmount1(map.get(prefix + "amount1")); }
        if (map.containsKey(prefix + "amount2")) { data.setAmount2(map.get(prefix + "amount2")); }
        if (map.containsKey(prefix + "amount3")) { data.setAmount3(map.get(prefix + "amount3")); }
        if (map.containsKey(prefix + "amount4")) { data.setAmount4(map.get(prefix + "amount4")); }
        if (map.containsKey(prefix + "amount5")) { data.setAmount5(map.get(prefix + "amount5")); }
        if (map.containsKey(prefix + "amount6")) { data.setAmount6(map.get(prefix + "amount6")); }
        if (map.containsKey(prefix + "amount7")) { data.setAmount7(map.get(prefix + "amount7")); }
        if (map.containsKey(prefix + "total")) { data.setTotal(map.get(prefix + "total")); }

        return data;
    }
    
    /**
     * Sums salary through capital (amounts 1 to 6, amount7 left out) over all control 7000 rows
     * for this row's year, fund and table, across schools. It also counts P-flagged rows apart
     * from unflagged rows with non-zero salary. The FTE, space and staff flags become 1 once any
     * attribution row for the year and table has a non-zero value, and pctTable is 1 when any such
     * row exists. The 12 key names match those edit reads.
     */
    public HashMap<String, Long> loadForm4ATotals() {
        HashMap<String, Long> list = new HashMap<String, Long>();
        Long salary = 0L;
        Long benefit = 0L;
        Long purSrv = 0L;
        Long material = 0L;
        Long other = 0L;
        Long capital = 0L;
        
        Long pctCount = 0L;
        Long spcCount = 0L;
        Long pctTable = 0L;
        
        Long edtFte = 0L;
        Long edtStaff = 0L;
        Long edtSpace = 0L;
        
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :fund = ? and :tableNbr = ? and :control_number = '7000'", year, fund, tableNbr);
            for(CostData record : result) {
                salary += record.getAmount1();
                benefit += record.getAmount2();
                purSrv += record.getAmount3();
                material += record.getAmount4();
                other += record.getAmount5();
                capital += record.getAmount6();
                // A P row counts toward pctCount whatever its salary; a non-P row counts toward
                // spcCount only when its salary is non-zero, so edit reports mixing only when
                // blank-flag rows carry salary.
                if(record.getPercent().equalsIgnoreCase("P")) {
                    pctCount += 1;
                } else {
                    if(!record.getAmount1().equals(0L))
                        spcCount += 1;
                }
            }
            db.close();
        }
        catch(Exception e) {
            // A failed query leaves the sums at zero, but the attribution flags below are still
            // computed and returned.
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        
        Collection<PercentTable> perecentTable = PercentTable.loadAllPercentTables(year, tableNbr);
        if(perecentTable.isEmpty()) {
            pctTable = 0L;
        } else {
            pctTable = 1L;
        }
        Iterator<PercentTable> iter = perecentTable.iterator();
        while (iter.hasNext()) {
            PercentTable trPercentTable = iter.next();
            // Each flag only moves from 0 to 1, so a single non-zero attribution row is enough for
            // the matching distribution rules in edit to pass.
            if(trPercentTable.getPgmFte().compareTo(new BigDecimal("0.00")) != 0) 
                edtFte = 1L;
            if(trPercentTable.getPgmSpace().compareTo(new BigDecimal("0.00")) != 0) 
                edtSpace = 1L;
            if(trPercentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) != 0) 
                edtStaff = 1L;
        }
        
        list.put("salary", salary);
        list.put("benefit", benefit);
        list.put("purSrv", purSrv);
        list.put("material", material);
        list.put("other", other);
        list.put("capital", capital);
        list.put("pctCount", pctCount);
        list.put("spcCount", spcCount);
        list.put("pctTable", pctTable);
        list.put("edtFte", edtFte);
        list.put("edtSpace", edtSpace);
        list.put("edtStaff", edtStaff);
        
        return list;
    }    
    /**
     * Like loadForm4ATotals, but limited to one school's program rows 7001 to 7999 and that
     * school's attribution rows, with three more existence flags for the 7000 and 7xxx checks in
     * edit, giving 15 keys.
     */
    public HashMap<String, Long> loadForm5Totals() {
        HashMap<String, Long> list = new HashMap<String, Long>();
        Long salary = 0L;
        Long benefit = 0L;
        Long purSrv = 0L;
        Long material = 0L;
        Long other = 0L;
        Long capital = 0L;
        
        Long pctCount = 0L;
        Long spcCount = 0L;
        Long pctTable = 0L;
        
        Long edtFte = 0L;
        Long edtStaff = 0L;
        Long edtSpace = 0L;
        
        Long edt1000Pct = 0L;
        Long edt7000 = 0L;
        Long edt1000 = 0L;
        
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :fund = ? and :tableNbr = ? and :school = ? and :control_number >= '7001' and :control_number <= '7999'", year, fund, tableNbr, school);
            for(CostData record : result) {
                salary += record.getAmount1();
                benefit += record.getAmount2();
                purSrv += record.getAmount3();
                material += record.getAmount4();
                other += record.getAmount5();
                capital += record.getAmount6();
                if(record.getPercent().equalsIgnoreCase("P")) {
                    pctCount += 1;
                } else {
                    if(!record.getAmount1().equals(0L))
                        spcCount += 1;
                }
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());            
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        
        Collection<PercentTable> perecentTable = PercentTable.loadAllPercentTables(year, tableNbr, school);
        if(perecentTable.isEmpty()) {
            pctTable = 0L;
        } else {
            pctTable = 1L;
        }
        Iterator<PercentTable> iter = perecentTable.iterator();
        while (iter.hasNext()) {
            PercentTable trPercentTable = iter.next();
            if(trPercentTable.getPgmFte().compareTo(new BigDecimal("0.00")) != 0) 
                edtFte = 1L;
            if(trPercentTable.getPgmSpace().compareTo(new BigDecimal("0.00")) != 0) 
                edtSpace = 1L;
            if(trPercentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) != 0) 
                edtStaff = 1L;
        }

        // The control 1000 lookup uses school 0, so it finds table-level rows rather than this
        // school's; edt1000Pct is set only by an exact upper-case "P".
        Collection<CostData> load1000 = loadAllCostDatas(year, tableNbr, 0, "1000", "1000");
        if(!load1000.isEmpty()) {
            edt1000 = 1L;
            Iterator<CostData> iter1000 = load1000.iterator();
            while (iter1000.hasNext()) {
                CostData trCostData = iter1000.next();
                if(trCostData.getPercent().equals("P"))
                    edt1000Pct = 1L;
            }
        }  
        // edt7000 is 1 when this school already has a control 7000 row, which edit requires before
        // it accepts other 7xxx rows.
        Collection<CostData> load7000 = loadAllCostDatas(year, tableNbr, school, "7000", "7000");
        if(!load7000.isEmpty())
            edt7000 = 1L;
        
        list.put("salary", salary);
        list.put("benefit", benefit);
        list.put("purSrv", purSrv);
        list.put("material", material);
        list.put("other", other);
        list.put("capital", capital);
        list.put("pctCount", pctCount);
        list.put("spcCount", spcCount);
        list.put("pctTable", pctTable);
        list.put("edtFte", edtFte);
        list.put("edtSpace", edtSpace);
        list.put("edtStaff", edtStaff);
        list.put("edt1000Pct", edt1000Pct);
        list.put("edt1000", edt1000);
        list.put("edt7000", edt7000);
        
        return list;
    }
    
    /**
     * Gathers the Form 7 sums for controls 4000 to 5999 of one fund, table and school; the table
     * number is bound as text.
     */
    public static HashMap<String, Long> loadForm7Totals(String year, String fund, Integer table, Integer school) {
        HashMap<String, Long> list = new HashMap<String, Long>();
        Long schlInd = 0L;
        Long pgmInd = 0L;
        Long pgmDirect = 0L;
        Integer rcdCount = 0;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<CostData> result = db.queryObject(CostData.class, "where :year = ? and :fund = ? and :tableNbr = ?and :school = ?  and :control_number >= '4000' and :control_number <= '5999'", year, fund, table.toString(), school);
            for(CostData record : result) {
                rcdCount = rcdCount + 1;
                // School indirect adds a different set of columns per control: 4000 and 4001 use
                // amounts 1 to 4, 4002 skips amount3 and 4003 skips amount1. Example: a 4002 row
                // of 10, 20, 30 and 40 adds 70.
                if(record.getControlNumber().equals("4000") || record.getControlNumber().equals("4001"))
                    schlInd += record.getAmount1() + record.getAmount2() + record.getAmount3() + record.getAmount4(); 
                if(record.getControlNumber().equals("4002"))
                    schlInd += record.getAmount1() + record.getAmount2() + record.getAmount4(); 
                if(record.getControlNumber().equals("4003"))
                    schlInd += record.getAmount2() + record.getAmount3() + record.getAmount4(); 
                // Program rows starting with 5 add amount7 to program indirect and amounts 1 to 6
                // to direct cost.
                if(record.getControlNumber().startsWith("5")) {
                    pgmInd += record.getAmount7();
                    pgmDirect += record.getAmount1() + record.getAmount2() + record.getAmount3() + record.getAmount4() + record.getAmount5() + record.getAmount6();
                }
            }
            db.close();
        }
        catch(Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if(db != null) try { db.close(); } catch(Exception ce) { }
        }
        // With no rows read, pgmDirect is forced to 1 so that editRelational does not warn about
        // zero direct costs on an empty form.
        if(rcdCount == 0)
            pgmDirect = 1L;
        
        list.put("schlInd", schlInd);
        list.put("pgmInd", pgmInd);
        list.put("pgmDirect", pgmDirect);
        return list;
    }
    
    /**
     * Runs the single-row checks with an empty totals map, which skips the block guarded by
     * totals.isEmpty. The control 1000, 6xxx and 7xxx checks still unbox totals values, so this
     * form suits rows such as 8000, 4xxx or 5xxx, whose checks read no totals key.
     */
    public ErrorList edit() {
        HashMap<String, Long> editTotals = new HashMap<String, Long>();
        return edit(editTotals);
    }
    /**
     * Collects every failed rule into one ErrorList keyed by field name instead of stopping at the
     * first. The checks read this row's fields, the totals map and lookups of CodeTable, School,
     * FEFP, CharterFte and PercentTable. The totals must already hold every key the row's control
     * number reads.
     */
    public ErrorList edit(HashMap<String, Long> totals) {
        ErrorList list = new ErrorList();
        
        // The table number is optional only for control 8000 and controls starting with 4 or 5;
        // for all other rows a non-zero table must exist in CodeTable, and its fund type must
        // equal the trimmed fund.
        if(this.tableNbr == 0 && !this.controlNumber.equals("8000") && !this.controlNumber.startsWith("4") && !this.controlNumber.startsWith("5"))
            list.addError("TableNbr", "Table must be specified.");
        if(this.tableNbr != 0 && !this.controlNumber.equals("8000") && !this.controlNumber.startsWith("4") && !this.controlNumber.startsWith("5")) {
            CodeTable codeTable = CodeTable.load(this.tableNbr);
            if(codeTable == null)
                list.addError("TableNbr", "Table number not defined.");
            if(codeTable != null && !this.fund.trim().equals(codeTable.getFundType()))
                list.addError("Fund", "Fund must match Table defined fund of " + codeTable.getFundType() + ".");
        }
        // An empty fund triggers both this error and the allowed-values error that follows.
        if(this.fund.isEmpty())
            list.addError("Fund", "Fund is required.");
        if(!this.fund.equals("1")  && !this.fund.equals("4") && !this.fund.equals("5") && !this.fund.equals("6") && !this.fund.equals("7") && !this.fund.equals("8") && !this.fund.equals("9"))
            list.addError("Fund", "Fund must be 1,4,5,6,7,8,or 9.");
        // Each amount and the total must lie from 0 to 99,999,999,999, the largest 11-digit value,
        // the same width used when amounts are formatted.
        if(this.amount1 < 0)
            list.addError("Amount1", "Dollar amount can not be less then zero.");
        if(this.amount1 > Long.valueOf("99999999999"))
            list.addError("Amount1", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount2 < 0)
            list.addError("Amount2", "Dollar amount can not be less then zero.");
        if(this.amount2 > Long.valueOf("99999999999"))
            list.addError("Amount2", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount3 < 0)
            list.addError("Amount3", "Dollar amount can not be less then zero.");
        if(this.amount3 > Long.valueOf("99999999999"))
            list.addError("Amount3", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount4 < 0)
            list.addError("Amount4", "Dollar amount can not be less then zero.");
        if(this.amount4 > Long.valueOf("99999999999"))
            list.addError("Amount4", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount5 < 0)
            list.addError("Amount5", "Dollar amount can not be less then zero.");
        if(this.amount5 > Long.valueOf("99999999999"))
            list.addError("Amount5", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount6 < 0)
            list.addError("Amount6", "Dollar amount can not be less then zero.");
        if(this.amount6 > Long.valueOf("99999999999"))
            list.addError("Amount6", "Dollar amount can not exceed $99,999,999,999.");
        if(this.amount7 < 0)
            list.addError("Amount7", "Dollar amount can not be less then zero.");
        if(this.amount7 > Long.valueOf("99999999999"))
            list.addError("Amount7", "Dollar amount can not exceed $99,999,999,999.");
        if(this.total < 0)
            list.addError("Total", "Total dollar amount can not be less then zero.");
        if(this.total > Long.valueOf("99999999999"))
            list.addError("Total", "Dollar amount can not exceed $99,999,999,999.");
        
        // Accepted flags are P in either case, a single space or an empty string.
        if(!this.percent.equalsIgnoreCase("P") && !this.percent.equals(" ") && !this.percent.equals(""))
            list.addError("Percent", "Percent flag must be P or spaces.");
        // control number edit
        if(this.controlNumber.equals("1000")) {
            if(this.oid == 0 && this.percent.isEmpty())   // new records default to P when percent not set
                this.setPercent("P");
            // Each summed column from the totals must not exceed the matching figure on the 1000
            // row; totals salary 120000 against amount1 100000 adds an Amount1 error.
            if(totals.get("salary") > this.amount1)
                list.addError("Amount1", "Total School Salaries of $" + EditHelper.formatLong(totals.get("salary"), 11) + " exceed control 1000 total.");
            if(totals.get("pctCount") > 0 && totals.get("spcCount") > 0)
                list.addError("Percent", "Form 5 percent flags must not be mixed between P and spaces.");
            // Because the default above runs first, a new 1000 row with salary 0, benefits 500 and
            // no flag is set to P and then fails here.
            if(this.percent.equalsIgnoreCase("P") && amount1 == 0 && amount2 > 0)
                list.addError("Percent", "Percent flag not valid when Salaries equals 0 and Benefits not equal to 0.");
            if(totals.get("benefit") > this.amount2)
                list.addError("Amount2", "Total School Benefits of $" + EditHelper.formatLong(totals.get("benefit"), 11) + " exceed control 1000 total.");
            if(totals.get("purSrv") > this.amount3)
                list.addError("Amount3", "Total School Purchased Services of $" + EditHelper.formatLong(totals.get("purSrv"), 11) + " exceed control 1000 total.");
            if(totals.get("material") > this.amount4)
                list.addError("Amount4", "Total School Material & Supplies of $" + EditHelper.formatLong(totals.get("material"), 11) + " exceed control 1000 total.");
            if(totals.get("other") > this.amount5)
                list.addError("Amount5", "Total School Other expenses of $" + EditHelper.formatLong(totals.get("other"), 11) + " exceed control 1000 total.");
            if(totals.get("capital") > this.amount6)
                list.addError("Amount6", "Total School Capital of $" + EditHelper.formatLong(totals.get("capital"), 11) + " exceed control 1000 total.");
            // pctTable is 0 when no attribution rows were found for the table.
            if(totals.get("pctTable") == 0)
                list.addError("TableNbr", "Table must be defined on Attribution Table page.");
        }

        // These distribution rules run only when totals are supplied. Each non-zero column of a
        // 2xxx, 3xxx or 6xxx row needs the attribution flag its function is spread by, staff
        // units, space or FTE, to be 1. Controls 2000 to 2003 share their rules with 6000 to 6003,
        // while 3000 to 3003 use their own column-to-flag mapping.
        if(!totals.isEmpty()) {
            if(this.controlNumber.equals("2000") || this.controlNumber.equals("6000")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "6100 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount2", "6200 Function can not be distributed with out Staff Units.");
                if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount3", "6300 Function can not be distributed with out Staff Units.");
                if(this.amount4 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount4", "6400 Function can not be distributed with out Staff Units.");
            }
            if(this.controlNumber.equals("2001") || this.controlNumber.equals("6001")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "6500 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount2", "7300 Function can not be distributed with out Staff Units.");
                if(this.amount3 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount3", "7400 Function can not be distributed with out Space.");
                if(this.amount4 != 0 && totals.get("edtFte") == 0) 
                    list.addError("Amount4", "7600 Function can not be distributed with out FTE.");
            }
            if(this.controlNumber.equals("2002") || this.controlNumber.equals("6002")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "7700 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtFte") == 0) 
                    list.addError("Amount2", "7800 Function can not be distributed with out FTE.");
                if(this.amount3 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount3", "7900 Function can not be distributed with out Space.");
                if(this.amount4 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount4", "8100 Function can not be distributed with out Space.");
            }
            if(this.controlNumber.equals("2003")|| this.controlNumber.equals("6003")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "8200 Function can not be distributed with out Staff Units.");
            }
            if(this.controlNumber.equals("3000")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "6100 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount2", "6200 Function can not be distributed with out Staff Units.");
                if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount3", "6300 Function can not be distributed with out Staff Units.");
                if(this.amount4 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount4", "6400 Function can not be distributed with out Staff Units.");
            }
            if(this.controlNumber.equals("3001")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "6500 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount2", "7100 Function can not be distributed with out Staff Units.");
                if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount3", "7200 Function can not be distributed with out Staff Units.");
                if(this.amount4 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount4", "7400 Function can not be distributed with out Space.");
            }
            if(this.controlNumber.equals("3002")) {
                if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount1", "7500 Function can not be distributed with out Staff Units.");
                if(this.amount2 != 0 && totals.get("edtFte") == 0) 
                    list.addError("Amount2", "7600 Function can not be distributed with out FTE.");
                if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount3", "7700 Function can not be distributed with out Staff Units.");
                if(this.amount4 != 0 && totals.get("edtFte") == 0) 
                    list.addError("Amount4", "7800 Function can not be distributed with out FTE.");
            }
            if(this.controlNumber.equals("3003")) {
                if(this.amount1 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount1", "7900 Function can not be distributed with out Space.");
                if(this.amount2 != 0 && totals.get("edtSpace") == 0) 
                    list.addError("Amount2", "8100 Function can not be distributed with out Space.");
                if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                    list.addError("Amount3", "8200 Function can not be distributed with out Staff Units.");
            }
        }
        // Controls starting with 4 or 5 must name a non-zero school that School.load finds and
        // whose charter flag is exactly "Y".
        if(this.controlNumber.startsWith("4") || this.controlNumber.startsWith("5")) {
            if(this.school == 0)
                list.addError("School", "School must be specified.");
            School schoolTable = School.load(this.school);
            if(schoolTable == null) 
                list.addError("School", "School number not defined on Setup pages.");
            else { 
                if(!schoolTable.getCharter().equals("Y")) 
                    list.addError("School", "School must be defined as a Charter School.");
            }
        }
        // For program rows starting with 5, the FEFP program must exist, and when student FTE is
        // non-zero the whole-unit cost per FTE must fall within the program's low-to-high range,
        // both ends included. Example: amounts summing to 90000 over 10 FTE give 9000, which fails
        // a 5000 to 8000 range. Zero or missing FTE skips the range test.
        if(this.controlNumber.startsWith("5")) {
            FEFP fefp = FEFP.load(this.pgm);
            if(fefp == null) 
                list.addError("Pgm", "Invalid FEFP program.");
            Long totalCost = 0L;
            BigDecimal costPerFTE = new BigDecimal("0.00");
            CharterFte pgmFte = CharterFte.load(this.year, this.school, this.pgm);
            if(fefp != null && pgmFte != null && pgmFte.getStudent().compareTo(new BigDecimal("0.00")) != 0) {
                totalCost = amount1 + amount2 + amount3 + amount4 + amount5 + amount6 + amount7;
                costPerFTE = new BigDecimal(totalCost).divide(pgmFte.getStudent(), 0, RoundingMode.HALF_UP);
                if(costPerFTE.intValue() < fefp.getLowCostStdt() || costPerFTE.intValue() > fefp.getHighCostStdt())
                    list.addError("Pgm", "Cost per FTE outside of valid range. FEFP " + fefp.getId() + " range " + EditHelper.formatInteger(fefp.getLowCostStdt(),9) + " - " + EditHelper.formatInteger(fefp.getHighCostStdt(),9));
            }
        }
        // Rows starting with 6 or 7 need a school that loads and a non-zero pctTable flag in the
        // totals.
        if(this.controlNumber.startsWith("6") || this.controlNumber.startsWith("7")) {
            if(this.school == 0)
                list.addError("School", "School must be specified.");
            School schoolTable = School.load(this.school);
            if(schoolTable == null) 
                list.addError("School", "School number not defined on Setup pages.");
            if(totals.get("pctTable") == 0L) {
                list.addError("School", "School must be defined on Attribution Table page.");
            }
        }
        // 7000 is checked against program totals just as 1000 is against school totals, plus
        // percent rules that tie it to the 1000 row: P here needs edt1000Pct 1 and non-zero
        // benefits, and benefits without P are refused when the 1000 row uses P.
        if(this.controlNumber.equals("7000")) {
            if(totals.get("salary") > this.amount1)
                list.addError("Amount1", "Total program Salaries of $" + EditHelper.formatLong(totals.get("salary"), 11) + " exceed control 7000 total.");
            if(this.percent.equalsIgnoreCase("P") && amount1 == 0 && amount2 > 0)
                list.addError("Percent", "Percent flag not valid when Salaries equals 0 and Benefits not equal to 0.");
            if(totals.get("benefit") > this.amount2)
                list.addError("Amount2", "Total program Benefits of $" + EditHelper.formatLong(totals.get("benefit"), 11) + " exceed control 7000 total.");
            if(totals.get("purSrv") > this.amount3)
                list.addError("Amount3", "Total program Purchased Services of $" + EditHelper.formatLong(totals.get("purSrv"), 11) + " exceed control 7000 total.");
            if(totals.get("material") > this.amount4)
                list.addError("Amount4", "Total program Material & Supplies of $" + EditHelper.formatLong(totals.get("material"), 11) + " exceed control 7000 total.");
            if(totals.get("other") > this.amount5)
                list.addError("Amount5", "Total program Other expenses of $" + EditHelper.formatLong(totals.get("other"), 11) + " exceed control 7000 total.");
            if(totals.get("capital") > this.amount6)
                list.addError("Amount6", "Total program Capital of $" + EditHelper.formatLong(totals.get("capital"), 11) + " exceed control 7000 total.");
            if(this.amount1 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount1", "Salaries can not be distributed with out Staff Units.");
            if(this.percent.equalsIgnoreCase("P") && totals.get("edt1000Pct") == 0)
                list.addError("Percent", "School level Percent flag can not be P when Form 4A Percent flag is spaces.");       
            if(this.amount2 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount2", "Benefits can not be distributed with out Staff Units.");
            if(this.percent.equalsIgnoreCase("P") && this.amount2 == 0)
                list.addError("Amount2", "Benefits can not be zero when Percentage calculation is specified.");
            if(this.amount2 != 0 && !this.percent.equalsIgnoreCase("P") && totals.get("edt1000Pct") == 1)
                list.addError("Amount2", "Benefits can not be specified on Form 5 if Percentage calculation is specified on Form 4a.");
            if(this.amount3 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount3", "Purchased Services can not be distributed with out Staff Units.");
            if(this.amount4 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount4", "Material & Supplies can not be distributed with out Staff Units.");
            if(this.amount5 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount5", "Other expenses can not be distributed with out Staff Units.");
            if(this.amount6 != 0 && totals.get("edtStaff") == 0) 
                list.addError("Amount6", "Capital can not be distributed with out Staff Units.");
            // The key is checked for null first, so totals without edt1000 skip this rule.
            if(totals.get("edt1000") != null && totals.get("edt1000") == 0L) 
                list.addError("Amount1", "7000 record can not exist with out a 1000 record(Form 4a).");
        }
        // Other 7xxx rows need a known FEFP program, a 7000 row for the school when edt7000 is
        // supplied, and an attribution row for the exact year, fund, table, school and program.
        if(this.controlNumber.startsWith("7") && !this.controlNumber.equals("7000")) {
            FEFP fefp = FEFP.load(this.pgm);
            if(fefp == null) 
                list.addError("Pgm", "Invalid FEFP program.");
            // The message names the program as 7 followed by its FEFP id when the program was
            // found, and as the generic 7xxx otherwise.
            if(totals.get("edt7000") != null && totals.get("edt7000") == 0L) 
                if(fefp == null)
                    list.addError("Pgm", "7xxx program record can not exist with out a 7000 record.");
                else
                    list.addError("Pgm", "7" + fefp.getId() + " program record can not exist with out a 7000 record.");
            PercentTable percentTable = PercentTable.load(this.year, this.fund, this.tableNbr, this.school, this.pgm);
            if(percentTable == null) {
                list.addError("Pgm", "Program must be defined on Attribution Table page.");
            }
            // A program with zero staff units may carry no amount in columns 1 to 6; amount7 is
            // not checked here.
            if(percentTable != null) {
                if(this.amount1 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount1", "Salaries can not be distributed with out Staff Units.");       
                if(this.amount2 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount2", "Benefits can not be distributed with out Staff Units.");
                if(this.amount3 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount3", "Purchased Services can not be distributed with out Staff Units.");
                if(this.amount4 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount4", "Material & Supplies can not be distributed with out Staff Units.");
                if(this.amount5 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount5", "Other expenses can not be distributed with out Staff Units.");
                if(this.amount6 != 0 && percentTable.getPgmStaff().compareTo(new BigDecimal("0.00")) == 0)
                    list.addError("Amount6", "Capital can not be distributed with out Staff Units.");
            }
        }
        // 8000 rows must be unique on the six-part key: another stored row with the same key and a
        // different oid means the fund is already taken. Fund 1 may not carry amount6 on this row.
        if(this.controlNumber.equals("8000")) {
            CostData check = CostData.load(this.year, this.fund, this.tableNbr, this.school, this.controlNumber, this.pgm);
            if(check != null && !check.oid.equals(this.oid))
                list.addError("Fund", "Fund is already assigned.");
            if(this.fund.equals("1") && this.amount6 != 0)
                list.addError("Amount6", "Federal Indirect (Function 7200, Object 790) is applicable to Special Revenue Funds only.");
        }
        return list;
    }
    /**
     * Cross-row checks for a whole form. Only form "7" has rules, so any other form returns an
     * empty list. Every message, warnings included, is filed under the "Fund" field.
     */
    public static ErrorList editRelational(String year, String fund, Integer table, Integer school, String form) {
        HashMap<String, Long> formTotals = new HashMap<String, Long>();
        FEFP fefp = new FEFP();
        ErrorList list = new ErrorList();

        if(form.equals("7")) {
            formTotals = loadForm7Totals(year, fund, table, school);
            // School indirect must equal program indirect exactly, compared as Long values.
            if(!formTotals.get("schlInd").equals(formTotals.get("pgmInd"))) {
                list.addError("Fund", "School Indirect by Function(Excluding 7600 & 7800) of $" + EditHelper.formatLong(formTotals.get("schlInd"), 11) + " should equal Program Indirect total of $" + EditHelper.formatLong(formTotals.get("pgmInd"), 11) + ".");
            }
            if(formTotals.get("pgmDirect") == 0L) {
                list.addError("Fund", "Warning Direct Costs equal $0.");
            }
            Long pgmTotal = 0L;
            BigDecimal costPerFte = BigDecimal.ZERO;
            BigDecimal range = BigDecimal.ZERO;
            BigDecimal lowRange = BigDecimal.ZERO;
            BigDecimal highRange = BigDecimal.ZERO;
            
            Integer recordCnt = 0;
            Integer matchCnt = 0;

            // For each program row 5001 to 5999, computes cost per FTE to 8 decimal places from
            // amounts 1 to 7. A missing FTE record adds a warning naming the FEFP id, or the
            // program number when that is unknown, and the loop continues with an empty
            // CharterFte.
            Collection<CostData> pgmsList = CostData.loadAllCostDatas(year, fund, table, school, "5001", "5999");
            if (!pgmsList.isEmpty()) {
                Iterator<CostData> iter = pgmsList.iterator();
                while (iter.hasNext()) {
                    CostData costData = iter.next();
                    CharterFte pgmFte = CharterFte.load(costData.getYear(), costData.getSchool(), costData.getPgm());
                    if (pgmFte == null) {
                        pgmFte = new CharterFte();
                        fefp = FEFP.load(costData.getPgm());
                        if (fefp == null) {
                            list.addError("Fund", "Warning, program OID = " + costData.getPgm() + " has zero FTE.");
                        } else {
                            list.addError("Fund", "Warning, program " + fefp.getId() + " has zero FTE.");
                        }
                    }
                    pgmTotal = costData.getAmount1() + costData.getAmount2() + costData.getAmount3() + costData.getAmount4() + costData.getAmount5() + costData.getAmount6() + costData.getAmount7();

                    // Zero FTE gives a cost per FTE of zero instead of dividing.
                    if (pgmFte.getStudent().compareTo(BigDecimal.ZERO) != 0) {
                        costPerFte = new BigDecimal(pgmTotal).divide(pgmFte.getStudent(), 8, RoundingMode.HALF_UP);
                    } else {
                        costPerFte = BigDecimal.ZERO;
                    }

                    // The first row fixes a band of plus or minus 1% around its cost per FTE, and
                    // later rows count as matches only strictly inside it. Example: a first value
                    // of 10000 gives 9900 to 10100, so 10050 matches and 9900 does not. A first
                    // value of zero gives a zero-width band that no later row can match.
                    if(recordCnt.equals(0)) {
                        range = costPerFte.multiply(new BigDecimal("0.01"));
                        lowRange = costPerFte.subtract(range);
                        highRange = costPerFte.add(range);
                        matchCnt += 1;
                    } else {
                        if(costPerFte.compareTo(lowRange) >  0  && costPerFte.compareTo(highRange) < 0) {
                            matchCnt += 1;
                        }
                    }
                    recordCnt += 1;
                }
            }
            // The warning is added only when more than one row exists and every row fell inside
            // the band; a single row never triggers it.
            if(recordCnt > 1 && recordCnt.equals(matchCnt)) {
                list.addError("Fund", "Warning, program cost distributed based on FTE.");
            }
        }

        return list;
    }
}
