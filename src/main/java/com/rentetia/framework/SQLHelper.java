package com.rentetia.framework;

import ejp.Database;

import java.sql.ResultSet;

public class SQLHelper {

	/**
	 * Number of rows in the table, or 0 on any error.
	 */
	public static int getCount(String table) {
		int count = 0;
		try {
			Database db = DataBaseUtil.getDBManager().getDatabase();
			ResultSet result = db.getConnection().createStatement().executeQuery("select count(*) from `" + table + "`");
			if (result.next()) {
				count = result.getInt(1);
			}
			db.close();
		}
		catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		}
		return count;
	}
}
