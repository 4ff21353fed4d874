/*
 * Stand-in for the ejp persistence API, which no reachable registry serves: only the members that
 * this application calls, doing real JDBC work.
 */
package ejp;

import java.util.Iterator;
import java.util.LinkedList;

/** The rows of a query, each already loaded into an object of the queried class. */
public class Result<T> implements Iterable<T>, Iterator<T> {
	private LinkedList<T> rows;

	Result(LinkedList<T> rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return !rows.isEmpty();
	}

	public T next() {
		return rows.removeFirst();
	}

	public Iterator<T> iterator() {
		return this;
	}

	public void close() {
		rows.clear();
	}
}
