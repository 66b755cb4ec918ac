/*
 * Stand-in for the platform's builder of an SQL query: the query, its named parameters and the
 * scalars (alias and Hibernate type) of its results.
 */
package com.valdador.pwfl.search.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.Type;

public class SQLBuilder
{
	private String query;

	private final Map<String, Type> scalars = new LinkedHashMap<String, Type>();

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public SQLBuilder()
	{
	}

	public SQLBuilder(String query)
	{
		this.query = query;
	}

	public String getQuery()
	{
		return query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public void addScalar(String alias, Type type)
	{
		scalars.put(alias, type);
	}

	public Map<String, Type> getScalars()
	{
		return scalars;
	}

	public void setParameter(String name, Object value)
	{
		parameters.put(name, value);
	}

	public void setParameters(Map<String, Object> values)
	{
		parameters.putAll(values);
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
