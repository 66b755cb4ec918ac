/*
 * Finishes a contract workflow in steps. It reads the contract fields from the activity context.
 * For an annex that changes the term, it copies the new end date and status onto the original
 * contract's archive documents in two document classes and reopens that contract's notice rows. It
 * then inserts a notice row for this contract, marks the process archived in the activity and
 * process context, and grants document rights to the listed users. An exception in execute skips
 * the later steps and becomes a dated comment on the activity, and P0047ZakonczUmowe also calls
 * UpdateDocumentVariable.
 */
package com.talrarex.util.extension.P0047.umowy;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.util.DocumentData;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.umowyUprawnienia.P0047ChangeRights;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047EndProcess 
{

	/**
	 * Class and index ids read from P0047ChangeRights. They hold values only after
	 * setDefaultValueStaticParameterUmowy has run, and each call of dodajUprawnionychUzytkownikow
	 * refreshes them before it reads them.
	 */
	private static String umowyOryginalIdKlasy;
	private static String umowyOryginalIdIndeksu;

	
	private static String umowyWordIdKlasy;
	private static String umowyWordIdIndeksu;
	private static String groupId;
	
	private static Logger log =  Logger.getLogger(P0047EndProcess.class);
	
	/**
	 * Both ids are read through the_value as String, and the trans parameter is not read. The
	 * steps run in order: annex update, notice insert, context update, rights; an exception in any
	 * step skips the rest.
	 */
	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId)
	{	
		log.trace("*************** pudla.P0047InitData ********");
				
		String sProcessId = (String)processId.the_value;				
		String sActivityId = (String)activityId.the_value;
				
		String sError = null;
		
		try{	
			
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();					
			
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);

			String sIdUmowy = (String)activityContextMap.get("id_umowy");
			String sTypUmowy = (String)activityContextMap.get("typ_umowy");
			String sNrUmowy = (String)activityContextMap.get("nr_umowy");
			
			String sIdUmowyOryginal = (String)activityContextMap.get("id_umowy_oryginal");
			String sZmianaDatyObowiazywania = (String)activityContextMap.get("zmiana_daty_obowiazywania");
			String sOkresWypowiedzenia = (String)activityContextMap.get("okres_wypowiedzenia");
			 
			// String.valueOf is used because this entry need not be a String. A missing key
			// becomes the text "null", which the notice insert then stores as the number.
			String sOkresWypowiedzeniaLiczba = String.valueOf(activityContextMap.get("okres_wypowiedzenia_liczba"));
					
			log.debug("Typ umowy "+sTypUmowy+", NrUmowy "+sNrUmowy);

			String sDataObowiazywaniaDo = (String)activityContextMap.get("data_obowiazywania_do");
			String sSposobZamknieciaUmowy = (String)activityContextMap.get("sposob_zamkniecia_umowy");

			log.debug("dane o umowie: ".concat(sDataObowiazywaniaDo).concat(", sposob zamkniecia: ").concat(sSposobZamknieciaUmowy));
			log.debug(sDataObowiazywaniaDo);
			
			/*
			 * Ustawienie pól oryginalnej umowy (dotyczy aneksów zmieniających czas trwania umowy)
			 */
			
			if(sTypUmowy.compareToIgnoreCase("Aneks") == 0 && sZmianaDatyObowiazywania.compareToIgnoreCase("TAK") == 0)
			{
				HashMap<String,String> searchVarIndecies = new HashMap<String,String>();
				HashMap<String,String> newValuesIndecies = new HashMap<String,String>();
								
				// The search uses the original contract's id, so the documents changed belong to
				// the contract the annex amends, not to the annex.
				searchVarIndecies.put("Id Umowy", sIdUmowyOryginal);
						
				newValuesIndecies.put("Data obowiązywania do", sDataObowiazywaniaDo);
				newValuesIndecies.put("Status umowy", "Aktywny");
				newValuesIndecies.put("Sposób zamknięcia umowy", sSposobZamknieciaUmowy);
				
				log.debug("Uaktualniam dane o umowie (dane w archiwum ): ".concat(sNrUmowy));
				
				
				// Both classes get the same search and new values. An exception from either call,
				// such as an unknown class name, reaches the catch below and skips the insert and
				// the archiving.
				UpdateDocumentVariable("Umowy - oryginał", searchVarIndecies, newValuesIndecies);
				UpdateDocumentVariable("Umowy - Word", searchVarIndecies, newValuesIndecies);
				
				// The original's notice row is opened again, so its closing follows the new date.
				if(!zmienStatusZamknieciaUmowy(sIdUmowyOryginal))
					throw new Exception("Nie zmieniono statusu wypowiedzenia umowy " + sIdUmowyOryginal);
			}
			
			log.debug("wstawiam dane o umowie do tabeli wypowiedzenia umowy");			
			// This runs for every contract type. A failed insert stops the step before archiving.
			if(!wstawDoTabeliWypowiedzeniaUmowy(sIdUmowy, sDataObowiazywaniaDo, sOkresWypowiedzenia, sOkresWypowiedzeniaLiczba))
				throw new Exception("Nie zapisano wypowiedzenia umowy " + sIdUmowy);
							
			/*
			 * Ustaw status procesu na zarchiwizowana
			 */
			
			log.debug("ustawiam status procesu na zarchiwizowana");			
			activityContextMap.put("status_procesu", "Zarchiwizowana");			
			// The same map, now holding status_procesu, is written to the activity first and then
			// to the process context.
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);			
			log.debug("status procesu zmieniony");

			/*
			 * Dodanie uprawnionych użytkowników
			 */
			String uprawnionyUzytkownikLogin = (String)activityContextMap.get("uprawniony_uzytkownik_login");
			// Runs after the contexts are saved, so the process is already marked archived when
			// rights are granted.
			dodajUprawnionychUzytkownikow(uprawnionyUzytkownikLogin, sIdUmowy);
									
		}
		catch(Exception e){
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			// Only the catch sets sError, so a comment is added only when a step threw.
			if(sError!=null)
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
		}

		log.trace("***************  finished ********");
	}

	/**
	 * Finds the documents of the named class whose search indexes match searchVar and overwrites
	 * the indexes named in newValues. Names are index names within that class, and a name the
	 * class lacks is dropped from either map without error. Example: searchVar {Id Umowy=X} and
	 * newValues {Status umowy=Nieaktywna} find the documents with id X and write the new status to
	 * each one. Exceptions reach the caller.
	 */
	public static void UpdateDocumentVariable(String sDocName, HashMap<String,String> searchVar, HashMap<String,String> newValues) throws Exception
	{
		DBManagement dbm = new DBManagement();
		try
		{					
			DocClassTable docIDTab = dbm.getDocClassByName(sDocName);
			String sDocClassId = docIDTab.getId().toString();
			log.debug("Id klasy dokumentu: "+sDocClassId);
									
			HashMap<IndexTable, String> hmSearchIndecies = new HashMap<IndexTable, String>();
			
			
			Object[] keys = searchVar.keySet().toArray();			
			String key = null;
						
			for(int i=0; i<keys.length; i++)
			{
				key = keys[i].toString();				
				IndexTable searchIndex = dbm.getIndexByNameInDocClass(sDocClassId, key);
				
				if(searchIndex != null)
				{
					log.debug("hmSearchIndecies: key = ".concat(key).concat(", value = ").concat(searchVar.get(key)));
					hmSearchIndecies.put(searchIndex, searchVar.get(key));				
				}
			}
			
			// With no resolvable search index, nothing is searched or updated.
			if(hmSearchIndecies.size() > 0)
			{				
				ArrayList alDocuments = DBManagement.SearchDocClass(hmSearchIndecies, sDocClassId, "", "", "", 0, 0, 0,0,0L);
				
				log.debug("Znaleziono "+alDocuments.size()+" dokumentow");
				
				DocumentData searchedDocument;
				for(int i=0; i<alDocuments.size(); i++)
				{
					searchedDocument = (DocumentData) alDocuments.get(i);
										
					HashMap<String,Object> hmIndecies = new HashMap<String,Object>();
					
					IndexTable idx;
					String sIds;					
					Object[] newValueKeys = newValues.keySet().toArray();
					for(int j=0; j<newValueKeys.length; j++)
					{
						key = newValueKeys[j].toString();				
						idx = dbm.getIndexByNameInDocClass(sDocClassId, key);
						if(idx != null)
						{
							sIds = String.valueOf(idx.getId());
														
							// Keys are index ids as strings, the form UpdateIndeciesToDB takes
							// together with the class id and the document id.
							hmIndecies.put(sIds, newValues.get(key));
						}
					}
					
					//check values from input
					if(newValueKeys.length > 0)
					{
						DBManagement.UpdateIndeciesToDB(hmIndecies, sDocClassId, String.valueOf(searchedDocument.getLDocumentId()));
						log.debug("Zaktualizowano dokument w archiwum");
					}
					
				}			
				if(alDocuments.size() == 0)
					log.debug("Nie znaleziono dokumentow");
			}
			else log.debug("Brak indeksow do wyszukania");
			
			
			
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Runs UpdateDocumentVariable by hand on the "Umowy podpisane" class with a fixed id and end
	 * date, and prints any exception.
	 */
	public static void test()
	{
		HashMap<String,String> searchVarIndecies = new HashMap<String,String>();
		HashMap<String,String> newValuesIndecies = new HashMap<String,String>();
		searchVarIndecies.put("Id Umowy", "UA0000033-11");
		newValuesIndecies.put("Data obowiązywania do", "2011-11-11");
		try
		{
			UpdateDocumentVariable("Umowy podpisane", searchVarIndecies, newValuesIndecies);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one row for the contract to pm_cust_wypowiedzenie_umowy with status '', using a
	 * connection from the PlusWorkflowResource JNDI data source. All four values are bound as
	 * strings. It returns false instead of throwing when the lookup, the connection or the insert
	 * fails, and close errors are only logged without changing the result.
	 */
	private static Boolean wstawDoTabeliWypowiedzeniaUmowy(String sIdUmowy, String sDataDo, String sOkres, String sLiczba)
	{
		Boolean answer = true;
		
		Connection conn = null;
		PreparedStatement stat = null;
		
		try
		{
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
		    conn = dataSource.getConnection();
		    
		    String sInsertQuery = "insert pm_cust_wypowiedzenie_umowy (id_umowy, data_do, wypowiedzenie_okres, wypowiedzenie_liczba, status) values " +
		    		"(?,?,?,?,'')";
		    stat = conn.prepareStatement(sInsertQuery);
		    stat.setString(1, sIdUmowy);
		    stat.setString(2, sDataDo);
		    stat.setString(3, sOkres);
		    stat.setString(4, sLiczba);
		    
		    log.debug(sInsertQuery);

		    stat.executeUpdate();
		    
		    log.debug("Insert query executed");
		}		
		catch(Exception e)
		{
		   answer = false;
		   
		   log.error(e.getMessage(), e);
		}		
		finally
		{
			try
			{
				// The statement is closed before its connection. Each null check covers a failure
				// that came before that object was created.
				if(stat != null)
					stat.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}

		return answer;
	}
	
	
	/**
	 * Sets status '' on every row with this id. It returns false on error, which stops the caller.
	 */
	private static boolean zmienStatusZamknieciaUmowy(String sIdUmowy)
	{
		// The update count is not read, so an id that matches no rows still returns true.
		Boolean answer = true;
		
		Connection conn = null;
		PreparedStatement stat = null;
		
		try
		{
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
		    conn = dataSource.getConnection();
		    
		    String sUpdateQuery = "update pm_cust_wypowiedzenie_umowy set status = '' where id_umowy = ?";
		    stat = conn.prepareStatement(sUpdateQuery);
		    stat.setString(1, sIdUmowy);
		    
		    log.debug(sUpdateQuery);

		    stat.executeUpdate();
		    
		    log.debug("Update query executed");
		}		
		catch(Exception e)
		{
		   answer = false;
		   
		   log.error(e.getMessage(), e);
		}		
		finally
		{
			try
			{
				if(stat != null)
					stat.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}

		return answer;
	}
	

	/**
	 * Splits the login list on ';' and grants each non-empty login rights in the original and Word
	 * classes. The limit -1 keeps empty parts, which the equals("") test skips. For example,
	 * "a;;b;" gives four parts and two users, each with two checkRightsForUser calls.
	 */
	private static void dodajUprawnionychUzytkownikow(String uprawnionyLogin, String sIdUmowy)
	{
		String uprawnieniUzytkownicy[] = uprawnionyLogin.split(";", -1);

		if(uprawnieniUzytkownicy != null)
		{
			// Refreshes the static ids before the loop, because the calls below read them.
			setDefaultValueStaticParameterUmowy();
			for(int i = 0; i < uprawnieniUzytkownicy.length; i++)
			{
				if(!uprawnieniUzytkownicy[i].equals(""))
				{			
					P0047ChangeRights.checkRightsForUser("Dodaj", uprawnieniUzytkownicy[i], sIdUmowy, umowyOryginalIdKlasy, umowyOryginalIdIndeksu, groupId);
					P0047ChangeRights.checkRightsForUser("Dodaj", uprawnieniUzytkownicy[i], sIdUmowy, umowyWordIdKlasy, umowyWordIdIndeksu, groupId);
				}
			}
		}
	}
	
	/**
	 * Reads each id from P0047ChangeRights on every grant, so each run uses freshly read values.
	 */
	private static void setDefaultValueStaticParameterUmowy()
	{
		umowyOryginalIdKlasy = P0047ChangeRights.pobierzIdKlasyOryginal();
		umowyOryginalIdIndeksu = P0047ChangeRights.pobierzIdIndeksuOryginal();
		umowyWordIdKlasy = P0047ChangeRights.pobierzIdKlasyWord();
		umowyWordIdIndeksu = P0047ChangeRights.pobierzIdIndeksuWord();
		groupId = P0047ChangeRights.pobierzIdGrupy();
	}

		
}
