/*
 * Workflow tool-agent step that loads an employee's expected competence levels and a fixed list of
 * attitudes from the database, and writes them into the process as semicolon-separated strings,
 * one string per table column. execute reads the activity context and passes it, with the
 * "pracownik" login, to uzupelnijTabeleKompetencjiUzytkownika. That method fills the competence
 * columns and then calls uzupelnijTabeleOcenaPostawy for the attitude columns. The same map is
 * then saved as both the activity and the process context. Parallel column strings must hold equal
 * cell counts, because each position in them is one table row.
 */
package com.talrarex.util.extension.P0047.rozmowyOkresowe;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class P0047GetData {
    private static Logger log = Logger.getLogger(P0047GetData.class);

    /**
     * Entry point called with tool-agent parameters; transaction is not read. Any exception stops
     * the step before either context is saved, so the process keeps its previous values, and the
     * error text goes to P0047Tools.dodajKomentarzDzisiaj.
     */
    public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)
    {
        
        String sProcessId = (String) s_processid.the_value;
        String sActivityId = (String) s_activityid.the_value;
        String sError = null;
        
        log.info("P0047StartProcess - processid: " + sProcessId + ", activityid: " + sActivityId);
        
        try
        {
            ProcessService ps = ServiceFactory.getProcessService();
            ActivityService as = ServiceFactory.getActivityService();
            Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

            String pracownik = (String)activityContextMap.get("pracownik");
            uzupelnijTabeleKompetencjiUzytkownika(activityContextMap,pracownik);
            
            // The activity context is written first, and the same map then becomes the process
            // context, so both carry the new table strings.
            as.setActivityContext(sProcessId, sActivityId, activityContextMap);
            ps.setProcessContext(sProcessId, activityContextMap);

        } 
        catch (Exception e)
        {
            sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
            log.error(e.getMessage(),e);
            // The finally block still runs after this return, and that is where the error comment
            // is added.
            return;
        }
        finally
        {
            if (sError != null)
            {
                P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
            }
        }
    }
    /**
     * Builds an id from "KE", the two-digit year from getCurrentDate("yy") and the value
     * generateNextValue returns for that prefix and 6, and stores it as "id_kwestionariusza".
     */
    private static void setID(Map<String, Object> processContextMap) {
        String sRok = P0047Tools.getCurrentDate("yy");
        StringBuffer sb = new StringBuffer();
        sb.append("KE");
        sb.append(sRok);
        String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
        
        StringBuffer sbId = new StringBuffer();
        sbId.append("KE");
        sbId.append(sRok);
        sbId.append(sNumer);
        
        String sId = sbId.toString();
        processContextMap.put("id_kwestionariusza",sId);
         
    }
    /**
     * Funkcja pobiera z bazy danych informację o kompetencjach użytkownika i na ich podstawie uzupełnia tablice.
     * @param processContextMap Mapa obiektów procesowych
     * @param userlogin Login użytkownika
     */
    private static void uzupelnijTabeleKompetencjiUzytkownika(Map<String, Object> processContextMap, String userlogin){
        //deklaracja zapytania do bazy danych
        String sQuery = "select kompetencje, grupa, poziom_oczekiwany as ocena, '1' as ocena_liczba " +
        		"from pm_cust_kompetencje where uzytkownik = :userlogin";
        // Every column is mapped as a string, so the literal '1' comes back as the text "1" and
        // each row value can be cast to String below.
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("kompetencje", StandardBasicTypes.STRING); //nazwa kompetencji
        builder.addScalar("grupa", StandardBasicTypes.STRING);        //numer grupy kompetencji
        builder.addScalar("ocena", StandardBasicTypes.STRING);         //poziom kompetencji
        builder.addScalar("ocena_liczba", StandardBasicTypes.STRING);   //kopia poziomu kompetencji
        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("userlogin", userlogin);
        builder.setParameters(hmWhereCondition);
        //Wykonanie zapytania do bazy
        SQLFinder finder = FinderFactory.getSQLFinder();
        List<Map<String, Object>> listOfMaps = finder.find(builder);
        //Przygotowanie w postaci Stringbuffer wartości dla poszczególnych grup kompetencji.
        StringBuffer kompetencjeG1 = new StringBuffer();
        StringBuffer ocenaG1 = new StringBuffer();
        StringBuffer ocenaLiczbaG1 = new StringBuffer();
        StringBuffer kompetencjeG2 = new StringBuffer();
        StringBuffer ocenaG2 = new StringBuffer();
        StringBuffer ocenaLiczbaG2 = new StringBuffer();
        StringBuffer kompetencjeG3 = new StringBuffer();
        StringBuffer ocenaG3 = new StringBuffer();
        StringBuffer ocenaLiczbaG3 = new StringBuffer();
        // Each group keeps three buffers in step; every appended value is followed by ";", so a
        // filled buffer always ends with a separator.
        try{
          //Pętla po wierszach zwróconych z zapytania
          for (Map<String, Object> i : listOfMaps){
              String kompetencja = (String)i.get("kompetencje");
              String grupa = (String)i.get("grupa");
              String poziom = (String)i.get("ocena");
              String poziom_liczba = (String)i.get("ocena_liczba");
              // Rows whose group is not exactly "1", "2" or "3" are dropped. A null group throws
              // NullPointerException, which is logged and rethrown to execute.
              if(grupa.equals("1")){
                  kompetencjeG1.append(kompetencja);
                  kompetencjeG1.append(";");
                  ocenaG1.append(poziom);
                  ocenaG1.append(";");
                  ocenaLiczbaG1.append(poziom_liczba);
                  ocenaLiczbaG1.append(";");
              }
              if(grupa.equals("2")){
                  kompetencjeG2.append(kompetencja);
                  kompetencjeG2.append(";");
                  ocenaG2.append(poziom);
                  ocenaG2.append(";");
                  ocenaLiczbaG2.append(poziom_liczba);
                  ocenaLiczbaG2.append(";");
              }
              if(grupa.equals("3")){
                  kompetencjeG3.append(kompetencja);
                  kompetencjeG3.append(";");
                  ocenaG3.append(poziom);
                  ocenaG3.append(";");
                  ocenaLiczbaG3.append(poziom_liczba);
                  ocenaLiczbaG3.append(";");
              }
          }//end of foreach
          StringBuffer kompetencje = new StringBuffer();
          StringBuffer ocena = new StringBuffer();
          StringBuffer ocenaLiczba = new StringBuffer();
          //Sklejanie wartości do poszczególnych pól dodając nagłówki z nazwami grup.
          if(kompetencjeG1.length()>0){
              // Each group adds a header cell to the competence column and an empty cell (the
              // leading ";") to both level columns, which keeps all three strings aligned row for
              // row.
              kompetencje.append("KOMPETENCJE FIRMOWE;");
              kompetencje.append(kompetencjeG1.toString());
              ocena.append(";");
              ocena.append(ocenaG1.toString());
              ocenaLiczba.append(";");
              ocenaLiczba.append(ocenaLiczbaG1.toString());
          }
          // Example: rows (A,1,3), (B,1,2) and (C,3,4) give competences "KOMPETENCJE
          // FIRMOWE;A;B;KOMPETENCJE MENEDŻERSKIE;C" and levels ";3;2;;4" after trimming, five
          // cells each.
          if(kompetencjeG2.length()>0){
              kompetencje.append("KOMPETENCJE SPECJALISTYCZNE;");
              kompetencje.append(kompetencjeG2.toString());
              ocena.append(";");
              ocena.append(ocenaG2.toString());
              ocenaLiczba.append(";");
              ocenaLiczba.append(ocenaLiczbaG2.toString());
          }
          if(kompetencjeG3.length()>0){
              kompetencje.append("KOMPETENCJE MENEDŻERSKIE;");
              kompetencje.append(kompetencjeG3.toString());
              ocena.append(";");
              ocena.append(ocenaG3.toString());
              ocenaLiczba.append(";");
              ocenaLiczba.append(ocenaLiczbaG3.toString());
          }
          //Odcinanie ostatniego ;
          String sKompetencje = kompetencje.substring(0, kompetencje.length()-1);
          // If no row falls in groups 1 to 3, the buffers are empty and substring(0, -1) throws.
          // The step then ends through execute's error path without saving.
          String sOcena= ocena.substring(0, ocena.length()-1);
          String sOcenaLiczba = ocenaLiczba.substring(0, ocenaLiczba.length()-1);
          
          //Stringi zawierające poszczególne obiekty procesowe dla tablicy
          processContextMap.put("kompetencja", sKompetencje);
          // The three keys are parallel columns of the competence table. ocena_liczba is always
          // "1" from the query, so that column starts at "1" for every competence row.
          processContextMap.put("poziom_oczekiwany", sOcena);
          processContextMap.put("poziom_oczekiwany___liczba", sOcenaLiczba);
          
          //Doklejanie stałych wartości dla elementów podsumowania
          processContextMap.put("podsumowanie", "MOCNE STRONY;OBSZARY DO ROZWOJU;ZACHOWANIA DO ZMIANY");
          // Two separators make three empty cells, one for each summary row above.
          processContextMap.put("zachowania", ";;");
          
          // This runs only after the competence columns are stored. Its own database errors are
          // logged inside it and never reach the catch below.
          uzupelnijTabeleOcenaPostawy(processContextMap);
        } catch (Exception e){
            log.error(e.getMessage(),e);
            // Rethrowing lets execute skip saving the context and record the error.
            throw e;
        }
    } //end of metof

  /**
   * Funkcja pobiera rekordy z bazy danych oraz wpisuje je do tablicy "Ocena postawy"
   * @param processContextMap Mapa obiektów procesowych
   */
    private static void uzupelnijTabeleOcenaPostawy(Map<String, Object> processContextMap){
        // sb collects the attitude names. empty collects only the separators, so the rating and
        // justification columns get one blank cell per attitude.
        StringBuffer sb = new StringBuffer();
        StringBuffer empty = new StringBuffer();
        String sQuery = "select postawa from pm_cust_ocena_postawy";
        Connection con = null;
        try {
            con = InternalDataBase.connect();
            ArrayList<HashMap<String, String>> hResult = InternalDataBase.executeQuery(con, sQuery);
            // The separator goes only between entries, so n rows give n-1 semicolons: rows X, Y
            // and Z give "X;Y;Z" and ";;", which is three blank cells.
            for(int i=0;i<hResult.size();i++){
                log.debug(hResult.size());
                HashMap<String, String> map = hResult.get(i);
                sb.append(map.get("postawa"));
                if(i<hResult.size()-1){
                    sb.append(";");
                    empty.append(";");
                }
                                
            }
            
        } catch (Exception e) {
            // Failures are only logged; whatever was built before the failure is still written to
            // the map below.
            log.error(e.getMessage(),e);
        } finally{
         try {
            // Disconnecting in finally releases the connection after both success and failure.
            InternalDataBase.distconnect(con);
        } catch (SQLException e) {
            log.error(e.getMessage(),e);
        }
        }
       log.debug(sb.toString());
       log.debug(empty.toString());
        // When there are no rows, all three keys get an empty string.
        processContextMap.put("ocena_postawy_postawa", sb.toString());
        processContextMap.put("ocena_postawy_ocena", empty.toString());
        processContextMap.put("ocena_postawy_uzasadnienie", empty.toString());
        
    }


}
