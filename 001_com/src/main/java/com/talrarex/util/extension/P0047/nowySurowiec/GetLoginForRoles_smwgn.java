/*
 * Resolves the users of the same two roles that GetLoginForRole_smwgn queries, but stores them
 * under the SUR_NIEBEZP_specjalista_bhp_login and SUR_NIEBEZP_specjalista_os keys, which
 * GetUsersList_smwgn and P0047GetUserList later read. execute unpacks the transaction and ids from
 * the tool-agent parameters and connects an execution administration with the configured Shark
 * credentials. It then walks from the activity to its process, updates the process context map and
 * writes it back. Any exception is logged and rethrown.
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

public class GetLoginForRoles_smwgn {

	private static Logger log = Logger.getLogger(GetLoginForRoles_smwgn.class);

	public static void execute(AppParameter transaction_apn,
			AppParameter activityid_apn, AppParameter processid_apn)
			throws Exception {

		log.trace("*** GetLoginForRoles_smwgn application ***");

		try{
			String processId = (String) processid_apn.the_value;
			String activityId = (String) activityid_apn.the_value;
			SharkTransaction trans = (SharkTransaction) transaction_apn.the_value;
			// Quotes are removed from the property value; a missing property gives null here, and
			// the replaceAll call then throws into the catch below.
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
			// The activity lookup below receives this connected administration object, so the
			// connection has to happen before it.
			exAdm.connect(trans, username, password, "KlientTestowy", null);
			
			WfActivity activity = SharkFunctions.GetWfActivity(trans, exAdm, processId, activityId);
			WfProcess process = activity.container(trans);
			Map processContext = SharkFunctions.GetProcessContext(trans, process);

			String specjalistaBhpLogin = OUData.getUsersForRoleStr("smwgn_spec_bhp");
			String specjalistaOs = OUData.getUsersForRoleStr("smwgn_spec_ochr_srod");
			processContext.put("SUR_NIEBEZP_specjalista_bhp_login", specjalistaBhpLogin);
			processContext.put("SUR_NIEBEZP_specjalista_os", specjalistaOs);
			log.debug("specjalistaBhpLogin: "+specjalistaBhpLogin);
			log.debug("specjalistaOs: "+specjalistaOs);
			// Stores the map, now holding both role strings, on the process within the caller's
			// transaction.
			process.set_process_context(trans, processContext);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
}
