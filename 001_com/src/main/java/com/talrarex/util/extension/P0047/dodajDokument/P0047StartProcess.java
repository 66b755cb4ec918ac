/*
 * Tool agent that prepares the context of a P0047 process. It reads the activity context, adds the
 * default company from the P0047 process data and a generated case id under id_sprawy, and writes
 * the same map back to both the activity and the process context. Errors are not thrown; they are
 * logged and their text is passed to P0047Tools.dodajKomentarzDzisiaj.
 */
package com.talrarex.util.extension.P0047.dodajDokument;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess {
	private static Logger log = Logger.getLogger(P0047StartProcess.class);
	
	
	public static void execute(AppParameter transaction,
			AppParameter s_activityid,
			AppParameter s_processid,
			AppParameter s_initiator){
		
		
        String sProcessId = (String)s_processid.the_value;
        String sActivityId = (String)s_activityid.the_value;
		
        log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId); 
        
		String sError = null;
		try{
			
	        // pobranie wyników
	        ProcessService ps = ServiceFactory.getProcessService();
	        ActivityService as = ServiceFactory.getActivityService();
	        Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
	        
	        
	        // domyślne firma
	        ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
	        String firma = pds.getProcessData("P0047", "Dodawanie dokumentu",
					"WartoscDomyslna_firma");
	        activityContextMap.put("firma", firma);
	        
	        
	        
	        

	        // Must run before the two context writes below, or id_sprawy would not be saved.
	        setID(activityContextMap);
			
	        
	        
	        // zapisanie kontekstów
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
	        // Both stores get the same map, so firma and id_sprawy reach the process as well as
	        // the activity.
	        ps.setProcessContext(sProcessId, activityContextMap);
		}catch (Exception e){
			sError = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n" + e;
			log.error(e.getMessage(),e);
		}finally{
			
			// sError is set only in the catch block, so a comment is added only after a failure.
			if(sError != null){
				// dodanie komentarza
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}
		}
	}
	

	
	/**
	 * Metoda generuje i ustawia numer ID
	 */
	private static void setID(Map<String, Object> processContextMap) {
		
		
		// generowanie liczby porządkowej
		String sRok = P0047Tools.getCurrentDate("yy");
		StringBuffer sb = new StringBuffer();
		sb.append("DE");
		sb.append(sRok);
		
		// The prefix "DE" plus the two year digits goes to generateNextValue with 6; if sRok is
		// "30" and it returns "000042", id_sprawy becomes "DE30000042".
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		
		// ustawianie ID
		StringBuffer sbId = new StringBuffer();
		sbId.append("DE");
		sbId.append(sRok);
		sbId.append(sNumer);
		String sId = sbId.toString() ;
		processContextMap.put("id_sprawy", sId);
	
	}





}
