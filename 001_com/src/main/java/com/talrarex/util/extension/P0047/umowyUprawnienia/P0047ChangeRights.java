/*
 * Workflow tool that grants or revokes a user's per-contract protection conditions on two document
 * classes, the contract original and its Word copy. execute loads class ids, index names and the
 * conditional-rights group id from process data into static fields. It then reads
 * semicolon-separated status and login lists from the activity context and calls
 * checkRightsForUser for each pair, once per class. checkRightsForUser edits the IN list of the
 * user's conditional protection and keeps the user's membership of the conditional group in step
 * with it; members of the global-rights group are skipped. Failures inside execute are logged and
 * added to the process as a comment.
 */
package com.talrarex.util.extension.P0047.umowyUprawnienia;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * 
 * 
 * Automat podmienia potrzebne info dotyczace uprawnien		
 *
 */

public class P0047ChangeRights {

	/**
	 * Class id and index name for contract originals; they are refilled from process data at the
	 * start of every execute call before checkRightsForUser uses them.
	 */
	private static String umowyOryginalIdKlasy;
	private static String umowyOryginalIdIndeksu;
	/**
	 * Class id and index name for the Word copy of a contract, filled the same way as the
	 * original's.
	 */
	private static String umowyWordIdKlasy;
	private static String umowyWordIdIndeksu;
	
	/**
	 * Id of the group holding conditional contract rights; a user joins it when an id is added and
	 * leaves it when the list empties.
	 */
	private static String groupId;
	private static Logger log = Logger.getLogger(P0047ChangeRights.class);
	
	public static void execute(
			AppParameter	processId,
			AppParameter	activityId, 
			AppParameter	trans )
	{
		log.trace("*************** P0047ChangeStatus ********");

		final String sProcessId  = (String) processId.the_value;
		final String sActivityId = (String) activityId.the_value;
		
		String sError = null;
		
		try 
		{			
			// Refreshes the static ids first; the loop below passes them on and would otherwise
			// see values left from an earlier call, or null.
			setDefaultValueStaticParameter();			
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			
			String sIdentyfikatorUmowy = (String) activityContextMap.get("identyfikator_umowy");
			String sUzytkownikLogin = (String) activityContextMap.get("uzytkownik_login");
			String sStatus = (String) activityContextMap.get("status_zmiany");
			String[] statusTab = null;
			String[] sUzytkownikLoginTab = null;
			// Splitting with limit -1 keeps trailing empty entries, so "Dodaj;" yields two
			// statuses.
			if((sStatus != null) && (!sStatus.equals("")))
				statusTab = sStatus.split(";",-1);
			if((sUzytkownikLogin != null) && (!sUzytkownikLogin.equals("")))
				sUzytkownikLoginTab = sUzytkownikLogin.split(";",-1);
			

			// The i-th status applies to the i-th login, so the login list needs at least as many
			// entries as the status list; a shorter or missing one throws here and ends in the
			// catch below.
			if((statusTab!=null) && (statusTab.length>0))
			{
				for (int i = 0; i < statusTab.length; i++) 
				{
					
					//dla oryginalu umowy
					checkRightsForUser(statusTab[i],sUzytkownikLoginTab[i],sIdentyfikatorUmowy,umowyOryginalIdKlasy,umowyOryginalIdIndeksu, groupId);
					//dla word umowy
					checkRightsForUser(statusTab[i],sUzytkownikLoginTab[i],sIdentyfikatorUmowy,umowyWordIdKlasy,umowyWordIdIndeksu, groupId);

				}
			}

			// The context map is written back as it was read; nothing in this method changes it.
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
			log.debug("status procesu zmieniony");
		}		
		catch (Exception e) 
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(),e);
		}
		finally
		{
			// Runs only after a caught exception; the message is attached through P0047Tools as a
			// comment on the activity.
			if (sError!=null)
			{									
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
			}			
		}
		
		log.trace("***************  finished ********");
		
	}
	
	
	/**
	 * The user's conditional protection holds a condition of the form "<index> IN ('<contract id>',...)".
	 * "Dodaj" adds the quoted id, "Usuń" removes it, any other status does nothing. Members of the
	 * global-rights group are left untouched.
	 */
	public static void checkRightsForUser(String status,String user, String idDocument, String sIdKlasy, String sIdIndeksu, String sIdGrupy)
	{
		log.debug("Zmiana uprawnien dla klasy: " + sIdKlasy);
		// Parsed before any lookup, so a non-numeric class id throws at once and reaches execute's
		// catch.
		Long id_klasy = Long.parseLong(sIdKlasy);
		log.debug("Indeks archiwum to: " + sIdIndeksu);
		// The global-rights group id is read again on every call, so once per class for each
		// status.
		DBManagement dbm = new DBManagement();
		//pobieram id grupy uprawnien globalnych do umow
		String sGrupaUprawnienGlobalnych = dbm.GetProcessData("ie_umowy","IdGrupyUmowZUprawnieniemGlobalnym", "groupId");
		//sprawdzam czy uzytkownik nalezy do danej grupy (powiazanej z globalnymi uprawnieniami do umow)
		//jesli nie nalezy to:
		if(!checkUserBelongToGroup(sGrupaUprawnienGlobalnych, user))
		{
			ArrayList<DocClassConditionProtectionTable> docTable = 
					dbm.GetDocClassConditionProtectionForUser(user, "false", sIdKlasy);
			// Only conditions on the contract index count; without one a new protection is added.
			docTable.removeIf(p -> p.getCondition().indexOf(sIdIndeksu) == -1);
			if(docTable.size()>0)
			{
				int docTablePos = -1;
				// After the removeIf every remaining entry passes this test, so the loop ends on
				// the last one, and only that protection is edited.
				for(int d=0;d<docTable.size();d++)
				{
					if(docTable.get(d).getCondition().indexOf(sIdIndeksu) != -1)
					{
						docTablePos = d;
					}
				}
				if(docTablePos>-1)
				{
					log.debug("znaleziono uprawnienia warunkowe do umow dla uzytkownika: ".concat(user));
					String condition = docTable.get(docTablePos).getCondition();
					
					///*dla status - "Dodaj"*
					if(status.equalsIgnoreCase("Dodaj")){
						log.debug("sprawdzam czy uzytkownik ma uprawnienie warunkowe do umowy: ".concat(idDocument));
						// The id is matched in its quoted form, so '12' is not found inside '123';
						// a match means there is nothing to add.
						if (condition.indexOf(toSqlLiteral(idDocument))!=-1)
						{
							log.debug("w uprawnieniach uzytkownika znaleziono wskazany numer umowy - pomijam dodawanie, gdyz uprawnienie juz istnieje");
						}
						else
						{
							log.debug("brak uprawnien do umowy - dodaje uprawnienia");
							StringBuffer sb = new StringBuffer();
							// Example: "IDX IN ('a')" loses its closing bracket, gets "," then
							// "'b'" and ")", giving "IDX IN ('a','b')"; from "IDX IN ()" the open
							// bracket is last, so no comma is added and the result is "IDX IN
							// ('b')".
							sb.append(condition.substring(0, condition.length()-1));
							//jesli nie bylo pozycji wczesniej (pusty nawias) to nie dodawaj za nim przecinka
							if(sb.lastIndexOf("(")!=sb.length()-1)
								sb.append(",");
							sb.append(toSqlLiteral(idDocument));
							sb.append(")");
							condition = sb.toString();
							updateDocumentProtection(id_klasy,docTable.get(docTablePos).getId(),user,condition);
							//sprawdz czy jest przypisany do grupy z uprawnieniami warunkowymi
							if(!checkUserBelongToGroup(sIdGrupy, user)){
								log.debug("Uzytkownik nie nalezy do grupy wiec go dodaje");
								addUserToGroup(sIdGrupy, user);
							}
							
						}
					}///*dla status - "Dodaj"*
					else 
					if(status.equalsIgnoreCase("Usuń"))
					{
						// Takes the text between the first "(" and the first ")", so the id list
						// must be the first bracketed part of the condition.
						int indexStart = condition.indexOf("(")+1;
						int indexEnd = condition.indexOf(")");
						String sListaUmow = condition.substring(indexStart, indexEnd);
						String[] sListaUmowTab = sListaUmow.split(",");
						StringBuffer sb = new StringBuffer();
						//Sprawdz czy jest w tablicy numerow umow
						for(int j=0;j<sListaUmowTab.length;j++){
							//jesli tak to pomin dopisywanie do listy
							if(!sListaUmowTab[j].equalsIgnoreCase(toSqlLiteral(idDocument)))
							{
								sb.append(sListaUmowTab[j]);
								sb.append(",");
							}
						}
						//dodanie warunku do zapytania - czesci selectowej
						condition = sb.toString();
						// jesli empty to by miala byc wartosc "" w przeciwnym razie trzeba sprawdzic czy nie zawiera "," na koncu
						if(!condition.equals("") && condition.lastIndexOf(",")==condition.length()-1)
							condition = condition.substring(0, condition.length()-1);
						// The condition is rebuilt from the index name, not from the stored
						// prefix. Example: "IDX IN ('a','b')" with id b leaves list "'a'", giving
						// "IDX IN ('a')"; removing the last id leaves "IDX IN ()".
						updateDocumentProtection(id_klasy,docTable.get(docTablePos).getId(),user,sIdIndeksu.concat(" IN (".concat(condition).concat(")")));
						//jesli nie ma juz innych indeksow to usun mu uprawnienie do danej grupy
						if(condition.equals(""))
						{
							// An empty list means no contract is left, so the user leaves the
							// conditional group; the protection itself stays, with an empty list.
							log.debug("usuwam uzytkownika z grupy");
							removeUserFromGroup(sIdGrupy, user);
						}
					}
				}
			}
			else
			{
				// Without a protection on this index, "Dodaj" creates one holding just this id,
				// and any other status has nothing to remove.
				log.debug("nie znaleziono uprawnien warunkowych do umow dla uzytkownika: ".concat(user));
				///*dla status - "Dodaj"*
				if(status.equalsIgnoreCase("Dodaj")){
					//sprawdz czy jest przypisany do grupy z uprawnieniami warunkowymi
					if(!checkUserBelongToGroup(sIdGrupy, user)){
						log.debug("Uzytkownik nie nalezy do grupy wiec go dodaje");
						addUserToGroup(sIdGrupy, user);
					}
					log.debug("Dodaje nowe uprawnienia warunkowe");
					// Example: index IDX and id 12 give the new condition "IDX IN ('12')".
					addDocumentProtection(id_klasy,user,sIdIndeksu.concat(" IN (".concat(toSqlLiteral(idDocument)).concat(")")));
				}///*dla status - "Dodaj"*
				else
				{
					log.debug("brak uprawnien - akcja usuwania pominieta");
				}
			}
		}
		else
		{
			log.debug("uzytkownik nalezy do grupy z uprawnieniami globalnymi do umow - nie dodaje uprawnien warunkowych");
		}
	}
	
	/**
	 * Metoda dodaje uzytkownika do grupy
	 * @param groupId - wskazana grupa
	 * */
	public static void addUserToGroup(String groupId, String userId)
	{
		// Membership is checked first, so repeated calls don't add the user twice; a BaseException
		// is logged and not rethrown, so the caller carries on.
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		try {
			//dodaj uzytkownika do grupy jak go jeszcze tam nie ma
			if (!uga.doesUserBelongToGroup(groupId, userId))
				uga.addUserToGroup(groupId, userId);
		} catch (BaseException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Metoda usuwa uzytkownika z grupy
	 * @param groupId - wskazana grupa
	 * */
	public static void removeUserFromGroup(String groupId, String userId)
	{
		// Removal happens only for a current member; errors are logged and swallowed like in
		// addUserToGroup.
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		try {
			//usun uzytkownika z grupy jesli do niej nalezy
			if (uga.doesUserBelongToGroup(groupId, userId))
				uga.removeUserFromGroup(groupId, userId);
		} catch (BaseException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	public static boolean checkUserBelongToGroup(String groupId, String userId)
	{
		// Stays false when the lookup throws, so a failed check counts as not a member; in
		// checkRightsForUser that lets rights be edited and the group be joined.
		boolean check=false;
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		try {
			//sprawdz czy uzytkownik nalezy do grupy
			if (uga.doesUserBelongToGroup(groupId, userId))
			{
				log.debug("uzytkownik: ".concat(userId).concat(" nalezy do grupy: ").concat(groupId));
				check=true;
			}
			else
			{
				log.debug("uzytkownik: ".concat(userId).concat(" nie nalezy do grupy: ").concat(groupId));
				check=false;
			}
				
		} catch (BaseException e) {
			log.error(e.getMessage(),e);
		}
		return check;
	}
	

	/**
	 * Each pobierz method reads one value stored under "ie_umowy", "UprawnieniaDoUmow" and the
	 * field's own key; pobierzIdGrupy reads under "IdGrupyUmowZUprawnieniemWarunkowym" instead.
	 */
	public static String pobierzIdKlasyOryginal() {
		ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
		String oryginalIdKlasy = pd.getProcessData("ie_umowy","UprawnieniaDoUmow","umowyOryginalIdKlasy");	
		log.debug("Oryginal id klasy: " + oryginalIdKlasy);
		return oryginalIdKlasy;
	}

	public static String pobierzIdIndeksuOryginal() {
		ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
		String oryginalIdIndeksu = pd.getProcessData("ie_umowy","UprawnieniaDoUmow","umowyOryginalIdIndeksu");	
		log.debug("Oryginal id indeksu: " + oryginalIdIndeksu);
		return oryginalIdIndeksu;
	}

	public static String pobierzIdKlasyWord() {
		ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
		String wordIdKlasy = pd.getProcessData("ie_umowy","UprawnieniaDoUmow","umowyWordIdKlasy");	
		log.debug("Word id klasy: " + wordIdKlasy);
		return wordIdKlasy;
	}

	public static String pobierzIdIndeksuWord() {
		ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
		String wordIdIndeksu = pd.getProcessData("ie_umowy","UprawnieniaDoUmow","umowyWordIdIndeksu");	
		log.debug("Word id indeks: " + wordIdIndeksu);
		return wordIdIndeksu;
	}
	
	public static String pobierzIdGrupy() {
		ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
		String group = pd.getProcessData("ie_umowy","IdGrupyUmowZUprawnieniemWarunkowym","groupId");	
		log.debug("group: " + group);
		return group;
	}
	private static String toSqlLiteral(String value)
	{
		// Quotes the id and doubles any embedded quote, e.g. O'B becomes 'O''B'; a null id becomes
		// the text 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	private static void setDefaultValueStaticParameter() {
		umowyOryginalIdKlasy = pobierzIdKlasyOryginal();
		umowyOryginalIdIndeksu = pobierzIdIndeksuOryginal();
		umowyWordIdKlasy = pobierzIdKlasyWord();
		umowyWordIdIndeksu = pobierzIdIndeksuWord();
		groupId = pobierzIdGrupy();
	}
	
	private static void updateDocumentProtection(long id_klasy, long id_protection, String user, String condition)
	{
		log.debug("id_klasy: " + id_klasy + ", id_protection: " + id_protection + ", user: " + user + ", condtion: " + condition);
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass doc_class = dcs.get(id_klasy);
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		// Loads every protection of the class and edits the one whose id matches; with no match
		// nothing is saved.
		List<DocumentProtection> dp_list = dps.getDocumentProtection(id_klasy);
		
		for (DocumentProtection i : dp_list)
		{
			if (i.getId().equals(id_protection))
			{
				log.debug("id: " + i.getId());
				i.setUserId(user);
				i.setIsGroup(false);
				i.setDocumentClass(doc_class);
				// Owner, group flag and class are rewritten as well, so the saved entry is a
				// per-user compareValues condition whatever it held before.
				i.setConditionType("compareValues");
				i.setCondition(condition);
				dps.updateDocumentProtection(i);
				break;
			}
		}
	}
	
	private static void addDocumentProtection(long id_klasy, String user, String condition)
	{
		log.debug("id_klasy: " + id_klasy + ", user: " + user + ", condtion: " + condition);
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass doc_class = dcs.get(id_klasy);
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		// A new per-user compareValues protection on the class; this is reached only when the user
		// has no protection on the index.
		DocumentProtection dp = new DocumentProtection();
				
				dp.setUserId(user);
				dp.setIsGroup(false);
				dp.setDocumentClass(doc_class);
				dp.setConditionType("compareValues");
				dp.setCondition(condition);
				dps.createDocumentProtection(dp);
			}
}
