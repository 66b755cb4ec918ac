/*
 * Creates a workflow substitution for the leave period: the deputy named in the request covers the
 * requesting user's login from the leave start through the end of the last day. When no deputy is
 * given, nothing is created. Failures in reading the context, logging, user lookup or date parsing
 * are recorded as an activity comment. A failure of createSubstitution itself is only logged.
 */
package com.talrarex.util.extension.P0047.urlopy;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.joda.time.LocalDateTime;

/*
 * Automatyczny tool "P0047UstawZastepstwo"
 * 
 * Ustawia w systemie zastępstwo osoby wnioskującej o urlop przez zastępcę
 * wskazanego we wniosku, na okres urlopu.
 */
public class P0047UstawZastepstwo
{
	private static Logger log = Logger.getLogger(P0047UstawZastepstwo.class);
    /**
     * The process and activity ids arrive as the third and second parameters, in a different order
     * from the start tools.
     */
    public static void execute(AppParameter transaction, AppParameter s_activityid, AppParameter s_processid) throws ClassNotFoundException
    {
    	String processId = (String)s_processid.the_value;
	    String activityId = (String)s_activityid.the_value;
	    String error = null;
    	
	    log.info("P0047UstawZastepstwo - processid: "+processId+", activityid: "+activityId);
	    
		try 
		{
			ActivityService as = ServiceFactory.getActivityService();
			Map<String, Object> activityContextMap = 
					as.getActivityContext(processId, activityId);
			
			String zastepca = (String) activityContextMap.get("zastepca_podczas_nieobecnosci1");
			String zastepowany = (String) activityContextMap.get("osoba_wnioskujaca_o_urlop_login");
			
			String urlopOd = (String) activityContextMap.get("urlop_od");
			String urlopDo = (String) activityContextMap.get("do_wlacznie");
			
			
			// An empty or null deputy is treated as no substitution requested and ends without
			// error.
			if(zastepca == null || zastepca.equals(""))
			{
				log.debug("we wniosku nie wskazano zastepcy wiec nie ustawiam zastepstwa w systemie");
			}
			else
			{
				log.debug("dodaje zastepstwa dla uzytkownika: ".concat(zastepca));
				// concat throws on a null requester login, which goes to the outer catch and
				// becomes a comment.
				log.debug("osoba zastepujaca bedzie ".concat(zastepowany));
				
				UserService us = ServiceFactory.getUserService();
				
				Substitution substitution = new Substitution();

				// Both users are fetched by login with an empty second argument; the substituted
				// user is the requester and the substitute is the deputy.
				substitution.setSubstituted(us.getUser(zastepowany, new String[]{}));
				substitution.setSubstitute(us.getUser(zastepca, new String[]{}));
				// Both dates are parsed from context strings. A value Joda cannot parse throws,
				// which reaches the outer catch and adds a process comment. The last day is
				// inclusive, so the substitution ends at the end of that day.
				substitution.setStartDate(new LocalDateTime(urlopOd));
				substitution.setFinishDate(new LocalDateTime(urlopDo).millisOfDay().withMaximumValue());
				
				SubstitutionService ss = ServiceFactory.getSubstitutionService();
				// This inner catch keeps error null, so a rejected substitution leaves no process
				// comment.
				try
				{
					ss.createSubstitution(substitution);
					log.debug("dodano nowe zastepstwo ");
				}
				catch(Exception e)
				{
					log.error(e.getMessage(), e);
					log.error("wystapil blad, ktory uniemozliwil dodanie nowego zastepstwa");
				}
			}
		} 
		catch(Exception e)
		{
			error = "Podczas wykonywania zadania automatycznego wyst\u0105pi\u0142 b\u0142\u0105d.\n"+e;
			log.error(e.getMessage(), e);
			return;
		} 
		finally 
		{
			if(error != null) 
			{
				P0047Tools.dodajKomentarzDzisiaj(processId, activityId, error );
			}
		}
    }
}
