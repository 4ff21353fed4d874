/*
 * Splits one fixed-width line of a student course load file into typed fields by character
 * position. The constructor does all parsing through the setters; the numeric setters turn
 * unparsable text into zero, and the FTE setter reads its digits as a four-place fraction. Columns
 * from position 74 on are read only from lines at least 160 characters long, and a line too short
 * for the first group drops into an error path that marks the object instead of throwing. The rest
 * is plain accessors, plus two helpers that split the period into from and to parts.
 */
package com.rentetia.model;

import com.rentetia.framework.EditHelper;

import java.math.BigDecimal;

/*****************************************************************************
* Creates StudentCourse object from line in Student Course load file
*****************************************************************************/

public class StudentCourse
{
  //Data members not linked to database
  public static String tableName = "n/a";
  private String dist;
  private String school;
  private String studentIdFl;
	private String survey;
	private String fiscalYear;
	private String instrDist;
	private String instrSchool;
	private String course;
	private String section;
	private String period;
	/**
	 * Parsed from a single digit; 0 when it is not an integer.
	 */
	private Integer daysPerWeek;
	private Integer minutesWeek;
  private String pgm;
  private BigDecimal fteEarn;
  private String grade;
  private String virtualInstr;
  private String tranCode;
  private String englishLanguage;
  private String yearRound;
  private String dualEnrollment;
  private String term;
  private String vocPgm;
  private String monday;
  private String tuesday;
  private String wednesday;
  private String thursday;
  private String friday;
  private String saturday;
  private String dateCertain;
  private String readingInterv;
  private String studentIdLocal;

	/**
	 * Offsets are zero-based with exclusive ends: district 0–2, school 2–6, student id 6–16, and
	 * so on. Characters 44–49, 60–64 and 89–142 are never read.
	 */
	public StudentCourse(String rcd)
  {
    //load the StudentCourse object
    try
    {
      // Each substring throws if the line ends before its end index, which sends control to the
      // catch block.
      setDist(rcd.substring(0,2));
      setSchool(rcd.substring(2,6));
      setStudentIdFl(rcd.substring(6,16));
      setSurvey(rcd.substring(16,17));
      setFiscalYear(rcd.substring(17,21));
      setInstrDist(rcd.substring(21,23));
      setInstrSchool(rcd.substring(23,27));
      setCourse(rcd.substring(27,34));
      setSection(rcd.substring(34,39));
      setPeriod(rcd.substring(39,43));
      setDaysPerWeek(rcd.substring(43,44));
      // Columns 44 to 48 are skipped, so minutes per week comes from 49–53.
      setMinutesWeek(rcd.substring(49,53));
      setPgm(rcd.substring(53,56));
      // Four FTE digits at 56–60; 60–64 are skipped before the grade.
      setFteEarn(rcd.substring(56,60));
      setGrade(rcd.substring(64,66));
      setVirtualInstr(rcd.substring(66,69));
      setTranCode(rcd.substring(69,70));
			setEnglishLanguage(rcd.substring(70,71));
			setYearRound(rcd.substring(71,72));
			setDualEnrollment(rcd.substring(72,73));
			setTerm(rcd.substring(73,74));
      // Shorter lines leave vocational program, the day flags, date-certain, reading intervention
      // and local student id null.
      if (rcd.length() >= 160)
			{
				setVocPgm(rcd.substring(74,81));
				setMonday(rcd.substring(81,82));
				setTuesday(rcd.substring(82,83));
				setWednesday(rcd.substring(83,84));
				setThursday(rcd.substring(84,85));
				setFriday(rcd.substring(85,86));
				setSaturday(rcd.substring(86,87));
				setDateCertain(rcd.substring(87,88));
				setReadingInterv(rcd.substring(88,89));
				// The local student id sits at 142–152, after the run of unread columns.
				setStudentIdLocal(rcd.substring(142,152));
      }
    }
    catch (Exception e)
    {
      // A line shorter than 74 characters, or a null line, ends here: fields set before the
      // failing substring keep their values, later ones stay null, and the student id becomes
      // "ERROR" with zero days, minutes and FTE.
      System.out.println("***Error:" + e.toString());
      setStudentIdFl("ERROR");
      setDaysPerWeek("0");
      setMinutesWeek("0");
      setFteEarn("0");
    }
  }

	/** GETTERS AND SETTERS **/
  public String getDist()
	{
		return dist;
	}
	
	public void setDist(String dist)
	{
		this.dist = dist;
	}
	
	public String getSchool()
	{
		return school;
	}
	
	public void setSchool(String school)
	{
		this.school = school;
	}
	
  public String getStudentIdFl()
  {
  	return studentIdFl;
  }

  public void setStudentIdFl(String studentIdFl)
  {
    this.studentIdFl = studentIdFl;
  }

	public String getSurvey()
	{
		return survey;
	}

	public void setSurvey(String survey)
	{
		this.survey = survey;
	}

	public String getFiscalYear()
	{
		return fiscalYear;
	}

	public void setFiscalYear(String fiscalYear)
	{
		this.fiscalYear = fiscalYear;
	}

	public String getInstrDist()
	{
		return instrDist;
	}

	public void setInstrDist(String instrDist)
	{
		this.instrDist = instrDist;
	}

	public String getInstrSchool()
	{
		return instrSchool;
	}

	public void setInstrSchool(String instrSchool)
	{
		this.instrSchool = instrSchool;
	}

	public String getCourse()
	{
		return course;
	}

	public void setCourse(String course)
	{
		this.course = course;
	}
	
	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}
	
	public String getPeriod()
	{
		return period;
	}

	public void setPeriod(String period)
	{
		this.period = period;
	}
  
  /**
   * Period holds two 2-character halves: "0304" gives "03" here and "04" from getToPeriod. A
   * period too short for a half gives "".
   */
  public String getFromPeriod()
	{
  	if (period.length() >= 2) return period.substring(0,2);
    else return "";
	}
  
  public String getToPeriod()
	{
  	if (period.length() >= 4) return period.substring(2,4);
    else return "";
	}

	public Integer getDaysPerWeek()
	{
		return daysPerWeek;
	}

	public void setDaysPerWeek(Integer daysPerWeek)
	{
		this.daysPerWeek = daysPerWeek;
	}

	/**
	 * Text that EditHelper.ifInteger rejects becomes 0 rather than failing the load.
	 */
	public void setDaysPerWeek(String stringDaysPerWeek)
	{
    if (EditHelper.ifInteger(stringDaysPerWeek)) daysPerWeek = Integer.parseInt(stringDaysPerWeek);
  	else daysPerWeek = 0;
	}

	public Integer getMinutesWeek()
	{
		return minutesWeek;
	}

	public void setMinutesWeek(Integer minutesWeek)
	{
		this.minutesWeek = minutesWeek;
	}

	public void setMinutesWeek(String stringMinutesWeek)
	{
    if (EditHelper.ifInteger(stringMinutesWeek)) minutesWeek = Integer.parseInt(stringMinutesWeek);
  	else minutesWeek = 0;
	}

	public String getPgm()
	{
		return pgm;
	}

	public void setPgm(String pgm)
	{
		this.pgm = pgm;
	}

	public BigDecimal getFteEarn()
	{
		return fteEarn;
	}

	public void setFteEarn(BigDecimal fteEarn)
	{
		this.fteEarn = fteEarn;
	}

	/**
	 * The digits are an implied fraction: "2500" becomes ".2500", i.e. 0.2500, and "25" becomes
	 * 0.2500 as well after scaling to four places with half-up rounding. Text that ifBigDecimal
	 * rejects becomes 0.0000.
	 */
	public void setFteEarn(String stringFteEarn)
	{
    if (EditHelper.ifBigDecimal(stringFteEarn))
		{
			fteEarn = EditHelper.convertBigDecimal("." + stringFteEarn).setScale(4, BigDecimal.ROUND_HALF_UP);
  	}
  	else fteEarn = new BigDecimal("0.0000");
	}

	public String getGrade()
	{
		return grade;
	}

	public void setGrade(String grade)
	{
		this.grade = grade;
	}
  
  public String getVirtualInstr()
	{
		return virtualInstr;
	}

	public void setVirtualInstr(String virtualInstr)
	{
		this.virtualInstr = virtualInstr;
	}
  
  public String getTranCode()
	{
		return tranCode;
	}

	public void setTranCode(String tranCode)
	{
		this.tranCode = tranCode;
	}
  
  public String getEnglishLanguage()
	{
		return englishLanguage;
	}

	public void setEnglishLanguage(String englishLanguage)
	{
		this.englishLanguage = englishLanguage;
	}
  
  public String getYearRound()
	{
		return yearRound;
	}

	public void setYearRound(String yearRound)
	{
		this.yearRound = yearRound;
	}
  
  public String getDualEnrollment()
	{
		return dualEnrollment;
	}

	public void setDualEnrollment(String dualEnrollment)
	{
		this.dualEnrollment = dualEnrollment;
	}
  
  public String getTerm()
	{
		return term;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}
  
  public String getVocPgm()
	{
		return vocPgm;
	}

	public void setVocPgm(String vocPgm)
	{
		this.vocPgm = vocPgm;
	}
  
  public String getMonday()
	{
		return monday;
	}

	public void setMonday(String monday)
	{
		this.monday = monday;
	}
  
  public String getTuesday()
	{
		return tuesday;
	}

	public void setTuesday(String tuesday)
	{
		this.tuesday = tuesday;
	}
  
  public String getWednesday()
	{
		return wednesday;
	}

	public void setWednesday(String wednesday)
	{
		this.wednesday = wednesday;
	}
  
  public String getThursday()
	{
		return thursday;
	}

	public void setThursday(String thursday)
	{
		this.thursday = thursday;
	}
  
  public String getFriday()
	{
		return friday;
	}

	public void setFriday(String friday)
	{
		this.friday = friday;
	}
  
  public String getSaturday()
	{
		return saturday;
	}

	public void setSaturday(String saturday)
	{
		this.saturday = saturday;
	}
  
  public String getDateCertain()
	{
		return dateCertain;
	}

	public void setDateCertain(String dateCertain)
	{
		this.dateCertain = dateCertain;
	}
  
  public String getReadingInterv()
	{
		return readingInterv;
	}

	public void setReadingInterv(String readingInterv)
	{
		this.readingInterv = readingInterv;
	}
  
  public String getStudentIdLocal()
	{
		return studentIdLocal;
	}

	public void setStudentIdLocal(String studentIdLocal)
	{
		this.studentIdLocal = studentIdLocal;
	}
  
}
