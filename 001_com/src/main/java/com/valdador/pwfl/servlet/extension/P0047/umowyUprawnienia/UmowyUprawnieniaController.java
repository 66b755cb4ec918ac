/*
 * Returns the users listed for one contract id as an ExtJS-style JsonStore. GetUserRights queries
 * the PobierzUprawnionychUzytkownikow table function through SQLBuilder and SQLFinder. It converts
 * each row to a map of userid and username strings, then fills the store's success flag, message
 * and records in a finally block.
 */
package com.valdador.pwfl.servlet.extension.P0047.umowyUprawnienia;

import com.talrarex.util.json.extjs.objects.JsonStore;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/custom/umowyuprawnienia")
public class UmowyUprawnieniaController {

	private static Logger log = Logger.getLogger(UmowyUprawnieniaController.class);

	@RequestMapping(value = "GetUserRights")
	public @ResponseBody
	JsonStore GetUserRights(@RequestParam String idumowy) {

		List<Map<String, String>> records = null;
		JsonStore jsonStore = new JsonStore();
		boolean bSuccess = false;
		String answerMessage = "";

		try {

			records = new ArrayList<Map<String, String>>();

			String sQuery = "select userid, username "
					+ "from PobierzUprawnionychUzytkownikow(:IDUMOWY)";

			SQLBuilder builder = new SQLBuilder(sQuery);
			builder.addScalar("userid", StandardBasicTypes.STRING);
			builder.addScalar("username", StandardBasicTypes.STRING);

			Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
			// The id is bound as a named parameter matching :IDUMOWY in the query text rather than
			// concatenated into it.
			hmWhereCondition.put("IDUMOWY", idumowy);
			builder.setParameters(hmWhereCondition);

			SQLFinder finder = FinderFactory.getSQLFinder();

			log.debug("Query: " + sQuery);

			// The inner catch covers the query and row copying, and the outer one covers building
			// the query; both set the same failure message. After a failure mid-loop, the rows
			// copied so far are still sent alongside success false.
			try {

				List<Map<String, Object>> list = finder.find(builder);

				Iterator i = list.iterator();
				while (i.hasNext()) {

					Map<String, Object> j = (Map<String, Object>) i.next();

					Map<String, String> oneRecord = new HashMap<String, String>();

					oneRecord.put("userid", getValue(j.get("userid")));
					oneRecord.put("username", getValue(j.get("username")));

					records.add(oneRecord);

				}
				bSuccess = true;
				answerMessage = "Pobrano zestawy danych dla tabeli";
				log.info("Pobrano zestawy danych dla tabeli");

			} catch (Exception e) {
				bSuccess = false;
				answerMessage = "Blad odczytu zestawow danych.";
				log.error(e.getMessage(), e);
			}

		} catch (Exception e) {
			bSuccess = false;
			answerMessage = "Blad odczytu zestawow danych.";
			log.error(e.getMessage(), e);
		} finally {
			try {
				jsonStore.setSuccess(bSuccess);
				jsonStore.setMessage(answerMessage);
				jsonStore.setRecords(records);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		return jsonStore;
	}

	/**
	 * Turns a null column value into an empty string so the records hold no nulls; any other value
	 * goes through toString.
	 */
	private String getValue(Object sParam) {

		if (sParam == null) {
			sParam = "";
		}
		return sParam.toString();
	}
}
