package com.rentetia.framework;

public class StringUtil {

	/**
	 * Cuts the text to at most max characters. Null becomes "".
	 */
	public static String truncate(String text, int max) {
		if (text == null) {
			return "";
		}
		if (text.length() > max) {
			return text.substring(0, max);
		}
		return text;
	}
}
