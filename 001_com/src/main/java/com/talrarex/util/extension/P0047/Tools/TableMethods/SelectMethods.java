/*
 * Looks up single values in the pm_cust reference tables by named parameter through the SQL
 * finder. Seven of the nine methods are existence checks. Each selects the column it filters on,
 * so a match returns the stored code and no match returns a message text from CommentsMethods
 * under a fixed key. getWebServiceClient returns a credential map instead, and
 * pobierzJednostkeMaterialu falls back to a fixed default unit. Each call creates its own builder,
 * parameter map and finder, so the methods share no state beyond the logger.
 */
package com.talrarex.util.extension.P0047.Tools.TableMethods;

import com.talrarex.util.extension.P0047.Tools.DataTools.CommentsMethods;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class SelectMethods
{
    private static Logger log = Logger.getLogger(SelectMethods.class);
    
    /**
     * Metoda odczytuje czy forma platnosci z przekazanego termu istnieje w 
     * tabeli z formami platnosci.
     * 
     * @param sFormaPlatnosci
     */
    public static String pobierzFormePlatnosci( String sFormaPlatnosci )
    {
        // The query selects the filtered column itself, so a hit returns the matched code, and a
        // caller can tell it from the message by comparing it with the argument.
        String sQuery = 
            "select kod from pm_cust_forma_platnosci where kod = :sKod";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        // The scalar alias declared here is the key read back from the row map below, so the two
        // must change together.
        builder.addScalar("kod", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sKod", sFormaPlatnosci );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("kod");
            // Only the first row is read; toString needs kod to be non-null, and a match on kod =
            // :sKod makes it so.
            return s.toString();
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_001" );
    }
    
    /**
     * Metoda odczytuje czy jednostka gospodarcza z przekazanego termu istnieje w 
     * tabeli z jednostkami gospodarczymi.
     * 
     * @param sJednGosp
     */
    public static String pobierzJednGosp( String sJednGosp )
    {
        
        // Same check as pobierzFormePlatnosci, run against pm_cust_jednostki, with fallback key
        // m_sm_002.
        String sQuery = 
            "select kod from pm_cust_jednostki where kod = :sKod";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("kod", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sKod", sJednGosp );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        // A null argument matches no row under SQL equality, so it also ends in the fallback
        // message.
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("kod");
            return s.toString();
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_002" );
    }
    
    /**
     * Metoda odczytuje czy zaklad z przekazanego termu istnieje w 
     * tabeli z zakladami.
     * 
     * @param sZaklad
     */
    public static String pobierzZaklad( String sZaklad )
    {
        // Filters on and returns zaklad_symbol; the parameter name sZaklad is the key put in the
        // map below.
        String sQuery = 
            "select zaklad_symbol from pm_cust_zaklady where zaklad_symbol = :sZaklad";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("zaklad_symbol", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sZaklad", sZaklad );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        
        
        if( lList != null && lList.size() > 0 )
        {
            // As above, only the first matching row matters, and the value is the symbol as
            // stored, matching the argument.
            Object s = lList.get(0).get("zaklad_symbol");
            return s.toString();
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_005" );
    }
    
    /**
     * Metoda odczytuje czy klucz kraju z przekazanego termu istnieje w 
     * tabeli z krajami.
     * 
     * @param sKraj
     */
    public static String pobierzKraj( String sKraj )
    {
        // Here the parameter name is the same as the column name, klucz_kraju, which is also the
        // row map key read on a match.
        String sQuery = 
            "select klucz_kraju from pm_cust_kraj where klucz_kraju = :klucz_kraju";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("klucz_kraju", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "klucz_kraju", sKraj );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        
        
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("klucz_kraju");
            return s.toString();
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_003" );
    }
    
    /**
     * Metoda odczytuje czy kod ISO waluty z przekazanego termu istnieje w 
     * tabeli z walutami.
     * 
     * @param sWaluta
     */
    public static String pobierzWalute( String sWaluta )
    {
        // Logs the input before the lookup, so a failed check can be traced to the exact code that
        // was passed in.
        log.debug("Waluta: " + sWaluta );
        String sQuery = 
            "select kod_iso from pm_cust_waluty where kod_iso = :kod_iso";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("kod_iso", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "kod_iso", sWaluta );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        
        
        if( lList != null && lList.size() > 0 )
        {
            // Returns the stored kod_iso; no match returns the text for key m_sm_004 instead.
            Object s = lList.get(0).get("kod_iso");
            return s.toString();
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_004" );
    }
    
    /**
     * Metoda zwraca z tabeli z klientami WS na serwerze autoryzowanych klientow
     * odpowiedni login i haslo - dla danego klienta
     * 
     * @param sType
     */
    public static HashMap< String, String > getWebServiceClient( String sType )
    {
        // The credentials come back under the keys uzytkownik and haslo; when no client of the
        // type exists the map is empty, so callers get an empty map, never null.
        HashMap< String, String > hMap = new HashMap< String, String >();
        String sQuery = 
            "select uzytkownik, haslo from pm_cust_ws_klient where typ = :sTyp";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("uzytkownik", StandardBasicTypes.STRING);
        builder.addScalar("haslo", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sTyp", sType );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        if( lList != null && lList.size() > 0 )
        {
            // Only the first row for the type is used when several clients share it.
            Map< String, Object  > mRow = lList.get(0);
            hMap.put( "uzytkownik", (String) mRow.get( "uzytkownik" ) );
            hMap.put( "haslo", (String) mRow.get( "haslo" ) );
        }
        
        return hMap;
    }
    
    /**
     * Metoda odczytuje czy jednostka materialu z przekazanego termu istnieje w 
     * tabeli z jednostkami materialow.
     * 
     * @param sJednMaterialu
     */
    public static String pobierzJednMaterialu( String sJednMaterialu )
    {
        // distinct folds the many materials that share a unit into one row; the unit is returned
        // only to confirm it appears on at least one material.
        String sQuery = 
            "select distinct jednostka from pm_cust_materialy where jednostka = :sJednostka";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("jednostka", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sJednostka", sJednMaterialu );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("jednostka");
            // Casts rather than calling toString; the scalar is declared as a string type.
            return (String) s;
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_006" );
    }
    
    /**
     * Metoda odczytuje czy warunek_platnosci z przekazanego termu istnieje w 
     * tabeli z warunkami_platnosci.
     * 
     * @param sWarunekPlatnosci
     */
    public static String pobierzWarunekPlatnosci( String sWarunekPlatnosci )
    {
        // Same distinct existence check, run against pm_cust_warunki_platnosci, with fallback key
        // m_sm_007.
        String sQuery = 
            "select distinct warunek from pm_cust_warunki_platnosci where warunek = :sWarunek";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("warunek", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "sWarunek", sWarunekPlatnosci );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("warunek");
            return (String) s;
        }
        
        //nie znaleziono
        return CommentsMethods.getComments( "m_sm_007" );
    }
    
    /**
     * Metoda odczytuje jednostkę z tabeli z materialami
     * 
     * @param sMaterial
     */
    public static String pobierzJednostkeMaterialu( String sMaterial )
    {
        // Unlike the checks above, this filters on the material number and returns that material's
        // unit, not the argument.
        log.debug("Material: " + sMaterial );
        String sQuery = 
            "select distinct jednostka from pm_cust_materialy where nr_materialu = :kod_materialu";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.setQuery(sQuery);
        builder.addScalar("jednostka", StandardBasicTypes.STRING);
        Map<String,Object> hmWhereCondition = new HashMap<String, Object >();
        hmWhereCondition.put( "kod_materialu", sMaterial );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > lList = finder.find(builder);
        
        log.debug("Odczytano jednostki z bazy danych");
        // With no row, the fixed unit "SZT" is returned instead of a message text.
        if( lList != null && lList.size() > 0 )
        {
            Object s = lList.get(0).get("jednostka");
            log.debug(s);
            return (String) s;
        }
        
        //domyslnie szt
        return "SZT";
    }
}
