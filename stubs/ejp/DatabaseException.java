/*
 * Stand-in for the ejp persistence API, which no reachable registry serves: only the members that
 * this application calls, doing real JDBC work.
 */
package ejp;

public class DatabaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
