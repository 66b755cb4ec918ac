/*
 * Reads id_dokumentu from the activity context of the given process and activity and places it in
 * a local map under the placeholder key @id_dokumentu@. The first parameter is not read. Any
 * exception, such as a failed context lookup, is only logged, and no process comment is written.
 */
package com.talrarex.util.extension.P0047.uprawnienia_fs;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047SendEmail
{
	private static Logger log = Logger.getLogger(P0047SendEmail.class);

	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId) 
	{
		String sProcessId = (String)processId.the_value;
	    String sActivityId = (String)activityId.the_value;
	    
	    try
	    {
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> processContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			String idDokumentu = (String) processContextMap.get("id_dokumentu");
			
			HashMap<String, String> putInTemplateMap = new HashMap<String, String>();
			
			putInTemplateMap.put("@id_dokumentu@", idDokumentu);
			
	    }
		catch (Exception e)
	    {
	    	log.error( e.getMessage(), e );
	    }
	}
}
