/*
 * Builds the Summary of Input Data report as a control-break listing over the cost records of the
 * session year. fillReport first loads table and school id maps. loadCostData then queries the
 * records, filters them through selectCostData and expands each into one SortBean per function
 * amount, plus copies for a total page (table "00000", school "9999") and, for some controls, for
 * a school "0000" request group. The list is sorted and walked once: checkGroupBreak rates how
 * many nested keys changed, processGroupTotals closes the finished groups into ReportBean and
 * ReportBean2 rows, and processGroupChanges opens the next groups. These three share the prev
 * keys, the ctr counters and the open line and line2 beans as instance fields, so each break must
 * close totals before the keys are replaced.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Logic for generating the Summary of Input Data report from the cost data
 * of the session's year.
 */
public class SummaryInputData extends Report {

    /**
     * One amount for one function under one control number, keyed by fiscal year, fund, table id,
     * school id, function and control. Its natural order follows those six keys, so the sorted
     * list holds each group's records together for the control-break pass in fillReport.
     */
    public class SortBean implements Comparable<SortBean> {

        /**
         * Keys default to "" rather than null; the end-of-data call in fillReport passes a bean
         * built with these defaults, so its keys compare as empty strings.
         */
        private String fiscalYear = "";
        private String fund = "";
        private String table = "";
        private String school = "";
        private String func = "";
        private String ctrl = "";
        /**
         * fillReport unboxes this into ctrAmt, so a bean whose amount is never set, such as the
         * error bean from loadCostData, adds zero.
         */
        private Long amt = 0L;

        public SortBean() {
        }

        /**
         * Copies all six keys and the amount. loadCostData clones a record it has just added and
         * then changes the clone's table and school, or its school and function; data holds the
         * added object itself, so changing it in place would alter the stored record.
         */
        public SortBean(SortBean old) {
            this.fiscalYear = old.getFiscalYear();
            this.fund = old.getFund();
            this.table = old.getTable();
            this.school = old.getSchool();
            this.func = old.getFunc();
            this.ctrl = old.getCtrl();
            this.amt = old.getAmt();
        }
        
        /**
         * Builds the keys that every function record of one cost row shares. The table id comes
         * from CodeTable.load by table number. The school id comes from School.load, except that
         * school number 0 becomes "0000" with no lookup. A lookup that returns null gives
         * "Unknown:" plus the number. Function and amount keep their defaults for the caller to
         * set; loadCostData uses this constructor to restart from clean keys between functions.
         */
        public SortBean(CostData dbData) {
            this.fiscalYear = dbData.getYear();
            this.fund = dbData.getFund();
            final CodeTable codeTable = CodeTable.load(dbData.getTableNbr());
            if (codeTable != null) {
                this.table=codeTable.getId();
            } else {
                this.table = "Unknown:"+dbData.getTableNbr();
            }
            if (dbData.getSchool() == 0) {
                this.school = "0000";
            } else {
                final School school = School.load(dbData.getSchool());
                if (school != null) {
                    this.school = school.getId();
                } else {
                    this.school = "Unknown:"+dbData.getSchool();
                }
            }
            this.ctrl = dbData.getControlNumber();
        }
        
        /**
         * Message bean that puts three texts into the table, school and function keys. Year, fund
         * and control stay empty, so after sorting it comes before any record whose year is not
         * empty.
         */
        public SortBean(String msg1, String msg2, String msg3) {
            table = msg1;
            school = msg2;
            func = msg3;
        }

        public String getFiscalYear() {
            return fiscalYear;
        }

        public void setFiscalYear(String fiscalYear) {
            this.fiscalYear = fiscalYear;
        }

        public String getFund() {
            return fund;
        }

        public void setFund(String fund) {
            this.fund = fund;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        public String getCtrl() {
            return ctrl;
        }

        public void setCtrl(String ctrl) {
            this.ctrl = ctrl;
        }

        public Long getAmt() {
            return amt;
        }

        public void setAmt(Long amt) {
            this.amt = amt;
        }

        /**
         * sort by fiscalYear, fund, table, school, function and control
         */
        @Override
        public int compareTo(SortBean n) {
            // Plain String order on each key in turn, compared character by character: "7000"
            // precedes "8100", but "10" would sort after "1" and before "9". The key order here
            // must match the nesting tested in checkGroupBreak, or one group's records would be
            // split across the list.
            int compare = this.fiscalYear.compareTo(n.fiscalYear);
            if (compare != 0) {
                return compare;
            }
            compare = this.fund.compareTo(n.fund);
            if (compare != 0) {
                return compare;
            }
            compare = this.table.compareTo(n.table);
            if (compare != 0) {
                return compare;
            }
            compare = this.school.compareTo(n.school);
            if (compare != 0) {
                return compare;
            }
            compare = this.func.compareTo(n.func);
            if (compare != 0) {
                return compare;
            }
            // The control number is the last tie-breaker. Records equal in all six keys compare as
            // 0 and end up next to each other, so fillReport adds their amounts into one control
            // group.
            compare = this.ctrl.compareTo(n.ctrl);
            return compare;
        }

        @Override
        public String toString() {
            // Pipe-separated keys ending in a newline; the amount is not part of it.
            return fiscalYear + '|' + fund + '|' + table + '|' + school + '|'
                    + func + '|' + ctrl + '\n';
        }
    }

    /**
     * Request filters. For fund, table, school and exclude, an empty or blank value turns the
     * filter off in selectCostData. rqtYear is bound into the query instead, and it also chooses
     * which year's tables and schools fill the lookup maps.
     */
    String rqtYear = "";
    String rqtEmployeeId = "";
    String rqtJob = "";
    String rqtSchl = "";
    String rqtFund = "";
    String rqtTable = "";
    String rqtPgm = "";
    String rqtExclude = "";
    /**
     * OID-to-id maps for the request year, replaced at the start of fillReport. selectCostData
     * reads them through getTableValue and getSchoolValue, so they must be filled before
     * loadCostData runs.
     */
    Map<Integer, String> tableList = new HashMap<Integer, String>();
    Map<Integer, String> schoolList = new HashMap<Integer, String>();
    /**
     * Running sum of the open control group. It is zeroed when a control group opens and posted to
     * a column when that group closes.
     */
    Long ctrAmt = 0L;
    /**
     * Total of the open function row over its control groups, leaving out controls whose number
     * starts with "7".
     */
    Long ctrLnTot = 0L;
    /**
     * School-level sums. ctrSchl1 to ctrSchl5 follow control prefixes "1", "7", "2", "6" and "3"
     * in that order, and ctrSchl6 is the school total without the "7" controls. All six are
     * cleared when a school group opens.
     */
    Long ctrSchl1 = 0L;
    Long ctrSchl2 = 0L;
    Long ctrSchl3 = 0L;
    Long ctrSchl4 = 0L;
    Long ctrSchl5 = 0L;
    Long ctrSchl6 = 0L;
    /**
     * Instruction subtotals for functions between "5000" and "6000", split by control prefix:
     * ctrInst1 for "1" and ctrInst2 for "7". They are cleared only after a subtotal row is
     * written, not when a school or year opens.
     */
    Long ctrInst1 = 0L;
    Long ctrInst2 = 0L;
    /**
     * Sums of the column totals of each school "0000" group. They are written as the Request row
     * on a year break or at the end, and cleared only when a year opens.
     */
    Long ctrReq1 = 0L;
    Long ctrReq2 = 0L;
    Long ctrReq3 = 0L;
    Long ctrReq4 = 0L;
    Long ctrReq5 = 0L;
    Long ctrReq6 = 0L;
    /**
     * Open school-group bean that function, subtotal and school rows are appended to.
     * processGroupChanges replaces it when a school opens, and processGroupTotals adds it to the
     * output when that school closes.
     */
    ReportBean line = new ReportBean();
    /**
     * Open function row that closing control groups fill column by column. Each time it is added
     * to line's detail, a fresh bean takes its place.
     */
    ReportBean2 line2 = new ReportBean2();
    /**
     * Keys of the groups in progress. They start empty and are set from the first record by the
     * level-99 call in fillReport before any break is tested.
     */
    String prevYear = "";
    String prevFund = "";
    String prevTable = "";
    String prevSchool = "";
    String prevFunc = "";
    String prevCtrl = "";
    
    /**
     * The year comes from the session, not from a parameter. Fund, table, school and exclude are
     * stored as given and applied later by selectCostData.
     */
    public SummaryInputData(final UserSession userSession, String order,
            String fund, String table, String school, String exclude) {
        super(order,"Summary of Input Data","CostDistributionReports",userSession,"");
        this.rqtYear = userSession.getYear();
        this.rqtFund = fund;
        this.rqtTable = table;
        this.rqtSchl = school;
        this.rqtExclude = exclude;
    }

    /**
     * Runs the whole pass: lookup maps, load, sort, control break, then fills Jasper with the
     * collected ReportBeans as a bean collection data source. The maps are loaded before
     * loadCostData because selectCostData filters through them.
     */
    @Override
    public JasperPrint fillReport(ServletContext context,JasperReport jasperReport,
            Map<String, Object> parameters) throws JRException {
        schoolList = getSchoolList();
        tableList = getTableList();
        LinkedList<SortBean> data = new LinkedList<SortBean>();
        Collection<ReportBean> reportData = new LinkedList<ReportBean>();
        loadCostData(data);

        SortBean rcd;
        // The list is ordered here rather than by the query. Sorting is what brings each record's
        // total-page and request-group copies together with the other records of those groups.
        // Collections.sort is stable, so records with equal keys keep their load order.
        Collections.sort(data);
        Iterator<SortBean> iter = data.iterator();
        // With no records the output gets a single bean whose table description says so. The local
        // line shadows the field. Because alpha then stays false, the loop and the closing call
        // are skipped.
        if (!iter.hasNext()) {
            ReportBean line = new ReportBean();
            line.setTableDescription("No Data to Process");
            reportData.add(line);
        }
        // alpha marks whether the first record has been seen. That record seeds every previous key
        // through level 99, so checkGroupBreak returns 0 for it and no empty group is closed
        // first.
        boolean alpha = false;
        while (iter.hasNext()) {
            rcd = iter.next();
            if (!alpha) {
                alpha = true;
                processGroupChanges(99,rcd);
            }
            // The break level is 0 when the record continues the open control group. Totals for
            // the old keys are closed before processGroupChanges overwrites them; swapping the two
            // calls would credit the finished sums to the new group.
            int breakLevel = checkGroupBreak(rcd);
            if (breakLevel > 0) {
                processGroupTotals(breakLevel, reportData, rcd);
                processGroupChanges(breakLevel,rcd);
            }
            // The amount is added after any break is handled, so it lands in the group this record
            // opens or continues.
            ctrAmt = ctrAmt + rcd.getAmt();
        }
        // Level 99 closes every open group. The empty sentinel bean is read only by the subtotal
        // test in processGroupTotals. There its empty table differs from the last table, so a
        // "Subtotal Instruction" row follows the last function row whenever the last table id is
        // not empty.
        if (alpha) {
            processGroupTotals(99, reportData, new SortBean());
        }
        // Each ReportBean in reportData becomes one record of the data source, in the order the
        // control break added them.
        return JasperFillManager.fillReport(jasperReport, parameters,
                new JRBeanCollectionDataSource(reportData));
    }

    /**
     * Each test repeats the previous one minus its lowest key, so the count is cumulative: 1 for a
     * control change only, 2 when the function changes, 3 for the school, 4 for fund or table, 5
     * for the year. For example, same year, fund, table and school but function 5100 then 5200
     * passes the first two tests and returns 2. Fund and table share one level, so either one
     * closes the school group as well.
     */
    private int checkGroupBreak(final SortBean rcd) {
        int level = 0;
        if (!prevYear.equals(rcd.getFiscalYear()) ||
                !prevFund.equals(rcd.getFund()) ||
                !prevTable.equals(rcd.getTable()) ||
                !prevSchool.equals(rcd.getSchool()) ||
                !prevFunc.equals(rcd.getFunc()) ||
                !prevCtrl.equals(rcd.getCtrl())) {
            level++;
        }
        if (!prevYear.equals(rcd.getFiscalYear()) ||
                !prevFund.equals(rcd.getFund()) ||
                !prevTable.equals(rcd.getTable()) ||
                !prevSchool.equals(rcd.getSchool()) ||
                !prevFunc.equals(rcd.getFunc())) {
            level++;
        }
        if (!prevYear.equals(rcd.getFiscalYear()) ||
                !prevFund.equals(rcd.getFund()) ||
                !prevTable.equals(rcd.getTable()) ||
                !prevSchool.equals(rcd.getSchool())) {
            level++;
        }
        if (!prevYear.equals(rcd.getFiscalYear()) ||
                !prevFund.equals(rcd.getFund()) ||
                !prevTable.equals(rcd.getTable())) {
            level++;
        }
        if (!prevYear.equals(rcd.getFiscalYear())) {
            level++;
        }
        return level;
    }

    /**
     * Closes groups from the innermost level outward. Level 1 posts the control sum to its column;
     * level 2 writes the function row and maybe the instruction subtotal; level 3 writes the
     * school row and adds the school bean to the output; level 5 adds a Request bean. Level 4 does
     * nothing beyond level 3. rcd is the record opening the next groups and is read only by the
     * subtotal test.
     */
    private void processGroupTotals(final int breakLevel,
            Collection<ReportBean> reportData, final SortBean rcd) {
        // The column follows the first character of the control number: "1" amt1, "7" amt2, "2"
        // amt3, "6" amt4, "3" amt5. A control with any other first character, such as the error
        // bean's empty one, reaches only the totals. For example, control "1000" with 300 sets
        // amt1 to 300 and adds 300 to ctrLnTot and ctrSchl6, while control "7000" with 50 sets
        // amt2 to 50 and leaves both totals unchanged.
        if (breakLevel >= 1) {
            if (!prevCtrl.startsWith("7")) {
                ctrLnTot = ctrLnTot + ctrAmt;
                ctrSchl6 = ctrSchl6 + ctrAmt;
            }
            // Columns are assigned, not added. In the records loadCostData builds, controls that
            // share a first digit map to different functions, so a function row receives at most
            // one control group per column.
            if (prevCtrl.startsWith("1")) {
                line2.setAmt1(ctrAmt);
                ctrSchl1 = ctrSchl1 + ctrAmt;
            }
            if (prevCtrl.startsWith("7")) {
                line2.setAmt2(ctrAmt);
                ctrSchl2 = ctrSchl2 + ctrAmt;
            }
            if (prevCtrl.startsWith("2")) {
                line2.setAmt3(ctrAmt);
                ctrSchl3 = ctrSchl3 + ctrAmt;
            }
            if (prevCtrl.startsWith("6")) {
                line2.setAmt4(ctrAmt);
                ctrSchl4 = ctrSchl4 + ctrAmt;
            }
            if (prevCtrl.startsWith("3")) {
                line2.setAmt5(ctrAmt);
                ctrSchl5 = ctrSchl5 + ctrAmt;
            }
            // Functions strictly between "5000" and "6000" in string order, which are the 5100 to
            // 5700 codes from loadCostData, feed the instruction subtotal, split by control prefix
            // "1" and "7".
            if (prevFunc.compareTo("5000") > 0 && prevFunc.compareTo("6000") < 0 &&
                    prevCtrl.startsWith("1")) {
                ctrInst1 = ctrInst1 + ctrAmt;
            }
            if (prevFunc.compareTo("5000") > 0 && prevFunc.compareTo("6000") < 0 &&
                    prevCtrl.startsWith("7")) {
            	ctrInst2 = ctrInst2 + ctrAmt;
            }
        }
        // The function code column is filled only above "6000". Instruction lines therefore show
        // just the indented label from getFuncName. The finished line2 goes into the school bean,
        // and a fresh one takes its place.
        if (breakLevel >= 2) {
            if (prevFunc.compareTo("6000") > 0) {
                line2.setFunc(prevFunc);
            }
            line2.setName(getFuncName(prevFunc));
            line2.setTot(ctrLnTot);
            line.setDetailAdd(line2);
            line2 = new ReportBean2();
            // This reads as (previous function below "6000" and (next function above "6000" or the
            // school changes)) or the table changes. The subtotal row is therefore written when an
            // instruction block ends within a school, when the school changes right after an
            // instruction function, and on any table change whatever the function. The instruction
            // counters are reset only here.
            if ((prevFunc.compareTo("6000") < 0 &&
                    (rcd.getFunc().compareTo("6000") > 0 ||
                    rcd.getSchool().compareTo(prevSchool) != 0)) ||
                    rcd.getTable().compareTo(prevTable) != 0) {
                line2.setName("Subtotal Instruction");
                line2.setAmt1(ctrInst1);
                line2.setAmt2(ctrInst2);
                line.setDetailAdd(line2);
                line2 = new ReportBean2();
                ctrInst1 = 0L;
                ctrInst2 = 0L;
            }
        }
        // The school row repeats the five column sums, with ctrSchl6 as its total. Only school
        // "0000" feeds the Request sums, which then keep growing across tables and funds until a
        // new year opens.
        if (breakLevel >= 3) {
            line2.setName("School " + prevSchool);
            line2.setAmt1(ctrSchl1);
            line2.setAmt2(ctrSchl2);
            line2.setAmt3(ctrSchl3);
            line2.setAmt4(ctrSchl4);
            line2.setAmt5(ctrSchl5);
            line2.setTot(ctrSchl6);
            line.setDetailAdd(line2);
            line2 = new ReportBean2();
            if (prevSchool.compareTo("0000") == 0) {
                ctrReq1 = ctrReq1 + ctrSchl1;
                ctrReq2 = ctrReq2 + ctrSchl2;
                ctrReq3 = ctrReq3 + ctrSchl3;
                ctrReq4 = ctrReq4 + ctrSchl4;
                ctrReq5 = ctrReq5 + ctrSchl5;
                ctrReq6 = ctrReq6 + ctrSchl6;
            }
            // The school bean is added to the output only here, after all its function rows, so
            // each school group yields one bean.
            reportData.add(line);
        }
        // On a year break or at the end, a separate bean with null headers holds the Request row
        // built from the school "0000" sums. A blank bean then replaces line for whatever follows.
        if (breakLevel >= 5) {
            line = new ReportBean();
            line.setFund(null);
            line.setSchool(null);
            line.setSchoolDescription(null);
            line.setTable(null);
            line.setTableDescription(null);
            line2 = new ReportBean2();
            line2.setName("Request");
            line2.setAmt1(ctrReq1);
            line2.setAmt2(ctrReq2);
            line2.setAmt3(ctrReq3);
            line2.setAmt4(ctrReq4);
            line2.setAmt5(ctrReq5);
            line2.setTot(ctrReq6);
            line.setDetailAdd(line2);
            reportData.add(line);
            line = new ReportBean();
        }
    }

    /**
     * Opens new groups for rcd from the outermost level inward. It stores rcd's keys as the
     * previous keys and clears the counters of each level at or below breakLevel. fillReport calls
     * it with 99 for the first record, which opens every level.
     */
    public void processGroupChanges(final int breakLevel, final SortBean rcd) {
        // Only a year break clears the Request sums; a fund or table change keeps them running.
        if (breakLevel >= 5) {
            prevYear = rcd.getFiscalYear();
            ctrReq1 = 0L;
            ctrReq2 = 0L;
            ctrReq3 = 0L;
            ctrReq4 = 0L;
            ctrReq5 = 0L;
            ctrReq6 = 0L;
        }
        // Fund and table are stored together, matching their shared level in checkGroupBreak. This
        // level clears no counters of its own, and the school level below opens the new bean.
        if (breakLevel >= 4) {
            prevFund = rcd.getFund();
            prevTable = rcd.getTable();
        }
        // Opening a school clears the school sums and starts a new output bean. Replacing line
        // here loses nothing, because processGroupTotals has already added the old bean at the
        // same break level.
        if (breakLevel >= 3) {
            prevSchool = rcd.getSchool();
            ctrSchl1 = 0L;
            ctrSchl2 = 0L;
            ctrSchl3 = 0L;
            ctrSchl4 = 0L;
            ctrSchl5 = 0L;
            ctrSchl6 = 0L;
            line = new ReportBean();
            line.setFund(rcd.getFund());
            line.setTable(rcd.getTable());
            // These lookups take the record's year and id, unlike the number-based lookups in
            // loadCostData. "Unknown" is used when a lookup returns null.
            final CodeTable table = CodeTable.load(rcd.getFiscalYear(),rcd.getTable());
            if (table == null){
                line.setTableDescription("Unknown");
            } else {
                line.setTableDescription(table.getName());
            }
            // Total-page records from loadCostData carry table "00000", and this overrides the
            // looked-up table description.
            if (rcd.getTable().equals("00000")) {
                line.setTableDescription("Total Page");
            }
            line.setSchool(prevSchool);
            final School school = School.load(rcd.getFiscalYear(),rcd.getSchool());
            if (school == null){
                line.setSchoolDescription("Unknown");
            } else {
                line.setSchoolDescription(school.getName());
            }
            // School "9999" marks the total page in the same way and overrides the looked-up
            // school description.
            if (prevSchool.equals("9999")) {
                line.setSchoolDescription("Total Page");
            }
            // When the new school's first function is below "6000", an "Instruction:" heading row
            // with null amounts is placed before the function rows. String order puts those 5xxx
            // codes ahead of the 6xxx ones. The row uses a local line2, so the open function row
            // field is left alone.
            if (rcd.getFunc().compareTo("6000") < 0) {
                ReportBean2 line2 = new ReportBean2();
                line2.setFunc("5000");
                line2.setName("Instruction:");
                line2.setAmt1(null);
                line2.setAmt2(null);
                line2.setAmt3(null);
                line2.setAmt4(null);
                line2.setAmt5(null);
                line2.setTot(null);
                line.setDetailAdd(line2);
            }
        }
        // Level 2 clears the row total and starts an empty function row. Level 1 records the new
        // control and zeroes its running sum before fillReport adds rcd's amount.
        if (breakLevel >= 2) {
            prevFunc = rcd.getFunc();
            ctrLnTot = 0L;
            line2 = new ReportBean2();
        }
        if (breakLevel >= 1) {
            prevCtrl = rcd.getCtrl();
            ctrAmt = 0L;
        }
    }

    /**
     * Queries the request year's cost rows and turns each row that passes selectCostData into
     * SortBeans, one per amount field, each mapped to a fixed function code chosen by the control
     * number. Every such record is paired with a copy under table "00000" and school "9999" for
     * the total page. For controls 6000 to 6003 and 7000, further copies under school "0000" go to
     * the request group. Any exception becomes one error bean, added after whatever was added
     * before it.
     */
    public void loadCostData(Collection<SortBean> data) {
        SortBean rcd;
        try {
            // The year is bound as a parameter. The order-by clause does not decide the report
            // order, because fillReport sorts the list afterwards.
            final Database db = DataBaseUtil.getDBManager().getDatabase();
            final Result<CostData> result = db.queryObject(CostData.class,
                    "where :year = ? order by :fund, :tableNbr, :school, :control_number, :pgm",
                    new Object[]{rqtYear});
            // Result and database are closed in nested finally blocks, so the database is closed
            // even when closing the result throws. Exceptions from either close still reach the
            // catch below.
            try {
            for (CostData dbData:result){
                if (selectCostData(dbData)){
                    // The keys are built inline with the same lookups as the SortBean(CostData)
                    // constructor, which the blocks below use to restart from this row after each
                    // function.
                    rcd = new SortBean();
                    rcd.setFiscalYear(dbData.getYear());
                    rcd.setFund(dbData.getFund());
                    final CodeTable codeTable = CodeTable.load(dbData.getTableNbr());
                    if (codeTable != null) {
                        rcd.setTable(codeTable.getId());
                    } else {
                        rcd.setTable("Unknown:"+dbData.getTableNbr());
                    }
                    if (dbData.getSchool() == 0) {
                        rcd.setSchool("0000");
                    } else {
                        final School school = School.load(dbData.getSchool());
                        if (school != null) {
                            rcd.setSchool(school.getId());
                        } else {
                            rcd.setSchool("Unknown:"+dbData.getSchool());
                        }
                    }
                    rcd.setCtrl(dbData.getControlNumber());

                    // Control 1000 spreads amount1 to amount6 over functions 5100, 5200, 5300,
                    // 5500, 5600 and 5700. After each add the record is copied before its table
                    // and school change, then rebuilt from the row for the next function. For
                    // example, amount1 of 300 gives (table T, school S, 5100, 300) and (00000,
                    // 9999, 5100, 300).
                    if (rcd.getCtrl().equals("1000")) {
                        rcd.setFunc("5100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5500");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5600");
                        rcd.setAmt(dbData.getAmount5());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5700");
                        rcd.setAmt(dbData.getAmount6());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 2000 maps amount1 to amount4 to 6100 through 6400. The tests are
                    // separate ifs, but every block leaves rcd with this row's control number, so
                    // at most one block matches per row.
                    if (rcd.getCtrl().equals("2000")) {
                        rcd.setFunc("6100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6400");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 2001 maps amount1 to amount4 to 6500, 7300, 7400 and 7600.
                    if (rcd.getCtrl().equals("2001")) {
                        rcd.setFunc("6500");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7300");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7400");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7600");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 2002 maps amount1 to amount4 to 7700, 7800, 7900 and 8100.
                    if (rcd.getCtrl().equals("2002")) {
                        rcd.setFunc("7700");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7800");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7900");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("8100");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 2003 uses only amount1, for function 8200.
                    if (rcd.getCtrl().equals("2003")) {
                        rcd.setFunc("8200");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 3000 uses the same functions as 2000; its first digit places the
                    // amounts in column amt5 instead of amt3.
                    if (rcd.getCtrl().equals("3000")) {
                        rcd.setFunc("6100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6400");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 3001 maps amount1 to amount4 to 6500, 7100, 7200 and 7400.
                    if (rcd.getCtrl().equals("3001")) {
                        rcd.setFunc("6500");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7100");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7200");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7400");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 3002 maps amount1 to amount4 to 7500, 7600, 7700 and 7800.
                    if (rcd.getCtrl().equals("3002")) {
                        rcd.setFunc("7500");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7600");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7700");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7800");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 3003 maps amount1 to amount3 to 7900, 8100 and 8200.
                    if (rcd.getCtrl().equals("3003")) {
                        rcd.setFunc("7900");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("8100");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("8200");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                    }
                    // Control 6000 uses the same functions as 2000, and its amounts fall in column
                    // amt4. After the paired records, four more copies move to school "0000" with
                    // the row's own table and no total-page twin, so these amounts also reach the
                    // Request sums.
                    if (rcd.getCtrl().equals("6000")) {
                        rcd.setFunc("6100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("6400");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        // Rebuilding from the row restores the real table after the last
                        // total-page copy; from here each copy changes only school, function and
                        // amount.
                        rcd = new SortBean(dbData);
                        rcd.setSchool("0000");
                        rcd.setFunc("6100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("6200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("6300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("6400");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                    }
                    // Control 6001 uses the functions of 2001, plus school "0000" copies as for
                    // 6000.
                    if (rcd.getCtrl().equals("6001")) {
                        rcd.setFunc("6500");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7300");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7400");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7600");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setSchool("0000");
                        rcd.setFunc("6500");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("7300");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("7400");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("7600");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                    }
                    // Control 6002 uses the functions of 2002, plus school "0000" copies as for
                    // 6000.
                    if (rcd.getCtrl().equals("6002")) {
                        rcd.setFunc("7700");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7800");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("7900");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("8100");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setSchool("0000");
                        rcd.setFunc("7700");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("7800");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("7900");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("8100");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                    }
                    // Control 6003 turns amount1 into three 8200 records: own school, total page,
                    // and school "0000".
                    if (rcd.getCtrl().equals("6003")) {
                        rcd.setFunc("8200");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setSchool("0000");
                        rcd.setFunc("8200");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                    }
                    // Control 7000 uses the six functions of 1000, plus school "0000" copies. With
                    // prefix "7", these amounts fill amt2 and the ctrInst2 subtotal but stay out
                    // of the row and school totals.
                    if (rcd.getCtrl().equals("7000")) {
                        rcd.setFunc("5100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5500");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5600");
                        rcd.setAmt(dbData.getAmount5());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setFunc("5700");
                        rcd.setAmt(dbData.getAmount6());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setTable("00000");
                        rcd.setSchool("9999");
                        data.add(rcd);
                        rcd = new SortBean(dbData);
                        rcd.setSchool("0000");
                        rcd.setFunc("5100");
                        rcd.setAmt(dbData.getAmount1());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("5200");
                        rcd.setAmt(dbData.getAmount2());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("5300");
                        rcd.setAmt(dbData.getAmount3());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("5500");
                        rcd.setAmt(dbData.getAmount4());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("5600");
                        rcd.setAmt(dbData.getAmount5());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                        rcd.setSchool("0000");
                        rcd.setFunc("5700");
                        rcd.setAmt(dbData.getAmount6());
                        data.add(rcd);
                        rcd = new SortBean(rcd);
                    }
                }
            }
            } finally {
                try {
                    result.close();
                } finally {
                    db.close();
                }
            }
        } catch (Exception e) {
            // The message sits in the function key, so the report shows it through getFuncName as
            // "Unknown: " followed by " - " and the exception text. The table and school keys
            // carry the two markers. Records added before the failure stay in the list.
            data.add(new SortBean("**Fatal**","**Error**"," - "+e.toString()));
        }
    }

    /**
     * Returns false at the first filter that fails, and true only when all filters pass. The blank
     * tests trim, but comparisons use each request value as given, so " 43" matches nothing that
     * "43" would.
     */
    private boolean selectCostData(CostData dbData) {
        if (rqtFund.trim().length() > 0){
            if (!dbData.getFund().equals(rqtFund)){
                return false;
            }
        }
        if (rqtTable.trim().length() > 0){
            // Table and school ids from the year maps need only contain the requested text: "43"
            // matches "43100" and also "14300". An OID missing from a map yields "", which fails
            // any non-blank filter.
            if (!getTableValue(dbData.getTableNbr()).contains(rqtTable)){
                return false;
            }
        }
        if (rqtSchl.trim().length() > 0){
            if (!getSchoolValue(dbData.getSchool()).contains(rqtSchl)){
                return false;
            }
        }
        // Exclude "Y", in either case, drops tables whose id starts with 431 through 435. An
        // unknown table id of "" is kept.
        if (rqtExclude.equalsIgnoreCase("Y") &&
                (getTableValue(dbData.getTableNbr()).startsWith("431") ||
                getTableValue(dbData.getTableNbr()).startsWith("432") ||
                getTableValue(dbData.getTableNbr()).startsWith("433") ||
                getTableValue(dbData.getTableNbr()).startsWith("434") ||
                getTableValue(dbData.getTableNbr()).startsWith("435"))){
            return false;
        }
        // String order drops controls above "7000", such as "7001" or "8000"; "7000" itself
        // passes.
        if (dbData.getControlNumber().compareTo("7000") > 0) {
            return false;
        }
        return true;
    }

    /**
     * One output record: a fund, table and school header with descriptions, and the function,
     * subtotal and school rows in detail in insertion order. The Request record uses the same type
     * with null headers.
     */
    public class ReportBean {

        private String fund = "";
        private String table = "";
        private String tableDescription = "";
        private String school = "";
        /**
         * A bean whose school description is never set keeps "Unknown", as the "No Data to
         * Process" bean does.
         */
        private String schoolDescription = "Unknown";
        private BigDecimal pct = new BigDecimal("000.0");
        /**
         * Mutable list that setDetailAdd appends to. setDetail swaps in the caller's collection
         * itself, so later appends go there.
         */
        private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();

        public ReportBean(){
        }
        
        public ReportBean(String msg1){
            tableDescription = msg1;
        }
        
        public String getFund() {
            return fund;
        }

        public void setFund(String fund) {
            this.fund = fund;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getTableDescription() {
            return tableDescription;
        }

        public void setTableDescription(String tableDescription) {
            this.tableDescription = tableDescription;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getSchoolDescription() {
            return schoolDescription;
        }

        public void setSchoolDescription(String schoolDescription) {
            this.schoolDescription = schoolDescription;
        }

        public BigDecimal getPct() {
            return pct;
        }

        public void setPct(BigDecimal pct) {
            this.pct = pct;
        }

        public Collection<ReportBean2> getDetail() {
            return detail;
        }

        public void setDetail(Collection<ReportBean2> detail) {
            this.detail = detail;
        }

        /**
         * processGroupTotals and processGroupChanges build the detail through this method, in
         * report order.
         */
        public void setDetailAdd(ReportBean2 line) {
            detail.add(line);
        }
    }

    /**
     * One detail row: function code, label, five amount columns and a total. The columns follow
     * control prefixes: amt1 "1", amt2 "7", amt3 "2", amt4 "6", amt5 "3"; tot leaves out prefix
     * "7". Amounts default to 0, while the Instruction heading row sets them to null.
     */
    public class ReportBean2 {

        private String func = "";
        private String name = "";
        private Long amt1 = 0L;
        private Long amt2 = 0L;
        private Long amt3 = 0L;
        private Long amt4 = 0L;
        private Long amt5 = 0L;
        private Long tot = 0L;

        public ReportBean2(){
        }
        
        public ReportBean2(String msg1){
            name = msg1;
        }
        
        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getAmt1() {
            return amt1;
        }

        public void setAmt1(Long amt1) {
            this.amt1 = amt1;
        }

        public Long getAmt2() {
            return amt2;
        }

        public void setAmt2(Long amt2) {
            this.amt2 = amt2;
        }

        public Long getAmt3() {
            return amt3;
        }

        public void setAmt3(Long amt3) {
            this.amt3 = amt3;
        }

        public Long getAmt4() {
            return amt4;
        }

        public void setAmt4(Long amt4) {
            this.amt4 = amt4;
        }

        public Long getAmt5() {
            return amt5;
        }

        public void setAmt5(Long amt5) {
            this.amt5 = amt5;
        }

        public Long getTot() {
            return tot;
        }

        public void setTot(Long tot) {
            this.tot = tot;
        }
    }
    
    /**
     * Maps the function codes loadCostData assigns to row labels. The 5xxx labels are indented
     * three spaces, which places them under the "Instruction:" heading row. Any other code,
     * including the error bean's text, returns "Unknown: " followed by the code.
     */
    private String getFuncName(String func) {
        if (func.equals("5100")) {
            return "   Salaries";
        }
        if (func.equals("5200")) {
            return "   Employee Benefits";
        }
        if (func.equals("5300")) {
            return "   Purchased Services";
        }
        if (func.equals("5500")) {
            return "   Materials and Supplies";
        }
        if (func.equals("5600")) {
            return "   Other Expenses";
        }
        if (func.equals("5700")) {
            return "   Capital Outlay";
        }
        if (func.equals("6100")) {
            return "Pupil Personnel";
        }
        if (func.equals("6200")) {
            return "Instructional Media";
        }
        if (func.equals("6300")) {
            return "Instruction and Curriculum Dev";
        }
        if (func.equals("6400")) {
            return "Instructional Staff Training";
        }
        if (func.equals("7100")) {
            return "Board";
        }
        if (func.equals("7200")) {
            return "General Administration";
        }
        if (func.equals("7300")) {
            return "School Administration";
        }
        if (func.equals("7400")) {
            return "Facilities Acq. and Const.";
        }
        if (func.equals("7500")) {
            return "Fiscal Services";
        }
        if (func.equals("7600")) {
            return "Food Services";
        }
        if (func.equals("7700")) {
            return "Central Services";
        }
        if (func.equals("7800")) {
            return "Pupil Transportation";
        }
        if (func.equals("7900")) {
            return "Operation of Plant";
        }
        if (func.equals("8100")) {
            return "Maintenance of Plant";
        }
        if (func.equals("8200")) {
            return "Administrative Tech. Services";
        }
        if (func.equals("6500")) {
            return "Instructional Related Tech.";
        }
        return "Unknown: " + func;
    }
    
    /**
     * Maps each code table's OID to its id for the request year; a later row with the same OID
     * replaces an earlier one.
     */
    private HashMap<Integer, String> getTableList() {
        HashMap<Integer, String> list = new HashMap<Integer, String>();
        Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
        Iterator<CodeTable> iter = data.iterator();
        while (iter.hasNext()) {
            CodeTable row = iter.next();
            list.put(row.getOID(), row.getId());
        }
        return list;
    }

    /**
     * Returns "" instead of null for an unknown OID, so selectCostData can call contains and
     * startsWith without a null check.
     */
    private String getTableValue(Integer oid) {
        String value = "";
        if (tableList.get(oid) != null) {
            value = tableList.get(oid);
        }
        return value;
    }

    /**
     * Maps each school's OID to its id for the request year; a later row with the same OID
     * replaces an earlier one.
     */
    private HashMap<Integer, String>  getSchoolList() {
        HashMap<Integer, String> list = new HashMap<Integer, String>();
        Collection<School> data = School.loadAllSchools(rqtYear);
        Iterator<School> iter = data.iterator();
        while (iter.hasNext()) {
            School row = iter.next();
            list.put(row.getOID(), row.getId());
        }
        return list;
    }

    /**
     * Returns "" for an unknown school OID, which fails any non-blank school filter in
     * selectCostData.
     */
    private String getSchoolValue(Integer oid) {
        String value = "";
        if (schoolList.get(oid) != null) {
            value = schoolList.get(oid);
        }
        return value;
    }

}
