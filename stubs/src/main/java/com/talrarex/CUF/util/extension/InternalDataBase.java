/*
 * Stand-in for the platform's plain JDBC access to its own database.
 */
package com.talrarex.CUF.util.extension;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import host.Host;

public class InternalDataBase
{
	public static Connection connect() throws SQLException
	{
		return Host.getConnection();
	}

	/** Rows of the query, each a map of column label to value as text (null stays null). */
	public static ArrayList<HashMap<String, String>> executeQuery(Connection connection, String query) throws SQLException
	{
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Statement statement = connection.createStatement();
		try
		{
			ResultSet rs = statement.executeQuery(query);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				HashMap<String, String> row = new HashMap<String, String>();
				for (int c = 1; c <= meta.getColumnCount(); c++)
				{
					row.put(meta.getColumnLabel(c), rs.getString(c));
				}
				rows.add(row);
			}
		}
		finally
		{
			statement.close();
		}
		return rows;
	}

	public static void distconnect(Connection connection) throws SQLException
	{
		if (connection != null && !connection.isClosed())
		{
			connection.close();
		}
	}
}
