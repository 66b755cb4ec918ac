/*
 * Stand-in for the platform's definition of an acceptance check on an activity: the variable
 * listing the users who must accept (check) and the one listing those who have (accept).
 */
package com.valdador.cuf.xpdl.definition;

public class CheckAcceptation
{
	private final String checkVarId;

	private final String acceptVarId;

	public CheckAcceptation(String checkVarId, String acceptVarId)
	{
		this.checkVarId = checkVarId;
		this.acceptVarId = acceptVarId;
	}

	public String getCheckVarId()
	{
		return checkVarId;
	}

	public String getAcceptVarId()
	{
		return acceptVarId;
	}
}
