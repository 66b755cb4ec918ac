/*
 * Stand-in for the platform's factory of its finders.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;

public class FinderFactory
{
	public static SQLFinder getSQLFinder()
	{
		return new SQLFinder();
	}

	public static ActivityFinder getActivityFinder()
	{
		return new ActivityFinder();
	}

	public static ProcessFinder getProcessFinder()
	{
		return new ProcessFinder();
	}

	public static DocumentFinder getDocumentFinder()
	{
		return new DocumentFinder();
	}

	public static UserFinder getUserFinder()
	{
		return new UserFinder();
	}
}
