/*
 * Builds the same kind of cumulative, semicolon-separated recipient lists as GetUserList_smwgn,
 * but from the Initiator and SUR_NIEBEZP_ context keys that P0047StartProcess and
 * GetLoginForRoles_smwgn fill in. Each list is the previous one plus one login: initiator and
 * superior, then the two specialist entries, then the area manager. The last list adds the users
 * of a warehouse-manager role, picked by the SUR_NIEBEZP_nowy_surowiec_czy_zamiennik value.
 * execute connects an execution administration with the configured Shark credentials, reads and
 * updates the process context map, writes it back, and logs and rethrows any exception.
 */
package com.talrarex.util.extension.P0047.nowySurowiec;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.extension.P0047.Tools.DataTools.OUData;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GetUsersList_smwgn {

	private static Logger log = Logger.getLogger(GetUsersList_smwgn.class);

	public static void execute(AppParameter transaction_apn,
			AppParameter activityid_apn, AppParameter processid_apn)
			throws Exception {

		log.trace("*** GetUsersList_smwgn application ***");
		
		try{
			String processId = (String) processid_apn.the_value;
			String activityId = (String) activityid_apn.the_value;
			SharkTransaction trans = (SharkTransaction) transaction_apn.the_value;
			String username = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkUsername")
					.replaceAll("[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkPassword")
					.replaceAll("[\"]", "");
			ExecutionAdministration exAdm = Shark.getInstance()
					.getAdminInterface().getExecutionAdministration();
			Shark.getInstance()
					.getAdminInterface().getUserGroupAdministration();
			exAdm.connect(trans, username, password, "KlientTestowy", null);
			
			WfActivity activity = SharkFunctions.GetWfActivity(trans, exAdm, processId, activityId);

			WfProcess process = activity.container(trans);
			Map processContext = SharkFunctions.GetProcessContext(trans, process);
			String initiator = (String) processContext.get(
					"Initiator");
			String przelozonyLogin = (String) processContext.get("SUR_NIEBEZP_przelozony_login");
			// Example: Initiator "a" and superior "b" give "a;b"; with "c", "d" and "e" from the
			// next three keys, the later entries become "a;b;c", "a;b;c;d" and "a;b;c;d;e". A
			// missing key appears as the text "null", because Java string concatenation converts
			// null that way.
			String infoZwrotnaBhp = initiator;
			infoZwrotnaBhp += ";"+przelozonyLogin;
			processContext.put("smwgn_info_zwrotna_bhp", infoZwrotnaBhp);
			String specjalistaBhpLogin = (String) processContext.get("SUR_NIEBEZP_specjalista_bhp_login");
			
			String infoZwrotnaOsr = infoZwrotnaBhp;
			infoZwrotnaOsr += ";"+specjalistaBhpLogin;
			processContext.put("smwgn_info_zwrotna_osr", infoZwrotnaOsr);
			
			String specjalistaOs = (String) processContext.get("SUR_NIEBEZP_specjalista_os");
			
			String informacjaZwrotnaLista = infoZwrotnaOsr;
			informacjaZwrotnaLista += ";"+specjalistaOs;
			// Only this list is stored under a SUR_NIEBEZP_ key; the bhp, osr and rezygn lists
			// keep their smwgn_ names, so steps that read them must use those keys.
			processContext.put("SUR_NIEBEZP_informacja_zwrotna_lista", informacjaZwrotnaLista);
			
			String kierownikObszaruLogin = (String) processContext.get("SUR_NIEBEZP_kierownik_obszaru_login");
			
			String infoZwrotRezygn = informacjaZwrotnaLista;
			infoZwrotRezygn += ";"+kierownikObszaruLogin;
			processContext.put("smwgn_info_zwrot_rezygn", infoZwrotRezygn);
			
			String nowySurowiecCzyZamiennik = (String) processContext.get("SUR_NIEBEZP_nowy_surowiec_czy_zamiennik");
			String potwierdzWykonanieZakupu ="";
			// The match is exact and case-sensitive, and every other value selects the second
			// role. A missing context value makes equals throw, which the catch logs and rethrows.
			if (nowySurowiecCzyZamiennik.equals("wyr\u00f3b gotowy niebezpieczny")){
				String kierownicyMagazynu = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_wg");
				potwierdzWykonanieZakupu = infoZwrotRezygn.concat(";").concat(kierownicyMagazynu);
				processContext.put("SUR_NIEBEZP_potwierdz_wykonanie_zakupu_dw", potwierdzWykonanieZakupu);
			}else {
				String kierownicyMagazynu = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_sio");
				potwierdzWykonanieZakupu = infoZwrotRezygn.concat(";").concat(kierownicyMagazynu);
				processContext.put("SUR_NIEBEZP_potwierdz_wykonanie_zakupu_dw", potwierdzWykonanieZakupu);
			}
			// Logs the final purchase list, which is infoZwrotRezygn plus the role users.
			log.debug("potwierdzWykonanieZakupu: "+potwierdzWykonanieZakupu);
			
			// Persists all five entries written above in one call under the caller's transaction.
			process.set_process_context(trans, processContext);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
}
