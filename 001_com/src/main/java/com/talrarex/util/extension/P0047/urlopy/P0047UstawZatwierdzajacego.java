package com.talrarex.util.extension.P0047.urlopy;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
 * Automatyczny tool - ustawia zatwierdzajacego w zależności od firmy
 */
public class P0047UstawZatwierdzajacego 
{
	private static Logger log = Logger.getLogger(P0047UstawZatwierdzajacego.class);
	
    /**
     * Reads the company from the process context, not the activity context.
     */
    public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)
    {
    	String sProcessId = (String)s_processid.the_value;
    	
		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			Map<String, Object> contextMap = ps.getProcessContext(sProcessId);
		
			String sZatwierdzajacy = "";
			
			String sPrzedsiebiorstwo = (String) contextMap.get("przedsiebiorstwo");			
			log.debug("przedsiebiorstwo: " + sPrzedsiebiorstwo);
			// A null company throws here; the error is logged and left as a comment of the task, and
			// no approver is set. The two listed companies go to the laboratory approver role, and
			// any other name, empty included, goes to the institute role.
			if(sPrzedsiebiorstwo.equals("Laboratorium Kosmetyczne") || sPrzedsiebiorstwo.equals("Przykladowa Spolka"))
			{
				sZatwierdzajacy = P0047Tools.getUsersForRole("ie_wniosek_urlopowy", "wniosek_urlopowy", "zatwierdzajacy_urlop_laboratorium");	
			}
			else
			{
				sZatwierdzajacy = P0047Tools.getUsersForRole("ie_wniosek_urlopowy", "wniosek_urlopowy", "zatwierdzajacy_urlop_instytut");
			}
			
			contextMap.put("zatwierdzajacy_login", sZatwierdzajacy);
							
			ps.setProcessContext(sProcessId, contextMap);
		}
		catch(Exception e)
		{
	    	log.error( e.getMessage(), e );
	    	P0047Tools.dodajKomentarzDzisiaj(sProcessId, (String)s_activityid.the_value, "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n" + e);
		}	    
    	
    }
}
