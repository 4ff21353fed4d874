/*
 * Checks that a parsed CSV line has the expected column count, and joins a line's fields into one
 * printable string.
 */
package com.rentetia.framework;

public class CSVEdit {

	private int columns = 0;
	private String error = "";
	
	public CSVEdit(int nbrColumns) {
		columns = nbrColumns;
	}
	
	public boolean error(String[] line) {
		// The message is reset on every call, so getError reflects only the latest line checked.
		error = "";
		if (line.length != columns) {
			error = "Should have " + columns + " columns, not " + line.length;
		}
		if (error.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getError() {
		return error;
	}
	
	public static String printCSVString(String [] line) {
		return printCSVString(line, -1);
	}
	
	public static String printCSVString(String [] line, int sizeMax) {
		StringBuffer raw = new StringBuffer();
		for (int i=0; i<line.length; i++) {
			raw.append(line[i]);
			if (i<line.length-1) {
				raw.append(", ");
			}
		}
		// For example {"a","b"} gives "a, b", and sizeMax 3 cuts it to "a, "; zero or a negative
		// size keeps the whole text.
		if (sizeMax > 0 && raw.length() > sizeMax) {
			return raw.substring(0, sizeMax);
		} else {
			return raw.toString();
		}
	}
}
