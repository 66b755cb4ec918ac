/*
 * Supplies the rows for a data-chooser list of analytic segments (segment code and opis) for one
 * dimension, filtered by the typed text and by the login of the person doing the decree.
 * getDataChooserResult first checks with sprawdzPozostaleWymiary that the other dimension criteria
 * are filled in the expected pattern. If they are, it applies the matching rules from
 * pm_eris_segmenty_wyjatki and merges the segment ranges they allow, or falls back to the user's
 * full list. The row count is kept in the per-thread SIZE, which getDataChooserResultSize reads
 * after the same computation.
 */
package com.talrarex.util.extension.P0047.dc;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class Dekret 
{
    public static Logger log = Logger.getLogger(Dekret.class);
    /**
     * Holds the size of the last result computed on the current thread; every return path of
     * getDataChooserResult sets it.
     */
    public static ThreadLocal<Integer> SIZE = new ThreadLocal<Integer>();
    
    public List<Map<String, Object>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys)
    {
        log.debug("getDataChooserResult - start");
        
        // Slots 0 to 8 keep a fixed dimension order; exception rows index this array with their
        // 1-based W_nad, so W_nad "2" compares against slot 1, centrum_kosztowe_dotyczy_dzialu.
        String tabCriteria[] = new String[9];
        tabCriteria[0]  =   mCriteria.get("syntetyka");
        tabCriteria[1]  =   mCriteria.get("centrum_kosztowe_dotyczy_dzialu");
        tabCriteria[2]  =   mCriteria.get("rodzaj_kosztu");
        tabCriteria[3]  =   mCriteria.get("zakres_krajplatnik");
        tabCriteria[6]  =   mCriteria.get("czy_koszt_handlowy");
        tabCriteria[7]  =   mCriteria.get("koszt_handlowy");
        tabCriteria[4]  =   mCriteria.get("grupa_produktow_seria_produktow");
        tabCriteria[5]  =   mCriteria.get("indeks");
        tabCriteria[8]  =   mCriteria.get("projektinwestycja");
        
        String dekretujacy  =   mCriteria.get("dekretacja_wykonawca_login");
        String value        =   mCriteria.get("GetDataChooserContentServlet_parameter_query");
        log.debug("value: "+ value);
        
        String user         =   mCriteria.get("sTaskUserName");        
        String userName     =   mCriteria.get("sUserRealName");
        
        log.debug("Dekretujacy: " + dekretujacy);
        log.debug("Aktualny uzytkownik: " + user + "(" + userName + ")");
        
        // The queries always filter by the decreeing login: dekretacja_wykonawca_login must be
        // present, and when it differs from the task user it replaces it.
        if (!dekretujacy.equalsIgnoreCase(user))
        {
            user = dekretujacy;
        }
        
        String IDWymiaru    =   mCustomKeys.get("id_wymiaru");
        List<Map<String, Object>> result = null;

        boolean sprawdzWymiary = sprawdzPozostaleWymiary(IDWymiaru, tabCriteria, user, userName);
        log.debug("sprawdzWymiary: " + sprawdzWymiary);
        if (sprawdzWymiary)
        {
            List<Map<String, Object>> listOfMaps = pobierzListeWyjatkow(IDWymiaru);

            if (listOfMaps.isEmpty())
            {
                log.debug("listOfMaps is empty");
                // No exception rules exist for this dimension, so every matching segment owned by
                // the user or by 'all' is offered.
                result = pobierzPelnaListBezWyjatkow(IDWymiaru, user, value);
            }
            else
            {
                result = pobierzListeSegmentowDlaUzytkownika(listOfMaps, tabCriteria, IDWymiaru, user, value);
                // Null means no rule matched the chosen criteria, so the unrestricted list is used
                // instead.
                if (result == null)
                {
                    log.debug("pobieranie listy bez wyjatkow");
                    result = pobierzPelnaListBezWyjatkow(IDWymiaru, user, value);
                }
            }
        }
        
        if (result != null)
        {
            SIZE.set(result.size());
            log.debug("size: " + SIZE.get());
            log.debug("getDataChooserResult - end");
            return result;
        }
        else
        {
            List<Map<String, Object>> map = new ArrayList<Map<String,Object>>();
            SIZE.set(0);
            // When the dimension check failed, the single row echoes the typed text as both
            // segment and opis; otherwise an empty list is returned.
            if (!sprawdzWymiary)
            {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("segment", value);
                m.put("opis", value);
                map.add(m);
            }
            return map;
        }        
    }

    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys)
    {
        log.debug("getDataChooserResultSize - start");
        // Runs the full lookup to refresh SIZE for this thread and returns it, so the count equals
        // the length of the list the chooser would get.
        getDataChooserResult(0, 0, null, null, mCriteria, mCustomKeys);
        return SIZE.get();
    }   

    /**
     * For each exception row whose upper-dimension criterion equals SG_nad, collects the segments
     * from SG_pod_od to SG_pod_do and merges them without duplicates; returns null when no row
     * matches. Example: a row with W_nad "1" and SG_nad "400" matches when syntetyka is "400".
     */
    private static List<Map<String, Object>> pobierzListeSegmentowDlaUzytkownika(List<Map<String, Object>> listOfMaps, String tabCriteria[], String sIDWymiaru, String user, String sValue) 
    {
        List<Map<String, Object>> resultMap = null;
        int listSize = listOfMaps.size();

        for (int i = 0; i < listSize; i++)
        {
            Map<String, Object> map =   listOfMaps.get(i);

            String W_nad= (String)map.get("W_nad");
            String SG_nad= (String)map.get("SG_nad");
            String SG_pod_od= (String)map.get("SG_pod_od");
            String SG_pod_do= (String)map.get("SG_pod_do");

            if (tabCriteria[Integer.valueOf(W_nad) -1].equals(SG_nad))
            {
                List<Map<String, Object>> mapaWyjatkow =  pobierzListeZWyjatkami(sIDWymiaru, SG_pod_od, SG_pod_do, user, sValue);
                resultMap =     dodajListeDoWyniku(resultMap, mapaWyjatkow);
            }
        }
        return resultMap;
    }  
    
    private static List<Map<String, Object>> pobierzListeWyjatkow(String sIDWymiaru)
    {
        log.debug("wymiar: " + sIDWymiaru);
        // Each rule reads: when dimension W_nad has segment SG_nad, dimension W_pod is limited to
        // segments SG_pod_od through SG_pod_do.
        String sQuery = "select W_nad, SG_nad, SG_pod_od, SG_pod_do from pm_eris_segmenty_wyjatki where W_pod = :w_pod";
                
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("W_nad", StandardBasicTypes.STRING);
        builder.addScalar("SG_nad", StandardBasicTypes.STRING);
        builder.addScalar("SG_pod_od", StandardBasicTypes.STRING);
        builder.addScalar("SG_pod_do", StandardBasicTypes.STRING);

        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();

        hmWhereCondition.put("w_pod", sIDWymiaru);

        builder.setParameters(hmWhereCondition);

        SQLFinder finder = FinderFactory.getSQLFinder();
        return finder.find(builder);
    }   

    private static List<Map<String, Object>> pobierzListeZWyjatkami(String sIDWymiaru, String sSegmentFrom, String sSegmentTo, String sUserLogin, String sValue) 
    {        
        // The inner Filtr keeps rules whose upper segment belongs to the given login. The outer
        // join keeps segments of the requested dimension whose code falls in the rule's range,
        // compared as strings. The final filter matches the typed text anywhere in segment or
        // opis.
        String sQuery = new StringBuilder().append(
                           "select segment, opis from ( ")
                            .append(" SELECT     TOP (100) PERCENT dbo.pm_eris_segmenty_analityki.segment as segment, dbo.pm_eris_segmenty_analityki.opis as opis ") 
                            .append(" FROM         dbo.pm_eris_segmenty_analityki INNER JOIN ") 
                            .append(" (SELECT     dbo.pm_eris_segmenty_wyjatki.id, dbo.pm_eris_segmenty_wyjatki.W_nad, dbo.pm_eris_segmenty_wyjatki.W_pod, dbo.pm_eris_segmenty_wyjatki.SG_nad, dbo.pm_eris_segmenty_wyjatki.SG_pod_od, dbo.pm_eris_segmenty_wyjatki.SG_pod_do ") 
                            .append("  FROM          dbo.pm_eris_segmenty_analityki AS pm_eris_segmenty_analityki_1 INNER JOIN  ") 
                            .append("                        dbo.pm_eris_segmenty_wyjatki ON pm_eris_segmenty_analityki_1.id_wymiar = dbo.pm_eris_segmenty_wyjatki.W_nad AND  ") 
                            .append("                       pm_eris_segmenty_analityki_1.segment = dbo.pm_eris_segmenty_wyjatki.SG_nad ") 
                            .append(" WHERE      (pm_eris_segmenty_analityki_1.segment like '%%') AND (pm_eris_segmenty_analityki_1.user_login = :userLogin) ").append(
                            " ) AS Filtr ON  ") 
                            .append(" dbo.pm_eris_segmenty_analityki.id_wymiar = Filtr.W_pod AND dbo.pm_eris_segmenty_analityki.segment >= Filtr.SG_pod_od AND  ") 
                            .append("  dbo.pm_eris_segmenty_analityki.segment <= Filtr.SG_pod_do ") 
                            .append("  and Filtr.W_pod = :wymiar ") 
                            .append(" ORDER BY dbo.pm_eris_segmenty_analityki.segment ) as t where segment like :value or opis like :value").toString();
        
        
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("segment", StandardBasicTypes.STRING);
        builder.addScalar("opis", StandardBasicTypes.STRING);

        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();

        hmWhereCondition.put("userLogin", sUserLogin);
        hmWhereCondition.put("wymiar", sIDWymiaru);
        // The typed text is wrapped in % on both sides, so "12" matches segment "A120" or any opis
        // containing 12.
        hmWhereCondition.put("value", "%" + sValue + "%");

        builder.setParameters(hmWhereCondition);

        SQLFinder finder = FinderFactory.getSQLFinder();
        return finder.find(builder);
    }

    private static List<Map<String, Object>> pobierzPelnaListBezWyjatkow(String sIDWymiaru, String sUserLogin, String sValue)
    {
        // Segments of the dimension matching the typed text that belong to the login or are shared
        // under user_login 'all'.
        String sQuery = new StringBuilder().append(
                            "select segment, opis from pm_eris_segmenty_analityki where id_wymiar = :id_wymiaru ")
                            .append(" and ( segment like :value ")
                            .append("or opis like :value ")
                            .append(" ) ")
                            .append(" and ( user_login = :userLogin or user_login = 'all')")
                            .toString();

        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("segment", StandardBasicTypes.STRING);
        builder.addScalar("opis", StandardBasicTypes.STRING);

        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();

        hmWhereCondition.put("id_wymiaru", sIDWymiaru);
        hmWhereCondition.put("userLogin", sUserLogin);
        hmWhereCondition.put("value", "%" + sValue + "%");


        builder.setParameters(hmWhereCondition);

        SQLFinder finder = FinderFactory.getSQLFinder();
        return finder.find(builder);
    }


    /**
     * Metoda dodaje do oldList te elementy mapaWyjatkow, ktorych jeszcze w niej nie ma, i ja zwraca
     * @param oldList
     * @param mapaWyjatkow
     * @return
     */
    public static List<Map<String, Object>> dodajListeDoWyniku(List<Map<String,Object>> oldList,List<Map<String, Object>> mapaWyjatkow)
    {
        int size = mapaWyjatkow.size();

        // The first call returns mapaWyjatkow itself rather than a copy, so later calls append
        // into that list. contains uses Map equality, so a row with equal entries is not added
        // twice: [{A}] plus [{A},{B}] gives [{A},{B}].
        if (oldList == null)
        {
            oldList = mapaWyjatkow;
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                Map<String,Object> map = mapaWyjatkow.get(i);
                if (!oldList.contains(map))
                {
                    oldList.add(map);
                }
            }
        }
        return oldList;
    }

    /**
     * Slots from id up to 2 must each be empty or equal the user's login or real name, and slots
     * from id-2 down to 0 must each hold some other non-empty value. Example with id 2: an empty
     * slot 2 (rodzaj_kosztu) passes the first loop and syntetyka "400" in slot 0 passes the
     * second, giving true, while an empty syntetyka gives false. Every slot checked must be
     * non-null.
     */
    public static boolean sprawdzPozostaleWymiary(String sIDWymiaru, String tabCriteria[], String user, String username)
    {
        //W_nad
        int id = Integer.valueOf(sIDWymiaru);

        for ( int i = id; i < 3; i++)
        {
            if (!tabCriteria[i].equals(username) && !tabCriteria[i].equals(user))
            {
                if (i != 3 && !tabCriteria[i].equals(""))
                {
                    return false;
                }
            }
        }

        //W_pod
        id = id -2;
        // For id 1 or 0 the start index is negative, so this loop checks nothing.
        for ( int j = id; j >= 0 ; j--)
        {
            if (j != 3 && (tabCriteria[j].equals(username) || tabCriteria[j].equals(user) || tabCriteria[j].equals("")))
            {
                return false;
            }
        }

        return true;
    }
}
