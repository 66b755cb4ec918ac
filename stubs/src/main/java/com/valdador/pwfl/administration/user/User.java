/*
 * Stand-in for the platform's user (a row of usertable).
 */
package com.valdador.pwfl.administration.user;

import java.util.Map;

public class User
{
	private final Map<String, Object> row;

	public User(Map<String, Object> row)
	{
		this.row = row;
	}

	public String getUserName()
	{
		return (String) row.get("userid");
	}

	public String getFirstName()
	{
		return (String) row.get("firstname");
	}

	public String getLastName()
	{
		return (String) row.get("lastname");
	}

	public String getEmail()
	{
		return (String) row.get("email");
	}

	public String getNumber()
	{
		return (String) row.get("number");
	}
}
