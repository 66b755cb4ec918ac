/*
 * Builds the option list for a data chooser that picks a segment of one cost dimension, narrowed
 * by the segments already chosen in other dimensions. getDataChooserResult collects the chosen
 * segments and the login, asks Dekret.sprawdzPozostaleWymiary whether to search at all, then reads
 * the exception rules for the target dimension. If a rule ties a chosen parent segment to this
 * dimension, only the segments the rules allow for the user are listed. Otherwise every segment of
 * the dimension for the user or for 'all' is listed. The row count is left in the per-thread SIZE
 * for getDataChooserResultSize.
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

public class DekretInstytuty {
	public static Logger log = Logger
			.getLogger(DekretInstytuty.class);

	/**
	 * Row count of the last getDataChooserResult call on the current thread, set on every path
	 * before that method returns.
	 */
	public static ThreadLocal<Integer> SIZE = new ThreadLocal<Integer>();

	/**
	 * Returns rows keyed segment and opis; mCustomKeys supplies id_wymiaru, the dimension being
	 * listed, and the text under GetDataChooserContentServlet_parameter_query filters both columns
	 * by substring.
	 */
	public List<Map<String, Object>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		log.debug("getDataChooserResult - start");

		// tworzenie tablic z wartoœciami wymiarów segmentów kosztów
		String[] tabCriteria = new String[9];
		// Slot i holds the chosen segment of dimension number i+1, so a rule with W_nad "3" is
		// checked against slot 2 (rodzaj_kosztu); slot positions matter, assignment order does
		// not.
		tabCriteria[0] = mCriteria.get("syntetyka");
		tabCriteria[1] = mCriteria.get("centrum_kosztowe_dotyczy_dzialu");
		tabCriteria[2] = mCriteria.get("rodzaj_kosztu");
		tabCriteria[3] = mCriteria.get("zakres_krajplatnik");
		tabCriteria[6] = mCriteria.get("czy_koszt_handlowy");
		tabCriteria[7] = mCriteria.get("koszt_handlowy");
		tabCriteria[4] = mCriteria.get("grupa_produktow_seria_produktow");
		tabCriteria[5] = mCriteria.get("indeks");
		tabCriteria[8] = mCriteria.get("projektinwestycja");
		
		String sDekretujacy = mCriteria.get("dekretacja_wykonawca_login");
		String value = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		String user = mCriteria.get("sTaskUserName");
		String userName = mCriteria.get("sUserRealName");
		log.debug("Dekretujacy: " + sDekretujacy);
		log.debug("Aktualny uzytkownik: " + user + "(" + userName + ")");
		// mCriteria must hold dekretacja_wykonawca_login; when it differs from the task user,
		// ignoring case, that login drives every query below, while userName keeps the task user's
		// real name.
		if(!sDekretujacy.equalsIgnoreCase(user)){
			user = sDekretujacy;
		}
		
		String sIDWymiaru = mCustomKeys.get("id_wymiaru");
		
		List<Map<String, Object>> result = null;
		// sprawdzenie czy któreœ z wymiarów nie jest puste
		
		boolean sprawdzWymiary = Dekret.sprawdzPozostaleWymiary(sIDWymiaru, tabCriteria, user, userName);
		
		// When the check fails no query runs and result stays null, which leads to the single echo
		// row built below.
		if (sprawdzWymiary) {
			// pobranie listy wyj¹tków
			List<Map<String, Object>> listOfMaps = pobierzListeWyjatkow(sIDWymiaru);
			if (listOfMaps.isEmpty()){
				// brak wyj¹tków - zezwolenie wszystkim
				result = pobierzPelnaListBezWyjatkow(sIDWymiaru, user, value);
			} else {
				// sprawdzenie czy istniej¹ segmenty tego u¿ytkownika
				result = pobierzListeSegmentowDlaUzytkownika(listOfMaps, tabCriteria, sIDWymiaru, user, value);
				// Null means no rule matched a chosen parent segment, so the full list is used
				// instead.
				if (result == null){
					// nie istniej¹ segmenty u¿ytkownika - zezwolenie wszystkim
					result = pobierzPelnaListBezWyjatkow(sIDWymiaru, user, value);
				}
			}
		}
		if (result != null) {
			SIZE.set(result.size());
		} else {
			List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
			SIZE.set(0);
			// Reached when the check failed, giving one row that echoes the typed text as segment
			// and opis, or when it passed but a lookup gave null, giving an empty list.
			if(!sprawdzWymiary){
				Map<String, Object> m = new HashMap<String, Object>();		
				m.put("segment", value);
				m.put("opis", value);
				map.add(m);	
			}
			result = map;
		}
		
		
		
		log.debug("getDataChooserResult - end");
		return result;
	}

	/**
	 * Runs the whole lookup only for its effect on SIZE, which is read on the same thread right
	 * after.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		log.debug("getDataChooserResultSize - start");
		getDataChooserResult(0, 0, null, null, mCriteria, mCustomKeys);
		return SIZE.get();
	}
	
	/**
	 * Metoda sprawdza czy dla danego u¿ytkownika istniej¹ jakieœ segmenty w
	 * wymiarze wynikowym
	 * 
	 * @param listOfMaps
	 *            Lista z ograniczeniami
	 * @param tabCriteria
	 *            Wybrane filtry przez u¿ytkownika
	 * @param sIDWymiaru
	 *            Identyfikator wymiaru wynikowego
	 * @return Tablica wyników, null jeœli nie znaleziono danych
	 */
	private static List<Map<String, Object>> pobierzListeSegmentowDlaUzytkownika(List<Map<String, Object>> listOfMaps, String[] tabCriteria, String sIDWymiaru, String user, String sValue){
		List<Map<String, Object>> resultMap = null;
		
		int listSize = listOfMaps.size();
		
		for (int i = 0; i < listSize; i++){
			Map<String, Object> map = listOfMaps.get(i);

			String W_nad = (String) map.get("W_nad");
			String SG_nad = (String) map.get("SG_nad");
			String SG_pod_od = (String) map.get("SG_pod_od");
			String SG_pod_do = (String) map.get("SG_pod_do");
			
			// W_nad arrives as a string and is parsed, so it must be 1 to 9 to fit tabCriteria; a
			// rule with W_nad "1" and SG_nad "501" applies only when syntetyka is exactly "501".
			if(tabCriteria[Integer.valueOf(W_nad)-1].equals(SG_nad)){
				List<Map<String, Object>> mapaWyjatkow = pobierzListeZWyjatkami(sIDWymiaru, SG_pod_od, SG_pod_do, user, sValue);
				
				resultMap = Dekret.dodajListeDoWyniku(resultMap, mapaWyjatkow);
			}	
		}
		
		// Stays null when no rule applied, which the caller treats as the signal to fall back to
		// the full list.
		return resultMap;
		
	}

	/**
	 * Reads the exception rules whose subordinate dimension W_pod is the one being listed; all
	 * four columns come back as strings.
	 */
	private static List<Map<String, Object>> pobierzListeWyjatkow(String sIDWymiaru) {
		String sQuery = "select W_nad, SG_nad, SG_pod_od, SG_pod_do from pm_eris_segmenty_wyjatki_instytuty where W_pod = :w_pod";
		
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("W_nad", StandardBasicTypes.STRING);
		builder.addScalar("SG_nad", StandardBasicTypes.STRING);
		builder.addScalar("SG_pod_od", StandardBasicTypes.STRING);
		builder.addScalar("SG_pod_do", StandardBasicTypes.STRING);
		Map<String, Object>hmWhereCondition = new HashMap<>();
		hmWhereCondition.put("w_pod", sIDWymiaru);
		builder.setParameters(hmWhereCondition);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		return finder.find(builder);
	}
	
	/**
	 * The inner Filtr query keeps exception rows whose parent segment is assigned to sUserLogin;
	 * the join then returns segments of dimension id_wymiaru lying between SG_pod_od and SG_pod_do
	 * of any such row, compared as text, so "150" falls within "100".."199".
	 */
	private static List<Map<String, Object>> pobierzListeZWyjatkami(String sIDWymiaru, String sSegmentFrom, String sSegmentTo, String sUserLogin, String sValue) {
		String sQuery = "select segment, opis from ("
				+ "  SELECT     TOP (100) PERCENT dbo.pm_eris_segmenty_analityki_instytuty.segment as segment, dbo.pm_eris_segmenty_analityki_instytuty.opis as opis"
				+ "  FROM         dbo.pm_eris_segmenty_analityki_instytuty INNER JOIN"
				+ "  (SELECT     dbo.pm_eris_segmenty_wyjatki_instytuty.id, dbo.pm_eris_segmenty_wyjatki_instytuty.W_nad, dbo.pm_eris_segmenty_wyjatki_instytuty.W_pod, dbo.pm_eris_segmenty_wyjatki_instytuty.SG_nad, dbo.pm_eris_segmenty_wyjatki_instytuty.SG_pod_od, dbo.pm_eris_segmenty_wyjatki_instytuty.SG_pod_do"
				+ "   FROM          dbo.pm_eris_segmenty_analityki_instytuty AS pm_eris_segmenty_analityki_1 INNER JOIN"
				+ "                         dbo.pm_eris_segmenty_wyjatki_instytuty ON pm_eris_segmenty_analityki_1.id_wymiar = dbo.pm_eris_segmenty_wyjatki_instytuty.W_nad AND"
				+ "                        pm_eris_segmenty_analityki_1.segment = dbo.pm_eris_segmenty_wyjatki_instytuty.SG_nad"
				+ "  WHERE      (pm_eris_segmenty_analityki_1.segment like '%%') AND (pm_eris_segmenty_analityki_1.user_login = :userLogin) "
				+ " ) AS Filtr ON  "
				+ " dbo.pm_eris_segmenty_analityki_instytuty.id_wymiar = Filtr.W_pod AND dbo.pm_eris_segmenty_analityki_instytuty.segment >= Filtr.SG_pod_od AND  "
				+ "  dbo.pm_eris_segmenty_analityki_instytuty.segment <= Filtr.SG_pod_do   and Filtr.W_pod = :id_wymiaru " 
				+ " ORDER BY dbo.pm_eris_segmenty_analityki_instytuty.segment "
				+ ") as t where segment like :value or opis like :value";
		
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("segment", StandardBasicTypes.STRING);
		builder.addScalar("opis", StandardBasicTypes.STRING);
		Map<String, Object>hmWhereCondition = new HashMap<>();
		hmWhereCondition.put("userLogin", sUserLogin);
		hmWhereCondition.put("id_wymiaru", sIDWymiaru);
		// Wrapped in % for a substring match, so "40" matches "4010"; a null text becomes "%null%"
		// by string concatenation.
		hmWhereCondition.put("value", "%" + sValue + "%");
		builder.setParameters(hmWhereCondition);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		return finder.find(builder);
	}
	
	
	/**
	 * Metoda zwraca pe³n¹ listê segmentów wymiaru wynikowego. Jest to pobierane na podstawie wymiaru gdzie user_login = sUserLogin lub gdzie user_login = 'all'.
	 */
	private static List<Map<String, Object>> pobierzPelnaListBezWyjatkow(String sIDWymiaru, String sUserLogin, String sValue){
		// The user condition is its own AND group, so the OR on segment and opis cannot widen the
		// result past the user's and 'all' rows.
		String sQuery = "select segment, opis from pm_eris_segmenty_analityki_instytuty where id_wymiar = :id_wymiaru and "
				+ " ( segment like :value or opis like :value  )"
				+ " and ( user_login = :userLogin or user_login = 'all') ";
		
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("segment", StandardBasicTypes.STRING);
		builder.addScalar("opis", StandardBasicTypes.STRING);
		Map<String, Object>hmWhereCondition = new HashMap<>();
		hmWhereCondition.put("id_wymiaru", sIDWymiaru);
		hmWhereCondition.put("userLogin", sUserLogin);
		hmWhereCondition.put("value", "%" + sValue + "%");
		builder.setParameters(hmWhereCondition);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		return finder.find(builder);
	}
}
