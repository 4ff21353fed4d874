/*
 * Tests the file-driven SATSY reports: the payroll edit, building work rows from teacher and
 * student course files for K-12 and WDIS, loading space from a FISH file or from program averages,
 * and loading K-12 and WDIS FTE. Static helpers build fixed-width lines at set columns, or CSV
 * payroll lines, and TestSupport.uploadFile stores them under the names each report looks for. run
 * posts a submit name and numbered options to SatsyReports. output reads the report and asserts
 * the log status each time, and the tests then check the SatsyWork, AttributeBase and CharterFte
 * records left behind.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.Properties;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CharterFte;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.ReportLog;
import com.rentetia.model.SatsyWork;
import com.rentetia.model.School;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SatsyFileReportsTest {
	private HttpSession session;
	private ServletContext servletContext;
	private School alpha, beta, virtual;
	private FEFP p101, p102;

	@Before
	public void setUp() throws Exception {
		// Status is cleared along with the data tables, so each test starts from fresh report
		// statuses.
		TestSupport.clean("School", "CodeTable", "FEFP", "SatsyWork", "AttributeBase", "CharterFte", "Status");
		session = TestSupport.signedOn();
		servletContext = TestSupport.servletContext();
		// Alpha is a plain school, Beta is a charter school and Online is a virtual school. No
		// school is stored with id 0300 or 0900.
		alpha = school("0100", "Alpha", "", "");
		beta = school("0200", "Beta", "Y", "");
		virtual = school("0400", "Online", "", "Y");
		// Programs 101 and 102 carry average square footage of 900 and 700. No FEFP exists for 116
		// or 555.
		p101 = fefp("101", 900);
		p102 = fefp("102", 700);
		CodeTable table = new CodeTable();
		table.setYear(TestSupport.YEAR);
		table.setId("01000");
		table.setName("Basic");
		table.setFundType("1");
		table.save();
	}

	private School school(String id, String name, String charter, String virtual) {
		School school = new School();
		school.setYear(TestSupport.YEAR);
		school.setId(id);
		school.setName(name);
		school.setCharter(charter);
		school.setVirtual(virtual);
		school.save();
		return school;
	}

	private FEFP fefp(String id, int avgSqft) {
		FEFP fefp = new FEFP();
		fefp.setYear(TestSupport.YEAR);
		fefp.setId(id);
		fefp.setName("Program " + id);
		fefp.setAvgSqft(avgSqft);
		fefp.save();
		return fefp;
	}

	private SatsyWork work(School school, int pgm, String classIdNbr, String k12) {
		SatsyWork work = new SatsyWork();
		work.setK12(k12);
		work.setYear(TestSupport.YEAR);
		work.setSurvey("1");
		work.setSchoolId(school.getOID());
		work.setCourse("1000001");
		work.setPgm(pgm);
		work.setClassIdNbr(classIdNbr);
		work.save();
		return work;
	}

	/** The work rows by "class id/pgm". */
	private Map<String, SatsyWork> workRows() {
		Map<String, SatsyWork> rows = new TreeMap<String, SatsyWork>();
		for (SatsyWork work : SatsyWork.loadAllSatsyBases()) {
			// Rows are keyed "class id/program", and a null class id becomes empty, so WDIS rows
			// key as "/101". Two rows with the same key keep only the last one loaded.
			rows.put((work.getClassIdNbr() == null ? "" : work.getClassIdNbr().trim()) + "/" + work.getPgm(), work);
		}
		return rows;
	}

	/** A fixed-width line of the length given, each text placed at its zero-based column. */
	private static String fixed(int length, Object... at) {
		// Formatting an empty string to the given width yields that many spaces, and each
		// column/text pair then overwrites from its column. For example, fixed(5, 1, "ab") gives "
		// ab  " plus a newline.
		StringBuilder line = new StringBuilder(String.format("%" + length + "s", ""));
		// The arguments must alternate an Integer column and a String text, or the casts fail.
		for (int i = 0; i < at.length; i += 2) {
			int pos = (Integer) at[i];
			String text = (String) at[i + 1];
			line.replace(pos, pos + text.length(), text);
		}
		return line.append("\n").toString();
	}

	private static String teacher(String school, String section, String ssn, String classId) {
		// A 107-wide teacher course line: school at column 2, survey "1" at 6, course at 11,
		// section at 18, SSN at 44 and class id at 83.
		return fixed(107, 0, "13", 2, school, 6, "1", 7, "2090", 11, "1000001", 18, section, 23, "0102", 44, ssn, 83, classId);
	}

	private static String student(String school, String section, String pgm, String fte) {
		// A 74-wide student course line: the school appears at columns 2 and 23, the section at
		// 34, minutes "0250" at 49, the program at 53 and the FTE at 56.
		return fixed(74, 0, "13", 2, school, 6, "0000000001", 16, "1", 17, "2090", 23, school, 27, "1000001", 34, section,
				39, "0102", 43, "5", 49, "0250", 53, pgm, 56, fte);
	}

	private static String wdisTeacher(String school, String ssn) {
		// A 61-wide WDIS teacher line with survey "F" at column 6 and the SSN at 45.
		return fixed(61, 0, "13", 2, school, 6, "F", 7, "2090", 11, "2000001", 18, "00001", 45, ssn);
	}

	private static String wdisStudent(String school, String pgm, String minutes) {
		// A 124-wide WDIS student line with the program at column 84 and the minutes at 120.
		return fixed(124, 0, "13", 2, school, 6, "0000000001", 16, "F", 17, "2090", 23, school, 27, "2000001", 34, "00001",
				84, pgm, 120, minutes);
	}

	private static String payroll(String id, String last, String school) {
		// Gives 23 comma-separated columns, with the school id as the last one.
		return "13,2090," + id + ",01," + last + ",Ann,B,1,1000,1.00,0,00000,0,0,00000,0,45000,0,180,180,180,180," + school + "\n";
	}

	private VelocityContext run(String... params) throws Exception {
		VelocityContext context = new VelocityContext();
		SatsyReports page = new SatsyReports() {
			public ServletContext getServletContext() {
				return servletContext;
			}
		};
		page.action(context, TestSupport.request(session, "SatsyReports", params), TestSupport.userSession(session));
		return context;
	}

	private String output(String report) throws Exception {
		String output = TestSupport.output(report);
		// Each read of a report also checks that its log entry has status "4".
		assertEquals("4", ReportLog.loadFirstClassName(report).getStatus());
		return output;
	}

	private static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// matches. For example, "a**Error**b**Error**" splits into 3 pieces, which counts 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void editPayrollFileListsRecordsWithTheirErrors() throws Exception {
		// A header line, three full records with schools "100", "0100" and "0900", and a 3-column
		// record. The output has to show both the school error and the column-count error, with
		// exactly two error marks.
		TestSupport.uploadFile("payroll.csv", "Dist,FY,Employee\n" + payroll("E1", "Smith", "100") + payroll("E2", "Jones", "0100")
				+ payroll("E3", "Brown", "0900") + "13,2090,E4\n");
		VelocityContext context = run("submit", "EditPayrollFile", "order1", "name");
		assertEquals("Y", context.get("status1"));
		String output = output("EditPayrollFile");
		assertTrue(output.contains("Smith,Ann B") && output.contains("Jones,Ann B") && output.contains("Brown,Ann B"));
		assertTrue(output.contains("School not defined in set-up."));
		assertTrue(output.contains("Should have 23 columns, not 3"));
		assertEquals(2, count(output, "**Error**"));
		// Once the file is deleted, the next run reports it as not found.
		new File(Properties.getUploadPath(servletContext), "payroll.csv").delete();
		Thread.sleep(1100);
		run("submit", "EditPayrollFile");
		assertTrue(output("EditPayrollFile").contains("payroll.csv file not found."));
	}

	@Test
	public void createSatsyWorkFileTotalsStudentsPerTeacherAndSavesInModeP() throws Exception {
		TestSupport.uploadFile("tchrcrse-s1.csv", teacher("0100", "00001", "111111111", "CLASS1")
				+ teacher("0100", "00002", "222222222", "CLASS2"));
		// The 116 row folds into program 101 on CLASS1: count 2, FTE 0.5 + 0.25 = 0.7500 and
		// minutes 250 + 250 = 500. The 102 row gives 0.1000. Section 00002 carries the unknown
		// program 555, and section 00003 has no teacher line.
		TestSupport.uploadFile("stdtcrse-s1.csv", student("0100", "00001", "101", "5000") + student("0100", "00001", "116", "2500")
				+ student("0100", "00001", "102", "1000") + student("0100", "00002", "555", "5000") + student("0100", "00003", "102", "5000"));
		work(alpha, 999, "OLD", "Y");
		// Surveys 1 and 2 are asked for but only survey 1 files exist, so the survey 2 files are
		// reported as not found.
		VelocityContext context = run("submit", "CreateSatsyWorkFile", "order2", "id", "1survey2", "Y", "2survey2", "Y", "mode2", "P");
		assertEquals("Y", context.get("status2"));
		String output = output("CreateSatsyWorkFile");
		assertTrue(output.contains("Teacher Course file not found. file = tchrcrse-s2"));
		assertTrue(output.contains("Student Course file not found. file = stdtcrse-s2"));
		assertTrue(output.contains("0.7500") && output.contains("0.1000"));
		assertTrue(output.contains("*Error-Invalid Pgm:555") && output.contains("Missing a teacher record"));
		Map<String, SatsyWork> rows = workRows();
		// Three rows remain and the old K-12 row OLD/999 is gone, so a mode P run replaces the
		// K-12 rows.
		assertEquals(3, rows.size());
		assertEquals("000000001", rows.get("/102").getEmployeeId());
		assertEquals(Integer.valueOf(2), rows.get("CLASS1/101").getCount());
		assertEquals(Integer.valueOf(500), rows.get("CLASS1/101").getMinsWeek());
		assertEquals("Y", rows.get("CLASS1/102").getK12());
	}

	@Test
	public void createSatsyWorkFileWDISTotalsStudentsPerTeacherAndSavesInModeP() throws Exception {
		TestSupport.uploadFile("wdistchrcrse-fall.csv", wdisTeacher("0100", "333333333") + wdisTeacher("0300", "444444444"));
		// On the same basis, the 450 + 450 minutes for 101 and 116 give 1.0000, and 300 minutes
		// give 0.3333, which is 300/900. School 0300 is not stored.
		TestSupport.uploadFile("wdisstdtcrse-fall.csv", wdisStudent("0100", "101", "0450") + wdisStudent("0100", "116", "0450")
				+ wdisStudent("0100", "102", "0300") + wdisStudent("0300", "101", "0450"));
		work(alpha, 999, "OLD", "Y");
		// Only the fall survey is asked for, and the output reports the teacher and student files
		// it could not find.
		VelocityContext context = run("submit", "CreateSatsyWorkFileWDIS", "order3", "id", "fsurvey3", "Y", "mode3", "P");
		assertEquals("Y", context.get("status3"));
		String output = output("CreateSatsyWorkFileWDIS");
		assertTrue(output.contains("Teacher Course file not found. file = wint"));
		assertTrue(output.contains("Technical Student Course file not found. file = fall"));
		assertTrue(output.contains("1.0000") && output.contains("0.3333"));
		assertTrue(output.contains("*Error-Invalid Schl:0300"));
		Map<String, SatsyWork> rows = workRows();
		assertEquals(3, rows.size());
		// Unlike the K-12 build, the old K-12 row survives the WDIS rebuild, and the new rows are
		// marked K-12 "N".
		assertTrue(rows.containsKey("OLD/999"));
		assertEquals(Integer.valueOf(2), rows.get("/101").getCount());
		assertEquals(0, new BigDecimal("1.0000").compareTo(rows.get("/101").getFte()));
		assertEquals("N", rows.get("/102").getK12());
	}

	@Test
	public void createSatsyWorkFileWDISTakesALowerCaseTeacherSurvey() throws Exception {
		// The survey letter is changed to lower case, and the teacher's SSN is still taken.
		TestSupport.uploadFile("wdistchrcrse-fall.csv", wdisTeacher("0100", "333333333").replace("0100F", "0100f"));
		TestSupport.uploadFile("wdisstdtcrse-fall.csv", wdisStudent("0100", "101", "0450"));
		run("submit", "CreateSatsyWorkFileWDIS", "order3", "id", "fsurvey3", "Y", "mode3", "P");
		TestSupport.waitForBatch();
		assertEquals("333333333", workRows().get("/101").getEmployeeId().trim());
	}

	@Test
	public void loadSpaceTakesFishFootageElseTheProgramAverage() throws Exception {
		work(alpha, 101, "CLASSA", "Y");
		work(alpha, 102, "CLASSB", "Y");
		work(alpha, 555, "CLASSC", "Y");
		SatsyWork wdis = work(alpha, 101, null, "N");
		// CLASSA gets 1200 square feet from FISH. OTHER matches no work row. CLASSB's line is only
		// 98 wide, so record 3 is skipped and CLASSB falls back to program 102's average of 700.
		// CLASSC has program 555 and no space model, so it gets 0. The WDIS row has no class id
		// and takes program 101's average of 900.
		TestSupport.uploadFile("fishdoe.csv", fixed(99, 6, "CLASSA", 92, "001200") + fixed(99, 6, "OTHER", 92, "000500")
				+ fixed(98, 6, "CLASSB", 92, "000800"));
		VelocityContext context = run("submit", "LoadSpace", "order4", "id", "mode4", "P");
		assertEquals("Y", context.get("status4"));
		String output = output("LoadSpace");
		assertTrue(output.contains("Record # 3 skipped because it"));
		assertTrue(output.contains("FISH") && output.contains("Pgm"));
		assertTrue(output.contains("No Space Model for FEFP program"));
		Map<String, SatsyWork> rows = workRows();
		assertEquals(Integer.valueOf(1200), rows.get("CLASSA/101").getSqft());
		assertEquals(Integer.valueOf(700), rows.get("CLASSB/102").getSqft());
		assertEquals(Integer.valueOf(0), rows.get("CLASSC/555").getSqft());
		assertEquals(Integer.valueOf(900), SatsyWork.load(wdis.getOID()).getSqft());
		new File(Properties.getUploadPath(servletContext), "fishdoe.csv").delete();
		Thread.sleep(1100);
		run("submit", "LoadSpace", "mode4", "E");
		// With the file deleted the report says it is empty, and mode E leaves CLASSA's stored
		// 1200.
		assertTrue(output("LoadSpace").contains("FISH file is Empty."));
		assertEquals(Integer.valueOf(1200), workRows().get("CLASSA/101").getSqft());
	}

	@Test
	public void loadSpaceFromModelSetsTheProgramAverage() throws Exception {
		work(alpha, 101, "CLASSA", "Y");
		work(virtual, 102, "CLASSB", "N");
		work(alpha, 555, "CLASSC", "Y");
		VelocityContext context = run("submit", "LoadSpaceFromModel", "order5", "id", "mode5", "P");
		assertEquals("Y", context.get("status5"));
		String output = output("LoadSpaceFromModel");
		assertTrue(output.contains("Virtual") && output.contains("Pgm"));
		assertTrue(output.contains("No Space Model for FEFP program"));
		Map<String, SatsyWork> rows = workRows();
		// CLASSA takes program 101's average of 900. The virtual school's row gets 0 and is listed
		// under "Virtual".
		assertEquals(Integer.valueOf(900), rows.get("CLASSA/101").getSqft());
		assertEquals(Integer.valueOf(0), rows.get("CLASSB/102").getSqft());
	}

	@Test
	public void loadK12FteWritesSchoolAndCharterTotals() throws Exception {
		TestSupport.uploadFile("stdtcrse-s1.csv", student("0100", "00001", "101", "5000") + student("0100", "00002", "116", "2500")
				+ student("0200", "00001", "102", "5000") + student("0300", "00001", "101", "5000") + "13short\n");
		VelocityContext context = run("submit", "LoadK12FTE", "order13", "id", "1survey13", "Y", "mode13", "P");
		assertEquals("Y", context.get("status13"));
		String output = output("LoadK12FTE");
		assertTrue(output.contains("stdtcrse-s2.csv file not found."));
		assertTrue(output.contains("Record # 5"));
		assertTrue(output.contains("Charter * NEW *") && output.contains("FATAL ERROR"));
		assertEquals(0, new BigDecimal("0.75").compareTo(AttributeBase.load(TestSupport.YEAR, alpha.getOID(), p101.getOID()).getStudent()));
		assertEquals(0, new BigDecimal("0.5").compareTo(CharterFte.load(TestSupport.YEAR, beta.getOID(), p102.getOID()).getStudent()));
		// Only Alpha's program 101 total is stored as an attribute record, since Beta's goes to
		// CharterFte.
		assertEquals(1, AttributeBase.loadAllAttributeBases(TestSupport.YEAR).size());
	}

	@Test
	public void loadWdisFteWritesSchoolTotals() throws Exception {
		TestSupport.uploadFile("wdisstdtcrse-fall.csv", wdisStudent("0100", "101", "0450") + wdisStudent("0100", "116", "0450")
				+ wdisStudent("0300", "101", "0450") + wdisStudent("0100", "102", "0300"));
		AttributeBase old = new AttributeBase();
		old.setYear(TestSupport.YEAR);
		old.setSchool(alpha.getOID());
		old.setPgm(p102.getOID());
		// An existing 0.25 for Alpha's program 102 is added to the 300 WDIS minutes, 0.25 + 0.3333
		// = 0.5833, rather than being replaced.
		old.setStudent(new BigDecimal("0.25"));
		old.save();
		VelocityContext context = run("submit", "LoadWDISFTE", "order14", "id", "fsurvey14", "Y", "mode14", "P");
		assertEquals("Y", context.get("status14"));
		String output = output("LoadWDISFTE");
		assertTrue(output.contains("wdisstdtcrse-winter.csv") && output.contains("file not found"));
		assertTrue(output.contains("* NEW *") && output.contains("FATAL ERROR"));
		assertEquals(0, BigDecimal.ONE.compareTo(AttributeBase.load(TestSupport.YEAR, alpha.getOID(), p101.getOID()).getStudent()));
		assertEquals(0, new BigDecimal("0.5833").compareTo(AttributeBase.load(TestSupport.YEAR, alpha.getOID(), p102.getOID()).getStudent()));
		assertEquals(2, AttributeBase.loadAllAttributeBases(TestSupport.YEAR).size());
	}

	@Test
	public void loadSpaceSkipsAShortRecordAmongTheFirstFive() throws Exception {
		work(alpha, 101, "CLASSA", "Y");
		// The 50-wide blank second record is skipped, and the records after it are still read, so
		// CLASSA gets 1200.
		TestSupport.uploadFile("fishdoe.csv", fixed(99, 6, "OTHER", 92, "000500") + fixed(50) + fixed(99, 6, "CLASSA", 92, "001200"));
		run("submit", "LoadSpace", "order4", "id", "mode4", "P");
		assertTrue(output("LoadSpace").contains("Record # 2 skipped because it"));
		assertEquals(Integer.valueOf(1200), workRows().get("CLASSA/101").getSqft());
	}
}
