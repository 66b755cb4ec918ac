/*
 * The platform's own calls of the parts, over HTTP, so that a user can do by hand what the
 * platform does (part of the host stand-in):
 *   /host/chooser   a data chooser: class, start, limit, sort, dir, query (the typed text),
 *                   criteria and customKeys (JSON objects) -> {"total": n, "results": [...]}
 *   /host/task      a scheduled task: a public static method by class, method and its arguments
 *                   (arg, repeated); an argument for a Map parameter is a JSON object
 *                   -> {"result": ...}
 *   /host/process   processId -> the process's state and variables
 *   /host/activity  processId, activityId -> the activity's state and variables
 */
package host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import org.json.JSONObject;

import com.talrarex.util.form.datachooser.DataChooser;

import host.engine.ActivityImpl;
import host.engine.Engine;
import host.engine.ProcessImpl;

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

	private static JSONObject chooser(HttpServletRequest request) throws Exception
	{
		DataChooser chooser = (DataChooser) Class.forName(request.getParameter("class")).getDeclaredConstructor()
				.newInstance();
		Map<String, String> criteria = map(request.getParameter("criteria"));
		if (request.getParameter("query") != null)
		{
			criteria.put("GetDataChooserContentServlet_parameter_query", request.getParameter("query"));
		}
		Map<String, String> customKeys = map(request.getParameter("customKeys"));
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		List<Map<String, String>> results = chooser.getDataChooserResult(start == null ? 0 : Integer.parseInt(start),
				limit == null ? 25 : Integer.parseInt(limit), request.getParameter("sort"), request.getParameter("dir"),
				criteria, customKeys);
		JSONObject answer = new JSONObject();
		answer.put("total", chooser.getDataChooserResultSize(criteria, customKeys));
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

	private static JSONObject variables(String processId, String activityId) throws BaseException
	{
		SharkTransaction t = Shark.getInstance().createTransaction();
		try
		{
			JSONObject answer = new JSONObject();
			if (activityId == null)
			{
				ProcessImpl process = Engine.getProcess(t, processId);
				if (process == null)
				{
					throw new BaseException("Brak procesu " + processId);
				}
				answer.put("state", process.state(t));
				answer.put("variables", new JSONObject(process.process_context(t)));
			}
			else
			{
				ActivityImpl activity = Engine.getActivity(t, processId, activityId);
				if (activity == null)
				{
					throw new BaseException("Brak zadania " + activityId);
				}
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
