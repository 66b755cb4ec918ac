/*
 * Looks up a message text by its key in pm_cust_komunikaty, passing the key as a bound named
 * parameter to the platform SQL finder, and returns the komunikat column as a string. When no row
 * matches, or the finder returns null, a fixed Polish not-found message is returned instead of
 * null.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class CommentsMethods {
    private static Logger log = Logger.getLogger(CommentsMethods.class);

    public static String getComments(String sKey) {
        String sQuery = "select komunikat from pm_cust_komunikaty where klucz = :sKey";
        
        SQLBuilder builder = new SQLBuilder(sQuery);     
        
        builder.addScalar("komunikat", StandardBasicTypes.STRING);        
        
        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("sKey", sKey);
        builder.setParameters(hmWhereCondition);
     
        SQLFinder finder = FinderFactory.getSQLFinder();
        
        List<Map<String, Object>> list = finder.find(builder);
        
        // If several rows share a key, only the first row returned by the finder is used.
        if (list != null && list.size() > 0)
            return (String) list.get(0).get("komunikat");
        
        return "Nie znaleziono komunikatu w bazie danych";
    }
}
