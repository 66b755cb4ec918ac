/*
 * Stand-in for the platform's parameter of a custom validator, as configured on the form.
 */
package com.valdador.pwfl.form.util.object;

public class CustomParameter
{
	public CustomParameter(String name, String value)
	{
	}
}
