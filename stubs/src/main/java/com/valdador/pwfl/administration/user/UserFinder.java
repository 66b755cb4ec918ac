/*
 * Stand-in for the platform's finder of users: by group (groupuser) and by role (the users on the
 * positions that hold the role).
 */
package com.valdador.pwfl.administration.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.engine.Engine;

public class UserFinder
{
	private static List<User> users(final String sql, final Object parameter)
	{
		return Engine.inTransaction(t -> {
			List<User> users = new ArrayList<User>();
			for (Map<String, Object> row : Engine.rows(t, sql, parameter))
			{
				users.add(new User(row));
			}
			return users;
		});
	}

	public List<User> findByGroup(String groupId)
	{
		return users("SELECT u.* FROM usertable u WHERE u.userid IN (SELECT userid FROM groupuser WHERE groupid = ?)"
				+ " ORDER BY u.userid", groupId);
	}

	/** @param roleId the role's id (pm_roles.id) */
	public List<User> findByRoleId(Long roleId)
	{
		return users("SELECT u.* FROM usertable u WHERE u.userid IN (SELECT up.userid FROM pm_userposition up"
				+ " JOIN pm_position_role pr ON pr.positionid = up.positionid WHERE pr.roleid = ?) ORDER BY u.userid", roleId);
	}
}
