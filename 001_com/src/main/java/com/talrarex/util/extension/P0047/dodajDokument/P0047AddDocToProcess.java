/*
 * Tool agent that moves the documents of the current activity to a parent process whose id is
 * stored under procId in the activity context. Each non-null document first has its class actions
 * run for CHANGE_PROCESS_DATA with the current process and activity, then is attached to the
 * parent process as admin. Any exception is logged and thrown again to the caller.
 */
package com.talrarex.util.extension.P0047.dodajDokument;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047AddDocToProcess {

    private static Logger log = Logger.getLogger(P0047AddDocToProcess.class);

    public static void execute(AppParameter transaction,
                               AppParameter s_activityid,
                               AppParameter s_processid,
                               AppParameter s_docIds){


        String processId = (String) s_processid.the_value;
        String act_id = (String) s_activityid.the_value;

        try{
            // pobranie wyników
            ActivityService as = ServiceFactory.getActivityService();
            Map<String, Object> activityContextMap = as.getActivityContext(processId, act_id);
            String proc_id_matka = (String) activityContextMap.get("procId");


            DocumentFinder df = FinderFactory.getDocumentFinder();
            // Only the documentClass property is requested with each document; a null list is just
            // logged and nothing is attached.
            List<WfDocument> documents =df.getDocumentsFromActivity(processId,act_id, new String[]{"documentClass"});

            if(documents!=null)
            {
                log.debug("dodawanie dokumentow do: " + proc_id_matka + ", z: " + processId);
                DocumentService ds = ServiceFactory.getDocumentService();
                for(WfDocument i: documents){
                    if(i!=null)
                    {
                        log.debug("dodawanie dokumentu fileid: "+ i.getId());

                        ServiceFactory.getDocumentClassActionService().executeProcessActions(i,DocumentEventTypes.CHANGE_PROCESS_DATA,processId,act_id);

                        ds.attachDocumentToProcess(i, "admin", proc_id_matka, null);
                    }
                }
            }else{
                log.debug("documents == null");
            }

        }catch (Exception e) {
            log.error(e.getMessage(), e);
            // Rethrown after logging so the caller sees the failure rather than a normal return.
            throw e;
        }


    }
}
