/*
 * Stand-in for the platform's definition of accepting (completing) an activity for a user.
 */
package com.valdador.pwfl.workflow.activity.util;

public class AcceptationDefinition
{
	private final String processId;

	private final String activityId;

	private final String userName;

	private boolean ignoreOwnerShip;

	/**
	 * @param actionName the name of the action the user chose (empty for the plain acceptance)
	 */
	public AcceptationDefinition(String processId, String activityId, String userName, String actionName)
	{
		this.processId = processId;
		this.activityId = activityId;
		this.userName = userName;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isIgnoreOwnerShip()
	{
		return ignoreOwnerShip;
	}

	/** Accept even when the user holds no assignment of the activity. */
	public void setIgnoreOwnerShip(boolean ignoreOwnerShip)
	{
		this.ignoreOwnerShip = ignoreOwnerShip;
	}
}
