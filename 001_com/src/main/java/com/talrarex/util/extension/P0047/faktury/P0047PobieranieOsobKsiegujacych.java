/*
 * Automatic workflow task that fills the "ksiegujacy" context entry with the members of the group
 * "Księgowość", joined by semicolons. It reads the activity context, sets that one entry, and
 * writes the same map back to the activity context and then to the process context. Any exception
 * is logged and added to the activity as a comment, and the closing trace line is written either
 * way.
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
 * klasa wrzuca do pola ksiegujacy liste osob zajmujacych sie ksiegowoscia
 */

public class P0047PobieranieOsobKsiegujacych {
	private static Logger log = Logger.getLogger(P0047PobieranieOsobKsiegujacych.class);

	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId)
	{
		
		log.trace("*************** faktury.P0047PobieranieOsobKsiegujacych ********");

		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		String sError = null;

		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			// Despite its name, this map is read from the activity context, and the same map is
			// later stored as the process context too.
			Map<String, Object> processContextMap = as.getActivityContext(sProcessId, sActivityId);
		
			
			List<String> lista = P0047Tools.pobierzOsobyPoGrupie("Księgowość");
			String sListaKsiegujacych = ListToString.convertListToString(lista, ";");
			processContextMap.put("ksiegujacy", sListaKsiegujacych);
			as.setActivityContext(sProcessId, sActivityId, processContextMap);
			ps.setProcessContext(sProcessId, processContextMap);
			
		}
		catch (Exception e)
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			// The comment is added only when the try block failed, so a run with no error leaves
			// no comment.
			if (sError != null)
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
		}
		
		
		log.trace("*************** faktury.P0047PobieranieOsobKsiegujacych finished ********");
	}
}
