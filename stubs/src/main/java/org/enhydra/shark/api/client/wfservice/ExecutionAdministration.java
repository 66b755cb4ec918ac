/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfResource;

public interface ExecutionAdministration
{
	void connect(SharkTransaction t, String username, String password, String engineName, String scope)
			throws BaseException, ConnectFailed;

	void disconnect(SharkTransaction t) throws BaseException, NotConnected;

	/** @return the engine's resource of that key, or null */
	WfResource getResource(SharkTransaction t, String key) throws BaseException, NotConnected;

	/** Starts a new activity of the definition in the process. */
	void startActivity(SharkTransaction t, String processId, String blockActivityId, String activityDefinitionId)
			throws BaseException, NotConnected;
}
