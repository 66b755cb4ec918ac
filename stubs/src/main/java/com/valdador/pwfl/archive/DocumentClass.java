/*
 * Stand-in for the platform's document class of the archive (a row of pm_docclasses).
 */
package com.valdador.pwfl.archive;

public class DocumentClass
{
	private final Long id;

	public DocumentClass(Long id, String name)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}
}
