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

	public String getActivityId()
	{
		return (String) row.get("id");
	}

	public String getProcessId()
	{
		return (String) row.get("processid");
	}

	public String getActivityDefinitionId()
	{
		return (String) row.get("activitydefinitionid");
	}

	public String getName()
	{
		return (String) row.get("name");
	}

	public ActivityState getState()
	{
		return ActivityState.of((String) row.get("state"));
	}
}
