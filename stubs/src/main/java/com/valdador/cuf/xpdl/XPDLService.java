/*
 * Stand-in for the platform's service over the XPDL definitions of running processes. An
 * activity's acceptance checks are its extended attribute CHECK_ACCEPTATION, "checkVar;acceptVar"
 * pairs separated by commas.
 */
package com.valdador.cuf.xpdl;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Activity;

import com.valdador.cuf.xpdl.definition.CheckAcceptation;

import host.engine.Engine;

public class XPDLService
{
	public List<CheckAcceptation> getCheckAcceptationDefinitions(SharkTransaction t, String processId, String activityId)
			throws BaseException
	{
		List<CheckAcceptation> definitions = new ArrayList<CheckAcceptation>();
		java.util.Map<String, Object> activity = Engine.row(t, "SELECT a.activitydefinitionid, p.processdefinitionid"
				+ " FROM activities a JOIN processes p ON p.id = a.processid WHERE a.id = ?", activityId);
		if (activity == null)
		{
			return definitions;
		}
		Activity definition = Engine.definition((String) activity.get("processdefinitionid")).getActivity(
				(String) activity.get("activitydefinitionid"));
		String value = definition == null ? null : definition.getExtendedAttributes().get("CHECK_ACCEPTATION");
		if (value != null)
		{
			for (String pair : value.split(","))
			{
				String[] ids = pair.trim().split(";");
				if (ids.length == 2)
				{
					definitions.add(new CheckAcceptation(ids[0].trim(), ids[1].trim()));
				}
			}
		}
		return definitions;
	}
}
