/*
 * Stand-in for the platform's process (a row of the engine's processes).
 */
package com.valdador.pwfl.workflow.process;

import java.util.Map;

public class Process
{
	private final Map<String, Object> row;

	public Process(Map<String, Object> row)
	{
		this.row = row;
	}

	public String getProcessId()
	{
		return (String) row.get("id");
	}
}
