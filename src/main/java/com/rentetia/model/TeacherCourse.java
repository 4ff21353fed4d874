package com.rentetia.model;

import com.rentetia.framework.EditHelper;

public class TeacherCourse {

	public static String tableName = "n/a";
	
	private String dist;
	private String school;
	private String survey;
	private String fiscalYear;
	private String course;
	private String section;
	private String period;
	private String facility;
	private Integer days;
	private String fundSource;
	private String flCertNbr;
	private String ssn;
	private String tranCode;
	private String certificationStatus;
	private String primaryInstruct;
	private String term;
	private String highlyQualified;
	private String classIdNbr;
	private String scheduleMethod;
	private String termSurvey;
	private String teamTeacher;
	private String staffNumber;
	

	// *****************************************************************************
	// *   CONSTRUCTOR - builds a teacher course from a fixed-width record
	// *****************************************************************************
	public TeacherCourse(String rcd) {

		// Offsets are zero-based begin and exclusive end. A record needs at least 61 characters,
		// or substring throws StringIndexOutOfBoundsException.
		setDist(rcd.substring(0,2));
		setSchool(rcd.substring(2,6));
		setSurvey(rcd.substring(6,7));
		setFiscalYear(rcd.substring(7,11));
		setCourse(rcd.substring(11,18));
		setSection(rcd.substring(18,23));
		setPeriod(rcd.substring(23,27));
		setFacility(rcd.substring(27,29));
		// Days takes three characters. When EditHelper.ifInteger rejects them, days becomes 0.
		setDays(rcd.substring(29,32));  // days
		setFundSource(rcd.substring(32,33));  // fund
		// Position 33, between fund source and certification number, is skipped, and so is
		// position 54 before the transaction code.
		setFlCertNbr(rcd.substring(34,44)); // certification number
		setSsn(rcd.substring(44,54)); // social security number
		setTranCode(rcd.substring(55,56)); // transaction code
		setCertificationStatus(rcd.substring(56,57)); // certification status
		// Positions 57 to 59 and 61 to 80 are not read.
		setPrimaryInstruct(rcd.substring(60,61)); // primary instructor code
		
		//  longer records carry the following fields
		if(rcd.length() >= 107) {
			setTerm(rcd.substring(81,82)); // term code
			setHighlyQualified(rcd.substring(82,83)); // highly qualified
			// The class id takes 21 characters, from position 83 up to 104.
			setClassIdNbr(rcd.substring(83,104)); // class id number
			setScheduleMethod(rcd.substring(104,105)); // schedule method
			setTermSurvey(rcd.substring(105,106)); // term survey
			setTeamTeacher(rcd.substring(106,107)); // team teacher
		}
		
		//  records of 143 or more characters carry the staff number
		if(rcd.length() >= 143) {
			if (rcd.length() > 152)
				setStaffNumber(rcd.substring(142,152).trim()); //  staff number
			else 
				setStaffNumber(rcd.substring(142,rcd.length()).trim()); //  staff number
		}

	}                   

		// **************************************************
		// * GETTER/SETTER METHODS
		// **************************************************

		//  TEACHER COURSE - District Number getter/setter methods
		public String getDist() { return this.dist; }
		public void setDist(String dist) { this.dist = dist; }

		//  TEACHER COURSE - School Number getter/setter methods
		public String getSchool() { return this.school; }
		public void setSchool(String school) { this.school = school; }

		//  TEACHER COURSE - Survey Number getter/setter methods
		public String getSurvey() { return this.survey; }
		public void setSurvey(String survey) { this.survey = survey; }

		//  TEACHER COURSE - Fiscal Year getter/setter methods
		public String getFiscalYear() { return this.fiscalYear; }
		public void setFiscalYear(String fiscalYear) { this.fiscalYear = fiscalYear; }
		
		//  TEACHER COURSE - Course Number getter/setter methods
		public String getCourse() { return this.course; }
		public void setCourse(String course) { this.course = course; }
		
		//  TEACHER COURSE - Section Number getter/setter methods
		public String getSection() { return this.section; }
		public void setSection(String section) { this.section = section; }

		//  TEACHER COURSE - Period getter/setter methods
		public String getPeriod() { return this.period; }
		public void setPeriod(String period) { this.period = period; }

		//  TEACHER COURSE - From period (first two characters of period)
		public String getFromPeriod() {
			// Period is split into two-character halves, so "0306" gives a from period of "03" and
			// a to period of "06". A period too short for a half gives "" for that half.
			if (period.length() >= 2)
				return period.substring(0,2); 
			else 
				return "";
		}

		//  TEACHER COURSE - To period (characters three and four of period)
		public String getToPeriod() {
			if (period.length() >= 4)
				return period.substring(2,4); 
			else 
				return "";
		}

		//  TEACHER COURSE - Facility Code getter/setter methods
		public String getFacility() { return this.facility; }
		public void setFacility(String facility) { this.facility = facility; }

		//  TEACHER COURSE - Days getter/setter methods
		public Integer getDays() { return this.days; }
		public void setDays(Integer days) { this.days = days; }
		/**
		 * Text that is not an integer, such as blanks, sets days to 0 rather than failing.
		 */
		public void setDays(String stringDays) { 
			if(EditHelper.ifInteger(stringDays)) 
				this.days = Integer.parseInt(stringDays);
			else
				this.days = 0;
		}

		//  TEACHER COURSE - Fund source getter/setter methods
		public String getFundSource() { return this.fundSource; }
		public void setFundSource(String fundSource) { this.fundSource = fundSource; }
		
		//  TEACHER COURSE - Teacher Florida certification number getter/setter methods
		public String getFlCertNbr() { return this.flCertNbr; }
		public void setFlCertNbr(String flCertNbr) { this.flCertNbr = flCertNbr; }

		//  TEACHER COURSE - Teacher Social Security Number getter/setter methods
		public String getSsn() { return this.ssn; }
		public void setSsn(String ssn) { this.ssn = ssn; }

		//  TEACHER COURSE - Transaction Code getter/setter methods
		public String getTranCode() { return this.tranCode; }
		public void setTranCode(String tranCode) { this.tranCode = tranCode; }		

		//  TEACHER COURSE - Certification Status getter/setter methods
		public String getCertificationStatus() { return this.certificationStatus; }
		public void setCertificationStatus(String certificationStatus) { this.certificationStatus = certificationStatus; }		

		//  TEACHER COURSE - Primary instruction code getter/setter methods
		public String getPrimaryInstruct() { return this.primaryInstruct; }
		public void setPrimaryInstruct(String primaryInstruct) { this.primaryInstruct = primaryInstruct; }

		//  TEACHER COURSE - Term code getter/setter methods
		public String getTerm() { return this.term; }
		public void setTerm(String term) { this.term = term; }

		//  TEACHER COURSE - highly qualified getter/setter methods
		public String getHighlyQualified() { return this.highlyQualified; }
		public void setHighlyQualified(String highlyQualified) { this.highlyQualified = highlyQualified; }

		//  TEACHER COURSE - Class id number getter/setter methods
		public String getClassIdNbr() { return this.classIdNbr; }
		public void setClassIdNbr(String classIdNbr) { this.classIdNbr = classIdNbr; }

		//  TEACHER COURSE - Schedule method code getter/setter methods
		public String getScheduleMethod() { return this.scheduleMethod; }
		public void setScheduleMethod(String scheduleMethod) { this.scheduleMethod = scheduleMethod; }

		//  TEACHER COURSE - Term survey code getter/setter methods
		public String getTermSurvey() { return this.termSurvey; }
		public void setTermSurvey(String termSurvey) { this.termSurvey = termSurvey; }

		//  TEACHER COURSE - Team teacher code getter/setter methods
		public String getTeamTeacher() { return this.teamTeacher; }
		public void setTeamTeacher(String teamTeacher) { this.teamTeacher = teamTeacher; }

		//  TEACHER COURSE - Staff number getter/setter methods
		public String getStaffNumber () { return this.staffNumber; }
		public void setStaffNumber (String staffNumber) { this.staffNumber = staffNumber; }

} //  END OF TEACHER COURSE CLASS
