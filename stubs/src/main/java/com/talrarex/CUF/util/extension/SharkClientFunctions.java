/*
 * Stand-in for the platform's helpers over the engine's contexts (variables) of processes and
 * activities. Engine failures come out as runtime exceptions.
 */
package com.talrarex.CUF.util.extension;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

import host.engine.ActivityImpl;
import host.engine.Engine;
import host.engine.EngineTransaction;

public class SharkClientFunctions
{
	public static Map<String, Object> getProcessContextMap(SharkTransaction st, String processId)
	{
		try
		{
			return Engine.requireProcess(st, processId).process_context(st);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static void setProcessContextMap(SharkTransaction st, String processId, Map<String, Object> context)
	{
		try
		{
			Engine.requireProcess(st, processId).set_process_context(st, context);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static Map<String, Object> getActivityContextMap(SharkTransaction st, String processId, String activityId)
	{
		try
		{
			return Engine.requireActivity(st, processId, activityId).process_context(st);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static void setActivityContextMap(SharkTransaction st, String processId, String activityId,
			Map<String, Object> context)
	{
		try
		{
			Engine.requireActivity(st, processId, activityId).set_process_context(st, context);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Accepts a task that waits for its user (as the engine's administrator, or the user the
	 * transaction is connected as), sets its context and completes it.
	 */
	public static void acceptNotRunningNotStartedTask(SharkTransaction st, String processId, String activityId,
			Map<String, Object> context)
	{
		try
		{
			ActivityImpl activity = Engine.requireActivity(st, processId, activityId);
			if (!Engine.NOT_STARTED.equals(activity.state(st)))
			{
				throw new BaseException("Zadanie " + activityId + " nie oczekuje na przyj\u0119cie");
			}
			String user = ((EngineTransaction) st).getUsername();
			if (user == null)
			{
				user = Engine.administrator();
			}
			Engine.accept(st, activityId, user);
			activity.set_process_context(st, context);
			activity.complete(st);
		}
		catch (BaseException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static Map<String, Object> getProcessContextMap(final String processId)
	{
		return Engine.inTransaction(t -> getProcessContextMap(t, processId));
	}

	public static void setProcessContextMap(final String processId, final Map<String, Object> context)
	{
		Engine.inTransaction(t -> {
			setProcessContextMap(t, processId, context);
			return null;
		});
	}

	public static Map<String, Object> getActivityContextMap(final String processId, final String activityId)
	{
		return Engine.inTransaction(t -> getActivityContextMap(t, processId, activityId));
	}

	public static void setActivityContextMap(final String processId, final String activityId,
			final Map<String, Object> context)
	{
		Engine.inTransaction(t -> {
			setActivityContextMap(t, processId, activityId, context);
			return null;
		});
	}
}
