/*
 * Stand-in for the Shark engine's process object: a process row of the platform tables.
 */
package host.engine;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * Keeps only the process id; each other call reads the process row, its activities in a state or
 * its processdata variables through Engine, or writes those variables, in the given transaction.
 */
public class ProcessImpl implements WfProcess
{
	private final String id;

	public ProcessImpl(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String name(SharkTransaction t) throws BaseException
	{
		return (String) Engine.processRow(t, id).get("name");
	}

	public String state(SharkTransaction t) throws BaseException
	{
		return (String) Engine.processRow(t, id).get("state");
	}

	public WfActivityIterator get_activities_in_state(SharkTransaction t, String state) throws BaseException
	{
		final List<ActivityImpl> activities = Engine.activities(t, id, state);
		return new WfActivityIterator()
		{
			private int next;

			public WfActivity get_next_object(SharkTransaction t)
			{
				return next < activities.size() ? activities.get(next++) : null;
			}
		};
	}

	public Map<String, Object> process_context(SharkTransaction t) throws BaseException
	{
		return Engine.readVariables(t, "processdata", Engine.processOid(t, id));
	}

	public void set_process_context(SharkTransaction t, Map<String, Object> context) throws BaseException
	{
		Engine.writeVariables(t, "processdata", Engine.processOid(t, id), context);
	}
}
