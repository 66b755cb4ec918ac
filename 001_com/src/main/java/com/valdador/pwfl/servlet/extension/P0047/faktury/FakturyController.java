/*
 * Spring endpoints under /custom/faktury that work against workflow processes and SQL lookups.
 * GeneratePdf merges the activity context, "#"-separated custom pairs, the process comments and an
 * approver list into one variable map and renders a DOCX template to PDF through P0047Tools.
 * SzukajDuplikatu asks ProcessFinder for other processes with the same nr_faktury and nip indexes
 * and reports how many there are, plus a summary of up to three. The two SprawdzWartoscWTabeli
 * endpoints count matching segment rows through SQLBuilder and SQLFinder, optionally limited to a
 * user login. Every endpoint returns a map holding a "success" flag, and only the static logger is
 * shared.
 */
package com.valdador.pwfl.servlet.extension.P0047.faktury;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.Tools;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.faktury.P0047Komentarze;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/faktury")
public class FakturyController {

	private static Logger log = Logger.getLogger(FakturyController.class);

	@RequestMapping("GeneratePdf")
	@ResponseBody
	public Map<String, Object> GeneratePdf(
			@RequestParam String activityId,
			@RequestParam String processId,
			@RequestParam String docclassName,
			@RequestParam String templateName,
			@RequestParam String userLogin,
			@RequestParam String custom) {

		// Stays false unless every step, PDF generation included, completes without throwing; the
		// catch below sets it false again explicitly.
		boolean answer = false;
		try {
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> customMapVariables = as.getActivityContext(processId, activityId);
			// Custom pairs are applied only when custom is non-empty and not the literal
			// "undefined" in any letter case. Example: "x=1#y#z=2" adds x=1 and z=2 and skips "y"
			// because it has no "="; "a=b=c" stores a=b, since any parts after the second are
			// ignored.
			if (!Tools.isNullOrEmpty(custom) && 0 != custom.compareToIgnoreCase("undefined")) {
				String[] sSets = custom.split("#");
				for (int i = 0; i < sSets.length; i++) {
					String[] sSet = sSets[i].split("=");
					if (sSet.length > 1) {
						customMapVariables.put(sSet[0], sSet[1]);
					}
				}
			}
			// lista komentarzy przekazana do szablonu doc
			log.debug("Generowanie PDF");
			// These keys are written after the custom pairs, so they overwrite a custom pair that
			// uses the same name.
			String sKomentarze = P0047Tools.KomentarzJakoString(P0047Komentarze.pobierzKomentarzeProcesu(processId));
			customMapVariables.put("komentarz", sKomentarze);
			
			String sAkceptujacy = pobierzAkceptujacych(processId);
			customMapVariables.put("akceptujacy_dekret", sAkceptujacy);
			AddDocumentFromDOCXTemplateFaktury(processId, activityId,
					docclassName, templateName, customMapVariables);
			answer = true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			answer = false;
		}
		Map<String, Object> response_object = new HashMap<String, Object>();

		response_object.put("success", answer);

		return response_object;
	}

	/**
	 * Returns the processes of definition processDefId whose nr_faktury and nip indexes equal the
	 * given values, leaving out processId itself. Each result holds the process id,
	 * data_rejestracji read from the context as a String, and kwota_faktury_netto read as a
	 * Double.
	 */
	private List<Map<String, Object>> FindOtherProcesses(
			String processDefId,
			String processId,
			String numerFaktury,
			String numerDostawcy) throws Exception {
		
		ProcessService ps = ServiceFactory.getProcessService();
		ProcessFinder pf = FinderFactory.getProcessFinder();
		Map<String, Object> idx = new HashMap<String, Object>();
		idx.put("nr_faktury", numerFaktury);
		idx.put("nip", numerDostawcy);
		List<String> procs = pf.findProcessIdsByIndexes(processDefId, idx);

		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		
		for (String procId: procs) {
			
			// Skips the calling process so it is not reported as its own duplicate.
			if (procId.compareTo(processId) != 0) {
		
				com.valdador.pwfl.workflow.process.Process process = ps.getProcess(procId);
				Map<String, Object> ctx = ps.getProcessContext(procId);
				
				Map<String, Object> oneResult = new HashMap<String, Object>();
				oneResult.put("processId", process.getProcessId());  
				oneResult.put("data_rejestracji", (String)ctx.get("data_rejestracji"));  
				oneResult.put("kwota_faktury_netto", (Double)ctx.get("kwota_faktury_netto"));  
				
				results.add(oneResult);
			
			}
			
		}
		
		return results;
		
	}
	
	@RequestMapping("SprawdzWartoscWTabeli")
	@ResponseBody
	public Map<String, Object> SprawdzWartoscWTabeli(
			@RequestParam String segment,
			@RequestParam String idwymiaru,
			String userlogin) {

		boolean answer = false;
		String sResult = "";
		// userlogin has no @RequestParam, so Spring binds it only when the request sends it and
		// leaves it null otherwise; null selects the query with no user filter.
		if (userlogin == null) {
			sResult = FakturyController.checkValue(segment, idwymiaru);
		} else {
			sResult = FakturyController.checkValue(segment, idwymiaru, userlogin);
		}
		log.debug("wynik sprawdzenia ".concat(sResult));
		// Any result other than the string "0" makes message true. "success" is always true here,
		// because checkValue does not catch errors and this method has no catch either.
		if (sResult.equals("0")) {
			answer = false;
		} else {
			answer = true;
		}
		Map<String, Object> response_object = new HashMap<String, Object>();
		response_object.put("message", answer);
		response_object.put("success", true);
		return response_object;
	}

	@RequestMapping("SprawdzWartoscWTabeliInstytuty")
	@ResponseBody
	public Map<String, Object> SprawdzWartoscWTabeliInstytuty(
			@RequestParam String segment,
			@RequestParam String idwymiaru,
			String userlogin) {

		boolean answer = false;
		String sResult = "";
		if (userlogin == null) {
			sResult = FakturyController.checkValueInstytuty(segment, idwymiaru);
		} else {
			sResult = FakturyController.checkValueInstytuty(segment, idwymiaru, userlogin);
		}
		log.debug("wynik sprawdzenia ".concat(sResult));
		// Same mapping as SprawdzWartoscWTabeli, but the lookup runs against the _instytuty table.
		if (sResult.equals("0")) {
			answer = false;
		} else {
			answer = true;
		}
		Map<String, Object> response_object = new HashMap<String, Object>();
		response_object.put("message", answer);
		response_object.put("success", true);
		return response_object;
	}

	@RequestMapping("SzukajDuplikatu")
	@ResponseBody
	public Map<String, Object> SzukajDuplikatu(
			@RequestParam String procid,
			@RequestParam String nrfaktury,
			@RequestParam String nrdostawcy) {

		Map<String, Object> response_object = new HashMap<String, Object>();

		try {
			List<Map<String, Object>> otherProcesses = FindOtherProcesses(
					"proces_obiegu_faktury",
					procid, 
					nrfaktury, 
					nrdostawcy);
			
			// "ilosc" always holds the full count of other processes, while "message" is set only
			// when at least one exists.
			if ( (otherProcesses == null) || (otherProcesses.size() == 0)) {
				log.debug("processes.size: 0");
				response_object.put("ilosc", 0);
			} else {
				log.debug("processes.size: " + otherProcesses.size());
				response_object.put("ilosc", otherProcesses.size());
				
				// wyswietlamy max 3
				int ilosc = 0;
				// Caps the summary at three entries. Example: five matches give ilosc 5 and three
				// lines numbered "1 )" to "3 )"; two matches give two lines.
				if (otherProcesses.size() >= 3) {
					ilosc = 3;
				} else {
					ilosc = otherProcesses.size();
				}
				
				String message = "";
				for (int i = 0; i < ilosc; i++) {
					Map<String, Object> process = otherProcesses.get(i);
					String data = (String)process.get("data_rejestracji");
					Double wartosc = (Double)process.get("kwota_faktury_netto");
					// A newline goes before every entry except the first, so the message has no
					// leading or trailing newline.
					if (i > 0) message = message.concat("\n");
					message = message.concat(String.valueOf(i+1)).concat(" ) Data rejestracji: ").concat(data).concat("; Wartość: ").concat(P0047Tools.format2(wartosc));
				}
				response_object.put("message", message);
				
			}
			response_object.put("success", true);

		} catch (Exception e) {

			log.error(e.getMessage(), e);
			response_object.put("success", false);
		}

		return response_object;
	}

	@SuppressWarnings("unchecked")
	private static String checkValue(String segment, String idWymiaru) {
		// "NIE" survives only when the query returns no rows or null. Otherwise it is replaced by
		// the count as a string, which is "0" or "1" because the WHERE clause fixes segment to a
		// single value.
		String result = "NIE";
		String sQuery = "select count(distinct segment) as wynik from pm_eris_segmenty_analityki where segment = :SEGMENT and id_wymiar = :IDWYMIARU";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("wynik", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("SEGMENT", segment);
		hmWhereCondition.put("IDWYMIARU", idWymiaru);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> list = finder.find(builder);
		log.debug("Sprawdzam czy istnieje segment ".concat(segment).concat(
				" w bazie"));
		if (list != null && list.size() > 0) {
			// The aggregate yields one row; if there were several, the last row's value would win.
			for (Map<String, Object> map : list) {
				result = (String) map.get("wynik");
			}
		}
		log.debug(result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static String checkValue(String segment, String idWymiaru,
			String userLogin) {
		String result = "NIE";
		// A row matches when it belongs to every user ('all') or to the given login, so either
		// kind of row makes the distinct count "1".
		String sQuery = "select count(distinct segment) as wynik from pm_eris_segmenty_analityki where segment = :SEGMENT and id_wymiar = :IDWYMIARU "
				+ " and ( user_login = 'all' or user_login = :USERLOGIN )";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("wynik", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("SEGMENT", segment);
		hmWhereCondition.put("IDWYMIARU", idWymiaru);
		hmWhereCondition.put("USERLOGIN", userLogin);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> list = finder.find(builder);
		log.debug("Sprawdzam czy istnieje segment ".concat(segment).concat(
				" w bazie"));
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				result = (String) map.get("wynik");
			}
		}
		log.debug("result: " + result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static String checkValueInstytuty(String segment, String idWymiaru) {
		String result = "NIE";
		// Same lookup as the two-argument checkValue, against
		// pm_eris_segmenty_analityki_instytuty.
		String sQuery = "select count(distinct segment) as wynik from pm_eris_segmenty_analityki_instytuty where segment = :SEGMENT and id_wymiar = :IDWYMIARU";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("wynik", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("SEGMENT", segment);
		hmWhereCondition.put("IDWYMIARU", idWymiaru);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> list = finder.find(builder);
		log.debug("Sprawdzam czy istnieje segment ".concat(segment).concat(
				" w bazie"));
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				result = (String) map.get("wynik");
			}
		}
		log.debug(result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static String checkValueInstytuty(String segment, String idWymiaru,
			String userLogin) {
		String result = "NIE";
		// Same user filter as the three-argument checkValue, against the _instytuty table.
		String sQuery = "select count(distinct segment) as wynik from pm_eris_segmenty_analityki_instytuty where segment = :SEGMENT and id_wymiar = :IDWYMIARU "
				+ " and ( user_login = 'all' or user_login = :USERLOGIN )";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("wynik", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("SEGMENT", segment);
		hmWhereCondition.put("IDWYMIARU", idWymiaru);
		hmWhereCondition.put("USERLOGIN", userLogin);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> list = finder.find(builder);
		log.debug("Sprawdzam czy istnieje segment ".concat(segment).concat(
				" w bazie"));
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				result = (String) map.get("wynik");
			}
		}
		log.debug(result);
		return result;
	}

	/**
	 * Looks up the template by name to get its file path, then hands the path, the variable map
	 * and two fixed two-entry flag lists, (false, true) and (true, true), to
	 * P0047Tools.generatePDF together with the ids and document class. Any exception goes back to
	 * the caller, which GeneratePdf turns into success false.
	 */
	public static void AddDocumentFromDOCXTemplateFaktury(String processId,
			String activityId, String docClassName, String templateName,
			Map<String, Object> map) throws Exception {
		DBManagement dbm = new DBManagement();
		DocumentTemplateTable documentTemplateTable = dbm
				.getDocumentTemplateByName(templateName);
		String sPdfSchemePath = (documentTemplateTable.getTemplatePath());
		List<Boolean> lWhichTables = new ArrayList<Boolean>();
		lWhichTables.add(false);
		lWhichTables.add(true);

		List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
		lWhichHeaders.add(true);
		lWhichHeaders.add(true);

		P0047Tools.generatePDF(activityId, processId, map, sPdfSchemePath,
				lWhichTables, lWhichHeaders, docClassName);
	}

	/**
	 * Joins the approver names with ", " and then trims the final two characters. Example:
	 * {"A","B"} builds "A, B, " and returns "A, B"; an empty set returns "". HashSet iteration
	 * fixes no order, so the names may appear in any order.
	 */
	public static String pobierzAkceptujacych(String processKey) {
		String result = "";
		Set<String> list = pobierzAkceptujacychLista(processKey);
		Iterator<String> iter = list.iterator();
		StringBuffer sb = new StringBuffer();
		while (iter.hasNext()) {
			sb.append(iter.next());
			sb.append(", ");
		}
		if (sb.length() > 2) result = sb.substring(0, sb.length()-2);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private static Set<String> pobierzAkceptujacychLista(String processKey) {

		// The database function pobierzAkceptujacych returns four person columns per row, which
		// are all read as strings.
		String sQuery = "select osoba_p0, osoba_p1, osoba_p2, osoba_p3 from dbo.pobierzAkceptujacych(:processKey)";

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("osoba_p0", StandardBasicTypes.STRING);
		builder.addScalar("osoba_p1", StandardBasicTypes.STRING);
		builder.addScalar("osoba_p2", StandardBasicTypes.STRING);
		builder.addScalar("osoba_p3", StandardBasicTypes.STRING);

		Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		hmWhereCondition.put("processKey", processKey);
		builder.setParameters(hmWhereCondition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		// A HashSet collapses a person who appears in several rows into one entry.
		Set<String> setList = new HashSet<String>();
		List<Map<String, Object>> list;
		try {
			list = finder.find(builder);
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> row = list.get(i);
				if (row != null) {
					// From each row only one person is taken: the highest-numbered non-empty
					// column, from osoba_p3 down to osoba_p1. If all of those are empty, osoba_p0
					// is added as-is, even when it is null or empty.
					if (!Tools.isNullOrEmpty((String) row.get("osoba_p3"))) {
						setList.add((String) row.get("osoba_p3"));
					} else if (!Tools.isNullOrEmpty((String) row.get("osoba_p2"))) {
						setList.add((String) row.get("osoba_p2"));
					} else if (!Tools.isNullOrEmpty((String) row.get("osoba_p1"))) {
						setList.add((String) row.get("osoba_p1"));
					} else {
						setList.add((String) row.get("osoba_p0"));
					}
				}
			}
		} catch (Exception e) {
			// The error is logged here and then rethrown, so the caller still sees the failure.
			log.error(e.getMessage(), e);
			throw e;
		}

		return setList;
	}

}
