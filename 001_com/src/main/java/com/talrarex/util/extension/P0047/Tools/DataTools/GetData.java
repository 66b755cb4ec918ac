/*
 * Serves a data chooser by fetching rows for the configured keys through Methods.getDataFromDB. It
 * then either cuts out the requested page or counts all rows. Both methods read the same
 * mCustomKeys map, and the size method also writes into it.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GetData{
    private static Logger log = Logger.getLogger(GetData.class);
    
    /**
     * Methods.getDataFromDB returns the whole result set, so paging is done in memory here with
     * subList. With key_limitandoffset the query itself returns only the page, which is taken
     * from its first row.
     */
    public List<Map<String,Object>> getDataChooserResult(int nStartItem, int nLimit, 
                String sOrderProperty, String sOrder, Map<String,String> mCriteria, Map<String,String> mCustomKeys) {
        
        log.debug("getDataChooserResult - start");
        
        //ilosc wierszy
        String sKeyLimit = mCustomKeys.get("key_limit");
        if (sKeyLimit != null) {
            log.debug("sKeyLimit: "+sKeyLimit);
            // key_limit overrides the page size passed by the caller; text that is not a number
            // throws NumberFormatException.
            nLimit = Integer.valueOf(sKeyLimit);
        }
        
        List<Map<String,Object>> results = Methods.getDataFromDB(mCustomKeys, sOrderProperty, sOrder, nLimit, nStartItem, mCriteria);
        
        log.debug("getDataChooserResult - end");
        if (mCustomKeys.get("key_limitandoffset") != null) nStartItem = 0;
        // Example: nStartItem 20, nLimit 10 and 25 rows give subList(20, 25). If the start is past
        // the end, as with start 30 and 25 rows, the start drops to 0 and subList(0, 25) is
        // returned.
        int nEndItem = nStartItem + nLimit;
        if (nEndItem > results.size()) nEndItem = results.size();
        if (nStartItem > nEndItem) nStartItem = 0;
        return results.subList(nStartItem, nEndItem);
    }
    
    public int getDataChooserResultSize(Map<String,String> mCriteria, Map<String,String> mCustomKeys) {
        log.debug("getDataChooserResultSize - start");
        
        //ilosc wierszy
        String sKeySize = mCustomKeys.get("key_size");
        if (sKeySize != null) {
            log.debug(sKeySize);
            // This replaces the key entry in the caller's map, so later calls made with the same
            // map use the key_size query.
            mCustomKeys.put("key",sKeySize);
        }
        List<Map<String,Object>> result = Methods.getDataFromDB(mCustomKeys, "", "ASC", 0, 0, mCriteria);
        log.debug("getDataChooserResultSize - end");
        return result.size();
    }          
}
