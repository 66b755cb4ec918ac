/*
 * Runs inside an automatic workflow task and decides whether the person at the current acceptance
 * level has enough signing authority for an invoice or a pro-forma prepayment, then records the
 * outcome in the process context. execute loads the activity context map and passes it to
 * weryfikacjaPrzedplaty or weryfikacjaFaktury, which change that map in place. Each check picks
 * the person from the level in the activity id, reads that person's limit from a database table
 * and compares it with the amount rounded to two places. If the limit is too low, the person's
 * superior is named as the next acceptor. Per-decree data is held as ';'-separated strings whose
 * positions line up, and helpers split these strings, edit them by index and join them again.
 */
package com.talrarex.util.extension.P0047.faktury;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.talrarex.util.extension.P0047.Tools.DataTools.OUData;
import com.talrarex.util.extension.P0047.Tools.DataTools.StringConverting;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Has only static members and keeps no instance state; the context map handed from method to
 * method is the only data they share.
 */
public class P0047Weryfikacja {
    
	private static Logger log = Logger.getLogger(P0047Weryfikacja.class);
	
    /**
     * Metoda uruchamiana z zadania automatycznego, służy do
     * sprawdzenia uprawnień osoby weryfikującej
     *
     * @param trans
     * @param processId - Numer id procesu
     * @param activityId - Id zadania
     */
    public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId) {

        log.trace("*************** P0047Weryfikacja ********");
        // Both ids arrive as the_value of the tool-agent parameters and are cast to String; the
        // trans parameter is not read.
        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;
        // Stays null while every step succeeds; the finally block uses it to decide whether to
        // attach an error comment to the task.
        String sError = null;

        try {
        	ProcessService ps = ServiceFactory.getProcessService();
        	ActivityService as = ServiceFactory.getActivityService();
        	
            // The map read here is changed by the verification methods and the bookkeeper step,
            // and is saved at the end, so all changes stay in memory until the two set calls
            // succeed.
            Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

            String sRodzajFaktury = (String) activityContextMap.get("rodzaj_faktury");

            // Only the exact text "Faktura pro-forma" takes the prepayment path; any other invoice
            // kind goes through decree-based verification. Both calls pass false, so the
            // non-institute authority tables are used.
            if (sRodzajFaktury.equals("Faktura pro-forma")) {
                weryfikacjaPrzedplaty(activityContextMap, sActivityId, false);
            } else {
                weryfikacjaFaktury(activityContextMap, sActivityId, false);
            }

            String sListaKsiegujacych = (String) activityContextMap.get("ksiegujacy");

            // An empty bookkeepers value is filled with the members of the "Księgowość" group
            // joined by ';', so a value that is already set is never overwritten.
            if (sListaKsiegujacych.equals("")) { // jesli brak ksiegujacych - uzupelniam wartosc
                List<String> lista = P0047Tools.pobierzOsobyPoGrupie("Księgowość");
                sListaKsiegujacych = ListToString.convertListToString(lista, ";");
                activityContextMap.put("ksiegujacy", sListaKsiegujacych);
            }

            // aktualizuje mape w bazie
            as.setActivityContext(sProcessId, sActivityId, activityContextMap);
            // The same map is stored on the activity and on the process, so both carry the same
            // verification result; an exception before these calls leaves both contexts as they
            // were.
            ps.setProcessContext(sProcessId, activityContextMap);

            log.debug("status procesu zmieniony");

        } catch (Exception e) {
            // The exception text is appended to a fixed message, and the finally block then
            // records it as a comment on the task instead of letting it propagate.
            sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
            log.error(e.getMessage(), e);
        } finally {
            if (sError != null) {
                P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
            }
        }

        log.trace("***************  finished ********");
    }

    /**
     * Works out which decree amount the checked person is responsible for, converts it to PLN, and
     * compares it with that person's authority limit. It then records TRUE/FALSE under
     * "pelnomocnictwo" and either fills in acceptance data or names the next acceptor. The map is
     * changed in place and nothing is returned.
     */
    static void weryfikacjaFaktury(Map<String, Object> processContextMap, String sActivityId, boolean instytuty) {

        Double dKursWaluty = (Double) processContextMap.get("kurs_waluty");
        String sKwota = (String) processContextMap.get("kwota");
        String sDekretacjaWykonawcaLogin = (String) processContextMap.get("dekretacja_wykonawca_login");
        String sOsobaOdpowiedzialna = (String) processContextMap.get("osoba_odpowiedzialna_login");
        String sPoprzedniUzytkownik = (String) processContextMap.get("poprzedni_uzytkownik");
        String sIdZadania = (String) processContextMap.get("poprzednie_zadanie");
        // Stays 0.00 only until one of the branches below sets it; every path assigns a sum.
        Double dKwotaDekretujacego = 0.00;

        // compareToIgnoreCase returning 0 means the two strings are equal ignoring case, so any
        // casing of the two decree task ids selects this branch.
        if (sIdZadania.compareToIgnoreCase("dekretacja") == 0
        		|| sIdZadania.compareToIgnoreCase("dekretacja_bez_powrotu_do_rejestracji") == 0) {
            // poprzednie zadanie to dekretacja lub dekretacja bez powrotu do rejestracji
            if (sOsobaOdpowiedzialna.compareToIgnoreCase(sPoprzedniUzytkownik) != 0) {
                //jesli odpowiedzialny i poprzedni uzytkownik to nie to samo - mamy prawodpodobienstwo zastepstwa 
                // chyba ze w mapie mamy dalsza osobe odpowiedzialna!
                log.debug("odpowiedzialny i wykonujacy zadanie to rozne osoby - prawdopodobienstwo zastepstwa");

                String sNowyOdpowiedzialny = (String) processContextMap.get("inna_osoba_odpowiedzialna");
                if (sNowyOdpowiedzialny == null) { // jesli nie ma w mapie - stara wersja bez tej mozliwosci
                    log.debug("stara wersja mapy bez mozliwosci zmiany odpowiedzialnego - wiec mamy zastepstwo");
                    // When the responsible person and the one who did the decree differ, amounts
                    // decreed to both logins are added. For example, amounts "100;50" with decree
                    // logins "anna;piotr" give 150 for responsible anna and previous user piotr.
                    dKwotaDekretujacego = getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sOsobaOdpowiedzialna);
                    dKwotaDekretujacego += getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sPoprzedniUzytkownik);
                } else {
                    // A non-empty value means the responsible person was changed, so only the
                    // amounts decreed to the user who did the task count.
                    if (!sNowyOdpowiedzialny.equals("")) { // jesli ktos jest w mapie to wydarzyla sie zmiana - kwota po osobie realizujacej zadanie
                        log.debug("zmiana osoby odpowiedzialnej - kwoty dekretu licze po osobie realizujacej zadanie!");
                        dKwotaDekretujacego += getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sPoprzedniUzytkownik);
                    } else {
                        log.debug("brak zmiany osoby odpowiedzialnej - mamy zastepstwo");
                        dKwotaDekretujacego = getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sOsobaOdpowiedzialna);
                        dKwotaDekretujacego += getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sPoprzedniUzytkownik);
                    }
                }

            } else { // jesli taki sam to pobieram tylko po takim loginie
                // The same person did the task, so only that login's decree amounts are summed.
                dKwotaDekretujacego = getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sOsobaOdpowiedzialna);
            }
        } else {
        	// gdy brak kwoty dekretu - do weryfikacji biore kwote faktury netto
            dKwotaDekretujacego = getSumByUser(sKwota, sDekretacjaWykonawcaLogin, sOsobaOdpowiedzialna);
            // A sum of zero or below means the person has no decree lines, so the whole net
            // invoice amount from the context is checked instead; it is converted by the rate
            // below like a decree sum.
            if (dKwotaDekretujacego <= 0.00) {
            	log.debug("kwota dekretu = 0 wiec do weryfikacji pelnomocnictwa ustawiam kwote faktury");
            	dKwotaDekretujacego = (Double) processContextMap.get("kwota_faktury_netto");
            }
        }

        // Multiplies by the stored exchange rate; for example, 250.00 at rate 4.0 gives 1000.00
        // PLN.
        dKwotaDekretujacego = getSumInPLN(dKursWaluty, dKwotaDekretujacego);

        int decimalPlace = 2;

        // new BigDecimal(double) keeps the exact binary value, so HALF_UP rounding to two places
        // is what makes the later comparison work on whole grosze; 1000.005 rounds to 1000.01.
        BigDecimal bdKwotaFaktury = new BigDecimal(dKwotaDekretujacego);
        bdKwotaFaktury = bdKwotaFaktury.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP); // ustawiam zaokraglenie do 2 miejsc po przecinku

        log.debug("Kwota faktury netto: " + dKwotaDekretujacego);

        // weryfikacja uprawnien osoby odpowiedzialnej wzgledem kwoty dekretacji
        double dPelnomocnictwo;
        String sPrzelozony = "";
        String osoba = "";
        // "poziom_iii" must be tested before "poziom_ii" because any id containing "poziom_iii"
        // also contains "poziom_ii"; in the reverse order, level three would be handled as level
        // two.
        if (sActivityId.contains("poziom_iii")) { // sprawdzam 2go przelozonego
            log.debug("Poziom weryfikacji nr 3");
            osoba = (String) processContextMap.get("akceptujacy_poziom_ii");
            log.debug("Pelnomocnictwo dla osoby: " + osoba);
            dPelnomocnictwo = pobierzPelnomocnictwo(osoba, instytuty);
        } else {
            if (sActivityId.contains("poziom_ii")) { // sprawdzam przelozonego
                log.debug("Poziom weryfikacji nr 2");
                osoba = (String) processContextMap.get("akceptujacy_poziom_i");
                log.debug("Pelnomocnictwo dla osoby: " + osoba);
                dPelnomocnictwo = pobierzPelnomocnictwo(osoba, instytuty);
            } else {
            	log.debug("Poziom weryfikacji nr 1");
            	//sprawdzenie zastepstwa
            	String sNowyOdpowiedzialny = (String) processContextMap.get("inna_osoba_odpowiedzialna");
                // A null value means the key is missing, and this is treated like "no change", so
                // authority is checked for the stored responsible person.
                if (sNowyOdpowiedzialny == null) {
                	log.debug("stara wersja mapy bez mozliwosci zmiany odpowiedzialnego - wiec sprawdzam dla odpowiedzialnego");
                }else{
                	if (!sNowyOdpowiedzialny.equals("")){ 
                		log.debug("zmiana osoby odpowiedzialnej - sprawdzam pelnomocnictwo dla realizujacego zadanie");
                		// From here on the user who did the task counts as responsible, both for
                		// the limit lookup and for matching decree positions in the status update
                		// below.
                		sOsobaOdpowiedzialna=sPoprzedniUzytkownik;
                		// The marker is cleared so that a later pass over the same context treats
                		// the responsible person as unchanged.
                		processContextMap.put("inna_osoba_odpowiedzialna", "");
                	}else{
                		log.debug("brak zmiany osoby odpowiedzialnej - sprawdzam dla odpowiedzialnego");
                	}
                }
                log.debug("Pelnomocnictwo dla osoby: " + sOsobaOdpowiedzialna);
                dPelnomocnictwo = pobierzPelnomocnictwo(sOsobaOdpowiedzialna, instytuty);
            }
        }

        // Rounded in the same way as the amount, so both sides of the comparison have scale 2.
        BigDecimal bdPelnomocnictwo = new BigDecimal(dPelnomocnictwo);
        bdPelnomocnictwo = bdPelnomocnictwo.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

        String akceptujacy = "";
        String akc = "";
        String akcLogin = "";
        String akcData = "";
        log.debug("Kwota pelnomocnictwa: " + dPelnomocnictwo);
        String status_pelnomocnictwo = "";
        String dekretacjaWykonawca = "";

        String sPelnomocnictwo = "FALSE";

        // Equal values count as enough authority; a limit of 1500.00 against an amount of 1500.00
        // sets TRUE, while a missing limit (0.00) fails any positive amount.
        if (bdPelnomocnictwo.compareTo(bdKwotaFaktury) >= 0) { // jest pelnomocnictwo
            sPelnomocnictwo = "TRUE";
            log.debug("JEST pelnomocnictwo");

            dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
            status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");

            // The per-decree status string has TAK written at every position whose decree login
            // matches the responsible person; other positions are kept.
            String status = ustawStatusPelnomocnictwa(dekretacjaWykonawca, status_pelnomocnictwo, sOsobaOdpowiedzialna, sPelnomocnictwo);

            processContextMap.put("pelnomocnictwo_status", status); // ustawiam nowy status pelnomocnictwa

            // At level one only the status is updated; levels two and three also write the
            // acceptor's name, login and date into the per-decree strings of the level below.
            if (sActivityId.contains("poziom_iii")) { // jesli mam trzeci poziom weryfikacji tutaj musze ustawic wiedze o pelnomocnictwie
                log.debug("Poziom weryfikacji nr 3");
                akceptujacy = (String) processContextMap.get("akceptujacy_poziom_ii");
                dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
                akc = (String) processContextMap.get("akceptacja_poziom_ii_wykonawca");
                akcLogin = (String) processContextMap.get("akceptacja_poziom_ii_wykonawca_login");
                akcData = (String) processContextMap.get("akceptacja_poziom_ii_data");
                status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");

                // Results come back in the fixed order name, login, date, status, and indexes 0 to
                // 3 are stored in that order.
                String[] ustawDane = ustawDaneOAkceptacji(dekretacjaWykonawca, akcLogin, akc, akcData, status_pelnomocnictwo, sOsobaOdpowiedzialna, akceptujacy, sPelnomocnictwo);
                processContextMap.put("akceptacja_poziom_ii_wykonawca", ustawDane[0]);
                processContextMap.put("akceptacja_poziom_ii_wykonawca_login", ustawDane[1]);
                processContextMap.put("akceptacja_poziom_ii_data", ustawDane[2]);
                processContextMap.put("pelnomocnictwo_status", ustawDane[3]);

            } else {
                if (sActivityId.contains("poziom_ii")) { // jesli mam drugi poziom weryfikacji wtedy musze ustawic informacje o pelnomocnictwie

                    log.debug("Poziom weryfikacji nr 2");
                    akceptujacy = (String) processContextMap.get("akceptujacy_poziom_i");
                    dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
                    akc = (String) processContextMap.get("akceptacja_poziom_i_wykonawca");
                    akcLogin = (String) processContextMap.get("akceptacja_poziom_i_wykonawca_login");
                    akcData = (String) processContextMap.get("akceptacja_poziom_i_data");
                    status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");
                    // Same update as the level-three branch, but it uses the level-one acceptor
                    // and the poziom_i keys.
                    String[] ustawDane = ustawDaneOAkceptacji(dekretacjaWykonawca, akcLogin, akc, akcData, status_pelnomocnictwo, sOsobaOdpowiedzialna, akceptujacy, sPelnomocnictwo);
                    log.debug("wykonawca poziom i: " + ustawDane[0] + " - " + ustawDane[1]);
                    processContextMap.put("akceptacja_poziom_i_wykonawca", ustawDane[0]);
                    processContextMap.put("akceptacja_poziom_i_wykonawca_login", ustawDane[1]);
                    processContextMap.put("akceptacja_poziom_i_data", ustawDane[2]);
                    processContextMap.put("pelnomocnictwo_status", ustawDane[3]);

                }
            }

        } else { // brak pelnomocnictwa, nalezy ustawic  przelozonego jako kolejna osoba weryfikujaca
            
        	log.debug("BRAK pelnomocnictwa");

            // With too little authority, the superior of the acceptor being checked becomes the
            // acceptor for the next level. The current acceptor's decree positions are still
            // filled in, with status NIE.
            if (sActivityId.contains("poziom_iii")) {

                akceptujacy = (String) processContextMap.get("akceptujacy_poziom_ii");
                sPrzelozony = P0047Tools.pobierzPrzelozonego(akceptujacy);
                log.debug("Osoba przelozona do akceptacji na poziomie III: " + sPrzelozony);
                processContextMap.put("akceptujacy_poziom_iii", sPrzelozony);

                dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
                akc = (String) processContextMap.get("akceptacja_poziom_ii_wykonawca");
                akcLogin = (String) processContextMap.get("akceptacja_poziom_ii_wykonawca_login");
                akcData = (String) processContextMap.get("akceptacja_poziom_ii_data");
                status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");

                String[] ustawDane = ustawDaneOAkceptacji(dekretacjaWykonawca, akcLogin, akc, akcData, status_pelnomocnictwo, sOsobaOdpowiedzialna, akceptujacy, sPelnomocnictwo);
                processContextMap.put("akceptacja_poziom_ii_wykonawca", ustawDane[0]);
                processContextMap.put("akceptacja_poziom_ii_wykonawca_login", ustawDane[1]);
                processContextMap.put("akceptacja_poziom_ii_data", ustawDane[2]);
                processContextMap.put("pelnomocnictwo_status", ustawDane[3]);

            } else {
                if (sActivityId.contains("poziom_ii")) {

                    akceptujacy = (String) processContextMap.get("akceptujacy_poziom_i");
                    // The superior of the level-one acceptor becomes the level-two acceptor, and
                    // the level-one acceptance fields are filled in the same way as at level
                    // three.
                    sPrzelozony = P0047Tools.pobierzPrzelozonego(akceptujacy);
                    log.debug("Osoba przelozona do akceptacji na poziomie II: " + sPrzelozony);
                    processContextMap.put("akceptujacy_poziom_ii", sPrzelozony);

                    dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
                    akc = (String) processContextMap.get("akceptacja_poziom_i_wykonawca");
                    akcLogin = (String) processContextMap.get("akceptacja_poziom_i_wykonawca_login");
                    akcData = (String) processContextMap.get("akceptacja_poziom_i_data");
                    status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");
                    String[] ustawDane = ustawDaneOAkceptacji(dekretacjaWykonawca, akcLogin, akc, akcData, status_pelnomocnictwo, sOsobaOdpowiedzialna, akceptujacy, sPelnomocnictwo);
                    log.debug("wykonawca poziom i: " + ustawDane[0] + " - " + ustawDane[1]);
                    processContextMap.put("akceptacja_poziom_i_wykonawca", ustawDane[0]);
                    processContextMap.put("akceptacja_poziom_i_wykonawca_login", ustawDane[1]);
                    processContextMap.put("akceptacja_poziom_i_data", ustawDane[2]);
                    processContextMap.put("pelnomocnictwo_status", ustawDane[3]);

                } else {
                	// At level one the superior of the responsible person becomes the level-one
                	// acceptor, and only the per-decree status is set, here to NIE.
                	sPrzelozony = P0047Tools.pobierzPrzelozonego(sOsobaOdpowiedzialna);
                	log.debug("Osoba przelozona do akceptacji na poziomie I: " + sPrzelozony);
                	processContextMap.put("akceptujacy_poziom_i", sPrzelozony);
                	
                	dekretacjaWykonawca = (String) processContextMap.get("dekretacja_wykonawca_login");
                	status_pelnomocnictwo = (String) processContextMap.get("pelnomocnictwo_status");
                	String status = ustawStatusPelnomocnictwa(dekretacjaWykonawca, status_pelnomocnictwo, sOsobaOdpowiedzialna, sPelnomocnictwo);
                    processContextMap.put("pelnomocnictwo_status", status);
                }
            }
        }
        // The overall flag uses TRUE/FALSE, while the per-decree strings use TAK/NIE.
        processContextMap.put("pelnomocnictwo", sPelnomocnictwo);
        log.debug("akcept: " + processContextMap.get("akceptacja_poziom_i_wykonawca")
                + ", akcept_login: " + processContextMap.get("akceptacja_poziom_i_wykonawca_login")
                + ", data: " + processContextMap.get("akceptacja_poziom_i_data")
                + ", pelnomocnistwo_status: " + processContextMap.get("pelnomocnictwo_status"));
		
    }

    /**
     * Checks a prepayment: the net PLN amount from the context is compared with the prepayment
     * limit (kwota_przedplata) of the person at the current level. No decree amounts or exchange
     * rate are used, and unlike invoice verification it does not write per-decree acceptance
     * strings.
     */
    static void weryfikacjaPrzedplaty(Map<String, Object> processContextMap, String sActivityId, boolean instytuty) {
        
    	String sOsobaOdpowiedzialna = (String) processContextMap.get("osoba_odpowiedzialna_login");
        log.debug("osoba_odpowiedzialna: " + sOsobaOdpowiedzialna);
        
        int decimalPlace = 2;
        
        // The amount is already in PLN, so getSumInPLN is not applied here.
        Double dKwotaFaktury = (Double) processContextMap.get("kwota_faktury_netto_w_pln");
        BigDecimal bdKwotaFaktury = new BigDecimal(dKwotaFaktury);
        bdKwotaFaktury = bdKwotaFaktury.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP); // ustawiam zaokraglenie do 2 miejsc po przecinku

        log.debug("Kwota faktury netto: " + bdKwotaFaktury);

        // weryfikacja uprawnien osoby odpowiedzialnej wzgledem kwoty przedplaty
        double dPelnomocnictwo;
        String sPrzelozony = "";
        String osoba = "";
        // Same level order as in invoice verification; "poziom_iii" must be tested first.
        if (sActivityId.contains("poziom_iii")) { // sprawdzam 2go przelozonego
            log.debug("Poziom weryfikacji nr 3");
            osoba = (String) processContextMap.get("akceptujacy_poziom_ii");
            log.debug("Pelnomocnictwo dla osoby: " + osoba);
            dPelnomocnictwo = pobierzPelnomocnictwoPrzedplaty(osoba, instytuty);
        } else {
            if (sActivityId.contains("poziom_ii")) { // sprawdzam przelozonego
                log.debug("Poziom weryfikacji nr 2");
                osoba = (String) processContextMap.get("akceptujacy_poziom_i");
                log.debug("Pelnomocnictwo dla osoby: " + osoba);
                dPelnomocnictwo = pobierzPelnomocnictwoPrzedplaty(osoba, instytuty);
            } else { // sprawdzam osobe odpowiedzialna
                log.debug("Poziom weryfikacji nr 1");
                log.debug("Pelnomocnictwo dla osoby odpowiedzilanej: " + sOsobaOdpowiedzialna);
                dPelnomocnictwo = pobierzPelnomocnictwoPrzedplaty(sOsobaOdpowiedzialna, instytuty);
            }
        }

        BigDecimal bdPelnomocnictwo = new BigDecimal(dPelnomocnictwo);
        bdPelnomocnictwo = bdPelnomocnictwo.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

        String sPelnomocnictwo = "FALSE";
        // Taken as an absolute value only after rounding, so a negative prepayment such as -500.00
        // is compared as 500.00.
        bdKwotaFaktury = bdKwotaFaktury.abs();
        log.debug("kwota faktur (wartosc bezwzgledna): " + bdKwotaFaktury);
        log.debug("Kwota pelnomocnictwa: " + dPelnomocnictwo);
        if (bdPelnomocnictwo.compareTo(bdKwotaFaktury) >= 0) { // jezeli kwota pelnomocnictwa >= od kwoty przedplaty

            sPelnomocnictwo = "TRUE";
            log.debug("JEST pelnomocnictwo");
        } else { // brak pelnomocnictwa, nalezy ustawic  przelozonego jako kolejna osoba weryfikujaca

            log.debug("BRAK pelnomocnictwa");

            String akceptujacy = "";

            // Only the next acceptor is named here; the level that follows in the workflow then
            // checks that person's own limit.
            if (sActivityId.contains("poziom_iii")) {

                akceptujacy = (String) processContextMap.get("akceptujacy_poziom_ii");
                sPrzelozony = P0047Tools.pobierzPrzelozonego(akceptujacy);
                log.debug("Osoba przelozona do akceptacji na poziomie III: " + sPrzelozony);
                processContextMap.put("akceptujacy_poziom_iii", sPrzelozony);

            } else {
                if (sActivityId.contains("poziom_ii")) {

                    akceptujacy = (String) processContextMap.get("akceptujacy_poziom_i");
                    sPrzelozony = P0047Tools.pobierzPrzelozonego(akceptujacy);
                    log.debug("Osoba przelozona do akceptacji na poziomie II: " + sPrzelozony);
                    processContextMap.put("akceptujacy_poziom_ii", sPrzelozony);

                } else {

                    sPrzelozony = P0047Tools.pobierzPrzelozonego(sOsobaOdpowiedzialna);
                    log.debug("Osoba przelozona do akceptacji na poziomie I: " + sPrzelozony);
                    processContextMap.put("akceptujacy_poziom_i", sPrzelozony);
                }
            }
        }
        // Set on every path, so the workflow always finds TRUE or FALSE.
        processContextMap.put("pelnomocnictwo", sPelnomocnictwo);

    }

    /**
     * Reads the invoice authority limit for one login from the institute table or the standard
     * table. Only the first row is used; no rows or a null amount give 0.00.
     */
    private static double pobierzPelnomocnictwo(String sUserLogin, boolean instytuty) {
        log.debug("instytuty: " + instytuty);
        String sQuery = null;

        if (instytuty) {
            // The login is bound as the named parameter :login, so the table choice is the only
            // part of the query text that varies.
            sQuery = "select kwota from pm_eris_pelnomocnictwa_instytuty where user_login = :login";
        } else {
            sQuery = "select kwota from pm_eris_pelnomocnictwa where user_login = :login";
        }

        SQLBuilder builder = new SQLBuilder(sQuery);
        // Declaring the scalar as DOUBLE is what makes the Double cast below match the row value.
        builder.addScalar("kwota", StandardBasicTypes.DOUBLE);

        Map<String, Object> hmWhereCondition = new HashMap<>();
        hmWhereCondition.put("login", sUserLogin);

        builder.setParameters(hmWhereCondition);

        SQLFinder finder = FinderFactory.getSQLFinder();
        List<Map<String, Object>> list = finder.find(builder);

        double dResult = 0.00;

        if (list != null && list.size() > 0) {
            Double kwota = (Double) list.get(0).get("kwota");

            // An exception from rounding is logged and the result stays 0.00, so the caller then
            // treats the person as having no authority.
            try {
                log.debug("kwota: " + kwota);
                if (kwota != null) {
                    dResult = P0047Tools.round2(kwota);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        log.debug("kwota: " + dResult);
        return dResult;
    }

    /**
     * Same lookup as pobierzPelnomocnictwo, but it reads the kwota_przedplata column used for
     * prepayment checks; a missing row or null value also gives 0.00.
     */
    private static double pobierzPelnomocnictwoPrzedplaty(String sUserLogin, boolean instytuty) {
        log.debug("instytuty: " + instytuty);
        String sQuery = null;

        if (instytuty) {
            sQuery = "select kwota_przedplata from pm_eris_pelnomocnictwa_instytuty where user_login = :login";
        } else {
            sQuery = "select kwota_przedplata from pm_eris_pelnomocnictwa where user_login = :login";
        }

        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("kwota_przedplata", StandardBasicTypes.DOUBLE);

        Map<String, Object> hmWhereCondition = new HashMap<>();
        hmWhereCondition.put("login", sUserLogin);

        builder.setParameters(hmWhereCondition);

        SQLFinder finder = FinderFactory.getSQLFinder();
        List<Map<String, Object>> list = finder.find(builder);

        double result = 0.00;
        if (list != null && list.size() > 0) {
            Double kwota_przedplata = (Double) list.get(0).get("kwota_przedplata");

            try {
                log.debug("kwota_przedplata: " + kwota_przedplata);
                if (kwota_przedplata != null) {
                    result = P0047Tools.round2(kwota_przedplata);
                }

            } catch (Exception e) {
            	log.error(e.getMessage(), e);
            }
        }

        log.debug("kwota_przedplaty: " + result);
        return result;
    }

    /**
     * Updates four ';'-separated strings that line up with the decree login string: at each
     * position whose decree login equals the responsible person, ignoring case, it writes the
     * acceptor's real name, login, today's date and TAK/NIE. Returns a four-element array in the
     * order name, login, date, status.
     */
    static String[] ustawDaneOAkceptacji(String sDekretujacyLoginTabela,
            String sAkceptujacyLoginTabela,
            String sAkceptujacyTabela,
            String sAkceptacjaDataTabela,
            String sPelnomocnictwoTabela,
            String sOsobaOdpowiedzialna,
            String sAkceptujacyLogin,
            String sPelnomocnictwo) {

        // The date is formatted as yyyy-MM-dd, and all positions updated in one call get the same
        // date.
        String aktualnaData = P0047Tools.getCurrentDate("yyyy-MM-dd");

        // Converts the TRUE/FALSE flag into the TAK/NIE form stored per decree; anything other
        // than "TRUE" in any case becomes NIE.
        if (sPelnomocnictwo.equalsIgnoreCase("TRUE")) {
            sPelnomocnictwo = "TAK";
        } else {
            sPelnomocnictwo = "NIE";
        }

        String sTabLoginDekretujacy[] = StringConverting.splitString(sDekretujacyLoginTabela, ";");

        String sTabAkc[] = StringConverting.splitString(sAkceptujacyTabela, ";");
        String sTabAkcLogin[] = StringConverting.splitString(sAkceptujacyLoginTabela, ";");
        String sTabAkcData[] = StringConverting.splitString(sAkceptacjaDataTabela, ";");
        String sTabPelnomocnictwo[] = StringConverting.splitString(sPelnomocnictwoTabela, ";");

        // The loop is driven by the decree login array, and each match writes into the other four
        // arrays at the same index, so their positions must line up with the decree logins. For
        // example, logins "anna;piotr;anna" with responsible anna update positions 0 and 2.
        for (int i = 0; i < sTabLoginDekretujacy.length; i++) {
            if (sTabLoginDekretujacy[i].equalsIgnoreCase(sOsobaOdpowiedzialna)) {
                sTabAkc[i] = OUData.GetRealUserName(sAkceptujacyLogin);
                sTabAkcLogin[i] = sAkceptujacyLogin;
                sTabAkcData[i] = aktualnaData;
                sTabPelnomocnictwo[i] = sPelnomocnictwo;
            }
        }

        // Every array is joined back with ';' so the stored strings keep the same format and
        // position order.
        String akceptujacy = ListToString.convertListToString(StringConverting.changeTabToList(sTabAkc), ";");
        String akceptujacyLogin = ListToString.convertListToString(StringConverting.changeTabToList(sTabAkcLogin), ";");
        String akceptacjaData = ListToString.convertListToString(StringConverting.changeTabToList(sTabAkcData), ";");
        String pelnomocnictwo = ListToString.convertListToString(StringConverting.changeTabToList(sTabPelnomocnictwo), ";");

        String sResult[] = new String[4];

        sResult[0] = akceptujacy;
        sResult[1] = akceptujacyLogin;
        sResult[2] = akceptacjaData;
        sResult[3] = pelnomocnictwo;

        log.debug("akceptujacy: " + akceptujacy
                + ", akceptujacyLogin: "+ akceptujacyLogin
                + ", data: " + akceptacjaData
                + ", pelnomocnictwo: " + pelnomocnictwo);

        return sResult;
    }

    /**
     * Rewrites only the authority status at the positions whose decree login matches the
     * responsible person, and returns the joined string. Called at level one and after any
     * successful check, when no acceptor data has to be written.
     */
    public static String ustawStatusPelnomocnictwa(String sDekretujacyLoginTabela,
            String sPelnomocnictwoTabela,
            String sOsobaOdpowiedzialna,
            String sPelnomocnictwo) {


        if (sPelnomocnictwo.equalsIgnoreCase("TRUE")) {
            sPelnomocnictwo = "TAK";
        } else {
            sPelnomocnictwo = "NIE";
        }

        String pelnomocnictwo = "";
        String sTabLoginDekretujacy[] = StringConverting.splitString(sDekretujacyLoginTabela, ";");

        // If splitting the decree logins gives null, no positions can be matched, and the single
        // TAK/NIE value is returned as the whole status string.
        if (sTabLoginDekretujacy != null) {

            String sTabPelnomocnictwo[] = StringConverting.splitString(sPelnomocnictwoTabela, ";");

            for (int i = 0; i < sTabLoginDekretujacy.length; i++) {
                if (sTabLoginDekretujacy[i].equalsIgnoreCase(sOsobaOdpowiedzialna)) {
                    sTabPelnomocnictwo[i] = sPelnomocnictwo;
                }
            }

            pelnomocnictwo = ListToString.convertListToString(StringConverting.changeTabToList(sTabPelnomocnictwo), ";");

        } else {
            pelnomocnictwo = sPelnomocnictwo;
        }

        log.debug("pelnomocnictwo: " + pelnomocnictwo);

        return pelnomocnictwo;
    }

    /**
     * Adds up the decree amounts at every position whose decree login equals the given login,
     * ignoring case. Null entries on either side are skipped, and 0.00 is returned when nothing
     * matches.
     */
    static double getSumByUser(String sKwotaDekret, String sDekretujacyTabela, String sDekretujacyZadanie) {

        double sum = 0.00;
        double dTemp;

        String sKwotaTab[] = StringConverting.splitString(sKwotaDekret, ";");
        String sDekretujacyTabelaTab[] = StringConverting.splitString(sDekretujacyTabela, ";");

        // The loop runs over the amount array and indexes the login array at the same position, so
        // the two strings must hold the same number of entries.
        for (int i = 0; i < sKwotaTab.length; i++) {
            if (sDekretujacyTabelaTab[i] != null) {
                if (sDekretujacyTabelaTab[i].equalsIgnoreCase(sDekretujacyZadanie)) {
                    if (sKwotaTab[i] != null) {
                        // Commas are turned into dots before parsing, so "1 234" would fail but
                        // "100,50" is read as 100.50.
                        dTemp = Double.parseDouble(sKwotaTab[i].replace(",", "."));
                        sum += dTemp;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * The rate is a plain multiplier with no rounding; callers round the result afterwards.
     */
    static double getSumInPLN(double exRate, double sum) {
        return exRate * sum;
    }
}
