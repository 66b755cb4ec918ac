/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfmodel;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfProcess
{
	String name(SharkTransaction t) throws BaseException;

	WfActivityIterator get_activities_in_state(SharkTransaction t, String state) throws BaseException;

	Map<String, Object> process_context(SharkTransaction t) throws BaseException;

	void set_process_context(SharkTransaction t, Map<String, Object> context) throws BaseException;
}
