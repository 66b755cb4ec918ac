/*
 * Moves periodic-review tasks forward by date. akceptuj compares today's date with the goal-review
 * and goal-summary dates and, on a match, calls acceptTask for the waiting stage and the stage-one
 * activity definitions. It then always runs a pass for tasks whose process context holds today as
 * "termin_kolejnej_rozmowy". acceptTask finds tasks through the PobierzOczekujaceRO database
 * function and sets "akcja" in both contexts. It optionally opens each task as the Shark default
 * administrator, then accepts it with ownership ignored.
 */
package com.talrarex.util.extension.P0047.rozmowyOkresowe;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

public class P0047AcceptTask {

	private static Logger log = Logger.getLogger(P0047AcceptTask.class);

	/**
	 * Dates are compared as exact strings, so both arguments must use the yyyy-MM-dd form that
	 * getCurrentDate is asked for. A null argument throws a NullPointerException before any task
	 * is handled.
	 */
	public static void akceptuj(String dataPrzegladuCelow, String dataPodsumowaniaCelow){
		
		log.debug("sprawdzam date przegladu celow: "+dataPrzegladuCelow);
		String dataBiezaca = P0047Tools.getCurrentDate("yyyy-MM-dd");
		log.debug("aktualna data: "+dataBiezaca);
		if(dataPrzegladuCelow.equals(dataBiezaca)){
			log.debug("CZAS PRZEGLADU CELOW");
			log.debug("szukam zadan oczekujacych na przeglad celow - akceptuje je");
			// Waiting tasks get "rozmowa" and keep their assignment, while stage-one tasks get
			// "przekaz" and are opened as the administrator first.
			acceptTask("oczekiwanie_na_przeglad_celow", "rozmowa", false,null,null);
			log.debug("zadania oczekujace na przeglad celow - zaakceptowane");
			log.debug("szukam zadan na etapie monitoringu celow - akceptuje je");
			acceptTask("przeglad_celow1", "przekaz", true,null,null);
			log.debug("zadania na etapie monitoringu celow - zaakceptowane");
		}
		
		if(dataPodsumowaniaCelow.equals(dataBiezaca)){
			log.debug("CZAS PODSUMOWANIA CELOW");
			log.debug("szukam zadan oczekujacych na podsumowanie celow - akceptuje je");
			acceptTask("oczekiwanie_na_podsumowanie_celow", "rozmowa", false,null,null);
			log.debug("zadania oczekujace na podsumowanie celow - zaakceptowane");
			log.debug("szukam zadan na etapie podsumowania celow - akceptuje je");
			acceptTask("podsumowanie_celow1", "przekaz", true,null,null);
			log.debug("zadania na etapie podsumowania celow - zaakceptowane");
		}
		
		
		log.debug("Sprawdzam czy sa zadania z data rozmowy rowna dacie biezacej");
		// This pass runs on every call, whatever the two dates are, and handles only tasks whose
		// termin_kolejnej_rozmowy equals today's string.
		acceptTask("oczekiwanie_na_", "weryfikacja", true,"termin_kolejnej_rozmowy",dataBiezaca);
		
	}
	 
	 
	/**
	 * Rows come from PobierzOczekujaceRO called with activitydefinitionid. Each row is handled in
	 * its own try, so a failing task is logged and the loop moves on. With additionalParamId null,
	 * every task in a handled state is accepted; otherwise the process-context value under that
	 * key must equal additionalParamVal.
	 */
	public static void acceptTask(String activitydefinitionid, final String acceptState, final boolean changeAssignment, final String additionalParamId, final String additionalParamVal){
		 ProcessService processService = ServiceFactory.getProcessService();
		 ActivityService activityService = ServiceFactory.getActivityService();
		 ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		try {
			log.debug("wyszukuje procesy");
			 String sQuery = "select activityid, processid from PobierzOczekujaceRO(:activitydefinitionid)";
			 SQLBuilder builder = new SQLBuilder(sQuery);
	           builder.addScalar("activityid", StandardBasicTypes.STRING);
	           builder.addScalar("processid", StandardBasicTypes.STRING);

	           Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
	           hmWhereCondition.put("activitydefinitionid", activitydefinitionid);
	           builder.setParameters(hmWhereCondition);
	           SQLFinder finder = FinderFactory.getSQLFinder();
	           List<Map<String, Object>> results = finder.find(builder);
	           log.debug("znaleziono ".concat(String.valueOf(results.size()).concat(" procesow")));
	           // Double quotes are stripped from both Shark properties. If either property is
	           // absent, replaceAll throws and the outer catch ends the run before any row is
	           // processed.
	           String username = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]","");
       	   		String password = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]","");
	           for(Map<String, Object> objects : results) {
	        	   try{
	        	   String activityId = (String) objects.get("activityid");
	        	   String processId = (String) objects.get("processid");
	        	   Activity a = activityFinder.getActivity(processId, activityId, new String[]{});
	        	   log.debug("Zadanie: processid: "+processId+", activityid: "+activityId+", state: "+a.getState());
	        	   ActivityState state = a.getState();
	        	   // Only NOT_STARTED and RUNNING tasks are touched; tasks in any other state are
	        	   // passed over with just the debug line above.
	        	   if(state.equals(ActivityState.NOT_STARTED) || state.equals(ActivityState.RUNNING)){
			        	   Map<String, Object> actCtx = activityService.getActivityContext(processId, activityId);
			        	   Map<String, Object> procCtx = processService.getProcessContext(processId);
			        	   if(additionalParamId != null){
			        		   log.debug("znaleziono sprawdzenie dodatkowego warunku - daty weryfikacji");
			        		   // A null value here throws inside the per-row try, so that task is
			        		   // logged and neither context is written.
			        		   String val = (String)procCtx.get(additionalParamId); 
			        		   log.debug("data weryfikacji: "+val);
			        		   if(val.equals(additionalParamVal)){
				        		   procCtx.put("akcja", acceptState);
						           actCtx.put("akcja", acceptState);
			        		   }else{
			        			   log.debug("data weryfikacji != aktualnej, pomijam");
			        			   continue;
			        		   }
			        	   }else{
			        		   procCtx.put("akcja", acceptState);
					           actCtx.put("akcja", acceptState); 
			        	   }
			           	   // Both contexts are saved before opening or acceptance, so the
			           	   // acceptance runs with "akcja" already set. If a later step throws, the
			           	   // saved "akcja" stays in place.
			           	   activityService.setActivityContext(processId, activityId, actCtx);
			           	   processService.setProcessContext(processId, procCtx);
			           	   if(changeAssignment){
			           		   log.debug("Zmiana assigementa na: "+username);
			           		   // The log records this as an assignment change to the
			           		   // administrator, whose credentials are also used for the acceptance
			           		   // below.
			           		   activityService.openActivity(username, password, processId, activityId);
			           	   }
			           	   if(state.equals(ActivityState.NOT_STARTED) || state.equals(ActivityState.RUNNING)){
			           		   log.debug("Akceptowanie zadania");
			           		   AcceptationDefinition acceptation = new AcceptationDefinition(processId, activityId, username, "");
			           		   // Ownership is ignored on every acceptation, including when
			           		   // changeAssignment is false and the task was not opened as the
			           		   // administrator.
			           		   acceptation.setIgnoreOwnerShip(true);
			           		   activityService.acceptActivity(acceptation);
			           	   }
	        	   }
	        	   }catch (Exception e) {
						log.error(e.getMessage(),e);
	        	   }
	        	   
	        	   
	           }
		} catch (Exception e) {
			// Errors from the query or the property lookup end this whole pass and are only
			// logged, so akceptuj still goes on to its next call.
			log.error(e.getMessage(),e);
		}
	}
}
