/*
 * Holds one payroll row built from a split text record: the constructor takes the columns in a
 * fixed order, cuts each to its field width and passes it to a String setter. The String setters
 * turn numeric text into Integer or BigDecimal values with fixed scales and re-format numeric
 * table and school codes, so the stored values come out the same whichever path sets them. The
 * typed overloads set a value as given, with no conversion. The constructor never calls
 * defaults(), so a caller that wants trimmed codes with all-zero ones blanked must call it after
 * construction.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.StringUtil;

import java.math.BigDecimal;


public class Payroll {

  /**
   * Static and public, so it is shared by every instance and can be changed from anywhere; nothing
   * in this class reads it.
   */
  public static String tableName = "n/a";
 
  private String dist = "";
  private String fiscalYear = "";
  private String employeeId = "";
  /**
   * Every field starts at an empty string or zero, which is what a field keeps when the
   * constructor stops before reaching it.
   */
  private Integer jobId = 0;
  private String lastName = "";
  private String firstName = "";
  private String middleName = "";
  private String fund1 = "";
  private String table1 = "";
  /**
   * Percent fields hold whole-number percentages with two decimals, made by the String setters
   * from fractions such as 0.35.
   */
  private BigDecimal percent1 = new BigDecimal(0);
  private String fund2 = "";
  private String table2 = "";
  private BigDecimal percent2 = new BigDecimal(0);
  private String fund3 = "";
  private String table3 = "";
  private BigDecimal percent3 = new BigDecimal(0);
  private BigDecimal salary = new BigDecimal(0);
  private BigDecimal hourlyRate = new BigDecimal(0);
  private Integer survey1Days = 0;
  private Integer survey2Days = 0;
  private Integer survey3Days = 0;
  private Integer survey4Days = 0;
  private String primarySchl = "";

  /**
   * Expects at least 23 columns, indexed 0 to 22, in the order the setter calls below use; a
   * shorter array throws ArrayIndexOutOfBoundsException at the first missing index, and the catch
   * below absorbs it.
   */
  public Payroll (String line[] ) {
  
  	// Any failure stops the rest of the row but still returns the object. A short line, or a
  	// non-numeric job id, leaves the earlier fields set and the later ones at their
  	// defaults.
  	try {  		
        // Scratch holders for converted codes, reused by each table block and by the school block.
        Integer table = 0;
        Integer schl = 0;
  	
        setDist                 (StringUtil.truncate( line[ 0], 2) );
        setFiscalYear           (StringUtil.truncate( line[ 1], 4) );
        setEmployeeId           (StringUtil.truncate( line[ 2], 10)) ;
        // This goes to the String overload, which uses Integer.parseInt, so a non-digit job id
        // throws here and every field after it keeps its default.
        setJobId                (StringUtil.truncate( line[ 3], 2) );	
        // The name setters drop all apostrophes, so "O'Neil" is stored as "ONeil".
        setLastName             (StringUtil.truncate( line[ 4], 20)) ;
        setFirstName            (StringUtil.truncate( line[ 5], 15)) ;
        setMiddleName           (StringUtil.truncate( line[ 6], 1) );
        setFund1                (StringUtil.truncate( line[ 7], 1) );
        setTable1               (StringUtil.truncate( line[ 8], 5) );
          // The setter above has already re-formatted a numeric table to width 5, so this block
          // formats the same value again and leaves it as the setter stored it.
          if ( EditHelper.ifInteger( getTable1() ) ) {
            table = EditHelper.convertInteger( getTable1() );
            setTable1( EditHelper.formatInteger(table, 5) );
          }
        // Column 9 is the first percent; after truncation the setter scales it and multiplies it
        // by 100.
        setPercent1             (StringUtil.truncate( line[ 9], 4) );
        setFund2                (StringUtil.truncate( line[10], 1) );
        setTable2               (StringUtil.truncate( line[11], 5) );
        if ( EditHelper.ifInteger( getTable2() ) ) {
          table = EditHelper.convertInteger( getTable2() );
          setTable2( EditHelper.formatInteger(table, 5) );
        }
        setPercent2             (StringUtil.truncate( line[12], 4) );
        setFund3                (StringUtil.truncate( line[13], 1) );
        setTable3               (StringUtil.truncate( line[14], 5) );
        if ( EditHelper.ifInteger( getTable3() ) ) {
          table = EditHelper.convertInteger( getTable3() );
          setTable3( EditHelper.formatInteger(table, 5) );
        }
        setPercent3             (StringUtil.truncate( line[15], 4) );
        // The salary setter rounds to whole units and the hourly-rate setter to five decimals,
        // each falling back to zero on non-numeric text.
        setSalary               (StringUtil.truncate( line[16], 6) );
        setHourlyRate           (StringUtil.truncate( line[17], 9) );
        // The four survey-day columns go through convertInteger with no ifInteger check first.
        setSurvey1Days          (StringUtil.truncate( line[18], 3) );
        setSurvey2Days          (StringUtil.truncate( line[19], 3) );
        setSurvey3Days          (StringUtil.truncate( line[20], 3) );
        setSurvey4Days          (StringUtil.truncate( line[21], 3) );
        // The school code is re-formatted to width 4, not the width 5 used for table codes.
        setPrimarySchl          (StringUtil.truncate( line[22], 4) );
        if ( EditHelper.ifInteger( getPrimarySchl() ) ) {
          schl = EditHelper.convertInteger( getPrimarySchl() );
          setPrimarySchl( EditHelper.formatInteger(schl, 4) );
        }
    
    } catch (Exception e)  {  
    	// The error is only printed; the caller still gets the object, partly filled, and cannot
    	// tell it failed.
    	System.out.println("***Error:" + e.toString() ); 
 	}   
  }
  
  
  //*****************************
  // Setter and getter methods
  //*****************************


 public String getDist() {
    return dist;

  }

  public void setDist(String dist) {
    this.dist = dist;
  }  
  
  public String getFiscalYear() {
    return fiscalYear;

  }

  public void setFiscalYear(String fiscalYear) {
    this.fiscalYear = fiscalYear;
  }
  
  public String getEmployeeId() {
    return employeeId;

  }

  public void setEmployeeId(String employeeId) {
    this.employeeId = employeeId;
  }

  public Integer getJobId() {
    return jobId;

  }

  public void setJobId(Integer jobId) {
    this.jobId = jobId;
  }
  
  /**
   * No validation: parseInt throws NumberFormatException on empty or non-digit text, and also on
   * surrounding spaces.
   */
  public void setJobId(String csvJobId) {
	  jobId = Integer.parseInt(csvJobId);
  }
  
  public String getLastName() {
	  return lastName;
  }
  
  /**
   * A null name throws NullPointerException from replaceAll.
   */
  public void setLastName (String lastName) {
	  this.lastName = lastName.replaceAll("'", "");
  }
  
    
  public String getFirstName() {
    return firstName;

  }

  public void setFirstName(String firstName) {
	   this.firstName = firstName.replaceAll("'", "");
	  }

  public String getMiddleName() {
    return middleName;

  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public String getFund1() {
    return fund1;

  }

  public void setFund1(String fund1) {
    this.fund1 = fund1;
  }
  
  public String getTable1() {
    return table1;

  }

  /**
   * Numeric text is converted and re-formatted to width 5; anything else, blanks included, is
   * stored unchanged.
   */
  public void setTable1(String table1) {
 
    if ( 
        	 EditHelper.ifInteger( table1 )) {
             this.table1 = EditHelper.formatInteger( EditHelper.convertInteger( table1 ),5);
                      
             } else {
                      
                     this.table1 = table1;
             }
    }

  public BigDecimal getPercent1() {
    return percent1;

  }

  public void setPercent1(BigDecimal percent1) {
    this.percent1 = percent1;
  }
  
  public void setPercent1(String csvPercent) {
	  if (EditHelper.ifBigDecimal(csvPercent)) {
		  // The order matters: rounding happens before the multiply. For "0.125", setScale(2,
		  // HALF_UP) gives 0.13, and the line below makes it 13.00.
		  this.percent1 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
		  // BigDecimal(100) has scale 0, so the product keeps scale 2, and 0.35 becomes 35.00.
		  this.percent1 = this.percent1.multiply(new BigDecimal(100));
	  } else {
		  // Text that is not a number gives 0 with scale 0, so it does not compare equal to 0.00
		  // under equals.
		  this.percent1 = new BigDecimal("0");
	  }
  }
  
  public String getFund2() {
      return fund2;

    }

    public void setFund2(String fund2) {
      this.fund2 = fund2;
    }
    
  public String getTable2() {
    return table2;

  }

  public void setTable2(String table2) {
  
      if ( EditHelper.ifInteger( table2 )) {
          this.table2 = EditHelper.formatInteger( EditHelper.convertInteger( table2 ),5);
                   
          } else {
                   
                  this.table2 = table2;
          }
  }

  public BigDecimal getPercent2() {
    return percent2;

  }

  public void setPercent2(BigDecimal percent2) {
    this.percent2 = percent2;
  }
  
  public void setPercent2(String csvPercent) {
	  // Same rounding and multiply as percent 1: "0.5" becomes 0.50, then 50.00.
	  if (EditHelper.ifBigDecimal(csvPercent)) {
		  this.percent2 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
		  this.percent2 = this.percent2.multiply(new BigDecimal(100));
	  } else {
		  this.percent2 = new BigDecimal("0");
	  }
  }
  
  public String getFund3() {
      return fund3;

    }

    public void setFund3(String fund3) {
      this.fund3 = fund3;
    }

   
  public String getTable3() {
    return table3;

  }

  public void setTable3(String table3) {
  
      if ( EditHelper.ifInteger( table3 )) {
          this.table3 = EditHelper.formatInteger( EditHelper.convertInteger( table3 ),5);
         
          } else {
                   
                  this.table3 = table3;
          }
  }

  public BigDecimal getPercent3() {
    return percent3;

  }

  public void setPercent3(BigDecimal percent3) {
    this.percent3 = percent3;
  }
  
  public void setPercent3(String csvPercent) {
	  // Same rounding and multiply as percent 1: "0.045" rounds HALF_UP to 0.05, then becomes
	  // 5.00.
	  if (EditHelper.ifBigDecimal(csvPercent)) {
		  this.percent3 = EditHelper.convertBigDecimal(csvPercent).setScale(2,BigDecimal.ROUND_HALF_UP);
		  this.percent3 = this.percent3.multiply(new BigDecimal(100));
	  } else {
		  this.percent3 = new BigDecimal("0");
	  }
  }
 
  public BigDecimal getSalary() {
    return salary;

  }

  public void setSalary(BigDecimal salary) {
    this.salary = salary;
  }
  
  public void setSalary(String csvSalary) {
	  if (EditHelper.ifBigDecimal(csvSalary)) {
		  // Rounds to a whole number: "45000.5" becomes 45001, and "45000.4" becomes 45000.
		  this.salary = EditHelper.convertBigDecimal(csvSalary).setScale(0,BigDecimal.ROUND_HALF_UP);
	  } else {		  
		  this.salary = new BigDecimal("0");	
	  }
  }
   
  public BigDecimal getHourlyRate() {
    return hourlyRate;

  }

  public void setHourlyRate(BigDecimal hourlyRate) {
    this.hourlyRate = hourlyRate;
  }
  
  public void setHourlyRate(String csvHourlyRate) {
	  if (EditHelper.ifBigDecimal(csvHourlyRate)) {
		  // Keeps five decimals: "12.3" becomes 12.30000, and "12.345678" rounds to 12.34568.
		  this.hourlyRate = EditHelper.convertBigDecimal(csvHourlyRate).setScale(5,BigDecimal.ROUND_HALF_UP);
	  } else {
		  this.hourlyRate = new BigDecimal("0");
	  }
  }
		
  /**
   * The getter returns int, so the Integer field is auto-unboxed and would throw if it held null.
   */
  public int getSurvey1Days() {
    return survey1Days;

  }

  public void setSurvey1Days(int survey1Days) {
    this.survey1Days = survey1Days;
  }
  
  /**
   * Empty or non-numeric text becomes 0; the edits report it.
   */
  public void setSurvey1Days(String csvDays) {
	  // The stored value is whatever convertInteger returns, with no rounding or range check here.
	  this.survey1Days = EditHelper.convertInteger(csvDays);
  }
  
  public int getSurvey2Days() {
    return survey2Days;

  }

  public void setSurvey2Days(int survey2Days) {
    this.survey2Days = survey2Days;
  }
  
  public void setSurvey2Days(String csvDays) {
	  this.survey2Days = EditHelper.convertInteger(csvDays);
  }
  
  public int getSurvey3Days() {
    return survey3Days;

  }

  public void setSurvey3Days(int survey3Days) {
    this.survey3Days = survey3Days;
  }
  
  public void setSurvey3Days(String csvDays) {
	  this.survey3Days = EditHelper.convertInteger(csvDays);
  }
  
  public int getSurvey4Days() {
    return survey4Days;

  }

  public void setSurvey4Days(int survey4Days) {
    this.survey4Days = survey4Days;
  }
  
  public void setSurvey4Days(String csvDays) {
	  this.survey4Days = EditHelper.convertInteger(csvDays);
  }
  
  public String getPrimarySchl() {
    return primarySchl;

  }

  /**
   * Same rule as the table setters, but formatted to width 4.
   */
  public void setPrimarySchl(String primarySchl) {

      if ( EditHelper.ifInteger( primarySchl )) {
          this.primarySchl = EditHelper.formatInteger( EditHelper.convertInteger( primarySchl ),4);
            } else {
                   
                    this.primarySchl = primarySchl;
            }
    }

  // Trim table and fund elements and blank out the all-zero ones
  
  public void defaults() {
          
          // Trimming comes first so that padded values such as " 0" still match the zero checks
          // below; a null field would throw here.
          fund1       = fund1.trim();
          fund2       = fund2.trim();
          fund3       = fund3.trim();
          table1      = table1.trim();
          table2      = table2.trim();
          table3      = table3.trim();
  
          // Only a single "0" fund or an exact "00000" table is blanked, so a table of "0" or
          // "000" is kept; the ignore-case compare behaves like equals on digits.
          if    (fund1.equalsIgnoreCase("0")) {
            fund1 = "";
          }
          if    (fund2.equalsIgnoreCase("0")) {
            fund2 = "";
          }
          if    (fund3.equalsIgnoreCase("0")) {
            fund3 = "";
          }
          if    (table1.equalsIgnoreCase("00000")) {
            table1 = "";
          }
          if    (table2.equalsIgnoreCase("00000")) {
            table2 = "";
          }
          if    (table3.equalsIgnoreCase("00000")) {
            table3 = "";
          }
  }

}
