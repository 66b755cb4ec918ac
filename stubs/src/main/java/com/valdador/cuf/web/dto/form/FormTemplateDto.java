/*
 * Stand-in for the platform's form template as JSON: its grids, with the rest of its content kept
 * as read (KeptContent), so that a template read and written back changes only what was set.
 */
package com.valdador.cuf.web.dto.form;

import java.util.List;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(KeptContent.Factory.class)
public class FormTemplateDto extends KeptContent
{
	private List<FormTemplateGridDto> grids;

	public List<FormTemplateGridDto> getGrids()
	{
		return grids;
	}
}
