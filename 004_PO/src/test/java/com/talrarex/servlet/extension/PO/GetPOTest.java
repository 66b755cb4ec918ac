/*
 * Runs the GetPO servlet end to end through a host started once for the whole class and stopped
 * after it. Each test writes its own XML configuration with config, posts form parameters through
 * post, and checks the JSON answer's total and the ids that ids pulls out in order. The tests
 * expect the same four seeded rows of test_lines, so their expected ids are consistent with one
 * another: for example, the price order at sorting agrees with the price filters in gridFilters.
 */
package com.talrarex.servlet.extension.PO;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.Host;
import host.HostCalls;

/**
 * GetPO through the running host: HTTP to Jetty, rows in H2.
 */
public class GetPOTest {

	/**
	 * Shared by every test: startHost creates it and stopHost stops it, so tests must not stop or
	 * replace it.
	 */
	private static HostCalls host;

	/**
	 * One temporary folder for all the configuration files written by config during the run.
	 */
	private static File folder;

	@BeforeClass
	public static void startHost() throws Exception {
		host = new HostCalls("getpo", HostCalls.resource(GetPOTest.class, "/seed"), null);
		folder = Files.createTempDirectory("po").toFile();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Splices criteria unescaped inside searchCriteria, so it must be criterion elements or "" for
	 * none; total is computed as [price]*[qty], and fixed as [2]+[nothing], where [nothing] names
	 * no column.
	 */
	private static String config(String criteria) throws Exception {
		String xml = "<po><location tableName='test_lines' primaryKey='id' primaryKeyType='int'"
				+ " hibernate.connection.driver_class='org.h2.Driver' hibernate.connection.username='sa'"
				+ " hibernate.connection.url='" + Host.jdbcUrl() + "'"
				+ " hibernate.dialect='org.hibernate.dialect.SQLServerDialect'/>"
				+ "<searchCriteria>" + criteria + "</searchCriteria>"
				+ "<forResults><column>id</column><column>name</column><column>grp</column>"
				+ "<column>price</column><column>qty</column><column>dzien</column></forResults>"
				+ "<columns><column id='id' type='int'/><column id='name' type='string'/>"
				+ "<column id='grp' type='string'/><column id='price' type='float'/><column id='qty' type='int'/>"
				+ "<column id='dzien' type='date'/><column id='total' type='float'/><column id='fixed' type='float'/></columns>"
				+ "<expressionColumns><column id='total' expression='[price]*[qty]'/>"
				+ "<column id='fixed' expression='[2]+[nothing]'/></expressionColumns></po>";
		// createTempFile gives each call a new name, so a test never overwrites a configuration
		// another test still uses.
		File file = File.createTempFile("conf", ".xml", folder);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/**
	 * Takes name/value pairs flattened into one array, then always appends confFilePath and,
	 * unless "start" appears anywhere in the list (as a name or as a value), start 0 and limit 0;
	 * the tests using that default still expect every matching row, so limit 0 is treated as no
	 * page limit.
	 */
	private static JSONObject post(String config, String... parameters) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(parameters));
		all.addAll(Arrays.asList("confFilePath", config));
		if (!all.contains("start")) {
			all.addAll(Arrays.asList("start", "0", "limit", "0"));
		}
		return host.post("/servlet/GetPO", all.toArray(new String[0]));
	}

	/**
	 * Reads id as a string, so the list prints as "[2, 3]", the form the assertions compare
	 * against.
	 */
	private static List<String> ids(JSONObject answer) {
		List<String> ids = new ArrayList<String>();
		JSONArray results = answer.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			ids.add(results.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	@Test
	public void pageOfRowsWithExpressionColumns() throws Exception {
		// With start 1, limit 2 and ascending id order, the page holds the second and third of
		// four rows, [2, 3], while total still counts all four matching rows.
		JSONObject answer = post(config(""), "start", "1", "limit", "2", "sortBy", "id", "sortDir", "ASC");
		assertEquals(4, answer.getInt("total"));
		assertEquals("[2, 3]", ids(answer).toString());
		JSONObject beta = answer.getJSONArray("results").getJSONObject(0);
		assertEquals("Beta", beta.getString("name"));
		// Beta's total of 10.0 is its price times its qty; fixed is expected as 2.0, so the
		// unknown [nothing] adds nothing, and po_amount is "0" for a row that was not chosen.
		assertEquals("10.0", beta.getString("total"));
		assertEquals("2.0", beta.getString("fixed"));
		assertEquals("0", beta.getString("po_amount"));
	}

	@Test
	public void fixedCriteria() throws Exception {
		// fixed matches one value; fixedcomasplit treats "A,C" as A or C, giving rows 1, 2 and 4;
		// fixedsemicolonsplit does the same with ";" for B or C.
		assertEquals("[1, 2]", ids(post(config("<criterion type='fixed' value='A' mapping='grp'/>"), "sortBy", "id")).toString());
		assertEquals("[1, 2, 4]", ids(post(config("<criterion type='fixedcomasplit' value='A,C' mapping='grp'/>"), "sortBy", "id")).toString());
		assertEquals("[3, 4]", ids(post(config("<criterion type='fixedsemicolonsplit' value='B;C' mapping='grp'/>"), "sortBy", "id")).toString());
	}

	@Test
	public void variableCriteria() throws Exception {
		// The criterion takes its value from the request variable named grupa, which is looked up
		// by pairing varIds with varValues by position.
		String variable = config("<criterion type='variable' value='grupa' mapping='grp'/>");
		assertEquals("[3]", ids(post(variable, "varIds", "grupa", "varValues", "B")).toString());
		// an empty value drops the criterion
		assertEquals(4, post(variable, "varIds", "grupa", "varValues", "").getInt("total"));
		// a missing variable answers no rows
		assertEquals(0, post(variable, "varIds", "inna", "varValues", "B").getInt("total"));
		// ids and values that do not pair answer no rows
		assertEquals(0, post(variable, "varIds", "grupa;inna", "varValues", "B").getInt("total"));
		// variablecomasplit splits the variable's value "A,B" into alternatives, so rows of group
		// A (1, 2) and group B (3) match.
		assertEquals("[1, 2, 3]", ids(post(config("<criterion type='variablecomasplit' value='g' mapping='grp'/>"),
				"varIds", "g", "varValues", "A,B", "sortBy", "id")).toString());
	}

	@Test
	public void gridFilters() throws Exception {
		// Filters come as four semicolon-separated lists (filterIds, filterTypes, filterFroms,
		// filterTos) that pair by position; an empty from or to leaves that bound open.
		String config = config("");
		// string: contains, case-insensitive
		assertEquals("[1, 4]", ids(post(config, "filterIds", "name", "filterTypes", "string", "filterFroms", "ALF",
				"filterTos", "", "sortBy", "id")).toString());
		// string with only "to": not equal
		assertEquals("[1, 2, 4]", ids(post(config, "filterIds", "name", "filterTypes", "string", "filterFroms", "",
				"filterTos", "Gamma", "sortBy", "id")).toString());
		// number from and to
		assertEquals("[1, 2]", ids(post(config, "filterIds", "qty", "filterTypes", "number", "filterFroms", "2",
				"filterTos", "4", "sortBy", "id")).toString());
		// float with a decimal comma, from only and to only
		assertEquals("[1, 3]", ids(post(config, "filterIds", "price", "filterTypes", "float", "filterFroms", "7,5",
				"filterTos", "", "sortBy", "id")).toString());
		// A to bound of "8," is expected to be read as 8, leaving rows 2 and 4, the two lowest
		// prices according to the DESC order asserted in sorting.
		assertEquals("[2, 4]", ids(post(config, "filterIds", "price", "filterTypes", "float", "filterFroms", "",
				"filterTos", "8,", "sortBy", "id")).toString());
		// date range together with a second filter
		assertEquals("[2]", ids(post(config, "filterIds", "dzien;grp", "filterTypes", "date;string",
				"filterFroms", "2026-01-15;a", "filterTos", "2026-03-31;", "sortBy", "id")).toString());
		// a column name that is not a plain name is left out
		assertEquals(4, post(config, "filterIds", "name or 1=1", "filterTypes", "string", "filterFroms", "x",
				"filterTos", "").getInt("total"));
	}

	@Test
	public void chosenRecordsWithAmounts() throws Exception {
		// Each chosen entry pairs a row id with its po_amount as text.
		String config = config("");
		String chosen = "[{\"id\":\"2\",\"po_amount\":\"5\"},{\"id\":\"3\",\"po_amount\":\"1.5\"}]";
		// With nonzero set, only the chosen ids 2 and 3 come back, each carrying its own amount.
		JSONObject answer = post(config, "nonzero", "true", "choosen", chosen, "sortBy", "id");
		assertEquals("[2, 3]", ids(answer).toString());
		assertEquals("5", answer.getJSONArray("results").getJSONObject(0).getString("po_amount"));
		assertEquals("1.5", answer.getJSONArray("results").getJSONObject(1).getString("po_amount"));
		// outside the nonzero part the chosen amounts go with all rows
		answer = post(config, "choosen", chosen, "sortBy", "id");
		assertEquals(4, answer.getInt("total"));
		// Result 1 is row 2 when sorted by id, so it carries the chosen 5; result 0 is row 1,
		// which was not chosen and shows 0.
		assertEquals("5", answer.getJSONArray("results").getJSONObject(1).getString("po_amount"));
		assertEquals("0", answer.getJSONArray("results").getJSONObject(0).getString("po_amount"));
		// nonzero with nothing chosen answers no rows
		assertEquals(0, post(config, "nonzero", "true").getInt("total"));
	}

	@Test
	public void sorting() throws Exception {
		String config = config("");
		// Highest price first gives 3, 1, 4, 2; the next assertion expects exactly the reverse for
		// an unknown direction.
		assertEquals("[3, 1, 4, 2]", ids(post(config, "sortBy", "price", "sortDir", "DESC")).toString());
		// an unknown direction sorts ascending
		assertEquals("[2, 4, 1, 3]", ids(post(config, "sortBy", "price", "sortDir", "sideways")).toString());
		// a sort column that is not a plain name is not used
		assertEquals(4, post(config, "sortBy", "price; drop table test_lines").getInt("total"));
	}

	@Test
	public void missingConfigurationAnswersNoRows() throws Exception {
		// A path to a file that was never written: the servlet answers an empty result with total
		// 0 rather than an error, which is what this test checks.
		JSONObject answer = post(new File(folder, "none.xml").getPath());
		assertEquals(0, answer.getInt("total"));
		assertEquals(0, answer.getJSONArray("results").length());
	}
}
