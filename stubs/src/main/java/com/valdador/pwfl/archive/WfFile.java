/*
 * Stand-in for the platform's file of an archived document (a row of pm_files).
 */
package com.valdador.pwfl.archive;

import java.util.Date;

public class WfFile
{
	private final Long id;

	private final Date fileDate;

	public WfFile(Long id, String fileName, Date fileDate)
	{
		this.id = id;
		this.fileDate = fileDate;
	}

	public Long getId()
	{
		return id;
	}

	public Date getFileDate()
	{
		return fileDate;
	}
}
