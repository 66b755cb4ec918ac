/*
 * Stand-in for the Shark engine's parameter of a tool run by its Java tool agent: the formal name
 * (of the tool's parameter), the actual name (a process variable or a system id), the mode
 * (IN, OUT, INOUT) and the value; OUT and INOUT values go back to the variable after the call.
 */
package org.enhydra.shark.api.internal.toolagent;

public class AppParameter
{
	public String the_formal_name;

	public String the_actual_name;

	public String the_mode;

	public Object the_value;

	public AppParameter(String formalName, String actualName, String mode, Object value, Class<?> javaClass)
	{
		the_formal_name = formalName;
		the_actual_name = actualName;
		the_mode = mode;
		the_value = value;
	}
}
