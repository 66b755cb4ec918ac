/*
 * Collects the results of one finished parallel task per call, in the reverse direction of
 * Controller. It reads the buffer JSON and finds the first unmerged executor whose user id equals
 * executor. It copies that executor's variables from the activity context, marks the executor
 * merged and saves the buffer. It then counts, in the engine's activity tables, the finished
 * instances of this activity definition. When every round is complete, it joins each variable
 * across all executors with ";" into the process context, sets action to "summary" and clears
 * executor and buffer.
 */
package com.valdador.client.automatictask.paralleltask;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.form.tool.StandardTool;
import com.talrarex.util.form.tool.StandardTool.Type;
import com.talrarex.util.form.tool.StandardToolParameter;
import com.talrarex.util.form.tool.StandardToolParameter.Mode;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

@StandardTool(
		id = "merge", 
		name = "Merge - łączenie zadań równoległych",
		category = "Zadania równoległe", 
		description = "Zadanie służy do połączenia danych z zadań wykonywanych równolegle przez wielu użytkowników.", 
		icon = "img/tool.png",
		type = Type.JAVA_APPLICATION )
public class Merge {
	private static Logger logger = Logger.getLogger(Merge.class);
	
	@SuppressWarnings("unchecked")
	public static void execute(
			@StandardToolParameter(id = "processId", description = "Identyfikator procesu", mode = Mode.IN) AppParameter processId,
			@StandardToolParameter(id = "activityId", description = "Identyfikator zadania", mode = Mode.IN) AppParameter activityId,
			@StandardToolParameter(id = "action", description = "Akcja do sterowania procesem", mode = Mode.IN_OUT) AppParameter action, 
			@StandardToolParameter(
					id = "executors", 
					description = "Lista identyfikatorów wykonawców zadań równoleglych, oddzielonych średnikiem", 
					mode = Mode.IN) AppParameter executors, 
			@StandardToolParameter(
					id = "executor", 
					description = "Zmienna procesowa zawierająca identyfikator użytkownika, któremu zostanie "
							+ "przypisane zadanie (należy to uwzględnić w zadaniu równoległym)", 
					mode = Mode.IN_OUT) AppParameter executor,
			@StandardToolParameter(
					id = "buffer", 
					description = "Bufor służący do łączenia efektów pracy", 
					mode = Mode.IN_OUT) AppParameter buffer) throws Exception 
	{
		
		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();
		
		String sProcessId = processId.the_value.toString();
		String sActivityId = activityId.the_value.toString();
		// The activity definition id lets isMerged count every sibling instance of this task
		// within the process.
		String sActivityDefId = activityService.getActivity(sProcessId, sActivityId).getActivityDefinitionId();
		
		Map<String, Object> activityContext = activityService.getActivityContext(sProcessId, sActivityId);
		Map<String, Object> processContext =  processService.getProcessContext(sProcessId);
			
		//Zdobycie wartości bufora, zapisanie informacji o zakończeniu aktualnego zadania
		ParallelTaskBuffer parallelTaskBuffer = getBuffer(buffer.the_value.toString());
		
		Executor currentExecutor = null;
		// The merged flag lets one user appear more than once. For executors "u1;u1", the first
		// call takes entry 0 and the second takes entry 1.
		for (Executor executorUser : parallelTaskBuffer.getExecutors()){
			if ( executorUser.getUserId().equals( (String) executor.the_value ) && !executorUser.isMerged() )
			{
				currentExecutor = executorUser;
				break;
			}
		}
		
		Map<String, Object> variablesMap = new HashMap<String, Object>();
		// Only names already recorded for this executor are copied. A name absent from the
		// activity context is stored as null.
		for(String variable : currentExecutor.getVariables().keySet()){
			variablesMap.put(variable, activityContext.get(variable));
		}
		currentExecutor.setVariables(variablesMap);
		currentExecutor.setMerged(true);
		// The buffer is saved even when the round is not finished, so the next Merge call skips
		// this executor.
		buffer.the_value = saveBuffer(parallelTaskBuffer);
	
		//Sprawdzenie, czy wszystkie zadania zostały dołączone
		int iExecutorsSize = parallelTaskBuffer.getExecutors().size();
		// the_actual_name is the name of the process variable bound to executors. isMerged uses it
		// as the variable definition id in its query.
		String sExecutorsVar = executors.the_actual_name.toString();
		
		if (isMerged(sProcessId, sActivityDefId, sExecutorsVar, iExecutorsSize)){
			
			//Uzupełnienie zmiennych stałych
			for(String variable : currentExecutor.getVariablesInf().keySet()){
				List<Object> variableValues = new ArrayList<Object>();
				for (Executor executorUser : parallelTaskBuffer.getExecutors()){
					variableValues.add(executorUser.getVariablesInf().get(variable));
				}
				// Parts are joined in executor-list order, so part i belongs to the same user
				// whose part i Controller handed out.
				processContext.put(variable,StringUtils.join(variableValues, ";"));
			}
			for(String variable : currentExecutor.getVariables().keySet()){
				List<Object> variableValues = new ArrayList<Object>();
				for (Executor executorUser : parallelTaskBuffer.getExecutors()){
					variableValues.add(executorUser.getVariables().get(variable));
				}
				processContext.put(variable, StringUtils.join(variableValues, ";"));
			}
			processService.setProcessContext(sProcessId, processContext);
			action.the_value = "summary";
			// Clearing buffer lets a later Controller call treat the next round as new.
			executor.the_value = "";
			buffer.the_value = "";
		}
		
		
	}
	
	/**
	 * Metoda odczytująca bufor z zapisu JSON
	 */
	private static ParallelTaskBuffer getBuffer(String sBuffer){
		// An empty string gives a freshly constructed buffer.
		ParallelTaskBuffer buffer = new ParallelTaskBuffer();
		if(sBuffer.length() > 0){
			ObjectMapper mapper = new ObjectMapper();
			try {
				buffer = mapper.readValue(sBuffer, ParallelTaskBuffer.class);
			} catch (IOException e) {
				try{
					// If the text is not a full buffer object, it is parsed again as a bare JSON
					// array of executors. If both attempts fail, both errors are logged and the
					// returned buffer has no executors set from the text.
					TypeReference<List<Executor>> type = new TypeReference<List<Executor>>(){};
					List<Executor> executors = mapper.readValue(sBuffer, type);
					buffer.setExecutors(executors);
				} catch (IOException ex) {
					logger.error("Nie można odczytać wykonawcy", ex);
					logger.error("Nie można odczytać bufora", e);
				}
			}
		}
		return buffer;
	}
	
	private static String saveBuffer(ParallelTaskBuffer buffer){
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(buffer);
		} catch (JsonProcessingException e) {
			logger.error("Nie można zapisać bufora");
		}
		return "";
	}
	
	// Zlicza zakończone zadania wg liczby wykonawców; zwraca true, gdy każda grupa jest kompletna
	private static boolean isMerged(String sProcessId, String sActivityDefId, String sExecutorsVar, int iKey){
		List<Integer[]> list= new ArrayList<Integer[]>();
		boolean inserted;
		
		String objectid = NativeDatabase.getSharkObjectIdColumnName();
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();

		// Counts the stored values of the executors variable across all activities of this process
		// and definition, grouped by the semicolon-joined executor list each activity saw.
		builder.setQuery(
				new StringBuilder("SELECT count(*) as c, variablevaluevchar FROM activitydata WHERE activity IN (")
			.append("SELECT ").append( objectid ).append(" FROM activities ")
			.append( "WHERE processid = :processid AND activitydefinitionid = :actdefid) ")
			.append( "AND variabledefinitionid = :variabledefid ")
			.append( "GROUP BY variablevaluevchar")
			.toString());
		
		builder.setParameter("processid", sProcessId);
		builder.setParameter("actdefid", sActivityDefId);
		builder.setParameter("variabledefid", sExecutorsVar);
		
		builder.addScalar("c", StandardBasicTypes.INTEGER);
		builder.addScalar("variablevaluevchar", StandardBasicTypes.STRING);
		
		List<Map<String, Object>> result = finder.find(builder);
		
		for (Map<String, Object> record: result){
			// The group key is the number of users in that stored list. Different lists with the
			// same length add into one entry.
			int key = record.get("variablevaluevchar").toString().split(";").length;
			int value = Integer.parseInt(record.get("c").toString());

			inserted = false;
			for (Integer[] integers : list) {
				if (integers[0].equals(key)){
					integers[1] += value;
					inserted = true;
					break;
				}
			}
			if (!inserted){
				list.add(new Integer[]{key, value});
			}
		}

		//dolaczenie aktualnego zadania
		inserted = false;
		for (Integer[] integers : list) {
			if (integers[0].equals(iKey)){
				integers[1]++;
				inserted = true;
				break;
			}
		}
		if (!inserted){
			list.add(new Integer[]{iKey, 1});
		}
		
		boolean end = true;
		for (Integer[] integers : list) {
			// Complete only when each count is a multiple of its group size. For 3 users, 2 rows
			// plus the current task give 3, and 3 % 3 == 0 returns true. One earlier full round of
			// 3 plus 1 row plus the current task gives 5, and 5 % 3 != 0 returns false.
			if (integers[1]%integers[0] != 0){
				end = false;
			}
		}
		
		return end;
		
	}
	
	
	
}
