/*
 * Finds activities waiting in goal-sheet processes by running the database function
 * PobierzArkuszeCelow for one activity definition, then completes each one in the Shark workflow
 * engine as the configured default administrator. returnToGroup drives the loop. One Hibernate
 * session serves the lookup, while each activity gets its own Shark transaction and admin
 * connection, committed or abandoned on its own. completeTask changes the state and completes the
 * activity inside the caller's Shark transaction, and leaves the commit to the caller.
 */
package com.talrarex.util.extension.P0047.arkuszCelow;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.SharkFunctions;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class P0047AcceptTask
{
    private static Logger log = Logger.getLogger(P0047AcceptTask.class);

    public static void returnToGroup(String activitydefinitionid) {
		Session session = null;
		Transaction transaction = null;
		SharkTransaction sharkTransaction = null;
		ExecutionAdministration ea = null;
		String username = null;
		String password = null;
		try
		{
            // Admin credentials come from the Shark properties with every double quote stripped. A
            // missing property makes the call throw, and the outer catch logs it, so no activity
            // is processed.
            username = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			password = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");

            session = HibernateUtil.getSession();
            // A null or closed session is turned into an exception so the outer catch handles it
            // like any other lookup failure.
            if (session == null || !session.isOpen())
            {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            transaction = session.beginTransaction();

            log.debug("wyszukuje procesy celow oczekujace na wydanie towaru");
            // Each row is read below as (activityid, processid), both cast to String; an empty
            // result simply skips the loop.
            Query query = session.createSQLQuery("select activityid, processid from PobierzArkuszeCelow(:activitydefinitionid)");
            query.setParameter("activitydefinitionid", activitydefinitionid);
            List<Object[]> results = query.list();

            log.debug("znaleziono ".concat(String.valueOf(results.size()).concat(" procesow arkuszy celow")));
            for (Object[] objects : results) {
				WfProcess currentProcess = null;
				SharkConnection shConn = null;
                String activityId = (String) objects[0];
                String processId = (String) objects[1];
                // Failures are contained per activity: an exception is logged and the loop moves
                // on to the next row.
                try {
                    sharkTransaction = Shark.getInstance().createTransaction();
                    ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
                    ea.connect(sharkTransaction, username, password, "KlientTestowy", null);

                    shConn = Shark.getInstance().getSharkConnection();
                    currentProcess = SharkFunctions.GetWfProcess(sharkTransaction, ea, processId);
                    WfActivity wfActivity = SharkFunctions.getWfActivity(sharkTransaction, processId, activityId);

                    Map<String, Object> actCtx = wfActivity.process_context(sharkTransaction);
                    completeTask(sharkTransaction, ea, wfActivity, actCtx, username);
                    // The commit is reached only when completeTask returns normally.
                    sharkTransaction.commit();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                finally {
                    // Runs for every row, success or not, releasing the admin connection and the
                    // Shark transaction opened for it.
                    if (ea !=null) ea.disconnect(sharkTransaction);
                    if(sharkTransaction != null) SharkFunctions.ClearSharkTransaction(sharkTransaction);
                }
            }
		}
		catch(Exception e)
		{
            log.error(e.getMessage(), e);
		}
		finally
		{
            // The Hibernate transaction only wrapped a read, so it is committed even after an
            // error, before the session is closed.
            if(transaction!= null && !transaction.wasCommitted()) transaction.commit();
            if(session!=null  && session.isOpen()) session.close();
		}
	}

    private static void completeTask(SharkTransaction sharkTransaction, ExecutionAdministration ea, WfActivity currentActivity, Map activityContextMap, String username) throws Exception {
		try
		{
            String activityId = currentActivity.key(sharkTransaction);
            log.debug("Activity Id "+ activityId);

			// An activity not yet in open.running is switched to that state first, so complete is
			// always issued on a running activity.
			if(currentActivity.state(sharkTransaction).compareTo("open.running") !=0)
			{
				currentActivity.change_state(sharkTransaction, "open.running");
			}
            currentActivity.complete(sharkTransaction);
		}
		catch(Exception e)
		{
            throw e;
		}
	}
}
