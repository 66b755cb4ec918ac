/*
 * Stand-in for the platform's activity form handed to custom validators: the process, the
 * activity and the values the user entered.
 */
package com.valdador.pwfl.form.util.object;

import java.util.Map;

public class CustomActivityForm
{
	public CustomActivityForm(String processId, String activityId, Map<String, Object> variables)
	{
	}
}
