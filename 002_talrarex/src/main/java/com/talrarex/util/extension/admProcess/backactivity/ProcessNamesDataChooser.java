/*
 * Supplies rows for a data chooser that lists process definitions whose names begin with the typed
 * query text. getDataChooserResult reads every definition id to name pair from ProcessData and
 * skips the "dodawanie_komentarza_cofanie_zadan" definition and blank names. It adds the variable
 * name and id of the search criterion registered for each definition, sorts by process name and
 * returns the requested page. getDataChooserResultSize runs the same query without a page limit
 * and counts the rows. Failures are logged and yield null, which counts as 0.
 */
package com.talrarex.util.extension.admProcess.backactivity;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.util.Tools;
import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.workflowData.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessNamesDataChooser implements DataChooser
{
	public static Logger log  = Logger.getLogger(ProcessNamesDataChooser.class);
	/**
	 * Static, so every instance and thread shares it and each call overwrites it; here it is only
	 * read for logging.
	 */
	private static int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem,
			int limit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	{
	 
    List<Map<String, String>> allResults = null;
    Map<String, String> row = null;
    ProcessData processData = null;
    
    String currentText = mCriteria.get(
      "GetDataChooserContentServlet_parameter_query");
    try
    {
      size = 0;
      allResults = new ArrayList<Map<String, String>>();
      processData = new ProcessData();
      //mapa: id definicji procesu -> nazwa procesu
      Map<String, String>processDefIdsAndNamesMap = processData.getProcessDefIdsNames();
      // With no definitions the CUFException is logged as a warning and the method returns null.
      if(processDefIdsAndNamesMap==null || processDefIdsAndNamesMap.size()==0)
      {
        throw new CUFException("Brak identyfikatorow definicji procesow w systemie");
      }
      log.info("Zidentyfikowano procesy");
      
      Iterator<String> iterator = processDefIdsAndNamesMap.keySet().iterator();
      while(iterator.hasNext())
      {
        String processDefId = iterator.next();
        if(!processDefId.equals("dodawanie_komentarza_cofanie_zadan"))
        {
          String processName = processDefIdsAndNamesMap.get(processDefId);
          if(!Tools.isNullOrEmpty(processName))
          {
            String criterionName = "";
            String criterionId = "";
            SearchActivitiesMainCriteria criterion = 
              SearchActivitiesMainCriteriaManager.getCriterionByProcessDefId(processDefId);
            // A definition with no registered criterion, or a null field, gets empty strings, so
            // no row value is ever null.
            if(criterion!=null)
            {
              criterionName = criterion.getVariableName();
              if(criterionName==null) criterionName="";
              criterionId = criterion.getVariableId();
              if(criterionId==null) criterionId="";
            }
            // The match is a case-insensitive prefix: "inv" matches "Invoice" but not "New
            // invoice". Empty query text lists every definition.
            if(!Tools.isNullOrEmpty(currentText))
            {
              if(processName.toLowerCase().startsWith(currentText.toLowerCase()))
              {
                row = new HashMap<String, String>();
                row.put("process_name", processName);
                row.put("process_def_id", processDefId);
                row.put("criterion_name", criterionName);
                row.put("criterion_id", criterionId);
                allResults.add(row);
              }
            }
            else
            {
            	row = new HashMap<String, String>();
              row.put("process_name", processName);
              row.put("process_def_id", processDefId);
              row.put("criterion_name", criterionName);
              row.put("criterion_id", criterionId);
              allResults.add(row);
            }
          }
        }
      }
     
      allResults = sortResults(allResults);
      size = allResults.size();
      log.info("Calkowita liczba wynikow: "+size);
      // Paging example: with 10 rows, start 5 and limit 20 give end 25, capped to 10, so rows 5 to
      // 9 are returned. Start 12 exceeds end 10 and resets to 0, so all 10 rows are returned.
      int nEndItem = startItem+limit;
      int nStartItem = startItem;
      if(nEndItem>allResults.size())
      {
        nEndItem = allResults.size();
      }
      if(nStartItem>nEndItem)
      {
        nStartItem=0;
      }
      // The result is a view of the sorted list, not a separate copy.
      return allResults.subList(nStartItem, nEndItem);
    }
    catch (CUFException e)
    {
      log.warn(e.getMessage(),e);
      return null;
    }
    catch (Exception e)
    {
      log.error(e.getMessage(),e);
      return null;
    }
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
	  // Counted anew from these criteria, so another user's search can't change it.
	  List<Map<String, String>> allResults = getDataChooserResult(0, Integer.MAX_VALUE, null, null, mCriteria, mCustomKeys);
	  // A failed query (null) counts as zero rows.
	  return (allResults != null) ? allResults.size() : 0;
	}
	/**
   * Sortowanie listy po nazwie procesu
   */
  private static List<Map<String, String>> sortResults(List<Map<String, String>> allResults) 
    throws Exception
  {
    List<Map<String, String>> newResults = null;
    if(allResults!=null) 
    {
      newResults = new ArrayList<Map<String, String>>();
      // Insertion sort: each row goes before the first sorted row whose name compares greater, so
      // rows arriving as B, A, C become A, B, C. Equal names keep their arrival order. compareTo
      // is case-sensitive, so "Zeta" comes before "alpha". A row with a null name is appended at
      // the end as it arrives.
      for(Map<String, String> row : allResults)
      {
        if(newResults.isEmpty())
        {
          newResults.add(row);
          continue;
        }
        String processName = row.get("process_name");
        boolean bAdded = false;
        for(int i=0;i<newResults.size();i++)
        {
          Map<String, String> sortedRow = newResults.get(i);
          if(sortedRow!=null)
          {
            String sortedProcessName = sortedRow.get("process_name");
            if(processName!=null && sortedProcessName!=null)
            {
              if(processName.compareTo(sortedProcessName)<0)
              {
                newResults.add(i,row);
                bAdded = true;
                break;
              }
            }
          }
        }
        if(!bAdded)
        {
          newResults.add(row);
        }
      }
      
    }
    return newResults;
  }
}
