/*
 * Supplies rows for a data chooser that picks a contract. It runs one native SQL search over the
 * contract index table, matching the typed query against contract number or counterparty name and
 * the counterparty number criterion, and leaves out two process statuses. When the criteria ask
 * for contract type "Umowa" with a non-empty query, the page holds only a synthesized row carrying
 * the typed number, and only when no returned number equals it exactly. The size method runs the
 * same search unpaged and counts the result.
 */
package com.talrarex.util.extension.P0047.umowy.dc;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

/**
 * Data chooser source for contract numbers; it returns one page of rows, and the size call counts
 * the rows of the same criteria.
 */
public class NrUmowy {

	private static Logger log = Logger.getLogger(NrUmowy.class);
	
	/**
	 * Row count of the most recent call, taken before paging; it is static, so every instance
	 * overwrites the same value.
	 */
	private static int SIZE = 0;
	
	/**
	 * Both :nr_umowy placeholders take the same query value, and each parameter is wrapped in %
	 * wildcards, so an empty value matches every row where that column is set.
	 */
	private static final String sQuery = 
			" select distinct id_umowy, nr_umowy, nazwa_kontrahenta as kontrahent, data_zawarcia, status_procesu, rodzaj_dokumentu, typ_umowy " +
			"from pm_idx_ie_umowy " +  
			"where ( nr_umowy like '%' + :nr_umowy + '%' or nazwa_kontrahenta like '%' + :nr_umowy  + '%' ) " + 
			" and nr_kontrahenta like '%' + :nr_kontrahenta + '%' and status_procesu != 'W REJESTRACJI' and status_procesu != 'ANULOWANA'";
					
	public List<Map<String, Object>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, 
			String sOrder, Map<String,String> mCriteria, Map<String,String> mCustomKeys)
	{
		
		// Text typed into the chooser; it feeds both the search and the exact-match test below.
		String value = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		log.debug("value: " + value);
		
		String typ_umowy = mCriteria.get("typ_umowy");
		String nr_kontrahenta = mCriteria.get("nr_kontrahenta");
		log.debug("typ_umowy: " + typ_umowy);
		
		List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
	    // Every selected column is registered as a string scalar, so each row map holds String
	    // values, which the cast in the match loop relies on.
	    SQLBuilder builder = new SQLBuilder(sQuery); 
	    builder.addScalar("id_umowy",		StandardBasicTypes.STRING);
	    builder.addScalar("nr_umowy",		StandardBasicTypes.STRING);
	    builder.addScalar("kontrahent",		StandardBasicTypes.STRING);
	    builder.addScalar("data_zawarcia",	StandardBasicTypes.STRING);
	    builder.addScalar("status_procesu",	StandardBasicTypes.STRING);
	    builder.addScalar("rodzaj_dokumentu",	StandardBasicTypes.STRING);
	    builder.addScalar("typ_umowy",	StandardBasicTypes.STRING);
	    
	    Map<String,Object> hmWhereCondition = new HashMap<String,Object>();
	    hmWhereCondition.put("nr_umowy", value);
	    hmWhereCondition.put("nr_kontrahenta", nr_kontrahenta);
	    builder.setParameters(hmWhereCondition); 
			    
	    SQLFinder finder = FinderFactory.getSQLFinder(); 
	    list = finder.find(builder); 
	    
	    // Example: query "U/7" with returned rows "U/7" and "U/70" finds an equal number, so
	    // nothing is added and the page is empty; with only "U/70" returned, one row with nr_umowy
	    // "U/7" and empty other fields is added.
	    if (typ_umowy != null && typ_umowy.equals("Umowa") && !(value.equals("")))
	    {
	    	boolean czy_istnieje_juz_taka_umowa = false;
	    	for (Map<String,Object> i : list)
	    	{
	    		String nr = (String)i.get("nr_umowy");
	    		if (nr.equals(value))
	    		{
	    			czy_istnieje_juz_taka_umowa = true;
	    			break;
	    		}
	    	}
	    	log.debug("czy_istnieje_juz_taka_umowa: " + czy_istnieje_juz_taka_umowa);
	    	//jesli umowy o podanym nr nie ma to dodaj wpis z numerem ala "dodaj umowę"
	    	if (!czy_istnieje_juz_taka_umowa)
	    	{
	    		Map<String,Object> newOneMap = new HashMap<String,Object>();
	    		newOneMap.put ("nr_umowy", value);
	    		newOneMap.put ("kontrahent", "");
	    		newOneMap.put ("data_zawarcia", "");
	    		newOneMap.put ("id_umowy", "");
	    		newOneMap.put ("status_procesu", "");
	    		newOneMap.put ("typ_umowy", typ_umowy);
	    		results.add(newOneMap);
	    	}
	    }
	    else
	    	//jeśli szuka czegos innego niż umowy skorzystaj z domyślnego rozwiazania
	    	results.addAll(list);
	    
	    SIZE = results.size();
	    
	    // Clamped to the list size, e.g. start 20, limit 10, 25 rows gives rows 20..24; a start
	    // past the rows gives an empty page.
	    int nEndItem = nStartItem + nLimit;
	    if (nEndItem >= results.size())
	    	nEndItem = results.size(); 
		    
		return results.subList(Math.min(nStartItem, nEndItem), nEndItem);
	}
	
	public int getDataChooserResultSize(Map<String,String> mCriteria, Map<String,String> mCustomKeys)
	{		
		// Start 0 with Integer.MAX_VALUE as the limit makes the end clamp to the row count, so the
		// count covers every row the criteria give, at the cost of a full search.
		return getDataChooserResult(0, Integer.MAX_VALUE, null, null, mCriteria, mCustomKeys).size();
	}
}
