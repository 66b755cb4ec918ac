/*
 * Stand-in for the platform's service of roles (pm_roles).
 */
package com.valdador.pwfl.administration.structure;

import java.util.Map;

import host.engine.Engine;

public class RoleService
{
	/**
	 * The role of that id, of the package or of none.
	 *
	 * @param activityDefId the activity asking (roles are not scoped by it)
	 * @return the role, or null
	 */
	public Role getRole(final String packageId, String activityDefId, final String roleId)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT id, roleid FROM pm_roles WHERE roleid = ?"
				+ " AND (packageid IS NULL OR packageid = ?) ORDER BY packageid DESC", roleId, packageId));
		return row == null ? null : new Role(((Number) row.get("id")).longValue(), (String) row.get("roleid"));
	}
}
