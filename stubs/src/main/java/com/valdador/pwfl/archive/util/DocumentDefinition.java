/*
 * Stand-in for the platform's definition of a document to archive: class, file, indexes (by id)
 * and, optionally, the process and activity to attach it to.
 */
package com.valdador.pwfl.archive.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DocumentDefinition
{
	private Long documentClassId;

	private String fileName;

	private InputStream inputStream;

	private String description;

	private String userName;

	private String processId;

	private String activityId;

	private boolean saveAsNewVersion;

	private Map<Long, Object> indexes = new HashMap<Long, Object>();

	public Long getDocumentClassId()
	{
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId)
	{
		this.documentClassId = documentClassId;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getProcessId()
	{
		return processId;
	}

	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	public void setSaveAsNewVersion(boolean saveAsNewVersion)
	{
		this.saveAsNewVersion = saveAsNewVersion;
	}

	/** index id -> value */
	public Map<Long, Object> getIndexes()
	{
		return indexes;
	}

	public void setIndexes(Map<Long, Object> indexes)
	{
		this.indexes = indexes;
	}
}
