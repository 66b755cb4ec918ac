/*
 * Stand-in for the platform's document class (pm_docclasses), as DBManagement reads it.
 */
package com.talrarex.database;

public class DocClassTable
{
	private final Long id;

	public DocClassTable(Long id, String name)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}
}
