/*
 * Stand-in for the platform's errors a custom validator reports on a form (field -> message).
 */
package com.valdador.pwfl.form.util.object;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationErrors
{
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	public Map<String, String> getErrors()
	{
		return errors;
	}
}
