/*
 * Stand-in for the platform's finder of archived documents and of those attached to processes
 * (pm_activity_documents).
 */
package com.valdador.pwfl.archive;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

import host.engine.Engine;

public class DocumentFinder
{
	private static final String DOCUMENTS = "SELECT d.id, d.docclassid, f.id AS fileid, f.filename, f.filedate"
			+ " FROM pm_documents d LEFT JOIN pm_files f ON f.documentid = d.id"
			+ " AND f.id = (SELECT MAX(id) FROM pm_files WHERE documentid = d.id) ";

	static List<WfDocument> documents(SharkTransaction t, String where, Object... params) throws BaseException
	{
		List<WfDocument> documents = new ArrayList<WfDocument>();
		for (Map<String, Object> row : Engine.rows(t, DOCUMENTS + where + " ORDER BY d.id", params))
		{
			Timestamp date = (Timestamp) row.get("filedate");
			Number fileId = (Number) row.get("fileid");
			documents.add(new WfDocument(((Number) row.get("id")).longValue(), ((Number) row.get("docclassid")).longValue(),
					new WfFile(fileId == null ? null : fileId.longValue(), (String) row.get("filename"),
							date == null ? null : new Date(date.getTime()))));
		}
		return documents;
	}

	/** Documents attached to the process (to it or any of its activities). */
	public List<WfDocument> getDocumentsFromProcess(final String processId, String[] fetch)
	{
		return Engine.inTransaction(t -> documents(t, "WHERE d.id IN (SELECT documentid FROM pm_activity_documents"
				+ " WHERE processid = ?)", processId));
	}

	/** Documents attached to the activity of the process. */
	public List<WfDocument> getDocumentsFromActivity(final String processId, final String activityId)
	{
		return Engine.inTransaction(t -> documents(t, "WHERE d.id IN (SELECT documentid FROM pm_activity_documents"
				+ " WHERE processid = ? AND activityid = ?)", processId, activityId));
	}

	public List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String[] fetch)
	{
		return getDocumentsFromActivity(processId, activityId);
	}

	/** @return the document of the class that holds the file, or null */
	public WfDocument findByFileId(final Long fileId, final Long documentClassId)
	{
		List<WfDocument> found = Engine.inTransaction(t -> documents(t, "WHERE d.docclassid = ? AND d.id IN"
				+ " (SELECT documentid FROM pm_files WHERE id = ?)", documentClassId, fileId));
		return found.isEmpty() ? null : found.get(0);
	}
}
