/*
 * Restricts which process types take part in substitution for a given user. Both hook methods call
 * one private query that returns the set of process definition names the user may be substituted
 * in. filterProcesses strips every other entry from a supplied list, and shouldAssign answers for
 * a single process. The set is rebuilt from the database on every call, and nothing is cached or
 * shared between calls.
 */
package com.valdador.pwfl.util.extension.P0047;

import com.valdador.pwfl.administration.substitution.SubstitutionHookAdapter;
import com.valdador.pwfl.hook.annotation.Hook;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

@Hook
public class DelegationEventImpl extends SubstitutionHookAdapter {

	private static Logger log = Logger.getLogger(DelegationEventImpl.class);

	@SuppressWarnings("unchecked")
	public List<ProcessType> filterProcesses(String user_name,List<ProcessType> processes) {
		Set<String> procesy = pobierzProcesyDoKtorychUzytkownikJestUprawniony(user_name);
		Iterator<ProcessType> iter = processes.iterator();

    	while (iter.hasNext()) {
    		ProcessType i = iter.next();

    		String proc_def = i.getProcessDefId();

    		if(!procesy.contains(proc_def)){
    			log.debug(proc_def + " zostal wykluczony");
    			// Removing through the iterator keeps the loop valid while the list shrinks.
    			iter.remove();
    		}
    	}
		return processes;
	}
	
	@Override
	public boolean shouldAssign(String user_name, String process_def_id) {
		Set<String> procesy = pobierzProcesyDoKtorychUzytkownikJestUprawniony(user_name);

		if(procesy.contains(process_def_id)){
			log.debug("return true");
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private static Set<String> pobierzProcesyDoKtorychUzytkownikJestUprawniony(String login){
		log.debug("login: " + login);
		Set<String> procs = new HashSet<String>();
		
		 // A process name is left out when it appears in the default-exclusion table in a row
		 // whose id is not listed for this login in the exceptions table.
		 String query = "SELECT p.SProcessTypeName as proc_def FROM dbo.pm_processtypes p where p.SProcessTypeName not in (select process_def from  pm_cust_zastepstwa_wykluczenie_domyslnie where id not in (select process_def_id from pm_cust_zastepstwa_wykluczenie_wyjatki where userid = :login))";

		 SQLBuilder builder = new SQLBuilder(query);
	     builder.addScalar("proc_def", StandardBasicTypes.STRING);
	     Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
	     hmWhereCondition.put("login", login);
	     builder.setParameters(hmWhereCondition);
	     SQLFinder finder = FinderFactory.getSQLFinder();
	     List<Map<String, Object>> ret =  finder.find(builder);

	     if(ret == null){
	    	 return procs;
	     }
	     
	     for(Map<String, Object> i : ret){
	    	 String proc_def = (String)i.get("proc_def");
	    	 procs.add(proc_def);
	     }
	     
		return procs;
		
	}
}
