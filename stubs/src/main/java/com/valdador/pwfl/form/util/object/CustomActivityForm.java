/*
 * Stand-in for the platform's activity form handed to custom validators: the process, the
 * activity and the values the user entered.
 */
package com.valdador.pwfl.form.util.object;

import java.util.Map;

public class CustomActivityForm
{
	private final String processId;

	private final String activityId;

	private final Map<String, Object> variables;

	public CustomActivityForm(String processId, String activityId, Map<String, Object> variables)
	{
		this.processId = processId;
		this.activityId = activityId;
		this.variables = variables;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public Map<String, Object> getVariables()
	{
		return variables;
	}
}
