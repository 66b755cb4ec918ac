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

/**
 * Same cumulative lists as GetUserList_smwgn, but built from Initiator and the SUR_NIEBEZP keys.
 * Results go partly to smwgn keys and partly to SUR_NIEBEZP keys.
 */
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
			String u = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkUsername")
					.replaceAll("[\"]", "");
			String p = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkPassword")
					.replaceAll("[\"]", "");
			ExecutionAdministration exAdm = Shark.getInstance()
					.getAdminInterface().getExecutionAdministration();
			Shark.getInstance()
					.getAdminInterface().getUserGroupAdministration();
			exAdm.connect(trans, u, p, "KlientTestowy", null);
			
			WfActivity activity = SharkFunctions.GetWfActivity(trans, exAdm, processId, activityId);

			WfProcess process = activity.container(trans);
			Map processContext = SharkFunctions.GetProcessContext(trans, process);
			String str1 = (String) processContext.get(
					"Initiator");
			String str2 = (String) processContext.get("SUR_NIEBEZP_przelozony_login");
			// With Initiator a, przelozony b, bhp c, os d and kierownik obszaru e the lists are
			// "a;b", "a;b;c", "a;b;c;d" and "a;b;c;d;e", followed by the warehouse role users.
			String str13 = str1;
			str13 += ";"+str2;
			processContext.put("smwgn_info_zwrotna_bhp", str13);
			String str3 = (String) processContext.get("SUR_NIEBEZP_specjalista_bhp_login");
			
			String str14 = str13;
			str14 += ";"+str3;
			processContext.put("smwgn_info_zwrotna_osr", str14);
			
			String str4 = (String) processContext.get("SUR_NIEBEZP_specjalista_os");
			
			String str15 = str14;
			str15 += ";"+str4;
			// P0047GetUserList also writes this key, with a different member list.
			processContext.put("SUR_NIEBEZP_informacja_zwrotna_lista", str15);
			
			String str17 = (String) processContext.get("SUR_NIEBEZP_kierownik_obszaru_login");
			
			String str16 = str15;
			str16 += ";"+str17;
			processContext.put("smwgn_info_zwrot_rezygn", str16);
			
			// The type comes from SUR_NIEBEZP_nowy_surowiec_czy_zamiennik. A null value throws,
			// and anything but the exact text selects the sio role.
			String str36 = (String) processContext.get("SUR_NIEBEZP_nowy_surowiec_czy_zamiennik");
			String str ="";
			if (str36.equals("wyr\u00f3b gotowy niebezpieczny")){
				String str38 = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_wg");
				str = str16.concat(";").concat(str38);
				processContext.put("SUR_NIEBEZP_potwierdz_wykonanie_zakupu_dw", str);
			}else {
				String str38 = OUData.getUsersForRoleStr("smwgn_kierownik_magazynu_sio");
				str = str16.concat(";").concat(str38);
				processContext.put("SUR_NIEBEZP_potwierdz_wykonanie_zakupu_dw", str);
			}
			// Logs the final purchase list, which is str16 plus the role users.
			log.debug("str16: "+str);
			
			process.set_process_context(trans, processContext);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
}
