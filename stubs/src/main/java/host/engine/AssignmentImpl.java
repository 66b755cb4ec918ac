/*
 * Stand-in for the Shark engine's assignment object: a row of assignmentstable.
 */
package host.engine;

import org.enhydra.shark.WfResourceImpl;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;

/**
 * Works on one assignmentstable row, found by oid, through Engine; set_assignee refuses a login
 * the activity already has, and acceptance calls Engine.accept or unaccept.
 */
public class AssignmentImpl implements WfAssignment
{
	private final ActivityImpl activity;

	private final long oid;

	public AssignmentImpl(ActivityImpl activity, long oid)
	{
		this.activity = activity;
		this.oid = oid;
	}

	private String login(SharkTransaction t) throws BaseException
	{
		return (String) Engine.row(t, "SELECT resourceid FROM assignmentstable WHERE oid = ?", oid).get("resourceid");
	}

	public WfResource assignee(SharkTransaction t) throws BaseException
	{
		return new WfResourceImpl(login(t));
	}

	public void set_assignee(SharkTransaction t, WfResource resource) throws BaseException
	{
		String login = resource.resource_key(t);
		if (Engine.row(t, "SELECT oid FROM assignmentstable WHERE activityid = ? AND resourceid = ?", activity.getId(),
				login) != null)
		{
			throw new BaseException("Zadanie " + activity.getId() + " jest juz przypisane do " + login);
		}
		Engine.update(t, "UPDATE assignmentstable SET resourceid = ? WHERE oid = ?", login, oid);
	}

	public void set_accepted_status(SharkTransaction t, boolean accepted) throws BaseException
	{
		if (accepted)
		{
			Engine.accept(t, activity.getId(), login(t));
		}
		else
		{
			Engine.unaccept(t, activity.getId());
		}
	}
}
