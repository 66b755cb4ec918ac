/*
 * Exercises the back-comment admin features end to end through a HostCalls host that is started
 * once for the class with two SQL scripts and reset before every test, so each test starts from
 * the same seeded database. Servlets are called with host.post as alternating name and value
 * strings and answer JSON with a success flag plus either data or a message. Main criteria are
 * managed through host.task on the management class. The search helper fills in defaults for every
 * parameter a test does not give, and some tests read or change the database directly through
 * HostCalls.query and HostCalls.update.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talrarex.util.extension.admProcess.backactivity.ProcessVariablesDataChooser;

import host.HostCalls;

/**
 * The admin jobs of comments and stepping tasks back, through the running host: two documents
 * registered by anna, verified by jan and waiting for the manager.
 */
public class BackCommentTest {

	/**
	 * Class whose named task methods add, update and delete the main search criteria; the task
	 * helper calls them by method name.
	 */
	private static final String CRITERIA = "com.talrarex.util.extension.admProcess.backactivity.SearchActivitiesMainCriteriaManagement";

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		// Started once for the whole class; freshDatabase then restores the seeded data before
		// each test, so no test depends on the order the tests run in.
		host = HostCalls.example("backcomment", "obieg.sql", "zakup.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		host.reset();
	}

	/**
	 * Runs one method of the criteria management class with string arguments and returns its JSON
	 * answer.
	 */
	private static JSONObject task(String method, String... args) throws Exception {
		return host.task(CRITERIA, method, args);
	}

	/**
	 * Builds the flat name and value list for the SearchActivities servlet: each default pair
	 * whose name is absent from parameters goes first, then all the given pairs. Example:
	 * search("operation", "comment", "userId", "kierownik") keeps processDefId obieg,
	 * searchCriteriaId nr_dokumentu and the two empty bounds but drops the default userId, so only
	 * one userId is sent.
	 */
	private static JSONObject search(String... parameters) throws Exception {
		List<String> all = new ArrayList<String>();
		// Name and value pairs; an empty from or to value means no bound on that side of the
		// criterion.
		String[] defaults = { "userId", "jan", "processDefId", "obieg", "searchCriteriaId", "nr_dokumentu",
				"searchCriteriaFrom", "", "searchCriteriaTo", "" };
		// Steps by two because the entries alternate name, value.
		for (int i = 0; i < defaults.length; i += 2) {
			if (!contains(parameters, defaults[i])) {
				all.add(defaults[i]);
				all.add(defaults[i + 1]);
			}
		}
		for (String parameter : parameters) {
			all.add(parameter);
		}
		return host.post("/servlet/SearchActivities", all.toArray(new String[0]));
	}

	/**
	 * Looks only at even positions, the names, so a value that happens to equal a parameter name
	 * is not taken for one.
	 */
	private static boolean contains(String[] parameters, String name) {
		for (int i = 0; i < parameters.length; i += 2) {
			if (parameters[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "variableId=variableName" for the definition's main criterion, or null when the
	 * servlet answers success false, which is how the tests see that no criterion is set.
	 */
	private static String criterionOf(String processDefId) throws Exception {
		JSONObject answer = host.post("/servlet/GetMainCriterionForProcess", "processDefId", processDefId);
		return answer.getBoolean("success") ? answer.getString("variableId") + "=" + answer.getString("variableName") : null;
	}

	@Test
	public void processDefIdOfAName() throws Exception {
		// A known process name resolves to its definition id; an unknown one gives success false
		// and a message that repeats the name.
		JSONObject answer = host.post("/servlet/GetProcessDefId", "processName", "Obieg dokumentu");
		assertTrue(answer.getBoolean("success"));
		assertEquals("obieg", answer.getString("processDefId"));
		answer = host.post("/servlet/GetProcessDefId", "processName", "Nieznany");
		assertFalse(answer.getBoolean("success"));
		assertEquals("W systemie nie istnieje proces o nazwie Nieznany.", answer.getString("message"));
	}

	@Test
	public void mainCriterionAddedUpdatedAndDeleted() throws Exception {
		// The seeded data holds no main criterion for obieg.
		assertEquals(null, criterionOf("obieg"));
		task("AddSearchActivitiesMainCriteria", "obieg", "kwota");
		assertEquals("kwota=Kwota", criterionOf("obieg"));
		// the factory dropped by the platform is built again
		host.task("com.talrarex.util.extension.admProcess.backactivity.BackCommentHibernateUtil", "initSessionFactory");
		assertEquals("kwota=Kwota", criterionOf("obieg"));
		// a second criterion for the definition is refused, an unknown variable too
		task("AddSearchActivitiesMainCriteria", "obieg", "nr_dokumentu");
		task("UpdateSearchActivitiesMainCriteria", "obieg", "brak");
		assertEquals("kwota=Kwota", criterionOf("obieg"));
		// Updating to a known variable replaces both the id and the displayed name.
		task("UpdateSearchActivitiesMainCriteria", "obieg", "nr_dokumentu");
		assertEquals("nr_dokumentu=Numer dokumentu", criterionOf("obieg"));
		task("DeleteSearchActivitiesMainCriteria", "obieg");
		assertEquals(null, criterionOf("obieg"));
		// Two definitions may each hold one criterion; the delete-all task must remove both,
		// checked by counting the rows of the criteria table.
		task("AddSearchActivitiesMainCriteria", "obieg", "kwota");
		task("AddSearchActivitiesMainCriteria", "dodawanie_komentarza_cofanie_zadan", "kwota");
		task("DeleteAllDeleteSearchActivitiesMainCriteria");
		// HostCalls.query returns the count as text.
		assertEquals("0", HostCalls.query("SELECT COUNT(*) FROM pm_cust_backcomment_criteria"));
	}

	@Test
	public void processNamesChooser() throws Exception {
		// A criterion is set first so that the chooser row for obieg carries a criterion_id.
		task("AddSearchActivitiesMainCriteria", "obieg", "kwota");
		String chooser = "com.talrarex.util.extension.admProcess.backactivity.ProcessNamesDataChooser";
		// The upper-case query OBI still finds exactly one process, so matching ignores case.
		JSONObject answer = host.post("/host/chooser", "class", chooser, "query", "OBI");
		assertEquals(1, answer.getInt("total"));
		JSONObject row = answer.getJSONArray("results").getJSONObject(0);
		assertEquals("Obieg dokumentu", row.getString("process_name"));
		assertEquals("obieg", row.getString("process_def_id"));
		assertEquals("kwota", row.getString("criterion_id"));
		// the admin process itself is never offered; the others come sorted by name
		JSONArray all = host.post("/host/chooser", "class", chooser, "limit", "100").getJSONArray("results");
		// A limit of 100 is enough to list every offered process, seven in the seeded data.
		assertEquals(7, all.length());
		// Each neighbouring pair must be in non-decreasing order by String.compareTo, which is
		// case-sensitive.
		for (int i = 1; i < all.length(); i++) {
			assertTrue(all.getJSONObject(i - 1).getString("process_name").compareTo(all.getJSONObject(i).getString("process_name")) <= 0);
		}
		// A query on the admin process's name prefix finds nothing.
		assertEquals(0, host.post("/host/chooser", "class", chooser, "query", "Adm").getInt("total"));
	}

	@Test
	public void processVariablesChooser() throws Exception {
		String chooser = "com.talrarex.util.extension.admProcess.backactivity.ProcessVariablesDataChooser";
		// start 1 with limit 2 asks for the second and third of the four variables of obieg; total
		// still reports all four.
		JSONObject answer = host.post("/host/chooser", "class", chooser, "criteria", "{\"process_def_id\":\"obieg\"}",
				"start", "1", "limit", "2");
		assertEquals(4, answer.getInt("total"));
		JSONArray rows = answer.getJSONArray("results");
		// Row 0 is kwota and row 1 nr_dokumentu because the page begins after the first variable.
		assertEquals("Kwota", rows.getJSONObject(0).getString("criterion_name"));
		assertEquals("nr_dokumentu", rows.getJSONObject(1).getString("criterion_id"));
		// The query k brings kwota to the first row.
		assertEquals("kwota", host.post("/host/chooser", "class", chooser, "criteria", "{\"process_def_id\":\"obieg\"}",
				"query", "k").getJSONArray("results").getJSONObject(0).getString("criterion_id"));
		// Without criteria there is no definition to list variables for, so results comes back as
		// JSON null.
		assertTrue(host.post("/host/chooser", "class", chooser).isNull("results"));
		// another user's search between this user's results and their count
		Map<String, String> obieg = Collections.singletonMap("process_def_id", "obieg");
		// Calls the chooser directly: a second instance searches zakup between the first
		// instance's search and its size call, and the first must still count the four variables
		// of obieg.
		ProcessVariablesDataChooser first = new ProcessVariablesDataChooser();
		first.getDataChooserResult(0, 25, null, null, obieg, null);
		new ProcessVariablesDataChooser().getDataChooserResult(0, 25, null, null, Collections.singletonMap("process_def_id", "zakup"), null);
		assertEquals(4, first.getDataChooserResultSize(obieg, null));
	}

	@Test
	public void commentSearchFindsTasksStartedAfterTheUsersTask() throws Exception {
		// Uses the defaults: the default user, definition obieg and criterion nr_dokumentu with
		// both bounds empty.
		JSONObject answer = search("operation", "comment");
		assertTrue(answer.getBoolean("success"));
		JSONArray records = answer.getJSONArray("records");
		// Both obieg processes have a waiting task that started after the default user's completed
		// one.
		assertEquals(2, records.length());
		JSONObject record = records.getJSONObject(0);
		assertEquals("Akceptacja", record.getString("taskName"));
		assertEquals("zadanie oczekuj\u0105ce", record.getString("taskUser"));
		assertEquals("FV/1", record.getString("nr_dokumentu"));
		assertEquals("Obieg FV/1", record.getString("processName"));
		assertEquals("1001_testpkg_obieg", record.getString("processId"));
		// the manager has done no task yet
		assertEquals(0, search("operation", "comment", "userId", "kierownik").getJSONArray("records").length());
		// over all definitions
		assertEquals(2, search("operation", "comment", "processDefId", "").getJSONArray("records").length());
		// a definition that no package holds has no tasks
		answer = search("operation", "comment", "processDefId", "brak");
		// The servlet's message is passed as the assertion text so that a failure shows its
		// reason.
		assertTrue(answer.getString("message"), answer.getBoolean("success"));
		assertEquals(0, answer.getJSONArray("records").length());
		// a second definition with an order placed by jan and one placed by anna, each waiting for its issue
		HostCalls.update("INSERT INTO processes (id, processdefinitionid, packageid, name, state, created, started, laststatetime)"
				+ " VALUES ('801_ie_zamowienia_zamowienia', 'zamowienia', 'ie_zamowienia', 'Zamowienie 1', 'open.running', 1700000000000,"
				+ " 1700000000000, 1700000002000), ('802_ie_zamowienia_zamowienia', 'zamowienia', 'ie_zamowienia', 'Zamowienie 2',"
				+ " 'open.running', 1700000000000, 1700000000000, 1700000002000);"
				+ " INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, resourceid, created, laststatetime)"
				+ " SELECT '9' || LEFT(id, 3) || '1', id, oid, 'skladanie_zamowienia', 'Sk\u0142adanie', 'closed.completed',"
				+ " CASE WHEN id LIKE '801%' THEN 'jan' ELSE 'anna' END, 1700000000000, 1700000001000 FROM processes"
				+ " WHERE processdefinitionid = 'zamowienia' UNION ALL SELECT '9' || LEFT(id, 3) || '2', id, oid, 'wydanie', 'Wydanie',"
				+ " 'open.not_running.not_started', NULL, 1700000002000, 1700000002000 FROM processes WHERE processdefinitionid = 'zamowienia'");
		// The inserts add definition zamowienia with two processes, each with a completed first
		// task (one done by the default user, one by the other user) and an unassigned second task
		// that waits. Activity ids are '9' plus the first three characters of the process id plus
		// 1 or 2, so process 801 gets 98011 and 98012. Searching every definition with kwota from
		// 450 must return the obieg process and order 801, but not order 802.
		records = search("operation", "comment", "processDefId", "", "searchCriteriaId", "kwota",
				"searchCriteriaFrom", "450").getJSONArray("records");
		List<String> processes = new ArrayList<String>();
		for (int i = 0; i < records.length(); i++) {
			processes.add(records.getJSONObject(i).getString("processId"));
		}
		// Sorted because the order of results across definitions is not what is being checked.
		Collections.sort(processes);
		assertEquals("[1001_testpkg_obieg, 801_ie_zamowienia_zamowienia]", processes.toString());
	}

	@Test
	public void searchCriteriaFromAndTo() throws Exception {
		// A lower bound of 100 and no upper bound leaves only the process whose kwota is 500,
		// returned as the text 500.0.
		JSONArray records = search("operation", "comment", "searchCriteriaId", "kwota", "searchCriteriaFrom", "100")
				.getJSONArray("records");
		assertEquals(1, records.length());
		assertEquals("500.0", records.getJSONObject(0).getString("kwota"));
		// Several criteria are joined by ';' and their bounds are split by position: kwota gets no
		// lower bound and an upper bound of 100, while nr_dokumentu gets neither, so only FV/2
		// passes.
		records = search("operation", "comment", "searchCriteriaId", "kwota;nr_dokumentu", "searchCriteriaFrom", ";",
				"searchCriteriaTo", "100;").getJSONArray("records");
		assertEquals(1, records.length());
		assertEquals("FV/2", records.getJSONObject(0).getString("nr_dokumentu"));
		// Both document numbers sort before FV/9, so a lower bound of FV/9 leaves nothing.
		assertEquals(0, search("operation", "comment", "searchCriteriaId", "nr_dokumentu", "searchCriteriaFrom", "FV/9")
				.getJSONArray("records").length());
		// both bounds: 500 lies above the range
		assertEquals(0, search("operation", "comment", "searchCriteriaId", "kwota", "searchCriteriaFrom", "100",
				"searchCriteriaTo", "400").getJSONArray("records").length());
	}

	@Test
	public void taskSteppedBackToTheUser() throws Exception {
		// The back operation with transition value cofnij and kwota from 100 finds one record, the
		// process whose kwota is 500.
		JSONObject answer = search("operation", "back", "transitionValue", "cofnij", "searchCriteriaId", "kwota",
				"searchCriteriaFrom", "100");
		assertTrue(answer.getBoolean("success"));
		JSONArray records = answer.getJSONArray("records");
		assertEquals(1, records.length());
		JSONObject record = records.getJSONObject(0);
		// The record names the task it steps back to and the process variable and value that route
		// the process back.
		assertEquals("Weryfikacja", record.getString("previousTaskName"));
		assertEquals("akceptacja", record.getString("BackCommentAdminAcceptVarId"));
		assertEquals("cofnij", record.getString("BackCommentAdminAcceptVarValue"));
		// anna's task does not come right before the waiting one; no transition answers "zwroc"
		assertEquals(0, search("operation", "back", "transitionValue", "cofnij", "userId", "anna").getJSONArray("records")
				.length());
		assertEquals(0, search("operation", "back", "transitionValue", "zwroc").getJSONArray("records").length());

		// BackActivity is given the record's process and activity ids together with the variable
		// and value that the search returned.
		answer = host.post("/servlet/BackActivity", "processId", record.getString("processId"), "activityId",
				record.getString("activityId"), "acceptVarId", "akceptacja", "acceptVarValue", "cofnij");
		assertTrue(answer.getString("message"), answer.getBoolean("success"));
		// After stepping back, the waiting task is completed, the variable holds cofnij, and the
		// only assignment row of the process is a not-started task of the default user.
		assertEquals("closed.completed", host.post("/host/activity", "processId", "1001_testpkg_obieg", "activityId",
				record.getString("activityId")).getString("state"));
		assertEquals("cofnij", host.post("/host/process", "processId", "1001_testpkg_obieg").getJSONObject("variables")
				.getString("akceptacja"));
		assertEquals("open.not_running.not_started,jan", HostCalls.query("SELECT a.state, s.resourceid FROM activities a JOIN"
				+ " assignmentstable s ON s.activity = a.oid WHERE a.processid = '1001_testpkg_obieg'"));
		// a task that no longer waits cannot be stepped back again
		answer = host.post("/servlet/BackActivity", "processId", record.getString("processId"), "activityId",
				record.getString("activityId"), "acceptVarId", "akceptacja", "acceptVarValue", "cofnij");
		// Repeating the same call fails because the task no longer waits.
		assertFalse(answer.getBoolean("success"));
	}

	@Test
	public void searchRefusedWithoutItsParameters() throws Exception {
		// With no operation at all, the servlet refuses before it searches anything.
		JSONObject answer = search();
		assertFalse(answer.getBoolean("success"));
		assertEquals("Nie podano operacji.", answer.getString("message"));
		// back without a transitionValue, and the operation delete, both fail.
		assertFalse(search("operation", "back").getBoolean("success"));
		assertFalse(search("operation", "delete").getBoolean("success"));
		// Two criterion ids against default bounds that contain no ';' give the count mismatch
		// message.
		answer = search("operation", "comment", "searchCriteriaId", "kwota;nr_dokumentu");
		assertEquals("Niezgodno\u015b\u0107 ilo\u015bci parametr\u00f3w i ich warto\u015bci", answer.getString("message"));
		// Without acceptVarId and acceptVarValue, BackActivity reports that it found no
		// stepping-back condition.
		answer = host.post("/servlet/BackActivity", "processId", "1001_testpkg_obieg", "activityId", "x");
		assertEquals("Nie znaleziono warunku cofni\u0119cia.", answer.getString("message"));
	}

	@Test
	public void commentAddedToATask() throws Exception {
		// block true is stored as candelete FALSE in pm_comments.
		JSONObject answer = host.post("/servlet/AddCommentToActivity", "userId", "jan", "processId", "1001_testpkg_obieg",
				"activityId", "a1", "activityName", "Akceptacja", "comment", "Brak podpisu", "block", "true");
		assertTrue(answer.getBoolean("success"));
		assertEquals("Komentarz zosta\u0142 dodany poprawnie do zadania Akceptacja.", answer.getString("message"));
		assertEquals("jan,Jan Kowalski,Brak podpisu,FALSE", HostCalls.query("SELECT userid, username, comment, candelete FROM pm_comments"));
		// The same call without a comment is refused with its own message.
		answer = host.post("/servlet/AddCommentToActivity", "userId", "jan", "processId", "1001_testpkg_obieg",
				"activityId", "a1");
		assertFalse(answer.getBoolean("success"));
		assertEquals("Nie podano komentarza.", answer.getString("message"));
	}
}
