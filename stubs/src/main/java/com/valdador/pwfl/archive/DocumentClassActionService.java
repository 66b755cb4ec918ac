/*
 * Stand-in for the platform's actions of document classes (pm_docactions, DBManagement's
 * ActionTable): on an event (actionsource, e.g. changeProcessData) an action of type
 * rewriteIdxFromProcessToDoc copies process variables to the document's indexes, as its
 * actionvalue2 maps them ("docIndex=processVar&..."); actionvalue names the process definition
 * (empty: any).
 */
package com.valdador.pwfl.archive;

import java.util.HashMap;
import java.util.Map;

import host.engine.Engine;

public class DocumentClassActionService
{
	public void executeProcessActions(final WfDocument document, final String eventType, final String processId,
			String activityId)
	{
		Engine.inTransaction(t -> {
			Map<String, Object> process = Engine.row(t, "SELECT oid, processdefinitionid FROM processes WHERE id = ?", processId);
			Map<String, Object> variables = Engine.readVariables(t, "processdata", ((Number) process.get("oid")).longValue());
			for (Map<String, Object> action : Engine.rows(t, "SELECT * FROM pm_docactions WHERE docclassid = ?"
					+ " AND actionsource = ? AND actiontype = 'rewriteIdxFromProcessToDoc' ORDER BY id",
					document.getDocumentClassId(), eventType))
			{
				String definition = (String) action.get("actionvalue");
				if (definition != null && !definition.isEmpty() && !definition.equals(process.get("processdefinitionid")))
				{
					continue;
				}
				Map<String, Object> indexes = new HashMap<String, Object>();
				String mappings = (String) action.get("actionvalue2");
				for (String mapping : (mappings == null ? "" : mappings).split("&"))
				{
					String[] pair = mapping.split("=");
					if (pair.length == 2)
					{
						indexes.put(pair[0], variables.get(pair[1]));
					}
				}
				DocumentService.setIndexes(t, document.getId(), DocumentService.indexIds(t, document.getDocumentClassId(), indexes));
			}
			return null;
		});
	}
}
