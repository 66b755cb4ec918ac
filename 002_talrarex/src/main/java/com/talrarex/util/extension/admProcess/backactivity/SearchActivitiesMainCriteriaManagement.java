package com.talrarex.util.extension.admProcess.backactivity;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.CUF.util.extension.CUFTools;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Klasa udostepniajaca metody do wykonywania czynnosci zwiazanych z kryterium
 * podstawowym dla wyszukiwania zadan do cofniecia
 * */
public class SearchActivitiesMainCriteriaManagement {


    /**
     * Every method below catches all exceptions and only logs them, so a caller never learns
     * whether the operation succeeded.
     */
    public static Logger log = Logger.getLogger(SearchActivitiesMainCriteriaManagement.class);
	/**
	 * Metoda dodaje kryterium podstawowe dla wyszukiwania zadan do cofniecia
	 * 
	 * @param sProcessDefId - identyfikator definicji procesu dla ktorego
	 *                        definiuje sie kryterium podstawowe, nie moze byc
	 *                        pusty lub nill
	 * @param sVariableId   - nazwa zmiennej procesowej bedacej kryterium
	 *                        podstawowym, nie moze byc pusty lub nill
	 * */
	public static void AddSearchActivitiesMainCriteria(String sProcessDefId, String sVariableId)
	{
		// A criterion is added only when both ids are non-empty, the process definition exists,
		// the variable belongs to it and no criterion exists yet for that definition. Any failed
		// check ends in a warning and nothing is saved.
		log.info("************************ AddSearchActivitiesMainCriteria(sProcessDefId="+sProcessDefId+", sVariableId="+sVariableId+") *************************");
		long startTime = new Date().getTime();

		SearchActivitiesMainCriteria criterion = null;
		ProcessData processData = null;

		try
		{
			if(Tools.isNullOrEmpty(sProcessDefId))
		        throw new CUFException("Nie podano nazwy procesu, dla ktorego definiuje sie podstawowe kryterium wyszukiwania zadan");
			
			if(Tools.isNullOrEmpty(sVariableId))
		        throw new CUFException("Nie podano nazwy zmiennej bedacej  podstawowym kryterium wyszukiwania zadan");
			
			
			//sprawdz czy podana nazwa procesu istnieje w systemie
		    processData = new ProcessData();
	        Map<String,String> procDefIdsAndNames = processData.getProcessDefIdsNames();
	        // A null name means the definition id is unknown. The name found here is stored on the
	        // criterion next to the id.
	        String sProcessName = procDefIdsAndNames.get(sProcessDefId);
		    
		    if(sProcessName == null)
		        throw new CUFException("Proces o idenfytikatore definicji "+sProcessDefId+" nie istnieje w systemie");
			
		    //pobierz wszystkie zmienne procesowe
		    Map<String, Object> mAllProcVar = ProcessData.getProcessVariableIdNameMap(sProcessDefId);
		    // The map is keyed by variable id. Its value, converted with toString, becomes the
		    // stored variable name.
		    Object oVariableName = mAllProcVar.get(sVariableId);
		    if(oVariableName == null)
		        throw new CUFException("Zmienna o identyfikatorze " + sVariableId+" nie istnieje w procesie o identyfikatorze definicji "+ sProcessDefId);
		    
		    String sVariableName = oVariableName.toString();
		        
			//load configuration of given process definition
			criterion = SearchActivitiesMainCriteriaManager.getCriterionByProcessDefId(sProcessDefId);
			
			// At most one criterion may exist per process definition. A second add is rejected
			// instead of overwriting the existing one, and the lookup in the manager relies on
			// that uniqueness.
			if(criterion != null)
				throw new CUFException("Kryterium podstawowe dla procesu o identyfikatorze definicji "+sProcessDefId+ " juz istnieje");

			criterion = new SearchActivitiesMainCriteria();
			criterion.setProcessDefId(sProcessDefId);
			criterion.setProcessName(sProcessName);
			criterion.setVariableId(sVariableId);
			criterion.setVariableName(sVariableName);
					
			SearchActivitiesMainCriteriaManager.save(criterion);

			log.info("Dodano kryterium podstawowe dla wyszukiwania zadan dla procesu o identyfikatorze definicji "+sProcessDefId);
            
		}catch(CUFException e)
        {
			// Validation failures are raised as CUFException and logged as warnings without a
			// stack trace. Anything else is logged as an error with the stack trace.
			log.warn(e.getMessage());
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(),e);
        }

		// Runs after both success and failure, so the duration is always logged.
		long stopTime = new Date().getTime();
		log.info("Czas wykonywania zadania zaplanowanego AddSearchActivitiesMainCriteria: " + CUFTools.plannedTaskDuration(stopTime - startTime));
	}
	
	/**
	 * Metoda uaktualnia kryterium podstawowe dla wyszukiwania zadan do cofniecia
	 *
	 * @param sProcessDefId - identyfikator definicji procesu dla ktorego
	 *                        definiuje sie kryterium podstawowe, nie moze byc
	 *                        pusty lub nill
     * @param sVariableId   - nazwa zmiennej procesowej bedacej kryterium
     *                        podstawowym, nie moze byc pusty lub nill
	 * */
	public static void UpdateSearchActivitiesMainCriteria(String sProcessDefId, String sVariableId)
	{
		// Runs the same checks as the add, except that the criterion must already exist.
		log.info("************************ UpdateSearchActivitiesMainCriteria(sProcessDefId="+sProcessDefId+", sVariableId="+sVariableId+") *************************");
		long startTime = new Date().getTime();

		SearchActivitiesMainCriteria criterion = null;
		ProcessData processData = null;

		try
		{
			if(Tools.isNullOrEmpty(sProcessDefId))
		        throw new CUFException("Nie podano nazwy procesu, dla ktorego definiuje sie podstawowe kryterium wyszukiwania zadan");
			
			if(Tools.isNullOrEmpty(sVariableId))
		        throw new CUFException("Nie podano nazwy zmiennej bedacej  podstawowym kryterium wyszukiwania zadan");
			
			
			//sprawdz czy podana nazwa procesu istnieje w systemie
		    processData = new ProcessData();
	        Map<String,String> procDefIdsAndNames = processData.getProcessDefIdsNames();
	        String sProcessName = procDefIdsAndNames.get(sProcessDefId);
		    
		    if(sProcessName == null)
		        throw new CUFException("Proces o idenfytikatore definicji "+sProcessDefId+" nie istnieje w systemie");
			
		    //pobierz wszystkie zmienne procesowe
		    Map<String, Object> mAllProcVar = ProcessData.getProcessVariableIdNameMap(sProcessDefId);
		    Object oVariableName = mAllProcVar.get(sVariableId);
		    if(oVariableName == null)
		        throw new CUFException("Zmienna o identyfikatorze " + sVariableId+" nie istnieje w procesie o identyfikatorze definicji "+ sProcessDefId);
		    String sVariableName = oVariableName.toString();
		    
			//load configuration of given process definition
			criterion = SearchActivitiesMainCriteriaManager.getCriterionByProcessDefId(sProcessDefId);
			
			// Only the variable id and name are replaced. The stored process name keeps the value
			// set when the criterion was added.
			if(criterion == null)
				throw new CUFException("Kryterium podstawowe dla procesu o identyfikatorze definicji "+sProcessDefId+" nie istnieje");
						
			criterion.setVariableId(sVariableId);
			criterion.setVariableName(sVariableName);
					
			SearchActivitiesMainCriteriaManager.update(criterion);

			log.info("Uaktualniono kryterium podstawowe dla wyszukiwania zadan dla procesu o identyfikatorze definicji "+sProcessDefId);
            
		}catch(CUFException e)
        {
			log.warn(e.getMessage());
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(),e);
        }

		long stopTime = new Date().getTime();
		log.info("Czas wykonywania zadania zaplanowanego UpdateSearchActivitiesMainCriteria: " + CUFTools.plannedTaskDuration(stopTime - startTime));
	}
	
	
	/**
	 * Metoda usuwa kryterium podstawowe dla wyszukiwania zadan do cofniecia
	 * 
	 * @param sProcessDefId - identyfikator definicji procesu dla ktorego
	 *                        definiuje sie kryterium podstawowe, nie moze byc
	 *                        pusty lub nill
	 * */
	public static void DeleteSearchActivitiesMainCriteria(String sProcessDefId)
	{
		log.info("************************ DeleteSearchActivitiesMainCriteria(sProcessDefId="+sProcessDefId+") *************************");
		long startTime = new Date().getTime();

		SearchActivitiesMainCriteria criterion = null;

		try
		{
			// Unlike add and update, the process definition is not looked up here. A criterion can
			// therefore be removed even if its definition is no longer listed in the system.
			if(Tools.isNullOrEmpty(sProcessDefId))
		        throw new CUFException("Nie podano nazwy procesu, dla ktorego definiuje sie podstawowe kryterium wyszukiwania zadan");
			
			//load configuration of given process definition
			criterion = SearchActivitiesMainCriteriaManager.getCriterionByProcessDefId(sProcessDefId);
			
			if(criterion == null)
				throw new CUFException("Kryterium podstawowe dla procesu o identyfikatorze definicji "+sProcessDefId+ " nie istnieje");

			SearchActivitiesMainCriteriaManager.delete(criterion);

			log.info("Usunieto kryterium podstawowe dla wyszukiwania zadan dla procesu o identyfikatorze definicji "+sProcessDefId);
		    
		}catch(CUFException e)
        {
			log.warn(e.getMessage());
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(),e);
        }

		long stopTime = new Date().getTime();
		log.info("Czas wykonywania zadania zaplanowanego DeleteSearchActivitiesMainCriteria: " + CUFTools.plannedTaskDuration(stopTime - startTime));
	}
	
	
	/**
	 * Metoda usuwa wszystkie kryteria podstawowe dla wyszukiwania zadan do cofniecia
	 * 
	 * */
	public static void DeleteAllDeleteSearchActivitiesMainCriteria()
	{
		log.info("************************ DeleteAllDeleteSearchActivitiesMainCriteria() *************************");
		long startTime = new Date().getTime();

		try
		{
			// Each criterion is deleted in its own transaction, so a failure partway leaves the
			// earlier ones removed. The error is only logged.
			SearchActivitiesMainCriteriaManager.deleteAll();

			log.info("Usunieto wszystkie kryteria podstawowe do wyszukiwania zadan");
		    
		}catch(CUFException e)
        {
			log.warn(e.getMessage());
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(),e);
        }

		long stopTime = new Date().getTime();
		log.info("Czas wykonywania zadania zaplanowanego DeleteAllDeleteSearchActivitiesMainCriteria: " + CUFTools.plannedTaskDuration(stopTime - startTime));
	}
}
