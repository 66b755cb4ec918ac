/*
 * Stand-in for the Shark engine's resource (a user known to the engine): a row of resourcestable.
 */
package org.enhydra.shark;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfResource;

import host.engine.Engine;

public class WfResourceImpl implements WfResource
{
	private final String key;

	/** The resource of that key, as it stands. */
	public WfResourceImpl(String key)
	{
		this.key = key;
	}

	/** Creates and stores the resource of that key (no change when it is stored already). */
	protected WfResourceImpl(SharkTransaction t, String key) throws BaseException
	{
		this(key);
		if (Engine.row(t, "SELECT username FROM resourcestable WHERE username = ?", key) == null)
		{
			Engine.update(t, "INSERT INTO resourcestable (username, name) VALUES (?, ?)", key, key);
		}
	}

	public String resource_key(SharkTransaction t)
	{
		return key;
	}
}
