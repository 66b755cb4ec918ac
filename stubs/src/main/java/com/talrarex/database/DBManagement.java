/*
 * Stand-in for the platform's database services (called members only): comments and the advanced
 * search over processes, activities and process variables.
 */
package com.talrarex.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.DocumentData;

import host.Host;
import host.engine.Engine;
import host.engine.EngineTransaction;

public class DBManagement
{
	private static final Logger log = Logger.getLogger(DBManagement.class);

	/** The criteria of the processes' and activities' own columns; the others are process variables. */
	private static final List<String> SQL_CRITERIA = Arrays.asList("procDefId", "procStateSelect", "procName", "procDescr",
			"procInitiator", "taskStateSelect", "taskName", "taskUser", "onlyActiveTask");

	/**
	 * Stores the comment.
	 *
	 * @return its id, -1 when it could not be stored
	 */
	public long addComments(CommentsTable comment)
	{
		try
		{
			Connection connection = Host.getConnection();
			try
			{
				PreparedStatement statement = connection.prepareStatement("INSERT INTO pm_comments (processid, activityid,"
						+ " userid, username, comment, commenttime, commentdate, candelete) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, comment.getProcessId());
				statement.setString(2, comment.getActivityId());
				statement.setString(3, comment.getUserId());
				statement.setString(4, comment.getUserName());
				statement.setString(5, comment.getComment());
				statement.setObject(6, comment.getCommentTime());
				statement.setString(7, comment.getCommentDate());
				statement.setBoolean(8, comment.isBCanDelete());
				statement.executeUpdate();
				ResultSet keys = statement.getGeneratedKeys();
				keys.next();
				return keys.getLong(1);
			}
			finally
			{
				connection.close();
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * The advanced search. Each variable with a value (from) or value2 (to) is a criterion; each
	 * active one is shown in the results. Process criteria: procDefId, procName, procDescr,
	 * procInitiator, procStateSelect; task criteria (a result per activity then): taskName,
	 * taskUser (the performer), taskStateSelect, onlyActiveTask. Other names are process
	 * variables: text matches its pattern (* or % as wildcards) or lies up to value2, numbers and
	 * dates (yyyy-MM-dd) lie between value and value2. States match as prefixes. Shown values are
	 * text; times (procStart, taskStart, taskFinish ...) in milliseconds.
	 *
	 * @param start first result (0)
	 * @param limit at most this many results, 0 for all
	 * @param countResult gets the number of all results found
	 */
	public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] variables, String userName,
			int start, int limit, int orderColumn, String order, Vector countResult, boolean countOnly) throws Exception
	{
		Map<String, AdvanceVariableForm> criteria = new LinkedHashMap<String, AdvanceVariableForm>();
		List<AdvanceVariableForm> shown = new ArrayList<AdvanceVariableForm>();
		boolean perActivity = false;
		for (AdvanceVariableForm variable : variables)
		{
			if (variable == null || variable.getName() == null)
			{
				continue;
			}
			boolean criterion = notEmpty(variable.getValue()) || notEmpty(variable.getValue2());
			if (criterion)
			{
				criteria.put(variable.getName(), variable);
			}
			if ("on".equals(variable.getActive()))
			{
				shown.add(variable);
			}
			if (variable.getName().startsWith("task") && (criterion || "on".equals(variable.getActive()))
					|| variable.getName().equals("onlyActiveTask") && criterion)
			{
				perActivity = true;
			}
		}

		StringBuilder sql = new StringBuilder("SELECT * FROM processes WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		exact(sql, params, criteria.get("procDefId"), "processdefinitionid");
		prefix(sql, params, criteria.get("procStateSelect"), "state");
		pattern(sql, params, criteria.get("procName"), "name");
		pattern(sql, params, criteria.get("procDescr"), "description");
		exact(sql, params, criteria.get("procInitiator"), "resourcerequesterid");
		sql.append(" ORDER BY oid");

		ArrayList<AdvanceSearchResult> results = new ArrayList<AdvanceSearchResult>();
		EngineTransaction t = new EngineTransaction();
		try
		{
			for (Map<String, Object> process : Engine.rows(t, sql.toString(), params.toArray()))
			{
				Map<String, Object> processVariables = Engine.readVariables(t, "processdata",
						((Number) process.get("oid")).longValue());
				if (!variablesMatch(criteria, processVariables))
				{
					continue;
				}
				if (!perActivity)
				{
					results.add(result(process, null, processVariables, shown));
					continue;
				}
				StringBuilder activitySql = new StringBuilder("SELECT * FROM activities WHERE processid = ?");
				List<Object> activityParams = new ArrayList<Object>();
				activityParams.add(process.get("id"));
				prefix(activitySql, activityParams, criteria.get("taskStateSelect"), "state");
				pattern(activitySql, activityParams, criteria.get("taskName"), "name");
				exact(activitySql, activityParams, criteria.get("taskUser"), "resourceid");
				if (criteria.containsKey("onlyActiveTask"))
				{
					activitySql.append(" AND state LIKE 'open%'");
				}
				activitySql.append(" ORDER BY oid");
				for (Map<String, Object> activity : Engine.rows(t, activitySql.toString(), activityParams.toArray()))
				{
					results.add(result(process, activity, processVariables, shown));
				}
			}
		}
		finally
		{
			t.release();
		}
		if (countResult != null)
		{
			countResult.add(Integer.valueOf(results.size()));
		}
		if (countOnly)
		{
			return new ArrayList<AdvanceSearchResult>();
		}
		int end = limit <= 0 ? results.size() : Math.min(results.size(), start + limit);
		return new ArrayList<AdvanceSearchResult>(results.subList(Math.min(start, end), end));
	}

	private static boolean notEmpty(String value)
	{
		return value != null && !value.isEmpty();
	}

	private static void exact(StringBuilder sql, List<Object> params, AdvanceVariableForm criterion, String column)
	{
		if (criterion != null && notEmpty(criterion.getValue()))
		{
			sql.append(" AND ").append(column).append(" = ?");
			params.add(criterion.getValue());
		}
	}

	private static void prefix(StringBuilder sql, List<Object> params, AdvanceVariableForm criterion, String column)
	{
		if (criterion != null && notEmpty(criterion.getValue()))
		{
			sql.append(" AND ").append(column).append(" LIKE ?");
			params.add(criterion.getValue() + "%");
		}
	}

	private static void pattern(StringBuilder sql, List<Object> params, AdvanceVariableForm criterion, String column)
	{
		if (criterion != null && notEmpty(criterion.getValue()))
		{
			boolean ignoreCase = "on".equals(criterion.getUpperCase());
			sql.append(" AND ").append(ignoreCase ? "UPPER(" + column + ")" : column).append(" LIKE ?");
			String value = criterion.getValue().replace('*', '%');
			params.add(ignoreCase ? value.toUpperCase() : value);
		}
	}

	private static boolean variablesMatch(Map<String, AdvanceVariableForm> criteria, Map<String, Object> variables)
			throws ParseException
	{
		for (AdvanceVariableForm criterion : criteria.values())
		{
			if (SQL_CRITERIA.contains(criterion.getName()))
			{
				continue;
			}
			Object value = variables.get(criterion.getName());
			if (value == null)
			{
				return false;
			}
			String from = criterion.getValue();
			String to = criterion.getValue2();
			if (value instanceof Number || value instanceof Date)
			{
				double number = value instanceof Date ? ((Date) value).getTime() : ((Number) value).doubleValue();
				if (notEmpty(from) && number < bound(value, from) || notEmpty(to) && number > bound(value, to))
				{
					return false;
				}
			}
			else
			{
				String text = value.toString();
				boolean ignoreCase = "on".equals(criterion.getUpperCase());
				if (notEmpty(from))
				{
					String regex = java.util.regex.Pattern.quote(from).replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q");
					if (!java.util.regex.Pattern.compile(regex, ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE : 0)
							.matcher(text).matches())
					{
						return false;
					}
				}
				if (notEmpty(to) && (ignoreCase ? text.compareToIgnoreCase(to) : text.compareTo(to)) > 0)
				{
					return false;
				}
			}
		}
		return true;
	}

	private static double bound(Object value, String text) throws ParseException
	{
		if (value instanceof Date)
		{
			String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss".substring(0, text.length()) : "yyyy-MM-dd";
			return new SimpleDateFormat(pattern).parse(text).getTime();
		}
		return Double.parseDouble(text.replace(',', '.'));
	}

	private static AdvanceSearchResult result(Map<String, Object> process, Map<String, Object> activity,
			Map<String, Object> processVariables, List<AdvanceVariableForm> shown)
	{
		AdvanceSearchResult result = new AdvanceSearchResult((String) process.get("id"),
				activity == null ? null : (String) activity.get("id"));
		for (AdvanceVariableForm variable : shown)
		{
			String name = variable.getName();
			Object value;
			if (name.startsWith("task") && activity != null)
			{
				String state = (String) activity.get("state");
				value = name.equals("taskName") ? activity.get("name")
						: name.equals("taskUser") ? activity.get("resourceid")
						: name.equals("taskStateSelect") ? state
						: name.equals("taskStart") ? activity.get("created")
						: name.equals("taskFinish") && state.startsWith("closed") ? activity.get("laststatetime") : null;
			}
			else if (name.equals("procDefId"))
			{
				value = process.get("processdefinitionid");
			}
			else if (name.equals("procName"))
			{
				value = process.get("name");
			}
			else if (name.equals("procDescr"))
			{
				value = process.get("description");
			}
			else if (name.equals("procInitiator"))
			{
				value = process.get("resourcerequesterid");
			}
			else if (name.equals("procStateSelect"))
			{
				value = process.get("state");
			}
			else if (name.equals("procStart"))
			{
				value = process.get("started");
			}
			else if (name.equals("procFinish"))
			{
				value = ((String) process.get("state")).startsWith("closed") ? process.get("laststatetime") : null;
			}
			else
			{
				value = processVariables.get(name);
			}
			result.getAlVariables().add(new AdvanceSearchResult.AdvanceVariable(name, variable.getViewname(),
					value == null ? "" : value.toString()));
		}
		return result;
	}

	// ---------------------------------------------------------------- archive

	/** @return the document class of that name, or null */
	public DocClassTable getDocClassByName(final String name)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT id, name FROM pm_docclasses WHERE name = ?",
				name));
		return row == null ? null : new DocClassTable(((Number) row.get("id")).longValue(), (String) row.get("name"));
	}

	/** @return the index of that name in the class, or null */
	public IndexTable getIndexByNameInDocClass(final String docClassId, final String name)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT id, name FROM pm_docindexes"
				+ " WHERE docclassid = ? AND name = ?", Long.valueOf(docClassId), name));
		return row == null ? null : new IndexTable(((Number) row.get("id")).longValue(), (String) row.get("name"));
	}

	/**
	 * Documents of the class whose indexes have the given values (* and % as wildcards).
	 *
	 * @return DocumentData of each, in the order of their ids; the other arguments (sorting and
	 *         paging of the archive's screen) are not used by the stand-in
	 */
	public static ArrayList<DocumentData> SearchDocClass(final HashMap<IndexTable, String> indexes, final String docClassId,
			String orderBy, String order, String user, int start, int limit, int a, int b, long c)
	{
		return Engine.inTransaction(t -> {
			StringBuilder sql = new StringBuilder("SELECT id FROM pm_documents d WHERE docclassid = ?");
			List<Object> params = new ArrayList<Object>();
			params.add(Long.valueOf(docClassId));
			for (Map.Entry<IndexTable, String> index : indexes.entrySet())
			{
				sql.append(" AND EXISTS (SELECT 1 FROM pm_docindexvalues v WHERE v.documentid = d.id AND v.indexid = ?"
						+ " AND v.indexvalue LIKE ?)");
				params.add(index.getKey().getId());
				params.add(index.getValue().replace('*', '%'));
			}
			ArrayList<DocumentData> documents = new ArrayList<DocumentData>();
			for (Map<String, Object> row : Engine.rows(t, sql + " ORDER BY id", params.toArray()))
			{
				documents.add(new DocumentData(((Number) row.get("id")).longValue()));
			}
			return documents;
		});
	}

	/** Sets the document's index values, keyed by the index's id as text. */
	public static void UpdateIndeciesToDB(final HashMap<String, Object> indexes, String docClassId, final String documentId)
	{
		Engine.inTransaction(t -> {
			for (Map.Entry<String, Object> index : indexes.entrySet())
			{
				Engine.update(t, "DELETE FROM pm_docindexvalues WHERE documentid = ? AND indexid = ?", Long.valueOf(documentId),
						Long.valueOf(index.getKey()));
				Engine.update(t, "INSERT INTO pm_docindexvalues (documentid, indexid, indexvalue) VALUES (?, ?, ?)",
						Long.valueOf(documentId), Long.valueOf(index.getKey()),
						index.getValue() == null ? null : String.valueOf(index.getValue()));
			}
			return null;
		});
	}

	/** The actions of the document class. */
	public static ArrayList<ActionTable> GetAllActions(final String docClassId)
	{
		return Engine.inTransaction(t -> {
			ArrayList<ActionTable> actions = new ArrayList<ActionTable>();
			for (Map<String, Object> row : Engine.rows(t, "SELECT * FROM pm_docactions WHERE docclassid = ? ORDER BY id",
					Long.valueOf(docClassId)))
			{
				actions.add(new ActionTable(row));
			}
			return actions;
		});
	}

	/** @return the document template of that name, or null */
	public DocumentTemplateTable getDocumentTemplateByName(final String name)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT name, templatepath FROM pm_doctemplates"
				+ " WHERE name = ?", name));
		return row == null ? null : new DocumentTemplateTable((String) row.get("name"), (String) row.get("templatepath"));
	}

	/**
	 * The conditional protections of the class for the user (or group, isGroup "true").
	 */
	public ArrayList<DocClassConditionProtectionTable> GetDocClassConditionProtectionForUser(final String userId,
			final String isGroup, final String docClassId)
	{
		return Engine.inTransaction(t -> {
			ArrayList<DocClassConditionProtectionTable> protections = new ArrayList<DocClassConditionProtectionTable>();
			for (Map<String, Object> row : Engine.rows(t, "SELECT id, condition FROM pm_docprotections WHERE userid = ?"
					+ " AND isgroup = ? AND docclassid = ? AND conditiontype = 'compareValues' ORDER BY id", userId,
					Boolean.valueOf(isGroup), Long.valueOf(docClassId)))
			{
				protections.add(new DocClassConditionProtectionTable(((Number) row.get("id")).longValue(),
						(String) row.get("condition")));
			}
			return protections;
		});
	}

	/** A process data setting (see ProcessDataService); null when there is none. */
	public String GetProcessData(String packageId, String group, String key)
	{
		return new com.valdador.pwfl.workflow.process.ProcessDataService().getProcessData(packageId, group, key);
	}
}
