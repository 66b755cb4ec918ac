/*
 * Prepares a new access-request process. The initiator login is copied into the requester fields,
 * together with the name returned by getRealNameLastFirst, and a request number is generated. The
 * changed map is written back to both the activity context and the process context. On failure the
 * error is logged and added as a comment for the activity.
 */
package com.talrarex.util.extension.P0047.umowyWniosek;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
 * Automatyczny tool "P0047StartProcess"
 * 
 * Ustawia odpowiednie parametry procesu startowego w zależności od tego przez kogo
 * zastal zainicjowany.
 */
public class P0047StartProcess
{
	private static Logger log = Logger.getLogger(P0047StartProcess.class);

	public static void execute(AppParameter s_processid, AppParameter s_activityid, AppParameter transaction) throws ClassNotFoundException 
	{
		String sProcessId = (String)s_processid.the_value;
	    String sActivityId = (String)s_activityid.the_value;
	    
	    log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
	    
		String sError = null;
		try {
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			String initiator = (String) activityContextMap.get("Initiator");
			
			activityContextMap.put("wnioskujacy_o_dostep___login", initiator);
			activityContextMap.put("wnioskujacy_o_dostep", P0047Tools.getRealNameLastFirst(initiator));
			
			setID(activityContextMap);
			
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		} catch(Exception e) {
			sError = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n"+e;
			log.error(e.getMessage(), e);
			// The return does not skip the finally block, so the comment is still added before
			// leaving.
			return;
		} finally {
			if(sError != null) {
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError );
			}
		}
	}

	/**
	 * Builds nr_wniosku as "UW" + the year text from getCurrentDate("yy") + the value from
	 * generateNextValue, which receives the same "UW"+year text as its first argument and 6 as its
	 * second; for year text YY and returned value N the id is "UWYYN".
	 */
	private static void setID(Map<String, Object> processContextMap)
	{
		String sRok = P0047Tools.getCurrentDate("yy");
		StringBuffer sb = new StringBuffer();
		sb.append("UW");
		sb.append(sRok);
		String sNumer = P0047Tools.generateNextValue(sb.toString(),6);
		
		StringBuffer sbId = new StringBuffer();
		sbId.append("UW");
		sbId.append(sRok);
		sbId.append(sNumer);
		String sId = sbId.toString();
		
		processContextMap.put("nr_wniosku", sId);
	}
	
}
