/*
 * Splits one fixed-width student course record into named string fields plus a numeric
 * classLength, reading 18 column ranges between 1 and 124 and skipping the columns in between. All
 * parsing happens in the constructor; afterwards the object is a plain holder whose setters store
 * values unchanged, except that classLength is converted from text to an integer.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class WDISStudentCourse
{
  public static String tableName = "n/a";

  public WDISStudentCourse(String rcd)
  {
    try
    {
      // End indexes are exclusive: substring(45, 52) reads indexes 45-51, the 1-based columns
      // 46-52. The last read, (120, 124), needs a record of at least 124 characters.
      setDist(rcd.substring(0, 2));                     // 1-2
      setSchool(rcd.substring(2, 6));                   // 3-6
      setStudentIdFl(rcd.substring(6, 16));             // 7-16
      setSurvey(rcd.substring(16, 17));                 // 17-17
      setFiscalYear(rcd.substring(17, 21));             // 18-21
      setInstrDist(rcd.substring(21, 23));              // 22-23
      setInstrSchool(rcd.substring(23, 27));            // 24-27
      setCourse(rcd.substring(27, 34));                 // 28-34
      setSection(rcd.substring(34, 39));                // 35-39
      // Columns 40-43 hold priorYear here, where WDISAdultStudentCourse reads two 2-character
      // periods from the same span.
      setPriorYear(rcd.substring(39, 43));              // 40-43
      setGrade(rcd.substring(43, 45));                  // 44-45
      setProgramCode(rcd.substring(45, 52));            // 46-52
      // Single-character fields at 57, 59 and 68 leave columns 53-56, 58 and 60-67 unread.
      setIFunction(rcd.substring(56, 57));              // 57
      setDisability(rcd.substring(58, 59));             // 59
      setFee(rcd.substring(67, 68));                    // 68
      // pgm here comes from columns 85-87, not the 101-103 used in WDISAdultStudentCourse, so the
      // two record layouts must not be swapped.
      setPgm(rcd.substring(84, 87));                    // 85-87
      setCpc(rcd.substring(109, 115));                  // 110-115
      setClassLength(rcd.substring(120, 124));          // 121-124
    }
    catch (Exception e)
    {
      System.out.println("***Error:" + e.toString());
      // Any failure, such as a short record (StringIndexOutOfBoundsException) or null text
      // (NullPointerException), is printed and rethrown as IllegalArgumentException whose message
      // and cause both name the original exception.
      throw new IllegalArgumentException("Invalid course record: " + e.toString(), e);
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

  private String priorYear;
  public String getPriorYear()
  {
    return priorYear;
  }
  public void setPriorYear(String priorYear)
  {
    this.priorYear = priorYear;
  }

  private String grade;
  public String getGrade()
  {
    return grade;
  }
  public void setGrade(String grade)
  {
    this.grade = grade;
  }

  private String programCode;
  public String getProgramCode()
  {
    return programCode;
  }
  public void setProgramCode(String programCode)
  {
    this.programCode = programCode;
  }
  
  private String iFunction;
  public String getIFunction()
  {
    return iFunction;
  }
  public void setIFunction(String iFunction)
  {
    this.iFunction = iFunction;
  }

  private String disability;
  public String getDisability()
  {
    return disability;
  }
  public void setDisability(String disability)
  {
    this.disability = disability;
  }

  private String fee;
  public String getFee()
  {
    return fee;
  }
  public void setFee(String fee)
  {
    this.fee = fee;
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

  private String pgm;
  public String getPgm()
  {
    return pgm;
  }
  public void setPgm(String pgm)
  {
    this.pgm = pgm;
  }

  private String cpc;
  public String getCpc()
  {
    return cpc;
  }
  public void setCpc(String cpc)
  {
    this.cpc = cpc;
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
   * Text EditHelper.ifInteger rejects becomes 0 instead of an exception, so a bad length never
   * aborts parsing; if "0120" is accepted, it parses to 120.
   */
  public void setClassLength(String stringClassLength)
  {
    if (EditHelper.ifInteger(stringClassLength))
      this.classLength = Integer.parseInt(stringClassLength);
    else
      this.classLength = 0;
  }
}
