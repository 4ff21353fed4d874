package com.rentetia.framework;

import com.rentetia.model.ReportLog;

import java.text.SimpleDateFormat;

public class Timer {

	/**
	 * Time of day of a clock reading, such as "14:05:09.120".
	 */
	public static String printTime(long time) {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date(time));
	}

	/**
	 * Time between two clock readings, such as "0:01:05.250".
	 */
	public static String printDiffTime(long start, long end) {
		long diff = end - start;
		return String.format("%d:%02d:%02d.%03d", diff / 3600000, diff / 60000 % 60, diff / 1000 % 60, diff % 1000);
	}

	/**
	 * Run time of the newest completed run of the report class, from its log's created and status
	 * stamps. "" when it never completed.
	 */
	public static String printRunTime(String name) {
		ReportLog log = ReportLog.loadFirstClassName(name);
		if (log == null || log.getCreatedDate() == null || log.getStatusDate() == null) {
			return "";
		}
		long start = log.getCreatedDate().getTime() + log.getCreatedTime().getTime();
		long end = log.getStatusDate().getTime() + log.getStatusTime().getTime();
		return printDiffTime(start, end);
	}
}
