/*
 * Closes expired contracts. zakonczUmowy reads contract ids from the pm_cust_v_zamkniecie_umowy
 * view. For each id it sets the archive index Status umowy to Nieaktywna in the "Umowy podpisane"
 * class through P0047EndProcess.UpdateDocumentVariable, then marks the contract's rows in
 * pm_cust_wypowiedzenie_umowy with status 'X'. Each contract is handled in its own try, so one
 * failure does not stop the rest.
 */
package com.talrarex.util.extension.P0047.umowy;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class P0047ZakonczUmowe 
{
	private static Logger log = Logger.getLogger(P0047ZakonczUmowe.class);
	
	public static void zakonczUmowy()
	{
		// Null means the view returned no rows. A failed query instead returns the list as far as
		// it was built.
		List<String> doZamkniecia = pobierzListeUmow();
		
		if(doZamkniecia != null)
		{
			for(int i=0; i<doZamkniecia.size(); i++)
			{
				log.debug(doZamkniecia.get(i));
				zmienStatusUmowy(doZamkniecia.get(i));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static List<String> pobierzListeUmow()
	{
		List<String> umowyDoZamkniecia = new ArrayList<String>(); 
		
		String sQuery = "SELECT id_umowy from pm_cust_v_zamkniecie_umowy";
		
		SQLBuilder builder = new SQLBuilder(sQuery);

		builder.addScalar("id_umowy", StandardBasicTypes.STRING);
		

		Map<String, Object> hmWhereCondition = new HashMap();
		builder.setParameters(hmWhereCondition);					
		SQLFinder finder = FinderFactory.getSQLFinder();
		
		try
		{
			List<Map<String, Object>> listOfMaps = finder.find(builder);
			
			log.debug("Znaleziono "+listOfMaps.size()+" umow do zamkniecia.");
			
			if(listOfMaps.size() != 0)
			{
				for(Map<String, Object> j : listOfMaps) 
				{
					String idUmowy = (String)j.get("id_umowy");
					log.debug("Id umowy do zamkniecia: ".concat(idUmowy));
					
					umowyDoZamkniecia.add(idUmowy);
				}
			}
			else 
			{
				log.debug("Brak umów do zamkniecia");
				// Null, not an empty list, signals that there are no contracts, and zakonczUmowy
				// checks for it.
				umowyDoZamkniecia = null;
			} 
			
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		
		return umowyDoZamkniecia;
	}
	
	/**
	 * The archive update runs first. If it throws, the status 'X' update is skipped for this
	 * contract and the next contract still runs.
	 */
	private static void zmienStatusUmowy(String sIdUmowy)
	{
		HashMap<String,String> searchVarIndecies = new HashMap<String,String>();
		HashMap<String,String> newValuesIndecies = new HashMap<String,String>();
		
		searchVarIndecies.put("Id Umowy", sIdUmowy);
		newValuesIndecies.put("Status umowy", "Nieaktywna");
		
		log.debug("Uaktualniam dane o umowie (dane w archiwum ): ".concat(sIdUmowy));
		
		try
		{
			P0047EndProcess.UpdateDocumentVariable("Umowy podpisane", searchVarIndecies, newValuesIndecies);
			
			// The boolean result is ignored, and a failed update is only logged inside the method.
			zmienStatusZamknieciaUmowy(sIdUmowy);
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	private static boolean zmienStatusZamknieciaUmowy(String sIdUmowy)
	{
		Boolean answer = true;
		
		Connection conn = null;
		PreparedStatement stat = null;
		
		try
		{
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
		    conn = dataSource.getConnection();
		    
		    // 'X' stands opposite the '' status that P0047EndProcess writes when it inserts or
		    // reopens a notice row.
		    String sUpdateQuery = "update pm_cust_wypowiedzenie_umowy set status = 'X' where id_umowy = ?";
		    stat = conn.prepareStatement(sUpdateQuery);
		    stat.setString(1, sIdUmowy);
		    
		    log.debug(sUpdateQuery);

		    stat.executeUpdate();
		    
		    log.debug("Update query executed");
		}		
		catch(Exception e)
		{
		   answer = false;
		   
		   log.error(e.getMessage(), e);
		}		
		finally
		{
			try
			{
				if(stat != null)
					stat.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}

		return answer;
	}
}
