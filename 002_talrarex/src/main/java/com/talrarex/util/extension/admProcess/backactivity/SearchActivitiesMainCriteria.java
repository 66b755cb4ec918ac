package com.talrarex.util.extension.admProcess.backactivity;

/**
 * Kryterium podstawowe wyszukiwania zadan do cofniecia dla definicji procesu
 * (co najwyzej jedno na definicje procesu).
 */
public class SearchActivitiesMainCriteria
{

	private Long id;

	/** identyfikator definicji procesu */
	private String processDefId;

	/** nazwa procesu */
	private String processName;

	/** identyfikator zmiennej procesowej bedacej kryterium */
	private String variableId;

	/** nazwa zmiennej procesowej bedacej kryterium */
	private String variableName;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getProcessDefId()
	{
		return processDefId;
	}

	public void setProcessDefId(String processDefId)
	{
		this.processDefId = processDefId;
	}

	public String getProcessName()
	{
		return processName;
	}

	public void setProcessName(String processName)
	{
		this.processName = processName;
	}

	public String getVariableId()
	{
		return variableId;
	}

	public void setVariableId(String variableId)
	{
		this.variableId = variableId;
	}

	public String getVariableName()
	{
		return variableName;
	}

	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}
}
