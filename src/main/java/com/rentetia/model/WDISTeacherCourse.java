/*
 * Splits one fixed-width teacher course record into named fields taken from columns 1 to 61, all
 * in its constructor; columns 24-28, 31 and 58-60 are skipped. Every field is kept as text except
 * length, which is converted to an integer.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class WDISTeacherCourse
{
  public static String tableName = "n/a";

  /**
   * Unlike the two student record classes, nothing here is caught: a record shorter than 61
   * characters throws StringIndexOutOfBoundsException and a null record throws
   * NullPointerException straight to the caller.
   */
  public WDISTeacherCourse(String rcd)
  {
    setDist(rcd.substring(0, 2));                       // 1-2
    setSchool(rcd.substring(2, 6));                     // 3-6
    // The teacher layout has no student id, so survey sits at column 7 and fiscalYear at 8-11,
    // earlier than in the student records.
    setSurvey(rcd.substring(6, 7));                     // 7-7
    setFiscalYear(rcd.substring(7, 11));                // 8-11
    setCourse(rcd.substring(11, 18));                   // 12-18
    setSection(rcd.substring(18, 23));                  // 19-23
    setFacility(rcd.substring(28, 30));                 // 29-30
    // Column 31, between facility and length, is skipped; substring(31, 35) reads indexes 31-34,
    // the 1-based columns 32-35.
    setLength(rcd.substring(31, 35));                   // 32-35
    setStaffNumber(rcd.substring(35, 45));              // 36-45
    setSsn(rcd.substring(45, 55));                      // 46-55
    setTranCode(rcd.substring(55, 56));                 // 56-56
    setDistanceLearning(rcd.substring(56, 57));         // 57-57
    // Only one character, column 61, is read; anything after it is ignored.
    setHomeless(rcd.substring(60, 61));                 // 61-61
  }
  
  private String dist;
  public String getDist()
  {
    return dist;
  }
  public void setDist(String dist)
  {
    this.dist = dist;
  }

  private String school;
  public String getSchool()
  {
    return school;
  }
  public void setSchool(String school)
  {
    this.school = school;
  }

  private String survey;
  public String getSurvey()
  {
    return survey;
  }
  public void setSurvey(String survey)
  {
    this.survey = survey;
  }

  private String fiscalYear;
  public String getFiscalYear()
  {
    return fiscalYear;
  }
  public void setFiscalYear(String fiscalYear)
  {
    this.fiscalYear = fiscalYear;
  }

  private String course;
  public String getCourse()
  {
    return course;
  }
  public void setCourse(String course)
  {
    this.course = course;
  }

  private String section;
  public String getSection()
  {
    return section;
  }
  public void setSection(String section)
  {
    this.section = section;
  }

  private String facility;
  public String getFacility()
  {
    return facility;
  }
  public void setFacility(String facility)
  {
    this.facility = facility;
  }

  private Integer length;
  public Integer getLength()
  {
    return length;
  }
  public void setLength(Integer length)
  {
    this.length = length;
  }
  /**
   * Text EditHelper.ifInteger rejects stores 0, so a malformed length never stops the constructor;
   * if "0050" is accepted it parses to 50.
   */
  public void setLength(String stringLength)
  {
    if (EditHelper.ifInteger(stringLength))
      this.length = Integer.parseInt(stringLength);
    else 
      this.length = 0;
  }

  private String staffNumber;
  public String getStaffNumber()
  {
    return staffNumber;
  }
  public void setStaffNumber(String staffNumber)
  {
    this.staffNumber = staffNumber;
  }

  private String ssn;
  public String getSsn()
  {
    return ssn;
  }
  public void setSsn(String ssn)
  {
    this.ssn = ssn;
  }

  private String tranCode;
  public String getTranCode()
  {
    return tranCode;
  }
  public void setTranCode(String tranCode)
  {
    this.tranCode = tranCode;
  }

  private String distanceLearning;
  public String getDistanceLearning()
  {
    return distanceLearning;
  }
  public void setDistanceLearning(String distanceLearning)
  {
    this.distanceLearning = distanceLearning;
  }

  private String homeless;
  public String getHomeless()
  {
    return homeless;
  }
  public void setHomeless(String homeless)
  {
    this.homeless = homeless;
  }
}
