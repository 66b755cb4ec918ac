/*
 * Builds the rows of a data chooser that lists leave days. For the person in the query criterion,
 * it loads leave rows through P0047PobierzDniUrlopu. For each row it finds a login from the real
 * name with a usertable query, then gets that user's number and superior through P0047Tools. When
 * no superior is found for the row's user, the superior of the login that entered the request is
 * used instead. Paging happens in memory after all rows are built, and getDataChooserResultSize
 * reuses the same method with an unbounded page, so counting repeats every lookup.
 */
package com.talrarex.util.extension.P0047.urlopy.dc;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.urlopy.P0047PobierzDniUrlopu;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class P0047DC_urlopy implements DataChooser{	
	
	/**
	 * Klasa sluzaca do pobierania danych do DataChoosera urlopow:
	 * dni urlopu, numer uzytkownika oraz jego przelozony
	 */
	
	private static Logger log = Logger.getLogger(P0047DC_urlopy.class);
	/**
	 * Static, so all instances share it; each call of getDataChooserResult overwrites it with the
	 * unpaged row count.
	 */
	private static int iloscWynikow=0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		//wnioskujacy
		String wnioskujacy = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		//login wnioskujacego z procesu
		String wnioskujacyLogin = mCriteria.get("osoba_wprowadzajaca_wniosek_login");
		log.info(wnioskujacyLogin);
		
		ArrayList<HashMap<String, String>> list = P0047PobierzDniUrlopu.pobierzDniUrlopu(wnioskujacy);
		if(list!=null){
			// Declared outside the loop, but every path assigns it before reading it, so no
			// superior carries over from one row to the next.
			String akceptujacy = null;
			int listSize = list.size();
			for(int i=0;i<listSize;i++){
				String realName = list.get(i).get("realname");
				String userId = getUserLoginByRealname(realName);
				log.info("uzytkownik: ".concat(userId) + ", realName: "+realName);
				
				String superior = "";
				String userNumber = "";
				
				// An empty login means the name matched no user; the number and superior then stay
				// empty and the fallback below runs.
				if(userId!=null && userId.length()>0){
					userNumber = P0047Tools.getUserNumber(userId);
					log.info("pobrano numer uzytkownika: ".concat(userNumber));
					akceptujacy = P0047Tools.pobierzPrzelozonego(userId);
					if(akceptujacy!=null && akceptujacy.length()>0){
						superior = akceptujacy;
						log.info("pobrano przelozonego uzytkownika: " + superior);
					}
				}else{
					log.info("uzytkownik nie zostal znaleziony w systemie");
					userId="";
				}
				
				log.info(superior);
				// Also reached when the user exists but has no superior; whatever the author's
				// superior lookup returns is stored without a further empty check.
				if(superior.equals("")){
					log.info("nie odnaleziono przelozonego osoby wnioskujacej - szukam przelozonoego osoby tworzacej wniosek ".concat(wnioskujacyLogin));
					akceptujacy = null;
					akceptujacy = P0047Tools.pobierzPrzelozonego(wnioskujacyLogin);
					superior = akceptujacy;
				}else{
					log.info("znaleziono przelozonego");
				}
				
				Map<String, String> oneResult = new HashMap<String, String>();
				oneResult.put("realname", realName);
				oneResult.put("userid", userId);
				oneResult.put("number", userNumber);
				String przedsiebiorstwo = list.get(i).get("firma");
				// Each source row is expected to carry a firma value, because trim is called on it
				// directly.
				przedsiebiorstwo = przedsiebiorstwo.trim();
				oneResult.put("przedsiebiorstwo", przedsiebiorstwo);
				oneResult.put("do_wykorzystania", list.get(i).get("do_wykorzystania"));
				// The output key wykorzystane is filled from the source key jakie_dni.
				oneResult.put("wykorzystane", list.get(i).get("jakie_dni"));
				oneResult.put("przelozony", superior);
				res.add(oneResult);
			}
		}
		
		// This is the total before paging.
		iloscWynikow = res.size();
		// The end is clamped to the list size, for example 25 rows, start 20, limit 10 gives rows
		// 20 to 24. A start past the rows gives an empty page.
		int endItem = nStartItem + nLimit;
		if(endItem >= res.size()){
			endItem = res.size();
		}
		return res.subList(Math.min(nStartItem, endItem), endItem);
	}
	
	/**
     * Metoda zwraca liczbę wyników dla tych samych kryteriów
     */
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Start 0 with Integer.MAX_VALUE as the limit makes endItem exactly MAX_VALUE, which the
		// clamp reduces to the row count, so the size is that of the full list.
		return getDataChooserResult(0, Integer.MAX_VALUE, null, null, mCriteria, mCustomKeys).size();
	}
	
	/**
	 * Takes the first space-separated token as the last name and a following non-empty token as
	 * the first name; a one-token name returns an empty login without any query.
	 */
	private String getUserLoginByRealname(String realName){
		log.debug(realName);
		String[] tabName = realName.split(" ");
		
		if(tabName.length>1){
			
			String query = "select userid from usertable where lastname = :lastname and firstname = :firstname";
			String firstname = "";
			// Consecutive spaces leave empty tokens: "Kowalski  Jan" splits into Kowalski, empty,
			// Jan, so Jan is used. The loop keeps the last non-empty token, so "Nowak  Anna Maria"
			// searches for Maria.
			if(tabName[1].equals("")){
				for(int i=2;i<tabName.length;i++){
					if(!tabName[i].equals("")){
						firstname = tabName[i];
					}
				}
			}else{
				firstname = tabName[1];
			}
			log.debug("Szukam uzytkownika o nazwisku i imieniu: " + tabName[0]+" "+tabName[1]);
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("userid",StandardBasicTypes.STRING);
					
			// zbuduj obiekt hmWhereConditions - bedzie przechowywal interesujace nas warunki
			Map<String, Object> hmWhereCondition = new HashMap<String,Object>();
			hmWhereCondition.put("firstname", firstname);
			hmWhereCondition.put("lastname", tabName[0]);
			
			// przekaz do obiektu builder warunki z hmWhereCondtions
			builder.setParameters(hmWhereCondition);

			// pobierz instancje finder'a SQL
			SQLFinder finder = FinderFactory.getSQLFinder();

			// pobierz dane
			List<Map<String, Object>> list = finder.find(builder);
			// When several users share the same first and last name, only the first returned row
			// is used.
			if(list!=null && list.size()>0){
				return (String)(list.get(0).get("userid"));
			}
		}
		
		
		return "";
	}

}
