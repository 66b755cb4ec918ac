/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.timebase;

public class UtcTime
{
	/** milliseconds since the epoch */
	public long time;

	public UtcTime(long time)
	{
		this.time = time;
	}
}
