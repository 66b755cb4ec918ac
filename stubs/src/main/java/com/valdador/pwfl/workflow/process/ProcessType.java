/*
 * Stand-in for the platform's process type (a process definition a user may be given).
 */
package com.valdador.pwfl.workflow.process;

public class ProcessType
{
	private final String processDefId;

	public ProcessType(String processDefId)
	{
		this.processDefId = processDefId;
	}

	public String getProcessDefId()
	{
		return processDefId;
	}
}
