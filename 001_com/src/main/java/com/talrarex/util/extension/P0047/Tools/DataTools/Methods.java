/*
 * Loads a query text and its column list from pm_cust_query and pm_cust_columns by data key, binds
 * the caller's criteria as named parameters and runs the query through the platform SQL finder.
 * Each stored query has a type: C when a search value is given and N otherwise, and the other type
 * is tried when one is missing. A second overload runs an already built query through DirectQuery
 * with an offset and a limit, then turns its rows into maps of strings via ObjectToList. Both
 * overloads log any exception and return the empty list created at their start.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import com.talrarex.util.extension.P0047.DirectQuery;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.StandardBasicTypes;

public class Methods {
    private static Logger log = Logger.getLogger(Methods.class);
    
   
    /**
     * mCustomKeys gives the data key under "key", an optional "default" and the
     * "key_limitandoffset" switch. mCriteria gives the search value under
     * GetDataChooserContentServlet_parameter_query, plus any other values to bind. Limit and
     * offset reach the query only through the switch below.
     */
    public static List<Map<String,Object>> getDataFromDB(Map<String,String> mCustomKeys, String sOrderProperty,
            String sOrder, int iLimit, int iOffset, Map<String,String> mCriteria) {

        List<Map<String,Object>> response = new ArrayList<Map<String,Object>>(); //to read query
        
        try
        {
            //pobranie zmiennych
            String sKey = mCustomKeys.get("key");
            String sDefault = mCustomKeys.get("default");
            String sValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
            
            log.debug("sKey: "+sKey+", sDefault: "+sDefault+", sValue: "+sValue);
            
            //kiedy default != null, dzielimy wartosc po ';'
            Object[] oDefault = null;
            if (sDefault != null) {
                // The limit of -1 keeps trailing empty fields, so "a;;" splits into three values.
                oDefault =sDefault.split(";",-1);
            }
            
            //get pm_cust_query data
            String query = getQuery(sKey, sValue, mCriteria);
            
            SQLBuilder builder = new SQLBuilder();
            
            //kolumny
            List<Map<String,Object>> column_ids = getColumnsByKey(sKey, "N");      
            // Columns are registered as scalars before the query text is set. A key without column
            // rows throws in getColumnsByKey, and that ends in the empty result.
            addScalars(builder, column_ids);
            
            Map<String,Object> hmWhereCondition = new HashMap<String, Object>();
            
            //warunki
            query = addConditions(query, sValue, mCriteria, hmWhereCondition);
            
            builder.setParameters(hmWhereCondition);
            
            String sLimitOffset = mCustomKeys.get("key_limitandoffset");
            if (sLimitOffset != null) {
                // Limit and offset are written into the SQL text as numbers, not bound as
                // parameters: with iLimit 10 and iOffset 20, "limit :limit offset :offset" becomes
                // "limit 10 offset 20". This happens before setQuery, and only when
                // key_limitandoffset is present.
                query = query.replaceAll(":limit", String.valueOf(iLimit));
                query = query.replaceAll(":offset", String.valueOf(iOffset));
                //zerujemy limit & offset
                iLimit = 0;
                iOffset = 0;
            }

            log.debug("Query: "+query);
            
            builder.setQuery(query);
                    
            SQLFinder finder = FinderFactory.getSQLFinder();
            response = finder.find(builder);          
            
        } catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }
    
        return response;
    }
    
    public static List<Map<String,String>> getDataFromDB(String sQuery, int iOffset, int iLimit, 
            LinkedHashMap<String,AbstractStandardBasicType> hmQueryIds, HashMap<String,String> hmWhereCondition) {

        log.debug("getDataFromDB");
       
        //wykonanie zapytania przez klase DirectQuery
        DirectQuery dc = new DirectQuery();
        
        //wynikowa lista
        List<Map<String,String>> response = new ArrayList<Map<String,String>>();
        
        List<Object[]> lList = new ArrayList<Object[]>();
        
        // The column names are the keys of hmQueryIds in insertion order, so that order must match
        // the positions of the selected values in each row.
        try
        {
            //wykonanie zapytania
            lList = dc.createHibrenateQuery(sQuery, iOffset, iLimit, hmQueryIds, hmWhereCondition);
            
            //konwertowanie wynikow
            response = ObjectToList.convertDataObjectsToList(lList, hmQueryIds.keySet().toArray());
            
        }catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }
       
        return response;
    }
   
    /**
     * Picks the query type from the search value: a non-empty value asks for the C query, and a
     * null or empty value asks for N.
     */
    private static String getQuery(String sKey, String sValue, Map<String,String> mMap)
    throws Exception
    {
        String sQueryType = "N";
        if (sValue != null && !sValue.equals("")) {
            sQueryType = "C";
        }
        //pobranie definicji querysow w zaleznosci od sKey
        String sQuery = getQueryByKey(sKey, sQueryType,0);
        // Missing rows are already handled by the alternating lookups in getQueryByKey, so this
        // branch is reached when the stored query text is an empty string; it then asks for the
        // other type.
        if (sQuery.equals("")) {
            if (sQueryType.equalsIgnoreCase("C"))
                sQueryType = "N";
            else
                sQueryType = "C";
             sQuery = getQueryByKey(sKey, sQueryType,0);
        }
        return sQuery;
    }
    
    /**
     * Returns the query text unchanged. Its work is to fill hmParams with each criteria value
     * whose key appears in the query as a named parameter.
     */
    private static String addConditions(String sQuery, String sValue, Map<String,String> mMap, Map<String,Object> hmParams)
    {
        //inne parametry
        Set<String> sMap = mMap.keySet();
        Iterator<String> iter = sMap.iterator();
        while (iter.hasNext()) {
            String sTemp = iter.next();
            if (hasParameter(sQuery, sTemp)) {
                log.debug("binding: :"+sTemp+",to: "+mMap.get(sTemp));
                hmParams.put(sTemp, mMap.get(sTemp));
            }
        }
        
        //podstawienie val, jezli istnieje
        if (sValue != null && !sValue.equals("") && hasParameter(sQuery, "val")) {
            // val is put after the criteria loop, so it replaces a criteria entry that is also
            // named val.
            hmParams.put("val", sValue);
        }
        
        return sQuery;
    }
    
    private static boolean hasParameter(String sQuery, String sName) {
        // The lookbehind skips a double colon and the lookahead stops at identifier characters.
        // For "x = :id and y::text", the name "id" matches and "text" does not, and the name "i"
        // does not match ":id".
        return Pattern.compile("(?<!:):" + Pattern.quote(sName) + "(?![A-Za-z0-9_])").matcher(sQuery).find();
    }
        
    private static void addScalars(SQLBuilder builder, List<Map<String,Object>> lColumns) {
        for (Map<String,Object> mColumn : lColumns) {
          String column_name = (String) mColumn.get("column_name");
          String column_type = (String) mColumn.get("column_type");
          
          //TODO sprawdzic typ i sparsowac 
          builder.addScalar(column_name, StandardBasicTypes.STRING);
        }        
    }
    
    
    ///////////////////
    //  Pobranie definicji querys'ow z bazy danych dla danego sKey
    // sQueryType - C - complex, N - normal
    private static String getQueryByKey(String sKey, String sQueryType, int proba)
    throws Exception
    {
        // Lookups alternate between the two types while proba counts up. Starting from N the order
        // is N, C, N, C, N, C, N, and the eighth call throws.
        if (proba > 6)
            throw new Exception("Brak datnych dla zapytania dla klucza "+sKey+", sQueryType: "+sQueryType);
        
        //czy normalne
        boolean czy_N = false;
        if (sQueryType.equals("N"))
            czy_N = true;
        
        log.debug("czy_N: "+czy_N);
                
        String sQueryIn = "select query from pm_cust_query where datakey = :key and type = :type";
        SQLBuilder builder = new SQLBuilder(sQueryIn);     
        
        builder.addScalar("query", StandardBasicTypes.STRING);        
        
        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("key", sKey);
        hmWhereCondition.put("type", sQueryType);
        builder.setParameters(hmWhereCondition);
     
        SQLFinder finder = FinderFactory.getSQLFinder();
        
        List<Map<String,Object>> listOfMaps = finder.find(builder);
        
        // When several rows share a key and type, the first row returned by the finder is used.
        if (listOfMaps != null && listOfMaps.size() > 0) {
            
            String sQuery = (String) listOfMaps.get(0).get("query");
            log.debug("sQuery: "+sQuery);
            return sQuery;
        } else {
            
            log.debug("Brak zapytania dla klucza "+sKey+", sQueryType: "+sQueryType);
            //szuka z drugiego typu
            if (czy_N) {
                proba++;
                return getQueryByKey(sKey, "C",proba);
            } else {
                proba++;
                return getQueryByKey(sKey, "N",proba);
            }
        }
    }
    
    private static List<Map<String,Object>> getColumnsByKey(String sKey, String sQueryType)
    throws Exception
    {
        String sQueryIn = "select column_name, column_type from pm_cust_columns where datakey = :key ";
        SQLBuilder builder = new SQLBuilder(sQueryIn);     
        
        builder.addScalar("column_name", StandardBasicTypes.STRING);        
        builder.addScalar("column_type", StandardBasicTypes.STRING);
        
        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("key", sKey);
        builder.setParameters(hmWhereCondition);
     
        SQLFinder finder = FinderFactory.getSQLFinder();
        
        List<Map<String,Object>> listOfMaps = finder.find(builder);
        
        // A null or empty result throws, and getDataFromDB logs that before it returns its empty
        // list.
        if (listOfMaps != null && listOfMaps.size() > 0) {
            return listOfMaps;
        }
        throw new Exception("Brak definicji kolumn dla klucza "+sKey);
    }

}
