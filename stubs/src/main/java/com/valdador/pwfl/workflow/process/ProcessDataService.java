/*
 * Stand-in for the platform's process data settings (pm_process_data): a value by package, group
 * (the setting's name) and key.
 */
package com.valdador.pwfl.workflow.process;

import java.util.Map;

import host.engine.Engine;

public class ProcessDataService
{
	/** @return the value, or null when there is no such setting */
	public String getProcessData(final String packageId, final String group, final String key)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT datavalue FROM pm_process_data"
				+ " WHERE packageid = ? AND groupname = ? AND datakey = ?", packageId, group, key));
		return row == null ? null : (String) row.get("datavalue");
	}
}
