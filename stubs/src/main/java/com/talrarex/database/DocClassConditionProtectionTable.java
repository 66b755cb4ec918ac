/*
 * Stand-in for the platform's conditional protection of a document class (pm_docprotections), as
 * DBManagement reads it.
 */
package com.talrarex.database;

public class DocClassConditionProtectionTable
{
	private final long id;

	private final String condition;

	public DocClassConditionProtectionTable(long id, String condition)
	{
		this.id = id;
		this.condition = condition;
	}

	public long getId()
	{
		return id;
	}

	public String getCondition()
	{
		return condition;
	}
}
