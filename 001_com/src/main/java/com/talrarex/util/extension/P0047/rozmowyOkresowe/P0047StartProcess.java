/*
 * Workflow tool-agent step run at process start. It reads the activity context, normalises the
 * process type, records the initiator as the HR person and the stage as "start", assigns a sheet
 * id, and saves the map as both activity and process context. Any exception skips the save, and
 * the error text is passed to P0047Tools.dodajKomentarzDzisiaj as a comment.
 */
package com.talrarex.util.extension.P0047.rozmowyOkresowe;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess {
    private static Logger log = Logger.getLogger(P0047StartProcess.class);

    public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)
    {
        
        String sProcessId = (String) s_processid.the_value;
        String sActivityId = (String) s_activityid.the_value;
        
        log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId);
        
        String sError = null;
        
        try
        {
            ProcessService ps = ServiceFactory.getProcessService();
            ActivityService as = ServiceFactory.getActivityService();
                        
            Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
      
            // The initiator is copied into hr_osoba below as given, including null if the key is
            // absent.
            String sInitiator = (String)activityContextMap.get("Initiator");
            
            String typProcesu = (String)activityContextMap.get("typ_procesu");
            // The comparison ignores case, so "auto" is kept as written, while any other value,
            // including an empty one, becomes "MANUAL". A missing key gives null and a
            // NullPointerException, which the catch below handles.
            if(!typProcesu.equalsIgnoreCase("AUTO")){
            	typProcesu = "MANUAL";
            }
            
            activityContextMap.put("typ_procesu", typProcesu);
            activityContextMap.put("hr_osoba",sInitiator);
            activityContextMap.put("poprzedni_etap","start");
            
            // The id is "RO", the two-digit year and the value generateNextValue returns for that
            // prefix and 6, stored as "id_arkusza".
            setID(activityContextMap);
            
			// The same map is written to both, so every key set above also reaches the process
			// context.
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);

        } catch (Exception e)
        {
            sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
            log.error(e.getMessage(),e);
        }
        finally
        {
            if (sError != null)
            {
                P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
            }
        }
    }
    private static void setID(Map<String, Object> processContextMap) {
        String sRok = P0047Tools.getCurrentDate("yy");
        StringBuffer sb = new StringBuffer();
        sb.append("RO");
        sb.append(sRok);
        String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
        
        StringBuffer sbId = new StringBuffer();
        sbId.append("RO");
        sbId.append(sRok);
        sbId.append(sNumer);
        
        String sId = sbId.toString();
        processContextMap.put("id_arkusza",sId);
         
    }

}
