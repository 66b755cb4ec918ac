/*
 * Stand-in for the platform's finder of processes.
 */
package com.valdador.pwfl.workflow.process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.engine.Engine;

public class ProcessFinder
{
	/**
	 * Processes of the definition whose variables (the process's indexes) all have the given
	 * values, oldest first.
	 */
	public List<String> findProcessIdsByIndexes(final String processDefId, final Map<String, Object> indexes)
	{
		return Engine.inTransaction(t -> {
			List<String> ids = new ArrayList<String>();
			for (Map<String, Object> process : Engine.rows(t, "SELECT id, oid FROM processes WHERE processdefinitionid = ?"
					+ " ORDER BY oid", processDefId))
			{
				Map<String, Object> variables = Engine.readVariables(t, "processdata", ((Number) process.get("oid")).longValue());
				boolean matches = true;
				for (Map.Entry<String, Object> index : indexes.entrySet())
				{
					Object value = variables.get(index.getKey());
					matches &= value != null && String.valueOf(value).equals(String.valueOf(index.getValue()));
				}
				if (matches)
				{
					ids.add((String) process.get("id"));
				}
			}
			return ids;
		});
	}
}
