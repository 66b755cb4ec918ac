/*
 * Stand-in for the platform's organisational structure: a user's superiors are the users on the
 * superior positions of the user's positions; the user's OUs are those of the positions.
 */
package com.talrarex.util;

import java.util.ArrayList;
import java.util.Map;

import host.engine.Engine;

public class UsersManagement
{
	private static ArrayList<String> column(final String sql, final String login, final String column)
	{
		return Engine.inTransaction(t -> {
			ArrayList<String> values = new ArrayList<String>();
			for (Map<String, Object> row : Engine.rows(t, sql, login))
			{
				values.add((String) row.get(column));
			}
			return values;
		});
	}

	public static ArrayList<String> getUserSuperior(String login)
	{
		return column("SELECT DISTINCT s.userid FROM pm_userposition u JOIN pm_positions p ON p.id = u.positionid"
				+ " JOIN pm_userposition s ON s.positionid = p.superiorid WHERE u.userid = ? ORDER BY s.userid", login, "userid");
	}

	public ArrayList<String> getUserOUs(String login)
	{
		return column("SELECT DISTINCT p.ou FROM pm_userposition u JOIN pm_positions p ON p.id = u.positionid"
				+ " WHERE u.userid = ? AND p.ou IS NOT NULL ORDER BY p.ou", login, "ou");
	}
}
