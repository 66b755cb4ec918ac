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

	/** "first last" of the user, or the login itself when the user is unknown. */
	public static String GetRealUserName(String login)
	{
		try
		{
			String name = new host.engine.Administration().getUserRealName(login);
			return name == null ? login : name;
		}
		catch (org.enhydra.shark.api.client.wfbase.BaseException e)
		{
			return login;
		}
	}
}
