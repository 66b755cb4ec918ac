/*
 * Builds a chain of cumulative, semicolon-separated recipient lists in the process context, each
 * list extending the previous one by one more login. It reads the entering user, the superior, the
 * two specialist logins written by GetLoginForRole_smwgn and the area manager from the context. It
 * then appends warehouse managers chosen by the smwgn_typ value. Shark setup matches the sibling
 * classes: the context is read, modified, written back, and exceptions are logged and rethrown.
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

public class GetUserList_smwgn {

	private static Logger log = Logger.getLogger(GetUserList_smwgn.class);

	public static void execute(AppParameter transaction_apn,
			AppParameter activityid_apn, AppParameter processid_apn)
			throws Exception {

		log.trace("*** GetUserList_smwgn application ***");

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
			
			String wprowadzajacyLogin = (String) processContext.get("smwgn_wprowadzajacy");
			String przelozonyLogin = (String) processContext.get("smwgn_przelozony_login");
			
			// Example: with smwgn_wprowadzajacy "a" and smwgn_przelozony_login "b" this gives
			// "a;b"; adding "c", "d" and "e" from the later keys yields "a;b;c", "a;b;c;d" and
			// "a;b;c;d;e" for the osr, ko and rezygn entries. Java string concatenation turns an
			// absent key into the text "null".
			String infoZwrotnaBhp = wprowadzajacyLogin;
			infoZwrotnaBhp += ";"+przelozonyLogin;
			processContext.put("smwgn_info_zwrotna_bhp", infoZwrotnaBhp);
			
			String specBhpLogin = (String) processContext.get("smwgn_spec_bhp_login");
			
			String infoZwrotnaOsr = infoZwrotnaBhp;
			infoZwrotnaOsr += ";"+specBhpLogin;
			processContext.put("smwgn_info_zwrotna_osr", infoZwrotnaOsr);
			
			String specOsrLogin = (String) processContext.get("smwgn_spec_osr_login");
			
			String infoZwrotnaKo = infoZwrotnaOsr;
			infoZwrotnaKo += ";"+specOsrLogin;
			processContext.put("smwgn_info_zwrotna_ko", infoZwrotnaKo);
				
			String kierObszarLogin = (String) processContext.get("smwgn_kier_obszar_login");
			
			String infoZwrotRezygn = infoZwrotnaKo;
			infoZwrotRezygn += ";"+kierObszarLogin;
			processContext.put("smwgn_info_zwrot_rezygn", infoZwrotRezygn);
			
			// The comparison is exact and case-sensitive, and any other value takes the else
			// branch. A missing smwgn_typ makes equals throw, which the catch logs and rethrows.
			String typ = (String) processContext.get("smwgn_typ");
			if (typ.equals("wyr\u00f3b gotowy niebezpieczny")){
				String kierownicyMagazynu = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_wg");
				// The purchase list is the full rezygn list plus one more ';' and the users of the
				// warehouse-manager role for this type.
				processContext.put("smwgn_info_zwrot_zakup", infoZwrotRezygn.concat(";").concat(kierownicyMagazynu));
			}else {
				String kierownicyMagazynu = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_sio");
				processContext.put("smwgn_info_zwrot_zakup", infoZwrotRezygn.concat(";").concat(kierownicyMagazynu));
			}
			// Saves all five new entries to the process in one call, under the caller's
			// transaction.
			process.set_process_context(trans, processContext);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
}
