/*
 * Gives a new order its id at the start of the process by writing id_zamowienia into the activity
 * context and then saving that context to both the activity and the process. If anything fails,
 * the error is logged and also stored as a comment by the admin user on that process and activity.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.talrarex.database.CommentsTable;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047StartProcess
{
	
	private static Logger log = Logger.getLogger(P0047StartProcess.class);
	
public static void execute(AppParameter transaction, AppParameter s_activityid,
      AppParameter s_processid) throws ClassNotFoundException {

  	String sProcessId = (String) s_processid.the_value;
  	String sActivityId = (String) s_activityid.the_value;
  	
  	// Stays null unless the catch runs, and the finally block uses it to decide whether a comment
  	// is recorded.
  	String sError = null;
  	
  	log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId);
  	
  	try
  	{
  		ProcessService ps = ServiceFactory.getProcessService();
  		ActivityService as = ServiceFactory.getActivityService();
  		
  		Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			
			setID(activityContextMap);
			
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		}
  	catch (Exception e) 
  	{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(), e);
		} 
  	finally 
  	{
			// The comment is written in finally, after the catch has set sError; an exception
			// thrown while adding the comment is not caught here.
			if (sError != null) 
			{
				Date dDate = new Date();
				Long lTime = dDate.getTime();
				CommentsTable ctComment = new CommentsTable(sProcessId, sActivityId, "admin", sError, lTime);
				CommentDAO.addComment(ctComment);	
			}
		}
  	

  }

	/**
	 * Builds ids of the form ZE + two-digit year + the value returned by
	 * P0047Tools.generateNextValue. That value is requested under the same ZE + year key, so each
	 * year's ids come from their own sequence, with 6 passed as the second argument.
	 */
	private static void setID(Map<String, Object> processContextMap)
	{
		String sRok = P0047Tools.getCurrentDate("yy");		
		
		StringBuffer sb = new StringBuffer();
		sb.append("ZE");
		sb.append(sRok);
		
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		
		StringBuffer sbId = new StringBuffer();
		sbId.append("ZE");
		sbId.append(sRok);
		sbId.append(sNumer);
		
		String sId = sbId.toString();
		
		processContextMap.put("id_zamowienia", sId);
	}

}
