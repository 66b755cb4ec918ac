/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class NotConnected extends BaseException
{
	private static final long serialVersionUID = 1L;

	public NotConnected(String message)
	{
		super(message);
	}
}
