/*
 * Calls AssignmentManager methods by class and method name through host.task, against a host
 * seeded once with two example SQL scripts. Because the database is reset before every test, one
 * test's task handover cannot leak into another. The tests cover searching activities and users by
 * JSON criteria, refusing column keys or sort text that are not plain column names (answered with
 * an error key, not a failure), and handing an open task from one user to another.
 */
package com.talrarex.util.extension.admProcess.changeUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.HostCalls;

/**
 * AssignmentManager called through the running host as the platform calls it.
 */
public class AssignmentManagerTest {

	/**
	 * Passed by name to host.task, so the manager is called the same way the platform calls it.
	 */
	private static final String MANAGER = "com.talrarex.util.extension.admProcess.changeUser.AssignmentManager";

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = HostCalls.example("changeuser", "obieg.sql", "zakup.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		// updateAssignmentsByCriteria changes activity states and assignments, so the seed must be
		// restored before each test.
		host.reset();
	}

	/**
	 * Every argument goes as a string; the answer carries either result or error.
	 */
	private static JSONObject call(String method, String... args) throws Exception {
		return host.task(MANAGER, method, args);
	}

	@Test
	public void activitiesUsersAndNamesByCriteria() throws Exception {
		// The "ad*" value works as a prefix pattern; the expected single row is adam's opinia
		// task.
		JSONArray rows = call("getAllActivitiesByCriteria", "{\"resourceid\":\"ad*\"}",
				"{\"activityid\":\"\",\"processes.name\":\"\",\"processname\":\"\"}", "act_id", "DESC").getJSONArray("result");
		assertEquals(1, rows.length());
		assertEquals("601_501_zakupy_zakup_opinia", rows.getJSONObject(0).getString("activityid"));
		assertEquals("Wniosek 1", rows.getJSONObject(0).getString("name"));

		rows = call("getAllActivitiesByUser", "{\"activitydefinitionid\":\"opinia\"}", "{\"resourceid\":\"\"}",
				"lastname", "ASC").getJSONArray("result");
		assertEquals(2, rows.length());
		assertEquals("Ewa,Lis,ewa", rows.getJSONObject(0).getString("firstname") + ","
				+ rows.getJSONObject(0).getString("lastname") + "," + rows.getJSONObject(0).getString("resourceid"));
		assertEquals("adam", rows.getJSONObject(1).getString("resourceid"));

		rows = call("getAllActivityNameByCriteria", "{\"nazwazadania\":\"Wniosek*\"}", "name", "ASC").getJSONArray("result");
		assertEquals(1, rows.length());
		assertEquals("Opinia", rows.getJSONObject(0).getString("name"));
		assertEquals("opinia", rows.getJSONObject(0).getString("activitydefinitionid"));
	}

	@Test
	public void criteriaColumnsAndSortingTakeOnlyColumnNames() throws Exception {
		// An expression as a criterion key, as a column key, or a sort direction with extra text
		// each has to yield an error key rather than run.
		assertTrue(call("getAllActivitiesByCriteria", "{\"upper(assignmentstable.resourceid)\":\"EWA\"}",
				"{\"activityid\":\"\"}", "act_id", "ASC").has("error"));
		assertTrue(call("getAllActivitiesByUser", "{\"activitydefinitionid\":\"opinia\"}",
				"{\"upper(usertable.lastname)\":\"\"}", "lastname", "ASC").has("error"));
		assertTrue(call("getAllActivityNameByCriteria", "{\"nazwazadania\":\"Opinia\"}", "name", "ASC, activitydefinitionid")
				.has("error"));
	}

	@Test
	public void taskHandedFromOneUserToAnother() throws Exception {
		// The arguments are process id, activity id, old user, new user; the answer's result is
		// the id of the new activity.
		String newId = call("updateAssignmentsByCriteria", "501_zakupy_zakup", "601_501_zakupy_zakup_opinia", "adam", "olga")
				.getString("result");
		assertEquals("closed.aborted", HostCalls.query("SELECT state FROM activities WHERE id = '601_501_zakupy_zakup_opinia'"));
		assertEquals("open.not_running.not_started", HostCalls.query("SELECT state FROM activities WHERE id = '" + newId + "'"));
		// The new activity keeps the other assignee, ewa, and gives the old user's place to olga,
		// in insertion order.
		assertEquals("ewa;olga", HostCalls.query("SELECT resourceid FROM assignmentstable WHERE activityid = '" + newId + "' ORDER BY oid"));
		// the acceptance check follows the new user
		JSONObject variables = host.post("/host/process", "processId", "501_zakupy_zakup").getJSONObject("variables");
		assertEquals("ewa", variables.getString("zaakceptowali"));
		// The regular expression accepts both orders, because this test does not fix the order of
		// the users in do_akceptacji.
		assertTrue(variables.getString("do_akceptacji").matches("ewa;olga|olga;ewa"));
	}

	@Test
	public void taskOpenedForAUserWhoHadIt() throws Exception {
		String newId = call("updateAssignmentsByCriteria", "501_zakupy_zakup", "601_501_zakupy_zakup_opinia", "adam", "ewa")
				.getString("result");
		// When the new user is ewa, who already held the task, the new activity is expected to be
		// already running under ewa alone, not waiting to be accepted.
		assertEquals("open.running,ewa", HostCalls.query("SELECT state, resourceid FROM activities WHERE id = '" + newId + "'"));
		assertEquals("ewa", HostCalls.query("SELECT resourceid FROM assignmentstable WHERE activityid = '" + newId + "'"));
	}

	@Test
	public void completedTaskIsNotHandedOn() throws Exception {
		JSONObject answer = call("updateAssignmentsByCriteria", "502_zakupy_zakup", "602_502_zakupy_zakup_opinia", "ewa",
				"olga");
		// Passing the error text as the assertion message shows it if the expected phrase is
		// missing; the second check confirms that the completed activity was left unchanged.
		assertTrue(answer.getString("error"), answer.getString("error").contains("Obecne zadanie jest ju\u017c zamkni\u0119te."));
		assertEquals("closed.completed", HostCalls.query("SELECT state FROM activities WHERE id = '602_502_zakupy_zakup_opinia'"));
	}
}
