/*
 * Stand-in for the platform's service of archived documents: adding (document, file, indexes),
 * attaching to and detaching from processes, deleting.
 */
package com.valdador.pwfl.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import host.engine.Engine;

public class DocumentService
{
	private static byte[] read(InputStream in) throws BaseException
	{
		if (in == null)
		{
			return new byte[0];
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new BaseException(e);
		}
	}

	/** Sets the document's indexes, by index id. */
	static void setIndexes(SharkTransaction t, long documentId, Map<Long, Object> indexes) throws BaseException
	{
		for (Map.Entry<Long, Object> index : indexes.entrySet())
		{
			Engine.update(t, "DELETE FROM pm_docindexvalues WHERE documentid = ? AND indexid = ?", documentId, index.getKey());
			Engine.update(t, "INSERT INTO pm_docindexvalues (documentid, indexid, indexvalue) VALUES (?, ?, ?)", documentId,
					index.getKey(), index.getValue() == null ? null : String.valueOf(index.getValue()));
		}
	}

	/** The ids of the class's indexes of those names (names not of the class are left out), with their values. */
	public static Map<Long, Object> indexIds(SharkTransaction t, long documentClassId, Map<String, ?> byName)
			throws BaseException
	{
		Map<Long, Object> byId = new java.util.HashMap<Long, Object>();
		for (Map.Entry<String, ?> index : byName.entrySet())
		{
			Map<String, Object> row = Engine.row(t, "SELECT id FROM pm_docindexes WHERE docclassid = ? AND name = ?",
					documentClassId, index.getKey());
			if (row != null)
			{
				byId.put(((Number) row.get("id")).longValue(), index.getValue());
			}
		}
		return byId;
	}

	/** Archives the document; attached to the definition's process (and activity) when it names one. */
	public WfDocument addDocument(final DocumentDefinition definition)
	{
		final byte[] content = Engine.inTransaction(t -> read(definition.getInputStream()));
		return Engine.inTransaction(t -> {
			Engine.update(t, "INSERT INTO pm_documents (docclassid, description, username, created) VALUES (?, ?, ?, ?)",
					definition.getDocumentClassId(), definition.getDescription(), definition.getUserName(),
					System.currentTimeMillis());
			long documentId = ((Number) Engine.row(t, "SELECT MAX(id) AS id FROM pm_documents").get("id")).longValue();
			Engine.update(t, "INSERT INTO pm_files (documentid, filename, filedate, content) VALUES (?, ?, ?, ?)", documentId,
					definition.getFileName(), new Timestamp(System.currentTimeMillis()), content);
			setIndexes(t, documentId, definition.getIndexes());
			if (definition.getProcessId() != null)
			{
				Engine.update(t, "INSERT INTO pm_activity_documents (processid, activityid, documentid) VALUES (?, ?, ?)",
						definition.getProcessId(), definition.getActivityId(), documentId);
			}
			List<WfDocument> added = DocumentFinder.documents(t, "WHERE d.id = ?", documentId);
			return added.get(0);
		});
	}

	/**
	 * Attaches the document to the process, and to its activity when one is given; a missing or
	 * unknown process is an error.
	 */
	public void attachDocumentToProcess(final WfDocument document, String userName, final String processId,
			final String activityId)
	{
		Engine.inTransaction(t -> {
			Engine.requireProcess(t, processId);
			return Engine.update(t, "INSERT INTO pm_activity_documents (processid, activityid, documentid)"
					+ " VALUES (?, ?, ?)", processId, activityId, document.getId());
		});
	}

	public void detachDocumentFromProcess(final WfDocument document, final String processId)
	{
		Engine.inTransaction(t -> Engine.update(t, "DELETE FROM pm_activity_documents WHERE documentid = ? AND processid = ?",
				document.getId(), processId));
	}

	/** Deletes the document with its files, indexes and attachments. */
	public void deleteDocument(final WfDocument document)
	{
		Engine.inTransaction(t -> {
			for (String table : new String[] { "pm_activity_documents", "pm_docindexvalues", "pm_files" })
			{
				Engine.update(t, "DELETE FROM " + table + " WHERE documentid = ?", document.getId());
			}
			return Engine.update(t, "DELETE FROM pm_documents WHERE id = ?", document.getId());
		});
	}
}
