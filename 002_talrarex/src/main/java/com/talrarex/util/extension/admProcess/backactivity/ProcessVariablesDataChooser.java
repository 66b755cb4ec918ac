/*
 * Supplies rows for a data chooser that lists the variables of one process definition, whose id is
 * given in the criteria under "process_def_id". getDataChooserResult reads the variable id to name
 * map from ProcessData, keeps entries whose names begin with the typed text, builds criterion_name
 * and criterion_id rows, sorts them by name and returns the requested page.
 * getDataChooserResultSize reruns the query without a limit to count the rows. Any failure is
 * logged and gives null, which counts as 0.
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

public class ProcessVariablesDataChooser implements DataChooser
{
	public static Logger log  = Logger.getLogger(ProcessVariablesDataChooser.class);
	/**
	 * Shared static counter that every call resets and overwrites; it is read only for the log
	 * line.
	 */
	private static int size;
	
	
	/**
	 * {@inheritDoc}
	 */
  @Override
	public List<Map<String, String>> getDataChooserResult(int startItem,
			int limit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	{
	 
    List<Map<String, String>> allResults = null;
    Map<String, String> row = null;
    ProcessData processData = null;
    Map<String, Object>mAllProcVar = null;
    
    String currentText = mCriteria.get(
      "GetDataChooserContentServlet_parameter_query");
    try
    {
      size = 0;
      allResults = new ArrayList<Map<String, String>>();
      processData = new ProcessData();
      
      String processDefId = mCriteria.get("process_def_id");
      // Without a definition id, a CUFException produces a warning and a null result.
      if(Tools.isNullOrEmpty(processDefId))
      {
        throw new CUFException("Brak identyfikatora procesu");
      }
      mAllProcVar = ProcessData.getProcessVariableIdNameMap(processDefId);
      
      Iterator<String> varIds = mAllProcVar.keySet().iterator();
      while(varIds.hasNext())
      {
        String varId = varIds.next();
        Object oVarName = mAllProcVar.get(varId);
        // Entries with a null name are skipped and any other value is turned into text. An empty
        // name stays, but it only appears when the query text is empty.
        if(oVarName!=null)
        {
          String varName = oVarName.toString();
          if(!Tools.isNullOrEmpty(currentText))
          {
            // Case-insensitive prefix match on the variable name; empty query text keeps every
            // variable.
            if(varName.toLowerCase().startsWith(currentText.toLowerCase()))
            {
              row = new HashMap<String, String>();
              row.put("criterion_name", varName);
              row.put("criterion_id", varId);
              allResults.add(row);
            }
          }
          else
          {
            row = new HashMap<String, String>();
            row.put("criterion_name", varName);
            row.put("criterion_id", varId);
            allResults.add(row);
          }
        }
      }
     
      allResults = sortResults(allResults);
      size = allResults.size();
      log.info("Calkowita liczba wynikow: "+size);
      // getDataChooserResultSize passes start 0, so end is Integer.MAX_VALUE and is capped to the
      // row count. A start past the end resets to 0.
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

  /**
   * {@inheritDoc}
   */
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
	  // Counted anew from these criteria, so another user's search can't change it.
	  List<Map<String, String>> allResults = getDataChooserResult(0, Integer.MAX_VALUE, null, null, mCriteria, mCustomKeys);
	  // A failed query (null) is reported as zero rows.
	  return (allResults != null) ? allResults.size() : 0;
	}
	/**
   * Sortowanie listy po nazwie zmiennej
   */
  private static List<Map<String, String>> sortResults(List<Map<String, String>> allResults) 
    throws Exception
  {
    List<Map<String, String>> newResults = null;
    if(allResults!=null) 
    {
      newResults = new ArrayList<Map<String, String>>();
      // Same insertion sort as in ProcessNamesDataChooser, keyed on criterion_name. Rows go before
      // the first greater name in case-sensitive order, equal names keep arrival order, and a row
      // with a null name is appended.
      for(Map<String, String> row : allResults)
      {
        if(newResults.isEmpty())
        {
          newResults.add(row);
          continue;
        }
        String variableName = row.get("criterion_name");
        boolean bAdded = false;
        for(int i=0;i<newResults.size();i++)
        {
          Map<String, String> sortedRow = newResults.get(i);
          if(sortedRow!=null)
          {
            String sortedVariableName = sortedRow.get("criterion_name");
            if(variableName!=null && sortedVariableName!=null)
            {
              if(variableName.compareTo(sortedVariableName)<0)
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
