/*
 * Stand-in for the platform's finder of activities.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Map;

import host.engine.Engine;

public class ActivityFinder
{
	/**
	 * @param fetch related objects to load with it (the stand-in loads none)
	 * @return the activity, or null
	 */
	public Activity getActivity(final String processId, final String activityId, String[] fetch)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t,
				"SELECT * FROM activities WHERE id = ? AND processid = ?", activityId, processId));
		return row == null ? null : new Activity(row);
	}
}
