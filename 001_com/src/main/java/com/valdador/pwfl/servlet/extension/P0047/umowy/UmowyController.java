/*
 * Reports whether another process already holds the same contract data. CheckDuplicates passes the
 * request values to FindOtherProcesses. That method finds the workflow process definition in the
 * package of the calling process, runs an advanced variable search over it with
 * ProcessData.search, and returns the matches other than the calling process as maps of ids and
 * variables. The controller reduces that list to a 0/1 flag.
 */
package com.valdador.pwfl.servlet.extension.P0047.umowy;

import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.workflowData.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/umowy")
public class UmowyController {

	private static Logger log = Logger.getLogger(UmowyController.class);

	// szukanie powtorek w ie_umowy
	@RequestMapping(value = "CheckDuplicates")
	public @ResponseBody
	Map<String, Object> CheckDuplicates(
			@RequestParam String processid,
			@RequestParam String numerumowy, @RequestParam String numerdostawcy,
			@RequestParam String typumowy,
			@RequestParam String numeraneksu) {

		Map<String, Object> response_object = new HashMap<String, Object>();

		try {

			List<Map<String, String>> otherProcesses = FindOtherProcesses(
					"ie_umowy", processid, numerumowy, numerdostawcy,
					typumowy, numeraneksu);

			// "ilosc" is a flag, not a count: two other matching processes still give 1. When the
			// search throws, only "success" false is sent and "ilosc" is absent.
			if ((otherProcesses == null) || (otherProcesses.size() == 0)) {
				response_object.put("ilosc", 0);
			} else {
				response_object.put("ilosc", 1);
			}
			response_object.put("success", true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response_object.put("success", false);
		}

		return response_object;
	}

	/**
	 * Exceptions from the package lookup or the search propagate to CheckDuplicates, which turns
	 * them into success false.
	 */
	private List<Map<String, String>> FindOtherProcesses(
			String processDefId,
			String processId, String numerUmowy, String numerDostawcy,
			String typUmowy, String numerAneksu) throws Exception {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();

		ProcessData pd = new ProcessData();

		WorkflowProcess wp = null;
		org.enhydra.shark.xpdl.elements.Package pack = null;

		// The definition is looked up inside the package that contains the calling process, not
		// across all packages.
		pack = SharkFunctions.getPackageManager().getPackageByProcessId(
				processId);
		wp = pack
				.getWorkflowProcess(processDefId);

		HashMap<String, String> hmAdSearchVar = new HashMap<String, String>();
		hmAdSearchVar.put("procDefId",
				processDefId);
		// The contract type, compared case-insensitively, picks which number fields join the
		// criteria. "Umowa przedwstępna" adds nr_umowy_przedwstepnej, "Umowa" adds nr_umowy, and
		// "Aneks" adds both nr_aneksu and nr_umowy. Any other type is matched only on definition,
		// supplier number and the type itself.
		if (typUmowy.equalsIgnoreCase("Umowa przedwstępna"))
			hmAdSearchVar.put("nr_umowy_przedwstepnej", numerUmowy);
		if (typUmowy.equalsIgnoreCase("Umowa"))
			hmAdSearchVar.put("nr_umowy", numerUmowy);
		if (typUmowy.equalsIgnoreCase("Aneks")) {
			hmAdSearchVar.put("nr_aneksu", numerAneksu);
			hmAdSearchVar.put("nr_umowy", numerUmowy);
		}
		hmAdSearchVar.put("nr_kontrahenta", numerDostawcy);
		hmAdSearchVar.put("typ_umowy", typUmowy);

		ArrayList<String> activeProcVar = new ArrayList<String>();
		ArrayList<String> activeDefVar = new ArrayList<String>();

		ArrayList<AdvanceSearchResult> resultOfSearch = pd.search(
				activeProcVar, activeDefVar, hmAdSearchVar, wp);

		Iterator it = resultOfSearch.iterator();
		while (it.hasNext()) {
			AdvanceSearchResult advanceSearchResult = (AdvanceSearchResult) it
					.next();

			String procId = advanceSearchResult.getProcessId();
			// Skipping the caller's own id keeps it from being reported as its own duplicate; for
			// example, matches P1 and P2 found for caller P1 leave only P2.
			if (procId.compareTo(processId) != 0) {

				Map<String, String> oneResult = new HashMap<String, String>();

				oneResult.put("processId",
						advanceSearchResult.getProcessId());
				oneResult.put("activityId",
						advanceSearchResult.getActivityId());

				ArrayList<AdvanceSearchResult.AdvanceVariable> alResultVar = advanceSearchResult
						.getAlVariables();
				Iterator alResultVarIter = alResultVar.iterator();
				while (alResultVarIter.hasNext()) {
					AdvanceSearchResult.AdvanceVariable avResultVar = (AdvanceSearchResult.AdvanceVariable) alResultVarIter
							.next();

					// Variables are copied by name into the same map as processId and activityId,
					// so a variable with one of those names would replace the id.
					oneResult.put(avResultVar.getName(),
							avResultVar.getValue());
				}
				results.add(oneResult);
			}
		}

		return results;
	}
}
