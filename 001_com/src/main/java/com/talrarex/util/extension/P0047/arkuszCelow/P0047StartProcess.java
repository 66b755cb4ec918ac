/*
 * Prepares the context of a newly started goal-sheet process. It reads the activity context and
 * fills in the process type, the initiator as supervisor with real name and organisational unit,
 * and a generated sheet number, then writes the same map back to both the activity and the process
 * context. Any failure is logged and recorded as a comment dated today through P0047Tools.
 */
package com.talrarex.util.extension.P0047.arkuszCelow;

import com.talrarex.util.UsersManagement;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess
{
    private static Logger log = Logger.getLogger(P0047StartProcess.class);

    public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)
    {
        String sProcessId = (String)s_processid.the_value;
        String sActivityId = (String)s_activityid.the_value;
        log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
        String sError = null;
        try
        {
            ProcessService ps = ServiceFactory.getProcessService();
            ActivityService as = ServiceFactory.getActivityService();
            Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

            String sInitiator = (String)activityContextMap.get("Initiator");
            String typProcesu = (String)activityContextMap.get("typ_procesu");
            // Any value other than AUTO, in any letter case, becomes MANUAL: "auto" stays "auto",
            // while "semi" becomes "MANUAL". A missing typ_procesu throws and lands in the catch.
            if( !typProcesu.equalsIgnoreCase("AUTO") ) typProcesu = "MANUAL";

            activityContextMap.put("typ_procesu", typProcesu);

            activityContextMap.put("przelozony", sInitiator);
            activityContextMap.put("nazwisko_i_imie_przelozonego", P0047Tools.getRealName(sInitiator));

            UsersManagement um = new UsersManagement();
            ArrayList<String> ous = um.getUserOUs(sInitiator);
            // Only the first organisational unit is stored; a null list leaves jo_uzytkownika
            // unset, while an empty list throws.
            if( ous!= null) activityContextMap.put("jo_uzytkownika", ous.get(0));

            setID(activityContextMap);

            as.setActivityContext(sProcessId, sActivityId, activityContextMap);
            // The same map, already holding the activity context plus the new keys, is written to
            // the process context as well.
            ps.setProcessContext(sProcessId, activityContextMap);
        }
        catch(Exception e)
        {
            sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n"+e;
            log.error(e.getMessage(), e);
        }
        finally
        {
            if(sError!=null) P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
        }
    }

    /**
     * Builds id_arkusza as "CE", then the two-digit year, then the value P0047Tools generates for
     * the key "CE" plus that year, with 6 passed as its second argument.
     */
    private static void setID(Map<String, Object> processContextMap)
    {
        String sRok = P0047Tools.getCurrentDate("yy");

        StringBuffer sb = new StringBuffer();
        sb.append("CE");
        sb.append(sRok);

        String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);

        StringBuffer sbId = new StringBuffer();
        sbId.append("CE");
        sbId.append(sRok);
        sbId.append(sNumer);

        String sId = sbId.toString();

        processContextMap.put("id_arkusza", sId);
    }
}
