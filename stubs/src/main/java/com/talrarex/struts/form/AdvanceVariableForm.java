/*
 * Stand-in for the platform's form of one variable of the advanced search: its id (name), label
 * (viewname), the criterion's values (value: from, value2: to), whether it is shown (active "on")
 * and compared without regard to case (upperCase "on").
 */
package com.talrarex.struts.form;

public class AdvanceVariableForm
{
	private String name;

	private String viewname;

	private String value;

	private String value2;

	private String active;

	private String upperCase;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getViewname()
	{
		return viewname;
	}

	public void setViewname(String viewname)
	{
		this.viewname = viewname;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue2()
	{
		return value2;
	}

	public void setValue2(String value2)
	{
		this.value2 = value2;
	}

	public String getActive()
	{
		return active;
	}

	public void setActive(String active)
	{
		this.active = active;
	}

	public String getUpperCase()
	{
		return upperCase;
	}

	public void setUpperCase(String upperCase)
	{
		this.upperCase = upperCase;
	}
}
