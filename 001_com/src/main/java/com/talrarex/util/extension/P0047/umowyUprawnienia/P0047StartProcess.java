/*
 * Workflow tool run when a contract process starts: it takes the initiator login from the activity
 * context and stores it, with its display name from P0047Tools, as the person responsible for the
 * contract. It also assigns the process a generated identifier. The updated map is written to both
 * the activity and the process context, and any exception is logged and added to the process as a
 * comment.
 */
package com.talrarex.util.extension.P0047.umowyUprawnienia;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * 
 * 
 * Automat ustawia odpowiedzialnego za umowe oraz identyfikator procesu
 *
 */

public class P0047StartProcess {


	private static Logger log = Logger.getLogger(P0047StartProcess.class);
	
	public static void execute(
			AppParameter	s_processid,
			AppParameter	s_activityid, 
			AppParameter	transaction )
	{
		final String sProcessId  = (String) s_processid.the_value;
		final String sActivityId = (String) s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		String sError = null;
		
		try 
		{			
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();

			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

			String initiator = (String)activityContextMap.get("Initiator");
			activityContextMap.put("odpowiedzialny_za_umowe_login", initiator);
			//initiator jako string 
			activityContextMap.put("odpowiedzialny_za_umowe", P0047Tools.getRealNameLastFirst(initiator));
			setID(activityContextMap);
			
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		}		
		catch (Exception e) 
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(),e);
			// The finally block still runs after this return, so the error comment is written.
			return;
		}
		finally
		{
			if (sError!=null)
			{									
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}			
		}
	}
	
	/**
	 * Ustawia ID w formacie UZRRXXXXXX, gdzie RR=rrok, XXXXXX=numer increment
	 * @param processContextMap
	 */
	private static void setID(Map<String, Object> processContextMap)
	{
		// Builds the prefix UZ plus the two-digit year, which is also passed as the key to
		// P0047Tools.generateNextValue with width 6; the id is that prefix followed by the
		// returned number.
		String sRok = P0047Tools.getCurrentDate("yy");

		StringBuffer sb = new StringBuffer();
		sb.append("UZ");
		sb.append(sRok);
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		
		
		
		StringBuffer sbId = new StringBuffer();
		sbId.append("UZ");
		sbId.append(sRok);
		sbId.append(sNumer);
		
		String sId = sbId.toString();
		
		// Stored as "identyfikator"; execute then writes it to both contexts together with the
		// responsible person.
		processContextMap.put("identyfikator", sId);
	}
}
