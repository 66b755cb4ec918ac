/*
 * Stand-in for the Shark engine's administration services (users and groups, miscellany,
 * execution), over the platform tables.
 */
package host.engine;

import java.util.Map;

import org.enhydra.shark.WfResourceImpl;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

/**
 * The user and group calls each open an Engine transaction of their own and turn its runtime
 * failures into BaseException, while the miscellany and execution calls use the caller's
 * transaction. The activity lookups go by the activity id alone and leave processId unused.
 * connect only records the user name on the transaction and fails on a null or empty name.
 */
public class Administration implements UserGroupAdministration, AdminMisc, ExecutionAdministration
{
	private static <T> T inTransaction(Engine.Work<T> work) throws BaseException
	{
		try
		{
			return Engine.inTransaction(work);
		}
		catch (RuntimeException e)
		{
			throw new BaseException(e);
		}
	}

	private static Map<String, Object> user(final String username) throws BaseException
	{
		return inTransaction(t -> Engine.row(t, "SELECT * FROM usertable WHERE userid = ?", username));
	}

	// ---------------------------------------------------------------- users and groups

	public String getUserRealName(String username) throws BaseException
	{
		Map<String, Object> user = user(username);
		return user == null ? null : (user.get("firstname") + " " + user.get("lastname")).trim();
	}

	public String getUserFirstName(String username) throws BaseException
	{
		Map<String, Object> user = user(username);
		return user == null ? null : (String) user.get("firstname");
	}

	public String getUserLastName(String username) throws BaseException
	{
		Map<String, Object> user = user(username);
		return user == null ? null : (String) user.get("lastname");
	}

	public boolean doesUserBelongToGroup(final String groupName, final String username) throws BaseException
	{
		return inTransaction(t -> Engine.row(t, "SELECT userid FROM groupuser WHERE groupid = ? AND userid = ?", groupName,
				username) != null);
	}

	public void addUserToGroup(final String groupName, final String username) throws BaseException
	{
		inTransaction(t -> {
			if (Engine.row(t, "SELECT groupid FROM grouptable WHERE groupid = ?", groupName) == null)
			{
				Engine.update(t, "INSERT INTO grouptable (groupid, description) VALUES (?, ?)", groupName, groupName);
			}
			if (Engine.row(t, "SELECT userid FROM groupuser WHERE groupid = ? AND userid = ?", groupName, username) == null)
			{
				Engine.update(t, "INSERT INTO groupuser (groupid, userid) VALUES (?, ?)", groupName, username);
			}
			return null;
		});
	}

	public void removeUserFromGroup(final String groupName, final String username) throws BaseException
	{
		inTransaction(t -> Engine.update(t, "DELETE FROM groupuser WHERE groupid = ? AND userid = ?", groupName, username));
	}

	// ---------------------------------------------------------------- miscellany

	public String getActivityResourceUsername(SharkTransaction t, String processId, String activityId) throws BaseException
	{
		return (String) Engine.activityRow(t, activityId).get("resourceid");
	}

	public String getActivityDefinitionId(SharkTransaction t, String processId, String activityId) throws BaseException
	{
		return (String) Engine.activityRow(t, activityId).get("activitydefinitionid");
	}

	public long getActivityCreatedTime(SharkTransaction t, String processId, String activityId) throws BaseException
	{
		return ((Number) Engine.activityRow(t, activityId).get("created")).longValue();
	}

	// ---------------------------------------------------------------- execution

	/** The stand-in checks no password (sign-in is the platform's): it records the user. */
	public void connect(SharkTransaction t, String username, String password, String engineName, String scope)
			throws ConnectFailed
	{
		if (username == null || username.isEmpty())
		{
			throw new ConnectFailed("Brak uzytkownika");
		}
		((EngineTransaction) t).setUsername(username);
	}

	public void disconnect(SharkTransaction t)
	{
		((EngineTransaction) t).setUsername(null);
	}

	/** A resource stored by the engine, or a user of the platform; null for others. */
	public WfResource getResource(SharkTransaction t, String key) throws BaseException
	{
		if (Engine.row(t, "SELECT username FROM resourcestable WHERE username = ?", key) != null
				|| Engine.row(t, "SELECT userid FROM usertable WHERE userid = ?", key) != null)
		{
			return new WfResourceImpl(key);
		}
		return null;
	}

	public void startActivity(SharkTransaction t, String processId, String blockActivityId, String activityDefinitionId)
			throws BaseException, NotConnected
	{
		Engine.startActivity(t, processId, activityDefinitionId);
	}
}
