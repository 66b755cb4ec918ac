/*
 * Stand-in for the platform's service of the documents of activities (pm_activity_documents).
 */
package com.valdador.pwfl.workflow.activity;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

import host.engine.Engine;

public class ActivityDocumentService
{
	/** The documents of the previous activities become the activity's too. */
	public void rewriteProcessDocuments(String processId, String activityId, List<String> previousActivityIds,
			SharkTransaction t) throws BaseException
	{
		for (String previous : previousActivityIds)
		{
			Engine.update(t, "INSERT INTO pm_activity_documents (processid, activityid, documentid) SELECT processid, ?,"
					+ " documentid FROM pm_activity_documents WHERE processid = ? AND activityid = ?", activityId, processId,
					previous);
		}
	}
}
