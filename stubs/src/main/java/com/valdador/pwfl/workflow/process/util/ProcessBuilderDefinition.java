/*
 * Stand-in for the platform's definition of a process to create: its definition, package, the user
 * who creates it and its first variables.
 */
package com.valdador.pwfl.workflow.process.util;

import java.util.HashMap;
import java.util.Map;

public class ProcessBuilderDefinition
{
	private final String processDefId;

	private final String userName;

	private final String packageId;

	private Map<String, Object> variables = new HashMap<String, Object>();

	public ProcessBuilderDefinition(String processDefId, String userName, String password, String packageId)
	{
		this.processDefId = processDefId;
		this.userName = userName;
		this.packageId = packageId;
	}

	public String getProcessDefId()
	{
		return processDefId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public Map<String, Object> getVariables()
	{
		return variables;
	}

	public void setVariables(Map<String, Object> variables)
	{
		this.variables = variables;
	}
}
