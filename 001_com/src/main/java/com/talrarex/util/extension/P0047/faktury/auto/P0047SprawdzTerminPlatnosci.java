/*
 * Reads every row that the pm_eris_v_termin_platnosci view returns and sends one templated email
 * per row. All the mails use the same template path and subject. Each row's id_dokumentu, dni and
 * termin_platnosci fill the placeholders, and its email column is the recipient.
 */
package com.talrarex.util.extension.P0047.faktury.auto;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class P0047SprawdzTerminPlatnosci {

	private static Logger log = Logger.getLogger(P0047SprawdzTerminPlatnosci.class);
	
	/**
	 * The SQL has no filter, so every row the view returns is mailed. An empty result only logs
	 * and sends nothing.
	 */
	public static void przypomnienieOWygasnieciuUmowy(String templatePath, String subject) 
	{	
		String sQuery = "select dni, processid, userid, id_dokumentu, termin_platnosci, email from pm_eris_v_termin_platnosci";

		SQLBuilder builder = new SQLBuilder(sQuery);
		// All six columns are mapped as strings, dni included, so the String casts below hold.
		builder.addScalar("dni", StandardBasicTypes.STRING);
		builder.addScalar("processid", StandardBasicTypes.STRING);
		builder.addScalar("userid", StandardBasicTypes.STRING);
		builder.addScalar("id_dokumentu", StandardBasicTypes.STRING);
		builder.addScalar("termin_platnosci", StandardBasicTypes.STRING);
		builder.addScalar("email", StandardBasicTypes.STRING);
		//Where
		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		//Ustawiamy do buildera parametry do zapytania
		builder.setParameters(hmWhereCondition);
		SQLFinder finder =  FinderFactory.getSQLFinder();
		
		List<Map<String, Object>> listOfMaps = finder.find(builder);
		log.debug("Znaleziono " + listOfMaps.size() + " faktur.");
		if(listOfMaps.size()>0)
		{
			for(int i=0; i<listOfMaps.size(); i++)
			{
				Map<String, Object> mapOfData = listOfMaps.get(i);
				String idDokumentu 		= (String)mapOfData.get("id_dokumentu");
				String terminPlatnosci  = (String)mapOfData.get("termin_platnosci");
				String email 			= (String)mapOfData.get("email");
				String liczbaDni 		= (String)mapOfData.get("dni");
				
				
				// A new map per row keeps one row's values out of the next mail. The keys include
				// the @ delimiters.
				HashMap<String,String> putInTemplateMap = new HashMap<String, String>(); 
				
				putInTemplateMap.put("@id_dokumentu@", idDokumentu);
				putInTemplateMap.put("@dni@", liczbaDni);
				putInTemplateMap.put("@termin_platnosci@", terminPlatnosci);
				
				log.debug("wysylam powiadomienie o wygasnieciu umowy o nr " + idDokumentu + " do osoby " + email);
				
				// Mails are sent per row with no de-duplication, so an address that appears in
				// several rows gets one mail per row.
				SendTemplateEmail.Send(email, templatePath, subject, putInTemplateMap);
			}	
		}
		else
		{
			log.debug("Brak um\u00f3w do wygasniecia");
		}
		
		
	}
	
}
