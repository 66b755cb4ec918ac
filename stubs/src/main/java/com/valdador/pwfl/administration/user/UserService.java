/*
 * Stand-in for the platform's service of users (usertable).
 */
package com.valdador.pwfl.administration.user;

import java.util.Map;

import host.engine.Engine;

public class UserService
{
	/** @return the user of that login, or null */
	public User getUser(final String userName)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT * FROM usertable WHERE userid = ?", userName));
		return row == null ? null : new User(row);
	}

	/** @param fetch related objects to load with it (the stand-in loads none) */
	public User getUser(String userName, String[] fetch)
	{
		return getUser(userName);
	}
}
