/*
 * Reads workflow assignment data with hand-built SQL and moves a workflow activity from one user
 * to another through the Shark engine. The three query methods first rename incoming criteria keys
 * to table columns. They then build a WHERE clause with getCriteria, pick columns with getColumns,
 * append orderBy, and run the text through InternalDataBase. The connection is released with
 * distconnect in finally. Every column name and sort direction must pass the COLUMN check in
 * column before it enters SQL, and values have their quotes doubled. The public
 * updateAssignmentsByCriteria opens a Shark transaction; the private overload aborts the activity,
 * starts a copy, reassigns its assignments with restoreResources, and rewrites acceptance
 * variables before committing.
 */
package com.talrarex.util.extension.admProcess.changeUser;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.SharkFunctions;
import com.valdador.cuf.util.CufServiceFactory;
import com.valdador.cuf.xpdl.XPDLService;
import com.valdador.cuf.xpdl.definition.CheckAcceptation;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.transaction.TransactionStatus;

public class AssignmentManager {

	public static Logger log = Logger.getLogger(AssignmentManager.class);

	/**
	 * Accepts one SQL identifier, optionally prefixed by a single table name, e.g. name or
	 * assignmentstable.resourceid. Anything with spaces, quotes, a second dot or a leading digit
	 * fails to match.
	 */
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	//TODO dorobic wstawianie parametrow zapytania nie do SQLa
	public static List<Map<String, String>> getAllActivitiesByCriteria(
			Map<String, String> criteria, Map<String, String> customKeys,
			String orderProperty, String order)
			throws Exception {
		List<Map<String, String>> results = new ArrayList<>();

		Connection con = null;

		// Maps request keys to column names before getCriteria runs: act_id becomes activityid and
		// resourceid becomes assignmentstable.resourceid. The caller's map is changed in place.
		if (criteria.containsKey("act_id")) {
			criteria.put("activityid", criteria.get("act_id").toString());
			criteria.remove("act_id");
		}

		if(criteria.containsKey("resourceid")){
			criteria.put("assignmentstable.resourceid", criteria.get("resourceid").toString());
			criteria.remove("resourceid");
		}
		
		// This servlet parameter is removed so it does not turn into a WHERE condition.
		if(criteria.containsKey("GetDataChooserContentServlet_parameter_query")){
			criteria.remove("GetDataChooserContentServlet_parameter_query");
		}
		
		// orderProperty must be non-null here, since compareToIgnoreCase is called on it. The same
		// two renames as for criteria are applied, so ORDER BY names the joined column.
		if(orderProperty.compareToIgnoreCase("act_id") == 0){
			orderProperty = "activityid";
		}
		
		if(orderProperty.compareToIgnoreCase("resourceid") == 0){
			orderProperty = "assignmentstable.resourceid";
		}
		
		try {
			con = InternalDataBase.connect();

			String query = null;

			String formCriteria = getCriteria(criteria);

			// TODO moze wstawic wiecej porpierwszych kolumn
			String formColumns = getColumns(customKeys);
			// The locale language filter is always added. It is the only condition when
			// getCriteria returned an empty string; otherwise it is joined with and, e.g. criteria
			// {activityid: 5} in locale pl end with activityid = '5' and
			// pm_process_translation.language = 'pl'.
			if (formCriteria.isEmpty()) {
				formCriteria = " where pm_process_translation.language = '"+LocaleContextHolder.getLocale().getLanguage()+"'";
			} else {
				formCriteria = formCriteria+" and pm_process_translation.language = '"+LocaleContextHolder.getLocale().getLanguage()+"'";
			}
			// Selects the requested columns over assignments joined to their process, that
			// process's translation and the activity; distinct collapses identical rows.
			query = "select distinct "
					+ formColumns
					+ " from assignmentstable join processes on processes.id=assignmentstable.activityprocessid "
					+ "join pm_process_translation on pm_process_translation.processid=processes.id "
					+ "join activities on activities.id = assignmentstable.activityid "
					+ formCriteria 
					+ orderBy(orderProperty, order);

			ArrayList<HashMap<String, String>> out = InternalDataBase
					.executeQuery(con, query);

			// results was created empty at the start, so every row returned by the query is copied
			// into it.
			if (results.isEmpty()) {
				for (HashMap<String, String> result : out) {
					results.add(result);
				}
			}
			return results;
		} catch (Exception e) {
			throw e;
		} finally {
			InternalDataBase.distconnect(con);
		}
	}

	/**
	 * Zwraca dane uzytkownikow, ktorych przypisania spelniaja podane kryteria
	 */
	public static List<Map<String, String>> getAllActivitiesByUser(
			Map<String, String> criteria, Map<String, String> customKeys,
			String orderProperty, String order)
			throws Exception {
		List<Map<String, String>> results = new ArrayList<>();

		Connection con = null;

		try {
			// Same key renames as in getAllActivitiesByCriteria, done before any connection is
			// opened.
			if (criteria.containsKey("act_id")) {
				String sTmpActId = criteria.get("act_id").toString();
				criteria.remove("act_id");
				criteria.put("activityid", sTmpActId);
			}
			if (criteria.containsKey("resourceid")) {
				String sTmpUser = criteria.get("resourceid").toString();
				criteria.remove("resourceid");
				criteria.put("assignmentstable.resourceid", sTmpUser);
			}

			if (criteria.containsKey("GetDataChooserContentServlet_parameter_query")) {
				criteria.remove("GetDataChooserContentServlet_parameter_query");
			}

			// A blank orderProperty is left as it is, and orderBy then adds no ORDER BY. Otherwise
			// resourceid is qualified with assignmentstable and any other name with usertable,
			// e.g. lastname becomes usertable.lastname.
			if(StringUtils.isNotBlank(orderProperty))
			{
				if(orderProperty.equalsIgnoreCase("resourceid")){
					orderProperty = "assignmentstable." + orderProperty;
				}
				else{
					orderProperty = "usertable." + orderProperty;
				}
			}

			con = InternalDataBase.connect();

			String query = null;

			String formCriteria = getCriteria(criteria);

			// TODO moze wstawic wiecej porpierwszych kolumn
			String formColumns = getColumns(customKeys);

			// The outer query lists first name, last name and the custom columns for every user
			// whose resourceid appears in the subquery. The criteria filter only the subquery,
			// which joins assignments to processes and activities, so a user matching on any one
			// assignment is listed.
			query = "select distinct usertable.firstname, usertable.lastname, "
					+ formColumns
					+ " "
					+ "from assignmentstable join usertable on usertable.userid=assignmentstable.resourceid "
					+ " where assignmentstable.resourceid in "
					+ "(select assignmentstable.resourceid from assignmentstable join processes on activityprocessid=processes.id join activities ON activities.id = assignmentstable.activityid "
					+ ""
					+ formCriteria
					+ ")"
					+ orderBy(orderProperty, order);
					
			ArrayList<HashMap<String, String>> out = InternalDataBase
					.executeQuery(con, query);

			if (results.isEmpty()) {
				for (HashMap<String, String> result : out) {
					results.add(result);
				}
			}
			return results;
		} catch (Exception e) {
			throw e;
		} finally {
			InternalDataBase.distconnect(con);
		}
	}
	
	public static List<Map<String, String>> getAllActivityNameByCriteria(Map<String, String> criteria, 
			String orderProperty, String order) throws Exception{
		List<Map<String, String>> results = new ArrayList<>();

		Connection con = null;
		if (criteria.containsKey("act_id")) {
			String sTmpActId = criteria.get("act_id").toString();
			criteria.remove("act_id");
			criteria.put("activityid", sTmpActId);
		}
		// nazwazadania is mapped to the name column of activities, and act_id to activityid as in
		// the other queries.
		if (criteria.containsKey("nazwazadania")) {
			String sTmpName = criteria.get("nazwazadania").toString();
			criteria.remove("nazwazadania");
			criteria.put("name", sTmpName);
		}
		if (criteria.containsKey("GetDataChooserContentServlet_parameter_query")) {
			criteria.remove("GetDataChooserContentServlet_parameter_query");
		}

		try {
			con = InternalDataBase.connect();

			String query = null;

			String formCriteria = getCriteria(criteria);

			// Activities are joined to assignments through the engine object id column, whose name
			// comes from NativeDatabase. The result is each distinct name and activity definition
			// pair with an assignment matching the criteria. No locale filter is applied here, and
			// orderProperty goes to orderBy unqualified.
			query = "select distinct name, activitydefinitionid from activities join assignmentstable on activities."+NativeDatabase.getSharkObjectIdColumnName()+"=assignmentstable.activity "
					+ " where assignmentstable.activity in (select activity from assignmentstable join processes on activityprocessid=processes.id "
					+ formCriteria
					+ ")"
					+ orderBy(orderProperty, order);

			ArrayList<HashMap<String, String>> out = InternalDataBase
					.executeQuery(con, query);

			if (results.isEmpty()) {
				for (HashMap<String, String> result : out) {
					results.add(result);
				}
			}
			return results;
		} catch (Exception e) {
			throw e;
		} finally {
			InternalDataBase.distconnect(con);
		}
	}
	
	/**
	 * Turns each entry into a condition, in map iteration order. Entries with empty values are
	 * skipped, but their keys are still checked by column. A value containing * or % becomes a
	 * like pattern with * replaced by %, e.g. {name: O'Neil*} gives where name like 'O''Neil%'. An
	 * empty map yields an empty string.
	 */
	private static String getCriteria(Map<String, String> criteria) {
		String result = "";

		if (!criteria.isEmpty()) {
			for (Map.Entry<String, String> singleCrit : criteria.entrySet()) {
				// Whether result is still empty, rather than the entry's position, decides between
				// where and and. A leading entry with an empty value therefore does not start the
				// clause with and.
				if (result.isEmpty()) {
					String column = column(singleCrit.getKey());
					String val = singleCrit.getValue();
					if (!val.isEmpty()) {
						// apostrofy w wartosci sa podwajane, aby nie konczyly literalu SQL
						val = val.replace("'", "''");
						if (val.contains("*") || val.contains("%")) {
							val = val.replace('*', '%');
							result = result + " where " + column + " like '"
									+ val + "' ";
						} else {
							result = result + " where " + column + " = '" + val
									+ "' ";
						}
					}
				} else {
					String column = column(singleCrit.getKey());
					String val = singleCrit.getValue();
					if (!val.isEmpty()) {
						val = val.replace("'", "''");
						if (val.contains("*") || val.contains("%")) {
							val = val.replace('*', '%');
							result = result + " and " + column + " like '"
									+ val + "' ";
						} else {
							result = result + " and " + column + " = '" + val
									+ "' ";
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Nazwy kolumn i kierunek sortowania nie moga byc parametrami zapytania, dlatego
	 * przyjmowane sa tylko nazwy kolumn (z tabela lub bez) oraz ASC i DESC.
	 */
	private static String column(String name) {
		// Throws IllegalArgumentException for any name the pattern rejects, e.g. name desc or
		// a.b.c, before any SQL is built from it.
		if (!COLUMN.matcher(name).matches()) {
			throw new IllegalArgumentException("Niepoprawna nazwa kolumny: " + name);
		}
		return name;
	}

	/**
	 * A blank property means no ORDER BY clause. order may be blank, ASC or DESC in any case, and
	 * defaultString turns null into an empty string. So (name, null) gives order by name, and
	 * (name, desc) gives order by name desc.
	 */
	private static String orderBy(String orderProperty, String order) {
		if (StringUtils.isBlank(orderProperty)) {
			return "";
		}
		if (StringUtils.isNotBlank(order) && !order.equalsIgnoreCase("ASC") && !order.equalsIgnoreCase("DESC")) {
			throw new IllegalArgumentException("Niepoprawny kierunek sortowania: " + order);
		}
		return " order by " + column(orderProperty) + " " + StringUtils.defaultString(order);
	}

	/**
	 * Builds the select list from the map's keys only; values are ignored. Keys are joined with a
	 * comma, and resourceid in any case is written as assignmentstable.resourceid. For example,
	 * keys resourceid and name give assignmentstable.resourceid, name in iteration order. An empty
	 * map yields an empty string.
	 */
	private static String getColumns(Map<String, String> criteria) {
		String result = "";
		if (!criteria.isEmpty()) {
			for (Map.Entry<String, String> singleCrit : criteria.entrySet()) {
				String column = column(singleCrit.getKey());
				if (result.isEmpty()) {
					if(column.compareToIgnoreCase("resourceid") == 0){
						result = result + "assignmentstable."+column;
					} else {
						result = result + column;
					}
				} else {
					if(column.compareToIgnoreCase("resourceid") == 0){
						result = result + ", assignmentstable."+column ;
					} else {
						result = result + ", " + column;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Przenosi zadanie na nowego uzytkownika, przerywajac obecne zadanie i tworzac jego kopie.
	 * Zwraca id nowego zadania.
	 */
	private static String updateAssignmentsByCriteria(SharkTransaction cut,
			String processId, String activityId, String oldUserLogin, String newUserLogin) throws Exception
	{
		String username = null;
		String password = null;
		String activityDefId = null;
		String currentActivityState = null;
		String createdActivityId = null;
		ExecutionAdministration ea = null;
		AdminMisc adminMisc = null;
		WfActivity currentActivity = null;
		WfActivity createdActivity = null;
		WfResource newResource = null;
		List<String> currentAssignmentsLogins = new ArrayList<String>();
		boolean bReassigned = false;

		try
		{
			log.info("ProcessId: "+processId);
			log.info("ActivityId: "+activityId);
			log.info("OldUserLogin: "+oldUserLogin);
			log.info("NewUserLogin: "+newUserLogin);

			// Administrator credentials come from the Shark properties with double quote
			// characters stripped. ExecutionAdministration is connected with them on the given
			// transaction before any activity or resource lookup.
			username = Shark.getInstance().getProperties().
						getProperty("DEFAULT_ADMINISTRATOR_USERNAME").
						replaceAll("[\"]", "");
			password = Shark.getInstance().getProperties().
						getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").
						replaceAll("[\"]", "");

			adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			ea.connect(cut, username, password, "KlientTestowy", null);

			// A login without an engine resource gets one created in a separate transaction by
			// createResource, and is then fetched again on this transaction.
			newResource = ea.getResource(cut, newUserLogin);
			if (newResource == null) {
				createResource(newUserLogin);
				newResource = ea.getResource(cut, newUserLogin);
			}

			//0. przegladamy zadania w procesie
			activityDefId = adminMisc.getActivityDefinitionId(cut, processId, activityId);
			log.info("Idenfytikator definicji zadania dla wskazanego zadania: "+activityDefId);

			currentActivity = SharkFunctions.GetWfActivity(cut,ea, processId, activityId);
			currentActivityState = currentActivity.state(cut);

			// Only closed.completed is rejected here. Other states continue, and open.running
			// later chooses between the two reassignment branches.
			if (currentActivityState.compareTo("closed.completed") == 0) {
				throw new Exception("Obecne zadanie jest ju\u017c zamkni\u0119te.");
			}

			log.info("Pobieranie aktualnych przypisan zadania");
			// 1. pobrac liste przypisan aktualnego zadania (najm. 1)
			WfAssignment[] currentWfAssignments = currentActivity.get_sequence_assignment(cut,0);
			// Logins of the current assignments are collected before the abort, because
			// restoreResources needs them to rebuild the copy's assignees. Null keys are left out.
			for(WfAssignment wfAssignment: currentWfAssignments) {
				String assignLogin = wfAssignment.assignee(cut).resource_key(cut);

				if(assignLogin != null ){
					log.info("Login uzytkownika aktualnego przypisania zadania:"+assignLogin);
					currentAssignmentsLogins.add(assignLogin);
				}
			}
			// Timestamp taken before the abort and startActivity. The copy is recognised below as
			// a running activity created after this time.
			long currTime = new Date().getTime();
 
			// 2. zawiesic obecne zadanie
			log.info("Zawieszanie obecnego zadania");
			currentActivity.abort(cut);

			//3. utworzyc nowe zadania i przypisac je temu samemu userowi co przypisanie obecnego zadania
			log.info("Tworzenie kopii zadania");
			// Starts a new activity from the same definition. The loop takes the first running
			// activity that is newer than currTime and shares activityDefId.
			ea.startActivity(cut, processId, activityId, activityDefId);
			Set<WfActivity> runningActivities = SharkFunctions.getRunningActivitiesForProcess(cut,processId);			
			for(WfActivity runningActivity : runningActivities)
			{
				String runningActivityId = runningActivity.key(cut);
				long runningActTime = adminMisc.getActivityCreatedTime(cut, processId, runningActivityId);

				String runningActDefId = adminMisc.getActivityDefinitionId(cut, processId, runningActivityId);

				if(runningActTime > currTime &&
					runningActDefId.equals(activityDefId))
				{
					createdActivity = runningActivity;
					break;
				}
			}

			createdActivityId = createdActivity.key(cut);

			//przepisz dokumenty dla utworzonego zadania
			ActivityDocumentService ads = SpringContext.getBean(ActivityDocumentService.class);
			List<String> prev = new ArrayList<String>();
			prev.add(activityId);
			ads.rewriteProcessDocuments(processId, createdActivityId, prev, cut);

			log.info("Identyfikator utworzonego zadania: "+createdActivityId);
			//4. ponowne przypisanie kopii zadania
			WfAssignment[] wfAssignments = createdActivity.get_sequence_assignment(cut, 0);
			// Both branches restore the previous assignees on the copy. If the new user already
			// holds an assignment there, it is marked accepted; otherwise the old user's
			// assignment is handed to newResource.
			if(currentActivityState.compareTo("open.running") == 0) {
				log.info("Przenoszone zadanie jest otwarte");
				//dodatkowa metoda do przepisywania zastepczego(gdy u ktoregos z aktualnych userow nie ma mozliwosci przepisywania)
				wfAssignments = restoreResources(cut, ea, wfAssignments, currentAssignmentsLogins);

				WfAssignment newUserAssignment = null;
				for(WfAssignment wfAssignment: wfAssignments) {
					String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
	
					if(assignLogin != null &&
					   assignLogin.equalsIgnoreCase(newUserLogin) )
					{
						newUserAssignment = wfAssignment;
						break;
					}
				}

				if(newUserAssignment != null)
				{
					log.info("Uzytkownik o loginie "+newUserLogin+" znajdowal sie we wczesniejszych przypisaniach zadania. Proba otwarcia kopii zadania u uzytkownika "+newUserLogin);
					
					// Accepting the new user's own assignment counts as a successful move; the old
					// user's assignment is left unchanged.
					newUserAssignment.set_accepted_status(cut, true);
					bReassigned = true;
				}
				else
				{
					log.info("Przenoszenie zadania na uzytkownika "+newUserLogin+" ktory nie znajdowal sie we wczesniejszych przypisaniach zadania. Iteracja po przypisaniach kopii zadania");
					for(WfAssignment wfAssignment: wfAssignments) {
						String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
						log.info("Login uzytkownika przypisania kopii zadania:"+assignLogin);
						// Only the first assignment of oldUserLogin, compared ignoring case, is
						// moved. Any failure from set_assignee is reported as the task already
						// being assigned to the new user.
						if(assignLogin != null && assignLogin.equalsIgnoreCase(oldUserLogin) &&
								!assignLogin.equalsIgnoreCase(newUserLogin)) {
							log.info("Znaleziono przypisanie, ktore ma zostac zastapione");
							try
							{
								wfAssignment.set_assignee(cut, newResource);
								bReassigned = true;
								break;
							}
							catch(Exception e)
							{
								throw new Exception("Zadanie jest ju\u017c przypisane do u\u017cytkownika o loginie "+newUserLogin+".");
							}
						}
					}
				}
			}
			else{
				log.info("Przenoszone zadanie oczekuje na otwarcie");

				//dodatkowa metoda do przepisywania zastepczego
				wfAssignments = restoreResources(cut, ea, wfAssignments, currentAssignmentsLogins);

				WfAssignment newUserAssignment = null;
				for(WfAssignment wfAssignment: wfAssignments) {
					String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
	
					if(assignLogin != null &&
					   assignLogin.equalsIgnoreCase(newUserLogin) )
					{
						newUserAssignment = wfAssignment;
						break;
					}
				}

				if(newUserAssignment != null)
				{
					log.info("Uzytkownik o loginie "+newUserLogin+" znajdowal sie we wczesniejszych przypisaniach zadania. Proba otwarcia kopii zadania u uzytkownika "+newUserLogin);
					
					newUserAssignment.set_accepted_status(cut, true);
					bReassigned = true;
				}
				else
				{
					log.info("Przenoszenie zadania na uzytkownika "+newUserLogin+" ktory nie znajdowal sie we wczesniejszych przypisaniach zadania. Iteracja po przypisaniach kopii zadania");
					for(WfAssignment wfAssignment: wfAssignments) {
						String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
						log.info("Login uzytkownika przypisania kopii zadania:"+assignLogin);
						if(assignLogin != null && assignLogin.equalsIgnoreCase(oldUserLogin) && !
								assignLogin.equalsIgnoreCase(newUserLogin)) {
							log.info("Znaleziono przypisanie, ktore ma zostac zastapione");
							try{ 
								wfAssignment.set_assignee(cut, newResource);
								bReassigned = true;
								break;
							}
							catch(Exception e) {
								throw new Exception("Zadanie jest ju\u017c przypisane do u\u017cytkownika o loginie "+newUserLogin+".");
							}
						}
					}
				}
			}

			// If nothing was accepted or moved, e.g. the old user held no assignment on the copy,
			// the whole move fails with an exception.
			if(!bReassigned)
			{
				throw new Exception("Brak mo\u017cliwo\u015bci przypisania zadania u\u017cytkownikowi "+newUserLogin+".");
			}

			//Modyfikacja zmiennych do sprawdzenia akceptacji
			checkAcceptationModify(cut, processId, createdActivityId, oldUserLogin, newUserLogin);
			// The commit happens here, after the copy's acceptance variables are rewritten on the
			// same transaction, and the copy's id is returned.
			cut.commit();	
			log.info("Przeniesiono zadanie o identyfikatorze "+activityId+" z uzytkownika "+oldUserLogin+" na uzytkownika "+newUserLogin);		
			return createdActivityId;
		}
		catch(Exception e)
		{
			// Every failure, including the checked exceptions thrown above, reaches the caller
			// wrapped in a RuntimeException.
			throw new RuntimeException(e);				
		}
	}

	/**
	 * Runs the move inside a SharkTransactionTemplate. The transaction is converted to an
	 * ExtendedSharkTransaction so newUserForNotification can be stored in its context before the
	 * private overload runs. That overload's result is returned.
	 */
	public static String updateAssignmentsByCriteria(final String processId, final String activityId, final String oldUserLogin, final String newUserLogin)
			throws Exception {
		SharkTransactionTemplate transaction = new SharkTransactionTemplate();
		return transaction.execute(new SharkTransactionCallback<String>() {
			@Override
			public String doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
				ExtendedSharkTransaction st = SharkTransactionInternalUtils.getAsExtendedSharkTransaction(transaction);
				st.addContextProperty("newUserForNotification", newUserLogin);
				return updateAssignmentsByCriteria(st, processId, activityId, oldUserLogin, newUserLogin);
			}
		});
	}

	/**
	 * Loads check-acceptation definitions for the copied activity. Only when some exist is the
	 * activity context read, edited by the map overload, and written back to both the activity
	 * context and the process context.
	 */
	private static void checkAcceptationModify(SharkTransaction cut, String processId, String activityId,
			String oldUserLogin, String newUserLogin) {
		try {
			log.debug("checkAcceptationModify: " + processId + " activityId: " + activityId + " oldUser: "
					+ oldUserLogin + " newUser: " + newUserLogin);
			XPDLService xpdlService = CufServiceFactory.getXPDLService();
			List<CheckAcceptation> defs = xpdlService.getCheckAcceptationDefinitions(cut, processId, activityId);

			if (!defs.isEmpty()) {
				Map<String, Object> ctx = SharkClientFunctions.getActivityContextMap(cut, processId, activityId);
				ctx = checkAcceptationModify(ctx, defs, oldUserLogin, newUserLogin);
				SharkClientFunctions.setActivityContextMap(cut, processId, activityId, ctx);
				SharkClientFunctions.setProcessContextMap(cut, processId, ctx);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each definition names two variables holding ;-separated logins. The old user is removed from
	 * both sets ignoring case; the new user is added to the check set and removed from the
	 * accepted set by exact match. Example: accept x;old and check old;y with old user old and new
	 * user n give accept x and check y plus n, joined in HashSet order.
	 */
	private static Map<String, Object> checkAcceptationModify(Map<String, Object> ctx, List<CheckAcceptation> defs,
			String oldUserLogin, String newUserLogin) {
		for (CheckAcceptation ca : defs) {
			Set<String> acceptedUsers = readUsers(ctx, ca.getAcceptVarId());
			Set<String> checkUsers = readUsers(ctx, ca.getCheckVarId());

			checkUsers.add(newUserLogin);
			checkUsers.removeIf(oldUserLogin::equalsIgnoreCase);
			acceptedUsers.removeIf(oldUserLogin::equalsIgnoreCase);
			acceptedUsers.remove(newUserLogin);

			ctx.put(ca.getAcceptVarId(), StringUtils.join(acceptedUsers.toArray(), ";"));
			ctx.put(ca.getCheckVarId(), StringUtils.join(checkUsers.toArray(), ";"));
		}
		return ctx;
	}

	/**
	 * A missing or blank variable yields an empty set. Otherwise the value is split on ; and
	 * duplicates collapse. The cast requires the stored value to be a String.
	 */
	private static Set<String> readUsers(Map<String, Object> ctx, String varId) {
		String users = (String) ctx.get(varId);
		if (StringUtils.isNotBlank(users)) {
			String[] split = users.split(";");
			return new HashSet<>(Arrays.asList(split));
		}
		return new HashSet<>();
	}

	/**
	 * Zastepuje przypisania kopii zadania, ktorych nie bylo w aktualnym zadaniu,
	 * brakujacymi przypisaniami aktualnego zadania.
	 */
	private static WfAssignment[] restoreResources(SharkTransaction cut, ExecutionAdministration ea, WfAssignment[] wfAssignments, List<String> currentAssignmentsLogins) throws Exception
	{
		log.info("Weryfikacja przypisan kopii zadania - ewentualne przywracanie aktualnych przypisan");
		String oldAssignLogin = null;
		WfResource oldWfResource = null;
		// Logins on the copy are listed first. Replacements are the current logins that are absent
		// from the copy. Each copy assignment whose login is not among the current logins then
		// gets the next replacement, in list order, until none are left. Example: current a, b and
		// copy a, c give replacements [b], so c's assignment moves to b. The same array is
		// returned with its assignees changed.
		List<String> createdAssignmentsLogins = new ArrayList<String>();
		List<String> assignmentReplacements = new ArrayList<String>();
		for(WfAssignment wfAssignment: wfAssignments) {
			String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
			createdAssignmentsLogins.add(assignLogin);
		}

		for(String s: currentAssignmentsLogins){
			if(!createdAssignmentsLogins.contains(s))
				assignmentReplacements.add(s);
		}

		for(WfAssignment wfAssignment: wfAssignments) {
			String assignLogin = wfAssignment.assignee(cut).resource_key(cut);
			if(assignLogin != null &&
			!currentAssignmentsLogins.contains(assignLogin) &&
			assignmentReplacements != null &&
			assignmentReplacements.size() > 0)
			{
				oldAssignLogin = assignmentReplacements.get(0);
				oldWfResource = ea.getResource(cut, oldAssignLogin);
				try
				{
					wfAssignment.set_assignee(cut, oldWfResource);
				}
				catch(Exception e)
				{
					throw new Exception("B\u0142\u0105d podczas przepisywania zadania.");
				}
				assignmentReplacements.remove(oldAssignLogin);
			}
		}
		return wfAssignments;
	}

	/**
	 * Creates the resource in its own transaction and commits it independently of the caller's
	 * transaction. On failure, caches are emptied and the transaction is rolled back before the
	 * exception is rethrown; rollback errors are only logged. The transaction is cleared in
	 * finally whenever it was created.
	 */
	private static void createResource(String resourceKey) throws Exception {
		SharkTransaction st = null;
		try {
			st = Shark.getInstance().createTransaction();
			createResource(st, resourceKey);
			st.commit();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			if (st != null) {
				try {
					Shark.getInstance().emptyCaches(st);
					st.rollback();
				} catch (TransactionException te) {
					log.error(te.getMessage(), te);
				}
			}
			throw e;
		} finally {
			if (st != null) {
				SharkFunctions.ClearSharkTransaction(st);
			}
		}
	}

	/**
	 * Relies on constructing WfResourceExtendedImpl with the transaction and key; the created
	 * object is not kept.
	 */
	private static void createResource(SharkTransaction st, String resourceKey) 
			throws BaseException, TransactionException, ConnectFailed, NotConnected {
		new WfResourceExtendedImpl(st, resourceKey);
	}
}
