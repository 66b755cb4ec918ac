/*
 * Stand-in for the platform's general helpers (called members only).
 */
package com.talrarex.util;

public class Tools
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** The process's name, or its definition's name when the process has none. */
	public static String getProcessName(String processName, String processDefinitionId)
	{
		if (!isNullOrEmpty(processName))
		{
			return processName;
		}
		org.enhydra.shark.xpdl.elements.WorkflowProcess definition = XpdlPackageManager.getInstance().getWorkflowProcess(
				processDefinitionId);
		return definition == null ? processName : definition.getName();
	}
}
