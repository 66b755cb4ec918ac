/*
 * Stand-in for the platform's archived document (a row of pm_documents with its newest file).
 */
package com.valdador.pwfl.archive;

public class WfDocument
{
	private final Long id;

	private final Long documentClassId;

	private final WfFile file;

	public WfDocument(Long id, Long documentClassId, WfFile file)
	{
		this.id = id;
		this.documentClassId = documentClassId;
		this.file = file;
	}

	public Long getId()
	{
		return id;
	}

	public Long getDocumentClassId()
	{
		return documentClassId;
	}

	public WfFile getFile()
	{
		return file;
	}
}
