/*
 * Holds one row of cost data, keyed by the dist, school and pgm codes plus a one-letter type, and
 * renders it through toString as a 110-character fixed-width export line. Callers fill the fields
 * through the setters or the copy constructor, often deriving the type letter with setType(fund,
 * school). The reconRecord flag then picks one of two layouts. The regular layout holds the codes,
 * amount1 to amount8 and the staff figure. The recon layout holds dist, fund and amount1 to
 * amount11. Both layouts pad numbers with the private helpers amountChar and formatBigDecimal,
 * which build zero-filled DecimalFormat patterns and return the characters for toString to copy
 * column by column.
 */
package com.rentetia.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ExportCost {

	public static String tableName = "n/a";
	
	/**
	 * Defaults are blanks of exactly the width toString reads, so an unset code still fills its
	 * columns. A shorter value makes the charAt calls in toString throw
	 * StringIndexOutOfBoundsException.
	 */
	private String dist = "  "; 		// 1-2			C2
	private String school = "    ";		// 3-6			C4
	private String pgm = "   ";		// 7-9			C3
	private String type = " ";		// 10			C1
	private Long amount1 = 0L;		// 11-19		N9
	private Long amount2 = 0L;		// 20-28		N9
	private Long amount3 = 0L;		// 29-37		N9
	private Long amount4 = 0L;		// 38-46		N9
	private Long amount5 = 0L;		// 47-55		N9
	private Long amount6 = 0L;		// 56-64		N9
	private Long amount7 = 0L;		// 65-73		N9
	private Long amount8 = 0L;		// 74-82		N9
	/**
	 * amount9 to amount11 appear only in the recon layout of toString, where amount9 takes 11
	 * characters instead of 9.
	 */
	private Long amount9 = 0L;
	private Long amount10 = 0L;
	private Long amount11 = 0L;
	private Long amount12 = 0L;
	
	/**
	 * Rendered as four integer and three decimal digits with the separator dropped, so the seven
	 * columns only line up for values from 0 to 9999.999. A minus sign or a fifth integer digit
	 * shifts every character.
	 */
	private BigDecimal staff = BigDecimal.ZERO; 		// 83 - 89 N7

	/**
	 * Chooses the toString layout. Because it is a Boolean, a null set here makes the == false
	 * test throw NullPointerException on unboxing.
	 */
	private Boolean reconRecord = false;

	/**
	 * Read only by the recon layout, which takes its first character, so it must be non-empty
	 * before a recon record is rendered. setType(fund, school) neither reads nor changes this
	 * field.
	 */
	private String fund = ""; 
		

	/**
	 * Copies every field and shares the same String, Long and BigDecimal objects. These are
	 * immutable, so later setter calls on either object leave the other unchanged.
	 */
	public ExportCost(ExportCost old) {
		this.dist = old.getDist();
		this.school=old.getSchool();
		this.pgm=old.getPgm();
		this.type=old.getType();
		this.amount1=old.getAmount1();
		this.amount2=old.getAmount2();
		this.amount3=old.getAmount3();
		this.amount4=old.getAmount4();
		this.amount5=old.getAmount5();
		this.amount6=old.getAmount6();
		this.amount7=old.getAmount7();
		this.amount8=old.getAmount8();
		this.amount9=old.getAmount9();
		this.amount10=old.getAmount10();
		this.amount11=old.getAmount11();
		this.amount12=old.getAmount12();
		this.staff=old.getStaff();
		this.reconRecord=old.getReconRecord();
		this.fund=old.getFund();
	
	}


	/**
	 * Leaves every field at its default, which renders as a regular line of blank codes, nine zero
	 * digits per amount, "0000000" for staff and blank fill.
	 */
	public ExportCost() {
		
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

	public String getPgm() {
		return pgm;
	}

	public void setPgm(String pgm) {
		this.pgm = pgm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	// district-level rows (school "0000") and school rows get different type codes per fund
	public void setType(String fund,String School){
		// Stays empty unless fund matches one of the codes below. An unmatched fund such as "2"
		// sets type to "", and toString of a regular record then throws at type.charAt(0). A null
		// fund throws NullPointerException at the first equals, while a null School counts as a
		// school row. Example: fund "4" with school "0000" gives "C", and with "0123" gives "D".
		String value = "";

		if(fund.equals("1")){
			if ("0000".equals(School)){value="A";}
			else{value="B";}
		}
		if(fund.equals("4")){
			if ("0000".equals(School)){value="C";}
			else{value="D";}
		}
		if(fund.equals("5")){
			if ("0000".equals(School)){value="E";}
			else{value="F";}
		}
		if(fund.equals("6")){
			if ("0000".equals(School)){value="G";}
			else{value="H";}
		}
		if(fund.equals("7")){
			if ("0000".equals(School)){value="I";}
			else{value="J";}
		}
		if(fund.equals("8")){
			if ("0000".equals(School)){value="K";}
			else{value="L";}
		}
		if(fund.equals("9")){
			if ("0000".equals(School)){value="M";}
			else{value="N";}
		}



		
		this.type = value;
	}
	public Long getAmount1() {
		return amount1;
	}

	public void setAmount1(Long amount1) {
		this.amount1 = amount1;
	}


	public Long getAmount2() {
		return amount2;
	}

	public void setAmount2(Long amount2) {
		this.amount2 = amount2;
	}


	public Long getAmount3() {
		return amount3;
	}


	public void setAmount3(Long amount3) {
		this.amount3 = amount3;
	}


	public Long getAmount4() {
		return amount4;
	}


	public void setAmount4(Long amount4) {
		this.amount4 = amount4;
	}


	public Long getAmount5() {
		return amount5;
	}


	public void setAmount5(Long amount5) {
		this.amount5 = amount5;
	}


	public Long getAmount6() {
		return amount6;
	}


	public void setAmount6(Long amount6) {
		this.amount6 = amount6;
	}


	public Long getAmount7() {
		return amount7;
	}


	public void setAmount7(Long amount7) {
		this.amount7 = amount7;
	}
	
	public Long getAmount8() {
		return amount8;
	}

	public void setAmount8(Long amount8) {
		this.amount8 = amount8;
	}
	
	public Long getAmount9() {
		return amount9;
	}

	public void setAmount9(Long amount9) {
		this.amount9 = amount9;
	}

	public Long getAmount10() {
		return amount10;
	}

	public void setAmount10(Long amount10) {
		this.amount10 = amount10;
	}

	public Long getAmount11() {
		return amount11;
	}

	public void setAmount11(Long amount11) {
		this.amount11 = amount11;
	}

	public Long getAmount12() {
		return amount12;
	}

	public void setAmount12(Long amount12) {
		this.amount12 = amount12;
	}

	public BigDecimal getStaff() {
		return staff;
	}

	public void setStaff(BigDecimal staff) {
		this.staff = staff;
	}
	
	public Boolean getReconRecord() {
		return reconRecord;
	}

	public void setReconRecord(Boolean reconRecord) {
		this.reconRecord = reconRecord;
	}

	public String getFund() {
		return fund;
	}

	public void setFund(String fund) {
		this.fund = fund;
	}

	// builds the 110-character fixed-width export line; recon records use their own layout ending in 'R'
	@Override
	public String toString(){

		String value = "";

		// Every index from 0 to 109 is assigned in either branch, so the line never keeps the
		// array's default null characters.
		char [] charArray = new char[110];
		char [] charAmount = new char[11];
		
		// Columns follow the field comments, 0-based here: dist at 0-1, school at 2-5, pgm at 6-8,
		// type at 9, and amount1 to amount8 as 9-character fields at 10-81.
		if(this.reconRecord==false){
			
			charArray[0] = dist.charAt(0);
			charArray[1] = dist.charAt(1);
			charArray[2] = school.charAt(0);
			charArray[3] = school.charAt(1);
			charArray[4] = school.charAt(2);
			charArray[5] = school.charAt(3);
			charArray[6] = pgm.charAt(0);
			charArray[7] = pgm.charAt(1);
			charArray[8] = pgm.charAt(2);
			charArray[9] = type.charAt(0);

		// Yields exactly 9 characters for values from -99,999,999 to 999,999,999. For example,
		// 1234 gives "000001234" and -1234 gives "-00001234". A wider value formats longer, and
		// only its first nine characters are copied.
		charAmount = amountChar(amount1,9);
		charArray[10] = charAmount[0];
		charArray[11] = charAmount[1];
		charArray[12] = charAmount[2];
		charArray[13] = charAmount[3];
		charArray[14] = charAmount[4];
		charArray[15] = charAmount[5];
		charArray[16] = charAmount[6];
		charArray[17] = charAmount[7];
		charArray[18] = charAmount[8];

		charAmount = amountChar(amount2,9);
		charArray[19] = charAmount[0];
		charArray[20] = charAmount[1];
		charArray[21] = charAmount[2];
		charArray[22] = charAmount[3];
		charArray[23] = charAmount[4];
		charArray[24] = charAmount[5];
		charArray[25] = charAmount[6];
		charArray[26] = charAmount[7];
		charArray[27] = charAmount[8];

		charAmount = amountChar(amount3,9);
		charArray[28] = charAmount[0];
		charArray[29] = charAmount[1];
		charArray[30] = charAmount[2];
		charArray[31] = charAmount[3];
		charArray[32] = charAmount[4];
		charArray[33] = charAmount[5];
		charArray[34] = charAmount[6];
		charArray[35] = charAmount[7];
		charArray[36] = charAmount[8];
		charAmount = amountChar(amount4,9);

		
		charArray[37] = charAmount[0];
		charArray[38] = charAmount[1];
		charArray[39] = charAmount[2];
		charArray[40] = charAmount[3];
		charArray[41] = charAmount[4];
		charArray[42] = charAmount[5];
		charArray[43] = charAmount[6];
		charArray[44] = charAmount[7];
		charArray[45] = charAmount[8];
		
		charAmount = amountChar(amount5,9);
		charArray[46] = charAmount[0];
		charArray[47] = charAmount[1];
		charArray[48] = charAmount[2];
		charArray[49] = charAmount[3];
		charArray[50] = charAmount[4];
		charArray[51] = charAmount[5];
		charArray[52] = charAmount[6];
		charArray[53] = charAmount[7];
		charArray[54] = charAmount[8];
		
		charAmount = amountChar(amount6,9);
		charArray[55] = charAmount[0];
		charArray[56] = charAmount[1];
		charArray[57] = charAmount[2];
		charArray[58] = charAmount[3];
		charArray[59] = charAmount[4];
		charArray[60] = charAmount[5];
		charArray[61] = charAmount[6];
		charArray[62] = charAmount[7];
		charArray[63] = charAmount[8];

		charAmount = amountChar(amount7,9);
		charArray[64] = charAmount[0];
		charArray[65] = charAmount[1];
		charArray[66] = charAmount[2];
		charArray[67] = charAmount[3];
		charArray[68] = charAmount[4];
		charArray[69] = charAmount[5];
		charArray[70] = charAmount[6];
		charArray[71] = charAmount[7];
		charArray[72] = charAmount[8];
		
		charAmount = amountChar(amount8,9);
		charArray[73] = charAmount[0];
		charArray[74] = charAmount[1];
		charArray[75] = charAmount[2];
		charArray[76] = charAmount[3];
		charArray[77] = charAmount[4];
		charArray[78] = charAmount[5];
		charArray[79] = charAmount[6];
		charArray[80] = charAmount[7];
		charArray[81] = charAmount[8];
		
		// "0000.000": the decimal point at index 4 is skipped
		charAmount=formatBigDecimal(staff,7,3);
		// Example: staff 12.5 formats as "0012.500" and fills columns 82-88 with "0012500".
		charArray[82] = charAmount[0];
		charArray[83] = charAmount[1];
		charArray[84] = charAmount[2];
		charArray[85] = charAmount[3];
		charArray[86] = charAmount[5];
		charArray[87] = charAmount[6];
		charArray[88] = charAmount[7];
		// Columns 89 to 109 are blank fill that keeps the line at its fixed 110 characters.
		charArray[89] = ' ';
		charArray[90] = ' ';
		charArray[91] = ' ';
		charArray[92] = ' ';
		charArray[93] = ' ';
		charArray[94] = ' ';
		charArray[95] = ' ';
		charArray[96] = ' ';
		charArray[97] = ' ';
		charArray[98] = ' ';
		charArray[99] = ' ';
		charArray[100] = ' ';
		charArray[101] = ' ';
		charArray[102] = ' ';
		charArray[103] = ' ';
		charArray[104] = ' ';
		charArray[105] = ' ';
		charArray[106] = ' ';
		charArray[107] = ' ';
		charArray[108] = ' ';
		charArray[109] = ' ';		

		
		value = new String(charArray);
		}
		else{
		value = dist + 
			fund + 
			amount1.toString() + 
			amount2.toString() + 
			amount3.toString() + 
			amount4.toString() + 
			amount5.toString() + 
			amount6.toString() + 
			amount7.toString() +
			amount8.toString() +
			amount9.toString() +
			amount10.toString() +
			amount11.toString() +
			"R";
					
				// Recon columns: dist at 0-1, the first fund character at 2, amount1 to amount7 at
				// 3-65, amount8 and amount9 as 11-character fields at 66-87, amount10 and amount11
				// at 88-105, then three blanks before the final marker.
				charArray[0] = dist.charAt(0);
				charArray[1] = dist.charAt(1);
				charArray[2] = fund.charAt(0);
				charAmount = amountChar(amount1,9);
				charArray[3] = charAmount[0];
				charArray[4] = charAmount[1];
				charArray[5] = charAmount[2];
				charArray[6] = charAmount[3];
				charArray[7] = charAmount[4];
				charArray[8] = charAmount[5];
				charArray[9] = charAmount[6];
				charArray[10] = charAmount[7];
				charArray[11] = charAmount[8];

				charAmount = amountChar(amount2,9);
				charArray[12] = charAmount[0];
				charArray[13] = charAmount[1];
				charArray[14] = charAmount[2];
				charArray[15] = charAmount[3];
				charArray[16] = charAmount[4];
				charArray[17] = charAmount[5];
				charArray[18] = charAmount[6];
				charArray[19] = charAmount[7];
				charArray[20] = charAmount[8];
				
				
				charAmount = amountChar(amount3,9);
				charArray[21] = charAmount[0];
				charArray[22] = charAmount[1];
				charArray[23] = charAmount[2];
				charArray[24] = charAmount[3];
				charArray[25] = charAmount[4];
				charArray[26] = charAmount[5];
				charArray[27] = charAmount[6];
				charArray[28] = charAmount[7];
				charArray[29] = charAmount[8];
				
				charAmount = amountChar(amount4,9);
				charArray[30] = charAmount[0];
				charArray[31] = charAmount[1];
				charArray[32] = charAmount[2];
				charArray[33] = charAmount[3];
				charArray[34] = charAmount[4];
				charArray[35] = charAmount[5];
				charArray[36] = charAmount[6];
				charArray[37] = charAmount[7];
				charArray[38] = charAmount[8];


				charAmount = amountChar(amount5,9);
				charArray[39] = charAmount[0];
				charArray[40] = charAmount[1];
				charArray[41] = charAmount[2];
				charArray[42] = charAmount[3];
				charArray[43] = charAmount[4];
				charArray[44] = charAmount[5];
				charArray[45] = charAmount[6];
				charArray[46] = charAmount[7];
				charArray[47] = charAmount[8];
				

				charAmount = amountChar(amount6,9);
				charArray[48] = charAmount[0];
				charArray[49] = charAmount[1];
				charArray[50] = charAmount[2];
				charArray[51] = charAmount[3];
				charArray[52] = charAmount[4];
				charArray[53] = charAmount[5];
				charArray[54] = charAmount[6];
				charArray[55] = charAmount[7];
				charArray[56] = charAmount[8];

				charAmount = amountChar(amount7,9);
				charArray[57] = charAmount[0];
				charArray[58] = charAmount[1];
				charArray[59] = charAmount[2];
				charArray[60] = charAmount[3];
				charArray[61] = charAmount[4];
				charArray[62] = charAmount[5];
				charArray[63] = charAmount[6];
				charArray[64] = charAmount[7];
				charArray[65] = charAmount[8];

				
				// The 11-character width holds non-negative values up to 99,999,999,999 and
				// negatives down to -9,999,999,999. For example, 5 gives "00000000005".
				charAmount = amountChar(amount8,11);
				charArray[66] = charAmount[0];
				charArray[67] = charAmount[1];
				charArray[68] = charAmount[2];
				charArray[69] = charAmount[3];
				charArray[70] = charAmount[4];
				charArray[71] = charAmount[5];
				charArray[72] = charAmount[6];
				charArray[73] = charAmount[7];
				charArray[74] = charAmount[8];
				charArray[75] = charAmount[9];
				charArray[76] = charAmount[10];
				
						
				charAmount=amountChar(amount9,11);
				charArray[77] = charAmount[0];
				charArray[78] = charAmount[1];
				charArray[79] = charAmount[2];
				charArray[80] = charAmount[3];
				charArray[81] = charAmount[4];
				charArray[82] = charAmount[5];
				charArray[83] = charAmount[6];
				charArray[84] = charAmount[7];
				charArray[85] = charAmount[8];
				charArray[86] = charAmount[9];
				charArray[87] = charAmount[10];
				
				// Back to 9-character fields, so these last two amounts share the 9-digit limits
				// of amount1 to amount7.
				charAmount = amountChar(amount10,9);
				charArray[88] = charAmount[0];
				charArray[89] = charAmount[1];
				charArray[90] = charAmount[2];
				charArray[91] = charAmount[3];
				charArray[92] = charAmount[4];	
				charArray[93] = charAmount[5];
				charArray[94] = charAmount[6];
				charArray[95] = charAmount[7];
				charArray[96] = charAmount[8];	
				
				charAmount = amountChar(amount11,9); //amount11
				charArray[97] = charAmount[0];
				charArray[98] = charAmount[1];
				charArray[99] = charAmount[2];
				charArray[100] = charAmount[3];
				charArray[101] = charAmount[4];	
				charArray[102] = charAmount[5];
				charArray[103] = charAmount[6];
				charArray[104] = charAmount[7];
				charArray[105] = charAmount[8];
				
				charArray[106] = ' ';
				charArray[107] = ' ';
				charArray[108] = ' ';
				charArray[109] = 'R';
		
				value = new String(charArray);
		}

		return value;
	}

// negative amounts get one digit less so the minus sign keeps the field width
private static char[] amountChar(Long amount, Integer size ){

	char[] value = new char[size];
	
	NumberFormat intFormat = new DecimalFormat("000000000");
	// A null amount throws NullPointerException here when it is unboxed for the comparison.
	if(amount<0){
		if(size==9){ intFormat = new DecimalFormat("00000000");		}
		if(size==11){ intFormat = new DecimalFormat("0000000000");	}
	}
	else{
		if(size==9){ intFormat = new DecimalFormat("000000000");		}
		if(size==11){ intFormat = new DecimalFormat("00000000000");	}
	}
	// The returned length comes from the formatted string, not from size. The size argument only
	// picks the pattern, and any size other than 9 or 11 keeps the 9-digit default. The minus sign
	// follows the default locale's format symbols.
	value = intFormat.format(amount).toCharArray();
	
	return value;
}
/**
 * Builds a pattern of size - decimal integer zeros, followed by a separator and decimal zeros when
 * decimal is positive. For size 7 and decimal 3 the pattern is "0000.000", so 3.14159 becomes
 * "0003.142": eight characters including the separator.
 */
private static char[] formatBigDecimal(BigDecimal number , int size, int decimal){

	StringBuffer stringFormat = new StringBuffer();
	
	// If decimal exceeds size, left is negative and the loop adds no integer zeros.
	int left = size - decimal;
	
	for (int x=left; x > 0 ; x-- ){
		
		stringFormat.append("0");
		
	}
	
	if(decimal>0){
			stringFormat.append(".");
		for(int x=0; x < decimal; x++){
				stringFormat.append("0");
			}
	}
	
	NumberFormat nbrFormat = new DecimalFormat(stringFormat.toString());
	
	// DecimalFormat formats the exact BigDecimal value and rounds half-even. Integer digits beyond
	// the pattern are kept, not cut, so 12345.6 gives "12345.600".
	return nbrFormat.format(number).toCharArray();
	
}
}
