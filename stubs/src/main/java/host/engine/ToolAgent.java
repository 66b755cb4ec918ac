/*
 * Stand-in for the Shark engine's Java tool agent: calls a tool's public static
 * execute(AppParameter...) with the actual parameters in the XPDL's order. An actual name is one
 * of the system ids (processId, activityId, transaction) or a process variable. The mode of each
 * parameter is its @StandardToolParameter's (IN, OUT, IN_OUT), INOUT without one. After the call,
 * OUT and INOUT values that the tool changed are written to the process variables they name.
 * While the tool runs, the platform's services work in the engine's transaction.
 */
package host.engine;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

import com.talrarex.util.form.tool.StandardToolParameter;

public final class ToolAgent
{
	private static final Logger log = Logger.getLogger(ToolAgent.class);

	private ToolAgent()
	{
	}

	private static Method execute(Class<?> tool, int parameters) throws NoSuchMethodException
	{
		for (Method method : tool.getMethods())
		{
			if (method.getName().equals("execute") && Modifier.isStatic(method.getModifiers())
					&& method.getParameterTypes().length == parameters)
			{
				return method;
			}
		}
		throw new NoSuchMethodException(tool.getName() + ".execute with " + parameters + " parameters");
	}

	private static String mode(Annotation[] annotations)
	{
		for (Annotation annotation : annotations)
		{
			if (annotation instanceof StandardToolParameter)
			{
				StandardToolParameter.Mode mode = ((StandardToolParameter) annotation).mode();
				return mode == StandardToolParameter.Mode.IN_OUT ? "INOUT" : mode.name();
			}
		}
		return "INOUT";
	}

	private static String formalName(Annotation[] annotations, int index)
	{
		for (Annotation annotation : annotations)
		{
			if (annotation instanceof StandardToolParameter)
			{
				return ((StandardToolParameter) annotation).id();
			}
		}
		return "parameter" + (index + 1);
	}

	public static void run(SharkTransaction t, String className, List<String> actualNames, String processId,
			String activityId) throws Exception
	{
		Method method = execute(Class.forName(className, true, Thread.currentThread().getContextClassLoader()),
				actualNames.size());
		Map<String, Object> variables = Engine.readVariables(t, "processdata", Engine.processOid(t, processId));
		AppParameter[] parameters = new AppParameter[actualNames.size()];
		Object[] before = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++)
		{
			String name = actualNames.get(i);
			Object value = name.equals("processId") ? processId : name.equals("activityId") ? activityId
					: name.equals("transaction") ? t : variables.get(name);
			Annotation[] annotations = method.getParameterAnnotations()[i];
			parameters[i] = new AppParameter(formalName(annotations, i), name, mode(annotations), value,
					value == null ? String.class : value.getClass());
			before[i] = value;
		}
		log.info("Narzedzie " + className + " (" + processId + ", " + activityId + ")");
		EngineTransaction previous = EngineTransaction.setCurrent((EngineTransaction) t);
		try
		{
			method.invoke(null, (Object[]) parameters);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		finally
		{
			EngineTransaction.setCurrent(previous);
		}
		Map<String, Object> results = new LinkedHashMap<String, Object>();
		for (int i = 0; i < parameters.length; i++)
		{
			AppParameter parameter = parameters[i];
			if (!parameter.the_mode.equals("IN") && variables.containsKey(parameter.the_actual_name)
					&& (parameter.the_value == null ? before[i] != null : !parameter.the_value.equals(before[i])))
			{
				results.put(parameter.the_actual_name, parameter.the_value);
			}
		}
		Engine.writeVariables(t, "processdata", Engine.processOid(t, processId), results);
	}
}
