/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfActivityIterator
{
	/** @return the next activity, or null after the last */
	WfActivity get_next_object(SharkTransaction t) throws BaseException;
}
