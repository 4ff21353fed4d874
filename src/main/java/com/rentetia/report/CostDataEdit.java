package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Error;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.PercentTable;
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
 * Keeps the request filters and all the working state of both passes as instance fields, so the
 * methods below pass data to each other mostly through these fields rather than through
 * parameters.
 */
public class CostDataEdit extends Report
{
	/**
	 * Fiscal year taken from the user session; every database lookup in both passes is limited to
	 * this year.
	 */
	String rqtYear = "";
	String rqtEmployeeId = "";
	String rqtJob = "";
	/**
	 * Filters from the constructor. A blank value selects everything, rqtFund must equal the fund
	 * exactly, and rqtTable and rqtSchl only need to occur somewhere inside the table or school id
	 * (see selectCostData).
	 */
	String rqtSchl = "";
	String rqtFund = "";
	String rqtTable = "";
	String rqtPgm = "";
	/**
	 * Errors-only flag. When it is exactly "Y", a group is printed only if its edits produced at
	 * least one message.
	 */
	String rqtError = "";
	
	Integer rqtTableOid = 0;
	Integer rqtSchlOid = 0;
	
	/**
	 * OID-to-id lookups for the year's tables and schools, rebuilt at the start of fillReport and
	 * read only by the filters.
	 */
	Map<Integer, String> tableList = new HashMap<Integer, String>();
	Map<Integer, String> schoolList = new HashMap<Integer, String>();
	
	Long ctrAmt = 0L;
	Long ctrLnTot = 0L;
	Long ctrSchl1 = 0L;
	Long ctrSchl2 = 0L;
	Long ctrSchl3 = 0L;
	Long ctrSchl4 = 0L;
	Long ctrSchl5 = 0L;
	Long ctrSchl6 = 0L;
	Long ctrInst1 = 0L;
	Long ctrInst2 = 0L;
	Long ctrReq1= 0L;
	Long ctrReq2= 0L;
	Long ctrReq3= 0L;
	Long ctrReq4= 0L;
	Long ctrReq5= 0L;
	Long ctrReq6= 0L;
	/**
	 * Counts within one input table group: 7000 rows whose percent code is "P", and other 7000
	 * rows with a nonzero first amount. Having both sets the pctErr flag on the school 0000
	 * summary row.
	 */
	Integer ctr70Pct= 0;
	Integer ctr70Spc= 0;
	/**
	 * In the input pass these are the running 7000 amounts of the current table group; in the
	 * output pass they are reloaded from the school 0000 summary row and printed as the "Total
	 * 7000" line.
	 */
	Long edt70Sal= 0L;
	Long edt70Ben= 0L;
	Long edt70PurSrv= 0L;
	Long edt70Mtrl= 0L;
	Long edt70Othr= 0L;
	Long edt70Cap= 0L;
	Long edt70Chrtr= 0L;
	String edt70PctErr = "";
	/**
	 * In the input pass these are the running amounts of every 7xxx control except 7000 for the
	 * current school; the output pass reloads them from each school's summary row for the "Total
	 * 7XXX" line.
	 */
	Long edt7XSal= 0L;
	Long edt7XBen= 0L;
	Long edt7XPurSrv= 0L;
	Long edt7XMtrl= 0L;
	Long edt7XOthr= 0L;
	Long edt7XCap= 0L;
	Long edt7XChrtr= 0L;
	/**
	 * edt1000Pct keeps the percent code of the control 1000 record. The other three flags become
	 * "Y" when a matching percent table row has a positive staff, space or FTE value.
	 */
	String edt1000Pct = "";
	String edtStaff = "";
	String edtSpace = "";
	String edtFte = "";
	
	/**
	 * Special rows loaded by id for the year. School 0000 collects the records stored with school
	 * 0 and carries the 7000 totals, and tables 99998 and 99999 receive the remapped control
	 * numbers; fillReport stops early if any of them is missing.
	 */
	School school0000;
	CodeTable table00001;
	CodeTable table99998;
	CodeTable table99999;
	
	String hd4Fund= "";
	String hd4Cde1= "";
	String hd4Cde2= "";
	String hd4Cde3= "";
	String hd4Cde4= "";
	String hd4Msg= "";
	/**
	 * Table description chosen at each fund or table change and copied into every ReportBean
	 * opened for that table.
	 */
	String hd5Desc= "";
	String hd5Cde1= "";
	String hd5Cde2= "";
	String hd5Cde3= "";
	String hd5Cde4= "";
	String hd5Msg= "";
	String hd6Cde1= "";
	String hd6Cde2= "";
	String hd6Cde3= "";
	String hd6Cde4= "";
	String hd6Msg= "";
	
	/**
	 * The ReportBean being filled right now. processGroupChanges replaces it at each school break
	 * and processGroupTotals adds it to the output, so detail and error rows always land in the
	 * group of the record being processed.
	 */
	ReportBean line = new ReportBean();
	ReportBean1 line1 = new ReportBean1();
	ReportBean1 line1B = new ReportBean1();
	ReportBean2 line2 = new ReportBean2();
	ReportBean2B line2B = new ReportBean2B();
	ReportBean3 line3 = new ReportBean3();
	ReportBean4 line4 = new ReportBean4();
	ReportBeanErr lineErr = new ReportBeanErr();
	
	/**
	 * Per-school caches for editCostData: each form total map is loaded on the first record that
	 * needs it, and the relational edits are attached only once. processGroupChanges clears all
	 * three at each school break.
	 */
	HashMap<String, Long> form4aTotals = null;
	HashMap<String, Long> form5Totals = null;
	ErrorList form7RelationalEdits = null;
	
	/**
	 * Group keys of the previous record, shared by both passes. prevFirstTbl is the first table
	 * seen for the current fund, prevCtrl is the control number that opened the current input
	 * table group, and prev7XFlg/prev70Flg record whether the school had selected 7xxx or 7000
	 * rows.
	 */
	String prevYear = "";
	String prevFund = "";
	Integer prevFirstTbl = 0;
	Integer prevTable = 0;
	Integer prevSchool = 0;
	String prevCtrl = "";
	String prevCtrlNbr = "";
	String prev7XFlg = "";
	String prev70Flg = "";
	String prevHdrFlg = "";
	
	/**
	 * One record of the merged input: either a real CostData row (origRcd set) or a generated
	 * summary or placeholder row (origRcd null). Its natural order defines the output grouping, so
	 * a change to compareTo moves the group breaks.
	 */
	public class SortBean implements Comparable<SortBean>
	{
		private String fiscalYear = "";
		private String fund = "";
		private Integer table = 0;
		private String tableId = "";
		private String tableName = "";
		private Integer school = 0;
		private String schoolId = "";
		private String schoolName = "";
		private String ctrlNbr = "";
		private String ctrlPgm = "";
		private String pct = "";
		private Long amt1 = 0L;
		private Long amt2 = 0L;
		private Long amt3 = 0L;
		private Long amt4 = 0L;
		private Long amt5 = 0L;
		private Long amt6 = 0L;
		private Long amt7 = 0L;
		private Long total = 0L;
		private String amt1Err = "";
		private String amt2Err = "";
		private String amt3Err = "";
		private String amt4Err = "";
		private String amt5Err = "";
		private String amt6Err = "";
		private String amt7Err = "";
		private String pctErr = "";
		private String err = "";
		private CostData origRcd = null;
		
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
		public Integer getTable() {
			return table;
		}
		public String getTableId() {
			return tableId;
		}
		public String getTableName() {
			return tableName;
		}
		
		public void setTableNameOverride(String name) {
			tableName = name;
		}
		
		/**
		 * Besides storing the OID, looks up the code table and caches its id and name; compareTo
		 * sorts by this id, not by the OID. OID 0 gives blank text, and an OID with no matching
		 * table gives "Unknown".
		 */
		public void setTable(Integer table) {
			this.table = table;
			CodeTable code = CodeTable.load(this.table.intValue());
			if (code == null) {
				if (this.table.intValue() == 0) {
					tableId = "";
					tableName = "";
				} else {
					tableId = "Unknown";
					tableName = "Unknown";
				}
			} else {
				tableId = code.getId();
				tableName = code.getName();
			}
		}
		public Integer getSchool() {
			return school;
		}
		public String getSchoolId() {
			return schoolId;
		}
		public String getSchoolName() {
			return schoolName;
		}
		/**
		 * Same pattern as setTable, for schools. schoolId is the sort key and the value compared
		 * with "0000" in the output pass.
		 */
		public void setSchool(Integer school) {
			this.school = school;
			School schl = School.load(this.school.intValue());
			if (schl == null) {
				if (this.school.intValue() == 0) {
					schoolId = "";
					schoolName = "";
				} else {
					schoolId = "Unknown";
					schoolName = "Unknown";
				}
			} else {
				schoolId = schl.getId();
				schoolName = schl.getName();
			}
		}
		public String getCtrlNbr() {
			return ctrlNbr;
		}
		public void setCtrlNbr(String ctrlNbr) {
			this.ctrlNbr = ctrlNbr;
		}
		public String getCtrlPgm() {
			return ctrlPgm;
		}
		public void setCtrlPgm(String ctrlPgm) {
			this.ctrlPgm = ctrlPgm;
		}
		public String getPct() {
			return pct;
		}
		public void setPct(String pct) {
			this.pct = pct;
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
		public Long getAmt6() {
			return amt6;
		}
		public void setAmt6(Long amt6) {
			this.amt6 = amt6;
		}
		public Long getAmt7() {
			return amt7;
		}
		public void setAmt7(Long amt7) {
			this.amt7 = amt7;
		}
		public Long getTotal() {
			return total;
		}
		public void setTotal(Long total) {
			this.total = total;
		}
		public String getAmt1Err() {
			return amt1Err;
		}
		public void setAmt1Err(String amt1Err) {
			this.amt1Err = amt1Err;
		}
		public String getAmt2Err() {
			return amt2Err;
		}
		public void setAmt2Err(String amt2Err) {
			this.amt2Err = amt2Err;
		}
		public String getAmt3Err() {
			return amt3Err;
		}
		public void setAmt3Err(String amt3Err) {
			this.amt3Err = amt3Err;
		}
		public String getAmt4Err() {
			return amt4Err;
		}
		public void setAmt4Err(String amt4Err) {
			this.amt4Err = amt4Err;
		}
		public String getAmt5Err() {
			return amt5Err;
		}
		public void setAmt5Err(String amt5Err) {
			this.amt5Err = amt5Err;
		}
		public String getAmt6Err() {
			return amt6Err;
		}
		public void setAmt6Err(String amt6Err) {
			this.amt6Err = amt6Err;
		}
		public String getAmt7Err() {
			return amt7Err;
		}
		public void setAmt7Err(String amt7Err) {
			this.amt7Err = amt7Err;
		}
		public String getPctErr() {
			return pctErr;
		}
		public void setPctErr(String pctErr) {
			this.pctErr = pctErr;
		}
		public String getErr() {
			return err;
		}
		public void setErr(String err) {
			this.err = err;
		}
		public CostData getOrigRcd() {
			return origRcd;
		}
		public void setOrigRcd(CostData rcd) {
			this.origRcd = rcd;
		}
		public SortBean() {
		}
		/**
		 * Puts the message in the fund field. loadCostData uses this to push an error marker
		 * through the sort, so the marker text can surface as the fund of a report group.
		 */
		public SortBean(String msg1) {
			this.fund = msg1;
		}
		
		/**
		 * Compares fiscal year, fund, table id, school id, control digit and program in that
		 * order, each as a plain string. An empty control sorts before any digit, so a school's
		 * summary row comes first in its group. Example: ("", "") < ("1", "000") < ("7", "000") <
		 * ("7", "205").
		 */
		public int compareTo(SortBean n) {
			int compare = fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) {
				return compare;
			}

			compare = fund.compareTo(n.fund);
			if (compare != 0) {
				return compare;
			}
			
			compare = tableId.compareTo(n.tableId);
			if (compare != 0) {
				return compare;
			}
			
			compare = schoolId.compareTo(n.schoolId);
			if (compare != 0) {
				return compare;
			}

			compare = ctrlNbr.compareTo(n.ctrlNbr);
			if (compare != 0) {
				return compare;
			}
			
			compare = ctrlPgm.compareTo(n.ctrlPgm);
			return compare;

		}
		
		/**
		 * Debug form: the key fields joined by "|", then whether an original record is attached,
		 * ending with a newline.
		 */
		public String toString() {
			String msg = "";
			msg += fiscalYear + "|";
			msg += fund + "|";
			msg += tableId + "|";
			msg += schoolId + "|";
			msg += ctrlNbr + "|";
			msg += ctrlPgm + "|";
			if (origRcd == null) {
				msg += "false";
			} else {
				msg += "true";
			}
			msg += "\n";
			return msg;
		}		
	}
	
	/**
	 * One printed group: fund, table and school headers, a detail list per row layout, the edit
	 * messages, and the closing totals line (ln4*). JRBeanCollectionDataSource reads beans through
	 * their getters, so each getter name is the field name the report design sees.
	 */
	public class ReportBean
	{
		private String fund="";
		private String table="";
		private String tableDescription="";
		private String school="";
		private String schoolDescription="";
		private Collection<ReportBean1> detail1 = new LinkedList<ReportBean1>();
		private Collection<ReportBean1> detail1B = new LinkedList<ReportBean1>();
		private Collection<ReportBean2> detail2 = new LinkedList<ReportBean2>();
		private Collection<ReportBean2B> detail2B = new LinkedList<ReportBean2B>();
		private Collection<ReportBean3> detail3 = new LinkedList<ReportBean3>();
		private Collection<ReportBean4> detail4 = new LinkedList<ReportBean4>();
		private Collection<ReportBeanErr> detailErr = new LinkedList<ReportBeanErr>();
		private String ln4Msg = "";
		private Long ln4Amt1 = 0L;
		private Long ln4Amt2 = 0L;
		private Long ln4Amt3 = 0L;
		private Long ln4Amt4 = 0L;
		private Long ln4Amt5 = 0L;
		private Long ln4Amt6 = 0L;

		public ReportBean()
		{
			
		}
		public ReportBean(String msg1)
		{
			this.tableDescription = msg1;		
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
		public Collection<ReportBean1> getDetail1() {
			return detail1;
		}
		public void setDetail1(Collection<ReportBean1> detail) {
			this.detail1 = detail;
		}
		/**
		 * Appends to the live list; fillReport builds each group only through these adders.
		 */
		public void setDetail1Add(ReportBean1 line) {
			this.detail1.add(line);
		}
		public Collection<ReportBean1> getDetail1B() {
			return detail1B;
		}
		public void setDetail1B(Collection<ReportBean1> detail) {
			this.detail1B = detail;
		}
		public void setDetail1BAdd(ReportBean1 line) {
			this.detail1B.add(line);
		}

		public Collection<ReportBean2> getDetail2() {
			return detail2;
		}
		public void setDetail2(Collection<ReportBean2> detail) {
			this.detail2 = detail;
		}
		public void setDetail2Add(ReportBean2 line) {
			this.detail2.add(line);
		}
		public Collection<ReportBean2B> getDetail2B() {
			return detail2B;
		}
		public void setDetail2B(Collection<ReportBean2B> detail) {
			this.detail2B = detail;
		}
		public void setDetail2BAdd(ReportBean2B line) {
			this.detail2B.add(line);
		}
		
		public Collection<ReportBean3> getDetail3() {
			return detail3;
		}
		public void setDetail3(Collection<ReportBean3> detail) {
			this.detail3 = detail;
		}
		public void setDetail3Add(ReportBean3 line) {
			this.detail3.add(line);
		}
		public Collection<ReportBean4> getDetail4() {
			return detail4;
		}
		public void setDetail4(Collection<ReportBean4> detail) {
			this.detail4 = detail;
		}
		public void setDetail4Add(ReportBean4 line) {
			this.detail4.add(line);
		}
		
		public Collection<ReportBeanErr> getDetailErr() {
			return detailErr;
		}
		public void setDetailErr(Collection<ReportBeanErr> detail) {
			this.detailErr = detail;
		}
		public void setDetailErrAdd(ReportBeanErr line) {
			this.detailErr.add(line);
		}
		
		/**
		 * Closing totals line, filled by processGroupTotals with either the 7000 or the 7XXX
		 * amounts of the group.
		 */
		public String getLn4Msg() {
			return ln4Msg;
		}
		public void setLn4Msg(String ln4Msg) {
			this.ln4Msg = ln4Msg;
		}
		public Long getLn4Amt1() {
			return ln4Amt1;
		}
		public void setLn4Amt1(Long ln4Amt1) {
			this.ln4Amt1 = ln4Amt1;
		}
		public Long getLn4Amt2() {
			return ln4Amt2;
		}
		public void setLn4Amt2(Long ln4Amt2) {
			this.ln4Amt2 = ln4Amt2;
		}
		public Long getLn4Amt3() {
			return ln4Amt3;
		}
		public void setLn4Amt3(Long ln4Amt3) {
			this.ln4Amt3 = ln4Amt3;
		}
		public Long getLn4Amt4() {
			return ln4Amt4;
		}
		public void setLn4Amt4(Long ln4Amt4) {
			this.ln4Amt4 = ln4Amt4;
		}
		public Long getLn4Amt5() {
			return ln4Amt5;
		}
		public void setLn4Amt5(Long ln4Amt5) {
			this.ln4Amt5 = ln4Amt5;
		}
		public Long getLn4Amt6() {
			return ln4Amt6;
		}
		public void setLn4Amt6(Long ln4Amt6) {
			this.ln4Amt6 = ln4Amt6;
		}
	}
	
	/**
	 * Row layout for control digits 1 and 7: six amounts plus the percent code. Only control 1
	 * rows get the per-amount error flags, from errCheck on the field names Amount1 to Amount6.
	 */
	public class ReportBean1
	{
		private String ctrl = "";
		private Long amt1 = 0L;
		private Boolean amt1Err = false;
		private String pct = "";
		private Long amt2 = 0L;
		private Boolean amt2Err = false;
		private Long amt3 = 0L;
		private Boolean amt3Err = false;
		private Long amt4 = 0L;
		private Boolean amt4Err = false;
		private Long amt5 = 0L;
		private Boolean amt5Err = false;
		private Long amt6 = 0L;
		private Boolean amt6Err = false;
		
		public ReportBean1()
		{
			
		}
		public ReportBean1(String msg1)
		{
			this.ctrl = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
		}

		public Long getAmt1() {
			return amt1;
		}

		public void setAmt1(Long amt1) {
			this.amt1 = amt1;
		}

		public Boolean getAmt1Err() {
			return amt1Err;
		}

		public void setAmt1Err(Boolean amt1Err) {
			this.amt1Err = amt1Err;
		}

		public String getPct() {
			return pct;
		}

		public void setPct(String pct) {
			this.pct = pct;
		}

		public Long getAmt2() {
			return amt2;
		}

		public void setAmt2(Long amt2) {
			this.amt2 = amt2;
		}

		public Boolean getAmt2Err() {
			return amt2Err;
		}

		public void setAmt2Err(Boolean amt2Err) {
			this.amt2Err = amt2Err;
		}

		public Long getAmt3() {
			return amt3;
		}

		public void setAmt3(Long amt3) {
			this.amt3 = amt3;
		}

		public Boolean getAmt3Err() {
			return amt3Err;
		}

		public void setAmt3Err(Boolean amt3Err) {
			this.amt3Err = amt3Err;
		}

		public Long getAmt4() {
			return amt4;
		}

		public void setAmt4(Long amt4) {
			this.amt4 = amt4;
		}

		public Boolean getAmt4Err() {
			return amt4Err;
		}

		public void setAmt4Err(Boolean amt4Err) {
			this.amt4Err = amt4Err;
		}

		public Long getAmt5() {
			return amt5;
		}

		public void setAmt5(Long amt5) {
			this.amt5 = amt5;
		}

		public Boolean getAmt5Err() {
			return amt5Err;
		}

		public void setAmt5Err(Boolean amt5Err) {
			this.amt5Err = amt5Err;
		}

		public Long getAmt6() {
			return amt6;
		}

		public void setAmt6(Long amt6) {
			this.amt6 = amt6;
		}

		public Boolean getAmt6Err() {
			return amt6Err;
		}

		public void setAmt6Err(Boolean amt6Err) {
			this.amt6Err = amt6Err;
		}

	}
	
	/**
	 * Row layout for control digit 2: up to four function codes, each printed beside one amount of
	 * the record. fillReport picks the codes from the control program 000 to 003.
	 */
	public class ReportBean2
	{
		private String ctrl = "";
		private String func1 = "";
		private Long amt1 = 0L;
		private String func2 = "";
		private Long amt2 = 0L;
		private String func3 = "";
		private Long amt3 = 0L;
		private String func4 = "";
		private Long amt4 = 0L;
		
		public ReportBean2()
		{
			
		}
		public ReportBean2(String msg1)
		{
			this.ctrl = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
		}

		public String getFunc1() {
			return func1;
		}

		public void setFunc1(String func1) {
			this.func1 = func1;
		}

		public Long getAmt1() {
			return amt1;
		}

		public void setAmt1(Long amt1) {
			this.amt1 = amt1;
		}

		public String getFunc2() {
			return func2;
		}

		public void setFunc2(String func2) {
			this.func2 = func2;
		}

		public Long getAmt2() {
			return amt2;
		}

		public void setAmt2(Long amt2) {
			this.amt2 = amt2;
		}

		public String getFunc3() {
			return func3;
		}

		public void setFunc3(String func3) {
			this.func3 = func3;
		}

		public Long getAmt3() {
			return amt3;
		}

		public void setAmt3(Long amt3) {
			this.amt3 = amt3;
		}

		public String getFunc4() {
			return func4;
		}

		public void setFunc4(String func4) {
			this.func4 = func4;
		}

		public Long getAmt4() {
			return amt4;
		}

		public void setAmt4(Long amt4) {
			this.amt4 = amt4;
		}

	}
	
	/**
	 * Same shape as ReportBean2 but kept in its own list. fillReport uses it for control digits 3,
	 * 4 and 6, each with its own sets of function codes.
	 */
	public class ReportBean2B
	{
		private String ctrl = "";
		private String func1 = "";
		private Long amt1 = 0L;
		private String func2 = "";
		private Long amt2 = 0L;
		private String func3 = "";
		private Long amt3 = 0L;
		private String func4 = "";
		private Long amt4 = 0L;
		
		public ReportBean2B()
		{
			
		}
		public ReportBean2B(String msg1)
		{
			this.ctrl = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
		}

		public String getFunc1() {
			return func1;
		}

		public void setFunc1(String func1) {
			this.func1 = func1;
		}

		public Long getAmt1() {
			return amt1;
		}

		public void setAmt1(Long amt1) {
			this.amt1 = amt1;
		}

		public String getFunc2() {
			return func2;
		}

		public void setFunc2(String func2) {
			this.func2 = func2;
		}

		public Long getAmt2() {
			return amt2;
		}

		public void setAmt2(Long amt2) {
			this.amt2 = amt2;
		}

		public String getFunc3() {
			return func3;
		}

		public void setFunc3(String func3) {
			this.func3 = func3;
		}

		public Long getAmt3() {
			return amt3;
		}

		public void setAmt3(Long amt3) {
			this.amt3 = amt3;
		}

		public String getFunc4() {
			return func4;
		}

		public void setFunc4(String func4) {
			this.func4 = func4;
		}

		public Long getAmt4() {
			return amt4;
		}

		public void setAmt4(Long amt4) {
			this.amt4 = amt4;
		}

	}
	
	/**
	 * Row layout with seven amounts and the record total. It is used for control digit 8 and for
	 * every control that matches no other layout.
	 */
	public class ReportBean3
	{
		private String ctrl = "";
		private Long amt1 = 0L;
		private Long amt2 = 0L;
		private Long amt3 = 0L;
		private Long amt4 = 0L;
		private Long amt5 = 0L;
		private Long amt6 = 0L;
		private Long amt7 = 0L;
		private Long tot = 0L;
		
		public ReportBean3()
		{
			
		}
		public ReportBean3(String msg1)
		{
			this.ctrl = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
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

		public Long getAmt6() {
			return amt6;
		}

		public void setAmt6(Long amt6) {
			this.amt6 = amt6;
		}

		public Long getAmt7() {
			return amt7;
		}

		public void setAmt7(Long amt7) {
			this.amt7 = amt7;
		}

		public Long getTot() {
			return tot;
		}

		public void setTot(Long tot) {
			this.tot = tot;
		}

	}
	
	/**
	 * Row layout for control digit 5, which adds the user cost FTE text of the original record.
	 * fillReport fills only the amounts and that text.
	 */
	public class ReportBean4
	{
		private String ctrl = "";
		private Long amt1 = 0L;
		private Boolean amt1Err = false;
		private String pct = "";
		private Long amt2 = 0L;
		private Boolean amt2Err = false;
		private Long amt3 = 0L;
		private Boolean amt3Err = false;
		private Long amt4 = 0L;
		private Boolean amt4Err = false;
		private Long amt5 = 0L;
		private Boolean amt5Err = false;
		private Long amt6 = 0L;
		private Boolean amt6Err = false;
		private Long amt7 = 0L;
		private Boolean amt7Err = false;
		private String userCostFTE = "";
		
		public ReportBean4()
		{
			
		}
		public ReportBean4(String msg1)
		{
			this.ctrl = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
		}

		public Long getAmt1() {
			return amt1;
		}

		public void setAmt1(Long amt1) {
			this.amt1 = amt1;
		}

		public Boolean getAmt1Err() {
			return amt1Err;
		}

		public void setAmt1Err(Boolean amt1Err) {
			this.amt1Err = amt1Err;
		}

		public String getPct() {
			return pct;
		}

		public void setPct(String pct) {
			this.pct = pct;
		}

		public Long getAmt2() {
			return amt2;
		}

		public void setAmt2(Long amt2) {
			this.amt2 = amt2;
		}

		public Boolean getAmt2Err() {
			return amt2Err;
		}

		public void setAmt2Err(Boolean amt2Err) {
			this.amt2Err = amt2Err;
		}

		public Long getAmt3() {
			return amt3;
		}

		public void setAmt3(Long amt3) {
			this.amt3 = amt3;
		}

		public Boolean getAmt3Err() {
			return amt3Err;
		}

		public void setAmt3Err(Boolean amt3Err) {
			this.amt3Err = amt3Err;
		}

		public Long getAmt4() {
			return amt4;
		}

		public void setAmt4(Long amt4) {
			this.amt4 = amt4;
		}

		public Boolean getAmt4Err() {
			return amt4Err;
		}

		public void setAmt4Err(Boolean amt4Err) {
			this.amt4Err = amt4Err;
		}

		public Long getAmt5() {
			return amt5;
		}

		public void setAmt5(Long amt5) {
			this.amt5 = amt5;
		}

		public Boolean getAmt5Err() {
			return amt5Err;
		}

		public void setAmt5Err(Boolean amt5Err) {
			this.amt5Err = amt5Err;
		}

		public Long getAmt6() {
			return amt6;
		}

		public void setAmt6(Long amt6) {
			this.amt6 = amt6;
		}

		public Boolean getAmt6Err() {
			return amt6Err;
		}

		public void setAmt6Err(Boolean amt6Err) {
			this.amt6Err = amt6Err;
		}

		public Long getAmt7() {
			return amt7;
		}

		public void setAmt7(Long amt7) {
			this.amt7 = amt7;
		}

		public Boolean getAmt7Err() {
			return amt7Err;
		}

		public void setAmt7Err(Boolean amt7Err) {
			this.amt7Err = amt7Err;
		}

		public String getUserCostFTE() {
			return userCostFTE;
		}

		public void setUserCostFTE(String userCostFTE) {
			this.userCostFTE = userCostFTE;
		}
		
	}

	/**
	 * One edit message, tagged with the four-character control number and the field it concerns.
	 */
	public class ReportBeanErr
	{
		private String ctrl = "";
		private String field = "";
		private String msg = "";

		
		public ReportBeanErr()
		{
			
		}
		public ReportBeanErr(String ctrl, String field, String msg)
		{
			this.ctrl = ctrl;
			this.field = field;
			this.msg = msg;			
		}
		public ReportBeanErr(String msg1)
		{
			this.msg = msg1;
		}
		
		public String getCtrl() {
			return ctrl;
		}

		public void setCtrl(String ctrl) {
			this.ctrl = ctrl;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

	
	/**
	 * Captures the filters; the year comes from the session, not from the caller. The group filter
	 * later tests errorsOnly for exactly "Y".
	 */
	public CostDataEdit(UserSession userSession, String order, String fund, String table, String school, String errorsOnly)
	{
		super(order, "Cost Data Edit", "CostDistributionReports", userSession, "");
		this.rqtYear = userSession.getYear();
		this.rqtFund = fund;
		this.rqtTable = table;
		this.rqtSchl = school;
		this.rqtError = errorsOnly;
	}
	
	/**
	 * Runs the whole report: prerequisite checks, the input pass (loadCostData), a sort, and the
	 * control-break output pass. It always returns a filled print, even when that print holds only
	 * one message row. The order matters: tableList and schoolList must exist before loadCostData
	 * filters with them, and school0000, table99998 and table99999 must be loaded before
	 * loadCostData remaps rows with their OIDs.
	 */
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
	throws JRException
	{
		schoolList = getSchoolList();
		tableList = getTableList();
		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		// Creates tables 99999 and 99998 for the year when they are absent, so the loads below
		// normally find them.
		confirmSpecialTable();

		school0000 = School.load(rqtYear,"0000");
		table00001 = CodeTable.load(rqtYear,"00001");
		// Without school 0000 and table 00001 nothing is processed, and the else branch prints
		// which one is missing.
		if ((school0000 != null) && (table00001 != null)) {

			table99998 = CodeTable.load(rqtYear, "99998");
			// Returns a one-row report naming the missing table rather than entering loadCostData,
			// which needs its OID.
			if (table99998 == null) {
				line = new ReportBean();
				line.setFund("**");
				line.setTableDescription("Table 99998 not definted");
				reportData.add(line);
				return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
			}

			table99999 = CodeTable.load(rqtYear, "99999");
			if (table99999 == null) {
				line = new ReportBean();
				line.setFund("**");
				line.setTableDescription("Table 99999 not definted");
				reportData.add(line);
				return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
			}

			loadCostData(data);

			// Sorting regroups the records by table id and school id strings, not by the query's
			// table and school numbers. Each record lands under the keys loadCostData gave it,
			// such as the first-table key of the control 8000 rows.
			Collections.sort(data);
			Iterator<SortBean> iter = data.iterator(); 
			// An empty list gets one message row. The loop and the final flush are then skipped
			// because alpha stays false.
			if (!iter.hasNext()) {
				line = new ReportBean();
				line.setTableDescription("No Data to Process");
				reportData.add(line);
			}
			boolean alpha = false;
			while (iter.hasNext()) {
				SortBean rcd = iter.next();
				// The first record seeds every previous-key field and opens the first ReportBean.
				// This also overwrites the group state that loadCostData left in the same fields,
				// and checkGroupBreak then returns 0 for this record.
				if (!alpha) {
					alpha = true;
					processGroupChanges(99, rcd);
				}
				// A break closes the old group before opening the new one: processGroupTotals must
				// read prevSchool and the totals of the ending group before processGroupChanges
				// replaces them. Example: same year, fund and table but a new school gives level
				// 2, which prints the previous school and starts a new ReportBean.
				int breakLevel = checkGroupBreak(rcd);
				if (breakLevel > 0) {
					processGroupTotals(breakLevel, reportData, rcd);
					processGroupChanges(breakLevel, rcd);
				}
				// Summary rows (empty control) only feed totals through processGroupChanges and
				// produce no detail line.
				if ((rcd.getCtrlNbr().length() == 0) && (rcd.getCtrlPgm().length() == 0)) {
					continue;
				}
	
				// Edits run for each remaining record before its layout is chosen. Their messages
				// go to the current group's error list even for layouts that show no error flags.
				ErrorList errList = editCostData(rcd);
				// The layout depends on the control digit and, for digits 2, 3, 4 and 6, also on
				// the program. One of those digits with a program outside 000 to 003 falls through
				// to the final else and prints as a ReportBean3 row; digits 1, 5, 7 and 8 match
				// whatever the program.
				if (rcd.getCtrlNbr().equals("1")) {
					line1 = new ReportBean1();
					line1.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line1.setAmt1(rcd.amt1);
					line1.setAmt1Err(errCheck(errList, "Amount1"));
					line1.setPct(rcd.getPct());
					line1.setAmt2(rcd.amt2);
					line1.setAmt2Err(errCheck(errList, "Amount2"));
					line1.setAmt3(rcd.amt3);
					line1.setAmt3Err(errCheck(errList, "Amount3"));
					line1.setAmt4(rcd.amt4);
					line1.setAmt4Err(errCheck(errList, "Amount4"));
					line1.setAmt5(rcd.amt5);
					line1.setAmt5Err(errCheck(errList, "Amount5"));
					line1.setAmt6(rcd.amt6);
					line1.setAmt6Err(errCheck(errList, "Amount6"));
					line.setDetail1Add(line1);
				} else if (rcd.getCtrlNbr().equals("7")) {
					line1B = new ReportBean1();
					line1B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line1B.setAmt1(rcd.amt1);
					line1B.setPct(rcd.getPct());
					line1B.setAmt2(rcd.amt2);
					line1B.setAmt3(rcd.amt3);
					line1B.setAmt4(rcd.amt4);
					line1B.setAmt5(rcd.amt5);
					line1B.setAmt6(rcd.amt6);
					line.setDetail1BAdd(line1B);
				} else if ((rcd.getCtrlNbr().equals("2")) && (rcd.getCtrlPgm().equals("000"))) {
					line2 = new ReportBean2();
					line2.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2.setFunc1("6100");
					line2.setAmt1(rcd.amt1);
					line2.setFunc2("6200");
					line2.setAmt2(rcd.amt2);
					line2.setFunc3("6300");
					line2.setAmt3(rcd.amt3);
					line2.setFunc4("6400");
					line2.setAmt4(rcd.amt4);
					line.setDetail2Add(line2);
				} else if ((rcd.getCtrlNbr().equals("2")) && (rcd.getCtrlPgm().equals("001"))) {
					line2 = new ReportBean2();
					line2.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2.setFunc1("6500");
					line2.setAmt1(rcd.amt1);
					line2.setFunc2("7300");
					line2.setAmt2(rcd.amt2);
					line2.setFunc3("7400");
					line2.setAmt3(rcd.amt3);
					line2.setFunc4("7600");
					line2.setAmt4(rcd.amt4);
					line.setDetail2Add(line2);
				} else if ((rcd.getCtrlNbr().equals("2")) && (rcd.getCtrlPgm().equals("002"))) {
					line2 = new ReportBean2();
					line2.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2.setFunc1("7700");
					line2.setAmt1(rcd.amt1);
					line2.setFunc2("7800");
					line2.setAmt2(rcd.amt2);
					line2.setFunc3("7900");
					line2.setAmt3(rcd.amt3);
					line2.setFunc4("8100");
					line2.setAmt4(rcd.amt4);
					line.setDetail2Add(line2);
				} else if ((rcd.getCtrlNbr().equals("2")) && (rcd.getCtrlPgm().equals("003"))) {
					line2 = new ReportBean2();
					line2.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2.setFunc1("8200");
					line2.setAmt1(rcd.amt1);
					line.setDetail2Add(line2);
				} else if ((rcd.getCtrlNbr().equals("3")) && (rcd.getCtrlPgm().equals("000"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6100");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("6200");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("6300");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("6400");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("3")) && (rcd.getCtrlPgm().equals("001"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6500");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7100");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7200");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("7400");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("3")) && (rcd.getCtrlPgm().equals("002"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("7500");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7600");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7700");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("7800");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("3")) && (rcd.getCtrlPgm().equals("003"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("7900");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("8100");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("8200");
					line2B.setAmt3(rcd.amt3);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("6")) && (rcd.getCtrlPgm().equals("000"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6100");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("6200");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("6300");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("6400");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("6")) && (rcd.getCtrlPgm().equals("001"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6500");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7300");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7400");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("7600");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("6")) && (rcd.getCtrlPgm().equals("002"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("7700");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7800");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7900");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("8100");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("6")) && (rcd.getCtrlPgm().equals("003"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("8200");
					line2B.setAmt1(rcd.amt1);
					line.setDetail2BAdd(line2B);
				} else if (rcd.getCtrlNbr().equals("8")) {
					line3 = new ReportBean3();
					line3.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line3.setAmt1(rcd.amt1);
					line3.setAmt2(rcd.amt2);
					line3.setAmt3(rcd.amt3);
					line3.setAmt4(rcd.amt4);
					line3.setAmt5(rcd.amt5);
					line3.setAmt6(rcd.amt6);
					line3.setAmt7(rcd.amt7);
					line3.setTot(rcd.getTotal());
					line.setDetail3Add(line3);
				} else if ((rcd.getCtrlNbr().equals("4")) && (rcd.getCtrlPgm().equals("000"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6100");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("6200");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("6300");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("6400");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("4")) && (rcd.getCtrlPgm().equals("001"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("6500");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7100");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7200");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("7300");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("4")) && (rcd.getCtrlPgm().equals("002"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("7400");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7500");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("7600");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("7700");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if ((rcd.getCtrlNbr().equals("4")) && (rcd.getCtrlPgm().equals("003"))) {
					line2B = new ReportBean2B();
					line2B.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line2B.setFunc1("7800");
					line2B.setAmt1(rcd.amt1);
					line2B.setFunc2("7900");
					line2B.setAmt2(rcd.amt2);
					line2B.setFunc3("8100");
					line2B.setAmt3(rcd.amt3);
					line2B.setFunc4("8200");
					line2B.setAmt4(rcd.amt4);
					line.setDetail2BAdd(line2B);
				} else if (rcd.getCtrlNbr().equals("5")) {
					line4 = new ReportBean4();
					line4.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line4.setAmt1(rcd.amt1);
					line4.setAmt2(rcd.amt2);
					line4.setAmt3(rcd.amt3);
					line4.setAmt4(rcd.amt4);
					line4.setAmt5(rcd.amt5);
					line4.setAmt6(rcd.amt6);
					line4.setAmt7(rcd.amt7);
					// Generated records have no original, so their FTE text stays empty.
					if (rcd.getOrigRcd() != null) {
						line4.setUserCostFTE(rcd.getOrigRcd().getUserCostFTE());
					}
					line.setDetail4Add(line4);
				} else {
					line3 = new ReportBean3();
					line3.setCtrl(rcd.getCtrlNbr()+rcd.getCtrlPgm());
					line3.setAmt1(rcd.amt1);
					line3.setAmt2(rcd.amt2);
					line3.setAmt3(rcd.amt3);
					line3.setAmt4(rcd.amt4);
					line3.setAmt5(rcd.amt5);
					line3.setAmt6(rcd.amt6);
					line3.setAmt7(rcd.amt7);
					line3.setTot(rcd.getTotal());
					line.setDetail3Add(line3);
				}
			}

			// Closes the last group. The empty SortBean only fills the parameter, because
			// processGroupTotals reads the previous-key fields.
			if (alpha) {
				processGroupTotals(99, reportData, new SortBean());
			}

			// With the errors-only flag, an empty list here means no group had an edit message;
			// the wording follows that flag.
			if (reportData.isEmpty()) {
				line = new ReportBean();
				if (rqtError.equalsIgnoreCase("Y") == false) {
					line.setTableDescription("No Data to Process");				
				} else {
					line.setTableDescription("No Error Messages");
				}
				reportData.add(line);
			}
		} else {
			// Both messages can appear on the same row when both prerequisites are missing.
			line = new ReportBean();
			line.setFund("**");
			if (school0000 == null) {
				line.setSchoolDescription("School 0000 not defined");				
			}
			if (table00001 == null) {
				line.setTableDescription("Table 00001 not defined");				
			}
			reportData.add(line);
		}
		
		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}
	
	/**
	 * Runs the CostData edits that fit the record's four-character control number and copies each
	 * resulting message into the current ReportBean's error list. It returns the list so
	 * fillReport can flag fields, or null when nothing was edited; generated rows have no original
	 * and are never edited.
	 */
	private ErrorList editCostData(SortBean rcd)
	{
		
		if (rcd.getOrigRcd() == null) {
			return null;
		}
		
		ErrorList errList = null;
		
		String controlNbr = rcd.getCtrlNbr() + rcd.getCtrlPgm();
		// Control numbers here always have four characters, so string comparison follows numeric
		// order: "2500" falls in 1000-3003 while "3004" does not. Each total map loads once per
		// school, on the first record in its range, because processGroupChanges clears the cache
		// at each school break.
		if ((form4aTotals == null) && (controlNbr.compareTo("1000") >= 0) &&
				(controlNbr.compareTo("3003") <= 0)) {
			form4aTotals = rcd.getOrigRcd().loadForm4ATotals();
		}
		
		if ((form5Totals == null) && (controlNbr.compareTo("6000") >= 0) &&
				(controlNbr.compareTo("7999") <= 0)) {
			form5Totals = rcd.getOrigRcd().loadForm5Totals();
		}

		// The ranges do not overlap, so at most one edit call sets errList: 8000 is edited on its
		// own, and 3004-3999 gets no edit at all.
		if ((controlNbr.compareTo("1000") >= 0) && (controlNbr.compareTo("3003") <= 0)) {
			errList = rcd.getOrigRcd().edit(form4aTotals);
		}
		if ((controlNbr.compareTo("6000") >= 0) && (controlNbr.compareTo("7999") <= 0)) {
			errList = rcd.getOrigRcd().edit(form5Totals);
		}
		if ((controlNbr.compareTo("8000") == 0)) {
			errList = rcd.getOrigRcd().edit();
		}
		if ((controlNbr.compareTo("4000") >= 0) && (controlNbr.compareTo("5999") <= 0)) {
			errList = rcd.getOrigRcd().edit();
			// The relational edits are fetched once per school group and added only to the error
			// list of that group's first 4xxx/5xxx record, so they are printed once.
			if (form7RelationalEdits == null) {
				form7RelationalEdits = CostData.editRelational(rqtYear, rcd.getFund(), 0, rcd.getSchool(), "7");
				errList.addErrorList(form7RelationalEdits);
			}
		}

		if (errList != null) {
			Iterator <Error> iterError = errList.getArrayList().iterator();
			while (iterError.hasNext()) {
				Error err = iterError.next();
				// Each message keeps the full control number, so the report shows which line
				// caused it.
				lineErr = new ReportBeanErr(controlNbr, err.getField(), err.getMsg());
				line.setDetailErrAdd(lineErr);
			}
		}
		return errList;
	}
	
	/**
	 * Reports whether any message in the list names the given field, stopping at the first match;
	 * a null list means no error. Field names are compared exactly, e.g. "Amount3".
	 */
	private Boolean errCheck(ErrorList errList, String field)
	{
		Boolean error = false;
		if (errList != null) {
			Iterator <Error> iterError = errList.getArrayList().iterator();
			while (iterError.hasNext() && error == false) {
				Error err = iterError.next();
				if (err.getField().equals(field)) {
					error = true;
				}
			}
		}
		return error;
	}
	
	/**
	 * Returns how far up the key hierarchy the record differs from the previous one: 0 none, 1
	 * control digit, 2 school, 3 fund or table, 4 fiscal year. Each test includes the keys above
	 * it, so the levels add up; a new fund in the same year passes the first three tests and gives
	 * 3.
	 */
	private int checkGroupBreak(SortBean rcd){
		int level = 0;

		if (!(prevYear.equals(rcd.getFiscalYear())) ||
				!(prevFund.equals(rcd.getFund())) ||
				(prevTable.intValue() != rcd.getTable().intValue()) ||
				(prevSchool.intValue() != rcd.getSchool().intValue()) ||
				!(prevCtrlNbr.equals(rcd.getCtrlNbr()))) {
			level++;
		}
		if (!(prevYear.equals(rcd.getFiscalYear())) ||
				!(prevFund.equals(rcd.getFund())) ||
				(prevTable.intValue() != rcd.getTable().intValue()) ||
				(prevSchool.intValue() != rcd.getSchool().intValue())) {
			level++;
		}
		if (!(prevYear.equals(rcd.getFiscalYear())) ||
				!(prevFund.equals(rcd.getFund())) ||
				(prevTable.intValue() != rcd.getTable().intValue())) {
			level++;
		}
		if (!(prevYear.equals(rcd.getFiscalYear()))) {
			level++;
		}
		return level;
	}
	
	/**
	 * Closes the current ReportBean at a school-level or higher break by writing its totals line
	 * and adding it to the output. School 0000 groups show the 7000 totals and other schools the
	 * 7XXX totals, both loaded from summary rows. Level 1 breaks do nothing here.
	 */
	private void processGroupTotals(int breakLevel, Collection<ReportBean> reportData, SortBean rcd){

		if (breakLevel >= 2) {
			if (prevSchool.intValue() == school0000.getOID().intValue()) {
				line.setLn4Msg("Total 7000");
				line.setLn4Amt1(edt70Sal);
				line.setLn4Amt2(edt70Ben);
				line.setLn4Amt3(edt70PurSrv);
				line.setLn4Amt4(edt70Mtrl);
				line.setLn4Amt5(edt70Othr);
				line.setLn4Amt6(edt70Cap);
			} else {
				line.setLn4Msg("Total 7XXX");
				line.setLn4Amt1(edt7XSal);
				line.setLn4Amt2(edt7XBen);
				line.setLn4Amt3(edt7XPurSrv);
				line.setLn4Amt4(edt7XMtrl);
				line.setLn4Amt5(edt7XOthr);
				line.setLn4Amt6(edt7XCap);
			}
			// In errors-only mode a group without messages is dropped, together with all its
			// detail rows.
			if ((!rqtError.equals("Y")) || 
					(rqtError.equals("Y") && !line.getDetailErr().isEmpty())) {
				reportData.add(line);
			}
		}
	}
	
	/**
	 * Updates the previous-key fields, and the state that depends on them, for every level that
	 * changed, from the highest down; a level 4 call therefore also performs levels 3, 2 and 1. At
	 * 99 it initialises everything from the first record.
	 */
	public void processGroupChanges(int breakLevel, SortBean rcd){
		
		if (breakLevel >= 4) {
			prevYear = rcd.getFiscalYear();
		}
		//Form Type
		if (breakLevel >= 3) {
			prevFund = rcd.getFund();
			prevTable = rcd.getTable();
			hd4Msg = "";
			hd4Cde1 = "";
			hd4Cde2 = "";
			hd4Cde3 = "";
			hd4Cde4 = "";
			
			// The table description depends on table 99998 and on funds 5 to 9. Table 99998 with
			// another fund reads "Charter", table 99998 with funds 5-9 gets no description, and
			// any other table with funds 5-9 reads "American Recovery & Reinvest"; only the
			// remaining case looks the table up.
			if ((rcd.getTableId().equals("99998")) && !((rcd.getFund()).equals("5")) && !((rcd.getFund()).equals("6")) && 
					!((rcd.getFund()).equals("7")) && !((rcd.getFund()).equals("8")) && !((rcd.getFund()).equals("9")) ) {
				hd5Desc = "Charter";
			} else if ((rcd.getTableId().equals("99998")) && (((rcd.getFund()).equals("5")) || 
					((rcd.getFund()).equals("6")) || ((rcd.getFund()).equals("7")) || 
					((rcd.getFund()).equals("8")) || ((rcd.getFund()).equals("9")) )) {
				hd5Desc = "";
			} else if (((rcd.getFund()).equals("5")) || ((rcd.getFund()).equals("6")) || 
					((rcd.getFund()).equals("7")) || ((rcd.getFund()).equals("8")) || 
					((rcd.getFund()).equals("9")) ) {
				hd5Desc = "American Recovery & Reinvest";
			} else {
				// Only this branch checks the table and its fund type and clears the 7000, 7XXX
				// and percent state. A missing table is replaced by an empty CodeTable so that the
				// fund type test below can still run.
				CodeTable table = CodeTable.load(rcd.getFiscalYear(), rcd.getTableId());
				if (table == null) {
					hd5Desc = "Unkown";
					hd4Cde1 = "10";
					hd4Msg = "* Error *";
					table = new CodeTable();
				} else {
					hd5Desc = table.getName();
				}

				if (!(rcd.getFund()).equals(table.getFundType())) {
					hd4Cde2 = "11";
					hd4Msg = "* Error *";
				}

				edt70Sal = 0L;
				edt70Ben = 0L;
				edt70PurSrv = 0L;
				edt70Mtrl = 0L;
				edt70Othr = 0L;
				edt70Cap = 0L;
				edt70Chrtr = 0L;
				edt70PctErr = "";
				edt7XSal = 0L;
				edt7XBen = 0L;
				edt7XPurSrv = 0L;
				edt7XMtrl = 0L;
				edt7XOthr = 0L;
				edt7XCap = 0L;
				edt7XChrtr = 0L;
				edt1000Pct = "";
				edtStaff = "";
				edtSpace = "";
				edtFte = "";
				
				Collection<PercentTable> collect = PercentTable.loadAllPercentTables(rcd.getFiscalYear(), rcd.getTable());
				if (collect.isEmpty()) {
					hd4Cde3 = "16";
					hd4Msg = "* Error *";
					hd5Cde3 = "16";
					hd5Msg = "* Error *";
				}

			}
		}
		//School Id
		if (breakLevel >= 2) {
			prevSchool = rcd.getSchool();
			hd6Msg = "";

			// Clearing the caches makes editCostData reload the form totals and the relational
			// edits for the new school.
			form4aTotals = null;
			form5Totals = null;
			form7RelationalEdits = null;
			edtStaff = "";
			edtSpace = "";
			edtFte = "";
			// Scans the school's percent tables, keeping only rows whose fund, table and school
			// equal the record's. Each flag is set once such a row has a positive staff, space or
			// FTE value, and the remaining rows are skipped once all three flags are set.
			Collection<PercentTable> collect = PercentTable.loadAllPercentTables(rcd.getFiscalYear(), rcd.getTable(), rcd.getSchool());
			Iterator iterator = collect.iterator();
			while (iterator.hasNext()) {
				PercentTable table = (PercentTable) iterator.next();
				if (rcd.getFund().equals(table.getFund())) {
					if (rcd.getTable().equals(table.getTable())) {
						if (rcd.getSchool().equals(table.getSchool())) {
							if (edtStaff.length() == 0 || edtSpace.length() == 0 || edtFte.length() == 0) {
								if (table.getPgmStaff().compareTo((BigDecimal.ZERO)) > 0 ) {
									edtStaff = "Y";
								}
								if (table.getPgmSpace().compareTo((BigDecimal.ZERO)) > 0 ) {
									edtSpace = "Y";
								}
								if (table.getPgmFte().compareTo((BigDecimal.ZERO)) > 0 ) {
									edtFte = "Y";
								}
							}
						}
					}
				}
			}
			
			if (!rcd.getCtrlNbr().equals("4") && !rcd.getCtrlNbr().equals("5") &&
					!rcd.getSchoolId().equals("0000") && 
					(edtStaff.length() == 0 && edtSpace.length() == 0
					&& edtFte.length() == 0)) {
				hd6Cde2 = "16";
				hd6Msg = "* Error *";
			}
			
			ctrLnTot = 0L;
			// Opens the new group's ReportBean with the headers of the record that started it;
			// processGroupTotals must already have added the old one.
			line = new ReportBean();
			line.setFund(rcd.getFund());
			line.setTable(rcd.getTableId());
			line.setTableDescription(hd5Desc);
			line.setSchool(rcd.getSchoolId());
			line.setSchoolDescription(rcd.getSchoolName());
		}
		//Control Number
		if (breakLevel >= 1) {
			prevCtrlNbr = rcd.getCtrlNbr();
			prevHdrFlg = "";
			// A summary row copies its amounts into the totals printed when the group closes. The
			// school 0000 row fills the 7000 totals and the percent error flag, and any other
			// school's row fills the 7XXX totals.
			if ((rcd.getCtrlNbr().length() == 0) && (rcd.getCtrlPgm().length() == 0)) {
				if (rcd.getSchoolId().equals("0000")) {
					edt70Sal = rcd.getAmt1();
					edt70Ben = rcd.getAmt2();
					edt70PurSrv = rcd.getAmt3();
					edt70Mtrl = rcd.getAmt4();
					edt70Othr = rcd.getAmt5();
					edt70Cap = rcd.getAmt6();
					edt70Chrtr = rcd.getAmt7();
					edt70PctErr = rcd.getPctErr();
				} else {
					edt7XSal = rcd.getAmt1();
					edt7XBen = rcd.getAmt2();
					edt7XPurSrv = rcd.getAmt3();
					edt7XMtrl = rcd.getAmt4();
					edt7XOthr = rcd.getAmt5();
					edt7XCap = rcd.getAmt6();
					edt7XChrtr = rcd.getAmt7();
				}
			}

			// Remembers the percent code of control 1000.
			if (rcd.getCtrlNbr().equals("1") && rcd.getCtrlPgm().equals("000")) {
				edt1000Pct = rcd.getPct();
			}
		}
	}
	
	/**
	 * Input pass: reads every CostData row of the year, adjusts its table and school keys, keeps
	 * control-break totals by fund, table and school, and appends to data each selected row plus
	 * the generated summary rows. On any exception it closes the connection, appends an
	 * "**Error**" marker and keeps the rows gathered so far.
	 */
	public void loadCostData(Collection<SortBean> data) {
		Database db = null;
		Result<CostData> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
	    	// Rows are ordered by fund, then by a rank that puts ordinary controls first,
	    	// 4000-5999 second and 8000 last, then by table, school and control number. Because
	    	// 8000 rows come after the fund's other rows, prevFirstTbl is already set when they
	    	// arrive.
	    	result = db.queryObject(CostData.class,
	    			"where :year = ? order by :fund, case when :control_number = '8000' THEN 3 when control_number >= '4000' and control_number <= '5999' then 2 else 1 end, :tableNbr, :school, :control_number, :pgm",
	    			new Object[] {rqtYear});			

	    		boolean alpha = false;
	    		int breakLevel = 0;
	    		Iterator iterator = result.iterator();
	    		while (iterator.hasNext())
	    		{
	    			CostData rcd = (CostData) iterator.next();
	    			// Control numbers 4xxx and 5xxx use table 99998, "80000" uses table 99999
	    			if (rcd.getControlNumber().substring(0,1).equals("4") ||
	    					rcd.getControlNumber().substring(0,1).equals("5")) {
	    				// The remap happens before the break check, so these rows form their own
	    				// table group.
	    				rcd.setTableNbr(table99998.getOID());
	    			}
	    			if (rcd.getControlNumber().equals("80000")) {
	    				rcd.setTableNbr(table99999.getOID());
	    			}
	    			// Treat school 0 as school "0000"
	    			if (rcd.getSchool().intValue() == 0) {
	    				rcd.setSchool(school0000.getOID());
	    			}
	    			// The first row seeds the previous keys, so inputCheckGroupBreak returns 0 for
	    			// it.
	    			if (!alpha) {
	    				alpha = true;
	    				inputProcessGroupChanges(99, rcd);
	    			}
	    			// Totals of the ending group are emitted before inputProcessGroupChanges
	    			// resets them for the new group.
	    			breakLevel = inputCheckGroupBreak(rcd);
	    			if (breakLevel > 0) {
	    				inputProcessGroupTotals(breakLevel, data);
	    				inputProcessGroupChanges(breakLevel, rcd);
	    			}
	    			// Amounts are added before the filter below. The filter depends only on fund,
	    			// table and school, which stay constant within a school group, so the totals
	    			// never mix selected and unselected rows.
	    			if (rcd.getControlNumber().equals("7000")) {
	    				edt70Sal += rcd.getAmount1();
	    				edt70Ben += rcd.getAmount2();
	    				edt70PurSrv += rcd.getAmount3();
	    				edt70Mtrl += rcd.getAmount4();
	    				edt70Othr += rcd.getAmount5();
	    				edt70Cap += rcd.getAmount6();
	    				edt70Chrtr += rcd.getAmount7();
	    				if (rcd.getPercent().equals("P")) {
	    					ctr70Pct++;
	    				} else if (rcd.getAmount1().longValue() != 0L) {
	    					ctr70Spc++;
	    				}
	        		}
	    			// Every other 7xxx control adds to the school's 7XXX totals, e.g. 7100 and
	    			// 7900 but not 7000.
	    			if (rcd.getControlNumber().substring(0,1).equals("7") 
	    					&& !rcd.getControlNumber().equals("7000")) {
	        			edt7XSal += rcd.getAmount1();
	        			edt7XBen += rcd.getAmount2();
	        			edt7XPurSrv += rcd.getAmount3();
	        			edt7XMtrl += rcd.getAmount4();
	        			edt7XOthr += rcd.getAmount5();
	        			edt7XCap += rcd.getAmount6();
	        			edt7XChrtr += rcd.getAmount7();
	    			}
	    			if (selectCostData(rcd)) {
	    				SortBean sort = new SortBean();
	    				sort.setFiscalYear(rcd.getYear());
	    				sort.setFund(rcd.getFund());
	    				// For control number "8000", use the first table seen for the fund
	    				if (!rcd.getControlNumber().equals("8000")) {
	    					sort.setTable(rcd.getTableNbr());
	    				} else {
	    					sort.setTable(prevFirstTbl);
	    				}
	    				sort.setSchool(rcd.getSchool());
	    				// The four-character control number is split into digit and program, e.g.
	    				// "7205" gives "7" and "205". A shorter number throws here and ends the
	    				// pass through the catch below.
	    				sort.setCtrlNbr(rcd.getControlNumber().substring(0, 1));
	    				sort.setCtrlPgm(rcd.getControlNumber().substring(1, 4));
	    				sort.setPct(rcd.getPercent());
	    				sort.setAmt1(rcd.getAmount1());
	    				sort.setAmt2(rcd.getAmount2());
	    				sort.setAmt3(rcd.getAmount3());
	    				sort.setAmt4(rcd.getAmount4());
	    				sort.setAmt5(rcd.getAmount5());
	    				sort.setAmt6(rcd.getAmount6());
	    				sort.setAmt7(rcd.getAmount7());
	    				sort.setTotal(rcd.getTotal());
	    				sort.setOrigRcd(rcd);
	    				data.add(sort);
	    				// These flags record whether the school had any selected 7xxx row and any
	    				// selected 7000 row; together they decide whether a placeholder 7000 line
	    				// is generated.
	    				if (rcd.getControlNumber().substring(0,1).equals("7")
	    						&& !rcd.getControlNumber().equals("7000")) {
	    					prev7XFlg = "Y";
	    				}
	    				if (rcd.getControlNumber().equals("7000")) {
	    					prev70Flg = "Y";
	    				}
	    			}
	    		}

	    		// Flushes the last school group and the last table group.
	    		if (alpha) {
	    			inputProcessGroupTotals(99, data);
	    		}
	    		result.close();
	    		db.close();
		} catch (Exception e) {
			if (result != null) {
				try {
					result.close();
				} catch (Exception closeEx) {
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception closeEx) {
				}
			}
			// The marker is added after whatever was already collected, so a partial report is
			// still printed.
			data.add(new SortBean("**Error**"));
			return;
		}
	}
	
	/**
	 * Applies the request filters to a database row. A blank filter passes; the fund must equal
	 * rqtFund, and the table and school ids must contain the filter text, e.g. table filter "12"
	 * keeps id "00120". An OID missing from the lookup maps to "", which fails any non-blank
	 * filter.
	 */
	private boolean selectCostData(CostData dbData) {

		if (rqtFund.trim().length() > 0 && !( dbData.getFund().equals( rqtFund ) )) {
			return false;
		}
		if (rqtTable.trim().length() > 0 && !( getTableValue( dbData.getTableNbr() ).contains(rqtTable) ) )  {
			return false;
		}
		if (rqtSchl.trim().length() > 0 && !( getSchoolValue( dbData.getSchool() ).contains(rqtSchl) ) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same test for generated summary rows, which carry only the group keys.
	 */
	private boolean selectCostData(String fund, Integer table, Integer schl) {

		if (rqtFund.trim().length() > 0 && !( fund.equals( rqtFund ) )) {
			return false;
		}
		if (rqtTable.trim().length() > 0 && !( getTableValue( table ).contains(rqtTable) ) ) {
			return false;
		}
		if (rqtSchl.trim().length() > 0 && !( getSchoolValue( schl ).contains(rqtSchl) ) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Input-pass break test on the raw record: 1 school, 2 table, 3 fiscal year or fund, adding up
	 * as in checkGroupBreak. Control numbers are not break keys here.
	 */
	private int inputCheckGroupBreak(CostData rcd){
		int level = 0;

		if (!(prevYear.equals(rcd.getYear())) ||
				!(prevFund.equals(rcd.getFund())) ||
				(prevTable.intValue() != rcd.getTableNbr().intValue()) ||
				(prevSchool.intValue() != rcd.getSchool().intValue())) {
			level++;
		}
		if (!(prevYear.equals(rcd.getYear())) ||
				!(prevFund.equals(rcd.getFund())) ||
				(prevTable.intValue() != rcd.getTableNbr().intValue())) {
			level++;
		}
		if (!(prevYear.equals(rcd.getYear())) ||
				!(prevFund.equals(rcd.getFund()))) {
			level++;
		}
		return level;
	}
	
	/**
	 * Emits generated rows for the groups that are ending, using the keys still held in the prev
	 * fields.
	 */
	private void inputProcessGroupTotals(int breakLevel, Collection<SortBean> data){
		SortBean sort = null;

		if (breakLevel >= 1) {
			// The summary rows are filtered through the second selectCostData, by the same id
			// text used for real records.
			if (selectCostData(prevFund, prevTable, prevSchool)) {
				// Each school other than 0000 gets a summary row with the 7XXX totals and an empty
				// control, so it sorts ahead of that school's detail rows.
				if (prevSchool.intValue() != school0000.getOID().intValue()) {
					sort = new SortBean();
					sort.setFiscalYear(prevYear);
					sort.setFund(prevFund);
					sort.setTable(prevTable);
					sort.setSchool(prevSchool);
					sort.setCtrlNbr("");
					sort.setCtrlPgm("");
					sort.setAmt1(edt7XSal);
					sort.setAmt2(edt7XBen);
					sort.setAmt3(edt7XPurSrv);
					sort.setAmt4(edt7XMtrl);
					sort.setAmt5(edt7XOthr);
					sort.setAmt6(edt7XCap);
					sort.setAmt7(edt7XChrtr);
					sort.setTotal(0L);
					data.add(sort);
				}
				// A school with selected 7xxx rows but no selected 7000 row gets an empty 7000 row
				// with zero amounts and no original record; it prints but is never edited.
				if ((prev7XFlg.equals("Y")) && (!prev70Flg.equals("Y"))) {
					sort = new SortBean();
					sort.setFiscalYear(prevYear);
					sort.setFund(prevFund);
					sort.setTable(prevTable);
					sort.setSchool(prevSchool);
					sort.setCtrlNbr("7");
					sort.setCtrlPgm("000");
					data.add(sort);
				}
			}
		}

		if (breakLevel >= 2) {
			// At a table break the 7000 totals become a summary row under school 0000, filtered as
			// if school 0000 had been requested. It is skipped only when the table group opened
			// with control 8000, the last school was 0000 and the six tested amounts are all zero.
			if (selectCostData(prevFund, prevTable, school0000.getOID())) {

				if (!(prevCtrl.equals("8000") && 
						prevSchool.intValue() == school0000.getOID().intValue() && 
						edt70Sal == 0 && edt70Ben == 0 && edt70PurSrv == 0 && edt70Mtrl == 0 &&
						edt70Othr == 0 && edt70Cap == 0)
						) {
					sort = new SortBean();
					sort.setFiscalYear(prevYear);
					sort.setFund(prevFund);
					sort.setTable(prevTable);
					sort.setSchool(school0000.getOID());
					sort.setCtrlNbr("");
					sort.setCtrlPgm("");
					sort.setAmt1(edt70Sal);
					sort.setAmt2(edt70Ben);
					sort.setAmt3(edt70PurSrv);
					sort.setAmt4(edt70Mtrl);
					sort.setAmt5(edt70Othr);
					sort.setAmt6(edt70Cap);
					sort.setAmt7(edt70Chrtr);
					sort.setTotal(0L);
					// Example: a table with ctr70Pct 2 and ctr70Spc 1 mixes percent and specific
					// 7000 rows, so its summary row gets "Y".
					if ((ctr70Pct > 0 && ctr70Spc > 0)) {
						sort.setPctErr("Y");
					} else {
						sort.setPctErr("");				
					}
					data.add(sort);
				}
			}
		}
	}
	
	/**
	 * Resets the input state for every level that changed. The fund level clears prevFirstTbl. The
	 * table level records the table and its opening control, clears the 7000 totals and counters,
	 * and sets prevFirstTbl if it is still 0. The school level clears the 7XXX totals and the
	 * 7xxx/7000 flags.
	 */
	public void inputProcessGroupChanges(int breakLevel, CostData rcd){
		
		if (breakLevel >= 3) {
			prevYear = rcd.getYear();
			prevFund = rcd.getFund();
			prevFirstTbl = 0;
		}
		if (breakLevel >= 2) {
			prevTable = rcd.getTableNbr();
			prevCtrl = rcd.getControlNumber();
			edt70Sal = 0L;
			edt70Ben = 0L;
			edt70PurSrv = 0L;
			edt70Mtrl = 0L;
			edt70Othr = 0L;
			edt70Cap = 0L;
			edt70Chrtr = 0L;
			edt70PctErr = "";
			ctr70Pct = 0;
			ctr70Spc = 0;
			// prevFirstTbl is 0 only right after a fund change, so it holds the first table of
			// each fund for the 8000 rows.
			if (prevFirstTbl == 0) {
				prevFirstTbl = rcd.getTableNbr();
			}
		}
		if (breakLevel >= 1) {
			prevSchool = rcd.getSchool();
			prev7XFlg = "";
			prev70Flg = "";
			edt7XSal = 0L;
			edt7XBen = 0L;
			edt7XPurSrv = 0L;
			edt7XMtrl = 0L;
			edt7XOthr = 0L;
			edt7XCap = 0L;
			edt7XChrtr = 0L;
		}
	}

	/**
	 * Confirm that the special tables exist.  If not, add them.
	 */
	private void confirmSpecialTable() {
		// These locals shadow the fields of the same name; fillReport loads the fields after this
		// method has had the chance to create the rows.
		CodeTable table99999 = CodeTable.load(rqtYear,"99999");
		if (table99999 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99999");
			newTable.setName("Form 6 - System Table");
			newTable.setAbbr("Form 6");
			newTable.setFundType("1");
			newTable.save();
		}
		CodeTable table99998 = CodeTable.load(rqtYear,"99998");
		if (table99998 == null) {
			CodeTable newTable = new CodeTable();
			newTable.setYear(rqtYear);
			newTable.setId("99998");
			newTable.setName("Form 7 - System Table");
			newTable.setAbbr("Form 7");
			newTable.setFundType("1");
			newTable.save();
		}
	}
	
	/****************************
	 * Code Tables Lookup
	 * 
	 */

	/**
	 * Get a list of all tables
	 * 
	 * @return map of table OID to table id
	 */
	private HashMap<Integer, String> getTableList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		// Keys are OIDs because records store table OIDs; the filters need the ids those OIDs
		// stand for.
		Collection<CodeTable> data = CodeTable.loadAllTables(rqtYear);
		Iterator<CodeTable> iter = data.iterator();
		while (iter.hasNext()) {
			CodeTable row = iter.next();
			list.put(row.getOID(), row.getId());
		}
		return list;
	}

	/**
	 * Returns "" for an OID not among the year's tables, so the filters never receive null.
	 */
	private String getTableValue(Integer oid) {
		String value = "";
		if (tableList.get(oid) != null) {
			value = tableList.get(oid);
		}
		return value;
	}

	/**
	 * Get a list of all schools
	 * 
	 * @return map of school OID to school id
	 */
	private HashMap<Integer, String> getSchoolList() {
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
	 * Same as getTableValue, for schools.
	 */
	private String getSchoolValue(Integer oid) {
		String value = "";
		if (schoolList.get(oid) != null) {
			value = schoolList.get(oid);
		}
		return value;
	}
}
