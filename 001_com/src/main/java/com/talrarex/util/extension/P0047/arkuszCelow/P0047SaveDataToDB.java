/*
 * Tool-agent entry point that reads the process and activity ids from their AppParameter values
 * and logs them; a comment dated today is added through P0047Tools only when an error text is set.
 */
package com.talrarex.util.extension.P0047.arkuszCelow;

import com.talrarex.util.extension.P0047.P0047Tools;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047SaveDataToDB
{
	private static Logger log = Logger.getLogger(P0047SaveDataToDB.class);
	
	public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)
	{
		String sProcessId = (String)s_processid.the_value;
		String sActivityId = (String)s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
		
		String sError = null;
		
		if(sError!=null)
		{
			P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);  
		
		}
	}
}
