/*
 * Fills the activity context of an employee-assessment task. It takes the user stored in
 * "pracownik" and records their first organisational unit. It then builds the competency table
 * from pm_cust_kompetencje, assigns a new questionnaire id, and writes the same map back as both
 * activity and process context. Any exception along the way is logged and turned into a dated
 * comment on the activity through P0047Tools rather than being thrown to the workflow engine. The
 * id helper is identical to the one in P0047StartProcess.
 */
package com.talrarex.util.extension.P0047.ocenaPracownika;

import com.talrarex.util.UsersManagement;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class P0047GetData {

	private static Logger log = Logger.getLogger(P0047GetData.class);

	public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid)  {
		
		// Both the_value fields are cast to String, so each parameter must carry a string or the
		// cast throws before the try block starts.
		String sProcessId 	= (String) s_processid.the_value;
		String sActivityId 	= (String) s_activityid.the_value;
		
		log.info("P0047StartProcess - processid: "+sProcessId+", activityid: "+sActivityId);
		String sError = null;
		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
			String pracownik = (String) activityContextMap.get("pracownik");
			UsersManagement um = new UsersManagement();
			// Only the first unit returned is kept; with a null or empty list "jo_uzytkownika"
			// keeps whatever the context already held.
			ArrayList<String> ous = um.getUserOUs(pracownik);
			if(ous != null && !ous.isEmpty())
				activityContextMap.put("jo_uzytkownika", ous.get(0));
			
			// A failure inside this call is logged there and passed on to the catch below, which
			// leaves it as a comment.
			uzupelnijTabeleKompetencjiUzytkownika(activityContextMap, pracownik);
			
			// The id is generated after the competency table, so when filling the table throws,
			// generateNextValue is never called for this run.
			setID(activityContextMap);
			// The one map, including every variable copied from the activity context, is saved to
			// the activity first and then to the whole process.
			as.setActivityContext(sProcessId, sActivityId, activityContextMap);
			ps.setProcessContext(sProcessId, activityContextMap);
		}
		catch(Exception e)
		{
			// A non-null sError is the only signal the finally block checks, so a comment is added
			// just when an exception was caught.
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n"+e;
			log.error(e.getMessage(),e);
		}
		finally
		{
			if(sError != null)
			{
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId,sError);
			}
		}
	}
	
	/**
	 * Builds the id as "KE", the two-digit year, and the string generateNextValue returns for that
	 * prefix with the argument 6; for example, year digits 25 and a returned "000042" give
	 * "KE25000042".
	 */
	private static void setID(Map<String, Object> processContextMap)
	{
		StringBuffer sb;
		String sRok = P0047Tools.getCurrentDate("yy");
		sb = new StringBuffer();
		sb.append("KE");
		sb.append(sRok);
		String sNumer = P0047Tools.generateNextValue(sb.toString(), 6);
		sb = new StringBuffer();
		sb.append("KE");
		sb.append(sRok);
		sb.append(sNumer);
		String sId = sb.toString();
		
		processContextMap.put("id_kwestionariusza",sId);
	}
	
	private static void uzupelnijTabeleKompetencjiUzytkownika(Map<String, Object> processContextMap, String userlogin){
		// The query copies each competency's expected level as "ocena" and sets "ocena_liczba" to
		// the literal '1' for every row; all four columns are read as strings.
		String sQuery = "select kompetencje, grupa, poziom_oczekiwany as ocena, '1' as ocena_liczba" +
				" from pm_cust_kompetencje" +
				" where uzytkownik = :userlogin";
		SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("kompetencje", StandardBasicTypes.STRING);
        builder.addScalar("grupa", StandardBasicTypes.STRING);
        builder.addScalar("ocena", StandardBasicTypes.STRING);
        builder.addScalar("ocena_liczba", StandardBasicTypes.STRING);

        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("userlogin", userlogin);
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> listOfMaps =finder.find(builder);

		StringBuffer kompetencjeG1 = new StringBuffer();
		StringBuffer ocenaG1 = new StringBuffer();
		StringBuffer ocenaLiczbaG1 = new StringBuffer();

		StringBuffer kompetencjeG2 = new StringBuffer();
		StringBuffer ocenaG2 = new StringBuffer();
		StringBuffer ocenaLiczbaG2 = new StringBuffer();

		StringBuffer kompetencjeG3 = new StringBuffer();
		StringBuffer ocenaG3 = new StringBuffer();
		StringBuffer ocenaLiczbaG3 = new StringBuffer();
		
		try{
		// Each row is appended, with a trailing ";", to the three buffers of its group. A grupa
		// other than "1", "2" or "3" is dropped, and a null grupa throws a NullPointerException.
		for (Map<String, Object> i : listOfMaps){
			String kompetencja = (String)i.get("kompetencje");
			String grupa =  (String)i.get("grupa");
			String poziom =  (String)i.get("ocena");
			String poziom_liczba =  (String)i.get("ocena_liczba");		
			
			if (grupa.equals("1")){
				kompetencjeG1.append(kompetencja);
				kompetencjeG1.append(";");
				ocenaG1.append(poziom);
				ocenaG1.append(";");
				ocenaLiczbaG1.append(poziom_liczba);
				ocenaLiczbaG1.append(";");
			}
			if (grupa.equals("2")){
				kompetencjeG2.append(kompetencja);
				kompetencjeG2.append(";");
				ocenaG2.append(poziom);
				ocenaG2.append(";");			
				ocenaLiczbaG2.append(poziom_liczba);
				ocenaLiczbaG2.append(";");			
			}
			if (grupa.equals("3")){
				kompetencjeG3.append(kompetencja);
				kompetencjeG3.append(";");
				ocenaG3.append(poziom);
				ocenaG3.append(";");			
				ocenaLiczbaG3.append(poziom_liczba);
				ocenaLiczbaG3.append(";");			
			}

		}

		StringBuffer kompetencje = new StringBuffer();
		StringBuffer ocena = new StringBuffer();
		StringBuffer ocenaLiczba = new StringBuffer();

		// Each non-empty group adds a header to the competency list and an empty slot to both
		// level lists, so positions stay aligned. Rows (A,1,x) and (B,2,y) give "KOMPETENCJE
		// FIRMOWE;A;KOMPETENCJE SPECJALISTYCZNE;B;" and ";x;;y;".
		if (kompetencjeG1.length() > 0){
			kompetencje.append("KOMPETENCJE FIRMOWE;");
			kompetencje.append(kompetencjeG1.toString());
			ocena.append(";");
			ocena.append(ocenaG1.toString());
			ocenaLiczba.append(";");
			ocenaLiczba.append(ocenaLiczbaG1.toString());
		}
		if (kompetencjeG2.length() > 0){
			kompetencje.append("KOMPETENCJE SPECJALISTYCZNE;");
			kompetencje.append(kompetencjeG2.toString());
			ocena.append(";");
			ocena.append(ocenaG2.toString());		
			ocenaLiczba.append(";");
			ocenaLiczba.append(ocenaLiczbaG2.toString());
		}
		if (kompetencjeG3.length() > 0){
			kompetencje.append("KOMPETENCJE MENEDŻERSKIE;");
			kompetencje.append(kompetencjeG3.toString());
			ocena.append(";");
			ocena.append(ocenaG3.toString());
			ocenaLiczba.append(";");
			ocenaLiczba.append(ocenaLiczbaG3.toString());
		}

		// Dropping the last character removes the trailing ";", giving ";x;;y" in the example.
		// When no row fell into any group the buffers are empty and substring(0, -1) throws, which
		// reaches the catch below.
		String sKompetencje = kompetencje.substring(0, kompetencje.length()-1);
		String sOcena = ocena.substring(0,ocena.length()-1);
		String sOcenaLiczba = ocenaLiczba.substring(0,ocenaLiczba.length()-1);

		processContextMap.put("kompetencja",sKompetencje);
		processContextMap.put("poziom_oczekiwany",sOcena);
		processContextMap.put("poziom_oczekiwany___liczba",sOcenaLiczba);
		// The summary headings and the empty behaviours field each hold three ";"-separated slots.
		processContextMap.put("podsumowanie","MOCNE STRONY;OBSZARY DO ROZWOJU;ZACHOWANIA DO ZMIANY");
		processContextMap.put("zachowania",";;");

		}catch (Exception e) {
			log.error(e.getMessage(), e);
			// Rethrowing after logging lets execute turn the failure into a comment and skip id
			// generation and both context saves.
			throw e;
		}
	}

}
