/*
 * Collects the logins of five process participants from the activity context and joins them with
 * ';'. It appends the users of the SUR_NIEBEZP_spec_ds_info_techniczno_naukowej role from
 * P0047Tools.getUsersForRole and stores the result as SUR_NIEBEZP_informacja_zwrotna_lista.
 * Instead of a Shark connection it uses the workflow ProcessService and ActivityService, writing
 * the same map to both the activity and the process context. Failures are not rethrown: the catch
 * records an error text, and the finally block attaches it as a comment through
 * P0047Tools.dodajKomentarzDzisiaj.
 */
package com.talrarex.util.extension.P0047.nowySurowiec;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047GetUserList {
	private static Logger log = Logger.getLogger(P0047GetUserList.class);
	

	public static void execute( AppParameter transaction_apn, AppParameter s_activityid, AppParameter s_processid ) throws ClassNotFoundException {
		String sProcessId	= (String)s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: "+sActivityId);
		
		String sError = null;
		
		try {	
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			//dodaje uczestnikow przegladajacych
			ArrayList<String> userList;
			// Entries are added in a fixed order, which sets their order in the joined string; get
			// returns null for an absent key, and that null is still added to the list.
			userList = new ArrayList<String>();
			
			String sUser;
			sUser = (String)activityContextMap.get("SUR_NIEBEZP_osoba_wprowadzajaca");
			userList.add(sUser);
			sUser = (String)activityContextMap.get("SUR_NIEBEZP_specjalista_bhp_login");
			userList.add(sUser);
			sUser = (String)activityContextMap.get("SUR_NIEBEZP_specjalista_os");
			userList.add(sUser);
			sUser = (String)activityContextMap.get("SUR_NIEBEZP_kierownik_obszaru_login");
			userList.add(sUser);
			sUser = (String)activityContextMap.get("SUR_NIEBEZP_przelozony_login");
			userList.add(sUser);

			String uczestnicyProcesu = ListToString.convertListToString(userList, ";");
			String specjalista = P0047Tools.getUsersForRole("ie_obieg_sur_i_mat_nieb", "SUR_NIEBEZP", "SUR_NIEBEZP_spec_ds_info_techniczno_naukowej");
			// One more ';' separates the joined participants from the role users.
			uczestnicyProcesu = uczestnicyProcesu.concat(";").concat(specjalista);

			// Replaces any value an earlier step, such as GetUsersList_smwgn, stored under this
			// key.
			activityContextMap.put("SUR_NIEBEZP_informacja_zwrotna_lista", uczestnicyProcesu);
			
			log.debug("uczestnicyProcesu " + uczestnicyProcesu);
			
			// The same map goes to both the activity and the process, so the list is visible at
			// both levels.
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
			
			
		} catch (Exception e) {
			sError="Podczas wykonywania zadania automatycznego wystąpił błąd.\n"+e;
			log.error(e.getMessage(), e);
		} finally {
			// sError is set only in the catch, so a comment is added only when the work above
			// failed; the method then returns normally.
			if (sError!=null) {
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}
		}
				
	}
}
