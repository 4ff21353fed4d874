package com.rentetia.report;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.Report;
import com.rentetia.framework.UserSession;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.PercentTable;
import com.rentetia.model.School;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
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
 * Builds the school/program table report. It reads the TablePgm rows of the session year and adds
 * one table line per table. It then sorts by id, and at each school break emits detail lines and,
 * in process mode, saves PercentTable records.
 */
public class CreateSchoolProgramTable extends Report {
	/**
	 * Internal holding class for sorting purposes.
	 */
	public class SortBean implements Comparable<SortBean> {
		private String fiscalYear = "";
		private String fund = "";
		private String table = "";
		private String school = "";
		private String pgm = "";
		private Integer tableOid = 0;
		private Integer schoolOid = 0;
		private Integer pgmOid = 0;
		private BigDecimal staff = new BigDecimal("0.000");
		private Integer space = 0;
		private BigDecimal stdt = new BigDecimal("0.00");
		private BigDecimal pPct = new BigDecimal("000.0");
		private BigDecimal sPct = new BigDecimal("000.0");
		private String error = "";
		
		/**
		 * @return Returns the fiscalYear
		 */
		public String getFiscalYear() {
			return fiscalYear;
		}
		/**
		 * @param fiscalYear The fiscalYear to set.
		 */
		public void setFiscalYear(final String fiscalYear) {
			this.fiscalYear = fiscalYear;
		}
		/**
		 * @return Returns the fund
		 */
		public String getFund() {
			return fund;
		}
		/**
		 * @param fund The fund to set.
		 */
		public void setFund(final String fund) {
			this.fund = fund;
		}
		/**
		 * @return Returns the table
		 */
		public String getTable() {
			return table;
		}
		/**
		 * @param table The table to set.
		 */
		public void setTable(final String table) {
			this.table = table;
			// A new id leaves no stale oid behind.
			this.tableOid = 0;
		}
		/**
		 * @return Returns the tableOid
		 */
		public Integer getTableOid() {
			return tableOid;
		}
		/**
		 * @param oid The table to set.
		 */
		public void setTableOid(final Integer oid) {
			// The sort key follows the oid: the loaded CodeTable id, or "" when none is found.
			this.tableOid = oid;
			this.table = "";
			final CodeTable code = CodeTable.load(oid);
			if (code != null) {
				this.table = code.getId();
			}
		}
		/**
		 * @return Returns the school
		 */
		public String getSchool() {
			return school;
		}
		/**
		 * @param school The school to set.
		 */
		public void setSchool(final String school) {
			this.school = school;
		}
		/**
		 * @return Returns the schoolOid
		 */
		public Integer getSchoolOid() {
			return schoolOid;
		}
		/**
		 * @param oid The school to set.
		 */
		public void setSchoolOid(final Integer oid) {
			this.schoolOid = oid;
			// The school id comes from the loaded School, or stays "" when none is found.
			this.school = "";
			final School school = School.load(oid);
			if (school != null) {
				this.school = school.getId();
			}
		}
		/**
		 * @return Returns the pgm
		 */
		public String getPgm() {
			return pgm;
		}
		/**
		 * @param pgm The pgm to set.
		 */
		public void setPgm(final String pgm) {
			this.pgm = pgm;
		}
		/**
		 * @return Returns the pgmOid
		 */
		public Integer getPgmOid() {
			return pgmOid;
		}
		/**
		 * @param oid The pgm to set.
		 */
		public void setPgmOid(final Integer oid) {
			this.pgmOid = oid;
			// The pgm id comes from the loaded FEFP, or stays "" when none is found.
			this.pgm = "";
			final FEFP pgm = FEFP.load(oid);
			if (pgm != null) {
				this.pgm = pgm.getId();
			}
		}
		/**
		 * @return Returns the staff
		 */
		public BigDecimal getStaff() {
			return staff;
		}
		/**
		 * @param staff The staff to set.
		 */
		public void setStaff(final BigDecimal staff) {
			this.staff = staff;
		}
		/**
		 * @return Returns the space
		 */
		public Integer getSpace() {
			return space;
		}
		/**
		 * @param space The space to set.
		 */
		public void setSpace(final Integer space) {
			this.space = space;
		}
		/**
		 * @return Returns the stdt
		 */
		public BigDecimal getStdt() {
			return stdt;
		}
		/**
		 * @param stdt The stdt to set.
		 */
		public void setStdt(final BigDecimal stdt) {
			this.stdt = stdt;
		}
		/**
		 * @return Returns the pPct
		 */
		public BigDecimal getPPct() {
			return pPct;
		}
		/**
		 * @param pct The pPct to set.
		 */
		public void setPPct(final BigDecimal pct) {
			pPct = pct;
		}
		/**
		 * @return Returns the sPct
		 */
		public BigDecimal getSPct() {
			return sPct;
		}
		/**
		 * @param pct The sPct to set.
		 */
		public void setSPct(final BigDecimal pct) {
			sPct = pct;
		}
		/**
		 * @return Returns the error on record class.
		 */
		public String getError() {
			return error;
		}
		/**
		 * @param error the error to set.
		 */
		public void setError(final String error) {
			this.error = error;
		}
		/**
		 * Method to sort records.
		 * <p>
		 * @param n Record to Compare To
		 * @return 0/positive/negative
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(final SortBean n) {
			// Compares the readable ids, not oids. The empty school and pgm of a table line sort
			// first within the table.
			int compare = fiscalYear.compareTo(n.fiscalYear);
			if (compare != 0) {
				return compare;
			}
			compare = fund.compareTo(n.fund);
			if (compare != 0) {
				return compare;
			}
			compare = table.compareTo(n.table);
			if (compare != 0) {
				return compare;
			}
			compare = school.compareTo(n.school);
			if (compare != 0) {
				return compare;
			}
			compare = pgm.compareTo(n.pgm);
			return compare;
		}
		public String toString() {
			return new StringBuilder(String.valueOf(fiscalYear)).
				append("|").append(fund).
				append("|").append(table).
				append("|").append(school).
				append("|").append(pgm).
				append("|\n").toString();
		}
	}
	/**
	 * One report line per school. It holds its program detail lines and is added to the report at
	 * the school's break.
	 */
	public class ReportBean {
		private String fund = "";
		private String table = "";
		private String tableDescription = "";
		private String school = "";
		private String schoolDescription = "Unknown";
		private BigDecimal pct = new BigDecimal("000.0");
		private Collection<CreateSchoolProgramTable.ReportBean2> detail = new LinkedList<>();
		private int totWrite = 0;
		private int totError = 0;
		private String errMsg = "";
		private Boolean schoolErr = false;
		
		public ReportBean() {
			super();
		}
		public ReportBean(final String msg1, final String msg2) {
			super();
			table = msg1;
			tableDescription = msg2;
		}
		/**
		 * @return Returns the fund.
		 */
		public String getFund() {
			return fund;
		}
		/**
		 * @param fund The fund to set.
		 */
		public void setFund(final String fund) {
			this.fund = fund;
		}
		/**
		 * @return Returns the table.
		 */
		public String getTable() {
			return table;
		}
		/**
		 * @param table The table to set.
		 */
		public void setTable(final String table) {
			this.table = table;
		}
		/**
		 * @return Returns the tableDescription.
		 */
		public String getTableDescription() {
			return tableDescription;
		}
		/**
		 * @param tableDescription The tableDescription to set.
		 */
		public void setTableDescription(final String tableDescription) {
			this.tableDescription = tableDescription;
		}
		/**
		 * @return Returns the school.
		 */
		public String getSchool() {
			return school;
		}
		/**
		 * @param school The school to set.
		 */
		public void setSchool(final String school) {
			this.school = school;
			// Looks the school up by the report's requested year. A school that is not found shows
			// as "Unknown".
			final School schl = School.load(rqtYear, school);
			if (schl == null) {
				schoolDescription = "Unknown";
			} else {
				schoolDescription = schl.getName();
			}
		}
		/**
		 * @return Returns the schoolDescription.
		 */
		public String getSchoolDescription() {
			return schoolDescription;
		}
		/**
		 * @param schoolDescription The schoolDescription to set.
		 */
		public void setSchoolDescription(final String schoolDescription) {
			this.schoolDescription = schoolDescription;
		}
		/**
		 * @return Returns the pct.
		 */
		public BigDecimal getPct() {
			return pct;
		}
		/**
		 * @param pct The pct to set.
		 */
		public void setPct(final BigDecimal pct) {
			this.pct = pct;
		}
		/**
		 * Returns the collection of detail report lines.
		 * <p>
		 * @return {@link Collection}
		 */
		public Collection<CreateSchoolProgramTable.ReportBean2> getDetail() {
			return detail;
		}
		/**
		 * Sets the collection of detail report lines.
		 * <p>
		 * @param detail The Detail Collection to set.
		 */
		public void setDetail(final Collection<CreateSchoolProgramTable.ReportBean2> detail) {
			this.detail = detail;
		}
		/**
		 * @param line The detail line to add.
		 */
		public void setDetailAdd(final ReportBean2 line) {
			this.detail.add(line);
		}
		/**
		 * @return Returns the totWrite.
		 */
		public int getTotWrite() {
			return totWrite;
		}
		/**
		 * @param totWrite The totWrite to set.
		 */
		public void setTotWrite(final int totWrite) {
			this.totWrite = totWrite;
		}
		/**
		 * @return Returns the totError.
		 */
		public int getTotError() {
			return totError;
		}
		/**
		 * @param totError The totError to set.
		 */
		public void setTotError(final int totError) {
			this.totError = totError;
		}
		/**
		 * @return Returns the errMsg.
		 */
		public String getErrMsg() {
			return errMsg;
		}
		/**
		 * @param errMsg The errMsg to set.
		 */
		public void setErrMsg(final String errMsg) {
			this.errMsg = errMsg;
		}
		/**
		 * @return Returns the schoolErr.
		 */
		public boolean isSchoolErr() {
			return schoolErr;
		}
		/**
		 * @return Returns the schoolErr.
		 */
		public Boolean getSchoolErr() {
			return schoolErr;
		}
		/**
		 * @param schoolErr The schoolErr set.
		 */
		public void setSchoolErr(final boolean schoolErr) {
			this.schoolErr = schoolErr;
		}
	}
	public class ReportBean2 {
		private String pgm = "";
		private BigDecimal pct = BigDecimal.ZERO;
		private Boolean err = false;
		
		public ReportBean2() {
			super();
		}
		/**
		 * @return Returns the pgm.
		 */
		public String getPgm() {
			return pgm;
		}
		/**
		 * @param pgm The pgm to set.
		 */
		public void setPgm(final String pgm) {
			this.pgm = pgm;
		}
		/**
		 * @return Returns the pct.
		 */
		public BigDecimal getPct() {
			return pct;
		}
		/**
		 * @param pct The pct to set.
		 */
		public void setPct(final BigDecimal pct) {
			this.pct = pct;
		}
		/**
		 * @return Returns the err.
		 */
		public boolean isErr() {
			return err;
		}
		/**
		 * @return Returns the err.
		 */
		public Boolean getErr() {
			return err;
		}
		/**
		 * @param err The err set.
		 */
		public void setErr(final boolean err) {
			this.err = err;
		}
	}
	/**
	 * Internal holding class for a Program.
	 */
	public class PgmEntry {
		public String pgm = "";
		public Integer pgmOid = 0;
		public BigDecimal pct = new BigDecimal("0.000");
		public BigDecimal staff = new BigDecimal("0.000");
		public Integer space = 0;
		public BigDecimal fte = new BigDecimal("0.00");
		public String err = "";
		public PgmEntry() {
			super();
		}
		public String toString() {
			return new StringBuilder(String.valueOf(pgm)).
				append("|").append(pgmOid).
				append("\n").toString();
		}
	}

	String rqtYear = "";
	String rqtMode = "P"; //P-Process (percent records are saved)
	String rqtPrint = "B";
	String rqtError = "";

	ReportBean lineMain = new ReportBean();
	ReportBean2 lineDetail = new ReportBean2();

	/**
	 * Programs of the current school, rebuilt at each school break.
	 */
	Collection<PgmEntry> pgmTable = new LinkedList<PgmEntry>();
	BigDecimal tblPgmStaff = BigDecimal.ZERO;
	Integer tblPgmSpace = 0;
	BigDecimal tblPgmFTE = BigDecimal.ZERO;
	BigDecimal tblSchoolPct = BigDecimal.ZERO;

	BigDecimal schoolPgmStaff = new BigDecimal("0.000");
	Integer schoolPgmSpace = 0;
	BigDecimal schoolPgmFTE = new BigDecimal("0.00");

	BigDecimal schoolAllPgmStaff = new BigDecimal("0.000");
	Integer schoolAllPgmSpace = 0;
	BigDecimal schoolAllPgmFTE = new BigDecimal("0.00");
	BigDecimal schoolPgmPct = new BigDecimal("0.000");

	int ctrWrite = 0;
	int ctrError = 0;
	int ctrReqWrite = 0;
	int ctrReqError = 0;

	String prevYear = "";
	String prevFund = "";
	String prevTable = "";
	Integer prevTableOid = 0;
	String prevSchool = "";
	Integer prevSchoolOid = 0;
	BigDecimal prevSPct = new BigDecimal("000.0");
	TableSchool prevTableSchool;
	
	/**
	 * @param userSession current user session
	 * @param order order to sort
	 */
	public CreateSchoolProgramTable(final UserSession userSession, final String order) {
		super(order, "Create School/Program Tables", "CostDistributionReports", userSession, "");

		rqtYear = userSession.getYear();
	}
	public JasperPrint fillReport(final ServletContext context, final JasperReport jasperReport, final Map<String, Object> mapParams) throws JRException {
		// In process mode the year's percent table group is deleted before the school totals save
		// new PercentTable records.
		if (rqtMode.equals("P")) {
			PercentTable.deleteTableGroup(rqtYear);
		}

		LinkedList<SortBean> data = new LinkedList<SortBean>();
		Collection<ReportBean> reportData = new LinkedList<ReportBean>();

		loadTablePgm(data);

		// The query orders by oid, but grouping below compares the readable ids, so the list is
		// sorted again by id. This also moves each table line, whose school and pgm are empty,
		// ahead of its schools. processGroupChanges needs that order to pick up the table totals.
		Collections.sort(data);	
		
		boolean alpha = false;
		Iterator<SortBean> iter = data.iterator();
		// Empty input gives one placeholder line. alpha stays false, so no totals run.
		if(!iter.hasNext()) {
			ReportBean line = new ReportBean("","No Data to Process");
			reportData.add(line);
		}
		while (true) {
			if (!iter.hasNext()) {
				break;
			}
			SortBean rcd = iter.next();
			if (!alpha) {
				alpha = true;
				processGroupChanges(99, rcd);
			}
			int breakLevel = checkGroupBreak(rcd);
			if(breakLevel > 0) {
				processGroupTotals(breakLevel, reportData);
				processGroupChanges(breakLevel, rcd);
			}
			// The table line carries no program and is not added to the program list.
			if (rcd.getPgmOid() != 0) {
				PgmEntry pgm = new PgmEntry();
				pgm.pgm = rcd.getPgm();
				pgm.pgmOid = rcd.getPgmOid();
				pgm.pct = rcd.getPPct();
				pgm.staff = rcd.getStaff();
				pgm.space = rcd.getSpace();
				pgm.fte = rcd.getStdt();
				pgm.err = rcd.getError();
				pgmTable.add(pgm);
				// In process mode, per school: the sums of all programs, the sums of programs with
				// a zero fixed percent, and the total of fixed percents.
				if (rqtMode.equals("P")) {
					schoolAllPgmStaff = schoolAllPgmStaff.add(rcd.getStaff());
					schoolAllPgmSpace += rcd.getSpace();
					schoolAllPgmFTE = schoolAllPgmFTE.add(rcd.getStdt());
					schoolPgmPct = schoolPgmPct.add(rcd.getPPct().divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP));
					if (rcd.getPPct().compareTo(BigDecimal.ZERO) == 0) {
						schoolPgmStaff = schoolPgmStaff.add(rcd.getStaff());
						schoolPgmSpace += rcd.getSpace();
						schoolPgmFTE = schoolPgmFTE.add(rcd.getStdt());
					}
				}
			}
			continue;
		}
		if (alpha) {
			processGroupTotals(99, reportData);
		}
		mapParams.put("RqtWrite", ctrReqWrite);
		mapParams.put("RqtError", ctrReqError);
		return JasperFillManager.fillReport(jasperReport, mapParams, new JRBeanCollectionDataSource(reportData));
	}

	/**
	 * Levels are cumulative: 1 for a new school, 2 for a new table or fund, 3 for a new year. A
	 * higher change also counts the lower ones.
	 */
	private int checkGroupBreak(final SortBean rcd) {
		int level = 0;
		if (!prevYear.equals(rcd.getFiscalYear()) ||
			!prevFund.equals(rcd.getFund()) ||
			!prevTable.equals(rcd.getTable()) ||
			!prevSchool.equals(rcd.getSchool())) {
			level += 1;
		}
		if (!prevYear.equals(rcd.getFiscalYear()) ||
			!prevFund.equals(rcd.getFund()) ||
			!prevTable.equals(rcd.getTable())) {
			level += 1;
		}
		if (!prevYear.equals(rcd.getFiscalYear())) {
			level += 1;
		}
		return level;
	}

	/**
	 * Print school totals section.
	 * <P>
	 * @param breakLevel BreakLevel to print at
	 */
	private void processGroupTotals(final int breakLevel, final Collection<ReportBean> reportData) {
		if (breakLevel >= 1) {
			// The table line has school oid 0, so it yields no report line and no percent record.
			if(prevSchoolOid != 0) {
				for (final PgmEntry pgm: pgmTable) {
					ReportBean2 line = new ReportBean2();
					line.setPgm(pgm.pgm);
					// The percent is held and shown as a percent: 25 shows as 25.0.
					line.setPct(pgm.pct);
					if (pgm.err.equals("E")) {
						line.setErr(true);
						lineMain.setErrMsg("* Error *");
						ctrError++;
					}
					if (!rqtMode.equals("P")) {
						ctrWrite++;
					} else {
						PercentTable spt = new PercentTable();
						spt.setYear(prevYear);
						spt.setFund(prevFund);
						spt.setTable(prevTableOid);
						spt.setSchool(prevSchoolOid);
						spt.setPgm(pgm.pgmOid);

						// Calculate Program Percentages to be Saved
						if (pgm.pct.compareTo(BigDecimal.ZERO) == 0) {
							if (schoolPgmStaff.compareTo(BigDecimal.ZERO) == 0) {
								spt.setPgmStaff(BigDecimal.ZERO);
							} else {
								// Programs without a fixed percent share what the fixed ones
								// leave, in proportion to their own staff. Example: fixed percents
								// sum to 0.30 and two unfixed programs have staff 2 and 6, so
								// schoolPgmStaff is 8. The first program gets 2 / 8 * 0.70 =
								// 0.175.
								BigDecimal calc1 = pgm.staff.divide(schoolPgmStaff, 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(schoolPgmPct);
								spt.setPgmStaff(calc1.multiply(calc2));
							}
						} else {
							// A fixed program percent is used after dividing by 100, for staff,
							// space and students alike.
							BigDecimal calc1 = pgm.pct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							spt.setPgmStaff(calc1);
						}
						if (pgm.pct.compareTo(BigDecimal.ZERO) == 0) {
							if (schoolPgmSpace == 0) {
								spt.setPgmSpace(BigDecimal.ZERO);
							} else {
								// Same remainder rule as staff, weighted by space.
								BigDecimal calc1 = new BigDecimal(pgm.space).divide(new BigDecimal(schoolPgmSpace), 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(schoolPgmPct);
								spt.setPgmSpace(calc1.multiply(calc2));
							}
						} else {
							BigDecimal calc1 = pgm.pct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							spt.setPgmSpace(calc1);
						}
						if (pgm.pct.compareTo(BigDecimal.ZERO) == 0) {
							if (schoolPgmFTE.compareTo(BigDecimal.ZERO) == 0) {
								spt.setPgmFte(BigDecimal.ZERO);
							} else {
								// Same remainder rule as staff, weighted by student FTE.
								BigDecimal calc1 = pgm.fte.divide(schoolPgmFTE, 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(schoolPgmPct);
								spt.setPgmFte(calc1.multiply(calc2));
							}
						} else {
							BigDecimal calc1 = pgm.pct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							spt.setPgmFte(calc1);
						}

						// Calculate All Program Percentages to be Saved
						if (prevSPct.compareTo(BigDecimal.ZERO) == 0) {
							if (tblPgmStaff.compareTo(BigDecimal.ZERO) == 0) {
								spt.setAllStaff(BigDecimal.ZERO);
							} else {
								// With no fixed school percent, the school's share is its staff
								// over the staff of all unfixed schools in the table, scaled by
								// what the fixed school percents leave, then applied to the
								// program share. Example: staff 10 of 40, tblSchoolPct 20, program
								// share 0.175 gives 0.25 * 0.80 * 0.175 = 0.035.
								BigDecimal calc1 = schoolAllPgmStaff.divide(tblPgmStaff, 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(tblSchoolPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP));
								spt.setAllStaff(calc1.multiply(calc2).multiply(spt.getPgmStaff()));
							}
						} else {
							// A fixed school percent is divided by 100 and applied to the program
							// share.
							BigDecimal calc1 = prevSPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							BigDecimal calc2 = calc1.multiply(spt.getPgmStaff());
							spt.setAllStaff(calc2);
						}
						if (prevSPct.compareTo(BigDecimal.ZERO) == 0) {
							if (tblPgmSpace == 0) {
								spt.setAllSpace(BigDecimal.ZERO);
							} else {
								BigDecimal calc1 = new BigDecimal(schoolAllPgmSpace).divide(new BigDecimal(tblPgmSpace), 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(tblSchoolPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP));
								spt.setAllSpace(calc1.multiply(calc2).multiply(spt.getPgmSpace()));
							}
						} else {
							BigDecimal calc1 = prevSPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							BigDecimal calc2 = calc1.multiply(spt.getPgmSpace());
							spt.setAllSpace(calc2);
						}
						if (prevSPct.compareTo(BigDecimal.ZERO) == 0) {
							if (tblPgmFTE.compareTo(BigDecimal.ZERO) == 0) {
								spt.setAllFte(BigDecimal.ZERO);
							} else {
								BigDecimal calc1 = schoolAllPgmFTE.divide(tblPgmFTE, 8, BigDecimal.ROUND_HALF_UP);
								BigDecimal calc2 = BigDecimal.ONE.subtract(tblSchoolPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP));
								spt.setAllFte(calc1.multiply(calc2).multiply(spt.getPgmFte()));
							}
						} else {
							BigDecimal calc1 = prevSPct.divide(new BigDecimal(100), 8, BigDecimal.ROUND_HALF_UP);
							BigDecimal calc2 = calc1.multiply(spt.getPgmFte());
							spt.setAllFte(calc2);
						}
						spt.save();
						ctrWrite++;
					}
					lineMain.setDetailAdd(line);
				}
				reportData.add(lineMain);
			} 
		}
		if (breakLevel >= 2) {
			// Per-table counts roll into the request totals. processGroupChanges resets them only
			// after this call, so totals must run first.
			ctrReqWrite += ctrWrite;
			ctrReqError += ctrError;
		}
	}
	public void processGroupChanges(final int breakLevel, final SortBean rcd) {
		if (breakLevel >= 3) {
			prevYear = rcd.getFiscalYear();
			// A year change clears the request totals. Since the data holds one year, this happens
			// only on the priming call.
			ctrReqWrite = 0;
			ctrReqError = 0;
		}
		if (breakLevel >= 2) {
			ctrWrite = 0;
			ctrError = 0;
			prevFund = rcd.getFund();
			prevTable = rcd.getTable();
			prevTableOid = rcd.getTableOid();
			//Full Table Is Set For Table Line
			if (rcd.getPgmOid() == 0) {
				// Only the table line carries these sums, and sorting puts it first in its table.
				// If a program record opened the table, the previous table's values would stay in
				// place.
				tblPgmStaff = rcd.getStaff();
				tblPgmSpace = rcd.getSpace();
				tblPgmFTE = rcd.getStdt();
				tblSchoolPct = rcd.getSPct();
			}
		}
		if (breakLevel >= 1) {
			prevSchool = rcd.getSchool();
			prevSchoolOid = rcd.getSchoolOid();
			prevSPct = rcd.getSPct();
			schoolPgmStaff = new BigDecimal("0.000");
			schoolPgmSpace = 0;
			schoolPgmFTE = new BigDecimal("0.00");
			schoolAllPgmStaff = new BigDecimal("0.000");
			schoolAllPgmSpace = 0;
			schoolAllPgmFTE = new BigDecimal("0.00");
			schoolPgmPct = new BigDecimal("0.000");
			pgmTable = new LinkedList<PgmEntry>();
			lineMain = new ReportBean();
			lineMain.setFund(rcd.getFund());
			lineMain.setTable(rcd.getTable());
			CodeTable codeTable = CodeTable.load(rcd.getTableOid());
			if (codeTable != null)
				lineMain.setTableDescription(codeTable.getName());
			//Add Pct Column For School Line
			if(rcd.getSchoolOid() != 0) {
				lineMain.setSchool(rcd.getSchool());
				// The school percent is shown as a percent, as with the program lines.
				lineMain.setPct(rcd.getSPct());
				//Missing School Year Base Record
				Collection<AttributeBase> baseCollection = AttributeBase.loadAllAttributeBases(rcd.getFiscalYear(), rcd.getSchoolOid());
				// A school with no base attribute records for the year is flagged on its report
				// line.
				if (baseCollection.isEmpty()) {
					lineMain.setSchoolErr(true);
					lineMain.setErrMsg("* Error *");
				}
			}
		}
	}
	/**
	 * The TablePgm records of the requested year are read into the sort data set.
	 */
	public void loadTablePgm(final Collection<SortBean> data) {
		Database db = null;
		Result<TablePgm> result = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			result = db.queryObject(TablePgm.class, "where year = ? order by year, fund, TablePgm.table, school, pgm", rqtYear);
			int breakLevel = 0;
			boolean alpha = false;
			boolean baseMissing = false;
			Iterator iterator = result.iterator();  
			while(iterator.hasNext()) {   
				TablePgm work = (TablePgm)iterator.next();
				if (!alpha) {
					alpha = true;
					// Priming with level 99 fills the prev fields from the first record, so it
					// raises no break and no empty total.
					inputProcessGroupChanges(99, work);
				}
				breakLevel = inputCheckGroupBreak(work);
				if (breakLevel > 0) {
					// The old table's line is written before the change step resets the sums and
					// prev fields. Swapping the two calls would write the new table's values.
					inputProcessGroupTotals(breakLevel, data);
					inputProcessGroupChanges(breakLevel, work);
				}
				baseMissing = false;
				AttributeBase base = AttributeBase.load(work.getYear(), work.getSchool(), work.getPgm());
				// A missing base becomes an empty one so the record still sorts and totals. The
				// "E" flag marks it, and processGroupTotals counts it as an error.
				if (base == null) {
					base = new AttributeBase();
					baseMissing = true;
				}
				SortBean sort = new SortBean();
				sort.setFiscalYear(work.getYear());
				sort.setFund(work.getFund());
				sort.setTableOid(work.getTable());
				sort.setSchoolOid(work.getSchool());
				sort.setPgmOid(work.getPgm());
				sort.setPPct(work.getPercent());
				sort.setStaff(base.getStaff());
				sort.setSpace(base.getSpace());
				sort.setStdt(base.getStudent());
				// prevTableSchool is never null here. The level 99 change before the first record
				// loads it, and a missing TableSchool is replaced by an empty one.
				sort.setSPct(prevTableSchool.getPercent());
				// Only schools without a fixed percent add to the table sums, which later serve as
				// the divisor for their shares.
				if (sort.getSPct().compareTo(BigDecimal.ZERO) == 0) {
					tblPgmStaff = tblPgmStaff.add(base.getStaff());
					tblPgmSpace += base.getSpace();
					tblPgmFTE = tblPgmFTE.add(base.getStudent());
				}
				if(baseMissing) {
					sort.setError("E");
				}
				data.add(sort);
			}   
			if (alpha) {
				// The last table has no following break, so its table line is added here.
				inputProcessGroupTotals(99, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			try {
				//Closing the results now releases all statements relevant to the results before close is called
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param rcd The record
	 * @return The breakLevel
	 */
	private int inputCheckGroupBreak(final TablePgm rcd) {
		// No year level, since the query reads one year only. The highest level is 2, a new table
		// or fund.
		int level = 0;
		if (!prevYear.equals(rcd.getYear()) ||
			!prevFund.equals(rcd.getFund()) ||
			!prevTableOid.equals(rcd.getTable()) ||
			!prevSchoolOid.equals(rcd.getSchool())) {
			level += 1;
		}
		if (!prevYear.equals(rcd.getYear()) ||
			!prevFund.equals(rcd.getFund()) ||
			!prevTableOid.equals(rcd.getTable())) {
			level += 1;
		}
		return level;
	}

	/**
	 * Add the table total line (no school, no program).
	 * <P>
	 * @param breakLevel BreakLevel to print at
	 */
	private void inputProcessGroupTotals(final int breakLevel, final Collection<SortBean> data) {
		SortBean sort = null;
		if (breakLevel >= 2) {
			sort = new SortBean();
			sort.setFiscalYear(prevYear);
			sort.setFund(prevFund);
			sort.setTable(prevTable);
			// setTableOid replaces table with the loaded id, and setTable zeroes the oid, so this
			// order keeps both set.
			sort.setTableOid(prevTableOid);
			sort.setSchool("");
			sort.setSchoolOid(0);
			sort.setPgm("");
			sort.setPgmOid(0);
			sort.setStaff(tblPgmStaff);
			sort.setSpace(tblPgmSpace);
			sort.setStdt(tblPgmFTE);
			sort.setSPct(tblSchoolPct);
			sort.setPPct(BigDecimal.ZERO);
			data.add(sort);
		}
	}

	/**
	 * Initialize required values for new group.
	 */
	public void inputProcessGroupChanges(final int breakLevel, final TablePgm rcd) {
		if (breakLevel >= 2) {
			tblPgmStaff = BigDecimal.ZERO;
			tblPgmSpace = 0;
			tblPgmFTE = BigDecimal.ZERO;
			tblSchoolPct = BigDecimal.ZERO;
			prevYear = rcd.getYear();
			prevFund = rcd.getFund();
			prevTable = "";
			prevTableOid = rcd.getTable();
			CodeTable codeTable = CodeTable.load(rcd.getTable());
			if (codeTable != null) {
				prevTable = codeTable.getId();
			}
		}
		if (breakLevel >= 1) {
			prevSchool = "";
			prevSchoolOid = rcd.getSchool();
			School school = School.load(rcd.getSchool());
			if (school != null) {
				prevSchool = school.getId();
			}
			// tblSchoolPct sums the fixed percents of the table's schools. A school without a
			// TableSchool gets an empty one, which is not added.
			prevTableSchool = TableSchool.load(rcd.getYear(), rcd.getFund(), rcd.getTable(), rcd.getSchool());
			if (prevTableSchool == null) {
				prevTableSchool = new TableSchool();
			} else {
				//Add the school percent to the table total
				tblSchoolPct = tblSchoolPct.add(prevTableSchool.getPercent());
			}
		}
	}

}
