/*
 * Parses and formats form text as numbers and dates. The if* methods report whether text converts,
 * and the convert* methods return the value or a fallback: zero for numbers, null for dates. The
 * format* methods build a DecimalFormat pattern for display. Integer and long parsing first drops
 * commas, so grouped input such as "1,234" is accepted.
 */
package com.rentetia.framework;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditHelper {
	
	public static String stripInteger(String input) {

			// The array starts as spaces and each non-comma character is copied forward, so trim
			// drops the unused tail. For "1,234" the array holds "1234 " and "1234" is returned,
			// and outer blanks in the input are trimmed too.
			char[] output = new char[input.length()];
			for (int i=0; i<input.length();i++) {
				output[i] = ' ';
			}
			int o = 0;
			for (int i=0; i<input.length();i++) {
				if (input.charAt(i) != ',') {
					output[o] = input.charAt(i);
					o++;
				} 
			}	
			return new String(output).trim();
	}

	public static boolean ifInteger(String str) {
		if (str == null) {return false;}
		try {
			Integer.valueOf(stripInteger(str));
			return true;
		} catch (NumberFormatException e)  {
			return false;
		}
	}

	public static Integer convertInteger(String str) {
		// Null, non-numeric and out-of-range text such as "3000000000" all return 0, so callers
		// cannot tell bad input from a real zero.
		if (str == null) {return Integer.parseInt("0");}
		try {
			return Integer.parseInt(stripInteger(str));
		} catch (NumberFormatException e)  {
			return Integer.parseInt("0");
		}
	}

	public static String formatInteger( Integer number, Integer size) {
		NumberFormat intFormat;
		// Sizes 2 to 5 pad with leading zeros, so 7 with size 3 gives "007". Size 11 uses a wider
		// grouped pattern, and any other size gives comma grouping such as "1,234".
		if (size == 9) {
			intFormat = new DecimalFormat("###,###,###");
		}
		if (size == 11) {
			intFormat = new DecimalFormat("##,###,###,###");
		} else if (size == 2) {
			intFormat = new DecimalFormat("00");
		} else if (size == 3) {
			intFormat = new DecimalFormat("000");
		} else if (size == 4) {
			intFormat = new DecimalFormat("0000");
		} else if (size == 5) {
			intFormat = new DecimalFormat("00000");
		} else {
			intFormat = new DecimalFormat("###,###,###");
		}
		return intFormat.format(number);
	}
	
	public static String formatInteger(Integer number, String formatCode) {
		NumberFormat intFormat;
		// Code "09" pads to nine digits, so 42 gives "000000042"; any other code gives comma
		// grouping.
		if (formatCode.equals("09")) {
			intFormat = new DecimalFormat("000000000");
		} else {
			intFormat = new DecimalFormat("###,###,###");
		}
		return intFormat.format(number);
	}

	public static boolean ifLong(String str) {
		if (str == null) {return false;}
		try {
			Long.valueOf(stripInteger(str));
			return true;
		} catch (NumberFormatException e)  {
			return false;
		}
	}

	public static Long convertLong(String str) {
		if (str == null) {return Long.valueOf("0");}
		try {
			return Long.valueOf(stripInteger(str));
		} catch (NumberFormatException e)  {
			return Long.valueOf("0");
		}
	}

	/**
	 * Uses the same patterns as formatInteger, except that size 3 has no zero-padded case and
	 * falls to comma grouping.
	 */
	public static String formatLong( Long number, Integer size) {
		NumberFormat intFormat;
		if (size == 9) {
			intFormat = new DecimalFormat("###,###,###");
		}
		if (size == 11) {
			intFormat = new DecimalFormat("##,###,###,###");
		} else if (size == 2) {
			intFormat = new DecimalFormat("00");
		} else if (size == 4) {
			intFormat = new DecimalFormat("0000");
		} else if (size == 5) {
			intFormat = new DecimalFormat("00000");
		} else {
			intFormat = new DecimalFormat("###,###,###");
		}
		return intFormat.format(number);
	}
	
	public static String formatLong(Long number, String formatCode) {
		NumberFormat intFormat;
		if (formatCode.equals("09")) {
			intFormat = new DecimalFormat("000000000");
		} else {
			intFormat = new DecimalFormat("###,###,###");
		}
		return intFormat.format(number);
	}
	
	public static boolean ifBigDecimal(String str) {
		if (str == null) {return false;}
		try {
			// No commas are stripped here, so "1,234.5" is rejected while "1234.5" passes.
			new BigDecimal(str);
			return true;
		} catch (NumberFormatException e)  {
			return false;
		}
	}
	
	public static BigDecimal convertBigDecimal(String str) {
		if (str == null) {return new BigDecimal("0");}
		try {
			BigDecimal testBigDecimal = new BigDecimal(str);
			return testBigDecimal;
		} catch (NumberFormatException e)  {
			return new BigDecimal("0");
		}
	}
	
	public static String formatBigDecimal(BigDecimal number, int size, int decimal) {
		StringBuffer stringFormat = new StringBuffer();
		// Appends one '#' per integer digit, with a comma before each group of three counted from
		// the right, then one '0' per decimal place. Size 7 with decimal 2 gives "##,###.00", so
		// 1234.5 prints as "1,234.50".
		int left = size - decimal;
		for (int x=left; x>0; x--) {
			if (x !=left ) {
				if (x % 3 == 0) {
					stringFormat.append(",");
				}
			}
			stringFormat.append("#");
		}
		if (decimal > 0) {
			stringFormat.append(".");
			for (int x=0; x<decimal; x++) {
				stringFormat.append("0");
			}
		}
		NumberFormat nbrFormat = new DecimalFormat(stringFormat.toString());
		return nbrFormat.format(number);
	}
	
	public static boolean ifDate(String str) {
		if (str == null) {return false;}
		try {
			SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
			// Strict parsing rejects impossible dates such as day 30 of February instead of
			// rolling them into March.
			sdfInput.setLenient(false);
			java.util.Date chkUtilDate = sdfInput.parse(str);
			SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");
			String chkTxtDate = sdfOutput.format(chkUtilDate);
			java.sql.Date.valueOf(chkTxtDate);
			return true;
		} catch (Exception e) {return false;}
	}

	public static java.sql.Date convertDate(String str) {
		// Parsing runs only after ifDate accepts the text, so this re-parse sees only valid dates;
		// null or bad text returns null.
		if (ifDate(str)) {
			try {
				SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
				java.util.Date chkUtilDate = sdfInput.parse(str);
				SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");
				String chkTxtDate = sdfOutput.format(chkUtilDate);
				java.sql.Date chkSqlDate = java.sql.Date.valueOf(chkTxtDate);
				return chkSqlDate;
			} catch (Exception e) {return null;}
		} else {
			return null;
		}
	}

    public static java.sql.Date systemDate() {
    	Calendar cal = Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
     	// Formatting to yyyy-MM-dd and reading the text back drops the time of day.
     	java.sql.Date chkSqlDate = java.sql.Date.valueOf(sdf.format(cal.getTime()));
     	return chkSqlDate;
    }
    
    public static java.sql.Time systemTime() {
    	Calendar cal = Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");	
    	java.sql.Time chkSqlTime = java.sql.Time.valueOf(sdf.format(cal.getTime()));
     	return chkSqlTime;
    }

}
