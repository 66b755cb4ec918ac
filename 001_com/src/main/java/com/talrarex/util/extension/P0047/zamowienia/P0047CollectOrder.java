/*
 * Collects the issue status of an order's items into its workflow. It reads id_zamowienia from the
 * activity context and loads each item's index, name, ordered, issued and difference quantities
 * from dbo.PobierzWydanePozycje. Each column is joined into its own semicolon-separated string, so
 * position n in every string belongs to the same item. The status becomes ready for issue only
 * when every difference is "0", and the same map is then saved to both the activity and the
 * process context.
 */
package com.talrarex.util.extension.P0047.zamowienia;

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

public class P0047CollectOrder {
	private static Logger log = Logger.getLogger(P0047CollectOrder.class);
	
	public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid) {
		String sProcessId = (String) s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;
		
		log.info("P0047CollectOrder - processid: "+sProcessId + ", activityid: "+sActivityId);
		
		try{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			
			Map<String, Object> processContextMap= as.getActivityContext(sProcessId, sActivityId);
			String sNrZamowienia = (String) processContextMap.get("id_zamowienia");
			
			String query = "select indeks as Indeks, nazwa as Nazwa, zamowione as IloscZamowiona, wydane as IloscWydana, roznica as Roznica from dbo.PobierzWydanePozycje(:zamowienie)";
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("Indeks", StandardBasicTypes.STRING);
			builder.addScalar("Nazwa", StandardBasicTypes.STRING);
			builder.addScalar("IloscZamowiona", StandardBasicTypes.STRING);
			builder.addScalar("IloscWydana", StandardBasicTypes.STRING);
			builder.addScalar("Roznica", StandardBasicTypes.STRING);
			
			Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
			hmWhereCondition.put("zamowienie", sNrZamowienia);
			builder.setParameters(hmWhereCondition);
			
			SQLFinder finder = FinderFactory.getSQLFinder();
			List<Map<String, Object>> results = finder.find(builder);
			
			if(results!=null){
				log.debug("znaleziono "+String.valueOf(results.size())+" pozycji");
			}else{
				log.debug("nie znaleziono zadnych pozycji");
			}
			
			StringBuffer t3_indeks = new StringBuffer();
			StringBuffer t3_nazwa = new StringBuffer();
			StringBuffer t3_ilosc_zamowiona = new StringBuffer();
			
			StringBuffer t4_ilosc_wydana = new StringBuffer();
			StringBuffer t4_roznica = new StringBuffer();
			
			// Starts true, so an order with no item rows is marked ready for issue, with all five
			// strings empty.
			boolean wszystkieWydano = true;
			
			int i=0;
			for(Map<String, Object> objects : results){
				t3_indeks.append((String) objects.get("Indeks"));
				t3_nazwa.append((String) objects.get("Nazwa"));
				t3_ilosc_zamowiona.append((String) objects.get("IloscZamowiona"));
				
				t4_ilosc_wydana.append((String) objects.get("IloscWydana"));
				t4_roznica.append((String) objects.get("Roznica"));
					
				// The post-increment compares the old index, adding a separator after every row
				// but the last; for three rows the checks are 0<2, 1<2 and 2<2, giving a;b;c.
				if(i++ < results.size()-1){
					log.debug(i + " "+results.size());
					t3_indeks.append(";");
					t3_nazwa.append(";");
					t3_ilosc_zamowiona.append(";");
				
					t4_ilosc_wydana.append(";");
					t4_roznica.append(";");
				}

				// Compared as text, so only the exact string "0" counts as fully issued; "0.00"
				// would set the difference status.
				if(!((String) objects.get("Roznica")).equals("0")){
					wszystkieWydano = false;
				}
			}
			
			processContextMap.put("t3_indeks", t3_indeks.toString());
			processContextMap.put("t3_nazwa", t3_nazwa.toString());
			processContextMap.put("t3_ilosc_zamowiona", t3_ilosc_zamowiona.toString());
			
			processContextMap.put("t4_ilosc_wydana", t4_ilosc_wydana.toString());
			processContextMap.put("t4_roznica", t4_roznica.toString());
			
			if(wszystkieWydano){
				processContextMap.put("status_zamowienia", "Gotowe do wydania");
			}else{
				processContextMap.put("status_zamowienia", "Informacja o różnicach");
			}
			
			// The activity context is written before the process context, and both receive the
			// same map.
			as.setActivityContext(sProcessId, sActivityId, processContextMap);
			ps.setProcessContext(sProcessId, processContextMap);
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
			// The method declares no checked exceptions, so only unchecked ones reach here. They
			// are logged and passed on, and if thrown before the two writes, neither context
			// changes.
			throw e;
		}
	}
}
