/*
 * Stand-in for the platform's grid of a form template (as JSON: its title), with the rest of its
 * content (columns ...) kept as read (KeptContent).
 */
package com.valdador.cuf.web.dto.form;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(KeptContent.Factory.class)
public class FormTemplateGridDto extends KeptContent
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
