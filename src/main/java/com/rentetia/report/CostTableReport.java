/*
 * Builds the Cost Table Report from the year's ReportWork rows. fillReport loads OID-to-id maps
 * for programs, tables and schools and keeps the rows that selectReportWork accepts. Each kept row
 * becomes a ReportBean of ids and summed cost groups, and the beans are sorted by fund, table,
 * school and program id. School, table and report total lines are then interleaved before the list
 * goes to JasperReports as bean data. The maps must be loaded before any ReportBean is made from a
 * ReportWork.
 */
package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportWork;
import com.rentetia.model.School;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/*
 * Phase 2 step 8: lists the ReportWork rows the Cost Calculator wrote for the year, by fund, table,
 * school and program, with the direct, shared-state and shared-local costs and their sum, and
 * totals by school, by table and for the report. Fund must match exactly; table and school match
 * when their id contains the value given; blank selects all. The Form 6 table 99999 is left out.
 */
public class CostTableReport extends Report {

	String rqtYear = "";
	String rqtFund = "";
	String rqtTable = "";
	String rqtSchl = "";

	/**
	 * OID-to-id maps for the year, replaced at the start of each fill. Selection, bean fields and
	 * sorting all read them.
	 */
	Map<Integer, String> pgmList = new HashMap<Integer, String>();
	Map<Integer, String> tableList = new HashMap<Integer, String>();
	Map<Integer, String> schoolList = new HashMap<Integer, String>();

	public CostTableReport(UserSession userSession, String order, String fund, String table, String school) {
		super(order, "Cost Table Report", "CostDistributionReports", userSession, "");
		rqtYear = userSession.getYear();
		rqtFund = fund.trim();
		rqtTable = table.trim();
		rqtSchl = school.trim();
	}

	@Override
	public JasperPrint fillReport(ServletContext context, JasperReport jasperReport, Map<String, Object> parameters)
			throws JRException {
		pgmList = getPgmList();
		tableList = getTableList();
		schoolList = getSchoolList();
		LinkedList<ReportBean> data = new LinkedList<ReportBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		try {
			Database db = DataBaseUtil.getDBManager().getDatabase();
			try {
			// The query orders by OIDs, not ids, so the beans are sorted again by id below.
			Result<ReportWork> result = db.queryObject(ReportWork.class,
					"where :year = ? order by :fund, :tableNbr, :school, :pgm", new Object[] {rqtYear});
			for (ReportWork work : result) {
				if (selectReportWork(work))
					data.add(new ReportBean(work));
			}
			} finally {
			db.close();
			}
		} catch (Exception e) {
			// A fetch failure puts a fatal line first; any rows read before the failure still
			// follow it.
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			reportData.add(new ReportBean("**Fatal** - " + e.toString()));
		}
		Collections.sort(data);

		ReportBean schoolTotal = null;
		ReportBean tableTotal = null;
		ReportBean reportTotal = new ReportBean("Report Total");
		for (ReportBean line : data) {
			// When the fund or table changes, the open school total is closed first and then the
			// table total. For example, rows for table A at schools S1 and S2, then table B at S1,
			// give: row, S1 total, row, S2 total, A total, row, S1 total, B total, Report Total.
			if (tableTotal != null && !(line.fund.equals(tableTotal.fund) && line.table.equals(tableTotal.table))) {
				reportData.add(schoolTotal);
				reportData.add(tableTotal);
				schoolTotal = null;
				tableTotal = null;
			}
			// Within the same table, a new school closes only the school total.
			if (schoolTotal != null && !line.school.equals(schoolTotal.school)) {
				reportData.add(schoolTotal);
				schoolTotal = null;
			}
			if (tableTotal == null)
				tableTotal = new ReportBean("Table Total", line);
			if (schoolTotal == null)
				schoolTotal = new ReportBean("School Total", line);
			reportData.add(line);
			schoolTotal.add(line);
			tableTotal.add(line);
			reportTotal.add(line);
		}
		// A non-null table total means at least one row was listed, so the report total is added
		// only then.
		if (tableTotal != null) {
			reportData.add(schoolTotal);
			reportData.add(tableTotal);
			reportData.add(reportTotal);
		}
		// Reached only when no row passed and no fetch error was reported.
		if (reportData.isEmpty())
			reportData.add(new ReportBean("No Data to Process"));

		return JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Same selection as Functional Accounting.
	 */
	private boolean selectReportWork(ReportWork work) {
		// Fund must match exactly, while table and school match as substrings of their ids: a
		// table value of 512 selects ids 51200 and 05120. Ids missing from the maps read as "", so
		// they fail any non-blank table or school filter.
		if (rqtFund.length() > 0 && !work.getFund().equals(rqtFund))
			return false;
		if (rqtTable.length() > 0 && !getValue(tableList, work.getTableNbr()).contains(rqtTable))
			return false;
		if (rqtSchl.length() > 0 && !getValue(schoolList, work.getSchool()).contains(rqtSchl))
			return false;
		// Table id 99999 is dropped even when it is the table asked for.
		if (getValue(tableList, work.getTableNbr()).equals("99999"))
			return false;
		return true;
	}

	/**
	 * One program row, or a total line whose label names it.
	 */
	public class ReportBean implements Comparable<ReportBean> {
		/**
		 * Inner rather than static, because the ReportWork constructor reads the outer maps
		 * through getValue. Label-only beans keep null amounts until add is called.
		 */
		private String label = "";
		private String fund = "";
		private String table = "";
		private String school = "";
		private String pgm = "";
		private BigDecimal direct;
		private BigDecimal sharedState;
		private BigDecimal sharedLocal;
		private BigDecimal total;

		public ReportBean(String label) {
			this.label = label;
		}

		/**
		 * A total line copies fund and table so that the break test in fillReport can compare
		 * against it; only a school total also keeps the school.
		 */
		public ReportBean(String label, ReportBean line) {
			this.label = label;
			fund = line.fund;
			table = line.table;
			if (label.equals("School Total"))
				school = line.school;
		}

		public ReportBean(ReportWork work) {
			fund = work.getFund();
			table = getValue(tableList, work.getTableNbr());
			school = getValue(schoolList, work.getSchool());
			pgm = getValue(pgmList, work.getPgm());
			direct = sum(work.getDirSalary(), work.getDirBenefit(), work.getDirPurchase(), work.getDirMatSup(),
					work.getDirOther(), work.getDirCapital());
			sharedState = sum(work.getSI6100(), work.getSI6200(), work.getSI6300(), work.getSI6400(), work.getSI6500(),
					work.getSI7300(), work.getSI7400(), work.getSI7600(), work.getSI7700(), work.getSI7800(),
					work.getSI7900(), work.getSI8100(), work.getSI8200());
			sharedLocal = sum(work.getDI6100(), work.getDI6200(), work.getDI6300(), work.getDI6400(), work.getDI6500(),
					work.getDI7100(), work.getDI7200(), work.getDI7400(), work.getDI7500(), work.getDI7600(),
					work.getDI7700(), work.getDI7800(), work.getDI7900(), work.getDI8100(), work.getDI8200());
			// Each group is rounded to cents first, so total is the sum of the three rounded
			// figures.
			total = sum(direct, sharedState, sharedLocal);
		}

		/**
		 * sum treats the null amounts of a fresh total line as zero.
		 */
		void add(ReportBean line) {
			direct = sum(direct, line.direct);
			sharedState = sum(sharedState, line.sharedState);
			sharedLocal = sum(sharedLocal, line.sharedLocal);
			total = sum(total, line.total);
		}

		/**
		 * Ids compare as strings, so "10" sorts before "9". Rows with the same four ids keep their
		 * query order, because Collections.sort is stable.
		 */
		public int compareTo(ReportBean n) {
			int compare = fund.compareTo(n.fund);
			if (compare != 0)
				return compare;
			compare = table.compareTo(n.table);
			if (compare != 0)
				return compare;
			compare = school.compareTo(n.school);
			if (compare != 0)
				return compare;
			return pgm.compareTo(n.pgm);
		}

		public String getLabel() {
			return label;
		}

		public String getFund() {
			return fund;
		}

		public String getTable() {
			return table;
		}

		public String getSchool() {
			return school;
		}

		public String getPgm() {
			return pgm;
		}

		public BigDecimal getDirect() {
			return direct;
		}

		public BigDecimal getSharedState() {
			return sharedState;
		}

		public BigDecimal getSharedLocal() {
			return sharedLocal;
		}

		public BigDecimal getTotal() {
			return total;
		}
	}

	/**
	 * Sum rounded to cents; null amounts count as zero.
	 */
	private static BigDecimal sum(BigDecimal... amounts) {
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal amount : amounts) {
			if (amount != null)
				total = total.add(amount);
		}
		// For example, 1.005 plus null gives 1.01; ROUND_HALF_UP rounds halves away from zero.
		return total.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	private HashMap<Integer, String> getPgmList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (FEFP row : FEFP.loadAllFEFPs(rqtYear))
			list.put(row.getOID(), row.getId());
		return list;
	}

	private HashMap<Integer, String> getTableList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (CodeTable row : CodeTable.loadAllTables(rqtYear))
			list.put(row.getOID(), row.getId());
		return list;
	}

	private HashMap<Integer, String> getSchoolList() {
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		for (School row : School.loadAllSchools(rqtYear))
			list.put(row.getOID(), row.getId());
		return list;
	}

	/**
	 * The id for an OID, or "" when it is not in the list.
	 */
	private String getValue(Map<Integer, String> list, Integer oid) {
		// A null OID also gives "", since a HashMap lookup accepts a null key.
		String value = "";
		if (list.get(oid) != null)
			value = list.get(oid);
		return value;
	}
}
