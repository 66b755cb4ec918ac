/*
 * Automatic workflow task that runs one of two P0047Weryfikacja checks on the activity context,
 * chosen by the "rodzaj_faktury" entry. It then fills an empty "ksiegujacy" entry with the
 * semicolon-joined members of "Księgowość Instytuty". The map, with any changes the check made to
 * it, is saved to the activity context and then to the process context. Any exception is logged
 * and added to the activity as a comment, and it skips the saves that had not run yet.
 */
package com.talrarex.util.extension.P0047.faktury;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Klasa weryfikuje fakture lub przedplate (zaleznie od rodzaju faktury)
 * i uzupelnia liste ksiegujacych, jesli jest pusta
 */

public class P0047WeryfikacjaInstytuty {
	private static Logger log = Logger.getLogger(P0047WeryfikacjaInstytuty.class);

	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId)
	{
		log.trace("*************** P0047WeryfikacjaInstytuty ********");

		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		String sError = null;

        try {
        	ProcessService ps = ServiceFactory.getProcessService();
        	ActivityService as = ServiceFactory.getActivityService();
            Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);


            String sRodzajFaktury = (String) activityContextMap.get("rodzaj_faktury");
            // Only the exact text "Faktura pro-forma" selects weryfikacjaPrzedplaty. Any other
            // value, including one that differs only in case, goes to weryfikacjaFaktury. Both
            // calls get true as their last argument. A missing entry makes equals throw, which
            // ends in the error comment.
            if (sRodzajFaktury.equals("Faktura pro-forma"))
            	P0047Weryfikacja.weryfikacjaPrzedplaty(activityContextMap, sActivityId,true);
            else
            	P0047Weryfikacja.weryfikacjaFaktury(activityContextMap, sActivityId,true);

            //jesli lista ksiegujacych jest pusta - pobranie osob z grupy
    		String sListaKsiegujacych = (String) activityContextMap.get("ksiegujacy");
    		// Only an empty string starts the group lookup, so a list already set earlier is kept.
    		// A missing entry throws here and is reported through the catch block.
    		if (sListaKsiegujacych.equals("")) {
    			List<String> lista = P0047Tools.pobierzOsobyPoGrupie("Księgowość Instytuty");
            	sListaKsiegujacych = ListToString.convertListToString(lista, ";");
            	activityContextMap.put("ksiegujacy", sListaKsiegujacych);
    		}
            as.setActivityContext(sProcessId, sActivityId, activityContextMap);

            ps.setProcessContext(sProcessId, activityContextMap);

            log.debug("status procesu zmieniony");
        } catch (Exception e)
        {
        	sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
        	log.error(e.getMessage(), e);
        }
        finally
        {
			if (sError != null)
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
        }

        log.trace("***************  finished ********");

	}
}
