/*
 * Stand-in for the platform's service of document classes (pm_docclasses).
 */
package com.valdador.pwfl.archive;

import java.util.Map;

import host.engine.Engine;

public class DocumentClassService
{
	private static DocumentClass of(Map<String, Object> row)
	{
		return row == null ? null : new DocumentClass(((Number) row.get("id")).longValue(), (String) row.get("name"));
	}

	/** @return the class of that name, or null */
	public DocumentClass getDocumentClass(final String name)
	{
		return of(Engine.inTransaction(t -> Engine.row(t, "SELECT id, name FROM pm_docclasses WHERE name = ?", name)));
	}

	/** @return the class of that id, or null */
	public DocumentClass get(final long id)
	{
		return of(Engine.inTransaction(t -> Engine.row(t, "SELECT id, name FROM pm_docclasses WHERE id = ?", id)));
	}
}
