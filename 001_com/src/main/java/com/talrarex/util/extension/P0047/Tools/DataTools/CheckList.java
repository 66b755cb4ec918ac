/*
 * Builds a mutable list that holds size references to the same string; a size of zero or less
 * gives an empty list.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import java.util.ArrayList;
import java.util.List;

public class CheckList {
    public static List<String> getList(int size, String sValue) {
        List<String> lList = new ArrayList<String>();
        
        for (int i=0; i<size; i++)
            lList.add(sValue);
        
        return lList;
    }
}
