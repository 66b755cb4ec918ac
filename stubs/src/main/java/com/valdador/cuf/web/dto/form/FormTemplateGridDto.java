/*
 * Stand-in for the platform's grid of a form template (as JSON: its title).
 */
package com.valdador.cuf.web.dto.form;

public class FormTemplateGridDto
{
	private String title;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
