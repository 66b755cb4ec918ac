/*
 * Stand-in for the platform's data chooser over stored queries (pm_cuf_queries): the query named
 * by the custom key NameForQuery runs with each criterion it names as :parameter bound (the typed
 * text, GetDataChooserContentServlet_parameter_query, as :query); each row gives its columns as
 * text.
 */
package com.talrarex.CUF.util.DataChoosers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.form.datachooser.DataChooser;

import host.engine.Engine;

public class ExecuteQueryDataChooser implements DataChooser
{
	private static final String TYPED_TEXT = "GetDataChooserContentServlet_parameter_query";

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> all(Map<String, String> criteria, final Map<String, String> customKeys)
	{
		Map<String, Object> stored = Engine.inTransaction(t -> Engine.row(t, "SELECT query FROM pm_cuf_queries WHERE name = ?",
				customKeys.get("NameForQuery")));
		if (stored == null)
		{
			throw new IllegalArgumentException("Brak zapytania " + customKeys.get("NameForQuery"));
		}
		String sql = (String) stored.get("query");
		Session session = HibernateUtil.openSession();
		try
		{
			SQLQuery query = session.createSQLQuery(sql);
			for (Map.Entry<String, String> criterion : criteria.entrySet())
			{
				String name = TYPED_TEXT.equals(criterion.getKey()) ? "query" : criterion.getKey();
				if (sql.matches("(?s).*:" + name + "\\b.*"))
				{
					query.setParameter(name, criterion.getValue() == null ? "" : criterion.getValue());
				}
			}
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> row : (List<Map<String, Object>>) query.list())
			{
				Map<String, String> values = new LinkedHashMap<String, String>();
				for (Map.Entry<String, Object> column : row.entrySet())
				{
					values.put(column.getKey(), column.getValue() == null ? null : String.valueOf(column.getValue()));
				}
				rows.add(values);
			}
			return rows;
		}
		finally
		{
			session.close();
		}
	}

	public List<Map<String, String>> getDataChooserResult(int start, int limit, String sortProperty, String sortDirection,
			Map<String, String> criteria, Map<String, String> customKeys)
	{
		List<Map<String, String>> rows = all(criteria, customKeys);
		int end = Math.min(rows.size(), start + limit);
		return new ArrayList<Map<String, String>>(rows.subList(Math.min(start, end), end));
	}

	public int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys)
	{
		return all(criteria, customKeys).size();
	}
}
