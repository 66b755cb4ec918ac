/*
 * Stand-in for the platform's SQL finder: runs a builder's query on the platform database
 * (Hibernate, as the platform does) and gives each row as a map of scalar alias to value. A table of
 * a linked server (server.database.schema.table, e.g. the M3 system's) is read from the schema
 * server_database_schema of the platform database, where the stand-in keeps it.
 */
package com.valdador.pwfl.search.sql;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.Type;

import com.talrarex.database.hibernate.HibernateUtil;

public class SQLFinder
{
	private static final String LINKED_SERVER_TABLE = "\\b([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)\\b";

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> find(SQLBuilder builder)
	{
		Session session = HibernateUtil.openSession();
		try
		{
			SQLQuery query = session.createSQLQuery(builder.getQuery().replaceAll(LINKED_SERVER_TABLE, "$1_$2_$3.$4"));
			for (Map.Entry<String, Type> scalar : builder.getScalars().entrySet())
			{
				query.addScalar(scalar.getKey(), scalar.getValue());
			}
			for (Map.Entry<String, Object> parameter : builder.getParameters().entrySet())
			{
				if (parameter.getValue() instanceof Collection)
				{
					query.setParameterList(parameter.getKey(), (Collection<?>) parameter.getValue());
				}
				else
				{
					query.setParameter(parameter.getKey(), parameter.getValue());
				}
			}
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			return query.list();
		}
		finally
		{
			session.close();
		}
	}
}
