/*
 * Stand-in for the platform's document found by the archive search.
 */
package com.talrarex.util;

public class DocumentData
{
	private final long lDocumentId;

	public DocumentData(long documentId)
	{
		this.lDocumentId = documentId;
	}

	public long getLDocumentId()
	{
		return lDocumentId;
	}
}
