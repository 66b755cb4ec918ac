/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface AdminMisc
{
	/** @return the user who performs (accepted) the activity, or null */
	String getActivityResourceUsername(SharkTransaction t, String processId, String activityId) throws BaseException;

	String getActivityDefinitionId(SharkTransaction t, String processId, String activityId) throws BaseException;

	/** @return milliseconds since the epoch */
	long getActivityCreatedTime(SharkTransaction t, String processId, String activityId) throws BaseException;
}
