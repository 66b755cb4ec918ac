/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfmodel;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.timebase.UtcTime;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfActivity
{
	String key(SharkTransaction t) throws BaseException;

	String state(SharkTransaction t) throws BaseException;

	/** open.running, open.not_running.suspended, closed.completed (completes), closed.aborted ... */
	void change_state(SharkTransaction t, String state) throws BaseException;

	/** Writes the activity's variables to the process and follows the transitions. */
	void complete(SharkTransaction t) throws BaseException;

	void abort(SharkTransaction t) throws BaseException;

	WfProcess container(SharkTransaction t) throws BaseException;

	/** The activity's own copy of the variables. */
	Map<String, Object> process_context(SharkTransaction t) throws BaseException;

	UtcTime last_state_time(SharkTransaction t) throws BaseException;

	/** @param max at most this many, 0 for all */
	WfAssignment[] get_sequence_assignment(SharkTransaction t, int max) throws BaseException;
}
