package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.SatsyBase;
import com.rentetia.model.SatsyPgm;
import com.rentetia.model.SatsyTime;
import com.rentetia.model.School;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class SatsyScreensTest {
	private static final String Y = TestSupport.YEAR;
	private HttpSession session;
	private UserSession userSession;
	private String schoolA, schoolB, charter, table, pgm1, pgm2;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean("SatsyBase", "SatsyPgm", "SatsyTime", "School", "CodeTable", "FEFP", "Status");
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
		Install install = Install.load(Y);
		install.setSatsySalaryLow(10000);
		install.setSatsySalaryHigh(90000);
		install.setContractDays(180);
		install.setContractHourly(180);
		install.setHoursDay(new BigDecimal("6"));
		install.setMods(8);
		install.setDaysHigh(200);
		install.save();
		schoolA = school("0101", "");
		schoolB = school("0102", "");
		charter = school("0900", "Y");
		CodeTable code = new CodeTable();
		code.setYear(Y);
		code.setId("00100");
		code.setFundType("1");
		code.save();
		table = "" + code.getOID();
		pgm1 = fefp("101");
		pgm2 = fefp("102");
	}

	private String school(String id, String charterFlag) {
		School school = new School();
		school.setYear(Y);
		school.setId(id);
		school.setCharter(charterFlag);
		school.save();
		return "" + school.getOID();
	}

	private String fefp(String id) {
		FEFP fefp = new FEFP();
		fefp.setYear(Y);
		fefp.setId(id);
		fefp.save();
		return "" + fefp.getOID();
	}

	private VelocityContext post(String[]... parts) {
		List<String> params = new ArrayList<String>();
		for (String[] part : parts) {
			params.addAll(Arrays.asList(part));
		}
		VelocityContext context = new VelocityContext();
		new SatsyUpdate().action(context, TestSupport.request(session, "SatsyUpdate", params.toArray(new String[0])), userSession);
		return context;
	}

	private static String[] p(Object... values) {
		String[] params = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			params[i] = String.valueOf(values[i]);
		}
		return params;
	}

	/** The record's own fields as SatsyUpdate.vm posts them. */
	private String[] base(Object oid, String lastName) {
		return p("oid", oid, "lastKey", Y + "1234" + schoolA + "1", "employeeId", "1234", "school", schoolA, "job", "01",
				"lastName", lastName, "firstName", "Ann", "middleName", "", "table", table, "fund", "1", "salary", "40000",
				"hourly", "", "percentSchl", "100", "daysSurvey1", "180", "daysSurvey2", "", "daysSurvey3", "", "daysSurvey4", "");
	}

	/** Program rows tr1 (survey 1 mod 1) and tr4 (survey 1 mod 2), with their time rows row1 and row2. */
	private String[] rows(Object pgmOid1, Object count1, Object pgmOid2, Object timeOid1, Object pct1, Object timeOid2) {
		return p("tr1survey", "1", "tr1modNbr", "1", "tr1oid", pgmOid1, "tr1pgm", pgm1, "tr1count", count1, "tr1percent", "",
				"tr2oid", "", "tr2pgm", "0", "tr3oid", "", "tr3pgm", "0",
				"tr4survey", "1", "tr4modNbr", "2", "tr4oid", pgmOid2, "tr4pgm", pgm2, "tr4count", "5", "tr4percent", "",
				"row1oid", timeOid1, "row1percent", pct1, "row1space", "100", "row2oid", timeOid2, "row2percent", "40", "row2space", "50");
	}

	private SatsyBase saveRecord() {
		post(base("0", "Smith"), rows("", "20", "", "", "60", ""));
		return SatsyBase.load(Y, "1234", Integer.valueOf(schoolA), 1);
	}

	@Test
	public void createEditCopyPageAndDeleteARecord() throws Exception {
		VelocityContext context = post(p("employeeId", "1234", "school", schoolA, "job", "1", "search", "true"));
		assertEquals(0, ((SatsyBase) context.get("satsyBase")).getOID().intValue());
		assertEquals(Y + "1234" + schoolA + "1", context.get("lastKey"));

		context = post(base("0", "Smith"), rows("", "20", "", "", "60", ""));
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		SatsyBase saved = SatsyBase.load(Y, "1234", Integer.valueOf(schoolA), 1);
		List<SatsyPgm> pgms = new ArrayList<SatsyPgm>(saved.loadSatsyPgms());
		List<SatsyTime> times = new ArrayList<SatsyTime>(saved.loadSatsyTimes());
		assertEquals(2, pgms.size());
		assertEquals("02", pgms.get(1).getModNbr());
		assertEquals(Arrays.asList(60, 40), Arrays.asList(times.get(0).getPercent(), times.get(1).getPercent()));
		assertTrue(((Map<?, ?>) context.get("satsyTimeList")).containsKey("101"));

		String[] edited = rows(pgms.get(0).getOID(), "25", pgms.get(1).getOID(), times.get(0).getOID(), "60", times.get(1).getOID());
		context = post(base(saved.getOID(), "Smyth"), edited);
		assertTrue(context.get("errMsg").toString().contains("Record Updated!"));
		assertEquals("Smyth", SatsyBase.load(saved.getOID()).getLastName());
		assertEquals(25, SatsyPgm.load(pgms.get(0).getOID()).getCount().intValue());
		assertEquals(2, saved.loadSatsyPgms().size());
		assertEquals(2, saved.loadSatsyTimes().size());

		context = post(base(saved.getOID(), "Smyth"), edited, p("copy", "true", "copyFromSurvey", "1", "copyToSurvey", "2"));
		assertEquals(4, saved.loadSatsyPgms().size());
		assertEquals(1, SatsyPgm.loadSatsyPgms(saved.getOID(), "2", "02").size());
		assertEquals(40, SatsyTime.load(saved.getOID(), "2", "02").getPercent().intValue());

		context = post(base(saved.getOID(), "Smyth"), p("copyJob", "true", "toEmployeeId", "5678", "toSchool", schoolB, "toJob", "2"));
		SatsyBase copy = SatsyBase.load(Y, "5678", Integer.valueOf(schoolB), 2);
		assertEquals(copy.getOID(), ((SatsyBase) context.get("satsyBase")).getOID());
		assertEquals("Smyth", copy.getLastName());
		assertEquals(4, copy.loadSatsyPgms().size());
		assertEquals(4, copy.loadSatsyTimes().size());
		assertTrue(context.get("recordPaging").toString().contains("SatsyUpdate?oid=" + saved.getOID() + "'>Previous"));

		context = post(p("oid", saved.getOID()));
		assertEquals("1234", ((SatsyBase) context.get("satsyBase")).getEmployeeId());
		assertEquals(4, ((List<?>) context.get("satsyPgmList")).size());
		assertTrue(context.get("recordPaging").toString().contains("SatsyUpdate?oid=" + copy.getOID() + "'>Next"));

		context = post(base(saved.getOID(), "Smyth"), p("delete", "true"));
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(SatsyBase.load(saved.getOID()));
		assertEquals(0, SatsyPgm.loadSatsyPgms(saved).size());
		assertEquals(0, SatsyTime.loadSatsyTimes(saved).size());
		assertEquals(4, copy.loadSatsyPgms().size());
	}

	@Test
	public void invalidRowsShowTheirErrorsBesideThem() throws Exception {
		String[] bad = p("tr1survey", "1", "tr1modNbr", "1", "tr1oid", "", "tr1pgm", pgm1, "tr1count", "20", "tr1percent", "50",
				"row1oid", "", "row1percent", "150", "row1space", "0");
		VelocityContext context = post(base("0", ""), bad);
		String errMsg = context.get("errMsg").toString();
		assertTrue(errMsg.contains("Last name is required."));
		assertTrue(errMsg.contains("Count and Percent must not both be specified."));
		assertTrue(errMsg.contains("Percent time at Mod can not exceed 100%."));
		assertEquals("error", context.get("errLastName"));
		SatsyPgm row = (SatsyPgm) ((List<?>) context.get("satsyPgmList")).get(0);
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("pgmErrList")).get(row)).get("errCount"));
		SatsyTime time = (SatsyTime) ((Map<?, ?>) context.get("satsyTimeList")).get("101");
		assertEquals("error", ((Map<?, ?>) ((Map<?, ?>) context.get("timeErrList")).get(time)).get("errPercent"));
	}
}
