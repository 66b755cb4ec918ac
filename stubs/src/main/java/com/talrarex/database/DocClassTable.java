/*
 * Stand-in for the platform's document class (pm_docclasses), as DBManagement reads it.
 */
package com.talrarex.database;

public class DocClassTable
{
	private final Long id;

	private final String name;

	public DocClassTable(Long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
