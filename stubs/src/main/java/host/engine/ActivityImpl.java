/*
 * Stand-in for the Shark engine's activity object: an activity row of the platform tables.
 */
package host.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.timebase.UtcTime;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * Maps each call onto Engine's helpers by the activity's id, so state, times and variables are
 * read from the tables on every call and the object keeps only its two ids; change_state to
 * completed or aborted takes the same Engine path as complete or abort.
 */
public class ActivityImpl implements WfActivity
{
	private final String processId;

	private final String id;

	public ActivityImpl(String processId, String id)
	{
		this.processId = processId;
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String key(SharkTransaction t)
	{
		return id;
	}

	public String state(SharkTransaction t) throws BaseException
	{
		return (String) Engine.activityRow(t, id).get("state");
	}

	public void change_state(SharkTransaction t, String state) throws BaseException
	{
		if (Engine.COMPLETED.equals(state))
		{
			Engine.complete(t, this);
		}
		else if (Engine.ABORTED.equals(state))
		{
			Engine.abort(t, this);
		}
		else
		{
			Engine.setState(t, id, state);
		}
	}

	public void complete(SharkTransaction t) throws BaseException
	{
		Engine.complete(t, this);
	}

	public void abort(SharkTransaction t) throws BaseException
	{
		Engine.abort(t, this);
	}

	public WfProcess container(SharkTransaction t)
	{
		return new ProcessImpl(processId);
	}

	public Map<String, Object> process_context(SharkTransaction t) throws BaseException
	{
		return Engine.readVariables(t, "activitydata", Engine.activityOid(t, id));
	}

	public void set_process_context(SharkTransaction t, Map<String, Object> context) throws BaseException
	{
		Engine.writeVariables(t, "activitydata", Engine.activityOid(t, id), context);
	}

	public UtcTime last_state_time(SharkTransaction t) throws BaseException
	{
		return new UtcTime(((Number) Engine.activityRow(t, id).get("laststatetime")).longValue());
	}

	public WfAssignment[] get_sequence_assignment(SharkTransaction t, int max) throws BaseException
	{
		List<WfAssignment> assignments = new ArrayList<WfAssignment>();
		for (Map<String, Object> row : Engine.rows(t, "SELECT oid FROM assignmentstable WHERE activityid = ? ORDER BY oid", id))
		{
			if (max <= 0 || assignments.size() < max)
			{
				assignments.add(new AssignmentImpl(this, ((Number) row.get("oid")).longValue()));
			}
		}
		return assignments.toArray(new WfAssignment[0]);
	}
}
