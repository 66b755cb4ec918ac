/*
 * Runs as an automatic workflow step. It reads the activity context, adds the initiator's login,
 * display name and email, and assigns a new request number. It then writes the same map back to
 * both the activity and the process context. Any exception is logged and added as a comment on the
 * activity rather than rethrown.
 */
package com.talrarex.util.extension.P0047.helpdesk;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess 
{
	private static Logger log = Logger.getLogger(P0047StartProcess.class);
	
	public static void execute(
			AppParameter s_processid, AppParameter s_activityid, AppParameter transaction
			)
	{
		String sProcessId 	= (String)s_processid.the_value;
		String sActivityId 	= (String)s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		String sError = null;
		
		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as  = ServiceFactory.getActivityService();
			
			Map<String, Object> activityContextMap 	= as.getActivityContext(sProcessId, sActivityId);
			
			// All three derived fields below come from this Initiator value.
			String initiator 			= (String)activityContextMap.get("Initiator");
			activityContextMap.put("zglaszajacy_login",	initiator);
			activityContextMap.put("zglaszajacy",		P0047Tools.getRealNameLastFirst(initiator));
			activityContextMap.put("mail_zglaszajacego",P0047Tools.getUserEmail(initiator));
			
			// This must run before the writes below, so that nr_zgloszenia is saved with the rest
			// of the context.
			setID(activityContextMap);
			
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			// The enriched activity map is also stored as the process context, so both hold the
			// same values.
			ps.setProcessContext(sProcessId, activityContextMap);
			
		}
		catch(Exception e)
		{
			sError  = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n";
			sError += e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			if(sError != null)
			{
				// This runs only when the try block failed. The comment holds the fixed message
				// followed by the exception's text.
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}
		}
	}
	
	/**
	 * Ustawienie numeru zgloszenia
	 * sposob zapisu: HE<rok><numer>
	 * np.: HE17000001
	 * @param processContextMap
	 */
	private static void setID(Map<String, Object> processContextMap)
	{
		String sRok 	= P0047Tools.getCurrentDate("yy"); //rok
		StringBuffer sb = new StringBuffer();
		sb.append("HE"); //prefix
		sb.append(sRok);
		// The sequence key is the prefix itself (HE plus the two-digit year), so each year is
		// counted under its own key. The number returned is appended after that same prefix below.
		String sNumer	= P0047Tools.generateNextValue(sb.toString(), 6);
		
		// A new buffer rebuilds the prefix because the old one served only as the sequence key.
		// The final id is the prefix followed by sNumer.
		sb = new StringBuffer();
		sb.append("HE"); //prefix
		sb.append(sRok);
		sb.append(sNumer);
		
		String sId = sb.toString();
		
		processContextMap.put("nr_zgloszenia", 	sId);
		
	}

}
