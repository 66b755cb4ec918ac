/*
 * Exercises the engine jobs through the running host: a parallel review round, a substitution
 * hook, form template tools, copying task variables to the process, the invoice tools and reminder
 * task, the decree choosers, the stored GetData queries and the table helpers. The host is started
 * once from three seed scripts and reset before each test, so numbering starts again at 000001.
 * The invoice tools all run on one seeded invoice process. Results are read as process variables,
 * as query text with commas between columns and semicolons between rows, or as chooser JSON with
 * results and total.
 */
package com.talrarex.util.extension.P0047;

import static org.junit.Assert.assertEquals;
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

import com.valdador.pwfl.workflow.activity.ActivityService;

import host.HostCalls;

/**
 * The engine's jobs of part 001_com through the running host: the parallel round, the hook, the
 * form template tasks, CofnijZadanie, the invoice tools and task, the decree choosers and GetData.
 */
public class P0047EngineJobsTest {

	/**
	 * The seeded invoice process that every invoice tool runs on.
	 */
	private static final String INVOICE = "3010_ie_faktury_proces_obiegu_faktury";

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = HostCalls.example("p0047engine", "obieg.sql", "p0047.sql", "zakup.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		host.reset();
	}

	private static String task(String definition) {
		// An activity id of the invoice process: 4010_, the process id, an underscore and the task
		// definition.
		return "4010_" + INVOICE + "_" + definition;
	}

	/** Runs a tool of the invoices on a task of the invoice, its variables set first. */
	private static JSONObject tool(String className, String definition, Object... variables) throws Exception {
		// Invoice tools take the transaction, the process id and the activity id in that order;
		// the variables are set on the task before the run.
		return host.tool("com.talrarex.util.extension.P0047.faktury." + className, INVOICE, task(definition),
				new String[] { "transaction", "processId", "activityId" }, variables);
	}

	private static String openTaskOf(String processId, String user) throws Exception {
		// The id of the user's assigned task whose state starts with open; if there were several,
		// their ids would come back joined by semicolons.
		return HostCalls.query("SELECT a.id FROM activities a JOIN assignmentstable s ON s.activityid = a.id WHERE a.processid = '"
				+ processId + "' AND s.resourceid = '" + user + "' AND a.state LIKE 'open%'");
	}

	@Test
	public void parallelRoundHandsTheTaskToEachUserAndMerges() throws Exception {
		// Executors and departments are semicolon lists that pair by position, and the process
		// starts with the round at the first entry.
		String process = host.post("/host/start", "processDefId", "zadania_rownolegle", "user", "olga", "variables",
				"{\"Initiator\":\"olga\",\"executors\":\"ewa;adam\",\"dzial\":\"A;B\"}").getString("processId");
		JSONObject variables = host.post("/host/process", "processId", process).getJSONObject("variables");
		// Each executor sees only their own entry of dzial, and action stays empty until the last
		// turn.
		assertEquals("ewa", variables.getString("executor"));
		assertEquals("A", variables.getString("dzial"));
		assertEquals("", variables.getString("action"));
		host.post("/host/complete", "processId", process, "activityId", openTaskOf(process, "ewa"), "user", "ewa", "variables",
				"{\"uwagi\":\"zgoda\"}");
		variables = host.post("/host/process", "processId", process).getJSONObject("variables");
		// the last executor's turn
		assertEquals("adam", variables.getString("executor"));
		// The last executor gets action merge, and the previous remarks are cleared, so each
		// executor starts with an empty uwagi.
		assertEquals("merge", variables.getString("action"));
		assertEquals("", variables.getString("uwagi"));
		host.post("/host/complete", "processId", process, "activityId", openTaskOf(process, "adam"), "user", "adam", "variables",
				"{\"uwagi\":\"do poprawy\"}");
		variables = host.post("/host/process", "processId", process).getJSONObject("variables");
		// After the last turn the remarks are joined in executor order, dzial gets its full list
		// back, the buffer variable is emptied, and the initiator gets the summary task.
		assertEquals("summary", variables.getString("action"));
		assertEquals("zgoda;do poprawy", variables.getString("uwagi"));
		assertEquals("A;B", variables.getString("dzial"));
		assertEquals("", variables.getString("buffer"));
		assertTrue(openTaskOf(process, "olga").endsWith("_podsumowanie"));
	}

	@Test
	public void substitutionHookKeepsTheAllowedProcesses() throws Exception {
		String hook = "com.valdador.pwfl.util.extension.P0047.DelegationEventImpl";
		String[] all = { "processDefId", "proces_obiegu_faktury", "processDefId", "ie_umowy", "processDefId", "zamowienia" };
		// filterProcesses takes repeated processDefId pairs and returns the allowed ones in their
		// input order.
		JSONObject answer = host.post("/host/hook", concat(new String[] { "class", hook, "method", "filterProcesses", "user",
				"tomasz" }, all));
		assertEquals("[\"proces_obiegu_faktury\"]", answer.getJSONArray("result").toString());
		answer = host.post("/host/hook", concat(new String[] { "class", hook, "method", "filterProcesses", "user", "beata" }, all));
		// One user may substitute only in invoices, another in invoices and contracts, and
		// zamowienia is kept from both.
		assertEquals("[\"proces_obiegu_faktury\",\"ie_umowy\"]", answer.getJSONArray("result").toString());
		// shouldAssign applies the same rule to a single process.
		assertEquals(false, host.post("/host/hook", "class", hook, "method", "shouldAssign", "user", "tomasz", "processDefId",
				"ie_umowy").getBoolean("result"));
		assertEquals(true, host.post("/host/hook", "class", hook, "method", "shouldAssign", "user", "beata", "processDefId",
				"ie_umowy").getBoolean("result"));
	}

	/**
	 * Joins two name/value arrays into one parameter list, with a before b.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void formTemplatesChecked() throws Exception {
		// The check must write nothing, so the templates are compared as a whole before and after.
		String before = HostCalls.query("SELECT templatename, data FROM pm_form_templates ORDER BY id");
		host.task("com.valdador.pwfl.util.extension.P0047.tools.SprawdzSzablonyDeserializacja", "execute");
		assertEquals(200, host.status);
		assertEquals(before, HostCalls.query("SELECT templatename, data FROM pm_form_templates ORDER BY id"));
	}

	@Test
	public void firstGridOfTheCategoryRenamed() throws Exception {
		// Arguments: the category, the first grid's old title and its new title.
		host.task("com.valdador.pwfl.util.extension.P0047.tools.ZmienNazweTabeliPierwszejSzablonow", "execute", "faktury",
				"Pozycje dekretu", "Dekret");
		// the template's other content (the grid's columns, the fields) stays
		String renamed = "{\"grids\":[{\"title\":\"Dekret\",\"columns\":[\"segment\",\"kwota\"]}],\"fields\":[\"nr_faktury\"]}";
		// Only the template of the given category changes; a template elsewhere with the same old
		// title keeps it, and so does one with another title.
		assertEquals("Umowy::Umowa,{\"grids\":[{\"title\":\"Pozycje dekretu\"}]};"
				+ "Dekret," + renamed + ";Zakupy,{\"grids\":[{\"title\":\"Inna\"}]}",
				HostCalls.query("SELECT templatename, data FROM pm_form_templates ORDER BY id"));
		// The blob copy holds the same renamed JSON as the data column.
		assertEquals(renamed, HostCalls.query(
				"SELECT UTF8TOSTRING(blobdata) FROM pm_form_templates WHERE templatename = 'Dekret'"));
	}

	@Test
	public void taskVariablesGoBackToTheProcess() throws Exception {
		// Sets uwagi on the task only; the tool then carries it over to the process.
		new ActivityService().setActivityContext(INVOICE, task("rejestracja"), singleton("uwagi", "cofnięte"));
		// Called directly because CofnijZadanie is outside the faktury package; each param names
		// one call value, in order.
		host.post("/host/tool", "class", "com.talrarex.util.extension.P0047.P0047CofnijZadanie", "processId", INVOICE,
				"activityId", task("rejestracja"), "param", "transaction", "param", "processId", "param", "activityId");
		assertEquals("cofnięte", host.post("/host/process", "processId", INVOICE).getJSONObject("variables").getString("uwagi"));
	}

	private static Map<String, Object> singleton(String name, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(name, value);
		return map;
	}

	@Test
	public void invoiceStartNumbersTheDocumentAndPicksTheRegistrar() throws Exception {
		String year = new SimpleDateFormat("yy").format(new Date());
		// The registrar is the initiator, and the number takes the prefix FE.
		JSONObject variables = tool("P0047RozpoczecieProcesu", "rejestracja", "Initiator", "tomasz");
		assertEquals("tomasz", variables.getString("osoba_rejestrujaca"));
		assertEquals("FE" + year + "000001", variables.getString("id_dokumentu"));
		// Once a document is attached to the process, the next start picks another registrar and
		// the counter moves on to 000002.
		new com.valdador.pwfl.archive.DocumentService().attachDocumentToProcess(
				new com.valdador.pwfl.archive.WfDocument(1L, 1L, null), "admin", INVOICE, task("rejestracja"));
		variables = tool("P0047RozpoczecieProcesu", "rejestracja", "Initiator", "tomasz");
		assertEquals("beata", variables.getString("osoba_rejestrujaca"));
		assertEquals("FE" + year + "000002", variables.getString("id_dokumentu"));
		// The institutes' start keeps its own FI counter, which again begins at 000001.
		variables = tool("P0047RozpoczecieProcesuInstytuty", "rejestracja", "Initiator", "tomasz");
		assertEquals("tomasz", variables.getString("osoba_rejestrujaca"));
		assertEquals("FI" + year + "000001", variables.getString("id_dokumentu"));
	}

	@Test
	public void accountantsOfTheInvoice() throws Exception {
		assertEquals("beata;ksiegowa", tool("P0047PobieranieOsobKsiegujacych", "weryfikacja").getString("ksiegujacy"));
		// For the same invoice, the institutes' tool yields a shorter list than the main one.
		assertEquals("ksiegowa", tool("P0047PobieranieOsobKsiegujacychInstytuty", "weryfikacja").getString("ksiegujacy"));
	}

	/** The variables of an invoice of 600 (two decree lines of tomasz and beata) before verification. */
	private static Object[] invoice(Object... more) {
		// Semicolon lists run by decree line: line one is 400 for the first user and line two is
		// 200 for the second, and each acceptance list has one empty slot per line.
		Object[] base = { "rodzaj_faktury", "Faktura VAT", "kurs_waluty", 1.0, "kwota", "400;200", "dekretacja_wykonawca_login",
				"tomasz;beata", "osoba_odpowiedzialna_login", "tomasz", "poprzedni_uzytkownik", "tomasz", "poprzednie_zadanie",
				"rejestracja", "kwota_faktury_netto", 600.0, "pelnomocnictwo_status", "TAK;TAK", "ksiegujacy", "",
				"akceptujacy_poziom_i", "beata", "akceptujacy_poziom_ii", "dyrektor", "akceptacja_poziom_i_wykonawca", ";",
				"akceptacja_poziom_i_wykonawca_login", ";", "akceptacja_poziom_i_data", ";", "akceptacja_poziom_ii_wykonawca",
				";", "akceptacja_poziom_ii_wykonawca_login", ";", "akceptacja_poziom_ii_data", ";", "kwota_faktury_netto_w_pln",
				600.0 };
		// Extra pairs follow the base ones, and a repeated name is set again, so invoice("kwota",
		// "4000;200") replaces the amounts.
		Object[] all = new Object[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void verificationAtLevelOne() throws Exception {
		// tomasz's own lines (400) are within his power of attorney (1000)
		JSONObject variables = tool("P0047Weryfikacja", "weryfikacja", invoice());
		// pelnomocnictwo is the text TRUE or FALSE; when the amount is within power, the
		// accountants are filled in.
		assertEquals("TRUE", variables.getString("pelnomocnictwo"));
		assertEquals("beata;ksiegowa", variables.getString("ksiegujacy"));
		// 4000 over his power: his superior accepts next, and his status in the list is NIE
		variables = tool("P0047Weryfikacja", "weryfikacja", invoice("kwota", "4000;200"));
		// Worked: 4000 exceeds the limit of 1000, so the invoice goes to the next acceptor and the
		// first line's status turns to NIE.
		assertEquals("FALSE", variables.getString("pelnomocnictwo"));
		assertEquals("beata", variables.getString("akceptujacy_poziom_i"));
		assertEquals("NIE;TAK", variables.getString("pelnomocnictwo_status"));
		// at the institutes his power of attorney is 50
		assertEquals("FALSE", tool("P0047WeryfikacjaInstytuty", "weryfikacja", invoice()).getString("pelnomocnictwo"));
	}

	@Test
	public void verificationAtLevelsTwoAndThree() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// At level two, 4000 is within the acceptor's power, and level one's acceptance is written
		// into the first slot of each list: full name, login and today's date.
		JSONObject variables = tool("P0047Weryfikacja", "weryfikacja_poziom_ii", invoice("kwota", "4000;200"));
		assertEquals("TRUE", variables.getString("pelnomocnictwo"));
		assertEquals("Beata Lewandowska;", variables.getString("akceptacja_poziom_i_wykonawca"));
		assertEquals("beata;", variables.getString("akceptacja_poziom_i_wykonawca_login"));
		assertEquals(today + ";", variables.getString("akceptacja_poziom_i_data"));
		assertEquals("TAK;TAK", variables.getString("pelnomocnictwo_status"));

		// 40000 exceeds that power, so a level-two acceptor is set and the first line's status is
		// NIE.
		variables = tool("P0047Weryfikacja", "weryfikacja_poziom_ii", invoice("kwota", "40000;200"));
		assertEquals("FALSE", variables.getString("pelnomocnictwo"));
		assertEquals("dyrektor", variables.getString("akceptujacy_poziom_ii"));
		assertEquals("NIE;TAK", variables.getString("pelnomocnictwo_status"));

		// Level three accepts 40000, but 400000 exceeds it as well and no level-three acceptor is
		// found.
		variables = tool("P0047Weryfikacja", "weryfikacja_poziom_iii", invoice("kwota", "40000;200"));
		assertEquals("TRUE", variables.getString("pelnomocnictwo"));
		assertEquals("dyrektor;", variables.getString("akceptacja_poziom_ii_wykonawca_login"));
		variables = tool("P0047Weryfikacja", "weryfikacja_poziom_iii", invoice("kwota", "400000;200"));
		assertEquals("FALSE", variables.getString("pelnomocnictwo"));
		assertEquals("", variables.getString("akceptujacy_poziom_iii"));
	}

	@Test
	public void verificationOfAProFormaAndAfterASubstitutionAtTheDecree() throws Exception {
		// A pro forma with a negative net amount in PLN is not accepted on power alone.
		JSONObject variables = tool("P0047Weryfikacja", "weryfikacja", invoice("rodzaj_faktury", "Faktura pro-forma",
				"kwota_faktury_netto_w_pln", -600.0));
		assertEquals("FALSE", variables.getString("pelnomocnictwo"));
		assertEquals("beata", variables.getString("akceptujacy_poziom_i"));
		// beata decreed in tomasz's place: her lines count too (400 + 200 within his 1000)
		variables = tool("P0047Weryfikacja", "weryfikacja", invoice("poprzednie_zadanie", "dekretacja", "poprzedni_uzytkownik",
				"beata", "kwota", "700;400"));
		// Worked: after the substitution both lines count, and 700 + 400 = 1100 exceeds the limit
		// of 1000.
		assertEquals("FALSE", variables.getString("pelnomocnictwo"));
		variables = tool("P0047Weryfikacja", "weryfikacja", invoice("poprzednie_zadanie", "dekretacja", "poprzedni_uzytkownik",
				"beata", "kwota", "500;400"));
		// With 500 + 400 = 900 the total is within the limit.
		assertEquals("TRUE", variables.getString("pelnomocnictwo"));
	}

	@Test
	public void levelThreeAcceptanceSaved() throws Exception {
		// The level-three acceptor's login is in the second slot of the level-two list, and it is
		// that slot that gets filled.
		JSONObject variables = tool("P0047ZapisywanieDanychOAkceptacji", "weryfikacja_poziom_iii", "akceptacja_poziom_ii_wykonawca_login",
				"beata;dyrektor", "akceptacja_poziom_iii_wykonawca", ";", "pelnomocnictwo_status", "NIE;NIE",
				"akceptacja_poziom_iii_wykonawca_login", ";", "akceptacja_poziom_iii_data", ";", "akceptujacy_poziom_iii",
				"dyrektor", "akceptujacy_poziom_ii", "dyrektor", "pelnomocnictwo", "true");
		assertEquals(";Dorota Kowalczyk", variables.getString("akceptacja_poziom_iii_wykonawca"));
		assertEquals(";dyrektor", variables.getString("akceptacja_poziom_iii_wykonawca_login"));
		// The acceptor's full name and login go into the second slot, and that line's status
		// becomes TAK.
		assertEquals("NIE;TAK", variables.getString("pelnomocnictwo_status"));
	}

	@Test
	public void paymentRemindersMailed() throws Exception {
		HostCalls.clearOutbox();
		// Arguments: a mail template path and a subject whose @id_dokumentu@ marker is replaced by
		// the invoice id.
		host.task("com.talrarex.util.extension.P0047.faktury.auto.P0047SprawdzTerminPlatnosci", "przypomnienieOWygasnieciuUmowy",
				"e:\\plusmpm\\Szablony\\przypomnienie_faktura.html", "Termin płatności @id_dokumentu@");
		List<String> mails = HostCalls.outbox();
		assertEquals(2, mails.size());
		// The body names the invoice, its due day and the number of days left.
		assertTrue(mails.get(0), mails.get(0).contains("To: tomasz@example.com\nSubject: Termin płatności FE26000015\n\n"
				+ "<p>Faktura FE26000015 ma termin płatności 2026-12-20 (zostało dni: 3).</p>"));
	}

	/** The decree choosers' criteria as the platform passes them: tomasz's, nothing typed. */
	private static Map<String, String> criteria(String synthetic) {
		// Mirrors what the platform passes to a chooser: every criterion is present but empty,
		// plus the synthetic account, the decree user and the task user's names.
		Map<String, String> criteria = new HashMap<String, String>();
		for (String name : ("centrum_kosztowe_dotyczy_dzialu rodzaj_kosztu zakres_krajplatnik czy_koszt_handlowy koszt_handlowy"
				+ " grupa_produktow_seria_produktow indeks projektinwestycja GetDataChooserContentServlet_parameter_query").split(" ")) {
			criteria.put(name, "");
		}
		criteria.put("syntetyka", synthetic);
		criteria.put("dekretacja_wykonawca_login", "tomasz");
		criteria.put("sTaskUserName", "tomasz");
		criteria.put("sUserRealName", "Tomasz");
		return criteria;
	}

	private static JSONObject decree(String chooser, String dimension, String synthetic, String query) throws Exception {
		// The same criteria as JSON, with the dimension passed in customKeys as id_wymiaru.
		String criteria = "{\"syntetyka\":\"" + synthetic + "\",\"centrum_kosztowe_dotyczy_dzialu\":\"\",\"rodzaj_kosztu\":\"\","
				+ "\"zakres_krajplatnik\":\"\",\"czy_koszt_handlowy\":\"\",\"koszt_handlowy\":\"\","
				+ "\"grupa_produktow_seria_produktow\":\"\",\"indeks\":\"\",\"projektinwestycja\":\"\","
				+ "\"dekretacja_wykonawca_login\":\"tomasz\",\"sTaskUserName\":\"tomasz\",\"sUserRealName\":\"Tomasz\"}";
		return host.post("/host/chooser", "class", "com.talrarex.util.extension.P0047.dc." + chooser, "criteria", criteria,
				"customKeys", "{\"id_wymiaru\":\"" + dimension + "\"}", "query", query);
	}

	private static String segments(JSONObject answer) {
		// Joins each result's segment with semicolons in answer order; an empty answer gives an
		// empty string.
		StringBuilder segments = new StringBuilder();
		JSONArray results = answer.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			segments.append(i > 0 ? ";" : "").append(results.getJSONObject(i).getString("segment"));
		}
		return segments.toString();
	}

	@Test
	public void decreeSegmentsNarrowedByExceptions() throws Exception {
		assertEquals("K-100;K-200", segments(decree("Dekret", "2", "500-01", "")));
		// Dimension 2 lists the segments allowed under the chosen synthetic account, and 500-02
		// allows one more than 500-01.
		assertEquals("K-100;K-200;K-300", segments(decree("Dekret", "2", "500-02", "")));
		// Typed text narrows the list further.
		assertEquals("K-200", segments(decree("Dekret", "2", "500-02", "flot")));
		// no exceptions for the first dimension: the user's and everyone's segments
		assertEquals("500-01;500-01", segments(decree("Dekret", "1", "", "")));
		// the first dimension not chosen: the typed text comes back as it is
		JSONObject failed = decree("Dekret", "2", "", "K-1");
		// The missing choice is signalled by a single row that holds the typed text, with total 0.
		assertEquals("K-1", segments(failed));
		assertEquals(0, failed.getInt("total"));
		assertEquals("600-01", segments(decree("DekretInstytuty", "2", "600-01", "")));
		// a count answers its own criteria, whatever another user's search found in between
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("id_wymiaru", "2");
		new com.talrarex.util.extension.P0047.dc.Dekret().getDataChooserResult(0, 10, null, null, criteria("500-02"), keys);
		// Worked: the search for 500-02 finds three segments, and the count for 500-01 that
		// follows still gives its own 2.
		assertEquals(2, new com.talrarex.util.extension.P0047.dc.Dekret().getDataChooserResultSize(criteria("500-01"), keys));
		new com.talrarex.util.extension.P0047.dc.DekretInstytuty().getDataChooserResult(0, 10, null, null, criteria("600-01"), keys);
		// With no synthetic account, the institutes' count is 0.
		assertEquals(0, new com.talrarex.util.extension.P0047.dc.DekretInstytuty().getDataChooserResultSize(criteria(""), keys));
	}

	@Test
	public void storedQueriesOfGetData() throws Exception {
		String getData = "com.talrarex.util.extension.P0047.Tools.DataTools.GetData";
		// The customKeys key names the stored query, and the criteria supply its parameters.
		JSONObject all = host.post("/host/chooser", "class", getData, "criteria", "{\"data\":\"2026-12-01\"}", "customKeys",
				"{\"key\":\"waluty\"}");
		assertEquals(2, all.getInt("total"));
		assertEquals("EUR", all.getJSONArray("results").getJSONObject(0).getString("waluta"));
		JSONObject typed = host.post("/host/chooser", "class", getData, "criteria", "{\"data\":\"2026-12-01\"}", "customKeys",
				"{\"key\":\"waluty\"}", "query", "US%");
		// The typed text is a LIKE pattern: US% keeps one currency, whose rate comes back as text.
		assertEquals(1, typed.getInt("total"));
		assertEquals("3.9871", typed.getJSONArray("results").getJSONObject(0).getString("kurs"));
		// a query that pages itself gives the second page as it is
		JSONObject page = host.post("/host/chooser", "class", getData, "start", "1", "limit", "1", "criteria",
				"{\"data\":\"2026-12-01\"}", "customKeys",
				"{\"key\":\"waluty_strony\",\"key_limitandoffset\":\"1\",\"key_size\":\"waluty\"}");
		// With key_limitandoffset set, start and limit go into the query itself and key_size names
		// the counting query, so start 1 and limit 1 give the second currency.
		assertEquals("USD", page.getJSONArray("results").getJSONObject(0).getString("waluta"));
	}

	@Test
	public void codesOfTheDictionaries() throws Exception {
		String select = "com.talrarex.util.extension.P0047.Tools.TableMethods.SelectMethods";
		// Each lookup returns the code it was given when the dictionary holds that code.
		assertEquals("PRZ", host.task(select, "pobierzFormePlatnosci", "PRZ").getString("result"));
		assertEquals("1000", host.task(select, "pobierzJednGosp", "1000").getString("result"));
		assertEquals("Z01", host.task(select, "pobierzZaklad", "Z01").getString("result"));
		assertEquals("PL", host.task(select, "pobierzKraj", "PL").getString("result"));
		assertEquals("EUR", host.task(select, "pobierzWalute", "EUR").getString("result"));
	}

	@Test(expected = org.hibernate.HibernateException.class)
	public void failedChangesOfATableReachTheCaller() throws Exception {
		host.task("com.talrarex.util.extension.P0047.Tools.TableMethods.DeleteMethods", "deleteAllDataFromTable", "pm_cust_brak");
		// The host reports the missing table as status 500; the direct insert that follows takes
		// column names, then a row, and its failure is the HibernateException this test expects.
		assertEquals(500, host.status);
		// a country key longer than the column
		com.talrarex.util.extension.P0047.Tools.TableMethods.InsertMethods.insertToTable(java.util.Arrays.asList(
				java.util.Arrays.asList("klucz_kraju"), java.util.Arrays.asList("POLSKA")), null, null, "pm_cust_kraj");
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void typedColumnsOfAQuery() throws Exception {
		// Column types by name, which decide how each value is formatted.
		java.util.LinkedHashMap<String, org.hibernate.type.AbstractStandardBasicType> types = new java.util.LinkedHashMap();
		types.put("kurs", org.hibernate.type.FloatType.INSTANCE);
		types.put("waluta", org.hibernate.type.StringType.INSTANCE);
		types.put("kwota", org.hibernate.type.BigDecimalType.INSTANCE);
		// a single column's rows are its bare values
		assertEquals("2.50", com.talrarex.util.extension.P0047.Tools.DataTools.ObjectToList.convertDataObjectsToList(
				(List<Object[]>) (List) java.util.Arrays.asList(2.5f), new Object[] { "kurs" }, types).get(0).get("kurs"));
		// With two columns each row is an Object[] in column order; the BigDecimal 4.25 comes back
		// as 4.25, while the float 2.5 came back as 2.50.
		assertEquals("4.25", com.talrarex.util.extension.P0047.Tools.DataTools.ObjectToList.convertDataObjectsToList(
				java.util.Collections.singletonList(new Object[] { "EUR", new java.math.BigDecimal("4.25") }),
				new Object[] { "waluta", "kwota" }, types).get(0).get("kwota"));
	}
}
