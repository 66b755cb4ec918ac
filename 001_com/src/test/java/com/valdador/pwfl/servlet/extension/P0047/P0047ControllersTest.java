/*
 * Calls the module's HTTP controllers on one host, which starts once per class from a single SQL
 * script and has its database reset before each test. Tests send GET or POST calls and check the
 * JSON answers, host.status, or what documentsOf and content read back from the document tables.
 * host.status holds the status of the last call, so each check of it comes right after the call it
 * refers to.
 */
package com.valdador.pwfl.servlet.extension.P0047;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.HostCalls;

/**
 * The Spring controllers of part 001_com through the running host, on the example's invoices,
 * contracts, orders and periodic review.
 */
public class P0047ControllersTest {

	private static final String INVOICE = "3001_ie_faktury_proces_obiegu_faktury";

	/**
	 * Task ids embed the id of their process, so each task constant belongs to the process
	 * constant above it.
	 */
	private static final String INVOICE_TASK = "4001_3001_ie_faktury_proces_obiegu_faktury_rejestracja";

	private static final String REVIEW = "7001_kadry_rozmowy_okresowe";

	private static final String REVIEW_TASK = "7101_7001_kadry_rozmowy_okresowe_ocena";

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = HostCalls.example("p0047controllers", "p0047.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		// Tests delete documents, insert processes and drop an alias, so the reset keeps each
		// test's changes from reaching the next.
		host.reset();
	}

	private static JSONObject get(String path, String... parameters) throws Exception {
		// Parses the body as a JSON object, so calls expected to answer 500 use host.call directly
		// instead.
		return new JSONObject(host.call("GET", path, parameters));
	}

	private static String documentsOf(String processId) throws Exception {
		// Returns class name and file name per document, joined as "class,file" with rows
		// separated by ";" in document id order. It returns an empty string when the process has
		// no documents.
		return HostCalls.query("SELECT c.name, f.filename FROM pm_activity_documents a JOIN pm_documents d ON d.id = a.documentid"
				+ " JOIN pm_docclasses c ON c.id = d.docclassid JOIN pm_files f ON f.documentid = d.id WHERE a.processid = '"
				+ processId + "' ORDER BY d.id");
	}

	private static String content(String className) throws Exception {
		// UTF8TOSTRING is the H2 function that turns the stored bytes into text. Every file of the
		// named class is read.
		return HostCalls.query("SELECT UTF8TOSTRING(f.content) FROM pm_files f JOIN pm_documents d ON d.id = f.documentid"
				+ " JOIN pm_docclasses c ON c.id = d.docclassid WHERE c.name = '" + className + "'");
	}

	@Test
	public void orderDataOfTheStoredQuery() throws Exception {
		// This endpoint answers with a JSON array, not an object, so get is not used.
		JSONArray rows = new JSONArray(host.call("GET", "/order/getorderdata", "orderNo", "EM/7"));
		assertEquals(2, rows.length());
		assertEquals("A-10", rows.getJSONObject(0).getString("indeks"));
		assertEquals("2026-12-16", rows.getJSONObject(1).getString("data_dostawy"));
	}

	@Test
	public void documentOfAClassAttachedToTheTask() throws Exception {
		String path = "/custom/rozne/CheckAddDocument";
		assertTrue(get(path, "procid", INVOICE, "actid", INVOICE_TASK, "docclass", "Faktury").getBoolean("message"));
		assertFalse(get(path, "procid", INVOICE, "actid", INVOICE_TASK, "docclass", "Umowy").getBoolean("message"));
		// An unknown document class fails the request with status 500 rather than returning false.
		host.call("GET", path, "procid", INVOICE, "actid", INVOICE_TASK, "docclass", "Brak");
		assertEquals(500, host.status);
	}

	@Test
	public void newestDocumentAndRemovingAClass() throws Exception {
		String newest = host.call("GET", "/custom/pokazywanieDokumentu/fileIdOstatniegoDokumentu", "processId", INVOICE);
		// The newest document's file id must equal the largest id in pm_files.
		assertEquals(HostCalls.query("SELECT MAX(id) FROM pm_files"), newest);
		host.call("POST", "/custom/pokazywanieDokumentu/usunDokumenty", "className", "Umowy", "processId", INVOICE);
		assertEquals("Faktury,fv_2026_15.pdf", documentsOf(INVOICE));
		// The trailing space in "Faktury " still matches the class, and removing it leaves no
		// documents anywhere. After that, the newest-file call answers an empty body.
		host.call("POST", "/custom/pokazywanieDokumentu/usunDokumenty", "className", "Faktury ", "processId", INVOICE);
		assertEquals(200, host.status);
		assertEquals("", documentsOf(INVOICE));
		assertEquals("0", HostCalls.query("SELECT COUNT(*) FROM pm_documents"));
		assertEquals("", host.call("GET", "/custom/pokazywanieDokumentu/fileIdOstatniegoDokumentu", "processId", INVOICE));
		host.call("POST", "/custom/pokazywanieDokumentu/usunDokumenty", "className", "Brak", "processId", INVOICE);
		assertEquals(500, host.status);
	}

	@Test
	public void duplicateContractsAndTheirRights() throws Exception {
		String path = "/custom/umowy/CheckDuplicates";
		// Counts the other contract processes with the same number, supplier, type and annex: U/1
		// has one, and U/2 has none.
		assertEquals(1, get(path, "processid", "5001_umowy_ie_umowy", "numerumowy", "U/1", "numerdostawcy", "K-17", "typumowy",
				"Umowa", "numeraneksu", "").getInt("ilosc"));
		assertEquals(0, get(path, "processid", "5003_umowy_ie_umowy", "numerumowy", "U/2", "numerdostawcy", "K-17", "typumowy",
				"Umowa", "numeraneksu", "").getInt("ilosc"));
		// a contract process that holds none of the contract's variables matches no number
		HostCalls.update("INSERT INTO processes (id, processdefinitionid, packageid, name, state, created, started, laststatetime)"
				+ " VALUES ('5009_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa', 'open.running', 0, 0, 0)");
		assertEquals(0, get(path, "processid", "5001_umowy_ie_umowy", "numerumowy", "U/99", "numerdostawcy", "K-99", "typumowy",
				"Umowa", "numeraneksu", "").getInt("ilosc"));
		JSONObject rights = get("/custom/umowyuprawnienia/GetUserRights", "idumowy", "U/1");
		assertTrue(rights.getBoolean("success"));
		assertEquals("Tomasz Wi\u015bniewski", rights.getJSONArray("records").getJSONObject(0).getString("username"));
		assertEquals(0, get("/custom/umowyuprawnienia/GetUserRights", "idumowy", "U/2").getJSONArray("records").length());
		// a read that fails is no success
		HostCalls.update("DROP ALIAS PobierzUprawnionychUzytkownikow");
		rights = get("/custom/umowyuprawnienia/GetUserRights", "idumowy", "U/1");
		assertFalse(rights.getBoolean("success"));
		assertEquals("Blad odczytu zestawow danych.", rights.getString("message"));
	}

	@Test
	public void orderHeaderAndLines() throws Exception {
		String path = "/custom/zamowienia/PobierzDaneZamowienia";
		JSONObject header = get(path, "idzamowienia", "ZAM/1", "typ", "NAGLOWEK");
		assertEquals("WZ/2026/301", header.getJSONArray("records").getJSONObject(0).getString("NrWZ"));
		JSONArray lines = get(path, "idzamowienia", "ZAM/1", "typ", "POZYCJE").getJSONArray("records");
		assertEquals(2, lines.length());
		assertEquals("40", lines.getJSONObject(0).getString("Roznica"));
		// A typ other than NAGLOWEK or POZYCJE is answered as a failed read.
		JSONObject unknown = get(path, "idzamowienia", "ZAM/1", "typ", "STOPKA");
		assertFalse(unknown.getBoolean("success"));
		assertEquals("Blad odczytu zestawow danych.", unknown.getString("message"));
	}

	@Test
	public void newOrderProcessFromAnOldOne() throws Exception {
		// The new process copies the initiator and orderer from process 6001. Its returned
		// activity id is open and assigned to the orderer.
		JSONObject answer = get("/custom/zamowienia/TworzenieNowegoProcesu", "processid", "6001_ie_zamowienia_zamowienia",
				"activityid", "x");
		assertTrue(answer.getBoolean("success"));
		String process = answer.getString("processid");
		JSONObject variables = host.post("/host/process", "processId", process).getJSONObject("variables");
		assertEquals("tomasz", variables.getString("Initiator"));
		assertEquals("beata", variables.getString("zamawiajacy"));
		assertEquals("open.not_running.not_started,beata", HostCalls.query("SELECT a.state, s.resourceid FROM activities a"
				+ " JOIN assignmentstable s ON s.activityid = a.id WHERE a.id = '" + answer.getString("activityid") + "'"));
	}

	@Test
	public void periodicReviewQuestionnaire() throws Exception {
		// Builds 34 fields separated by "<c>": field 0 is "<B>Cel A", field 4 is "25", field 22 is
		// "<B>4,5", field 25 is "dobra", and every other field i is "p" + i. The text check
		// expects field 4 as the goal's weight and p23 rated "dobra".
		StringBuilder fields = new StringBuilder("<B>Cel A");
		for (int i = 1; i < 34; i++) {
			fields.append("<c>").append(i == 4 ? "25" : i == 22 ? "<B>4,5" : i == 25 ? "dobra" : "p" + i);
		}
		String path = "/custom/rozmowyokres/GeneratePdf";
		JSONObject answer = host.post(path, "strData", fields.toString(), "action", "create", "processId", REVIEW, "activityId",
				REVIEW_TASK, "procType", "RO");
		assertTrue(answer.getBoolean("success"));
		assertEquals("ok", answer.getString("status"));
		assertEquals("Kwestionariusze,rozmowy_okresowe.txt", documentsOf(REVIEW));
		assertTrue(content("Kwestionariusze"), content("Kwestionariusze").contains("Cel: Cel A, waga 25\nKompetencja: p23, ocena dobra"));
		// a second questionnaire replaces the first
		host.post(path, "strData", fields.toString(), "action", "create", "processId", REVIEW, "activityId", REVIEW_TASK,
				"procType", "RO");
		assertEquals("Kwestionariusze,rozmowy_okresowe.txt", documentsOf(REVIEW));
		// The second create still leaves a single document of the questionnaire class.
		assertEquals("1", HostCalls.query("SELECT COUNT(*) FROM pm_documents WHERE docclassid = 2"));

		assertFalse(host.post(path, "strData", fields.toString(), "action", "preview", "processId", REVIEW, "activityId",
				REVIEW_TASK, "procType", "RO").getBoolean("success"));
		// Two fields are too few for the questionnaire, and the call answers 500. postText is used
		// because no JSON body comes back.
		host.postText(path, "strData", "a<c>b", "action", "create", "processId", REVIEW, "activityId", REVIEW_TASK, "procType", "RO");
		assertEquals(500, host.status);
	}

	@Test
	public void invoiceDecreeDocument() throws Exception {
		// the levels not reached read as NULL; an action of another process's class leaves the indexes alone
		HostCalls.update("UPDATE pm_cust_akceptacje_faktur SET osoba_p2 = NULL, osoba_p3 = NULL");
		HostCalls.update("INSERT INTO pm_docactions (docclassid, actionsource, actiontype, actionvalue, actionvalue2) SELECT id,"
				+ " 'changeProcessData', 'rewriteIdxFromProcessToDoc', 'ie_umowy', 'kontrahent=nr_kontrahenta' FROM pm_docclasses"
				+ " WHERE name = 'Faktury'");
		// custom carries "#"-separated entries. The supplier name given there is what the text and
		// the indexes are expected to show.
		JSONObject answer = get("/custom/faktury/GeneratePdf", "activityId", INVOICE_TASK, "processId", INVOICE, "docclassName",
				"Faktury", "templateName", "Faktura dekret", "userLogin", "tomasz", "custom", "nazwa_dostawcy=Chemia SA#pusty");
		assertTrue(answer.getBoolean("success"));
		assertEquals("Faktury,fv_2026_15.pdf;Faktury,faktura_dekret.txt", documentsOf(INVOICE));
		String text = HostCalls.query("SELECT UTF8TOSTRING(f.content) FROM pm_files f WHERE f.filename = 'faktura_dekret.txt'");
		assertTrue(text, text.startsWith("Faktura FV/2026/15 od Chemia SA\nKwota netto: 1230.5\nAkcept"));
		assertTrue(text, text.contains("Beata Lewandowska (2025-12-06): \nProszę o dekret"));
		// The regex accepts the two acceptors in either order, since the test does not fix the
		// order in which they are listed.
		assertTrue(text, text.matches("(?s).*Akceptuj\u0105cy: (Beata Lewandowska, Tomasz Wi\u015bniewski|Tomasz Wi\u015bniewski, Beata Lewandowska)\n.*"));
		// the class's action copies the invoice number and supplier (as given) to the indexes
		assertEquals("FV/2026/15;Chemia SA", HostCalls.query("SELECT v.indexvalue FROM pm_docindexvalues v JOIN pm_files f"
				+ " ON f.documentid = v.documentid WHERE f.filename = 'faktura_dekret.txt' ORDER BY v.indexid"));
		// An unknown template and an unknown document class each give success false rather than an
		// error status.
		assertFalse(get("/custom/faktury/GeneratePdf", "activityId", INVOICE_TASK, "processId", INVOICE, "docclassName",
				"Faktury", "templateName", "Brak", "userLogin", "tomasz", "custom", "undefined").getBoolean("success"));
		assertFalse(get("/custom/faktury/GeneratePdf", "activityId", INVOICE_TASK, "processId", INVOICE, "docclassName",
				"Brak", "templateName", "Faktura dekret", "userLogin", "tomasz", "custom", "undefined").getBoolean("success"));
	}

	@Test
	public void duplicateInvoices() throws Exception {
		String path = "/custom/faktury/SzukajDuplikatu";
		JSONObject found = get(path, "procid", INVOICE, "nrfaktury", "FV/2026/15", "nrdostawcy", "5270000000");
		assertEquals(1, found.getInt("ilosc"));
		// Commas are replaced by dots, so the check holds whichever decimal separator the message
		// was formatted with.
		assertEquals("1 ) Data rejestracji: 2026-12-07; Warto\u015b\u0107: 1230.50", found.getString("message").replace(',', '.'));
		JSONObject none = get(path, "procid", "3003_ie_faktury_proces_obiegu_faktury", "nrfaktury", "FV/2026/16", "nrdostawcy",
				"5270000000");
		assertEquals(0, none.getInt("ilosc"));
		// Finding no duplicate still counts as a successful answer.
		assertTrue(none.getBoolean("success"));
	}

	@Test
	public void segmentsOfTheDecree() throws Exception {
		String path = "/custom/faktury/SprawdzWartoscWTabeli";
		// With a userlogin given, a segment is accepted only if it is allowed for that user. The
		// Instytuty variant checks its own dimension, so 500-01 in dimension 1 is rejected there.
		assertTrue(get(path, "segment", "500-02", "idwymiaru", "1").getBoolean("message"));
		assertTrue(get(path, "segment", "500-02", "idwymiaru", "1", "userlogin", "beata").getBoolean("message"));
		assertFalse(get(path, "segment", "500-02", "idwymiaru", "1", "userlogin", "tomasz").getBoolean("message"));
		assertTrue(get(path, "segment", "500-01", "idwymiaru", "1", "userlogin", "tomasz").getBoolean("message"));
		assertTrue(get(path + "Instytuty", "segment", "600-01", "idwymiaru", "2").getBoolean("message"));
		assertFalse(get(path + "Instytuty", "segment", "500-01", "idwymiaru", "1").getBoolean("message"));
	}
}
