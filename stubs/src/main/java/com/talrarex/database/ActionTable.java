/*
 * Stand-in for the platform's action of a document class (pm_docactions), as DBManagement reads
 * it.
 */
package com.talrarex.database;

import java.util.Map;

public class ActionTable
{
	private final Map<String, Object> row;

	public ActionTable(Map<String, Object> row)
	{
		this.row = row;
	}

	public String getActionSource()
	{
		return (String) row.get("actionsource");
	}

	public String getActionType()
	{
		return (String) row.get("actiontype");
	}

	public String getActionValue()
	{
		return (String) row.get("actionvalue");
	}

	public String getActionValue2()
	{
		return (String) row.get("actionvalue2");
	}
}
