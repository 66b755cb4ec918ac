/*
 * Sends reminder emails for contracts that are about to expire. It reads every row of the
 * pm_cust_v_wygasniecie_umowy view and mails each responsible person an HTML template filled with
 * the contract id and link. powiadomOUmowie is the entry point and only delegates to the private
 * query method.
 */
package com.talrarex.util.extension.P0047.umowy;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class P0047PowiadomOWygasnieciuUmowy 
{
	private static Logger log = Logger.getLogger(P0047PowiadomOWygasnieciuUmowy.class);
	
	public static void powiadomOUmowie()
	{
		// Powiadomienie o wygasnieciu umowy
		przypomnienieOWygasnieciuUmowy();
	}
	
	
	private static void przypomnienieOWygasnieciuUmowy()
	{	
		String sQuery = "SELECT id_umowy, processId, osoba_odpowiedzialna, link from pm_cust_v_wygasniecie_umowy";

		SQLBuilder builder = new SQLBuilder(sQuery);

		builder.addScalar("id_umowy", StandardBasicTypes.STRING);
		builder.addScalar("processId", StandardBasicTypes.STRING);
		builder.addScalar("osoba_odpowiedzialna", StandardBasicTypes.STRING);
		builder.addScalar("link", StandardBasicTypes.STRING);

		// No parameters are bound. The empty map only satisfies setParameters for a query without
		// placeholders.
		Map<String, Object> hmWhereCondition = new HashMap();
		builder.setParameters(hmWhereCondition);					
		SQLFinder finder = FinderFactory.getSQLFinder();

		try 
		{

			List<Map<String, Object>> list = finder.find(builder);

			log.debug("Znaleziono "+list.size()+" umow do wygasniecia.");
			if(list.size() != 0)
			{
				// Each row has its own try, so a failure on one row, such as a null id or person
				// in concat, is logged and the later rows still get their reminder.
				for ( int i = 0; i < list.size(); i++ ) 
				{
					try
					{
						Map<String, Object> mapOfData = list.get( i );

						// Values are cast to String because each column is registered above as a
						// STRING scalar.
						String idUmowy 				= (String)mapOfData.get("id_umowy");
						String osobaOdpowiedzialna 	= (String)mapOfData.get("osoba_odpowiedzialna");
						String link 				= (String)mapOfData.get("link");

						
						HashMap<String, String> putInTemplateMap = new HashMap<String, String>();
						// Keys keep the @ delimiters used by the placeholders in the template and
						// in the subject text, and each row gets its own map.
						putInTemplateMap.put("@id_umowy@", idUmowy);
						putInTemplateMap.put("@link@", link);
						
						log.debug("wysylam powiadomienie o wygasnieciu umowy o nr ".concat(idUmowy).concat(" do osoby ").concat(osobaOdpowiedzialna));
											
						
						//put list of data into template
						SendTemplateEmail.Send(osobaOdpowiedzialna, "e:\\plusmpm\\Szablony\\przypomnienie_umowa.html", "Przypomnienie o wygasającej umowie @id_umowy@", putInTemplateMap);
					}
					catch (Exception e) 
					{
						log.error(e.getMessage(), e);
					}
				}//for end

			}else
			{
				log.debug("Brak umów do wygasniecia");
			}
		}//try end
		catch (Exception e) 
		{
			// Catches a failure of the query itself, in which case no reminder is sent in this
			// run.
			log.error(e.getMessage(), e);
		}
		
	}
}
