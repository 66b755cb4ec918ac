/*
 * Stand-in for the platform's database-specific SQL helper. The stand-in's database is H2 in
 * MSSQLServer mode, so the parts get the SQL Server forms.
 */
package com.talrarex.database.dbspecific;

public class NativeDatabase
{
	private static final NativeDatabase implementation = new NativeDatabase();

	public static NativeDatabase getImplementation()
	{
		return implementation;
	}

	/**
	 * The column of the engine's tables that holds an object's id (e.g. activities.oid).
	 */
	public static String getSharkObjectIdColumnName()
	{
		return "oid";
	}

	/**
	 * Wraps a column or a literal so that two such parts compare without regard to case.
	 */
	public String getCaseInsensitiveComparisonQueryPart(String part)
	{
		return "UPPER(" + part + ")";
	}
}
