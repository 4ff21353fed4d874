/*
 * Builds one square-footage record from a single fixed-width text line by cutting out a class id
 * and a square-foot count. The getters then slice that class id into fixed-position segments.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class FishDOE {
	public static String tableName = "n/a";
	
	private String classIdNbr;
	private Integer sqFt;
	
	// Parses a fixed-width record: class id at columns 6-27, square feet at 92-98
	public FishDOE(String rcd) {
		try {
			// Lines of 98 characters or fewer get a placeholder id and 0 square feet, so the
			// segment getters still have at least 21 characters to slice.
			if (rcd.length() > 98) {
				this.setClassIdNbr(rcd.substring(6, 27));
				this.setSqFt(rcd.substring(92, 98));
            } else {
                this.setClassIdNbr("ERROR                   ");
                this.setSqFt("0");
            }
			
		} catch (Exception e) {
			// If the record is null, the exception is printed and both fields stay null, so later
			// getters or `toString` see nulls.
			System.out.println("***Error:" + e.toString());
		}
	}

	public String getClassIdNbr() {
		return classIdNbr;
	}

	public void setClassIdNbr(String classIdNbr) {
		this.classIdNbr = classIdNbr;
	}
	
	public Integer getSqFt() {
		return sqFt;
	}

	public void setSqFt(Integer sqFt) {
		this.sqFt = sqFt;
	}
	
	public void setSqFt(String stringSqFt) {
		if (EditHelper.ifInteger(stringSqFt)) {
			this.sqFt = EditHelper.convertInteger(stringSqFt);
		} else {
			this.sqFt = 0;
		}
	}
	
	/**
	 * The segments are 0–5, 5–6, 6–11, 11–16 and 16–21. Together they cover exactly the 21
	 * characters taken by `substring(6, 27)`.
	 */
	public String getFacility() {
		return this.classIdNbr.substring(0, 5);
	}
	
	public String getFacilitySuffix() {
		return this.classIdNbr.substring(5, 6);
	}
	
	public String getParcel() {
		return this.classIdNbr.substring(6, 11);
	}
	
	public String getBuilding() {
		return this.classIdNbr.substring(11, 16);
	}
	
	public String getRoom() {
		return this.classIdNbr.substring(16, 21);
	}
	
	
	@Override
	public String toString() {
		// The trailing newline lets records be concatenated one per line.
		return this.classIdNbr + " " + this.sqFt + "\n";
	}
	
	
}
