/*
 * The platform's own calls of the parts, over HTTP, so that a user can do by hand what the
 * platform does (part of the host stand-in):
 *   /host/chooser   a data chooser: class, start, limit, sort, dir, query (the typed text),
 *                   criteria and customKeys (JSON objects) -> {"total": n, "results": [...]}
 *   /host/task      a scheduled task: a public static method by class, method and its arguments
 *                   (arg, repeated); an argument for a Map parameter is a JSON object
 *                   -> {"result": ...}
 *   /host/process   processId -> the process's state, variables and open activities (id,
 *                   definition id, assignees)
 *   /host/activity  processId, activityId -> the activity's state and variables
 *   /host/tool      a workflow tool as the engine's tool agent runs it: class, processId,
 *                   activityId and the actual parameters (param, repeated, in the XPDL's order)
 *                   -> the process's variables after it
 *   /host/start     a user starts a process: processDefId, user, variables (JSON object)
 *                   -> {"processId": ...}
 *   /host/complete  a user does a task: processId, activityId, user, variables (JSON object)
 *                   -> the process's state
 *   /host/validator a form's custom validator: class, processId, activityId, variables and
 *                   parameters (JSON objects) -> {"errors": {...}}
 *   /host/hook      a hook: class, method (filterProcesses: user, processDefId repeated;
 *                   shouldAssign: user, processDefId) -> {"result": ...}
 */
package host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.json.JSONArray;
import org.json.JSONObject;

import com.valdador.pwfl.administration.substitution.SubstitutionHookAdapter;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.workflow.process.ProcessType;

import host.engine.ActivityImpl;
import host.engine.Engine;
import host.engine.ProcessImpl;
import host.engine.ToolAgent;

public class EngineServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(EngineServlet.class);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		JSONObject answer;
		try
		{
			String call = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
			if (call.equals("chooser"))
			{
				answer = chooser(request);
			}
			else if (call.equals("task"))
			{
				answer = new JSONObject().put("result", JSONObject.wrap(task(request.getParameter("class"),
						request.getParameter("method"), request.getParameterValues("arg"))));
			}
			else if (call.equals("process") || call.equals("activity"))
			{
				answer = variables(request.getParameter("processId"), request.getParameter("activityId"));
			}
			else if (call.equals("tool") || call.equals("start") || call.equals("complete"))
			{
				answer = engine(call, request);
			}
			else if (call.equals("validator"))
			{
				answer = validator(request);
			}
			else if (call.equals("hook"))
			{
				answer = hook(request);
			}
			else
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND, call);
				return;
			}
		}
		catch (Exception e)
		{
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			log.error(cause.getMessage(), cause);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			answer = new JSONObject().put("error", String.valueOf(cause));
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().print(answer);
	}

	private static Map<String, String> map(String json)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (json != null && !json.isEmpty())
		{
			JSONObject object = new JSONObject(json);
			for (String key : object.keySet())
			{
				map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
			}
		}
		return map;
	}

	/** A JSON object's values as the engine keeps them (whole numbers Long, others Double). */
	private static Map<String, Object> values(String json)
	{
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (json != null && !json.isEmpty())
		{
			JSONObject object = new JSONObject(json);
			for (String key : object.keySet())
			{
				Object value = object.get(key);
				if (value instanceof Number)
				{
					value = value instanceof Integer || value instanceof Long ? (Object) ((Number) value).longValue()
							: (Object) ((Number) value).doubleValue();
				}
				values.put(key, value == JSONObject.NULL ? null : value);
			}
		}
		return values;
	}

	private static JSONObject engine(final String call, final HttpServletRequest request)
	{
		final String processId = request.getParameter("processId");
		final String activityId = request.getParameter("activityId");
		final String user = request.getParameter("user");
		String result = Engine.inTransaction(t -> {
			try
			{
				if (call.equals("tool"))
				{
					String[] params = request.getParameterValues("param");
					ToolAgent.run(t, request.getParameter("class"), params == null ? new ArrayList<String>()
							: Arrays.asList(params), processId, activityId);
					return processId;
				}
				if (call.equals("start"))
				{
					return Engine.createProcess(t, request.getParameter("processDefId"), user,
							values(request.getParameter("variables")));
				}
				ActivityImpl activity = Engine.requireActivity(t, processId, activityId);
				if (!Engine.RUNNING.equals(activity.state(t)))
				{
					Engine.accept(t, activityId, user != null ? user : Engine.administrator());
				}
				activity.set_process_context(t, values(request.getParameter("variables")));
				activity.complete(t);
				return processId;
			}
			catch (BaseException e)
			{
				throw new IllegalStateException(e.getMessage(), e);
			}
			catch (Exception e)
			{
				throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
			}
		});
		if (call.equals("start"))
		{
			return new JSONObject().put("processId", result);
		}
		try
		{
			return variables(result, null);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject validator(HttpServletRequest request) throws Exception
	{
		CustomValdadorFormValidator validator = (CustomValdadorFormValidator) Class.forName(request.getParameter("class"))
				.getDeclaredConstructor().newInstance();
		List<CustomParameter> parameters = new ArrayList<CustomParameter>();
		for (Map.Entry<String, String> parameter : map(request.getParameter("parameters")).entrySet())
		{
			parameters.add(new CustomParameter(parameter.getKey(), parameter.getValue()));
		}
		ValidationErrors errors = new ValidationErrors();
		validator.validate(new CustomActivityForm(request.getParameter("processId"), request.getParameter("activityId"),
				values(request.getParameter("variables"))), errors, parameters.toArray(new CustomParameter[0]));
		return new JSONObject().put("errors", new JSONObject(errors.getErrors()));
	}

	private static JSONObject hook(HttpServletRequest request) throws Exception
	{
		SubstitutionHookAdapter hook = (SubstitutionHookAdapter) Class.forName(request.getParameter("class"))
				.getDeclaredConstructor().newInstance();
		String user = request.getParameter("user");
		if ("shouldAssign".equals(request.getParameter("method")))
		{
			return new JSONObject().put("result", hook.shouldAssign(user, request.getParameter("processDefId")));
		}
		List<ProcessType> processes = new ArrayList<ProcessType>();
		String[] ids = request.getParameterValues("processDefId");
		for (String id : ids == null ? new String[0] : ids)
		{
			processes.add(new ProcessType(id));
		}
		List<String> kept = new ArrayList<String>();
		for (ProcessType process : hook.filterProcesses(user, processes))
		{
			kept.add(process.getProcessDefId());
		}
		return new JSONObject().put("result", kept);
	}

	/**
	 * Calls the chooser's getDataChooserResult and getDataChooserResultSize (by name, as the
	 * platform's forms do: not every chooser declares the DataChooser interface).
	 */
	private static JSONObject chooser(HttpServletRequest request) throws Exception
	{
		Class<?> chooserClass = Class.forName(request.getParameter("class"));
		Object chooser = chooserClass.getDeclaredConstructor().newInstance();
		Map<String, String> criteria = map(request.getParameter("criteria"));
		if (request.getParameter("query") != null)
		{
			criteria.put("GetDataChooserContentServlet_parameter_query", request.getParameter("query"));
		}
		Map<String, String> customKeys = map(request.getParameter("customKeys"));
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		Object results = chooserClass.getMethod("getDataChooserResult", int.class, int.class, String.class, String.class,
				Map.class, Map.class).invoke(chooser, start == null ? 0 : Integer.parseInt(start),
						limit == null ? 25 : Integer.parseInt(limit), request.getParameter("sort"), request.getParameter("dir"),
						criteria, customKeys);
		JSONObject answer = new JSONObject();
		answer.put("total", chooserClass.getMethod("getDataChooserResultSize", Map.class, Map.class).invoke(chooser,
				criteria, customKeys));
		answer.put("results", results == null ? JSONObject.NULL : JSONObject.wrap(results));
		return answer;
	}

	/** Runs the public static method of that name and number of arguments. */
	public static Object task(String className, String methodName, String[] args) throws Exception
	{
		String[] values = args == null ? new String[0] : args;
		for (Method method : Class.forName(className).getMethods())
		{
			if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterTypes().length == values.length)
			{
				Object[] arguments = new Object[values.length];
				for (int i = 0; i < values.length; i++)
				{
					arguments[i] = Map.class.isAssignableFrom(method.getParameterTypes()[i]) ? map(values[i]) : values[i];
				}
				return method.invoke(null, arguments);
			}
		}
		throw new NoSuchMethodException(className + "." + methodName + " with " + values.length + " arguments");
	}

	/** The process's open activities as the worklist shows them: id, definition id and assignees. */
	private static JSONArray openActivities(SharkTransaction t, String processId) throws BaseException
	{
		JSONArray activities = new JSONArray();
		for (Map<String, Object> row : Engine.rows(t, "SELECT id, activitydefinitionid FROM activities WHERE processid = ?"
				+ " AND state LIKE 'open%' ORDER BY oid", processId))
		{
			JSONArray assignees = new JSONArray();
			for (Map<String, Object> assignment : Engine.rows(t, "SELECT resourceid FROM assignmentstable WHERE activityid = ?"
					+ " ORDER BY resourceid", row.get("id")))
			{
				assignees.put(assignment.get("resourceid"));
			}
			activities.put(new JSONObject().put("id", row.get("id")).put("definitionId", row.get("activitydefinitionid"))
					.put("assignees", assignees));
		}
		return activities;
	}

	private static JSONObject variables(String processId, String activityId) throws BaseException
	{
		SharkTransaction t = Shark.getInstance().createTransaction();
		try
		{
			JSONObject answer = new JSONObject();
			if (activityId == null)
			{
				ProcessImpl process = Engine.requireProcess(t, processId);
				answer.put("state", process.state(t));
				answer.put("variables", new JSONObject(process.process_context(t)));
				answer.put("activities", openActivities(t, processId));
			}
			else
			{
				ActivityImpl activity = Engine.requireActivity(t, processId, activityId);
				answer.put("state", activity.state(t));
				answer.put("variables", new JSONObject(activity.process_context(t)));
			}
			return answer;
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
}
