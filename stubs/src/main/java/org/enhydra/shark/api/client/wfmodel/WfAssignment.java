/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfAssignment
{
	WfResource assignee(SharkTransaction t) throws BaseException;

	/** Gives the assignment to another resource; refused when that resource has one already. */
	void set_assignee(SharkTransaction t, WfResource resource) throws BaseException;

	/** Accepting starts the activity for the assignee and drops the other assignments. */
	void set_accepted_status(SharkTransaction t, boolean accepted) throws BaseException;
}
