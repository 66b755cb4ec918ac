/*
 * Stand-in for the platform's form template as JSON (its grids).
 */
package com.valdador.cuf.web.dto.form;

import java.util.List;

public class FormTemplateDto
{
	private List<FormTemplateGridDto> grids;

	public List<FormTemplateGridDto> getGrids()
	{
		return grids;
	}

	public void setGrids(List<FormTemplateGridDto> grids)
	{
		this.grids = grids;
	}
}
