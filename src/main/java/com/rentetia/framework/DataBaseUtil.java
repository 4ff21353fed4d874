/*
 * Holds one application-wide DatabaseManager in a static field. createDBManager builds it from the
 * Properties settings and closeDBManager shuts it. getDBManager returns null until createDBManager
 * has run.
 */
package com.rentetia.framework;

import ejp.Database;
import ejp.DatabaseManager;

public class DataBaseUtil {
	
	private static DatabaseManager dbm;
	
	public DataBaseUtil(){
		super();
	}

	public static void createDBManager() {
		try {
			System.out.println("Opening database manager.....");
			dbm = DatabaseManager.getDatabaseManager(Properties.dbName, Properties.poolSize, Properties.driver, Properties.dsn, Properties.userId, Properties.password); 
		} 
		catch (Exception e) {
			System.out.println("Error: " + e.toString()  + " "  + e.getMessage());
			// The failure is rethrown unchecked with its cause attached, so the caller learns that
			// no manager exists.
			throw new IllegalStateException("Could not create database manager", e);
		}
	}

	public static void closeDBManager() {
		try {
			System.out.println("Closing database manager.....");
			// If this is called before createDBManager, dbm is null and the resulting exception is
			// only printed.
			dbm.close();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString()  + " "  + e.getMessage());
		}
		
	}
	
	public static DatabaseManager getDBManager() {
		return dbm;
	}

	/** Closes a database taken from the manager, if one was taken; a close error is only printed. */
	public static void closeDatabase(Database db) {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				System.out.println("Error: " + e.toString() + " " + e.getMessage());
			}
		}
	}

}
