/*
 * Fills the context of a new leave request from its initiator. The initiator is stored as both the
 * person entering the request and the person requesting leave, with real name, employee number and
 * supervisor login. The first matching row of the leave-balance lookup supplies remaining days,
 * used days and company. A request number prefixed "UE" is generated, and the map is saved to the
 * activity context and then to the process context. Errors are logged and added as an activity
 * comment.
 */
package com.talrarex.util.extension.P0047.urlopy;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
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
	   
	public static void execute(AppParameter transaction, AppParameter s_processid, AppParameter s_activityid) 
	{
		String sProcessId = (String)s_processid.the_value;
	    String sActivityId = (String)s_activityid.the_value;
	    String sError = null;
	    
	    log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
	    
	    try 
	    {
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
	
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			String initiator = (String) activityContextMap.get("Initiator");
			

			// The lookup uses the real name, not the login, and matches by substring, so only the
			// first returned row is used below.
			ArrayList<HashMap<String, String>> list = P0047PobierzDniUrlopu.pobierzDniUrlopu(P0047Tools.getRealName(initiator));
			
			// With no rows the three leave keys are left unset and the rest of the setup still
			// runs.
			if(list != null && list.size() > 0)
			{
				// Long.valueOf throws on a null or non-numeric do_wykorzystania, and a null firma
				// fails at trim; either case ends in the catch and this method saves nothing.
				activityContextMap.put("dni_urlopu_do_wykorzystania", Long.valueOf(list.get(0).get("do_wykorzystania")));
				activityContextMap.put("dni_urlopu_wykorzystane", list.get(0).get("jakie_dni"));
				
				String sPrzedsiebiorstwo = list.get(0).get("firma");
				sPrzedsiebiorstwo = sPrzedsiebiorstwo.trim();
				activityContextMap.put("przedsiebiorstwo", sPrzedsiebiorstwo);				
			}
			
			
		
			activityContextMap.put("osoba_wprowadzajaca_wniosek_login", initiator);
			activityContextMap.put("osoba_wprowadzajaca_wniosek", P0047Tools.getRealName(initiator));
			activityContextMap.put("osoba_wnioskujaca_o_urlop_login", initiator);
			activityContextMap.put("osoba_wnioskujaca_o_urlop", P0047Tools.getRealName(initiator));
			activityContextMap.put("numer_sluzbowy_pracownika", P0047Tools.getUserNumber(initiator));
			
			String sAkceptujacy = P0047Tools.pobierzPrzelozonego(initiator);
			activityContextMap.put("akceptujacy_login", sAkceptujacy);
			
			setID(activityContextMap);
			
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
	    } 
	    catch(Exception e) 
	    {
			sError = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n"+e;
			log.error(e.getMessage(), e);
			// finally still runs after this return and adds the comment.
			return;
		} 
	    finally 
		{
			if(sError != null) 
			{
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError );
			}
		}
	}
	
	private static void setID(Map<String, Object> processContextMap) 
	{
		String sRok = P0047Tools.getCurrentDate("yy");
		StringBuffer sb = new StringBuffer();
		sb.append("UE");
		sb.append(sRok);
		String sNumer = P0047Tools.generateNextValue(sb.toString(),6);
		
		StringBuffer sbId = new StringBuffer();
		sbId.append("UE");
		sbId.append(sRok);
		sbId.append(sNumer);
		String sId = sbId.toString();
		
		processContextMap.put("numer_wniosku", sId);
	}
	
	
}
