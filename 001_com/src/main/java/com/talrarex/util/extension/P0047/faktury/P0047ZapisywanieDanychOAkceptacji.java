package com.talrarex.util.extension.P0047.faktury;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.talrarex.util.extension.P0047.Tools.DataTools.OUData;
import com.talrarex.util.extension.P0047.Tools.DataTools.StringConverting;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * klasa zapisuje dane o akceptacji poziomu III (wykonawca, login, data, pelnomocnictwo)
 * na pozycjach akceptujacego poziomu II
 */

public class P0047ZapisywanieDanychOAkceptacji {
	private static Logger log = Logger.getLogger(P0047ZapisywanieDanychOAkceptacji.class);

	public static void execute(AppParameter trans, AppParameter processId, AppParameter activityId)
	{
		log.debug("*************** faktury.P0047ZapisywanieDanychOAkceptacji ********");

		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		String sError = null;

		try
		{
			ProcessService ps = ServiceFactory.getProcessService();
        	ActivityService as = ServiceFactory.getActivityService();
		    Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);



		    String akcLoginPoziomII = (String)activityContextMap.get("akceptacja_poziom_ii_wykonawca_login");
		    String akc = (String)activityContextMap.get("akceptacja_poziom_iii_wykonawca");
		    String pelnomocnictwo_status=(String)activityContextMap.get("pelnomocnictwo_status");
		    String akcLogin = (String)activityContextMap.get("akceptacja_poziom_iii_wykonawca_login");
		    String akcData = (String)activityContextMap.get("akceptacja_poziom_iii_data");
		    String akceptujacy = (String)activityContextMap.get("akceptujacy_poziom_iii");
		    String akceptujacy2 = (String)activityContextMap.get("akceptujacy_poziom_ii");
		    String pelnomocnictwo = (String)activityContextMap.get("pelnomocnictwo");
		    String aktualnaData = P0047Tools.getCurrentDate("yyyy-MM-dd");

		    // Only "TRUE", in any case, becomes "TAK". Every other value is stored as "NIE".
		    if(pelnomocnictwo.equalsIgnoreCase("TRUE")){
		    	pelnomocnictwo="TAK";
		    }
		    else
		    	pelnomocnictwo="NIE";

		    // The four level III lists run in parallel with the level II login list. Position i in
		    // each list belongs to the i-th level II acceptor. Each list needs at least as many
		    // entries as akcLoginPoziomII.
		    String[] sTabAkcLoginPoziomII=StringConverting.splitString(akcLoginPoziomII, ";");
		    String[] sTabAkc=StringConverting.splitString(akc, ";");
		    String[] sTabAkcLogin=StringConverting.splitString(akcLogin, ";");
		    String[] sTabAkcData=StringConverting.splitString(akcData, ";");
		    String[] sTabPelnomocnictwo=StringConverting.splitString(pelnomocnictwo_status, ";");
		    for(int i=0;i<sTabAkcLoginPoziomII.length;i++){
		    	// Every position whose level II login matches akceptujacy_poziom_ii, ignoring
		    	// case, gets the level III name, login, today's date and TAK/NIE. Other positions
		    	// stay as they are. For example, akcLoginPoziomII "a;b;c" with akceptujacy_poziom_ii "b"
		    	// changes only the second entry.
		    	if (sTabAkcLoginPoziomII[i].equalsIgnoreCase(akceptujacy2)) {
		    		sTabAkc[i]=OUData.GetRealUserName(akceptujacy);
		    		sTabAkcLogin[i]=akceptujacy;
		    		sTabAkcData[i]=aktualnaData;
		    		sTabPelnomocnictwo[i]=pelnomocnictwo;
		    	}
		    }

		    // The lists are joined again with ";", so the positions stay in line with the level II
		    // list.
		    String akceptujacyOsoba=ListToString.convertListToString(StringConverting.changeTabToList(sTabAkc),";");
		    String akceptujacyLogin=ListToString.convertListToString(StringConverting.changeTabToList(sTabAkcLogin),";");
		    String akceptacjaData=ListToString.convertListToString(StringConverting.changeTabToList(sTabAkcData),";");
		    String pelnomocnictwoStatus=ListToString.convertListToString(StringConverting.changeTabToList(sTabPelnomocnictwo),";");

		    log.debug("akceptujacyLogin: "+akceptujacyLogin+", status: "+pelnomocnictwoStatus);

		    activityContextMap.put("akceptacja_poziom_iii_wykonawca",akceptujacyOsoba );
		    activityContextMap.put("akceptacja_poziom_iii_wykonawca_login",akceptujacyLogin );
		    activityContextMap.put("akceptacja_poziom_iii_data",akceptacjaData);
		    activityContextMap.put("pelnomocnictwo_status", pelnomocnictwoStatus);


            // Saved to the activity first and then to the process, so both contexts hold the same
            // values.
            as.setActivityContext(sProcessId, sActivityId, activityContextMap);
            ps.setProcessContext(sProcessId, activityContextMap);
        } catch (Exception e)
		{
			sError = "Podczas wykonywania zadania automatycznego wystąpił błąd.\n" + e;
			log.error(e.getMessage(), e);
		}
		finally
		{
			// The exception is not rethrown. It is logged and its text goes to
			// dodajKomentarzDzisiaj, and execute returns normally.
			if (sError != null)
				P0047Tools.dodajKomentarzDzisiaj(sProcessId, sActivityId, sError);
		}

        log.debug("*************** faktury.P0047ZapisywanieDanychOAkceptacji finished ********");

	}
}
