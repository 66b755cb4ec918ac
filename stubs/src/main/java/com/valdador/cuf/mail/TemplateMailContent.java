/*
 * Stand-in for the platform's mail made from a template: subject, template path and the variables
 * whose @key@ markers are filled in.
 */
package com.valdador.cuf.mail;

import java.util.HashMap;
import java.util.Map;

public class TemplateMailContent
{
	private String subject;

	private String templatePath;

	private Map<String, ?> variables = new HashMap<String, Object>();

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getTemplatePath()
	{
		return templatePath;
	}

	public void setTemplatePath(String templatePath)
	{
		this.templatePath = templatePath;
	}

	public Map<String, ?> getVariables()
	{
		return variables;
	}

	public void setVariables(Map<String, ?> variables)
	{
		this.variables = variables;
	}
}
