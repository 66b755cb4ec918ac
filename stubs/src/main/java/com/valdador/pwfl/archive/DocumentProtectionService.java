/*
 * Stand-in for the platform's service of document class protections (pm_docprotections).
 */
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.engine.Engine;

public class DocumentProtectionService
{
	public List<DocumentProtection> getDocumentProtection(final long documentClassId)
	{
		return Engine.inTransaction(t -> {
			List<DocumentProtection> protections = new ArrayList<DocumentProtection>();
			DocumentClass documentClass = new DocumentClassService().get(documentClassId);
			for (Map<String, Object> row : Engine.rows(t, "SELECT * FROM pm_docprotections WHERE docclassid = ? ORDER BY id",
					documentClassId))
			{
				DocumentProtection protection = new DocumentProtection();
				protection.setId(((Number) row.get("id")).longValue());
				protection.setDocumentClass(documentClass);
				protection.setUserId((String) row.get("userid"));
				protection.setIsGroup((Boolean) row.get("isgroup"));
				protection.setConditionType((String) row.get("conditiontype"));
				protection.setCondition((String) row.get("condition"));
				protections.add(protection);
			}
			return protections;
		});
	}

	public void createDocumentProtection(final DocumentProtection protection)
	{
		Engine.inTransaction(t -> Engine.update(t, "INSERT INTO pm_docprotections (docclassid, userid, isgroup, conditiontype,"
				+ " condition) VALUES (?, ?, ?, ?, ?)", protection.getDocumentClass().getId(), protection.getUserId(),
				protection.getIsGroup(), protection.getConditionType(), protection.getCondition()));
	}

	public void updateDocumentProtection(final DocumentProtection protection)
	{
		Engine.inTransaction(t -> Engine.update(t, "UPDATE pm_docprotections SET docclassid = ?, userid = ?, isgroup = ?,"
				+ " conditiontype = ?, condition = ? WHERE id = ?", protection.getDocumentClass().getId(),
				protection.getUserId(), protection.getIsGroup(), protection.getConditionType(), protection.getCondition(),
				protection.getId()));
	}
}
