/*
 * Prepares a new process: it fills the two specialist role lists, looks up the initiator's
 * superior and stores the superior's login and display name, and assigns a generated identifier.
 * execute reads the activity context through ActivityService, adds these values, then writes the
 * same map to the activity and the process; setID only adds the identifier key to that map. Errors
 * are not rethrown but recorded as a comment on the activity in the finally block.
 */
package com.talrarex.util.extension.P0047.nowySurowiec;

import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess {
	private static Logger log = Logger.getLogger(P0047StartProcess.class);

	public static void execute( AppParameter transaction_apn, AppParameter s_activityid, AppParameter s_processid ) throws ClassNotFoundException {
		String sProcessId	= (String)s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: "+sActivityId);
		
		String sError = null;
		
		try {	
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			String listaBHP = P0047Tools.getUsersForRole("ie_obieg_sur_i_mat_nieb", "SUR_NIEBEZP", "SUR_NIEBEZP_Spec_BHP");
			String listaOS = P0047Tools.getUsersForRole("ie_obieg_sur_i_mat_nieb", "SUR_NIEBEZP", "SUR_NIEBEZP_spec_ochr_srod");
			
			activityContextMap.put("SUR_NIEBEZP_specjalista_bhp_login", listaBHP);
			activityContextMap.put("SUR_NIEBEZP_specjalista_os", listaOS);
			
			//pobieranie przelozonego
			String userid = (String)activityContextMap.get("Initiator");
					
			// Initiator is expected to be set; if it is missing, concat throws here and the run
			// ends in the error-comment path.
			log.debug("realizator procesu ".concat(userid));
			
			//dodanie przelozonego
			UsersManagement um = new UsersManagement();
			// Only the first entry of the returned list is used; a null or empty list leaves both
			// superior keys unset.
			ArrayList<String> superior = um.getUserSuperior(userid);
			if (superior!=null && superior.size()>0) {	
				log.debug("Przelozony: ".concat(superior.get(0)));
				activityContextMap.put("SUR_NIEBEZP_przelozony_login", superior.get(0));
	       	     // wrzuca do zmiennej procesowej nazwisko w formacie imię nazwisko
	       	     if (!Tools.isNullOrEmpty(userid)) {
	       	    	activityContextMap.put("SUR_NIEBEZP_przelozony_nazwisko", Tools.GetRealUserName(superior.get(0)));
	       	     }
			}
			// The identifier is added before the two writes below, so both contexts receive it.
			setID(activityContextMap);
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		} catch (Exception e) {
			sError="Podczas wykonywania zadania automatycznego wystąpił błąd.\n"+e;
			log.error(e.getMessage(), e);
		} finally {
			// sError is assigned only in the catch, so the comment is written only after a
			// failure, and execute still returns normally.
			if (sError!=null) {
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}
		}
				
	}
	

	
	/**
	 * Puts SUR_NIEBEZP_Id into the given map, built from ZSMN, the two-digit year from
	 * getCurrentDate("yy"), and the value that generateNextValue returns for the prefix ZSMN plus
	 * year with the argument 6.
	 */
	private static void setID(Map<String, Object> processContextMap) {
		/*
		Generowanie nowego numeru
			ZSMNRRNNNNNN
		*/
		String sRok = P0047Tools.getCurrentDate("yy");
		
		StringBuffer sb;
		
		sb = new StringBuffer();
		sb.append("ZSMN");
		sb.append(sRok);
		
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		
		// A fresh buffer rebuilds the prefix and appends the number, because the first buffer only
		// supplied the argument for generateNextValue.
		sb = new StringBuffer();
		sb.append("ZSMN");
		sb.append(sRok);
		sb.append(sNumer);
		
		String sId = sb.toString();
		
		processContextMap.put("SUR_NIEBEZP_Id", sId);
	}
}
