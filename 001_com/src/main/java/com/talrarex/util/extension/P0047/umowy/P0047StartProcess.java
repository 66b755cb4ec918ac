/*
 * Prepares a new contract process. The start step copies the initiator's login and display name
 * into the activity context, fetches the next binder number from a database function, and
 * generates the contract id. It then writes the context back to the activity and the process. A
 * failure anywhere is caught and recorded as a dated comment on the activity instead of
 * propagating.
 */
package com.talrarex.util.extension.P0047.umowy;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class P0047StartProcess
{

	
		private static Logger log = Logger.getLogger(P0047StartProcess.class);
		
	    /**
	     * The parameter order differs from P0047EndProcess.execute: the process id comes first,
	     * then the activity id. The transaction parameter is not read.
	     */
	    public static void execute(AppParameter s_processid, AppParameter s_activityid, AppParameter transaction) throws ClassNotFoundException
	    {
	    	String sProcessId = (String)s_processid.the_value;	    			
	    	String sActivityId = (String)s_activityid.the_value;	    	
	    	
			String sError = null;
			
	    	log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
	    	
		    try {
		    			    			    	
		    	ProcessService ps = ServiceFactory.getProcessService();
				ActivityService as = ServiceFactory.getActivityService();
				Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
								
				String initiator = (String)activityContextMap.get("Initiator");

				activityContextMap.put("rejestrujacy_umowe_login", initiator);
				
				activityContextMap.put("rejestrujacy_umowe", P0047Tools.getRealNameLastFirst(initiator));
				
				/*
				 * ustawia numer segregatora
				 */
				
				activityContextMap.put("nr_segregatora",setBinderNumber());
				
				/*
				 * ustawia id_umowy
				 */
				setID(activityContextMap);
												
				
				// The activity context is saved before the process context, and both get the same
				// map with the new keys.
				as.setActivityContext(sProcessId, sActivityId, activityContextMap);
				ps.setProcessContext(sProcessId, activityContextMap);

		    }
		    catch(Exception e){
		    	sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
				log.error(e.getMessage(), e);
		    }
		    finally
			{
				if(sError!=null)
					P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}
		    
	    }

	    /**
	     * Builds id_umowy as "UA" plus the two-digit year plus the next number from
	     * P0047Tools.generateNextValue. The same "UA"+year prefix is passed to the generator as
	     * its key, with width 6. With year digits YY and a generator result of "000042", the id is
	     * "UAYY000042".
	     */
	    private static void setID(Map<String, Object> processContextMap)
		{	    	
			String sRok = P0047Tools.getCurrentDate("yy");
				
			StringBuffer sb = new StringBuffer();		
			sb.append("UA");
			sb.append(sRok);
			
			/*
			 * numer automatyczny
			 */
			String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
			StringBuffer sbId = new StringBuffer();		
			sbId.append("UA");
			sbId.append(sRok);
			sbId.append(sNumer);
			
			String sId = sbId.toString();
			
			processContextMap.put("id_umowy", sId);
		}

		@SuppressWarnings("unchecked")
		private static String setBinderNumber()
		{
			// Starts as "", so a failed query or a null list gives an empty binder number instead
			// of null.
			String sResult = "";
			String sQuery = "select dbo.PobierzNumerSegregatora() as nr_segregatora";

			log.debug("Query: "+sQuery);
			SQLBuilder builder = new SQLBuilder(sQuery);

			builder.addScalar("nr_segregatora", StandardBasicTypes.STRING);

			Map<String, Object> hmWhereCondition = new HashMap();
			builder.setParameters(hmWhereCondition);					
			SQLFinder finder = FinderFactory.getSQLFinder();

			try {
				List<Map<String, Object>> list = finder.find(builder);
				if(list != null)
				{
					// Only the first row is read, which fits a query that selects a single scalar
					// value.
					Map<String, Object> row = list.get( 0 );
					
					if(row != null)
					{
						sResult = (String)row.get("nr_segregatora");														
					}
				}

			}//try end
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			return sResult;
		}
}
