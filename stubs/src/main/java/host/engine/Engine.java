/*
 * Stand-in for the Shark workflow engine: a plain interpreter of the XPDL definitions that keeps
 * its state in the platform tables (processes, activities, processdata, activitydata,
 * assignmentstable), so that the parts' own SQL reads what it writes.
 *
 * - An activity's variables are a copy of the process's, taken when it is created; those set on
 *   the activity go back to the process when it completes.
 * - Performers: a process variable of that id (logins split on ; or ,), else the members of the
 *   group of that id, else the user of that id.
 * - Transition conditions are JavaScript over the process variables (Rhino), as in Shark.
 * - Route activities complete at once; an AND join waits until no other activity is open.
 * - Tool activities run their tools at once, in the same transaction (see ToolAgent), then
 *   complete.
 */
package host.engine;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import com.talrarex.util.XpdlPackageManager;

/**
 * Runs processes as rows: createProcess and createActivity take ids from the engine_ids sequence,
 * and an activity that is neither a route nor has tools waits, not started, with one assignment
 * row per performer until accept. complete sends the activity's changed variables to the process,
 * then follows every holding transition on an AND split, else the first holding one, else the
 * first OTHERWISE, creating each target in turn (which may complete further route or tool
 * activities). The process closes once nothing is open. Callers use inTransaction, which reuses
 * the thread's current transaction or commits a new one.
 */
public final class Engine
{
	private static final Logger log = Logger.getLogger(Engine.class);

	public static final String RUNNING = "open.running";

	public static final String NOT_STARTED = "open.not_running.not_started";

	public static final String COMPLETED = "closed.completed";

	public static final String ABORTED = "closed.aborted";

	/** The last time the engine stamped (see now). */
	private static final AtomicLong lastTime = new AtomicLong();

	private Engine()
	{
	}

	/** The engine's administrator: DEFAULT_ADMINISTRATOR_USERNAME of the engine's properties, without quotes. */
	public static String administrator()
	{
		return Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
	}

	/** The time in milliseconds, always later than the one before, so later states have later times. */
	static long now()
	{
		return lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}

	// ---------------------------------------------------------------- SQL

	/** Work done in an engine transaction of its own. */
	public interface Work<T>
	{
		T run(SharkTransaction t) throws BaseException;
	}

	/**
	 * Runs the work in the thread's current engine transaction (while the engine runs a tool), else
	 * in a new one, committed when it ends normally; engine failures come out as runtime exceptions
	 * (the platform's services declare none).
	 */
	public static <T> T inTransaction(Work<T> work)
	{
		if (EngineTransaction.current() != null)
		{
			try
			{
				return work.run(EngineTransaction.current());
			}
			catch (BaseException e)
			{
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		EngineTransaction t = new EngineTransaction();
		try
		{
			T result = work.run(t);
			t.commit();
			return result;
		}
		catch (Exception e)
		{
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
		}
		finally
		{
			try
			{
				t.release();
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	public static Connection connection(SharkTransaction t)
	{
		return ((EngineTransaction) t).getConnection();
	}

	public static List<Map<String, Object>> rows(SharkTransaction t, String sql, Object... params) throws BaseException
	{
		try
		{
			PreparedStatement statement = connection(t).prepareStatement(sql);
			try
			{
				for (int i = 0; i < params.length; i++)
				{
					statement.setObject(i + 1, params[i]);
				}
				ResultSet rs = statement.executeQuery();
				ResultSetMetaData meta = rs.getMetaData();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				while (rs.next())
				{
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int c = 1; c <= meta.getColumnCount(); c++)
					{
						row.put(meta.getColumnLabel(c).toLowerCase(), rs.getObject(c));
					}
					rows.add(row);
				}
				return rows;
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			throw new BaseException(e);
		}
	}

	/** @return the first row, or null */
	public static Map<String, Object> row(SharkTransaction t, String sql, Object... params) throws BaseException
	{
		List<Map<String, Object>> rows = rows(t, sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static int update(SharkTransaction t, String sql, Object... params) throws BaseException
	{
		try
		{
			PreparedStatement statement = connection(t).prepareStatement(sql);
			try
			{
				for (int i = 0; i < params.length; i++)
				{
					statement.setObject(i + 1, params[i]);
				}
				return statement.executeUpdate();
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			throw new BaseException(e);
		}
	}

	private static long nextId(SharkTransaction t) throws BaseException
	{
		return ((Number) row(t, "SELECT NEXT VALUE FOR engine_ids AS n").get("n")).longValue();
	}

	// ---------------------------------------------------------------- look-ups

	/** @return the process, or null */
	public static ProcessImpl getProcess(SharkTransaction t, String processId) throws BaseException
	{
		return row(t, "SELECT id FROM processes WHERE id = ?", processId) == null ? null : new ProcessImpl(processId);
	}

	/** @return the activity of the process, or null */
	public static ActivityImpl getActivity(SharkTransaction t, String processId, String activityId) throws BaseException
	{
		return row(t, "SELECT id FROM activities WHERE id = ? AND processid = ?", activityId, processId) == null ? null
				: new ActivityImpl(processId, activityId);
	}

	/** The process; a missing one is an error. */
	public static ProcessImpl requireProcess(SharkTransaction t, String processId) throws BaseException
	{
		ProcessImpl process = getProcess(t, processId);
		if (process == null)
		{
			throw new BaseException("Brak procesu " + processId);
		}
		return process;
	}

	/** The activity of the process; a missing one is an error. */
	public static ActivityImpl requireActivity(SharkTransaction t, String processId, String activityId)
			throws BaseException
	{
		ActivityImpl activity = getActivity(t, processId, activityId);
		if (activity == null)
		{
			throw new BaseException("Brak zadania " + activityId + " w procesie " + processId);
		}
		return activity;
	}

	/** Activities of the process whose state starts with the given one (all for null), oldest first. */
	public static List<ActivityImpl> activities(SharkTransaction t, String processId, String state) throws BaseException
	{
		List<ActivityImpl> list = new ArrayList<ActivityImpl>();
		for (Map<String, Object> row : rows(t, "SELECT id FROM activities WHERE processid = ? AND state LIKE ? ORDER BY oid",
				processId, (state == null ? "" : state) + "%"))
		{
			list.add(new ActivityImpl(processId, (String) row.get("id")));
		}
		return list;
	}

	static Map<String, Object> processRow(SharkTransaction t, String processId) throws BaseException
	{
		Map<String, Object> row = row(t, "SELECT * FROM processes WHERE id = ?", processId);
		if (row == null)
		{
			throw new BaseException("Brak procesu " + processId);
		}
		return row;
	}

	static Map<String, Object> activityRow(SharkTransaction t, String activityId) throws BaseException
	{
		Map<String, Object> row = row(t, "SELECT * FROM activities WHERE id = ?", activityId);
		if (row == null)
		{
			throw new BaseException("Brak zadania " + activityId);
		}
		return row;
	}

	public static WorkflowProcess definition(String processDefinitionId) throws BaseException
	{
		WorkflowProcess definition = XpdlPackageManager.getInstance().getWorkflowProcess(processDefinitionId);
		if (definition == null)
		{
			throw new BaseException("Brak definicji procesu " + processDefinitionId);
		}
		return definition;
	}

	// ---------------------------------------------------------------- variables

	/** Variables of a process (processdata) or of an activity (activitydata), by id. */
	public static Map<String, Object> readVariables(SharkTransaction t, String table, long owner) throws BaseException
	{
		String ownerColumn = table.equals("processdata") ? "process" : "activity";
		Map<String, Object> variables = new LinkedHashMap<String, Object>();
		for (Map<String, Object> row : rows(t, "SELECT * FROM " + table + " WHERE " + ownerColumn + " = ? ORDER BY oid", owner))
		{
			String type = (String) row.get("variabletype");
			Object value;
			if ("INTEGER".equals(type))
			{
				value = row.get("variablevaluelong");
			}
			else if ("FLOAT".equals(type))
			{
				value = row.get("variablevaluedbl");
			}
			else if ("BOOLEAN".equals(type))
			{
				value = row.get("variablevaluebool");
			}
			else if ("DATETIME".equals(type))
			{
				Timestamp time = (Timestamp) row.get("variablevaluedate");
				value = time == null ? null : new Date(time.getTime());
			}
			else
			{
				value = row.get("variablevaluevchar");
			}
			variables.put((String) row.get("variabledefinitionid"), value);
		}
		return variables;
	}

	/**
	 * Writes the given variables (only those) of a process or an activity; on an activity they are
	 * marked to go back to the process when it completes.
	 */
	public static void writeVariables(SharkTransaction t, String table, long owner, Map<String, Object> variables)
			throws BaseException
	{
		String ownerColumn = table.equals("processdata") ? "process" : "activity";
		for (Map.Entry<String, Object> variable : variables.entrySet())
		{
			Map<String, Object> old = row(t, "SELECT variabletype FROM " + table + " WHERE " + ownerColumn
					+ " = ? AND variabledefinitionid = ?", owner, variable.getKey());
			writeVariable(t, table, owner, variable.getKey(), variable.getValue(),
					typeOf(variable.getValue(), old == null ? "STRING" : (String) old.get("variabletype")));
		}
	}

	private static void writeVariable(SharkTransaction t, String table, long owner, String id, Object value, String type)
			throws BaseException
	{
		boolean activity = table.equals("activitydata");
		String ownerColumn = activity ? "activity" : "process";
		update(t, "DELETE FROM " + table + " WHERE " + ownerColumn + " = ? AND variabledefinitionid = ?", owner, id);
		update(t, "INSERT INTO " + table + " (" + ownerColumn + ", variabledefinitionid, variabletype, variablevaluevchar,"
				+ " variablevaluedbl, variablevaluelong, variablevaluebool, variablevaluedate"
				+ (activity ? ", changed) VALUES (?, ?, ?, ?, ?, ?, ?, ?, TRUE)" : ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)"),
				owner, id, type,
				type.equals("STRING") && value != null ? value.toString() : null,
				type.equals("FLOAT") && value != null ? ((Number) value).doubleValue() : null,
				type.equals("INTEGER") && value != null ? ((Number) value).longValue() : null,
				type.equals("BOOLEAN") ? value : null,
				type.equals("DATETIME") && value != null ? new Timestamp(((Date) value).getTime()) : null);
	}

	private static String typeOf(Object value, String defaultType)
	{
		if (value instanceof Long || value instanceof Integer || value instanceof Short)
		{
			return "INTEGER";
		}
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
		{
			return "FLOAT";
		}
		if (value instanceof Boolean)
		{
			return "BOOLEAN";
		}
		if (value instanceof Date)
		{
			return "DATETIME";
		}
		return value == null ? defaultType : "STRING";
	}

	/** The initial value of a data field, in the Java type of its XPDL type. */
	static Object initialValue(DataField field)
	{
		String text = field.getInitialValue();
		if (text == null || text.isEmpty())
		{
			return text != null && field.getBasicType().equals("STRING") ? "" : null;
		}
		try
		{
			switch (field.getBasicType())
			{
				case "INTEGER":
					return Long.valueOf(text);
				case "FLOAT":
					return Double.valueOf(text);
				case "BOOLEAN":
					return Boolean.valueOf(text);
				case "DATETIME":
					return new SimpleDateFormat("yyyy-MM-dd").parse(text);
				default:
					return text;
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ---------------------------------------------------------------- processes

	/**
	 * Creates and starts a process of the definition: its variables (initial values, then the given
	 * ones) and the activities that have no incoming transition.
	 *
	 * @return the new process's id
	 */
	public static String createProcess(SharkTransaction t, String processDefinitionId, String requester,
			Map<String, Object> variables) throws BaseException
	{
		WorkflowProcess definition = definition(processDefinitionId);
		String processId = nextId(t) + "_" + definition.getPackage().getId() + "_" + processDefinitionId;
		long now = now();
		update(t, "INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created,"
				+ " started, laststatetime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", processId, processDefinitionId,
				definition.getPackage().getId(), definition.getName(), RUNNING, requester, now, now, now);
		for (String language : new String[] { "pl", "en" })
		{
			update(t, "INSERT INTO pm_process_translation (processid, language, processname) VALUES (?, ?, ?)", processId,
					language, definition.getName());
		}
		long oid = processOid(t, processId);
		for (DataField field : definition.getAllVariables().values())
		{
			writeVariable(t, "processdata", oid, field.getId(), initialValue(field), field.getBasicType());
		}
		if (variables != null)
		{
			writeVariables(t, "processdata", oid, variables);
		}
		Set<String> targets = new LinkedHashSet<String>();
		for (Transition transition : definition.getTransitions().toElements())
		{
			targets.add(transition.getTo());
		}
		for (Activity activity : definition.getActivities())
		{
			if (!targets.contains(activity.getId()))
			{
				createActivity(t, processId, activity);
			}
		}
		log.info("Utworzono proces " + processId);
		return processId;
	}

	static long processOid(SharkTransaction t, String processId) throws BaseException
	{
		return ((Number) processRow(t, processId).get("oid")).longValue();
	}

	static long activityOid(SharkTransaction t, String activityId) throws BaseException
	{
		return ((Number) activityRow(t, activityId).get("oid")).longValue();
	}

	// ---------------------------------------------------------------- activities

	/** Creates an activity of the definition in the process (see startActivity). */
	public static ActivityImpl startActivity(SharkTransaction t, String processId, String activityDefinitionId)
			throws BaseException
	{
		String processDefinitionId = (String) processRow(t, processId).get("processdefinitionid");
		Activity activity = definition(processDefinitionId).getActivity(activityDefinitionId);
		if (activity == null)
		{
			throw new BaseException("Brak definicji zadania " + activityDefinitionId);
		}
		return createActivity(t, processId, activity);
	}

	private static ActivityImpl createActivity(SharkTransaction t, String processId, Activity definition)
			throws BaseException
	{
		String activityId = nextId(t) + "_" + processId + "_" + definition.getId();
		long now = now();
		long processOid = processOid(t, processId);
		update(t, "INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, created,"
				+ " laststatetime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", activityId, processId, processOid, definition.getId(),
				definition.getName(), NOT_STARTED, now, now);
		long oid = activityOid(t, activityId);
		update(t, "INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar,"
				+ " variablevaluedbl, variablevaluelong, variablevaluebool, variablevaluedate) SELECT ?, variabledefinitionid,"
				+ " variabletype, variablevaluevchar, variablevaluedbl, variablevaluelong, variablevaluebool, variablevaluedate"
				+ " FROM processdata WHERE process = ?", oid, processOid);
		ActivityImpl activity = new ActivityImpl(processId, activityId);
		if (definition.isRoute())
		{
			complete(t, activity);
			return activity;
		}
		if (!definition.getTools().isEmpty())
		{
			update(t, "UPDATE activities SET state = ? WHERE id = ?", RUNNING, activityId);
			WorkflowProcess process = definition(((String) processRow(t, processId).get("processdefinitionid")));
			for (org.w3c.dom.Element tool : definition.getTools())
			{
				try
				{
					ToolAgent.run(t, process.getApplicationClass(tool.getAttribute("Id")), Activity.getActualParameters(tool),
							processId, activityId);
				}
				catch (Exception e)
				{
					throw e instanceof BaseException ? (BaseException) e : new BaseException(e);
				}
			}
			complete(t, activity);
			return activity;
		}
		Map<String, Object> variables = readVariables(t, "processdata", processOid);
		for (String login : performers(t, definition.getPerformer(), variables))
		{
			update(t, "INSERT INTO assignmentstable (activity, activityid, activityprocessid, resourceid) VALUES (?, ?, ?, ?)",
					oid, activityId, processId, login);
		}
		return activity;
	}

	/** Logins of the users that perform the participant, as the class comment says. */
	static Set<String> performers(SharkTransaction t, String performer, Map<String, Object> variables) throws BaseException
	{
		Set<String> logins = new LinkedHashSet<String>();
		if (performer == null || performer.isEmpty())
		{
			return logins;
		}
		if (variables.containsKey(performer))
		{
			Object value = variables.get(performer);
			for (String login : (value == null ? "" : value.toString()).split("[;,]"))
			{
				if (!login.trim().isEmpty())
				{
					logins.add(login.trim());
				}
			}
			return logins;
		}
		List<Map<String, Object>> members = rows(t, "SELECT userid FROM groupuser WHERE groupid = ? ORDER BY userid", performer);
		if (!members.isEmpty())
		{
			for (Map<String, Object> member : members)
			{
				logins.add((String) member.get("userid"));
			}
		}
		else if (row(t, "SELECT userid FROM usertable WHERE userid = ?", performer) != null)
		{
			logins.add(performer);
		}
		return logins;
	}

	static void setState(SharkTransaction t, String activityId, String state) throws BaseException
	{
		update(t, "UPDATE activities SET state = ?, laststatetime = ? WHERE id = ?", state, now(),
				activityId);
	}

	/** Accepts the activity for the user: it runs, and the other assignments go. */
	public static void accept(SharkTransaction t, String activityId, String login) throws BaseException
	{
		long now = now();
		update(t, "UPDATE activities SET state = ?, resourceid = ?, accepted = ?, laststatetime = ? WHERE id = ?", RUNNING,
				login, now, now, activityId);
		update(t, "DELETE FROM assignmentstable WHERE activityid = ? AND resourceid <> ?", activityId, login);
		if (update(t, "UPDATE assignmentstable SET isaccepted = TRUE WHERE activityid = ? AND resourceid = ?", activityId,
				login) == 0)
		{
			Map<String, Object> activity = activityRow(t, activityId);
			update(t, "INSERT INTO assignmentstable (activity, activityid, activityprocessid, resourceid, isaccepted)"
					+ " VALUES (?, ?, ?, ?, TRUE)", activity.get("oid"), activityId, activity.get("processid"), login);
		}
	}

	/** Gives the accepted activity back: it waits again for one of its users. */
	public static void unaccept(SharkTransaction t, String activityId) throws BaseException
	{
		update(t, "UPDATE activities SET state = ?, resourceid = NULL, laststatetime = ? WHERE id = ?", NOT_STARTED,
				now(), activityId);
		update(t, "UPDATE assignmentstable SET isaccepted = FALSE WHERE activityid = ?", activityId);
	}

	public static void abort(SharkTransaction t, ActivityImpl activity) throws BaseException
	{
		setState(t, activity.getId(), ABORTED);
		update(t, "DELETE FROM assignmentstable WHERE activityid = ?", activity.getId());
	}

	/**
	 * Completes the activity: its changed variables go to the process, then the transitions are
	 * followed; with nothing left open the process completes.
	 */
	public static void complete(SharkTransaction t, ActivityImpl activity) throws BaseException
	{
		Map<String, Object> row = activityRow(t, activity.getId());
		if (!((String) row.get("state")).startsWith("open"))
		{
			throw new BaseException("Zadanie " + activity.getId() + " nie jest otwarte");
		}
		String processId = activity.getProcessId();
		long processOid = processOid(t, processId);
		Map<String, Object> changed = new LinkedHashMap<String, Object>();
		Map<String, Object> activityVariables = readVariables(t, "activitydata", ((Number) row.get("oid")).longValue());
		Map<String, Object> processVariables = readVariables(t, "processdata", processOid);
		for (Map<String, Object> data : rows(t, "SELECT variabledefinitionid FROM activitydata WHERE activity = ? AND changed",
				row.get("oid")))
		{
			String id = (String) data.get("variabledefinitionid");
			changed.put(id, activityVariables.get(id));
		}
		writeVariables(t, "processdata", processOid, changed);
		processVariables.putAll(changed);
		setState(t, activity.getId(), COMPLETED);
		update(t, "DELETE FROM assignmentstable WHERE activityid = ?", activity.getId());

		WorkflowProcess definition = definition((String) processRow(t, processId).get("processdefinitionid"));
		Activity activityDefinition = definition.getActivity((String) row.get("activitydefinitionid"));
		List<Transition> chosen = new ArrayList<Transition>();
		List<Transition> otherwise = new ArrayList<Transition>();
		boolean andSplit = activityDefinition != null && "AND".equals(activityDefinition.getSplitType());
		for (Transition transition : definition.getTransitions().toElements())
		{
			if (!transition.getFrom().equals(row.get("activitydefinitionid")))
			{
				continue;
			}
			if ("OTHERWISE".equals(transition.getCondition().getType()))
			{
				otherwise.add(transition);
			}
			else if (andSplit || chosen.isEmpty())
			{
				if (conditionHolds((String) transition.getCondition().toValue(), processVariables))
				{
					chosen.add(transition);
				}
			}
		}
		if (chosen.isEmpty() && !otherwise.isEmpty())
		{
			chosen.add(otherwise.get(0));
		}
		for (Transition transition : chosen)
		{
			Activity target = definition.getActivity(transition.getTo());
			if (target == null)
			{
				continue;
			}
			if ("AND".equals(target.getJoinType()) && !activities(t, processId, "open").isEmpty())
			{
				continue;
			}
			createActivity(t, processId, target);
		}
		if (activities(t, processId, "open").isEmpty())
		{
			update(t, "UPDATE processes SET state = ?, laststatetime = ? WHERE id = ?", COMPLETED,
					now(), processId);
		}
	}

	/** Evaluates a transition's condition (JavaScript) over the variables; an empty one holds. */
	public static boolean conditionHolds(String condition, Map<String, Object> variables) throws BaseException
	{
		if (condition == null || condition.trim().isEmpty())
		{
			return true;
		}
		Context context = Context.enter();
		try
		{
			Scriptable scope = context.initStandardObjects();
			for (Map.Entry<String, Object> variable : variables.entrySet())
			{
				Object value = variable.getValue() instanceof Long ? Double.valueOf((Long) variable.getValue())
						: variable.getValue();
				ScriptableObject.putProperty(scope, variable.getKey(), Context.javaToJS(value, scope));
			}
			return Context.toBoolean(context.evaluateString(scope, condition, "condition", 1, null));
		}
		catch (RuntimeException e)
		{
			throw new BaseException("Niepoprawny warunek " + condition + ": " + e.getMessage());
		}
		finally
		{
			Context.exit();
		}
	}
}
