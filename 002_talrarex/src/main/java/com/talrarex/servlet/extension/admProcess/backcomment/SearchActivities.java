/*
 * Serves a JSON search that, for one user, finds that user's completed tasks in running workflow
 * processes and then other tasks in those processes that qualify for a comment or for being sent
 * back. doPost validates the request and runs a first search through the static search method for
 * the user's closed tasks matching the variable criteria. For each hit it runs a second search
 * through ProcessData for running or waiting tasks in a process of the same definition and name.
 * For the back operation it walks backwards through completed activities with getPreviousActivity
 * and reads the accept variable from transition conditions via getAdminBackOperation and
 * findAdminBackCondition. All engine calls share one Shark transaction, committed on success or
 * rolled back on error, and the finally block always writes a JsonStore with the success flag, a
 * message and the collected rows.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.workflowData.ProcessData;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.Transitions;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Request state lives entirely in local variables of doPost, so the only values shared across
 * requests are the logger and the static I18N instance.
 */
public class SearchActivities extends HttpServlet
{
    public static Logger log = Logger.getLogger(SearchActivities.class);
    private static final long serialVersionUID = 1L;
    /**
     * Single label source shared by all calls of search; it supplies the view name of each fixed
     * column through its message keys.
     */
    private static I18N oMessage = new I18N();

    /**
     * Adds nothing to the inherited shutdown; each request opens and releases its own transaction
     * and writer.
     */
    @Override
    public void destroy()
    {
        super.destroy();
    }

    /**
     * GET is handled exactly like POST, so the same query parameters work with either method.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        doPost(request, response);
    }

    /**
     * Reads userId, processDefId, the three semicolon-separated criteria lists, operation and
     * transitionValue from the request, and always answers with a JsonStore. Validation failures
     * raise CUFException, whose message reaches the client unchanged; any other Throwable produces
     * a generic message, an emptied cache and a rollback. Rows are maps of column name to text,
     * built from the second search's variables plus processName, processId and activityId, and for
     * back also the previous task data and the admin accept variable.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        log.trace("************************* SearchActivities Servlet ****************************");
        
        PrintWriter printWriter = null;
        JsonStore jsonStore = null;
        GsonCustomUtils gsonCustomUtils = null;
        // Created as the first step of the try so that the finally block can serialise whatever
        // rows were gathered, even when a later step fails.
        List<Map<String, String>> records = null;   
        // Stays false unless the try block reaches its end; both handlers set it false again
        // explicitly.
        boolean bSuccess = false;
        String answerMessage = "";
                
        ProcessData processData = null;
        org.enhydra.shark.xpdl.elements.Package pack = null;
        WorkflowProcess wp = null;
        String wfprocessName = "";
        // Either the key set returned by ProcessData or a fresh set holding just the requested
        // definition id; it is only iterated, never changed.
        Set<String> processDefIdsSet = null;
                
        // Process variable ids returned as columns by the second search; rebuilt empty for each
        // definition so the first search runs with no display columns.
        ArrayList<String> activeProcVar = null;
        // Fixed task columns requested from a search; it holds the first-phase list when the
        // user's tasks are searched and a second list when candidate tasks are searched.
        ArrayList<String> activeDefVar = null;
        // Fixed-column filters handed to a search, keyed by the same ids as the labels in search,
        // such as procStateSelect or taskUser.
        HashMap<String, String> hmAdSearchVar = null;
        // Criterion id to its From value, kept only for criteria whose id and From text are both
        // non-empty.
        HashMap<String, String> hmProcessSearchVarFrom = null;
        // Criterion id to its To value, with the same non-empty rule as the From map.
        HashMap<String, String> hmProcessSearchVarTo = null;
        
        /**
         * Zadania uzytkownika, ktore spelniaja kryteria.
         */
        ArrayList<AdvanceSearchResult> userActivities = null;

        /**
         * Zadania, dla ktorych mozna wykonac akcje
         */
        ArrayList<AdvanceSearchResult> foundActivities = null;
        
        /**
         * Parametry tylko do operacji cofania
         * Zawiera parametry ze zmiennych admina (wstepnie zaakceptowane)
         */
        List<Map<String, String>> backAcceptParametersList = null;
        
        // One Shark transaction for every engine call of the request; it is created only after all
        // input checks, so early CUFExceptions leave it null and each cleanup step then skips it.
        SharkTransaction st = null;
        // Used only when building rows, to replace a taskUser login with the user's real name.
        UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();        
        // Assigned just before the definition loop; the back branch uses it for an activity's
        // performer and its definition id inside the transaction.
        AdminMisc adminMisc = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        
        try
        {
            records = new ArrayList<Map<String, String>>();
            
            /*Pobranie parametrow przekazanych po kliknieciu (od klienta)*/
            String userId = request.getParameter("userId");
            // An empty processDefId widens the search to every definition id known to ProcessData.
            String procDefId = request.getParameter("processDefId");
            // searchCriteriaId, searchCriteriaFrom and searchCriteriaTo are parallel lists;
            // position i of each list describes the same process variable.
            String searchCriteriaId = request.getParameter("searchCriteriaId");
            String[] searchCriteriaIdTab = null;
            String searchCriteriaFrom = request.getParameter("searchCriteriaFrom");
            String[] searchCriteriaFromTab = null;
            String searchCriteriaTo = request.getParameter("searchCriteriaTo");
            String[] searchCriteriaToTab = null;
            // Compared case-insensitively everywhere, so "Back" and "back" select the same branch.
            String operation = request.getParameter("operation");
            // Needed only by back: the literal that must appear in a transition condition of the
            // form variable=='value'.
            String transitionValue = request.getParameter("transitionValue");
            
            // Both checks run before any engine call; back needs transitionValue because
            // getAdminBackOperation matches conditions against it.
            if (Tools.isNullOrEmpty(operation))
            {
                throw new CUFException("Nie podano operacji.");
            }
            if (operation.equalsIgnoreCase("back") && Tools.isNullOrEmpty(transitionValue))
            {
                throw new CUFException("Brak mo\u017cliwo\u015bci cofania zada\u0144.");
            }
            
            // Limit -1 keeps trailing empty fields, so "a;b;" gives three entries and the lists
            // stay aligned; a missing parameter makes split throw NullPointerException, which ends
            // in the generic error handler.
            searchCriteriaIdTab = searchCriteriaId.split(";", -1);
            searchCriteriaFromTab = searchCriteriaFrom.split(";", -1);
            searchCriteriaToTab = searchCriteriaTo.split(";", -1);
            
            // Example: ids "a;b" with From "1" gives lengths 2 and 1 and is rejected; ids "a;b"
            // with From "1;" gives 2 and 2 and passes.
            if (searchCriteriaIdTab.length != searchCriteriaFromTab.length || searchCriteriaIdTab.length != searchCriteriaToTab.length)
            {
                throw new CUFException("Niezgodno\u015b\u0107 ilo\u015bci parametr\u00f3w i ich warto\u015bci");
            }
            
            processDefIdsSet = new HashSet<String>();
            // Used both for the definition list and, per user task, for the second search.
            processData = new ProcessData();
            if (Tools.isNullOrEmpty(procDefId))
            {
                Map<String, String> processDefIdsNamesMap = processData.getProcessDefIdsNames();
                // Iterates the map's own key set; the set is read only, so the map is not altered
                // through it.
                processDefIdsSet = processDefIdsNamesMap.keySet();
            }
            else
            {
                processDefIdsSet.add(procDefId);
            }

            activeProcVar = new ArrayList<String>();
            hmProcessSearchVarFrom = new HashMap<String, String>();
            hmProcessSearchVarTo = new HashMap<String, String>();
            // Worked example: ids "a;b", From "1;" and To "9;x" give From {a=1} and To {a=9, b=x};
            // criterion b then has only an upper bound text.
            for (int i = 0; i < searchCriteriaIdTab.length; i++)
            {
                String searchCriterionId = searchCriteriaIdTab[i];
                String searchCriterionFrom = searchCriteriaFromTab[i];
                String searchCriterionTo = searchCriteriaToTab[i];
                
                // An entry is kept only when both the id and its bound are non-empty, so a
                // criterion may carry just a From value, just a To value, or both.
                if (!Tools.isNullOrEmpty(searchCriterionId) && !Tools.isNullOrEmpty(searchCriterionFrom))
                {
                    /*Wypelnienie mapy kryteriow*/
                    hmProcessSearchVarFrom.put(searchCriterionId, searchCriterionFrom);
                }
                
                if (!Tools.isNullOrEmpty(searchCriterionId) && !Tools.isNullOrEmpty(searchCriterionTo))
                {
                    /*Wypelnienie mapy kryteriow*/
                    hmProcessSearchVarTo.put(searchCriterionId, searchCriterionTo);
                }
            }
            
            activeDefVar = new ArrayList<String>();
            // First-phase columns: back reads the user's task name and finish time later for
            // previousTaskName and previousTaskFinishTime, while comment reads the start time to
            // compare with other tasks.
            if (!operation.equalsIgnoreCase("comment"))
            {
                // Any operation other than comment or back is refused here, before a transaction
                // is opened.
                if (!operation.equalsIgnoreCase("back"))
                {
                    throw new CUFException("Niedozwolona operacja.");
                }
                
                String[] activeDefVarTable = {"taskName", "taskFinish"};
                for (String oneActDef : activeDefVarTable)
                {                    
                    activeDefVar.add(oneActDef);
                }
            }
            else
            {
                String[] activeDefVarTable = {"taskStart"};
                for (String oneActDef : activeDefVarTable)
                {                    
                    activeDefVar.add(oneActDef);
                }
            }
            
            /**
             * Pobranie handlera zarzadcy workflow
             */
            adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
            // Opened after every input check has passed, so invalid requests never hold a
            // transaction.
            st = Shark.getInstance().createTransaction();
            // Keeps a reference to the first-phase list; activeDefVar is replaced by a new list in
            // each pass, and this reference restores the first-phase columns for the next
            // definition.
            ArrayList<String> userActiveDefVar = activeDefVar;
            // Each definition is searched independently; rows from all definitions collect into
            // the same records list.
            for (String processDefId : processDefIdsSet)
            {
                activeProcVar = new ArrayList<String>();
                activeDefVar = userActiveDefVar;
                hmAdSearchVar = new HashMap<String, String>();
                // First search: the user's own completed tasks inside processes that are still
                // running, for this definition only.
                hmAdSearchVar.put("procStateSelect", "open.running");
                hmAdSearchVar.put("taskStateSelect", "closed.completed");
                hmAdSearchVar.put("procDefId", processDefId);
                hmAdSearchVar.put("taskUser", userId);
                
                // A definition whose package or process cannot be loaded is logged and skipped
                // rather than failing the whole request.
                pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
                wp = (pack != null) ? pack.getWorkflowProcess(processDefId) : null;
                if (wp == null)
                {
                    log.warn("Proces o identyfikatorze definicji " + processDefId + " nie istnieje w systemie");
                    continue;
                }
                
                Transitions transitions = wp.getTransitions();
                // Definitions without transitions are skipped for both operations, even though
                // only back reads the transition conditions.
                if (transitions == null || (transitions != null && transitions.size() == 0))
                {
                    log.warn("Nie mo\u017cna wyszuka\u0107 zada\u0144 dla procesu o identyfikatorze definicji " + processDefId);
                    continue;
                }
                
                // Phase one uses the local search method, which also receives the From and To
                // maps; activeProcVar is still empty here, so the criteria act as filters rather
                // than as display columns.
                userActivities = SearchActivities.search(activeProcVar, activeDefVar, hmAdSearchVar, hmProcessSearchVarFrom, hmProcessSearchVarTo, null, wp);
                if (userActivities == null || (userActivities != null && userActivities.size() == 0))
                {
                    log.info("Nie znaleziono zadan uzytkownika dla podanych kryteriow dla procesu o identyfikatorze definicji " + processDefId);
                    continue;
                }
                else
                {
                    log.info("Znaleziono " + userActivities.size() + " zadan uzytkownika " + userId + ". Wyszukiwanie zadan z procesu");
                }

                /**
                 * Ustawienie Activedefvar na zadania i wartosci, ktore nas interesuja.
                 * w jego parametrach znajduja sie tylko zmienne ktore maja byc pobrane z bazy danych po zakonczeniu wyszukiwania.
                 */
                activeDefVar = new ArrayList<String>();
                if (operation.equalsIgnoreCase("comment"))
                {
                    // Both operations request the same second-phase columns: task name, start time
                    // and performer, read back when rows are built.
                    String[] newActiveDefVarTable = {"taskName", "taskStart", "taskUser"};
                    for (String oneNewActDef : newActiveDefVarTable)
                    {                    
                        activeDefVar.add(oneNewActDef);
                    }
                }
                else if (operation.equalsIgnoreCase("back"))
                {
                    String[] newActiveDefVarTable = {"taskName", "taskStart", "taskUser"};
                    for (String oneNewActDef : newActiveDefVarTable)
                    {                    
                        activeDefVar.add(oneNewActDef);
                    }
                }

                /*Ustawienie zmiennych procesu do ktorych beda dorzucane wyszukane, okreslone wartosci*/
                for (int i = 0; i < searchCriteriaIdTab.length; i++)
                {
                    // Criterion ids become returned columns of the second search, so every
                    // candidate row also carries those process variable values.
                    String searchCriterionId = searchCriteriaIdTab[i];
                    
                    if (!Tools.isNullOrEmpty(searchCriterionId))
                    {
                        activeProcVar.add(searchCriterionId);
                    }
                }
                
                // Each completed user task is matched against the tasks of its own process; null
                // results from the search are skipped.
                for (AdvanceSearchResult userActivity : userActivities)
                {
                    if (userActivity == null)
                    {
                        continue;
                    }
                    
                    // Reset for each user task, like backAcceptParametersList, so each user task
                    // yields its own set of candidate rows.
                    foundActivities = new ArrayList<AdvanceSearchResult>();
                    hmAdSearchVar = new HashMap<String, String>();
                    // Second search filter: running processes of this definition; no taskUser is
                    // set, so tasks of any performer come back.
                    hmAdSearchVar.put("procStateSelect", "open.running");
                    hmAdSearchVar.put("procDefId", processDefId);

                    /*Pobieramy nazwe procesu, do ktorego nalezy zadanie uzytkownika*/
                    String processId = userActivity.getProcessId();

                    // A process id that no longer resolves in the transaction is logged and its
                    // user task skipped.
                    WfProcess wfprocess = SharkFunctions.getWfProcess(st, processId);
                    if (wfprocess != null)
                    {
                        wfprocessName = wfprocess.name(st);
                        // Tools.getProcessName turns the engine's process name into the stored
                        // one; when non-empty it narrows the second search by procName, and it
                        // also becomes the processName column of the rows.
                        wfprocessName = Tools.getProcessName(wfprocessName, processDefId);
                        if (!Tools.isNullOrEmpty(wfprocessName))
                        {
                            hmAdSearchVar.put("procName", wfprocessName);
                        }
                    }
                    else
                    {
                        log.info("Brak obiektu procesu dla identyfikatora procesu " + processId);
                        continue;
                    }

                    // Comment branch: offers tasks that other users hold and that started after
                    // the user's own completed task.
                    if (operation.equalsIgnoreCase("comment"))
                    {
                        /*Pobranie daty rozpoczecia zadania uzytkownika*/
                        Date dTaskStart = null;
                        // The user's taskStart column is epoch milliseconds as text; the first
                        // match ends the scan.
                        ArrayList<AdvanceSearchResult.AdvanceVariable> searchForTaskStart = userActivity.getAlVariables();
                        for (AdvanceSearchResult.AdvanceVariable oneAdvVar : searchForTaskStart)
                        {
                            String advVarname = oneAdvVar.getName();                              

                            if (advVarname.equalsIgnoreCase("taskStart"))
                            {                          
                                String taskStart = (String)oneAdvVar.getValue();
                                // Long.valueOf throws NumberFormatException on non-numeric text,
                                // which reaches the generic handler and rolls the transaction
                                // back.
                                dTaskStart = new Date(Long.valueOf(taskStart).longValue());
                                break;
                            }
                        }

                        /*Wyszukanie zadan w stanie running*/
                        hmAdSearchVar.put("taskStateSelect", "open.running");     
                        // Running tasks of the same process name, with task name, start and
                        // performer as columns.
                        ArrayList<AdvanceSearchResult> runningActivities = processData.search(activeProcVar, activeDefVar, hmAdSearchVar, wp);
                        if (runningActivities != null && runningActivities.size() > 0)
                        {                
                            for (AdvanceSearchResult oneRunningActivity : runningActivities)
                            {
                                String activityTaskUser = "";
                                String activityTaskUserViewname = "";
                                Date dFoundTaskStart = null;
                                ArrayList<AdvanceSearchResult.AdvanceVariable> advanceVariableList = oneRunningActivity.getAlVariables();

                                // All variables are scanned without a break, so if a name repeats
                                // the last taskUser and taskStart seen are used.
                                for (AdvanceSearchResult.AdvanceVariable oneAdvVar : advanceVariableList)
                                {
                                    String advVarname = oneAdvVar.getName();                              

                                    if (advVarname.equalsIgnoreCase("taskUser"))
                                    {
                                        activityTaskUser = (String)oneAdvVar.getValue();
                                        activityTaskUserViewname = oneAdvVar.getViewname();
                                    }

                                    if (advVarname.equalsIgnoreCase("taskStart"))
                                    {                          
                                        String taskStart = (String)oneAdvVar.getValue(); 
                                        dFoundTaskStart = new Date(Long.valueOf(taskStart).longValue());
                                    }

                                }

                                // A running task qualifies when its performer differs from userId,
                                // its taskUser view name equals this fixed label, and it started
                                // strictly after the user's task; with the user task at 1000 ms, a
                                // task at 2000 ms qualifies and one at 1000 ms does not.
                                if (!activityTaskUser.equals(userId) && activityTaskUserViewname.equalsIgnoreCase("U\u017cytkownik") && dFoundTaskStart.after(dTaskStart))
                                {                           
                                    foundActivities.add(oneRunningActivity);
                                }
                            }
                        }

                        /*        Wyszukanie oczekujacych*/
                        hmAdSearchVar.put("taskStateSelect", "open.not_running.not_started");     
                        // Waiting tasks are searched the same way and pass the same three-part
                        // test as the running ones.
                        ArrayList<AdvanceSearchResult> notRunningActivities = processData.search(activeProcVar, activeDefVar, hmAdSearchVar, wp);
                        if (notRunningActivities != null && notRunningActivities.size() > 0)
                        {                
                            for (AdvanceSearchResult oneNotRunningActivity : notRunningActivities)
                            {
                                String activityTaskUser = "";
                                String activityTaskUserViewname = "";
                                Date dFoundTaskStart = null;
                                ArrayList<AdvanceSearchResult.AdvanceVariable> advanceVariableList = oneNotRunningActivity.getAlVariables();

                                for (AdvanceSearchResult.AdvanceVariable oneAdvVar : advanceVariableList)
                                {
                                    String advVarname = oneAdvVar.getName();                              

                                    if (advVarname.equalsIgnoreCase("taskUser"))
                                    {
                                        activityTaskUser = (String)oneAdvVar.getValue();
                                        activityTaskUserViewname = oneAdvVar.getViewname();
                                    }

                                    if (advVarname.equalsIgnoreCase("taskStart"))
                                    {                          
                                        String taskStart = (String)oneAdvVar.getValue(); 
                                        dFoundTaskStart = new Date(Long.valueOf(taskStart).longValue());
                                    }
                                }

                                /*jak to nie jest taskuser*/
                                if (!activityTaskUser.equals(userId) && activityTaskUserViewname.equalsIgnoreCase("U\u017cytkownik") && dFoundTaskStart.after(dTaskStart))
                                {                           
                                    // Running and waiting matches share one list, running ones
                                    // first, in search order.
                                    foundActivities.add(oneNotRunningActivity);
                                }
                            }
                        }
                    }
                    else if (operation.equalsIgnoreCase("back"))
                    {
                        // Parallel to foundActivities: entry i holds the accept variable for entry
                        // i of that list, and the row builder reads both by the same index.
                        backAcceptParametersList = new ArrayList<Map<String, String>>();
                        
                        /**
                         * Identyfikator zadania uzytkownika
                         */                       
                        String userActivityId = userActivity.getActivityId();

                        // Reused for every waiting task; notRunningActivityId starts the backward
                        // walk and helpActId tracks each step of it.
                        String notRunningActivityId = "";
                        String notRunningProcessId = "";
                        String helpActId = "";

                        /*Wyszukanie  oczekujacych*/
                        hmAdSearchVar.put("taskStateSelect", "open.not_running.not_started");     
                        // Only waiting, not yet started tasks are candidates for sending back;
                        // running tasks are not searched in this branch.
                        ArrayList<AdvanceSearchResult> notRunningActivities = processData.search(activeProcVar, activeDefVar,
                                hmAdSearchVar, wp);
                        if (notRunningActivities != null && notRunningActivities.size() > 0)
                        {                
                            for (AdvanceSearchResult oneNotRunningActivity : notRunningActivities)
                            {
                                /*Zerowanie poprzeniego zadania*/
                                String previousActivityId = "";

                                // Identifies the waiting task whose predecessor chain is walked
                                // below.
                                notRunningProcessId = oneNotRunningActivity.getProcessId();
                                notRunningActivityId = oneNotRunningActivity.getActivityId();
                                // Walk example: waiting task W at time 50, completed A at 40 with
                                // no performer and B at 30 performed by someone; A is found first,
                                // has no performer, so the walk continues from A and stops at B.
                                WfActivity previousActivity = SearchActivities.getPreviousActivity(st, notRunningProcessId, notRunningActivityId);
                                while (previousActivity != null)
                                {
                                    helpActId = previousActivity.key(st);
                                    // A completed activity without a resource username is passed
                                    // over, and the walk moves one step further back in time.
                                    String prevActPerformer = adminMisc.getActivityResourceUsername(st, notRunningProcessId, helpActId);

                                    /*Pierwsze poprzednie zadanie, ktore ma wykonawce*/
                                    if (!Tools.isNullOrEmpty(prevActPerformer))
                                    {
                                        previousActivityId = previousActivity.key(st);
                                        break;
                                    }

                                    previousActivity = SearchActivities.getPreviousActivity(st, notRunningProcessId, helpActId);
                                }

                                // The waiting task qualifies only when the nearest earlier
                                // performed activity is exactly the user's task; if the walk ends
                                // without a performer, previousActivityId stays empty and fails
                                // the test for any non-empty user activity id.
                                if (previousActivityId.equals(userActivityId))
                                {
                                    /*poprzednim zadaniem jest zadanie uzytkownika*/
                                    String fromActivityDefId = adminMisc.getActivityDefinitionId(st, notRunningProcessId, notRunningActivityId);

                                    // Looks in the definition's transitions for one leaving the
                                    // waiting task's definition whose condition tests
                                    // transitionValue; without such a transition the task is not
                                    // offered.
                                    Map<String, String> parameters = 
                                            SearchActivities.getAdminBackOperation(transitions, fromActivityDefId, transitionValue);

                                    if (parameters != null)
                                    {
                                        // Both lists grow together here and only here, which keeps
                                        // their indexes aligned.
                                        foundActivities.add(oneNotRunningActivity);
                                        backAcceptParametersList.add(parameters);
                                    }                                        
                                }                                                            
                            }
                        }
                    }
                    
                    /**
                     * Aktywnosci, ktore kwalifikuja sie do wyswietlenia
                     */
                    if (foundActivities != null && foundActivities.size() != 0)
                    {
                        // Indexed loop so that, for back, entry i of backAcceptParametersList
                        // belongs to entry i of foundActivities.
                        for (int i = 0; i < foundActivities.size(); i++)
                        {
                            AdvanceSearchResult foundActivity = foundActivities.get(i);
                            ArrayList<AdvanceSearchResult.AdvanceVariable> advanceVariableList = foundActivity.getAlVariables();

                            // A result with no variables produces no row at all, not even the id
                            // columns.
                            if (advanceVariableList == null || advanceVariableList != null && advanceVariableList.size() == 0)
                            {
                                continue;
                            }

                            /** 
                             ***********************************************************SPRAWDZANIE I ZAPIS DO MAPY WYNIKOW
                             **/                                     
                            Map<String, String> record = new HashMap<String, String>();
                            // Each returned variable becomes one column keyed by its name, such as
                            // taskName or a criterion id.
                            for (AdvanceSearchResult.AdvanceVariable advanceVariable : advanceVariableList)
                            {
                                if (advanceVariable == null)
                                {
                                    continue;
                                }                   

                                String advanceVariableName = advanceVariable.getName();
                                // Values are cast to String, and null becomes an empty string so
                                // every column in the row holds text.
                                String advanceVariableValue = (String)advanceVariable.getValue();
                                if (advanceVariableValue == null)
                                {
                                    advanceVariableValue = "";
                                }

                                /**
                                 *    Sprawdzanie czy nazwa == taskuser
                                 */


                                if (advanceVariableName.equalsIgnoreCase("taskUser"))
                                {   
                                    // The login is replaced by the real name when the user
                                    // directory returns one; a BaseException keeps the login.
                                    try
                                    {
                                        String realName = uga.getUserRealName(advanceVariableValue);
                                        if (realName != null)
                                        {
                                            advanceVariableValue = realName;
                                        }
                                    }
                                    catch (BaseException e)
                                    {
                                    }
                                    // An empty value after the lookup is replaced by a fixed
                                    // placeholder text, so the column is never blank.
                                    if(advanceVariableValue.equals(""))
                                        advanceVariableValue = "zadanie oczekuj\u0105ce"; 
                                }

                                // Tworzenie mapy dla pojedynczego wiersza
                                record.put(advanceVariableName, advanceVariableValue);

                            }
                            
                            /*Dostawienie nazwy procesu i id procesu i zadania*/
                            record.put("processName", wfprocessName);
                            // Process and activity ids let the client address the exact task when
                            // it acts on this row.
                            record.put("processId", foundActivity.getProcessId());
                            record.put("activityId", foundActivity.getActivityId());                                                                                

                            // For back the previous task is the user's own completed task, whose
                            // name and finish time came from the first search.
                            if (operation.equalsIgnoreCase("back"))
                            {
                                String previousTaskName = "";
                                String previousTaskFinish = "";
                                // Only taskName and taskFinish are copied; other first-phase
                                // columns are ignored here.
                                ArrayList<AdvanceSearchResult.AdvanceVariable> searchForPrevoiusName = userActivity.getAlVariables();
                                if (searchForPrevoiusName != null && searchForPrevoiusName.size() > 0)
                                {
                                    /*Ustawienie poprzedniego zadania*/
                                    for (AdvanceSearchResult.AdvanceVariable advanceVariable : searchForPrevoiusName)
                                    {
                                        if (advanceVariable == null)
                                        {
                                            continue;
                                        }                   

                                        String advVarName = advanceVariable.getName();

                                        if (advVarName.equalsIgnoreCase("taskName"))
                                        {
                                            previousTaskName = (String)advanceVariable.getValue();
                                        }
                                        else if (advVarName.equalsIgnoreCase("taskFinish"))
                                        {
                                            previousTaskFinish = (String)advanceVariable.getValue();
                                        }
                                    }
                                }
                                                    
                                // Index i is valid because the back branch appended to both lists
                                // in the same step.
                                Map<String, String> parameters = backAcceptParametersList.get(i);                                
                                record.put("previousTaskName", previousTaskName);
                                record.put("previousTaskFinishTime", previousTaskFinish);
                                // The accept variable id and the value to set are passed to the
                                // client for the later send-back action.
                                record.put("BackCommentAdminAcceptVarId", parameters.get("BackCommentAdminAcceptVarId"));
                                record.put("BackCommentAdminAcceptVarValue", parameters.get("BackCommentAdminAcceptVarValue"));
                            }

                            /*uzupelnienie mapy*/
                            if (!records.contains(record))
                            {
                                // HashMap equality compares all entries, so an identical row
                                // reached through another user task is added once; rows differing
                                // in any column, such as previousTaskName, are kept separately.
                                records.add(record);
                            }
                        }
                    }
                    else
                    {
                        // Nothing qualified for this user task; only a log entry is written and
                        // the loop moves on.
                        log.info("Nie znaleziono zadan, dla ktorych mozna wykonac akcje " + operation + " dla podanego zadania uzytkownika dla procesu o identyfikatorze definicji " + processDefId);
                        continue;
                    }
                        
                }
                
            }

            // Committed only after every definition and user task was processed; any exception
            // before this point leaves the commit undone.
            st.commit();
            bSuccess = true;            
            answerMessage = "Zako\u0144czono wyszukiwanie.";
        }
        catch(CUFException e)
        {
            // Validation messages are returned to the client as they are and logged at warn level
            // only.
            bSuccess = false;
            answerMessage = e.getMessage();
            log.warn(answerMessage);
        }
        catch(Throwable t)
        {
            // Unexpected failures get a generic message for the client, while the full stack trace
            // goes to the log.
            bSuccess = false;
            answerMessage = "B\u0142\u0105d podczas wyszukiwania zada\u0144.";
            log.error(t.getMessage(), t);
            
            // Cache clearing and rollback sit in separate try blocks, so a failure in the first
            // does not prevent the second.
            try
            {
                if (st != null)
                {
                    Shark.getInstance().emptyCaches(st);
                }
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            
            try
            {
                if (st != null)
                {
                    st.rollback();
                }
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
        }
        finally
        {
            /**
             * Zdejmuje blokady z procesu
             */
            try
            {
                if (st != null)
                {
                    // Runs after commit or rollback alike, releasing any process locks the
                    // transaction took.
                    Shark.getInstance().unlockProcesses(st);
                }
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            
            try
            {
                if (st != null)
                {
                    // Released last, after the unlock, in its own try so an unlock failure does
                    // not skip it.
                    st.release();
                }
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            
            try
            {               
                // The JSON answer is written on every path; a response with success false still
                // carries any rows collected before the failure.
                jsonStore = new JsonStore();                
                jsonStore.setSuccess(bSuccess);
                jsonStore.setMessage(answerMessage);                
                jsonStore.setRecords(records);                
                gsonCustomUtils = new GsonCustomUtils();
                String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);
                // Set before getWriter so the writer encodes the JSON as UTF-8.
                response.setContentType("application/json;charset=UTF-8");                
                printWriter = response.getWriter();
                printWriter.print(sJsonData);
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            
            // Closed outside the try, so it is closed even when serialising or printing threw
            // after the writer was obtained.
            if (printWriter != null)
            {
                printWriter.close();
            }
        }
    }
    
    /**
     * Returns the completed activity of the process whose last state change is the latest one
     * strictly before that of the given activity, or null when none exists. Example: given
     * activity at time 50 and completed ones at 20, 40 and 60, the one at 40 is returned; the one
     * at 60 is later and ignored. Before scanning it connects ExecutionAdministration with the
     * administrator account read from the Shark properties.
     */
    private static WfActivity getPreviousActivity(SharkTransaction sharkTransaction, 
            String sProcessId, String sActivityId)
        throws Exception
    {
        // Pobranie Process_context dla poprzedniego zadania
        Map<String, Object> processContext = null;
        // Connected on every call, so each step of the backward walk in doPost repeats the
        // connect.
        ExecutionAdministration ea = null;
        // Double quotes are stripped from both property values; a missing property yields null,
        // and replaceAll then throws NullPointerException to the caller.
        String username = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
        String password = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");

        ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
        ea.connect(sharkTransaction, username, password, "KlientTestowy", null);
        WfProcess wfProcess = SharkFunctions.getWfProcess(sharkTransaction, sProcessId);
        WfActivity wfActivity = SharkFunctions.getWfActivity(sharkTransaction, sProcessId, sActivityId);
        // The reference time; candidates must have changed state strictly before it.
        long lastStateTime = wfActivity.last_state_time(sharkTransaction).time;
        // Only activities already in closed.completed can be returned as predecessors.
        WfActivityIterator iterator = wfProcess.get_activities_in_state(sharkTransaction, "closed.completed");
        WfActivity latestActivity = null;
        try
        {
            WfActivity activity = null;

            activity = iterator.get_next_object(sharkTransaction);
            // Starting at 0 means only positive times can be chosen; with equal times the first
            // one met is kept, because the comparison is strict.
            long latestTime = 0;
            while (activity != null)
            {
                long activityTime = activity.last_state_time(sharkTransaction).time;
                // Keeps the running maximum below the reference time, so one pass finds the
                // nearest earlier activity.
                if (latestTime < activityTime && activityTime < lastStateTime)
                {
                    latestTime = activityTime;
                    latestActivity = activity;
                }
                activity = iterator.get_next_object(sharkTransaction);
            }
            // Both branches return latestActivity; the split only decides which debug message is
            // logged.
            if (latestActivity != null)
            {
                log.debug("Znaleziono procesContext dla poprzedniego zadania");
                processContext = latestActivity.process_context(sharkTransaction);
                return latestActivity;
            }
            else
            {
                log.debug("Nie ma poprzedniego zadania");
                return latestActivity;
            }

        }
        catch (BaseException be)
        {
            // A BaseException during the scan ends it, and the best candidate found so far is
            // returned, or null.
            log.debug("Nie ma takiego obiektu...");
        }

        return latestActivity;
    }
    
    
    /**
     * Returns a map with BackCommentAdminAcceptVarId and BackCommentAdminAcceptVarValue taken from
     * the first transition leaving fromActivityDefId whose condition tests transitionValue, or
     * null when none does. Example: condition "decision=='back' && x>1" with value back gives id
     * "decision" and value "back".
     */
    private static Map<String, String> getAdminBackOperation(Transitions transitions, String fromActivityDefId, String transitionValue)
        throws Throwable
    {
        /**
         * Parametry.
         * Pierwszy parametr to id zmiennej
         * Drugi parametr to wartosc zmiennej
         */
        Map<String, String> parameters = null;
       
        // Transitions are checked in definition order and the first match wins.
        for (int i = 0; i < transitions.size(); i++)
        {
            Transition transition = (Transition)transitions.get(i);

            String from = transition.getFrom();
            if (from.equals(fromActivityDefId))
            {
                // The condition's value is cast to String; only its text is inspected.
                String condition = (String)transition.getCondition().toValue();

                // Only the matched fragment is kept, so the rest of a compound condition does not
                // affect the split below.
                condition = SearchActivities.findAdminBackCondition(condition, transitionValue);
                if (Tools.isNullOrEmpty(condition))
                {
                    continue;
                }
                
                // The fragment "decision=='back'" splits into "decision" and "'back'"; a
                // transitionValue containing "==" gives three parts and that transition is passed
                // over.
                String [] conditionSplit = condition.split("==");
                if (conditionSplit.length == 2)
                {
                    parameters = new HashMap<String, String>();
                    parameters.put("BackCommentAdminAcceptVarId", conditionSplit[0]);
                    // The value is the request's transitionValue itself, without the quotes that
                    // surround it in the condition.
                    parameters.put("BackCommentAdminAcceptVarValue", transitionValue);
                    
                    return parameters;
                }
            }
        }

        // Reached only when no transition matched, so the caller gets null.
        return parameters;
    }
    
    
    /**
     * Returns the first fragment of condition of the form word=='transitionValue', or an empty
     * string when there is none. Pattern.quote makes regex symbols in transitionValue literal, so
     * a value such as "a.b" matches only that text. Spaces around == or double quotes around the
     * value do not match; "decision == 'back'" gives an empty result.
     */
    private static String findAdminBackCondition(String condition, String transitionValue)
        throws Exception
    {
        /**
         * Szukamy warunku postaci zmienna=='wartosc'
         */
        
        String regex = "\\w+=='" + Pattern.quote(transitionValue) + "'";
        // Empty when nothing matches; getAdminBackOperation treats empty as no usable condition.
        String sResult = "";
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(condition);
        // find scans from the left, so the first occurrence in the condition is returned.
        if (matcher.find())
        {
            sResult = matcher.group();
        }
        
        return sResult;
    }
    
    /**
     * Builds an array of AdvanceVariableForm describing fixed task and process columns plus every
     * process variable of wp, and runs DBManagement.AdavanceProcessSearch with it. Each form is
     * active or inactive, with filter values where given. Fixed columns take slots 0 to 17 by the
     * index table; process variables follow in map order. hmAdSearchVar must contain procDefId,
     * otherwise an Exception is thrown.
     */
    public static ArrayList<AdvanceSearchResult> search
    (
            ArrayList<String> activeProcVar, ArrayList<String> activeDefVar, 
            HashMap<String, String> hmAdSearchVar, HashMap<String, String> hmProcessSearchVarFrom, HashMap<String, String> hmProcessSearchVarTo,
            HashMap<String, Boolean> hmAdSearchVarUpperCase, WorkflowProcess wp
    )
        throws Exception
    {
        Map mAllProcVar = null;
        HashMap<String, String> hmNameProcVar = new HashMap<String, String>();
        HashMap<String,Integer> hmIdxVariables = new HashMap<String,Integer>();
        AdvanceVariableForm[] searchVariableTab = null;
        ArrayList<AdvanceSearchResult> alResult= null;
        // A new DBManagement per call; the search goes through its AdavanceProcessSearch method.
        DBManagement dbm = new DBManagement();
        Vector vCountQuery = new Vector();

        Set set = null;
        Iterator iter = null;
        // Next free slot in searchVariableTab; it reaches 18 after the fixed columns and then
        // advances once per usable process variable.
        int licznik = 0;

        // Column id to the label the I18N bundle returns for it; the label becomes the form's view
        // name.
        hmNameProcVar.put("procDefId",oMessage.getString("n_a"));
        hmNameProcVar.put("processType",oMessage.getString("Typ_procesu"));
        hmNameProcVar.put("procName",oMessage.getString("Nazwa_procesu"));
        hmNameProcVar.put("procDescr",oMessage.getString("Opis_procesu"));
        hmNameProcVar.put("procInitiator",oMessage.getString("Inicjator"));
        hmNameProcVar.put("procStateSelect",oMessage.getString("Status_procesu"));
        hmNameProcVar.put("realizationPercent",oMessage.getString("Procent_realizacji"));
        hmNameProcVar.put("procStart",oMessage.getString("Data_rozpoczecia"));
        hmNameProcVar.put("procFinish",oMessage.getString("Data_zakonczenia"));
        hmNameProcVar.put("processDeadline",oMessage.getString("Przekroczenie_terminu_w_dn"));
        hmNameProcVar.put("taskName",oMessage.getString("Nazwa_zadania"));
        hmNameProcVar.put("taskStateSelect",oMessage.getString("Status_zadania"));
        hmNameProcVar.put("taskUser",oMessage.getString("Uzytkownik"));
        hmNameProcVar.put("taskStart",oMessage.getString("Data_rozpoczecia"));
        hmNameProcVar.put("taskFinish",oMessage.getString("Data_zakonczenia"));
        hmNameProcVar.put("taskDeadline",oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
        hmNameProcVar.put("onlyActiveTask",oMessage.getString("Tylko_zadania_do_wykonania"));
        hmNameProcVar.put("onlyLoggedUserTask",oMessage.getString("Tylko_moje_zadania"));

        // Fixed slot of each column id; every id in the label map needs an entry here, otherwise
        // unboxing a missing index throws NullPointerException.
        hmIdxVariables.put("processType",0);
        hmIdxVariables.put("procName",1);
        hmIdxVariables.put("procDescr",2);
        hmIdxVariables.put("procInitiator",3);
        hmIdxVariables.put("procStateSelect",4);
        hmIdxVariables.put("realizationPercent",5);
        hmIdxVariables.put("procStart",6);
        hmIdxVariables.put("procFinish",7);
        hmIdxVariables.put("processDeadline",8);
        hmIdxVariables.put("taskName",9);
        hmIdxVariables.put("taskStateSelect",10);
        hmIdxVariables.put("taskUser",11);
        hmIdxVariables.put("taskStart",12);
        hmIdxVariables.put("taskFinish",13);
        hmIdxVariables.put("taskDeadline",14);
        hmIdxVariables.put("onlyActiveTask",15);
        hmIdxVariables.put("onlyLoggedUserTask",16);
        hmIdxVariables.put("procDefId",17);


        try
        {
            // Without procDefId there is no definition context, so the method stops with an
            // exception.
            if (hmAdSearchVar.containsKey("procDefId"))
            {
                mAllProcVar = wp.getAllVariables();
                // Size is the number of process variables plus the 18 fixed columns; 5 variables
                // give 23 slots, 0 to 17 fixed and 18 to 22 for variables.
                searchVariableTab = new AdvanceVariableForm[mAllProcVar.size() + hmNameProcVar.size()];
                set = hmNameProcVar.entrySet();
                iter = set.iterator();
                // Map iteration order varies, but each fixed column lands in its own slot through
                // the index table.
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String VarId = (String) entry.getKey();
                    int VarIdx = hmIdxVariables.get(VarId);
                    String VarName = (String) entry.getValue();

                    searchVariableTab[VarIdx] = new AdvanceVariableForm();

                    // Precedence: a requested column is shown with no filter value even if
                    // hmAdSearchVar also has a value for it; only otherwise does the filter value
                    // apply.
                    if (activeDefVar.contains(VarId))
                    {
                        /*przepisanie parametrow*/
                        searchVariableTab[VarIdx].setName(VarId);
                        searchVariableTab[VarIdx].setActive("on");                             
                        searchVariableTab[VarIdx].setViewname(VarName);
                        searchVariableTab[VarIdx].setValue("");    

                    }//if(activeDefVar.contains(VarId))
                    else if (hmAdSearchVar.containsKey(VarId))
                    {
                        /*przepisanie parametrow*/
                        searchVariableTab[VarIdx].setName(VarId);
                        // Active column that carries the hmAdSearchVar value as its search value,
                        // such as taskUser or taskStateSelect.
                        searchVariableTab[VarIdx].setActive("on");                             
                        searchVariableTab[VarIdx].setViewname(VarName);
                        searchVariableTab[VarIdx].setValue(hmAdSearchVar.get(VarId));  


                        // The upper-case flag is set only when the map holds Boolean true for this
                        // id; doPost passes null, so it never applies there.
                        if (hmAdSearchVarUpperCase != null && hmAdSearchVarUpperCase.containsKey(VarId))
                        {
                            Boolean upperCase = hmAdSearchVarUpperCase.get(VarId);
                            if (upperCase != null && upperCase )
                            {
                                searchVariableTab[VarIdx].setUpperCase("on");
                            }


                        }

                    }//else if(hmAdSearchVar.containsKey(VarId))
                    else
                    {
                        /*przepisanie parametrow*/
                        searchVariableTab[VarIdx].setName(VarId);
                        // Inactive column: only name and view name are set, so it neither filters
                        // nor is returned.
                        searchVariableTab[VarIdx].setViewname(VarName);
                        searchVariableTab[VarIdx].setValue("");  

                    }//else
                    // Counts the fixed columns, so process variables start right after slot 17.
                    licznik++;
                }//while(iter.hasNext())

                // zmienne dotyczace procesu
                set = mAllProcVar.entrySet();
                iter = set.iterator();
                // Each process variable gets the next slot, with the DataField name as its view
                // name.
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String VarId = (String) entry.getKey();

                    DataField dataField = wp.getDataField(VarId);
                    searchVariableTab[licznik] = new AdvanceVariableForm();
                    // Only variables with a non-empty DataField take a slot: the counter advances
                    // inside this test, so a skipped variable's form is overwritten by the next
                    // variable's.
                    if (dataField != null && !dataField.isEmpty())
                    {
                        String VarName = dataField.getName();
                        // Precedence: a display column wins over From and To criteria for the same
                        // id, as in the second search of doPost.
                        if (activeProcVar.contains(VarId))                            
                        {    
                            /*przepisanie parametrow*/
                            searchVariableTab[licznik].setName(VarId);
                            searchVariableTab[licznik].setActive("on");                             
                            searchVariableTab[licznik].setViewname(VarName);
                            searchVariableTab[licznik].setValue("");  

                        }//if(activeProcVar.contains(VarId))
                        else if (hmProcessSearchVarFrom.containsKey(VarId))
                        {
                            /*przepisanie parametrow*/
                            searchVariableTab[licznik].setName(VarId);
                            searchVariableTab[licznik].setActive("on");                             
                            searchVariableTab[licznik].setViewname(VarName);
                            // The From text goes into value and the To text into value2; value2 is
                            // null when the criterion has no To entry.
                            searchVariableTab[licznik].setValue(hmProcessSearchVarFrom.get(VarId));  
                            searchVariableTab[licznik].setValue2(hmProcessSearchVarTo.get(VarId));

                            if (hmAdSearchVarUpperCase != null && hmAdSearchVarUpperCase.containsKey(VarId))
                            {
                                Boolean upperCase = hmAdSearchVarUpperCase.get(VarId);
                                if (upperCase != null && upperCase )
                                {
                                    searchVariableTab[licznik].setUpperCase("on");
                                }


                            }

                        }//else if(hmProcessSearchVarFrom.containsKey(VarId))
                        
                        else if (hmProcessSearchVarTo.containsKey(VarId))
                        {
                            /*przepisanie parametrow*/
                            searchVariableTab[licznik].setName(VarId);
                            searchVariableTab[licznik].setActive("on");                             
                            searchVariableTab[licznik].setViewname(VarName);
                            // Only value2 is set when the criterion has a To text and no From
                            // text.
                            searchVariableTab[licznik].setValue2(hmProcessSearchVarTo.get(VarId));  

                            if (hmAdSearchVarUpperCase != null && hmAdSearchVarUpperCase.containsKey(VarId))
                            {
                                Boolean upperCase = hmAdSearchVarUpperCase.get(VarId);
                                if (upperCase != null && upperCase )
                                {
                                    searchVariableTab[licznik].setUpperCase("on");
                                }


                            }

                        }
                        
                        else
                        {
                            /*przepisanie parametrow*/
                            searchVariableTab[licznik].setName(VarId);
                            // Process variables without a request entry are described but left
                            // inactive.
                            searchVariableTab[licznik].setViewname(VarName);
                            searchVariableTab[licznik].setValue("");  

                        }//else
                    licznik++;
                    }//if(dataField!=null&&!dataField.isEmpty())
                }//while(iter.hasNext())                       

                /*Wypelnienie i gotowe*/
                alResult = dbm.AdavanceProcessSearch(searchVariableTab, "admin", 0, 0, 0, null, vCountQuery, false);            
            }//if (hmAdSearchVar.containsKey("procDefId"))
            else
            {
                // Raised inside the try, so it is logged by the catch below before reaching the
                // caller.
                throw new Exception("Nie podano procDefid ");
            }//else
        }// try
        catch (Exception e)
        {
            // Logs and rethrows, so callers such as doPost still see the failure and can roll
            // back.
            log.error("Blad w funkcji search " + e.getMessage(), e);
            throw e;
        }

        // The list from AdavanceProcessSearch, returned as received; doPost treats both null and
        // empty as no match.
        return alResult;
    }//search


}
