/*
 * Looks up the users of two organisational roles and stores them in the running workflow process's
 * context for later steps. execute reads the transaction, activity id and process id from the
 * tool-agent parameters, then connects an execution administration with credentials from the Shark
 * properties. It resolves the activity and its containing process, writes the two user strings
 * under smwgn_spec_bhp_login and smwgn_spec_osr_login, and saves the whole map back.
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

public class GetLoginForRole_smwgn {

	private static Logger log = Logger.getLogger(GetLoginForRole_smwgn.class);

	public static void execute(AppParameter transaction_apn,
			AppParameter activityid_apn, AppParameter processid_apn)
			throws Exception {

		log.trace("*** GetLoginForRole_smwgn application ***");

		try{
			String processId = (String) processid_apn.the_value;
			String activityId = (String) activityid_apn.the_value;
			SharkTransaction trans = (SharkTransaction) transaction_apn.the_value;
			// Quote characters are stripped from the configured value; if the property is absent,
			// getProperty returns null and replaceAll throws, which the catch below logs and
			// rethrows.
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
			// The activity lookup receives the administration object connected on the line above,
			// so the connection has to come first.
			WfActivity activity = SharkFunctions.GetWfActivity(trans, exAdm, processId, activityId);
			WfProcess process = activity.container(trans);
			Map processContext = SharkFunctions.GetProcessContext(trans, process);
			
			String str_smwgn_specjalista_bhp_login = OUData
					.getUsersForRoleStr("smwgn_spec_bhp");
			
			String str_smwgn_specjalista_os = OUData
					.getUsersForRoleStr("smwgn_spec_ochr_srod");
			processContext.put("smwgn_spec_bhp_login", str_smwgn_specjalista_bhp_login);
			processContext.put("smwgn_spec_osr_login", str_smwgn_specjalista_os);
			// Saves the updated map, including both new entries, to the process under the caller's
			// transaction.
			process.set_process_context(trans, processContext);
		} catch (Exception e) {
			// Logged and then rethrown, so the failure still reaches the calling tool agent.
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
}
