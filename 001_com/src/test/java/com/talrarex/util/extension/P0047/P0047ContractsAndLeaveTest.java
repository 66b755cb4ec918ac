/*
 * Runs the contract, rights, access-request and leave tools and tasks against seeded data. It
 * checks the variables, document indexes, protections, group members, substitutions and mails they
 * leave. The host is started once from four seed scripts and is reset before each test, so every
 * generated number starts again at 000001 and no test sees another's changes. Tools run through
 * tool(), which sets the given variables on the task first. Database state is read back with
 * HostCalls.query, whose answer joins columns with commas and rows with semicolons.
 */
package com.talrarex.util.extension.P0047;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.HostCalls;

/**
 * The jobs of contracts (umowy, umowyUprawnienia, umowyWniosek), uprawnienia_fs and leave requests
 * (urlopy) through the running host.
 */
public class P0047ContractsAndLeaveTest {

	/**
	 * Process ids of the seeded processes the tools run on; the file-server mail tool is also run
	 * on the leave process.
	 */
	private static final String CONTRACT = "8001_umowy_ie_umowy";

	private static final String REQUEST = "8002_umowy_ie_umowy_wniosek";

	private static final String RIGHTS = "8003_umowy_ie_umowy_uprawnienia";

	private static final String LEAVE = "9001_kadry_wniosek_urlopowy";

	/**
	 * The two-digit current year, the middle part of every generated number: the first contract of
	 * a fresh database is UA, the year, then 000001.
	 */
	private static final String YEAR = new SimpleDateFormat("yy").format(new Date());

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = HostCalls.example("p0047contracts", "p0047.sql", "p0047_umowy.sql", "hr/urlopy.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		host.reset();
	}

	/** Runs the tool on the task (start or koniec) of the process, the task's variables set first. */
	private static JSONObject tool(String className, String processId, String task, String[] parameters,
			Object... variables) throws Exception {
		// The class name is taken relative to the P0047 package, and the activity id is 8100_, the
		// process id, an underscore and the task.
		return host.tool("com.talrarex.util.extension.P0047." + className, processId, "8100_" + processId + "_" + task,
				parameters, variables);
	}

	/**
	 * Name orders handed to host.tool for a tool's parameters; each tool class here is always run
	 * with the same one of the three.
	 */
	private static final String[] PROCESS_FIRST = { "processId", "activityId", "transaction" };

	private static final String[] TRANSACTION_FIRST = { "transaction", "processId", "activityId" };

	private static final String[] ACTIVITY_FIRST = { "transaction", "activityId", "processId" };

	/** Index values of the documents of the class, by document (name=value, sorted). */
	private static String indexes(String className) throws Exception {
		// One row per index value, ordered by document and then by index id, each as name=value,
		// so an expected string lists a document's indexes in index order.
		return HostCalls.query("SELECT i.name || '=' || v.indexvalue FROM pm_docindexvalues v JOIN pm_docindexes i ON i.id = v.indexid"
				+ " JOIN pm_docclasses c ON c.id = i.docclassid WHERE c.name = '" + className + "' ORDER BY v.documentid, i.id");
	}

	private static String conditions(String user) throws Exception {
		// Only protections on classes whose names start with 'Umowy - ' count; each is
		// class:condition, in class id order.
		return HostCalls.query("SELECT c.name || ':' || p.condition FROM pm_docprotections p JOIN pm_docclasses c ON c.id = p.docclassid"
				+ " WHERE p.userid = '" + user + "' AND c.name LIKE 'Umowy - %' ORDER BY c.id");
	}

	private static String index(String className) throws Exception {
		// The id of the Id Umowy index, which a contract protection names before its IN list, for
		// example 12 IN ('UA26000005') if that index has id 12.
		return HostCalls.query("SELECT i.id FROM pm_docindexes i JOIN pm_docclasses c ON c.id = i.docclassid WHERE c.name = '"
				+ className + "' AND i.name = 'Id Umowy'");
	}

	@Test
	public void contractRegistered() throws Exception {
		// The registrar is the initiator's full name, surname first, and the contract id takes the
		// prefix UA.
		JSONObject variables = tool("umowy.P0047StartProcess", CONTRACT, "start", PROCESS_FIRST, "Initiator", "tomasz");
		assertEquals("Wi\u015bniewski Tomasz", variables.getString("rejestrujacy_umowe"));
		assertEquals("SEG/4", variables.getString("nr_segregatora"));
		assertEquals("UA" + YEAR + "000001", variables.getString("id_umowy"));
	}

	@Test
	public void annexWithANewDateUpdatesTheOriginal() throws Exception {
		// An annex that changes the end date; the login list holds an empty entry between its two
		// logins.
		JSONObject variables = tool("umowy.P0047EndProcess", CONTRACT, "koniec", TRANSACTION_FIRST, "id_umowy", "UA26000005",
				"typ_umowy", "Aneks", "nr_umowy", "U/5", "id_umowy_oryginal", "UA26000001", "zmiana_daty_obowiazywania", "TAK",
				"okres_wypowiedzenia", "1 miesi\u0105c", "okres_wypowiedzenia_liczba", 1L, "data_obowiazywania_do", "2027-06-30",
				"sposob_zamkniecia_umowy", "Wypowiedzenie", "uprawniony_uzytkownik_login", "tomasz;;beata");
		// Ending the annex marks its process as archived.
		assertEquals("Zarchiwizowana", variables.getString("status_procesu"));
		// Both classes of the original get the same four index values: its id, the new end date,
		// status Aktywny and the closing method.
		String updated = "Id Umowy=UA26000001;Data obowi\u0105zywania do=2027-06-30;Status umowy=Aktywny;"
				+ "Spos\u00f3b zamkni\u0119cia umowy=Wypowiedzenie";
		assertEquals(updated, indexes("Umowy - orygina\u0142"));
		assertEquals(updated, indexes("Umowy - Word"));
		// The annex's own notice row keeps the period, the count 1 and an empty status.
		assertEquals("UA26000005,2027-06-30,1 miesi\u0105c,1,", HostCalls.query("SELECT id_umowy, data_do, wypowiedzenie_okres,"
				+ " wypowiedzenie_liczba, status FROM pm_cust_wypowiedzenie_umowy WHERE id_umowy = 'UA26000005'"));
		// the original's closed notice row is open again
		assertEquals("", HostCalls.query("SELECT status FROM pm_cust_wypowiedzenie_umowy WHERE id_umowy = 'UA26000001'"));
		// both users get the right to the annex in both classes, and the conditional group
		assertEquals("Umowy - orygina\u0142:" + index("Umowy - orygina\u0142") + " IN ('UA26000005');Umowy - Word:"
				+ index("Umowy - Word") + " IN ('UA26000005')", conditions("beata"));
		// The empty login entry adds no user: an empty userid would sort first and show as a
		// leading semicolon.
		assertEquals("beata;tomasz", HostCalls.query("SELECT userid FROM groupuser WHERE groupid = 'umowy_warunkowe' ORDER BY userid"));
	}

	@Test
	public void annexWithoutANewDateLeavesTheOriginal() throws Exception {
		// Read before the run, so the test shows that a NIE change leaves the original's indexes
		// as they were.
		String before = indexes("Umowy - orygina\u0142");
		tool("umowy.P0047EndProcess", CONTRACT, "koniec", TRANSACTION_FIRST, "id_umowy", "UA26000005", "typ_umowy", "Aneks", "nr_umowy", "U/5",
				"id_umowy_oryginal", "UA26000001", "zmiana_daty_obowiazywania", "NIE", "okres_wypowiedzenia", "", "okres_wypowiedzenia_liczba",
				null, "data_obowiazywania_do", "2027-06-30", "sposob_zamkniecia_umowy", "", "uprawniony_uzytkownik_login", "");
		assertEquals(before, indexes("Umowy - orygina\u0142"));
		// A null count is stored as SQL NULL, which query renders as the text null.
		assertEquals("null", HostCalls.query("SELECT wypowiedzenie_liczba FROM pm_cust_wypowiedzenie_umowy WHERE id_umowy = 'UA26000005'"));
	}

	@Test
	public void rightsAddedAndRemovedToTheLastContract() throws Exception {
		String original = index("Umowy - orygina\u0142");
		// Logins and statuses are paired by position, so Dodaj;Dodaj adds the contract for each of
		// the two logins.
		tool("umowyUprawnienia.P0047ChangeRights", RIGHTS, "koniec", PROCESS_FIRST, "identyfikator_umowy", "UA26000001",
				"uzytkownik_login", "tomasz", "status_zmiany", "Dodaj");
		tool("umowyUprawnienia.P0047ChangeRights", RIGHTS, "koniec", PROCESS_FIRST, "identyfikator_umowy", "UA26000002",
				"uzytkownik_login", "tomasz;dyrektor", "status_zmiany", "Dodaj;Dodaj");
		// One IN list per class gathers a user's contracts in the order they were added.
		assertTrue(conditions("tomasz").startsWith("Umowy - orygina\u0142:" + original + " IN ('UA26000001','UA26000002');"));
		// a user of the global group needs no rights of his own
		assertEquals("", conditions("dyrektor"));
		tool("umowyUprawnienia.P0047ChangeRights", RIGHTS, "koniec", PROCESS_FIRST, "identyfikator_umowy", "UA26000001",
				"uzytkownik_login", "tomasz", "status_zmiany", "Usu\u0144");
		// Removing one contract keeps the other in the list, and the user stays in the conditional
		// group.
		assertTrue(conditions("tomasz").startsWith("Umowy - orygina\u0142:" + original + " IN ('UA26000002');"));
		assertEquals("tomasz", HostCalls.query("SELECT userid FROM groupuser WHERE groupid = 'umowy_warunkowe'"));
		tool("umowyUprawnienia.P0047ChangeRights", RIGHTS, "koniec", PROCESS_FIRST, "identyfikator_umowy", "UA26000002",
				"uzytkownik_login", "tomasz", "status_zmiany", "Usu\u0144");
		// Removing the last contract leaves an empty IN () instead of dropping the condition, and
		// takes the user out of the group.
		assertTrue(conditions("tomasz").startsWith("Umowy - orygina\u0142:" + original + " IN ();"));
		assertEquals("", HostCalls.query("SELECT userid FROM groupuser WHERE groupid = 'umowy_warunkowe'"));
	}

	@Test
	public void rightAddedBesideAConditionOnAnotherIndex() throws Exception {
		// ksiegowa's condition is on the status index; the seed's koniec task adds her right to UA26000004
		tool("umowyUprawnienia.P0047ChangeRights", RIGHTS, "koniec", PROCESS_FIRST);
		// Checked with contains, because the user's condition also holds a clause that the tool
		// keeps.
		assertTrue(conditions("ksiegowa").contains("Umowy - orygina\u0142:" + index("Umowy - orygina\u0142") + " IN ('UA26000004')"));
	}

	@Test
	public void rightsChangeAndAccessRequestsNumbered() throws Exception {
		// The initiator becomes the person responsible, and rights changes are numbered with the
		// prefix UZ.
		JSONObject variables = tool("umowyUprawnienia.P0047StartProcess", RIGHTS, "start", PROCESS_FIRST, "Initiator", "tomasz");
		assertEquals("tomasz", variables.getString("odpowiedzialny_za_umowe_login"));
		assertEquals("UZ" + YEAR + "000001", variables.getString("identyfikator"));
		// Access requests keep their own UW counter, which also starts at 000001.
		variables = tool("umowyWniosek.P0047StartProcess", REQUEST, "start", PROCESS_FIRST, "Initiator", "beata");
		assertEquals("Lewandowska Beata", variables.getString("wnioskujacy_o_dostep"));
		assertEquals("UW" + YEAR + "000001", variables.getString("nr_wniosku"));
		tool("umowyWniosek.P0047EndProcess", REQUEST, "koniec", PROCESS_FIRST, "id_umowy", "UA26000003",
				"wnioskujacy_o_dostep___login", "beata");
		// Ending the request grants the requester the contract named in id_umowy.
		assertTrue(conditions("beata").endsWith(" IN ('UA26000003')"));
	}

	@Test
	public void contractsPastTheirDateClosed() throws Exception {
		// Calls the scheduled method by name, with no process involved.
		host.task("com.talrarex.util.extension.P0047.umowy.P0047ZakonczUmowe", "zakonczUmowy");
		assertTrue(indexes("Umowy podpisane").contains("Status umowy=Nieaktywna"));
		// Notice rows for contracts 1 and 9 are closed with X, while contract 7 keeps an empty
		// status.
		assertEquals("UA26000001,X;UA26000007,;UA26000009,X", HostCalls.query("SELECT id_umowy, status FROM pm_cust_wypowiedzenie_umowy ORDER BY id_umowy"));
	}

	@Test
	public void reminderOfAnExpiringContract() throws Exception {
		HostCalls.clearOutbox();
		host.task("com.talrarex.util.extension.P0047.umowy.P0047PowiadomOWygasnieciuUmowy", "powiadomOUmowie");
		// UA26000002, with no one responsible, does not stop the reminder of UA26000001
		List<String> mails = HostCalls.outbox();
		assertEquals(1, mails.size());
		// The mail goes to the responsible user's address and names the contract in both its
		// subject and its body.
		assertTrue(mails.get(0), mails.get(0).contains("To: tomasz@example.com\nSubject: Przypomnienie o wygasaj\u0105cej umowie UA26000001"));
		assertTrue(mails.get(0), mails.get(0).contains("Umowa UA26000001 wkr\u00f3tce wygasa"));
	}

	@Test
	public void contractNumbersOffered() throws Exception {
		String chooser = "com.talrarex.util.extension.P0047.umowy.dc.NrUmowy";
		// Criteria come as a JSON object; the annex search is limited to counterparty K-17.
		JSONArray rows = host.post("/host/chooser", "class", chooser, "query", "U/", "criteria",
				"{\"typ_umowy\":\"Aneks\",\"nr_kontrahenta\":\"K-17\"}").getJSONArray("results");
		// U/2 is still being registered
		assertEquals(2, rows.length());
		assertEquals("U/1", rows.getJSONObject(0).getString("nr_umowy"));
		// a new contract's number is offered when no contract has it
		rows = host.post("/host/chooser", "class", chooser, "query", "U/9", "criteria",
				"{\"typ_umowy\":\"Umowa\",\"nr_kontrahenta\":\"\"}").getJSONArray("results");
		// For a new contract, a number nobody holds comes back as typed, with an empty id.
		assertEquals("U/9", rows.getJSONObject(0).getString("nr_umowy"));
		assertEquals("", rows.getJSONObject(0).getString("id_umowy"));
		// A new contract cannot take a number that is already held, so U/1 offers nothing.
		assertEquals(0, host.post("/host/chooser", "class", chooser, "query", "U/1", "criteria",
				"{\"typ_umowy\":\"Umowa\",\"nr_kontrahenta\":\"\"}").getJSONArray("results").length());
	}

	@Test
	public void fileServerRightsMailBuildsNothing() throws Exception {
		HostCalls.clearOutbox();
		tool("uprawnienia_fs.P0047SendEmail", LEAVE, "start", TRANSACTION_FIRST, "id_dokumentu", "FS/1");
		// The tool ends normally, yet it sends no mail.
		assertEquals(200, host.status);
		assertTrue(HostCalls.outbox().isEmpty());
	}

	@Test
	public void leaveRequestWithTheDaysOfTheHrDatabase() throws Exception {
		// Leave days, company, acceptor and staff number come from the HR database, and the
		// request number takes the prefix UE.
		JSONObject variables = tool("urlopy.P0047StartProcess", LEAVE, "start", TRANSACTION_FIRST, "Initiator", "tomasz");
		assertEquals(12, variables.getInt("dni_urlopu_do_wykorzystania"));
		assertEquals("Laboratorium Kosmetyczne", variables.getString("przedsiebiorstwo"));
		assertEquals("beata", variables.getString("akceptujacy_login"));
		assertEquals("101", variables.getString("numer_sluzbowy_pracownika"));
		assertEquals("UE" + YEAR + "000001", variables.getString("numer_wniosku"));
		// without the HR database the leave days are not read again: the task keeps the 12 the first call left
		HostCalls.update("DELETE FROM externaldbconf");
		// The counter still moves on to 000002, and the acceptor follows the new initiator.
		variables = tool("urlopy.P0047StartProcess", LEAVE, "start", TRANSACTION_FIRST, "Initiator", "beata");
		assertEquals("UE" + YEAR + "000002", variables.getString("numer_wniosku"));
		assertEquals(12, variables.getInt("dni_urlopu_do_wykorzystania"));
		assertEquals("dyrektor", variables.getString("akceptujacy_login"));
	}

	@Test
	public void approverOfEachCompany() throws Exception {
		// The tool gets no variables of its own; the company is set on the process beforehand.
		new com.valdador.pwfl.workflow.process.ProcessService().setProcessContext(LEAVE, single("przedsiebiorstwo",
				"Laboratorium Kosmetyczne"));
		JSONObject variables = tool("urlopy.P0047UstawZatwierdzajacego", LEAVE, "start", ACTIVITY_FIRST);
		assertEquals("dyrektor", variables.getString("zatwierdzajacy_login"));
		new com.valdador.pwfl.workflow.process.ProcessService().setProcessContext(LEAVE, single("przedsiebiorstwo",
				"Instytut Bada\u0144"));
		variables = tool("urlopy.P0047UstawZatwierdzajacego", LEAVE, "start", ACTIVITY_FIRST);
		// Each company has its own approver.
		assertEquals("beata", variables.getString("zatwierdzajacy_login"));
	}

	/**
	 * A mutable one-entry map for setProcessContext.
	 */
	private static Map<String, Object> single(String name, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(name, value);
		return map;
	}

	@Test
	public void substituteForTheLeave() throws Exception {
		tool("urlopy.P0047UstawZastepstwo", LEAVE, "start", ACTIVITY_FIRST, "zastepca_podczas_nieobecnosci1", "beata",
				"osoba_wnioskujaca_o_urlop_login", "tomasz", "urlop_od", "2026-07-01", "do_wlacznie", "2026-07-10");
		// The start is the first day at midnight and the end is the last day at 23:59:59.999, so
		// the whole last day is covered.
		assertEquals("tomasz,beata,2026-07-01 00:00:00,2026-07-10 23:59:59.999", HostCalls.query(
				"SELECT substituted, substitute, startdate, finishdate FROM pm_substitutions"));
		tool("urlopy.P0047UstawZastepstwo", LEAVE, "start", ACTIVITY_FIRST, "zastepca_podczas_nieobecnosci1", "",
				"osoba_wnioskujaca_o_urlop_login", "tomasz", "urlop_od", "2026-08-01", "do_wlacznie", "2026-08-10");
		// An empty substitute adds no row, so the count stays at the one row from the first call.
		assertEquals("1", HostCalls.query("SELECT COUNT(*) FROM pm_substitutions"));
	}

	@Test
	public void employeesOfTheHrDatabaseOffered() throws Exception {
		// Searches employees by surname, limited to those that the given user enters requests for.
		JSONObject answer = host.post("/host/chooser", "class", "com.talrarex.util.extension.P0047.urlopy.dc.P0047DC_urlopy",
				"query", "Wi\u015bniewski", "criteria", "{\"osoba_wprowadzajaca_wniosek_login\":\"beata\"}");
		JSONObject row = answer.getJSONArray("results").getJSONObject(0);
		assertEquals("tomasz", row.getString("userid"));
		assertEquals("beata", row.getString("przelozony"));
		// The HR days come back as the text 12, and only one employee matches.
		assertEquals("12", row.getString("do_wykorzystania"));
		assertFalse(answer.getJSONArray("results").length() > 1);
	}
}
