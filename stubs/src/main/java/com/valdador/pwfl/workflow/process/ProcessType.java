/*
 * Stand-in for the platform's process type (a process definition a user may be given).
 */
package com.valdador.pwfl.workflow.process;

public class ProcessType
{
	private final String processDefId;

	private final String name;

	public ProcessType(String processDefId, String name)
	{
		this.processDefId = processDefId;
		this.name = name;
	}

	public String getProcessDefId()
	{
		return processDefId;
	}

	public String getName()
	{
		return name;
	}
}
