/*
 * Stand-in for the platform's document template (pm_doctemplates), as DBManagement reads it.
 */
package com.talrarex.database;

public class DocumentTemplateTable
{
	private final String templatePath;

	public DocumentTemplateTable(String name, String templatePath)
	{
		this.templatePath = templatePath;
	}

	public String getTemplatePath()
	{
		return templatePath;
	}
}
