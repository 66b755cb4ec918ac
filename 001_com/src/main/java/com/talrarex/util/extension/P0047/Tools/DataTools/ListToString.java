/*
 * Joins strings with a separator after doubling every single quote, the escape used inside SQL
 * string literals; ["O'Neil", "x"] with "," gives "O''Neil,x".
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ListToString {

    private static Logger log = Logger.getLogger(ListToString.class);

    public static String convertListToString(List<String> lList, String sSeparator)
    {
        StringBuffer sb = new StringBuffer();
        Iterator<String> iter = lList.iterator();
        
        while(iter.hasNext())
        {
            sb.append(iter.next().replace("'", "''"));  //escape
            // Every element is followed by the separator, and the last separator is cut off by
            // length afterwards; an empty list gives an empty string.
            sb.append(sSeparator);
        }
        
        //usuwamy ostatni separator
        if (sb.length() > 0)
            sb.setLength(sb.length()-sSeparator.length());        
        
        log.debug("convertListToString result: "+sb.toString());
        
        return sb.toString();
    }
}
