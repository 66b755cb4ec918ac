/*
 * Automatic workflow task that chooses who registers the document and gives it a new document id.
 * If no documents are attached to the activity, "osoba_rejestrujaca" gets the value of the
 * "Initiator" context entry. Otherwise it gets the semicolon-joined members of the group
 * "Wprowadzający". setID then adds "id_dokumentu", and the map is saved to the activity context
 * and then to the process context. Failures are logged and recorded as a comment on the activity.
 */
package com.talrarex.util.extension.P0047.faktury;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047RozpoczecieProcesu
{
	private static Logger log = Logger.getLogger(P0047RozpoczecieProcesu.class);

	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId)
	{
		log.trace("*************** faktury.P0039PreprocessData ********");

		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		String sError = null;

		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

			//pobranie dokumentow w zadaniu
			DocumentFinder df = FinderFactory.getDocumentFinder();
			List<WfDocument> podlaczone_dokumenty = df.getDocumentsFromActivity(sProcessId, sActivityId);
			//pobranie initiatora
			String initiator=(String)activityContextMap.get("Initiator");

			//jesli zadnych dokumentów nie podpieto - osoba rejestrująca dostaje ten, kto zainicjował proces
			if(podlaczone_dokumenty.isEmpty()){
				activityContextMap.put("osoba_rejestrujaca", initiator);
			}
			//jesli dokument został podpięty to do osoby rejestrującej idzie lista wprowadzających
			else{
	    		List<String> lista = P0047Tools.pobierzOsobyPoGrupie("Wprowadzający");
	    		String sListaSekretariat = ListToString.convertListToString(lista, ";");
	    		activityContextMap.put("osoba_rejestrujaca", sListaSekretariat);
			}
			// setID has to run before the two saves so that id_dokumentu is part of the stored
			// context.
			setID(activityContextMap);
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		}
		catch (Exception e)
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			if (sError != null)
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
		}

		log.trace("*************** faktury.P0039PreprocessData finished ********");
	}

	/**
	 * Nadanie identyfikatora dokumentu: FE + rok (yy) + kolejny numer
	 */
	protected static void setID(Map<String, Object> processContextMap)
	{
		String sRok = P0047Tools.getCurrentDate("yy");

		StringBuffer sb = new StringBuffer();
		sb.append("FE");
		sb.append(sRok);
		// The text FE plus the two-digit year is passed to generateNextValue together with 6. The
		// returned value is appended after that same prefix, so the id is FE, then the year
		// digits, then the generated part.
		String sNumer = P0047Tools.generateNextValue((sb.toString()), 6);

		StringBuffer sbId = new StringBuffer();
		sbId.append("FE");
		sbId.append(sRok);
		sbId.append(sNumer);

		String sId = sbId.toString();

		// Despite the parameter name, this is the activity context map passed in from execute.
		processContextMap.put("id_dokumentu", sId);
	}
}
