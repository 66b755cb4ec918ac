/*
 * Sends workflow notification emails that are configured in database tables. execute derives a
 * template key from the process and activity ids and loads the template's path and subject. It
 * builds the recipient logins from the key's recipient rows and fills variables from the activity
 * context. wyslijPowiadomienie then turns the logins into unique addresses and sends one message,
 * using SMTP settings from the Shark properties. A missing template or missing recipient rows only
 * logs; query failures reach execute and are rethrown, while send failures are only logged.
 */
package com.talrarex.util.extension.P0047.mailTemplate;

import com.talrarex.util.UsersManagement;
import com.talrarex.util.extension.P0047.Tools.DataTools.OUData;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;


public class P0047MailTemplate {

	private static Logger log = Logger.getLogger(P0047MailTemplate.class);

	/**
	 * s_wykonawca's value is the login used by the wykonawca and przelozony recipient types. Any
	 * exception is logged and rethrown, so the caller sees the failure.
	 */
	public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid, AppParameter s_wykonawca ) throws Exception {
		String sWykonawca= (String) s_wykonawca.the_value;
		String sProcessId= (String) s_processid.the_value;

		try{
			//klucz
			String activity_id 	= (String)s_activityid.the_value;
			String klucz_default = (String)s_activityid.the_value;
			// The key is the process id minus everything up to its first underscore, joined by an
			// underscore to the activity id's tail after the process id and one separator.
			// Example: process 1_wf_P with activity 5_1_wf_P_task gives index 2+6+1=9, tail task,
			// and key wf_P_task. A process id with no underscore is used whole, since indexOf
			// returns -1.
			int index = klucz_default.lastIndexOf(sProcessId);
			index = index + sProcessId.length()+1;
			klucz_default = klucz_default.substring(index);
			log.debug("klucz: " + klucz_default);
			index = sProcessId.indexOf("_");
			String klucz = sProcessId.substring(index+1).concat("_").concat(klucz_default);
			log.debug("klucz: " + klucz);
			
			// This is null when no row matches the key. When several rows match, only the first is
			// used.
			Map<String, Object> map = getMailTemplate(klucz);
			if(map != null){
				String sSciezkaSzablonu = (String) map.get("mt_path");
				String sTematMaila = (String) map.get("mt_subject");


				// A null list means the key has no recipient rows, and then no mail is sent. An
				// empty list left after exclusions still goes on to the send.
				List<String> usersList = getRecipientList(klucz,sWykonawca);
				//wyslanie emaila
				if(usersList != null)
				{
					// pobieram zmienne z bazy
					HashMap<String, String> hmZmienne = getVariableListFromDB(sProcessId, activity_id, klucz);
					// hmZmienne is null when the key has no variable rows, and the template is
					// then sent without variables.
					wyslijPowiadomienie(usersList, sSciezkaSzablonu, sTematMaila, hmZmienne );
				}
			}
			else
			{
				log.debug("nie znaleziono szablonu email");
			}
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Every failure in here, whether in the settings, the user lookup or the send, is caught and
	 * only logged, so execute finishes normally.
	 */
	private static void wyslijPowiadomienie(List<String> userids, String templatePath, String subject, Map<String, String> putInTemplateMap)
	{
		try
		{
			MailSender sender = CufComponentFactory.getMailSender();
			MailConfiguration cfg = new MailConfiguration();
			// All SMTP settings are read from the DefaultMailMessageHandler properties on every
			// call.
			cfg.setHost(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPMailServer"));
			log.debug("sender host: "+cfg.getHost());
			cfg.setSmtpPort(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPPortNo"));
			cfg.setSmtpAuthEnabled(Boolean.parseBoolean(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPAuth")));
			cfg.setSourceMail(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.Email"));

			cfg.setUser(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPUser"));
			cfg.setPassword(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UserPassword"));

			TemplateMailContent content = new TemplateMailContent();
			content.setSubject(subject);
			content.setTemplatePath(templatePath);
			if(putInTemplateMap != null)
			{
				content.setVariables(putInTemplateMap);
			}
			
			log.debug("subject: " + subject + ", path: " + templatePath);
			
			List<String> emails = new ArrayList<String>();
			

			
			UserService us  = ServiceFactory.getUserService();
			
			// Logins are resolved through the user service. The emails list keeps only the first
			// occurrence of each address, so duplicate logins or shared addresses produce a single
			// recipient.
			for(String i : userids){
				
				User user 		= us.getUser(i);
				String user_email	= user.getEmail();
				
				if(!(emails.contains(user_email)))
				{
					log.debug("dodanie do wyslania e-mail: " + user_email +", login: " + i);
					emails.add(user_email);
				}
				
			}
			
			sender.send(cfg, content, emails);
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	
	/**
	 * Looks up the template row for the key. The finder call sits outside the try, so a query
	 * failure propagates to execute.
	 */
	private static Map<String, Object> getMailTemplate(String sMailTemplateKey){
		String sQuery = "select mt_name, mt_subject, mt_path, mt_own_task from pm_cust_mail_template where mt_key = :mailKey";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("mt_name", StandardBasicTypes.STRING);
		builder.addScalar("mt_subject", StandardBasicTypes.STRING);
		builder.addScalar("mt_path", StandardBasicTypes.STRING);
		builder.addScalar("mt_own_task", StandardBasicTypes.STRING);

		//Where
		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("mailKey", sMailTemplateKey);
		//Ustawiamy do buildera parametry do zapytania
		builder.setParameters(hmWhereCondition);
		SQLFinder finder =  FinderFactory.getSQLFinder();

		List<Map<String, Object>> listOfMaps = finder.find(builder);
		try
		{
			log.debug("Znaleziono szablon zgodny z kluczem ".concat(sMailTemplateKey));
			if(listOfMaps.size() != 0)
				return listOfMaps.get(0);
			else
				log.debug("Brak szablon\u00f3w dla klucza ".concat(sMailTemplateKey));
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return null;

	}


	/**
	 * Builds the login list from the key's recipient rows. A uzytkownik row marked T in
	 * mtd_excluded goes to the exclusion list; grupa, stanowisko, rola and przelozony rows may
	 * each add several logins; wykonawca adds sParameter; any other type is ignored. Exclusions
	 * are applied only after all rows are read, so an excluded login is removed even if a group or
	 * role added it.
	 */
	private static ArrayList<String> getRecipientList(String sMailTemplateKey, String sParameter){
		List<Map<String,Object>> list = getRecipientListFromDB(sMailTemplateKey);
		if(list == null)
		{
			log.debug("nie udalo sie pobrac adresatow powiadomienia mailowego");
			return null;
		}
		Iterator<Map<String, Object>> iter = list.iterator();
		ArrayList<String> recipientList = new ArrayList<String>();
		ArrayList<String> excludedList = new ArrayList<String>();

		Map<String, Object> map;
		while(iter.hasNext()) {
			map = iter.next();
			String sRecipientType = (String) map.get("mtd_recipient_type");
			String sRecipient = (String) map.get("mtd_recipient");
			String sExcluded = (String) map.get("mtd_excluded");
			if(sRecipientType.equals("uzytkownik")){
				if(!sExcluded.equals("T"))
				{
					recipientList.add(sRecipient);
				}
				else
				{
					log.debug("uzytkownik wyklucozny: " + sRecipient);
					excludedList.add(sRecipient);
				}
			}
			else if(sRecipientType.equals("grupa")){
				recipientList.addAll(getUsersFromGroup(sRecipient));
			}
			else if(sRecipientType.equals("stanowisko")){
				//pobierz usera z papierka
				recipientList.addAll(getUserByPosition(sRecipient));
			}
			else if(sRecipientType.equals("wykonawca")){
				recipientList.add(sParameter);
			}
			else if(sRecipientType.equals("rola")){

				recipientList.addAll(OUData.getUsersForRole(sRecipient));
			}
			else if(sRecipientType.equals("przelozony")){
				// Superiors are looked up for sParameter, the same login that wykonawca uses, not
				// for the row's mtd_recipient.
				recipientList.addAll(getUserSuperior(sParameter));
			}

		}
		recipientList = excludeUsersFromList(recipientList, excludedList);
		return recipientList;
	}
	
	/**
	 * removeAll drops every occurrence of each excluded login. The list passed in is modified and
	 * returned.
	 */
	private static ArrayList<String> excludeUsersFromList(ArrayList<String> recipientList, ArrayList<String> excludedList)
	{
		recipientList.removeAll(excludedList);
		return recipientList;
	}

	/**
	 * Returns null, not an empty list, when the key has no rows; getRecipientList relies on that
	 * to stop.
	 */
	private static List<Map<String, Object>> getRecipientListFromDB(String sMailTemplateKey){
		String sQuery = "select mtd_recipient_type, mtd_recipient, mtd_excluded from pm_cust_mail_template_data where mt_key = :mailKey";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("mtd_recipient_type", StandardBasicTypes.STRING);
		builder.addScalar("mtd_recipient", StandardBasicTypes.STRING);
		builder.addScalar("mtd_excluded", StandardBasicTypes.STRING);

		//Where
		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("mailKey", sMailTemplateKey);
		//Ustawiamy do buildera parametry do zapytania
		builder.setParameters(hmWhereCondition);
		SQLFinder finder =  FinderFactory.getSQLFinder();

		List<Map<String, Object>> listOfMaps = finder.find(builder);
		try
		{
			log.debug("Znaleziono liste odbiorcow maila o kluczu ".concat(sMailTemplateKey));
			if(listOfMaps.size() != 0)
				return listOfMaps;
			else
				log.debug("Brak szablon\u00f3w dla klucza".concat(sMailTemplateKey));
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return null;

	}


	private static HashMap<String, String> getVariableListFromDB(String sProcessId, String activity_id, String sMailTemplateKey){
		String sQuery = "select mtv_key, mtv_value from pm_cust_mail_template_variable where mt_key = :mailKey";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("mtv_key", StandardBasicTypes.STRING);
		builder.addScalar("mtv_value", StandardBasicTypes.STRING);

		//Where
		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("mailKey", sMailTemplateKey);
		//Ustawiamy do buildera parametry do zapytania
		builder.setParameters(hmWhereCondition);
		SQLFinder finder =  FinderFactory.getSQLFinder();

		try {
			ActivityService as = ServiceFactory.getActivityService();
			// The context is read once, before the query, and shared by all rows.
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, activity_id);


			List<Map<String, Object>> listOfMaps = finder.find(builder);
			try
			{
				log.debug("Znaleziono liste zmiennych do szablonu maila o kluczu ".concat(sMailTemplateKey));
				if(listOfMaps.size() == 0)
				{
					log.debug("Brak szablon\u00f3w dla klucza".concat(sMailTemplateKey));
					return null;
				}


				HashMap<String,String> hMap = new HashMap<String,String>();

				for(int i=0;i<listOfMaps.size();i++){
					Map<String, Object> map = listOfMaps.get(i);
					String key = (String) map.get("mtv_key");
					String value = (String) map.get("mtv_value");
					String key_bez_znaku_spec = key.substring(1, key.length()-1);
					log.debug("Klucz: ".concat(key_bez_znaku_spec));

					if(key.equals(value))
					{
						Object contextValue = activityContextMap.get(key_bez_znaku_spec);
						if(contextValue != null)
						{
							value = contextValue.toString();
							log.debug("Wartosc: ".concat(value));
						}
						else
						{
							log.debug("Wartosc: null");
						}
					}

					hMap.put(key_bez_znaku_spec, value);
				}
				return hMap;
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
				throw e;
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
			throw e;
		}
	}


	private static ArrayList<String> getUserSuperior(String sUserLogin){
		return UsersManagement.getUserSuperior(sUserLogin);
	}

	/**
	 * Collects the userid of every user assigned to a position with this name, via pm_userposition
	 * joined to pm_positions. Returns an empty list, never null, when none match.
	 */
	private static ArrayList<String> getUserByPosition(String sPosition){
		String sQuery = "select userid from pm_userposition up join pm_positions pos on up.positionId = pos.id where positionname = :posName";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("userid", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("posName", sPosition);

		builder.setParameters(hmWhereCondition);
		SQLFinder finder =  FinderFactory.getSQLFinder();

		List<Map<String, Object>> listOfMaps = finder.find(builder);

		ArrayList<String> list = new ArrayList<String>();

		try
		{
			if(listOfMaps.size() != 0)
			{
				log.debug("Znaleziono uzytkownikow dla stanowiska ".concat(sPosition));
				for(int i=0;i<listOfMaps.size();i++)
				{
					Map<String, Object> map = listOfMaps.get(i);
					String sUserId = (String) map.get("userid");
					list.add(sUserId);
				}
			}
			else
			{
				log.debug("Brak uzytkownikow dla stanowiska ".concat(sPosition));
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}

		return list;
	}

	private static ArrayList<String> getUsersFromGroup(String sGroup) {
		return OUData.pobierzOsobyPoGrupie(sGroup);
	}

}
