/*
 * Counts the rows of one table through a pooled database connection. It returns 0 both for an
 * empty table and for any failure, so callers cannot tell the two apart.
 */
package com.rentetia.framework;

import ejp.Database;

import java.sql.ResultSet;

public class SQLHelper {

	/**
	 * Number of rows in the table, or 0 on any error.
	 */
	public static int getCount(String table) {
		int count = 0;
		Database db = null;
		try {
			db = DataBaseUtil.getDBManager().getDatabase();
			ResultSet result = db.getConnection().createStatement().executeQuery("select count(*) from `" + table + "`");
			if (result.next()) {
				count = result.getInt(1);
			}
		}
		catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		}
		finally {
			// db stays null if getting the database failed, so only a database that was opened is
			// closed.
			if (db != null) {
				try {
					db.close();
				}
				catch (Exception e) {
					System.out.println("Error: " + e.toString() + " " + e.getMessage());
				}
			}
		}
		return count;
	}
}
