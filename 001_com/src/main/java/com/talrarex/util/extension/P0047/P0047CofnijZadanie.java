/*
 * Takes the process id and activity id as String values from the_value of two workflow
 * AppParameter arguments. It reads the activity's context map, writes it back to the same
 * activity, and then sets the process context from that same map, so process variables take the
 * activity's values. Any failure is logged and rethrown as a new Exception whose message joins a
 * fixed Polish error text with the original exception's text.
 */
package com.talrarex.util.extension.P0047;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047CofnijZadanie
{
	private static Logger log = Logger.getLogger(P0047CofnijZadanie.class);
	
	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId) throws Exception
	{
		log.trace("*************** P0047CofnijZadanie ********");
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		String sError = null;
		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			// The same map instance is passed to both setters below, so the activity context and
			// the process context receive identical entries.
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
			log.debug("zadanie wykonane pomyslnie");
		}
		catch (Exception e)
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(),e);
			// The original exception is not chained, so only its toString text inside the message
			// reaches the caller.
			throw new Exception(sError);
		}
		
			log.trace("***************  finished ********");
		}
		
}
