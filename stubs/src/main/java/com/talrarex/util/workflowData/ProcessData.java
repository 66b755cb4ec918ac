/*
 * Stand-in for the platform's data of process definitions (from the loaded XPDL packages) and its
 * search of processes and activities (over DBManagement's advanced search).
 */
package com.talrarex.util.workflowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.XpdlPackageManager;

public class ProcessData
{
	/** The advanced search's own variables and the keys of their labels. */
	private static final String[][] SEARCH_VARIABLES = { { "procDefId", "n_a" }, { "processType", "Typ_procesu" },
			{ "procName", "Nazwa_procesu" }, { "procDescr", "Opis_procesu" }, { "procInitiator", "Inicjator" },
			{ "procStateSelect", "Status_procesu" }, { "procStart", "Data_rozpoczecia" }, { "procFinish", "Data_zakonczenia" },
			{ "taskName", "Nazwa_zadania" }, { "taskStateSelect", "Status_zadania" }, { "taskUser", "Uzytkownik" },
			{ "taskStart", "Data_rozpoczecia" }, { "taskFinish", "Data_zakonczenia" },
			{ "onlyActiveTask", "Tylko_zadania_do_wykonania" } };

	/** Process definition id -> name, for every loaded definition. */
	public Map<String, String> getProcessDefIdsNames()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Package pack : XpdlPackageManager.getInstance().getPackages())
		{
			for (WorkflowProcess process : pack.getWorkflowProcesses())
			{
				map.put(process.getId(), process.getName());
			}
		}
		return map;
	}

	/** Variable id -> name of the definition's variables (empty for an unknown definition). */
	public static Map<String, Object> getProcessVariableIdNameMap(String processDefinitionId)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		WorkflowProcess process = XpdlPackageManager.getInstance().getWorkflowProcess(processDefinitionId);
		if (process != null)
		{
			for (Map.Entry<String, DataField> variable : process.getAllVariables().entrySet())
			{
				map.put(variable.getKey(), variable.getValue().getName());
			}
		}
		return map;
	}

	/**
	 * Searches processes of the definition: the search variables and process variables named in
	 * activeDefVar and activeProcVar are shown, those of hmAdSearchVar are criteria (their values).
	 *
	 * @return the results, null when the search failed
	 */
	public ArrayList<AdvanceSearchResult> search(ArrayList<String> activeProcVar, ArrayList<String> activeDefVar,
			HashMap<String, String> hmAdSearchVar, WorkflowProcess wp)
	{
		I18N messages = new I18N();
		List<AdvanceVariableForm> forms = new ArrayList<AdvanceVariableForm>();
		for (String[] variable : SEARCH_VARIABLES)
		{
			forms.add(form(variable[0], messages.getString(variable[1]), activeDefVar.contains(variable[0]),
					hmAdSearchVar.get(variable[0])));
		}
		for (Map.Entry<String, DataField> variable : wp.getAllVariables().entrySet())
		{
			forms.add(form(variable.getKey(), variable.getValue().getName(), activeProcVar.contains(variable.getKey()),
					hmAdSearchVar.get(variable.getKey())));
		}
		try
		{
			return new DBManagement().AdavanceProcessSearch(forms.toArray(new AdvanceVariableForm[0]), "admin", 0, 0, 0,
					null, new Vector<Object>(), false);
		}
		catch (Exception e)
		{
			org.apache.log4j.Logger.getLogger(ProcessData.class).error(e.getMessage(), e);
			return null;
		}
	}

	private static AdvanceVariableForm form(String name, String viewname, boolean active, String value)
	{
		AdvanceVariableForm form = new AdvanceVariableForm();
		form.setName(name);
		form.setViewname(viewname);
		form.setActive(active ? "on" : null);
		form.setValue(active || value == null ? "" : value);
		return form;
	}
}
