/*
 * Stand-in for the platform's role (a row of pm_roles).
 */
package com.valdador.pwfl.administration.structure;

public class Role
{
	private final Long id;

	public Role(Long id, String roleId)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}
}
