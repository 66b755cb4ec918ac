/*
 * Holds two independent workflow helpers for orders waiting for goods issue. returnToGroup asks
 * the database function PobierzZamowieniaDoWydania for activity and process id pairs of a given
 * activity definition. It passes each pair, with the administrator name from the Shark properties,
 * to completeTask, which calls acceptActivity for activities not in the RUNNING state.
 * changeAssignement connects with the scheduler tool agent credentials and moves the activity's
 * first assignment to that user's resource when someone else holds it.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.hibernate.type.StandardBasicTypes;

public class P0047CheckOrder {
	public static Logger log = Logger.getLogger(P0047CheckOrder.class);
	
	public static void returnToGroup(String activitydefinitionid){
		String username = null;
		try{
			// The property must be set, otherwise the resulting exception is logged below and no
			// activity is handled. Double quotes around the stored value are removed before use.
			username= Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			log.debug("wyszukuje procesy zamowien oczekujace na wydanie towaru");
			
			String query = "select id, processid from PobierzZamowieniaDoWydania(:activitydefinitionid)";
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("id", StandardBasicTypes.STRING);
			builder.addScalar("processid", StandardBasicTypes.STRING);
			Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
			hmWhereCondition.put("activitydefinitionid", activitydefinitionid);
			builder.setParameters(hmWhereCondition);
			
			SQLFinder finder = FinderFactory.getSQLFinder();
			List<Map<String, Object>> results = finder.find(builder);
			
			log.debug("znaleziono "+String.valueOf(results.size()) + " procesow zamowien do wydania towaru");
			
			for(Map<String, Object> objects : results){
				String activityId = (String) objects.get("id");
				String processId = (String) objects.get("processid"); 
				completeTask(processId, activityId, username);
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		
	}
	
	private static void completeTask(String processId, String activityId, String username) throws Exception{
		ActivityService as = ServiceFactory.getActivityService();
	    Activity activity = as.getActivity(processId, activityId, new String[0]);
	    
	    // A pair whose activity cannot be loaded is skipped with a log entry, and the loop goes on
	    // with the next pair.
	    if (activity == null) {
	    	log.error("Activity is null: processId: "+processId+", activityId: "+activityId+", usernam: "+username);
	      return;
	    }
	    
	    ActivityState state = activity.getState();
	    log.debug("CompleteTask: processId: "+processId+", activityId: "+activityId+", usernam: "+username+", state: "+state.toString());
	    
	    // Only activities not in the RUNNING state are accepted. Ownership checks are turned off
	    // so the administrator can accept an activity held by another user.
	    if (!state.equals(ActivityState.RUNNING)) {
	      log.debug("Akceptowanie zadania");
	      AcceptationDefinition acceptation = new AcceptationDefinition(processId, activityId, username, "");
	      acceptation.setIgnoreOwnerShip(true);
	      as.acceptActivity(acceptation);
	    }
	}
	
	public static void changeAssignement(SharkTransaction st, SharkConnection shConn, WfActivity wfActivity) throws Exception{
		try{
			WfResource resAdmin = null;
			String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername");
			String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword");
			// The connection must be made first, because getResourceObject then returns the
			// resource of the user who connected.
			shConn.connect(st, username, password, "KlientTestowy", null);
			resAdmin = shConn.getResourceObject(st);
			WfAssignment[] wfAssignments = wfActivity.get_sequence_assignment(st, 0);
		
            // sprawdzane jest tylko pierwsze przypisanie zadania
            if (wfAssignments.length > 0) {
                WfAssignment wfAssignment = wfAssignments[0];
                // jesli zadanie nie jest przypisane do tego uzytkownika to
                // przypisujemy je do niego
                String sResName = wfAssignment.assignee(st).resource_key(st);
                // Comparison ignores case, so key ADMIN and user admin count as the same and
                // nothing changes; a null key is always reassigned.
                if (sResName == null || (sResName != null && sResName.compareToIgnoreCase(username) != 0)) {
                	wfAssignment.set_assignee(st, resAdmin);
		
                }
            }
		}catch(Exception e){
			throw e;
		}
	}
}
