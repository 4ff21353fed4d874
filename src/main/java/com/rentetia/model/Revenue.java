/*
 * Parses one 84-character fixed-width text record into a district code, a school code, a card code
 * and seven pairs of three-character program code and eight-character revenue amount. The
 * constructor slices the line at fixed offsets and passes each piece to a setter. Revenue slices
 * go through the String overloads, which turn text that EditHelper does not accept as an integer
 * into 0. Parsing stops at the first slice that fails, so a short line leaves the later fields at
 * their defaults.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class Revenue {
	public static String tableName = "n/a";
	
	/**
	 * All fields start as empty text or 0, so any field the constructor never reaches reads back
	 * as that default rather than null.
	 */
	private String dist = "";
	private String school = "";
	private String card = "";
	private String pgm1 = "";
	private Integer revenue1 = 0;
	private String pgm2 = "";
	private Integer revenue2 = 0;
	private String pgm3 = "";
	private Integer revenue3 = 0;
	private String pgm4 = "";
	private Integer revenue4 = 0;
	private String pgm5 = "";
	private Integer revenue5 = 0;
	private String pgm6 = "";
	private Integer revenue6 = 0;
	private String pgm7 = "";
	private Integer revenue7 = 0;

	/**
	 * The layout is 0–2 district, 2–6 school and 6–7 card. From index 7, each program takes 3
	 * characters and its revenue the next 8, an 11-character stride, so pair 7 starts at 7+6×11=73
	 * and ends at 84. For a 50-character line, everything through pgm4 is set, then
	 * substring(43,51) throws, and revenue4 to revenue7 and pgm5 to pgm7 keep their defaults.
	 */
	public Revenue(String line) {
		try {
			setDist(line.substring(0,2));
			setSchool(line.substring(2,6));
			setCard(line.substring(6,7));
			setPgm1(line.substring(7,10));
			setRevenue1(line.substring(10,18));
			setPgm2(line.substring(18,21));
			setRevenue2(line.substring(21,29));
			setPgm3(line.substring(29,32));
			setRevenue3(line.substring(32,40));
			setPgm4(line.substring(40,43));
			setRevenue4(line.substring(43,51));
			setPgm5(line.substring(51,54));
			setRevenue5(line.substring(54,62));
			setPgm6(line.substring(62,65));
			setRevenue6(line.substring(65,73));
			setPgm7(line.substring(73,76));
			setRevenue7(line.substring(76,84));
		}
		catch (Exception e) {
			// The failure is only printed; the caller still gets a partly filled object and cannot
			// tell it apart from a complete one.
			System.out.println("***Error:" + e.toString());
		}
	}

	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}

	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}

	public String getPgm1() {
		return pgm1;
	}
	public void setPgm1(String pgm1) {
		this.pgm1 = pgm1;
	}

	public Integer getRevenue1() {
		return revenue1;
	}
	public void setRevenue1(Integer revenue1) {
		this.revenue1 = revenue1;
	}
	/**
	 * The constructor uses this overload for the 8-character slices: text EditHelper accepts as an
	 * integer is converted, and anything else becomes 0 instead of throwing.
	 */
	public void setRevenue1(String csvRevenue1) {
		if (EditHelper.ifInteger(csvRevenue1)) {
			this.revenue1 = EditHelper.convertInteger(csvRevenue1);
		}
		else {
			this.revenue1 = 0;
		}
	}

	public String getPgm2() {
		return pgm2;
	}
	public void setPgm2(String pgm2) {
		this.pgm2 = pgm2;
	}

	public Integer getRevenue2() {
		return revenue2;
	}
	public void setRevenue2(Integer revenue2) {
		this.revenue2 = revenue2;
	}
	/**
	 * Same rule as setRevenue1(String): unaccepted text yields 0, so a malformed amount cannot be
	 * told apart from a real zero.
	 */
	public void setRevenue2(String csvRevenue2) {
		if (EditHelper.ifInteger(csvRevenue2)) {
			this.revenue2 = EditHelper.convertInteger(csvRevenue2);
		}
		else {
			this.revenue2 = 0;
		}
	}

	public String getPgm3() {
		return pgm3;
	}
	public void setPgm3(String pgm3) {
		this.pgm3 = pgm3;
	}

	public Integer getRevenue3() {
		return revenue3;
	}
	public void setRevenue3(Integer revenue3) {
		this.revenue3 = revenue3;
	}
	public void setRevenue3(String csvRevenue3) {
		if (EditHelper.ifInteger(csvRevenue3)) {
			this.revenue3 = EditHelper.convertInteger(csvRevenue3);
		}
		else {
			this.revenue3 = 0;
		}
	}

	public String getPgm4() {
		return pgm4;
	}
	public void setPgm4(String pgm4) {
		this.pgm4 = pgm4;
	}

	public Integer getRevenue4() {
		return revenue4;
	}
	public void setRevenue4(Integer revenue4) {
		this.revenue4 = revenue4;
	}
	public void setRevenue4(String csvRevenue4) {
		if (EditHelper.ifInteger(csvRevenue4)) {
			this.revenue4 = EditHelper.convertInteger(csvRevenue4);
		}
		else {
			this.revenue4 = 0;
		}
	}

	public String getPgm5() {
		return pgm5;
	}
	public void setPgm5(String pgm5) {
		this.pgm5 = pgm5;
	}

	public Integer getRevenue5() {
		return revenue5;
	}
	public void setRevenue5(Integer revenue5) {
		this.revenue5 = revenue5;
	}
	public void setRevenue5(String csvRevenue5) {
		if (EditHelper.ifInteger(csvRevenue5)) {
			this.revenue5 = EditHelper.convertInteger(csvRevenue5);
		}
		else {
			this.revenue5 = 0;
		}
	}

	public String getPgm6() {
		return pgm6;
	}
	public void setPgm6(String pgm6) {
		this.pgm6 = pgm6;
	}

	public Integer getRevenue6() {
		return revenue6;
	}
	public void setRevenue6(Integer revenue6) {
		this.revenue6 = revenue6;
	}
	public void setRevenue6(String csvRevenue6) {
		if (EditHelper.ifInteger(csvRevenue6)) {
			this.revenue6 = EditHelper.convertInteger(csvRevenue6);
		}
		else {
			this.revenue6 = 0;
		}
	}

	public String getPgm7() {
		return pgm7;
	}
	public void setPgm7(String pgm7) {
		this.pgm7 = pgm7;
	}
	
	public Integer getRevenue7() {
		return revenue7;
	}
	public void setRevenue7(Integer revenue7) {
		this.revenue7 = revenue7;
	}
	public void setRevenue7(String csvRevenue7) {
		if (EditHelper.ifInteger(csvRevenue7)) {
			this.revenue7 = EditHelper.convertInteger(csvRevenue7);
		}
		else {
			this.revenue7 = 0;
		}
	}

}
