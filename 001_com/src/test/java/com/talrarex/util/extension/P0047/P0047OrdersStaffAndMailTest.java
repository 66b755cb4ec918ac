/*
 * Runs the P0047 extension's process tools end to end against one host, which starts once per
 * class and has its database reset before each test. Most tests use run, which stores variables on
 * the process and calls a tool class by name on a task id built from the process id. They then
 * check the variables the tool returns, the rows it leaves in the database (tasks, comments,
 * documents, indexes), the files it writes or the mails in the host's outbox. The reset is why
 * every check of a first generated number can expect the counter to end in 000001, in any test
 * order.
 */
package com.talrarex.util.extension.P0047;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talrarex.util.extension.P0047.zamowienia.P0047GetEmigoOrderNo;
import com.talrarex.util.extension.P0047.zamowienia.xml.P0047GenerateOrder;
import com.valdador.pwfl.workflow.process.ProcessService;

import host.HostCalls;

/**
 * The jobs of orders (zamowienia), new raw materials (nowySurowiec), mail templates, helpdesk,
 * dodajDokument, goal sheets, employee assessments and periodic reviews through the running host.
 */
public class P0047OrdersStaffAndMailTest {

	/**
	 * Process ids from the seeded example data. run, tasks and comments key every call and query
	 * on these exact strings.
	 */
	private static final String ORDER = "6002_ie_zamowienia_zamowienia";

	private static final String HELPDESK = "6201_helpdesk_zgloszenie";

	private static final String CASE = "6301_dokumenty_dodawanie_dokumentu";

	private static final String ASSESSMENT = "6401_kadry_ocena_pracownika";

	private static final String REVIEW = "6501_kadry_rozmowy_okresowe";

	private static final String SHEET = "6601_kadry_arkusz_celow";

	private static final String MATERIAL = "6701_ie_obieg_sur_i_mat_nieb_nowy_surowiec";

	/**
	 * Two-digit year taken once when the class loads. Expected numbers such as "ZE" + YEAR +
	 * "000001" rely on the tools numbering by the current year.
	 */
	private static final String YEAR = new SimpleDateFormat("yy").format(new Date());

	/**
	 * ISO date of the run. The review tests store it as a process variable and pass it to the
	 * accept task, so it must use the same yyyy-MM-dd form the task compares.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Parameter names handed to the tool in this order. Some tests pass their own arrays instead,
	 * with another order or extra names such as serwisant, docIds or Initiator.
	 */
	private static final String[] ACTIVITY_FIRST = { "transaction", "activityId", "processId" };

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		// One host, seeded from two SQL scripts, serves every test in the class, which is why the
		// field is static.
		host = HostCalls.example("p0047others", "p0047.sql", "p0047_inne.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		// Restores the seeded data before each test, so generated numbers restart and rows changed
		// by one test never reach the next.
		host.reset();
	}

	/**
	 * Builds a map from alternating key and value arguments: ("a", 1, "b", 2) gives {a=1, b=2}. An
	 * odd count throws on pairs[i + 1], a non-String key throws ClassCastException, and a repeated
	 * key keeps its last value.
	 */
	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Runs the tool on the task (6100_<process>_<task>), the variables set on the process and the task first. */
	private static JSONObject run(String className, String processId, String task, String[] parameters, Object... variables)
			throws Exception {
		// The variables are first stored on the process context, so the tool finds them on the
		// process. They are also passed directly to host.tool.
		new ProcessService().setProcessContext(processId, map(variables));
		// className may carry a subpackage, as in "zamowienia.P0047StartProcess". The task id
		// becomes "6100_" + processId + "_" + task, for example
		// "6100_6002_ie_zamowienia_zamowienia_start".
		return host.tool("com.talrarex.util.extension.P0047." + className, processId, "6100_" + processId + "_" + task,
				parameters, variables);
	}

	/** The process's tasks (definition:state) other than its start, in their order. */
	private static String tasks(String processId) throws Exception {
		// The query result joins rows with ";", so one process reads as
		// "wydanie:closed.completed;odbior:open...". Ordering by oid lists tasks in creation
		// order, which the expected strings depend on.
		return HostCalls.query("SELECT activitydefinitionid || ':' || state FROM activities WHERE processid = '" + processId
				+ "' AND activitydefinitionid <> 'start' ORDER BY oid");
	}

	private static String comments(String processId) throws Exception {
		// An empty string means no comment rows. The SaveDataToDB tests expect exactly that after
		// saving.
		return HostCalls.query("SELECT comment FROM pm_comments WHERE processid = '" + processId + "'");
	}

	// ---------------------------------------------------------------- zamowienia

	@Test
	public void orderNumberedAndItsIssueAndFulfilmentRead() throws Exception {
		// The first number drawn on a fresh database is the prefix, the two-digit year and a
		// six-digit counter of 000001.
		assertEquals("ZE" + YEAR + "000001", run("zamowienia.P0047StartProcess", ORDER, "start", ACTIVITY_FIRST)
				.getString("id_zamowienia"));
		// List variables hold one ";"-separated entry per order line. For ZAM/1, issued 40;20 with
		// differences 60;0 means ordered amounts of 100 and 20, since 100 - 40 = 60 and 20 - 20 =
		// 0.
		JSONObject variables = run("zamowienia.P0047CollectOrder", ORDER, "start", ACTIVITY_FIRST, "id_zamowienia", "ZAM/1");
		assertEquals("A-10;B-20", variables.getString("t3_indeks"));
		assertEquals("40;20", variables.getString("t4_ilosc_wydana"));
		assertEquals("60;0", variables.getString("t4_roznica"));
		assertEquals("Informacja o r\u00f3\u017cnicach", variables.getString("status_zamowienia"));
		// ZAM/2 has no difference on any line, so it gets the ready-to-issue status rather than
		// the one ZAM/1 received.
		variables = run("zamowienia.P0047CollectOrder", ORDER, "start", ACTIVITY_FIRST, "id_zamowienia", "ZAM/2");
		assertEquals("Gotowe do wydania", variables.getString("status_zamowienia"));
		// Against the same ordered amounts of 100 and 20, fulfilled 60;20 leaves 100 - 60 = 40 and
		// 20 - 20 = 0. The remaining 40 gives a different fulfilment status than ZAM/2.
		variables = run("zamowienia.P0047GetOrderValue", ORDER, "start", ACTIVITY_FIRST, "id_zamowienia", "ZAM/1");
		assertEquals("60;20", variables.getString("t3_ilosc_zrealizowana"));
		assertEquals("40;0", variables.getString("t3_roznica"));
		assertEquals("CZ\u0118\u015aCIOWA REALIZACJA", variables.getString("status_realizacji_zamowienia"));
		variables = run("zamowienia.P0047GetOrderValue", ORDER, "start", ACTIVITY_FIRST, "id_zamowienia", "ZAM/2");
		assertEquals("PE\u0141NA REALIZACJA", variables.getString("status_realizacji_zamowienia"));
	}

	/** The order of tomasz (who orders up to 1000 in his department without acceptance). */
	private static JSONObject acceptLevel(String akcja, double wartosc, String owner) throws Exception {
		// Fixes the department, type, both VAT descriptions, the VAT condition amount of 100 and
		// the verification amount of 500. It also makes orderer and submitter the same login, so a
		// test varies only the action, the value and the budget owner.
		return run("zamowienia.P0047CheckAcceptLevel", ORDER, "start", ACTIVITY_FIRST, "dzial", "Dzia\u0142 zakup\u00f3w", "typ",
				"Reklamowe", "opis_vat", "YAA", "opis_bez_vat", "YAB", "kwota_warunku_vat", 100.0, "kwota_weryfikacji", 500.0,
				"zamawiajacy", "tomasz", "skladajacy_zamowienie_login", "tomasz", "wlasciciel_budzetu_login", owner, "akcja", akcja,
				"wartosc", wartosc);
	}

	/**
	 * Trace: for zloz_zamowienie, 400 is not above 500 and gives bok, while 800 is above it and
	 * goes to the superior. At 1500 the action stays zloz_zamowienie for the budget owner, unless
	 * the owner is the submitter. For akceptacja, 500 gives bok and 501 gives przelozony, so the
	 * comparison with 500 is strictly greater-than.
	 */
	@Test
	public void acceptLevelDecisionTable() throws Exception {
		// below the amount without acceptance: the verification amount decides
		assertEquals("bok", acceptLevel("zloz_zamowienie", 400, "beata").getString("akcja"));
		JSONObject variables = acceptLevel("zloz_zamowienie", 800, "beata");
		assertEquals("przelozony", variables.getString("akcja"));
		assertEquals("dyrektor", variables.getString("przelozony_wlasciciela_budzetu"));
		// above it: the budget owner accepts, unless he submits the order himself
		assertEquals("zloz_zamowienie", acceptLevel("zloz_zamowienie", 1500, "beata").getString("akcja"));
		variables = acceptLevel("zloz_zamowienie", 1500, "tomasz");
		assertEquals("przelozony", variables.getString("akcja"));
		assertEquals("beata", variables.getString("przelozony_wlasciciela_budzetu"));
		// accepted by the owner: only the verification amount
		assertEquals("bok", acceptLevel("akceptacja", 500, "beata").getString("akcja"));
		assertEquals("przelozony", acceptLevel("akceptacja", 501, "beata").getString("akcja"));
		// This checks variables from the owner-equals-submitter call at 1500, not from the two
		// akceptacja calls just above it.
		assertEquals("ksiegowa;marek", variables.getString("bok_login"));
	}

	@Test
	public void acceptLevelReloadsTheOwnerAndTheVatTexts() throws Exception {
		// A blank opis_vat and a blank owner make the tool reload the owner, the verification
		// amount, the VAT description and the VAT condition for the department. The reloaded 500
		// then sends the value 600 to przelozony.
		JSONObject variables = run("zamowienia.P0047CheckAcceptLevel", ORDER, "start", ACTIVITY_FIRST, "dzial", "zakup", "typ",
				"Reklamowe", "opis_vat", "", "opis_bez_vat", "YAB", "zamawiajacy", "tomasz", "skladajacy_zamowienie_login", "tomasz",
				"wlasciciel_budzetu_login", "", "akcja", "akceptacja", "wartosc", 600.0);
		assertEquals("beata", variables.getString("wlasciciel_budzetu_login"));
		assertEquals(500.0, variables.getDouble("kwota_weryfikacji"), 0);
		assertEquals("YAA", variables.getString("opis_vat"));
		assertEquals(100.0, variables.getDouble("kwota_warunku_vat"), 0);
		assertEquals("przelozony", variables.getString("akcja"));
		// the reload's connection is closed
		String sessions = HostCalls.query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		run("zamowienia.P0047CheckAcceptLevel", ORDER, "start", ACTIVITY_FIRST, "opis_vat", "");
		assertEquals(sessions, HostCalls.query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	public void orderFilesSplitIntoVatAndNonVatLinesByStore() throws Exception {
		// Redirects the template path of the order document class to a new temporary folder. The
		// trailing slash makes the generated files land inside that folder.
		File folder = Files.createTempDirectory("zamowienia").toFile();
		HostCalls.update("UPDATE pm_doctemplates SET templatepath = '" + folder + "/' WHERE name = 'Zam\u00f3wienia'");
		// Lines: A-10, 5 at 150, group 50FAKT, store M1; B-20, 10 at 150, 40ZWYK, M1; C-30, 1 at
		// 100, 50FAKT, M2. A-10 goes to the YAA file for M1 and B-20 goes to YAB for M1. C-30 is
		// in 50FAKT but not above 100, so it goes to YAB for M2. The customer number " K-17 " is
		// expected back trimmed.
		run("zamowienia.P0047GenerateOrderFiles", ORDER, "start", ACTIVITY_FIRST, "id_zamowienia", "ZE26000001", "opis_vat", "YAA",
				"opis_bez_vat", "YAB", "kwota_warunku_vat", 100.0, "nr_klienta", " K-17 ", "uwagi_dla_magazynu", "Dostawa rano",
				"odbiorca_numer", "O-1", "sposob_dostawy_identyfikator", "KURIER", "data_dostawy", "2026-12-20", "nr_adresu", "1",
				"nazwa_adres_1", "Sklep", "nazwa_adres_2", "ul. Polna 1", "nazwa_adres_3", "\u0141\u00f3d\u017a", "nazwa_adres_4", "90-001",
				"t1_mmitno", "A-10;B-20;C-30", "t1_ilosc", "5;10;1", "t1_cena_bazowa", "150;150;100", "t1_grupa_prze",
				"50FAKT;40ZWYK;50FAKT", "t1_magazyn", "M1;M1;M2");
		// File names are today's yyyyMMdd, the VAT or non-VAT description, the store and the order
		// id.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String[] names = folder.list();
		// File.list gives no fixed order, so the names are sorted before comparing and before
		// indexing into them.
		Arrays.sort(names);
		assertEquals(Arrays.asList(day + "_YAA_M1_ZE26000001.xml", day + "_YAB_M1_ZE26000001.xml", day + "_YAB_M2_ZE26000001.xml"),
				Arrays.asList(names));
		// above the VAT amount in group 50FAKT: the VAT file; the other group, or not above it: the other
		String vat = new String(Files.readAllBytes(new File(folder, names[0]).toPath()), StandardCharsets.UTF_8);
		assertTrue(vat, vat.contains("<SupplierItemCode>A-10</SupplierItemCode>") && vat.contains("<ILN>K-17</ILN>"));
		assertFalse(vat.contains("B-20"));
		assertTrue(new String(Files.readAllBytes(new File(folder, names[2]).toPath()), StandardCharsets.UTF_8).contains("C-30"));
		// the files written are closed
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().startsWith(folder.getCanonicalPath()));
		}
		// a header field missing: no unfinished file is handed on
		assertNull(P0047GenerateOrder.generateOrder(new HashMap<String, String>(), null, new File(folder, "x.xml").getPath()));
		// All three files must also be attached to the order process under the order document
		// class, read back in name order.
		assertEquals(names[0] + ";" + names[1] + ";" + names[2], HostCalls.query("SELECT f.filename FROM pm_files f"
				+ " JOIN pm_activity_documents a ON a.documentid = f.documentid JOIN pm_documents d ON d.id = f.documentid"
				+ " JOIN pm_docclasses c ON c.id = d.docclassid WHERE c.name = 'Zam\u00f3wienia' AND a.processid = '" + ORDER
				+ "' ORDER BY f.filename"));
	}

	@Test
	public void ordersReadyToIssueMoveOn() throws Exception {
		// Runs the check-order task class for the wydanie group. Only the order that is ready to
		// issue has its task closed, its next task opened and an assignee recorded.
		host.task("com.talrarex.util.extension.P0047.zamowienia.P0047CheckOrder", "returnToGroup", "wydanie");
		assertEquals("wydanie:closed.completed;odbior:open.not_running.not_started", tasks(ORDER));
		assertEquals("beata", HostCalls.query("SELECT resourceid FROM assignmentstable WHERE activityprocessid = '" + ORDER + "'"));
		// an order with differences waits
		assertEquals("wydanie:open.not_running.not_started", tasks("6003_ie_zamowienia_zamowienia"));
	}

	@Test
	public void emigoOrdersOfferedAndTheirQuantitiesAccepted() throws Exception {
		// The chooser searches EM/7, sorted by indeks in descending order. Two rows match, and
		// A-10 comes first under that sort.
		JSONObject answer = host.post("/host/chooser", "class", "com.talrarex.util.extension.P0047.zamowienia.P0047GetEmigoOrderNo",
				"query", "EM/7", "sort", "indeks", "dir", "DESC", "customKeys", "{\"NameForQuery\":\"zam_nr_emigo_dane\"}");
		assertEquals(2, answer.getInt("total"));
		assertEquals("A-10", answer.getJSONArray("results").getJSONObject(0).getString("indeks"));
		// another user's search is counted for its own text
		assertEquals(0, new P0047GetEmigoOrderNo().getDataChooserResultSize(Collections.singletonMap(
				"GetDataChooserContentServlet_parameter_query", "EM/8"), Collections.singletonMap("NameForQuery", "zam_nr_emigo_dane")));
		// A quantity of 999 in t2_ilosc passes the validator with no errors.
		answer = host.post("/host/validator", "class", "com.talrarex.util.extension.P0047.zamowienia.P0047CheckEmigoDetailNo",
				"processId", ORDER, "activityId", "6100_" + ORDER + "_start", "variables", "{\"t2_ilosc\":\"999\"}");
		assertEquals(0, answer.getJSONObject("errors").length());
	}

	// ---------------------------------------------------------------- nowySurowiec

	@Test
	public void newMaterialStartedWithItsSpecialistsAndSuperior() throws Exception {
		// The start fills the health-and-safety and environment specialists, the superior's login
		// and display name, and an id with the ZSMN prefix.
		JSONObject variables = run("nowySurowiec.P0047StartProcess", MATERIAL, "start", ACTIVITY_FIRST);
		assertEquals("agata", variables.getString("SUR_NIEBEZP_specjalista_bhp_login"));
		assertEquals("elzbieta", variables.getString("SUR_NIEBEZP_specjalista_os"));
		assertEquals("beata", variables.getString("SUR_NIEBEZP_przelozony_login"));
		assertEquals("Beata Lewandowska", variables.getString("SUR_NIEBEZP_przelozony_nazwisko"));
		assertEquals("ZSMN" + YEAR + "000001", variables.getString("SUR_NIEBEZP_Id"));
		// The feedback list is in this order: the entering person, both specialists, the area
		// manager, the superior and one more login.
		variables = run("nowySurowiec.P0047GetUserList", MATERIAL, "start", ACTIVITY_FIRST, "SUR_NIEBEZP_osoba_wprowadzajaca",
				"tomasz", "SUR_NIEBEZP_kierownik_obszaru_login", "marek");
		assertEquals("tomasz;agata;elzbieta;marek;beata;dyrektor", variables.getString("SUR_NIEBEZP_informacja_zwrotna_lista"));
	}

	@Test
	public void feedbackListsOfTheWarehouseKind() throws Exception {
		JSONObject variables = run("nowySurowiec.GetLoginForRole_smwgn", MATERIAL, "start", ACTIVITY_FIRST);
		assertEquals("agata", variables.getString("smwgn_spec_bhp_login"));
		assertEquals("elzbieta", variables.getString("smwgn_spec_osr_login"));
		// The smwgn_info_zwrotna_ko list holds the entering person, the superior and both
		// specialists. The purchase list adds the area manager and then a last login.
		variables = run("nowySurowiec.GetUserList_smwgn", MATERIAL, "start", ACTIVITY_FIRST, "smwgn_wprowadzajacy", "tomasz",
				"smwgn_przelozony_login", "beata", "smwgn_kier_obszar_login", "dyrektor", "smwgn_typ", "wyr\u00f3b gotowy niebezpieczny");
		assertEquals("tomasz;beata;agata;elzbieta", variables.getString("smwgn_info_zwrotna_ko"));
		assertEquals("tomasz;beata;agata;elzbieta;dyrektor;marek", variables.getString("smwgn_info_zwrot_zakup"));
		// Only smwgn_typ is passed here. Compared with the finished-goods type, just the last
		// entry of the purchase list differs.
		variables = run("nowySurowiec.GetUserList_smwgn", MATERIAL, "start", ACTIVITY_FIRST, "smwgn_typ", "surowiec");
		assertEquals("tomasz;beata;agata;elzbieta;dyrektor;beata", variables.getString("smwgn_info_zwrot_zakup"));
	}

	@Test
	public void feedbackListsOfTheHazardousMaterial() throws Exception {
		JSONObject variables = run("nowySurowiec.GetLoginForRoles_smwgn", MATERIAL, "start", ACTIVITY_FIRST);
		assertEquals("agata", variables.getString("SUR_NIEBEZP_specjalista_bhp_login"));
		assertEquals("elzbieta", variables.getString("SUR_NIEBEZP_specjalista_os"));
		// Choosing zamiennik still yields a four-name feedback list and a six-entry purchase
		// confirmation list whose last entry repeats a login.
		variables = run("nowySurowiec.GetUsersList_smwgn", MATERIAL, "start", ACTIVITY_FIRST, "SUR_NIEBEZP_przelozony_login", "beata",
				"SUR_NIEBEZP_kierownik_obszaru_login", "marek", "SUR_NIEBEZP_nowy_surowiec_czy_zamiennik", "zamiennik");
		assertEquals("tomasz;beata;agata;elzbieta", variables.getString("SUR_NIEBEZP_informacja_zwrotna_lista"));
		assertEquals("tomasz;beata;agata;elzbieta;marek;beata", variables.getString("SUR_NIEBEZP_potwierdz_wykonanie_zakupu_dw"));
	}

	// ---------------------------------------------------------------- mailTemplate, helpdesk, dodajDokument

	@Test
	public void helpdeskTicketNumberedAndItsMailSentToEveryKindOfRecipient() throws Exception {
		// This parameter array puts processId first; the tool is expected to work with either
		// order. The reporter's display name and mail come from the user record, and the number
		// uses the HE prefix.
		JSONObject variables = run("helpdesk.P0047StartProcess", HELPDESK, "start", new String[] { "processId", "activityId",
				"transaction" });
		assertEquals("Wi\u015bniewski Tomasz", variables.getString("zglaszajacy"));
		assertEquals("tomasz@example.com", variables.getString("mail_zglaszajacego"));
		assertEquals("HE" + YEAR + "000001", variables.getString("nr_zgloszenia"));
		// Clears the outbox, so only mails sent by the next call are counted.
		HostCalls.clearOutbox();
		String[] parameters = { "transaction", "activityId", "processId", "serwisant" };
		// The przyjecie template sends one mail whose To line merges recipients of every kind in a
		// fixed order, with the subject built from nr_zgloszenia.
		run("mailTemplate.P0047MailTemplate", HELPDESK, "przyjecie", parameters, "nr_zgloszenia", "HE26000001");
		List<String> mails = HostCalls.outbox();
		assertEquals(1, mails.size());
		// user, group (less the excluded accountant), position, performer, role, performer's superior
		assertTrue(mails.get(0), mails.get(0).contains("To: tomasz@example.com, marek@example.com, dyrektor@example.com,"
				+ " agata@example.com, beata@example.com\nSubject: Zg\u0142oszenie HE26000001\n"));
		assertTrue(mails.get(0), mails.get(0).contains("Zg\u0142oszenie HE26000001 (Laboratorium Kosmetyczne) zosta\u0142o"));
		// a template without recipients sends nothing
		HostCalls.clearOutbox();
		run("mailTemplate.P0047MailTemplate", HELPDESK, "start", parameters);
		assertTrue(HostCalls.outbox().isEmpty());
		// an initiator who is no user is named by the login
		variables = run("helpdesk.P0047StartProcess", HELPDESK, "start", new String[] { "processId", "activityId",
				"transaction" }, "Initiator", "gosc");
		assertEquals("gosc", variables.getString("zglaszajacy"));
	}

	@Test
	public void documentAddedToTheCaseGoesToTheParentProcessWithItsIndexes() throws Exception {
		JSONObject variables = run("dodajDokument.P0047StartProcess", CASE, "start", new String[] { "transaction", "activityId",
				"processId", "Initiator" });
		assertEquals("DE" + YEAR + "000001", variables.getString("id_sprawy"));
		assertEquals("Laboratorium Kosmetyczne", variables.getString("firma"));
		String parent = "3001_ie_faktury_proces_obiegu_faktury";
		// Adding document 1 to the parent process writes the case id and company as its index
		// values and attaches its file to the parent.
		run("dodajDokument.P0047AddDocToProcess", CASE, "start", new String[] { "transaction", "activityId", "processId", "docIds" },
				"procId", parent, "docIds", "1");
		assertEquals("Id sprawy=DE" + YEAR + "000001;Firma=Laboratorium Kosmetyczne", HostCalls.query("SELECT i.name || '=' ||"
				+ " v.indexvalue FROM pm_docindexvalues v JOIN pm_docindexes i ON i.id = v.indexid WHERE i.name IN ('Id sprawy',"
				+ " 'Firma') ORDER BY i.id"));
		assertEquals("pismo.pdf", HostCalls.query("SELECT f.filename FROM pm_activity_documents a JOIN pm_files f"
				+ " ON f.documentid = a.documentid WHERE a.processid = '" + parent + "' AND f.filename = 'pismo.pdf'"));
	}

	// ---------------------------------------------------------------- arkuszCelow, ocenaPracownika, rozmowyOkresowe

	@Test
	public void goalSheetStartedAndAcceptedByTheScheduler() throws Exception {
		// The auto process type is kept as given. The superior, the organisational unit and a
		// sheet id with the CE prefix are filled in.
		JSONObject variables = run("arkuszCelow.P0047StartProcess", SHEET, "start", ACTIVITY_FIRST, "typ_procesu", "auto");
		assertEquals("auto", variables.getString("typ_procesu"));
		assertEquals("tomasz", variables.getString("przelozony"));
		assertEquals("Dzia\u0142 zakup\u00f3w", variables.getString("jo_uzytkownika"));
		assertEquals("CE" + YEAR + "000001", variables.getString("id_arkusza"));
		run("arkuszCelow.P0047SaveDataToDB", SHEET, "start", ACTIVITY_FIRST);
		assertEquals("", comments(SHEET));
		// The accept task closes the acceptance task and opens goal realisation in its place.
		host.task("com.talrarex.util.extension.P0047.arkuszCelow.P0047AcceptTask", "returnToGroup", "akceptacja_arkusza");
		assertEquals("akceptacja_arkusza:closed.completed;realizacja_celow:open.not_running.not_started", tasks(SHEET));
	}

	@Test
	public void assessmentStartedWithTheExpectedCompetences() throws Exception {
		// The manual process type given as text is stored as MANUAL.
		JSONObject variables = run("ocenaPracownika.P0047StartProcess", ASSESSMENT, "start", ACTIVITY_FIRST, "typ_procesu", "R\u0119cznie");
		assertEquals("MANUAL", variables.getString("typ_procesu"));
		assertEquals("tomasz", variables.getString("hr_osoba"));
		assertEquals("KE" + YEAR + "000001", variables.getString("id_kwestionariusza"));
		variables = run("ocenaPracownika.P0047GetData", ASSESSMENT, "start", ACTIVITY_FIRST);
		assertEquals("Dzia\u0142 zakup\u00f3w", variables.getString("jo_uzytkownika"));
		// Group headers alternate with competences. The expected-level lists keep one empty entry
		// per header, so ";B;;C;;A" has six entries with levels in the 2nd, 4th and 6th places.
		assertEquals("KOMPETENCJE FIRMOWE;Komunikacja;KOMPETENCJE SPECJALISTYCZNE;Znajomo\u015b\u0107 produkt\u00f3w;"
				+ "KOMPETENCJE MENED\u017bERSKIE;Delegowanie", variables.getString("kompetencja"));
		assertEquals(";B;;C;;A", variables.getString("poziom_oczekiwany"));
		assertEquals(";1;;1;;1", variables.getString("poziom_oczekiwany___liczba"));
		// GetData draws a fresh questionnaire number, so the counter reaches 000002 after the
		// start took 000001.
		assertEquals("KE" + YEAR + "000002", variables.getString("id_kwestionariusza"));
		run("ocenaPracownika.P0047SaveDataToDB", ASSESSMENT, "start", ACTIVITY_FIRST);
		assertEquals("", comments(ASSESSMENT));
	}

	@Test
	public void reviewStartedWithItsCompetencesAndAttitudes() throws Exception {
		JSONObject variables = run("rozmowyOkresowe.P0047StartProcess", REVIEW, "start", ACTIVITY_FIRST, "typ_procesu", "AUTO");
		assertEquals("AUTO", variables.getString("typ_procesu"));
		assertEquals("start", variables.getString("poprzedni_etap"));
		assertEquals("RO" + YEAR + "000001", variables.getString("id_arkusza"));
		variables = run("rozmowyOkresowe.P0047GetData", REVIEW, "start", ACTIVITY_FIRST);
		assertEquals(";B;;C;;A", variables.getString("poziom_oczekiwany"));
		assertEquals("Zaanga\u017cowanie;Wsp\u00f3\u0142praca", variables.getString("ocena_postawy_postawa"));
		// Two attitudes give two empty ratings joined by one ";".
		assertEquals(";", variables.getString("ocena_postawy_ocena"));
		run("rozmowyOkresowe.P0047SaveDataToDB", REVIEW, "start", ACTIVITY_FIRST);
		assertEquals("", comments(REVIEW));
	}

	/**
	 * Joins the task lists of the four review processes with "|", so one assertion covers all of
	 * them in a fixed order.
	 */
	private static String reviews() throws Exception {
		return tasks("6501_kadry_rozmowy_okresowe") + "|" + tasks("6502_kadry_rozmowy_okresowe") + "|"
				+ tasks("6503_kadry_rozmowy_okresowe") + "|" + tasks("6504_kadry_rozmowy_okresowe");
	}

	@Test
	public void reviewDateMovesTheGoalReviewsAndTheDueVerifications() throws Exception {
		// Gives process 6503 a next-review date of today, which the accept task compares with the
		// review date passed to it.
		new ProcessService().setProcessContext("6503_kadry_rozmowy_okresowe", map("termin_kolejnej_rozmowy", TODAY));
		// Passes today as the review date and a far-future date as the summary date. Goal reviews
		// that are due move on, and 6503 goes to verification because its next-review date is
		// today. The fourth process, which waits on a summary, stays open.
		host.task("com.talrarex.util.extension.P0047.rozmowyOkresowe.P0047AcceptTask", "akceptuj", TODAY, "2099-01-01");
		assertEquals("oczekiwanie_na_przeglad_celow:closed.completed;przeglad_celow:open.not_running.not_started|"
				+ "przeglad_celow1:closed.completed;przeglad_celow:open.not_running.not_started|"
				+ "oczekiwanie_na_podsumowanie_celow:closed.completed;weryfikacja:open.not_running.not_started|"
				+ "podsumowanie_celow1:open.not_running.not_started", reviews());
	}

	@Test
	public void summaryDateMovesTheGoalSummaries() throws Exception {
		// With the dates swapped, only the summaries due today move on, and the goal-review waits
		// stay open.
		host.task("com.talrarex.util.extension.P0047.rozmowyOkresowe.P0047AcceptTask", "akceptuj", "2099-01-01", TODAY);
		assertEquals("oczekiwanie_na_przeglad_celow:open.not_running.not_started|przeglad_celow1:open.not_running.not_started|"
				+ "oczekiwanie_na_podsumowanie_celow:closed.completed;podsumowanie_celow:open.not_running.not_started|"
				+ "podsumowanie_celow1:closed.completed;podsumowanie_celow:open.not_running.not_started", reviews());
	}
}
