/*
 * Decides the next approval step of an order process, run as a workflow tool agent that receives
 * the transaction and process id as AppParameter values. It reads the process context and refills
 * missing values. The budget owner and verification amount come from pm_eris_segmenty_analityki,
 * and the VAT descriptions from pm_eris_zam_typ. It also loads the orderer's no-acceptance limit
 * for the department. By comparing the order value with those amounts, it rewrites "akcja" to
 * "zloz_zamowienie", "przelozony" or "bok", and for "przelozony" it stores the budget owner's
 * superior. The BOK group logins are added last, and the whole map is written back in a single
 * setProcessContextMap call.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class P0047CheckAcceptLevel{
	public static Logger log = Logger.getLogger(P0047CheckAcceptLevel.class);

	@SuppressWarnings("unchecked")
	public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid) throws ClassNotFoundException, SQLException {
		log.info("******** P0047CheckAcceptLevel *************");
		String sProcessId = (String) s_processid.the_value;
		
		SharkTransaction st = (SharkTransaction)transaction.the_value;
		
		try
	    {
			Map<String, Object> contextMap= SharkClientFunctions.getProcessContextMap(st, sProcessId);
			
			String dzial = (String) contextMap.get("dzial");
			String akceptujacy = (String) contextMap.get("wlasciciel_budzetu_login");
			
			// "wartosc" must be present. Unboxing a missing value throws, and the catch below logs
			// and rethrows it, so the context is not saved.
			double wartosc = (Double) contextMap.get("wartosc");
			Double sprawdzKwotaWeryfikacja = (Double) contextMap.get("kwota_weryfikacji");
			
			// A missing verification amount starts at 0. If the lookup below finds no row it stays
			// 0, so any positive order value then counts as above it.
			double kwotaWeryfikacji = sprawdzKwotaWeryfikacja == null ? 0 : sprawdzKwotaWeryfikacja;
			
			if(sprawdzKwotaWeryfikacja == null){
				log.info("kwota weryfikacji nie jest uzueplniona - pobieram ponownie ");
				Connection con = InternalDataBase.connect();
				// The department is matched as a substring of opis, and only the first returned
				// row is used.
				String sQuery = "select wlasciciel, kwota_weryfikacji from pm_eris_segmenty_analityki where wymiarTyp = 'CENTRKOSZT' and warunek_wyd_reklam='TAK' and opis like '%"+escapeSql(dzial)+"%'"; 
				log.info(sQuery);
				ArrayList<HashMap<String, String>> res;
				try{
					res = InternalDataBase.executeQuery(con, sQuery);
				}finally{
					InternalDataBase.distconnect(con);
				}
				if(res!=null && res.size()>0){
					HashMap<String, String> hMap = res.get(0);
					akceptujacy = hMap.get("wlasciciel");
					kwotaWeryfikacji =  Double.valueOf(hMap.get("kwota_weryfikacji"));
					contextMap.put("wlasciciel_budzetu_login", akceptujacy);
					contextMap.put("kwota_weryfikacji",kwotaWeryfikacji);
				}
			}
			
			
			
			String typ = (String) contextMap.get("typ");
			String opisVAT = (String) contextMap.get("opis_vat");
			String opisBezVAT = (String) contextMap.get("opis_bez_vat");
			Double kwotaWarunkuVat = (Double) contextMap.get("kwota_warunku_vat");
			
			// Both descriptions must be present in the context, since equals is called on them
			// directly; if either one is empty, all three VAT fields are reloaded.
			if(opisVAT.equals("") || opisBezVAT.equals("")){
				log.info("opis vat nie jest uzueplniony - pobieram ponownie ");
				Connection con = InternalDataBase.connect();
				String sQuery = "select opis_vat, opis_bez_vat, kwota_warunku_vat from pm_eris_zam_typ where typ = '"+escapeSql(typ)+"'"; 
				log.info(sQuery);
				ArrayList<HashMap<String, String>> res;
				try{
					res = InternalDataBase.executeQuery(con, sQuery);
				}finally{
					InternalDataBase.distconnect(con);
				}
				if(res!=null && res.size()>0){
					HashMap<String, String> hMap = res.get(0);
					opisVAT = hMap.get("opis_vat");
					opisBezVAT = hMap.get("opis_bez_vat");
					kwotaWarunkuVat =  Double.valueOf(hMap.get("kwota_warunku_vat"));
					contextMap.put("opis_vat", opisVAT);
					contextMap.put("opis_bez_vat", opisBezVAT);
					contextMap.put("kwota_warunku_vat", kwotaWarunkuVat);
				}
			}
			
			String akcja = (String) contextMap.get("akcja");
			String skladajacyZamowienie = (String) contextMap.get("skladajacy_zamowienie_login");
			String zamawiajacy = (String) contextMap.get("zamawiajacy");
			
			log.debug("sprawdzam czy uzytkownik (".concat(zamawiajacy).concat(") ma prawo do zamowienia bez akceptacji "));
			// Returns 0 when the orderer has no grant for this department, so a non-negative order
			// value never takes the under-limit branch below.
			double kwotaBezAkceptacji = pobierzKwoteAkceptacji(zamawiajacy, dzial);
			
			if(akcja.equalsIgnoreCase("zloz_zamowienie")){
				log.debug("skladanie zamowienia");
				
				log.debug("Sprawdzam poziom akceptacji po kwotach: " + String.valueOf(wartosc) + " - " + String.valueOf(kwotaBezAkceptacji));
				// Strict comparison, so a value equal to the limit goes to the budget owner
				// branch. Example: with limit 1000 and verification 300, value 500 gives
				// "przelozony" and value 200 gives "bok".
				if(wartosc < kwotaBezAkceptacji){
					log.debug("pomijam etapy akcpetacji: " + String.valueOf(wartosc) + " - " + String.valueOf(kwotaBezAkceptacji));
					
					log.debug("sprawdzam czy uzytkownik ma prawo do zamowienia bez akceptacji przelozonego");
									
					// Also strict, so a value equal to the verification amount is sent to "bok".
					if(wartosc > kwotaWeryfikacji){  
						String sSuperior = P0047Tools.pobierzPrzelozonego(akceptujacy);
						contextMap.put("przelozony_wlasciciela_budzetu", sSuperior);
						contextMap.put("akcja", "przelozony");
						log.debug("wysylam do akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
					}else{
						log.debug("wysylam bez akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
						contextMap.put("akcja", "bok");
					}	
				}else{
					log.debug("Osoba odpowiedzialna: " + akceptujacy);
					// Logins are compared ignoring case. When the budget owner is someone else,
					// akcja keeps "zloz_zamowienie" and no superior is stored, for example value
					// 1500 over limit 1000 with a different owner.
					if(!akceptujacy.equalsIgnoreCase(skladajacyZamowienie)){
						contextMap.put("akcja", "zloz_zamowienie");
					}else{
						log.debug("sprawdzam czy uzytkownik ma prawo do zamowienia bez akceptacji przelozonego");
						
						if(wartosc > kwotaWeryfikacji){  
							String sSuperior = P0047Tools.pobierzPrzelozonego(akceptujacy);
							contextMap.put("przelozony_wlasciciela_budzetu", sSuperior);
							contextMap.put("akcja", "przelozony");
							log.debug("wysylam do akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
						}else{
							log.debug("wysylam bez akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
							contextMap.put("akcja", "bok");
						}	
					}
				}
			}else{
				// Any other akcja value skips both the no-acceptance limit and the owner check and
				// is decided on the verification amount alone.
				log.debug("skladanie zamowienia po akceptacji wlasciciela budzetu");
				
				log.debug("sprawdzam czy uzytkownik ma prawo do zamowienia bez akceptacji przelozonego");
								
				if(wartosc > kwotaWeryfikacji){  
					String sSuperior = P0047Tools.pobierzPrzelozonego(akceptujacy);
					contextMap.put("przelozony_wlasciciela_budzetu", sSuperior);
					contextMap.put("akcja", "przelozony");
					log.debug("wysylam do akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
				}else{
					log.debug("wysylam bez akcpetacji - kwota weryfikacji: " + String.valueOf(kwotaWeryfikacji));
					contextMap.put("akcja", "bok");
				}	
				
			}
			
			// Set on every run, whichever branch chose the action, as the group's logins joined by
			// semicolons.
			List<String> lista = P0047Tools.pobierzOsobyPoGrupie("BOK");
			String sListaBOK = ListToString.convertListToString(lista, ";");
			contextMap.put("bok_login", sListaBOK);
			
			SharkClientFunctions.setProcessContextMap(st, sProcessId, contextMap);
			
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// Because e is effectively final, precise rethrow lets this pass the narrower throws
			// clause. The write to the process context above is skipped, so none of the changes
			// are saved.
			throw e;
		}
	}
	
	// podwaja apostrofy, aby wartosc nie mogla zmienic tresci zapytania
	private static String escapeSql(String value){
		// Example: O'Brien becomes O''Brien; a null value becomes the text "null" through
		// String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Pobiera kwote akceptacji dla uzytkownika
	 * @param sUserLogin login uzytkownika
	 * @param sMPK dzial (MPK)
	 * @return kwota zaokraglona do 2 miejsc lub 0, gdy brak pelnomocnictwa
	 */
	private static double pobierzKwoteAkceptacji(String sUserLogin, String sMPK){
		double dResult = 0;
		
		String sQuery = "select kwota from pm_eris_pelnomocnictwa_zamowienia where user_login = :login and mpk = :dzial";
		SQLBuilder builder = new SQLBuilder(sQuery);
		
		builder.addScalar("kwota",StandardBasicTypes.DOUBLE);
		
		// zbuduj obiekt hmWhereConditions - bedzie przechowywal interesujace nas warunki
		Map<String, Object> hmWhereCondition = new HashMap<String,Object>();
		hmWhereCondition.put("login", sUserLogin);
		hmWhereCondition.put("dzial", sMPK);
				
		// przekaz do obiektu builder warunki z hmWhereCondtions
		builder.setParameters(hmWhereCondition);

		// pobierz instancje finder'a SQL
		SQLFinder finder = FinderFactory.getSQLFinder();

		// pobierz dane
		List<Map<String, Object>> list = finder.find(builder);
		
		if (list.size() > 0){
			return P0047Tools.round2((Double) list.get(0).get("kwota"));
		}
		return dResult;
	}
}
