/*
 * Stand-in for the platform's activity of a process (a row of the engine's activities).
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Map;

public class Activity
{
	private final Map<String, Object> row;

	public Activity(Map<String, Object> row)
	{
		this.row = row;
	}

	public String getActivityDefinitionId()
	{
		return (String) row.get("activitydefinitionid");
	}

	public ActivityState getState()
	{
		return ActivityState.of((String) row.get("state"));
	}
}
