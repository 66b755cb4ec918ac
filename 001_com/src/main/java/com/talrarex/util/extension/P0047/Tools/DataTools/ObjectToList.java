/*
 * Turns query results into lists of maps from column name to string. It also turns a list of name
 * and type-name pairs into an ordered map from column name to Hibernate type. Rows arrive either
 * as an Object[] per row or, when there is a single column, as one value per row, and each
 * converter picks the shape from the column count. The typed variant reads the type map to format
 * Float columns with two decimals; the untyped one expects string cells.
 */
package com.talrarex.util.extension.P0047.Tools.DataTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.FloatType;
import org.hibernate.type.StringType;

public class ObjectToList {
    private static Logger log = Logger.getLogger(ObjectToList.class);
    
    public static LinkedHashMap<String,AbstractStandardBasicType> convertColumnsObjectsToList(List<Object[]> lList)
    {
        LinkedHashMap<String,AbstractStandardBasicType> hMap = new LinkedHashMap<String, AbstractStandardBasicType>();
        Iterator<Object[]> iter = lList.iterator();
        while(iter.hasNext())
        {
            Object[] oColumn = iter.next();
            Object oType = null;
            // Type names are matched exactly; a name other than String, Float or BigDecimal maps
            // to a null type.
            if (oColumn[1].equals("String")) oType = StringType.INSTANCE;
            if (oColumn[1].equals("Float")) oType = FloatType.INSTANCE;
            if (oColumn[1].equals("BigDecimal")) oType = BigDecimalType.INSTANCE;
            // Insertion order is kept, so iterating the keys gives the columns in list order; a
            // repeated name replaces its type but keeps its first position.
            hMap.put((String) oColumn[0], (AbstractStandardBasicType) oType);
        }

        return hMap;
    }
    
    public static List<Map<String,String>> convertDataObjectsToList(List<Object[]> lList, Object[] oColsName)
    {
    	List<Map<String,String>> sList = new ArrayList<Map<String,String>>();
               
        int iColumns = oColsName.length;
        
        // With one column, each element is a single value rather than an array. A null value drops
        // the whole row, so the result can be shorter than the input.
        if (iColumns == 1)
        {
        	 for (int i=0; i<lList.size(); i++)
             {
        		
                 Map<String,String> hRow = new HashMap<String,String>();
                 Object oValue = lList.get(i);
                 if (oValue != null) {
                     hRow.put((String)oColsName[0], (oValue.toString()));
                     sList.add(hRow);
                 }
             }
              
        } else
        {
            Iterator<Object[]> iter = lList.iterator();
            while(iter.hasNext()) {
                Map<String,String> hRow = new HashMap<String,String>();
                Object[] oRow = iter.next();
                for (int i=0; i<oRow.length; i++)
                {
                    // Cells are cast, so every cell must be a String or null; columns are named by
                    // their position in oColsName.
                    String sVal = (String) oRow[i];
                    hRow.put((String)oColsName[i], sVal);                 
                }
                sList.add(hRow);
            }
        }

        return sList;
    }
    
    //wersja z zachowaniem typów danych
    public static List<Map<String,String>> convertDataObjectsToList(List<Object[]> lList, Object[] oColsName, LinkedHashMap<String,AbstractStandardBasicType> hmQueryIds) {
        List<Map<String,String>> sList = new ArrayList<Map<String,String>>();
               
        int iColumns = oColsName.length;
        
        // sTemp is reassigned in every branch before each put, so no value carries over between
        // cells.
        String sTemp = "";
        
        if (iColumns == 1) {
        	 for (int i=0; i<lList.size(); i++) {
             
                 Map<String,String> hRow = new HashMap<String,String>();
                 Object oValue = lList.get(i);
                 if (oValue != null) {
                     // Every column name must be a key in hmQueryIds, because its type is compared
                     // with equals.
                     AbstractStandardBasicType type = hmQueryIds.get(oColsName[0]);
                     if (type.equals(StringType.INSTANCE)) {
                        sTemp = oValue.toString();
                     } else
                        if (type.equals(FloatType.INSTANCE))
                        {
                            // FloatType gives a Float, as in the multi-column branch below. Its
                            // decimal text is rounded, not its binary expansion, so 1.005 becomes "1.01".
                            BigDecimal bd = new BigDecimal (((Float) oValue).toString());
                            // Rounding half up, so 0.125 becomes "0.13" and 2.5 becomes "2.50".
                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); 
                            sTemp  = bd.toString();
                        } else
                            sTemp = oValue.toString();
                        
                     hRow.put((String)oColsName[0], sTemp);
                     sList.add(hRow);
                 } 
             }
              
        } else {
        	
            Iterator<Object[]> iter = lList.iterator();
            while(iter.hasNext()) {
                
            	Map<String,String> hRow = new HashMap<String,String>();
                Object[] oRow = iter.next();
                
                for (int i=0; i<oRow.length; i++) {
                  
                	// Float cells are rounded as in the single-column branch and must not be null.
                	// Other non-String types keep null and otherwise use toString, so a BigDecimal
                	// 3.14159 stays "3.14159".
                	AbstractStandardBasicType type = hmQueryIds.get(oColsName[i]);
                    if (type.equals(StringType.INSTANCE))
                        sTemp  = (String) oRow[i];
                    else if (type.equals(FloatType.INSTANCE)) {
                        BigDecimal bd = new BigDecimal (((Float) oRow[i]).toString());
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); 
                        sTemp  = bd.toString();
                    } else
                        sTemp = oRow[i] == null ? null : oRow[i].toString();
                    
                   hRow.put((String)oColsName[i], sTemp);                 
                   
                }
                
                sList.add(hRow);
            }
        }

        return sList;
    }
     
    //uproszczona wersja dla jednej kolumny
    public static List<Map<String,String>> convertDataToList(List<Object> lList, String oColsName)
    {
        // Each element becomes its own one-entry map. Elements must be Strings or null, and a null
        // is stored as the value instead of being skipped.
        List<Map<String,String>> sList = new ArrayList<Map<String,String>>();
        
        Iterator<Object> iter = lList.iterator();
        while(iter.hasNext())
        {
            Map<String,String> hRow = new HashMap<String,String>();
            String sVal = (String) iter.next();
            hRow.put(oColsName, sVal);
            
            sList.add(hRow);
        }

        return sList;
    }

    
}
