/*
 * Stand-in for the platform's protection of a document class: which documents a user (or group)
 * sees, by a condition over the class's indexes (a row of pm_docprotections).
 */
package com.valdador.pwfl.archive;

public class DocumentProtection
{
	private Long id;

	private DocumentClass documentClass;

	private String userId;

	private Boolean isGroup;

	private String conditionType;

	private String condition;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public DocumentClass getDocumentClass()
	{
		return documentClass;
	}

	public void setDocumentClass(DocumentClass documentClass)
	{
		this.documentClass = documentClass;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public Boolean getIsGroup()
	{
		return isGroup;
	}

	public void setIsGroup(Boolean isGroup)
	{
		this.isGroup = isGroup;
	}

	public String getConditionType()
	{
		return conditionType;
	}

	public void setConditionType(String conditionType)
	{
		this.conditionType = conditionType;
	}

	public String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}
}
