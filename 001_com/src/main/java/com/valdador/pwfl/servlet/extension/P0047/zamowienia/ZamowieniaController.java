/*
 * Serves two endpoints. PobierzDaneZamowienia reads either the header or the item rows of an order
 * into a JsonStore, with the column set chosen by typ. TworzenieNowegoProcesu starts a new process
 * from variables of an existing one through CreateProcess. It then polls the Activities table
 * through getActivityIdFromDb until an activity of definition skladanie_zamowienia appears, and
 * returns both new ids.
 */
package com.valdador.pwfl.servlet.extension.P0047.zamowienia;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/custom/zamowienia")
public class ZamowieniaController {

	private static Logger log = Logger.getLogger(ZamowieniaController.class);

	@RequestMapping(value = "PobierzDaneZamowienia")
	public @ResponseBody
	JsonStore PobierzDaneZamowienia(@RequestParam String idzamowienia,
			@RequestParam String typ) {

		JsonStore jsonStore = new JsonStore();
		List<Map<String, String>> records = null;
		boolean bSuccess = false;
		String answerMessage = "";

		try {

			records = new ArrayList<Map<String, String>>();

			Map<String, Object> hmWhereCondition = new HashMap<String, Object>();

			String sQuery = "";

			// The builder starts empty because the query text is known only after typ is checked;
			// setQuery and setParameters follow both branches.
			SQLBuilder builder = new SQLBuilder();

			// typ is compared case-insensitively, so "naglowek" also selects this query. Each
			// branch declares its columns as strings to match the casts in the row loop below.
			if (typ.equalsIgnoreCase("NAGLOWEK")) {

				sQuery = "select NrWZ, DataDostawy "
						+ "from M3BETA.M3FDBEZP.ERISOBIEG.ZamowienieNaglowek "
						+ "where NumerZamowieniaMPM = :IDZAMOWIENIA";
				hmWhereCondition.put("IDZAMOWIENIA", idzamowienia);

				builder.addScalar("NrWZ", StandardBasicTypes.STRING);
				builder.addScalar("DataDostawy", StandardBasicTypes.STRING);
			}

			if (typ.equalsIgnoreCase("POZYCJE")) {

				// The aliases rename the function's columns to the exact keys declared as scalars
				// and read back from each row.
				sQuery = "select indeks as Indeks, "
						+ "nazwa as Nazwa, "
						+ "zamowione as IloscZamowiona, "
						+ "zrealizowane as IloscZrealizowana, "
						+ "roznica as Roznica "
						+ "from dbo.PobierzRozniceZamowienia(:IDZAMOWIENIA)";
				hmWhereCondition.put("IDZAMOWIENIA", idzamowienia);

				builder.addScalar("Indeks", StandardBasicTypes.STRING);
				builder.addScalar("Nazwa", StandardBasicTypes.STRING);
				builder.addScalar("IloscZamowiona", StandardBasicTypes.STRING);
				builder.addScalar("IloscZrealizowana", StandardBasicTypes.STRING);
				builder.addScalar("Roznica", StandardBasicTypes.STRING);
			}

			builder.setQuery(sQuery);
			builder.setParameters(hmWhereCondition);

			log.debug("Query: " + sQuery);

			try {

				SQLFinder finder = FinderFactory.getSQLFinder();
				List<Map<String, Object>> list = finder.find(builder);
				for (int i = 0; i < list.size(); i++) {

					Map<String, Object> tab = list.get(i);

					Map<String, String> oneRecord = new HashMap<String, String>();

					// Values are cast, not converted as in the user-rights controller, so a null
					// column stays null in the record instead of becoming an empty string.
					if (typ.equalsIgnoreCase("NAGLOWEK")) {

						oneRecord.put("NrWZ", (String) tab.get("NrWZ"));
						oneRecord.put("DataDostawy",
								(String) tab.get("DataDostawy"));

					}

					if (typ.equalsIgnoreCase("POZYCJE")) {
						oneRecord.put("Indeks", (String) tab.get("Indeks"));
						oneRecord.put("Nazwa", (String) tab.get("Nazwa"));
						oneRecord.put("IloscZamowiona",
								(String) tab.get("IloscZamowiona"));
						oneRecord.put("IloscZrealizowana",
								(String) tab.get("IloscZrealizowana"));
						oneRecord.put("Roznica", (String) tab.get("Roznica"));
					}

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

	@RequestMapping(value = "TworzenieNowegoProcesu")
	public @ResponseBody
	Map<String, Object> TworzenieNowegoProcesu(@RequestParam String processid,
			@RequestParam String activityid) {
		Map<String, Object> response_object = new HashMap<String, Object>();
		log.debug("Uruchomiono z processId = " + processid + " activityid = "
				+ activityid);
		try {

			HashMap<String, Object> processContextMap = new HashMap<String, Object>();
			// The whole context of the source process is copied, though CreateProcess passes on
			// only three of its variables.
			processContextMap.putAll(SharkClientFunctions.getProcessContextMap(processid));

			String processId_nowy = CreateProcess("zamowienia",
					"ie_zamowienia", processContextMap);

			// A null or empty id means no process was created; throwing here sends control to the
			// catch, which reports success false.
			if (processId_nowy == null || processId_nowy.equals("")) {
				throw new Exception(
						"Nie utworzono procesu. Funkcja nie zwróciła, processid = "
								+ processId_nowy);
			}

			// oczekiwanie na utworzenie zadania w nowym procesie (co sekunde, max 30 prob)
			String activityId_nowy = null;
			boolean activityid_pobrane = false;
			int ilosc_prob = 0;
			// The attempt counter rises only after a miss and is checked before each query, so
			// there are at most 30 lookups with a one-second sleep after each miss. The 30th miss
			// sleeps once more and then throws, so the request can block about 30 seconds. An
			// InterruptedException from sleep lands in the same catch.
			while (!activityid_pobrane) {
				log.debug("Próba nr = " + ilosc_prob);
				if (ilosc_prob >= 30) {
					throw new Exception(
							"Utworzono proces. Nie udało się pobrać activityId. Przekroczono ilośc możliwych prób.");
				}
				activityId_nowy = getActivityIdFromDb(processId_nowy,
						"skladanie_zamowienia");
				if (activityId_nowy == null || activityId_nowy.equals("")) {
					ilosc_prob++;
					Thread.sleep(1000);
				} else {
					activityid_pobrane = true;
				}
			}

			response_object.put("success", true);
			response_object.put("message", "OK");
			response_object.put("processid", processId_nowy);
			response_object.put("activityid", activityId_nowy);
		} catch (Exception e) {
			response_object.put("success", false);
			response_object.put("message", "Błąd przy tworzeniu nowego procesu.");
			log.error(e.getMessage(), e);
		}
		return response_object;
	}

	/**
	 * Returns the Id of the first activity row for the process and activity definition, or null
	 * while none exists. Errors from find are outside the try and reach the caller, which ends the
	 * polling with a failure; only reading the row is guarded.
	 */
	private static String getActivityIdFromDb(String processId, String id_zadania) {
		String sQuery = "SELECT Id " + "from dbo.Activities "
				+ "WHERE ProcessId = :PROCESSID "
				+ "AND ActivityDefinitionId = :IDZADANIA";

		SQLBuilder builder = new SQLBuilder(sQuery);

		builder.addScalar("Id", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("PROCESSID", processId);
		hmWhereCondition.put("IDZADANIA", id_zadania);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();

		List<Map<String, Object>> list = finder.find(builder);

		String activityId = null;
		try {
			if (list.size() >= 1) {
				Map<String, Object> mapOfData = list.get(0);
				activityId = (String) mapOfData.get("Id");
				log.debug("Znaleziono activityid: " + activityId);
			} else {
				log.debug("Jeszcze nie został utworzony taki proces lub zadanie o nazwie "
								+ id_zadania);
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return activityId;
	}

	private static String CreateProcess(String proc_def_id, String pack_id,
			HashMap<String, Object> processContext) {
		// Credentials come from the Shark engine properties with every double quote removed, so a
		// stored value "abc" becomes abc.
		String username = (Shark.getInstance().getProperties()
				.getProperty("SchedulerToolAgent.sharkUsername"))
				.replaceAll("[\"]", "");
		String password = (Shark.getInstance().getProperties()
				.getProperty("SchedulerToolAgent.sharkPassword"))
				.replaceAll("[\"]", "");

		ProcessBuilderDefinition pbd = new ProcessBuilderDefinition(
				proc_def_id, username, password, pack_id);

		log.debug("Tworzenie procesu - packageId: " + pbd.getPackageId()
				+ " processDefId: " + pbd.getProcessDefId());
		Map<String, Object> createdProcessContext = new HashMap<String, Object>();

		// Only Initiator, zamawiajacy and skladajacy_zamowienie are carried over; a key absent
		// from the source context is put with a null value.
		createdProcessContext.put("Initiator",
				processContext.get("Initiator"));
		createdProcessContext.put("zamawiajacy",
				processContext.get("zamawiajacy"));
		createdProcessContext.put("skladajacy_zamowienie",
				processContext.get("skladajacy_zamowienie"));

		pbd.setVariables(createdProcessContext);

		log.debug("tworzenie nowego procesu");

		ProcessService processService = ServiceFactory.getProcessService();

		// The caller checks this returned id for null or empty before polling for the new
		// activity.
		return processService.createProcess(pbd);
	}
}
