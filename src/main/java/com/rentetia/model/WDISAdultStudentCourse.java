/*
 * Splits one fixed-width adult student course record into named fields, each taken from a set
 * column range of the text; columns 44-100, 104-126 and anything after 130 are not read. The
 * record is parsed once, in the constructor, and the setters then hold plain values; only
 * classLength is converted to a number.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class WDISAdultStudentCourse
{
  /**
   * Unlike Upload and User, this class has no database methods; it is built only from record text.
   */
  public static String tableName = "n/a";

  public WDISAdultStudentCourse(String rcd)
  {
    try
    {
      // substring end indexes are exclusive, so (0, 2) reads indexes 0 and 1, the 1-based columns
      // 1-2 shown beside each call; the text must be at least 130 characters long for the last
      // read.
      setDist(rcd.substring(0, 2));                     // 1-2
      setSchool(rcd.substring(2, 6));                   // 3-6
      setStudentIdFl(rcd.substring(6, 16));             // 7-16
      setSurvey(rcd.substring(16, 17));                 // 17
      setFiscalYear(rcd.substring(17, 21));             // 18-21
      setInstrDist(rcd.substring(21, 23));              // 22-23
      setInstrSchool(rcd.substring(23, 27));            // 24-27
      setCourse(rcd.substring(27, 34));                 // 28-34
      setSection(rcd.substring(34, 39));                // 35-39
      setFromPeriod(rcd.substring(39, 41));             // 40-41
      setToPeriod(rcd.substring(41, 43));               // 42-43
      setPgm(rcd.substring(100, 103));                  // 101-103
      setClassLength(rcd.substring(126, 130));          // 127-130
    }
    catch (Exception e)
    {
      // Any failure, such as a record shorter than 130 characters
      // (StringIndexOutOfBoundsException) or a null record (NullPointerException), is printed and
      // rethrown as IllegalArgumentException carrying the cause, so no half-filled object escapes.
      System.out.println("***Error:" + e.toString());
      throw new IllegalArgumentException("Invalid WDIS adult student course record", e);
    }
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

  private String studentIdFl;
  public String getStudentIdFl()
  {
    return studentIdFl;
  }
  public void setStudentIdFl(String studentIdFl)
  {
    this.studentIdFl = studentIdFl;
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

  private String instrDist;
  public String getInstrDist()
  {
    return instrDist;
  }
  public void setInstrDist(String instrDist)
  {
    this.instrDist = instrDist;
  }

  private String instrSchool;
  public String getInstrSchool()
  {
    return instrSchool;
  }
  public void setInstrSchool(String instrSchool)
  {
    this.instrSchool = instrSchool;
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

  private String fromPeriod;
  public String getFromPeriod()
  {
    return fromPeriod;
  }
  public void setFromPeriod(String fromPeriod)
  {
    this.fromPeriod = fromPeriod;
  }

  private String toPeriod;
  public String getToPeriod()
  {
    return toPeriod;
  }
  public void setToPeriod(String toPeriod)
  {
    this.toPeriod = toPeriod;
  }

  private String pgm;
  public String getPgm()
  {
    return pgm;
  }
  public void setPgm(String pgm)
  {
    this.pgm = pgm;
  }

  private Integer classLength;
  public Integer getClassLength()
  {
    return classLength;
  }
  public void setClassLength(Integer classLength)
  {
    this.classLength = classLength;
  }
  /**
   * Text EditHelper.ifInteger rejects becomes 0 rather than an error; if "0045" is accepted,
   * Integer.parseInt turns it into 45.
   */
  public void setClassLength(String stringClassLength)
  {
    if (EditHelper.ifInteger(stringClassLength))
      this.classLength = Integer.parseInt(stringClassLength);
    else
      this.classLength = 0;
  }
}
