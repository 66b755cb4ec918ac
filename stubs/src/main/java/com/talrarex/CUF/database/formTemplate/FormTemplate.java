/*
 * Stand-in for the platform's saved form template (a row of pm_form_templates): the form's data
 * as JSON, in data and in blobData.
 */
package com.talrarex.CUF.database.formTemplate;

import java.sql.Blob;

public class FormTemplate
{
	private Long id;

	private String userId;

	private String processDefId;

	private String activityDefId;

	private String templateName;

	private String category;

	private Integer version;

	private Boolean isDefault;

	private String data;

	private Blob blobData;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getProcessDefId()
	{
		return processDefId;
	}

	public void setProcessDefId(String processDefId)
	{
		this.processDefId = processDefId;
	}

	public String getActivityDefId()
	{
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId)
	{
		this.activityDefId = activityDefId;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	public Boolean getDefault()
	{
		return isDefault;
	}

	public void setDefault(Boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public Blob getBlobData()
	{
		return blobData;
	}

	public void setBlobData(Blob blobData)
	{
		this.blobData = blobData;
	}
}
