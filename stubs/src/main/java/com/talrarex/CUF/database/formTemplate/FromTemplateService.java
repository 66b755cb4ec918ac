/*
 * Stand-in for the platform's service of saved form templates (pm_form_templates).
 */
package com.talrarex.CUF.database.formTemplate;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

import host.engine.Engine;

public class FromTemplateService
{
	/**
	 * Templates matching each argument that is not null.
	 */
	public List<?> findByAny(final String processDefId, final String activityDefId, final String userId,
			final String category)
	{
		return Engine.inTransaction(t -> {
			List<FormTemplate> templates = new ArrayList<FormTemplate>();
			for (Map<String, Object> row : Engine.rows(t, "SELECT * FROM pm_form_templates WHERE (? IS NULL OR processdefid = ?)"
					+ " AND (? IS NULL OR activitydefid = ?) AND (? IS NULL OR userid = ?) AND (? IS NULL OR category = ?)"
					+ " ORDER BY id", processDefId, processDefId, activityDefId, activityDefId, userId, userId, category,
					category))
			{
				FormTemplate template = new FormTemplate();
				template.setId(((Number) row.get("id")).longValue());
				template.setUserId((String) row.get("userid"));
				template.setProcessDefId((String) row.get("processdefid"));
				template.setActivityDefId((String) row.get("activitydefid"));
				template.setTemplateName((String) row.get("templatename"));
				template.setCategory((String) row.get("category"));
				template.setVersion((Integer) row.get("version"));
				template.setDefault((Boolean) row.get("isdefault"));
				template.setData((String) row.get("data"));
				try
				{
					byte[] blob = row.get("blobdata") instanceof Blob ? ((Blob) row.get("blobdata")).getBytes(1,
							(int) ((Blob) row.get("blobdata")).length()) : (byte[]) row.get("blobdata");
					template.setBlobData(blob == null ? null : new SerialBlob(blob));
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
				templates.add(template);
			}
			return templates;
		});
	}

	/** Stores a new template, or the changes of one read before. */
	public void save(final FormTemplate template)
	{
		Engine.inTransaction(t -> {
			byte[] blob;
			try
			{
				blob = template.getBlobData() == null ? null : template.getBlobData().getBytes(1,
						(int) template.getBlobData().length());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			if (template.getId() != null)
			{
				Engine.update(t, "DELETE FROM pm_form_templates WHERE id = ?", template.getId());
			}
			Engine.update(t, "INSERT INTO pm_form_templates (userid, processdefid, activitydefid, templatename, category,"
					+ " version, isdefault, data, blobdata) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", template.getUserId(),
					template.getProcessDefId(), template.getActivityDefId(), template.getTemplateName(), template.getCategory(),
					template.getVersion(), template.getDefault(), template.getData(), blob);
			template.setId(((Number) Engine.row(t, "SELECT MAX(id) AS id FROM pm_form_templates").get("id")).longValue());
			return null;
		});
	}

	public void delete(final FormTemplate template)
	{
		Engine.inTransaction(t -> Engine.update(t, "DELETE FROM pm_form_templates WHERE id = ?", template.getId()));
	}
}
