/*
 * Stand-in for the Shark engine's client API (called members only).
 */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfResource;

public interface SharkConnection
{
	void connect(SharkTransaction t, String username, String password, String engineName, String scope)
			throws BaseException, ConnectFailed;

	/** The resource of the connected user. */
	WfResource getResourceObject(SharkTransaction t) throws BaseException, NotConnected;
}
