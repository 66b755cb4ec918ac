/*
 * Stand-in for the platform's index of a document class (pm_docindexes), as DBManagement reads it.
 */
package com.talrarex.database;

public class IndexTable
{
	private final Long id;

	public IndexTable(Long id, String name)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}
}
