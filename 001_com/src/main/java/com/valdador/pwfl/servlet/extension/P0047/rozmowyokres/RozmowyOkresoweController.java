/*
 * Generates a questionnaire PDF for a workflow activity from a delimited string posted by the
 * client. GeneratePdf decodes the string, splits it into fields stored in the activity context,
 * copies that context with Double values turned into text, builds table and header flags, removes
 * documents of class Kwestionariusze from the activity and calls P0047Tools.generatePDF with a
 * template path looked up by name. The activity and process contexts are written back after the
 * attempt, and the returned map reports success for a create action plus a status of ok or error.
 * The static helpers share no state beyond the logger.
 */
package com.valdador.pwfl.servlet.extension.P0047.rozmowyokres;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/rozmowyokres")
public class RozmowyOkresoweController {

    private static Logger log = Logger.getLogger(RozmowyOkresoweController.class);

    public RozmowyOkresoweController() {

    }

    @RequestMapping("GeneratePdf")
    @ResponseBody
    public Map<String, Object> GeneratePdf(@RequestParam String strData, @RequestParam String action, @RequestParam String processId, @RequestParam String activityId, @RequestParam String procType) {

        Map<String, Object> response_object = new HashMap<String, Object>();
        boolean answer = false;
        
        log.debug("strData: "+strData);
        // Each "#p#" in the posted text becomes "%" before splitting, so a field sent as "10#p#"
        // is stored as "10%".
        strData = strData.replace("#p#", "%");
        log.debug("strData: "+strData);

        // compareTo returning 0 means an exact, case-sensitive match; any other action skips all
        // work, and the response then holds only success false with no status.
        if (action.compareTo("create") == 0) {

            Map<String, Object> activityContext = SharkClientFunctions.getActivityContextMap(processId, activityId);
            Map<String, Object> processContext = SharkClientFunctions.getProcessContextMap(processId);

            //Wypelniamy activityContext odpowiednimi danymi
            pobierzDaneRozmowyOkresowe(activityContext, strData);
            // The parsed fields sit in activityContext itself; this copy only converts values for
            // the PDF. Any Double, such as suma from removeBNumber, becomes two-decimal text, so
            // 7.5 is passed as "7.50", while activityContext keeps the number.
            Map<String, Object> activityContextForPdf = new HashMap<String, Object>();
            Iterator<String> iter = activityContext.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = activityContext.get(key);

                if (value instanceof Double) {
                	DecimalFormat df = new DecimalFormat("0.00");
                    activityContextForPdf.put(key, df.format(value));
                } else {
                    activityContextForPdf.put(key, value);
                }
            }

            Map<String, Object> optionalParameters = new HashMap<String, Object>();
            //ustawiamy najprawdopodobniej nieużywaną ale jednak opcję
            optionalParameters.put("variablesMarker", "@");

            //Pola określające czy wyświetlać i pokazać nagłówek w sekcji tabelki
            List<Boolean> lWhichTables = new ArrayList<Boolean>();
            List<Boolean> lWhichHeaders = new ArrayList<Boolean>();

            //Dla generowania wymaganego pdfa ala tabelki
            //ustawiamy wyswietlanie tabel i naglowkow
            ustawTabele(lWhichTables, procType);
            // The map keeps a reference to the lWhichHeaders list, so the entries that
            // ustawNaglowki adds afterwards still show up through the map.
            optionalParameters.put("whichTables", lWhichTables);
            optionalParameters.put("whichHeaders", lWhichHeaders);
            ustawNaglowki(lWhichHeaders, procType);

            try {

                //nazwa klasy dokumentu do którego wkladamy pdfa
                String docClassName = pobierzKlaseDokumentow(procType);
                //sciezka do szablonu pdf
                String templatePath = pobierzSciezkeSzablon(procType);

                // Documents of class Kwestionariusze attached to this activity are detached and
                // deleted before the new PDF is generated. An exception from this step or from the
                // lookups above reaches the catch and sets status to error.
                deleteDocumentByFileId(activityId, processId, "Kwestionariusze");
                //Sama generacja
                P0047Tools.generatePDF(activityId, processId, activityContextForPdf, templatePath, lWhichTables, lWhichHeaders, docClassName);

                //utworzenie odpowiedzi
                response_object.put("status", "ok");

            } catch (Exception e) {
                // Any failure is logged and reported as status error instead of being thrown to
                // the client; a name with no template record ends here too, since calling
                // getTemplatePath on null throws.
                log.error(e.getMessage(), e);
                //utworzenie odpowiedzi
                response_object.put("status", "error");
            }

            // Runs after the try block, so the parsed fields are stored in the activity even when
            // generation fails. processContext is written back as it was read, since nothing in
            // this method changes it.
            SharkClientFunctions.setActivityContextMap(processId, activityId, activityContext);
            SharkClientFunctions.setProcessContextMap(processId, processContext);

            // success is true for every create action, also when status is error, so callers must
            // check status as well.
            answer = true;
        }

        response_object.put("success", answer);
        return response_object;
    }

    /**
     * Reads the same first 23 fields as pobierzDaneRozmowyOkresowe, but keeps suma_wag_celow and
     * suma as strings. Input with fewer than 23 fields makes the indexing throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void pobierzDaneArkuszaCelow(Map<String, Object> activityContext, String strData) {

        //wejsciowy ciąg znaków rozdzielamy najpierw na mniejsze
        String[] dane = strData.split("<c>", -1);
        activityContext.put("cel", removeB(dane[0]));
        activityContext.put("zasob", removeB(dane[1]));
        activityContext.put("miernik_celu", removeB(dane[2]));
        activityContext.put("termin_realizacji", removeB(dane[3]));
        activityContext.put("waga_celu", removeB(dane[4]));
        activityContext.put("uwagi", removeB(dane[5]));
        activityContext.put("opis_rezultatow", removeB(dane[6]));
        activityContext.put("stopien_realiacji_celu", removeB(dane[7]));
        activityContext.put("poziom_realizacji_celu", removeB(dane[8]));
        activityContext.put("status", removeB(dane[9]));
        activityContext.put("etap", removeB(dane[10]));
        activityContext.put("cel_rozwojowy", removeB(dane[11]));
        activityContext.put("metoda_realizacji", removeB(dane[12]));
        activityContext.put("opis", removeB(dane[13]));
        activityContext.put("termin_realizacji1", removeB(dane[14]));
        activityContext.put("przeglad_celow", removeB(dane[15]));
        activityContext.put("ocena_realizacji_celu", removeB(dane[16]));
        activityContext.put("nazwisko_i_imie", removeB(dane[17]));
        activityContext.put("stanowisko", removeB(dane[18]));
        activityContext.put("komorka_organizacyjna", removeB(dane[19]));
        activityContext.put("nazwisko_i_imie_przelozonego", removeB(dane[20]));
        activityContext.put("suma_wag_celow", removeB(dane[21]));
        activityContext.put("suma", removeB(dane[22]));

    }

    /**
     * Handles a 15-field layout: the competence and attitude fields, which the full layout holds
     * at positions 23 to 33, come first, followed by the four personal fields.
     */
    private static void pobierzDaneOcenyPracownika(Map<String, Object> activityContext, String strData) {

        //wejsciowy ciąg znaków rozdzielamy najpierw na mniejsze
        String[] dane = strData.split("<c>", -1);
        /*kwestionariusze*/
        activityContext.put("kompetencja", removeB(dane[0]));
        activityContext.put("poziom_oczekiwany", removeB(dane[1]));
        activityContext.put("ocena", removeB(dane[2]));
        activityContext.put("ocena_pracownik", removeB(dane[3]));
        activityContext.put("uzasadnienie", removeB(dane[4]));
        activityContext.put("podsumowanie", removeB(dane[5]));
        activityContext.put("zachowania", removeB(dane[6]));
        activityContext.put("ocena_postawy_postawa", removeB(dane[7]));
        activityContext.put("ocena_postawy_ocena", removeB(dane[8]));
        activityContext.put("ocena_postawy_uzasadnienie", removeB(dane[9]));
        activityContext.put("samoocena", removeB(dane[10]));
        activityContext.put("nazwisko_i_imie", removeB(dane[11]));
        activityContext.put("stanowisko", removeB(dane[12]));
        activityContext.put("komorka_organizacyjna", removeB(dane[13]));
        activityContext.put("nazwisko_i_imie_przelozonego;", removeB(dane[14]));

    }

    //Rozmowy okresowe
    private static void pobierzDaneRozmowyOkresowe(Map<String, Object> activityContext, String strData) {

        //wejsciowy ciąg znaków rozdzielamy najpierw na mniejsze
        String[] dane = strData.split("<c>", -1);
        /*0*/
        activityContext.put("cel", removeB(dane[0]));
        // The limit -1 in the split above keeps trailing empty fields, so "a<c><c>" gives three
        // values and every field keeps its position. The string must hold at least 34 fields,
        // because dane[33] is read below and a shorter array throws.
        activityContext.put("zasob", removeB(dane[1]));
        activityContext.put("miernik_celu", removeB(dane[2]));
        activityContext.put("termin_realizacji", removeB(dane[3]));
        activityContext.put("waga_celu", removeB(dane[4]));
        activityContext.put("uwagi", removeB(dane[5]));
        activityContext.put("opis_rezultatow", removeB(dane[6]));
        activityContext.put("stopien_realiacji_celu", removeB(dane[7]));
        /*8*/
        activityContext.put("poziom_realizacji_celu", removeB(dane[8]));
        activityContext.put("status", removeB(dane[9]));
        activityContext.put("etap", removeB(dane[10]));
        activityContext.put("cel_rozwojowy", removeB(dane[11]));
        activityContext.put("metoda_realizacji", removeB(dane[12]));
        activityContext.put("opis", removeB(dane[13]));
        activityContext.put("termin_realizacji1", removeB(dane[14]));
        activityContext.put("przeglad_celow", removeB(dane[15]));
        /*16*/
        activityContext.put("ocena_realizacji_celu", removeB(dane[16]));
        activityContext.put("nazwisko_i_imie", removeB(dane[17]));
        activityContext.put("stanowisko", removeB(dane[18]));
        activityContext.put("komorka_organizacyjna", removeB(dane[19]));
        activityContext.put("nazwisko_i_imie_przelozonego", removeB(dane[20]));
        // In this method only these two sums are parsed as numbers, by removeBNumber, and those
        // Doubles are what GeneratePdf formats with two decimals for the PDF.
        activityContext.put("suma_wag_celow", removeBNumber(dane[21]));
        activityContext.put("suma", removeBNumber(dane[22]));
        //tabelka2 pozcja 0
        /*23*/
        activityContext.put("kompetencja", removeB(dane[23]));
        activityContext.put("poziom_oczekiwany", removeB(dane[24]));
        activityContext.put("ocena", removeB(dane[25]));
        activityContext.put("ocena_pracownik", removeB(dane[26]));
        activityContext.put("uzasadnienie", removeB(dane[27]));
        activityContext.put("podsumowanie", removeB(dane[28]));
        //tabelka3 pozycja 0
        /*29*/
        activityContext.put("zachowania", removeB(dane[29]));
        activityContext.put("ocena_postawy_postawa", removeB(dane[30]));
        activityContext.put("ocena_postawy_ocena", removeB(dane[31]));
        activityContext.put("ocena_postawy_uzasadnienie", removeB(dane[32]));
        activityContext.put("samoocena", removeB(dane[33]));

    }

    /*Metoda zwracajaca sciezke do szablonu dokumentu*/
    public static String pobierzSciezkeSzablon(String procType) {
        String templateName = "";
        //odwolujemy sie do bazy danych plusów
        templateName = "Rozmowy okresowe";
        // The template is looked up by the fixed name "Rozmowy okresowe" for every procType. A
        // name with no record leaves documentTemplateTable null, and the exception that follows is
        // caught in GeneratePdf.
        DBManagement dbm = new DBManagement();
        DocumentTemplateTable documentTemplateTable = dbm.getDocumentTemplateByName(templateName);
        return documentTemplateTable.getTemplatePath();
    }

    /*Metoda zwracajaca nazwe klasy dokumentow*/
    public static String pobierzKlaseDokumentow(String procType) {
        String docClassName = "";

        // Returns "Kwestionariusze" whatever procType is, which is also the class whose old
        // documents GeneratePdf deletes.
        docClassName = "Kwestionariusze";

        return docClassName;
    }

    /*WhichTables Tworzymy wartości true i false zgodnie z ilością używanych tabelek*/
    public static void ustawTabele(List<Boolean> lWhichTables, String procType) {

        // Six flags in all: the first table is switched off and the remaining five are on.
        lWhichTables.add(false);
        //Wypelniamy reszte
        lWhichTables.add(true);
        lWhichTables.add(true);
        lWhichTables.add(true);
        lWhichTables.add(true);
        lWhichTables.add(true);

    }

    /*
     whichHeaders -- dla każdej tabeli wstawiamy czy ma być wywietlony nagłowek*/
    public static void ustawNaglowki(List<Boolean> lWhichHeaders, String procType) {

        // One header flag for each of the six tables set by ustawTabele, all of them showing the
        // header.
        lWhichHeaders.add(true);
        lWhichHeaders.add(true);
        lWhichHeaders.add(true);
        lWhichHeaders.add(true);
        lWhichHeaders.add(true);
        lWhichHeaders.add(true);

    }

    /*Gdy null wpiszmy w jego miejsce napis "brak"*/
    private static String replaceNULL(String val) {
        if (val == null) {
            return "brak";
        }
        return val;
    }

    /*Usuwa znaczniki <B>; gdy null zwraca napis "brak"*/
    private static String removeB(String val) {
        log.debug("val: "+val);
        // An empty field from split stays an empty string here rather than becoming "brak".
        if (val == null) {
            return "brak";
        }

        // Removes every "<B>" marker, so "<B>Tak<B>" becomes "Tak". The match is case-sensitive,
        // so "<b>" is left in place.
        val = val.replace("<B>", "");

        return val;
    }
    
    /*Usuwa znaczniki <B> i zamienia na liczbe; gdy null lub niepoprawna liczba zwraca 0.0*/
    private static Double removeBNumber(String val) {
        log.debug("val: "+val);
        if (val == null) {
            return 0.0;
        }

        val = val.replace("<B>", "");

        // An empty or non-numeric field, such as "" or "abc", gives 0.0 instead of an error.
        // "12,5" also gives 0.0, because parseDouble accepts only a dot as the decimal separator.
        try{
        	return Double.parseDouble(val);
        }catch(Exception e){
        	return 0.0;
        }
    }

    public static void deleteDocumentByFileId(String activityId, String processId, String sDocClassName) {
        log.debug("deleteDocumentByFileId");
        // A class name with no record gives id 0; see getDocClassId.
        Long sDocClassId = getDocClassId(sDocClassName);
        Long fileid = null;
        DocumentFinder df = FinderFactory.getDocumentFinder();
        DocumentService documentService = ServiceFactory.getDocumentService();
        List<WfDocument> docs = df.getDocumentsFromActivity(processId, activityId);
        // A null list from the finder ends the method without deleting anything.
        if (docs == null) {
            log.debug("docs null");
            return;
        }
        log.debug("docs: " + docs.size());
        for (WfDocument i : docs) {
            log.debug(i.getDocumentClassId() + ", " + sDocClassId);
            // Each document of the matching class is first detached from the process and then
            // deleted, in that order. fileid only keeps the last id for the log.
            if (i.getDocumentClassId().equals(sDocClassId)) {
                fileid = i.getId();
                log.debug("usuwanie: " + fileid);
                documentService.detachDocumentFromProcess(i, processId);
                documentService.deleteDocument(i);
            }
        }
    }

    private static Long getDocClassId(String sDocClassName) {

        // Starts at 0 and stays 0 when the name has no record or the lookup throws, so callers
        // always get a value instead of an exception.
        Long sId = (long) 0;
        try {
            log.debug("DocClass name: " + sDocClassName);

            DBManagement dbm = new DBManagement();
            DocClassTable oDocTemp = dbm.getDocClassByName(sDocClassName);
            if (oDocTemp != null) {
                sId = oDocTemp.getId();
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return sId;
    }
}
