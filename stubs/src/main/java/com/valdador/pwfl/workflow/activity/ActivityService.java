/*
 * Stand-in for the platform's service of activities, over the engine stand-in. Each call runs in
 * an engine transaction of its own.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;

import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import host.engine.ActivityImpl;
import host.engine.Engine;

public class ActivityService
{
	/** The activity's variables. */
	public Map<String, Object> getActivityContext(final String processId, final String activityId)
	{
		return Engine.inTransaction(t -> Engine.requireActivity(t, processId, activityId).process_context(t));
	}

	/** Sets the activity's variables; they go to the process when it completes. */
	public void setActivityContext(final String processId, final String activityId, final Map<String, Object> context)
	{
		Engine.inTransaction(t -> {
			Engine.requireActivity(t, processId, activityId).set_process_context(t, context);
			return null;
		});
	}

	public Activity getActivity(String processId, String activityId)
	{
		return getActivity(processId, activityId, new String[0]);
	}

	/** @return the activity, or null */
	public Activity getActivity(String processId, String activityId, String[] fetch)
	{
		return new ActivityFinder().getActivity(processId, activityId, fetch);
	}

	/** The user opens the activity: it runs for the user alone. */
	public void openActivity(final String username, String password, final String processId, final String activityId)
	{
		Engine.inTransaction(t -> {
			Engine.requireActivity(t, processId, activityId);
			Engine.accept(t, activityId, username);
			return null;
		});
	}

	/**
	 * The user accepts (completes) the activity, opening it first when it does not run; without
	 * ignoreOwnerShip only a user assigned to it may.
	 */
	public void acceptActivity(final AcceptationDefinition definition)
	{
		Engine.inTransaction(t -> {
			ActivityImpl activity = Engine.requireActivity(t, definition.getProcessId(), definition.getActivityId());
			String user = definition.getUserName();
			if (!definition.isIgnoreOwnerShip() && Engine.row(t, "SELECT oid FROM assignmentstable WHERE activityid = ?"
					+ " AND resourceid = ?", definition.getActivityId(), user) == null)
			{
				throw new BaseException("Zadanie " + definition.getActivityId() + " nie jest przypisane do " + user);
			}
			if (!Engine.RUNNING.equals(activity.state(t)))
			{
				Engine.accept(t, definition.getActivityId(), user);
			}
			activity.complete(t);
			return null;
		});
	}
}
