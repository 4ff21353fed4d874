/*
 * Reports which database tables still hold a reference to a given master record, so a caller can
 * tell whether removing that record would leave orphaned rows. orphanCheck chooses a fixed list of
 * referencing tables from the master table name. It calls the matching private search method once
 * per listed table and joins the names of tables that matched into a comma-separated string. Each
 * search opens its own JDBC connection from the static settings in Properties, runs one "limit 1"
 * query and returns true on any row or on any error, so a failed lookup counts as a reference. An
 * unrecognised master table name yields a marker text instead of a table list.
 */
package com.rentetia.framework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OrphanCheck {
	
	/**
	 * Check if the table master record is used elsewhere in the database
	 * @param tableName as database table name
	 * @param oid as primary key of the table record
	 * @return String#length > 0 is used elsewhere in the database
	 */
	public static String orphanCheck(String tableName, Integer oid) {
		// Stays empty when no listed table matches; for example, hits in CostData and StaffData
		// produce "CostData, StaffData".
		String results = "";
		// The name comparison is case-sensitive, so "school" does not match here and falls through
		// to the marker text at the end.
		if (tableName.equals("School")) {
			String[] tablesUsed ={"AttributeBase",
					"CharterFte", "CostData", "PercentTable", "ReportWork",
					"SatsyBase", "StaffData","TablePgm","TableSchool"};
			for (int i=0; i< tablesUsed.length; i++) {
				if (searchSchool(tablesUsed[i], oid)) {
					// The first hit is stored without a separator, so the list never starts with
					// ", ".
					if (results.isEmpty()) {
						results = tablesUsed[i];
					} else {
						results = results + ", " + tablesUsed[i];
					}
				}
			}
			return results;
		}
		// This list is the School list without AttributeBase and CharterFte.
		if (tableName.equals("CodeTable")) {
			String[] tablesUsed ={"CostData",
					"PercentTable", "ReportWork",
					"SatsyBase", "StaffData","TablePgm","TableSchool"};
			for (int i=0; i< tablesUsed.length; i++) {
				if (searchCodeTable(tablesUsed[i], oid)) {
					if (results.isEmpty()) {
						results = tablesUsed[i];
					} else {
						results = results + ", " + tablesUsed[i];
					}
				}
			}
			return results;
		}
		// Unlike the School list, this one checks SatsyPgm rather than SatsyBase and leaves out
		// TableSchool.
		if (tableName.equals("FEFP")) {
			String[] tablesUsed ={"AttributeBase",
					"CharterFte", "CostData", "PercentTable", "ReportWork",
					"SatsyPgm", "StaffData","TablePgm"};
			for (int i=0; i< tablesUsed.length; i++) {
				if (searchFEFP(tablesUsed[i], oid)) {
					if (results.isEmpty()) {
						results = tablesUsed[i];
					} else {
						results = results + ", " + tablesUsed[i];
					}
				}
			}
			return results;
		}
		if (tableName.equals("ReportSequence")) {
			// FEFP is the only table searched here, so the result is either "FEFP" or empty.
			String[] tablesUsed ={"FEFP"}; 
			for (int i=0; i< tablesUsed.length; i++) {
				if (searchReportSeq(tablesUsed[i], oid)) {
					if (results.isEmpty()) {
						results = tablesUsed[i];
					} else {
						results = results + ", " + tablesUsed[i];
					}
				}
			}
			return results;
		}
		//table not part of this class
		results = "*Table doesn't exist in OrphanCheck*";
		return results;
	}
	/**
	 * Search a table for references to a School record
	 * @param tableName - as database table name
	 * @param schoolOid - Oid of School table
	 * @return trueFalse->true = record is used (or the search failed).
	 */
	private static boolean searchSchool(String tableName, Integer schoolOid) {
		// Stays false unless the query returns a row or one of the catch blocks below sets it.
		boolean results = false;
		try {
			// Loads the driver class named in Properties before every connection; if the class is
			// missing, the generic Exception branch runs and the record counts as used.
			Class.forName(Properties.driver);
			// Each call opens a fresh connection, so one School check opens up to nine connections
			// one after another.
			try (Connection conn = DriverManager.getConnection(Properties.dsn, 
					Properties.userId, Properties.password);
					Statement stmt = conn.createStatement()) {
			String sql;
			// SatsyWork names its school column school_Id, and every other table uses school; for
			// example, StaffData and oid 42 give "SELECT oid from StaffData where school = 42
			// limit 1".
			if (tableName.equalsIgnoreCase("SatsyWork")) {
				sql = new StringBuilder()
				.append("SELECT oid from ")
				.append(tableName)
				.append(" where school_Id = ")
				.append(schoolOid)
				.append(" limit 1").toString();
			} else {
				sql = new StringBuilder()
				.append("SELECT oid from ")
				.append(tableName)
				.append(" where school = ")
				.append(schoolOid)
				.append(" limit 1").toString();
			}
			// With limit 1 there is at most one row, so the loop only records whether any row
			// exists.
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				results = true;
			}
			rs.close();
			stmt.close();
			conn.close();
			return results;
			}
		} catch (SQLException e) {
			// Diagnostics go to standard output only; the caller sees just the boolean result.
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLException: ")
			.append(e.getMessage())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLState:     ")
			.append(e.getSQLState())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>VendorError:  ")
			.append(e.getErrorCode())
			.toString());
			// A failed query counts as "used", so a record is never reported free when the check
			// could not run.
			results = true;
		} catch (Exception e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>Error: ")
			.append(e.toString())
			.append(" ")
			.append(e.getMessage())
			.toString());
			results = true;
		}
		return results;
	}
	
	/**
	 * Search a table for references to a CodeTable record
	 * @param tableName - as database table name
	 * @param codeTableOid - Oid of CodeTable table
	 * @return trueFalse->true = record is used (or the search failed).
	 */
	private static boolean searchCodeTable(String tableName, Integer codeTableOid) {
		// Set true only by a matching row or by one of the error branches below.
		boolean results = false;
		try {
			Class.forName(Properties.driver);
			try (Connection conn = DriverManager.getConnection(Properties.dsn, 
					Properties.userId, Properties.password);
					Statement stmt = conn.createStatement()) {
			String sql;
			// CostData and ReportWork keep the code table reference in tableNbr; the other tables
			// keep it in a column named table.
			if (tableName.equalsIgnoreCase("CostData") ||
					tableName.equalsIgnoreCase("ReportWork")) {
				sql = new StringBuilder()
				.append("SELECT oid from ")
				.append(tableName)
				.append(" where tableNbr = ")
				.append(codeTableOid)
				.append(" limit 1").toString();
			} else {
				// Gives, for example, "SELECT oid from TablePgm where TablePgm.table = 7 limit 1";
				// prefixing the table name lets MySQL accept the reserved word table as a column
				// name.
				sql = new StringBuilder()
				.append("SELECT oid from ")
				.append(tableName)
				.append(" where ")
				.append(tableName)
				.append(".table = ")
				.append(codeTableOid)
				.append(" limit 1").toString();
			}
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				results = true;
			}
			rs.close();
			stmt.close();
			conn.close();
			return results;
			}
		} catch (SQLException e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLException: ")
			.append(e.getMessage())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLState:     ")
			.append(e.getSQLState())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>VendorError:  ")
			.append(e.getErrorCode())
			.toString());
			// As in searchSchool, any SQL failure counts as a reference.
			results = true;
		} catch (Exception e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>Error: ")
			.append(e.toString())
			.append(" ")
			.append(e.getMessage())
			.toString());
			results = true;
		}
		return results;
	}
	
	/**
	 * Search a table for references to a FEFP record
	 * @param tableName - as database table name
	 * @param fefpOid - Oid of fefp table
	 * @return trueFalse->true = record is used (or the search failed).
	 */
	private static boolean searchFEFP(String tableName, Integer fefpOid) {
		// Set true only by a matching row or by one of the error branches below.
		boolean results = false;
		try {
			Class.forName(Properties.driver);
			try (Connection conn = DriverManager.getConnection(Properties.dsn, 
					Properties.userId, Properties.password);
					Statement stmt = conn.createStatement()) {
			String sql;
			// Every table checked for FEFP stores the reference in column pgm; for example,
			// CostData and oid 3 give "SELECT oid from CostData where pgm = 3 limit 1".
			sql = new StringBuilder()
			.append("SELECT oid from ")
			.append(tableName)
			.append(" where pgm = ")
			.append(fefpOid)
			.append(" limit 1").toString();

			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				results = true;
			}
			rs.close();
			stmt.close();
			conn.close();
			return results;
			}
		} catch (SQLException e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLException: ")
			.append(e.getMessage())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLState:     ")
			.append(e.getSQLState())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>VendorError:  ")
			.append(e.getErrorCode())
			.toString());
			// Any SQL failure counts as a reference.
			results = true;
		} catch (Exception e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>Error: ")
			.append(e.toString())
			.append(" ")
			.append(e.getMessage())
			.toString());
			results = true;
		}
		return results;
	}
	
	/**
	 * Search a table for references to a ReportSequence record
	 * @param tableName - as database table name
	 * @param reportSeqOid - Oid of ReportSequence table
	 * @return trueFalse->true = record is used (or the search failed).
	 */
	private static boolean searchReportSeq(String tableName, Integer reportSeqOid) {
		// Set true only by a matching row or by one of the error branches below.
		boolean results = false;
		try {
			Class.forName(Properties.driver);
			try (Connection conn = DriverManager.getConnection(Properties.dsn, 
					Properties.userId, Properties.password);
					Statement stmt = conn.createStatement()) {
			String sql;
			// The FEFP table points to a report sequence through report_seq_oid.
			sql = new StringBuilder()
			.append("SELECT oid from ")
			.append(tableName)
			.append(" where report_seq_oid = ")
			.append(reportSeqOid)
			.append(" limit 1").toString();

			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				results = true;
			}
			rs.close();
			stmt.close();
			conn.close();
			return results;
			}
		} catch (SQLException e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLException: ")
			.append(e.getMessage())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>SQLState:     ")
			.append(e.getSQLState())
			.toString());
			System.out.println(new StringBuilder()
			.append("OrphanCheck>VendorError:  ")
			.append(e.getErrorCode())
			.toString());
			results = true;
		} catch (Exception e) {
			System.out.println(new StringBuilder()
			.append("OrphanCheck>Error: ")
			.append(e.toString())
			.append(" ")
			.append(e.getMessage())
			.toString());
			// Any failure, including a missing driver, marks the record as referenced.
			results = true;
		}
		return results;
	}
}
