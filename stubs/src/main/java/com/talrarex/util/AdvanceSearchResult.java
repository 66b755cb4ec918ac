/*
 * Stand-in for the platform's advanced search result: one process (and activity) with the values
 * of the variables asked for.
 */
package com.talrarex.util;

import java.util.ArrayList;

public class AdvanceSearchResult
{
	public static class AdvanceVariable
	{
		private final String name;

		private final String viewname;

		private final String value;

		public AdvanceVariable(String name, String viewname, String value)
		{
			this.name = name;
			this.viewname = viewname;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getViewname()
		{
			return viewname;
		}

		public String getValue()
		{
			return value;
		}
	}

	private final String processId;

	private final String activityId;

	private final ArrayList<AdvanceVariable> alVariables = new ArrayList<AdvanceVariable>();

	public AdvanceSearchResult(String processId, String activityId)
	{
		this.processId = processId;
		this.activityId = activityId;
	}

	public String getProcessId()
	{
		return processId;
	}

	/** null for a result of a process alone */
	public String getActivityId()
	{
		return activityId;
	}

	public ArrayList<AdvanceVariable> getAlVariables()
	{
		return alVariables;
	}
}
