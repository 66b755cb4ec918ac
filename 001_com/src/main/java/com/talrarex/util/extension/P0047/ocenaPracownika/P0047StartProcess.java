/*
 * Prepares a newly started assessment process. It reads the activity context, normalises
 * "typ_procesu", records the initiator as "hr_osoba", assigns a questionnaire id and writes the
 * map back as activity and process context. Failures are logged and attached to the activity as a
 * dated comment instead of being thrown.
 */
package com.talrarex.util.extension.P0047.ocenaPracownika;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess {

	private static Logger log = Logger.getLogger(P0047StartProcess.class);

	public static void execute(AppParameter transaction,
			AppParameter s_activityid, AppParameter s_processid) {

		String sProcessId = (String) s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;
		String sError = null;
		
		log.info("P0047StartProcess - processid: " + sProcessId
				+ ", activityid: " + sActivityId);
		try {
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> activityContextMap = as.getActivityContext(
					sProcessId, sActivityId);
			String sInitiator = (String) activityContextMap.get("Initiator");
			String typProcesu = (String) activityContextMap.get("typ_procesu");
			// Any value other than AUTO, in any letter case, becomes MANUAL, while an accepted
			// value is kept as written, so "auto" stays "auto". A missing typ_procesu throws a
			// NullPointerException and ends in the catch.
			if (!typProcesu.equalsIgnoreCase("AUTO")) {
				typProcesu = "MANUAL";
			}
			activityContextMap.put("typ_procesu", typProcesu);
			// The initiator read from the context is stored unchanged, so a missing "Initiator"
			// leaves "hr_osoba" null.
			activityContextMap.put("hr_osoba",sInitiator);

			setID(activityContextMap);

			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		} catch (Exception e) {
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n"
					+ e;
			log.error(e.getMessage(), e);

		} finally {
			if (sError != null) {
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId,
						sError);
			}
		}
	}

	/**
	 * Same scheme as in P0047GetData: "KE", then the two-digit year, then the value
	 * generateNextValue returns for that prefix with the argument 6.
	 */
	private static void setID(Map<String, Object> processContextMap) {

		StringBuffer sb;
		String sRok = P0047Tools.getCurrentDate("yy");
		sb = new StringBuffer();
		sb.append("KE");
		sb.append(sRok);
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		sb = new StringBuffer();
		sb.append("KE");
		sb.append(sRok);
		sb.append(sNumer);
		String sId = sb.toString();

		processContextMap.put("id_kwestionariusza", sId);
	}

}
