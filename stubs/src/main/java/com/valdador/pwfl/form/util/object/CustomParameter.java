/*
 * Stand-in for the platform's parameter of a custom validator, as configured on the form.
 */
package com.valdador.pwfl.form.util.object;

public class CustomParameter
{
	private final String name;

	private final String value;

	public CustomParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
