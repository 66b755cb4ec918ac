/*
 * Small conversions: a string to a BigDecimal, splitting after removing spaces and one trailing
 * comma, and an array to an ArrayList.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;

//helpers
public class StringConverting {
    private static Logger log = Logger.getLogger(StringConverting.class);
    
    public static BigDecimal StringToDecimal(String sValue)
    {
        log.debug("try to convert string to decimal: "+sValue);
        // Text that is not a decimal number throws NumberFormatException to the caller.
        BigDecimal bigDecimal = new BigDecimal(sValue);
        log.debug("converted value: "+bigDecimal);
        return bigDecimal;
    }

    public static String[] splitString(String sValue, String sSplitParam) {
        String[] sResult = null;
        if (sValue != null) {
                    
            sValue = sValue.replace(" ", ""); //usuniecie spacji
            //usuniecie przecinka
            if (sValue.endsWith(","))
                sValue = sValue.substring(0, sValue.length()-1);
            // sSplitParam is a regular expression, and -1 keeps empty fields: " a, ,b," with ","
            // becomes "a,,b" and gives ["a", "", "b"]. A null input is logged and returns null.
            sResult = sValue.split(sSplitParam,-1);
        } else {
            log.debug("Nie mozna wykonac funkcji split - obiekt jest pusty lub rowny null");
        }
        
        return sResult;
    }
    
    /**
     * sTab must not be null; its elements are added in array order.
     */
    public static ArrayList<String> changeTabToList(String[] sTab) {
        ArrayList<String> aList = new ArrayList<String>();
        
        //przejscie tablicy
        for (String sTemp : sTab) {
            aList.add(sTemp);
        }
        
        return aList;
    }    
}
