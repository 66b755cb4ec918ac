/*
 * Stand-in for the platform's helpers over the engine's objects (called members only).
 */
package com.talrarex.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

import host.engine.Engine;

public class SharkFunctions
{
	private static final Logger log = Logger.getLogger(SharkFunctions.class);

	/** @return the process, or null */
	public static WfProcess getWfProcess(SharkTransaction st, String processId) throws BaseException
	{
		return Engine.getProcess(st, processId);
	}

	/** @return the activity, or null */
	public static WfActivity getWfActivity(SharkTransaction st, String processId, String activityId) throws BaseException
	{
		return Engine.getActivity(st, processId, activityId);
	}

	/** The activity, for a client connected through the execution administration. */
	public static WfActivity GetWfActivity(SharkTransaction st, ExecutionAdministration ea, String processId,
			String activityId) throws BaseException
	{
		return Engine.requireActivity(st, processId, activityId);
	}

	public static Set<WfActivity> getRunningActivitiesForProcess(SharkTransaction st, String processId) throws BaseException
	{
		return new LinkedHashSet<WfActivity>(Engine.activities(st, processId, "open"));
	}

	/** Ends the transaction: what was not committed is rolled back. */
	public static void ClearSharkTransaction(SharkTransaction st)
	{
		try
		{
			st.release();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/** The process, for a client connected through the execution administration. */
	public static WfProcess GetWfProcess(SharkTransaction st, ExecutionAdministration ea, String processId)
			throws BaseException
	{
		return Engine.requireProcess(st, processId);
	}

	public static Map<String, Object> GetProcessContext(SharkTransaction st, WfProcess process) throws BaseException
	{
		return process.process_context(st);
	}

	public static XpdlPackageManager getPackageManager()
	{
		return XpdlPackageManager.getInstance();
	}
}
