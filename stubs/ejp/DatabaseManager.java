/*
 * Stand-in for the ejp persistence API, which no reachable registry serves: only the members that
 * this application calls, doing real JDBC work.
 */
package ejp;

import java.sql.DriverManager;

public class DatabaseManager {
	private String dsn;
	private String user;
	private String password;

	private DatabaseManager(String dsn, String user, String password) {
		this.dsn = dsn;
		this.user = user;
		this.password = password;
	}

	public static DatabaseManager getDatabaseManager(String name, int poolSize, String driver, String dsn,
			String user, String password) throws DatabaseException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new DatabaseException(e);
		}
		return new DatabaseManager(dsn, user, password);
	}

	public Database getDatabase() throws DatabaseException {
		try {
			return new Database(DriverManager.getConnection(dsn, user, password));
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	public void close() {
	}
}
