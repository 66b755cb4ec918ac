/*
 * Grants the requesting user add rights on a contract when the workflow reaches this automatic
 * step. The contract id and requester login come from the activity context. The class, index and
 * group ids are loaded into static fields first. The rights check then runs once for the
 * original-document pair and once for the Word-document pair. Any failure is logged and recorded
 * as a process comment authored by "admin".
 */
package com.talrarex.util.extension.P0047.umowyWniosek;

import com.talrarex.database.CommentsTable;
import com.talrarex.util.extension.P0047.umowyUprawnienia.P0047ChangeRights;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047EndProcess
{
	/**
	 * Class and index ids for the original documents; null until the first execute call loads
	 * them.
	 */
	private static String umowyOryginalIdKlasy;
	private static String umowyOryginalIdIndeksu;
	
	private static String umowyWordIdKlasy;
	private static String umowyWordIdIndeksu;
	
	private static String groupId;

	private static Logger log = Logger.getLogger(P0047EndProcess.class);
	public static void execute(AppParameter processId, AppParameter activityId, AppParameter trans) 
			
	{
		log.trace("*************** P0047EndProcess ********");

		String sProcessId = (String)processId.the_value;
	    String sActivityId = (String)activityId.the_value;

		String sError = null;
		
		try
		{
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> processContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			  String sIdUmowy = (String) processContextMap.get("id_umowy");
			  String sWnioskujacy = (String) processContextMap.get("wnioskujacy_o_dostep___login");
			  
			  // Must run before the two checks below, which read the static fields it sets.
			  setDefaultValueStaticParameterUmowyWniosek();
			  
			  // If this first call throws, the Word-document call is skipped and the catch records
			  // the error.
			  P0047ChangeRights.checkRightsForUser("Dodaj",sWnioskujacy,sIdUmowy,umowyOryginalIdKlasy,umowyOryginalIdIndeksu,groupId);
			  P0047ChangeRights.checkRightsForUser("Dodaj",sWnioskujacy,sIdUmowy,umowyWordIdKlasy,umowyWordIdIndeksu,groupId);
			  
		} 
		catch (Exception e)
		{
			sError = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n"+e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			// sError is set only in the catch, so the comment is written only on failure; the
			// trace below still runs afterwards because the catch does not return.
			if( sError != null )
			{
				Date dDate = new Date();
				Long lTime = dDate.getTime();
				
				CommentsTable ctComment = 
						new CommentsTable(sProcessId, sActivityId, "admin", sError, lTime );
				CommentDAO.addComment( ctComment );
			}
		}
		log.trace("***************  finished ********");
	}


	 private static void setDefaultValueStaticParameterUmowyWniosek() 
	  {
		  umowyOryginalIdKlasy = P0047ChangeRights.pobierzIdKlasyOryginal();
		  umowyOryginalIdIndeksu = P0047ChangeRights.pobierzIdIndeksuOryginal();
		  
		  umowyWordIdKlasy = P0047ChangeRights.pobierzIdKlasyWord();
		  umowyWordIdIndeksu = P0047ChangeRights.pobierzIdIndeksuWord();
		  
		  groupId = P0047ChangeRights.pobierzIdGrupy();
	    
	  }
}
