/*
 * Stand-in for the platform's hook on substitutions: which process types a substitute may be
 * given, and whether a task of a definition goes to the substitute. By default all and always.
 */
package com.valdador.pwfl.administration.substitution;

import java.util.List;

import com.valdador.pwfl.workflow.process.ProcessType;

public abstract class SubstitutionHookAdapter
{
	public List<ProcessType> filterProcesses(String userName, List<ProcessType> processes)
	{
		return processes;
	}

	public boolean shouldAssign(String userName, String processDefId)
	{
		return true;
	}
}
