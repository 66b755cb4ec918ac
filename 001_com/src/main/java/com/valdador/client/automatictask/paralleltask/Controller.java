/*
 * Assigns a parallel task to one user per call. On the first call, when buffer is empty, it builds
 * a ParallelTaskBuffer from the semicolon-separated executors, variables and variablesInf
 * parameters and the process context. On later calls it reads that buffer back from its JSON. Each
 * call advances the counter, stores the JSON back into buffer, puts the next user into executor
 * and writes that user's slice of the variables into the process context. When the counter equals
 * the number of executors, action becomes "merge". Merge reads the same JSON format back from
 * buffer.
 */
package com.valdador.client.automatictask.paralleltask;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.form.tool.StandardTool;
import com.talrarex.util.form.tool.StandardTool.Type;
import com.talrarex.util.form.tool.StandardToolParameter;
import com.talrarex.util.form.tool.StandardToolParameter.Mode;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

@StandardTool(
		id = "controller", 
		name = "Controller - podział zadań równoległych",
		category = "Zadania równoległe", 
		description = "Zadanie służy do przydzielenia równoległego zadania do wielu użytkowników", 
		icon = "img/tool.png",
		type = Type.JAVA_APPLICATION 
)
public class Controller {
	private static Logger log = Logger.getLogger(Controller.class);
	
	@SuppressWarnings("unchecked")
	public static void execute(
			@StandardToolParameter(id = "processId", description = "Identyfikator procesu", mode = Mode.IN) AppParameter processId,
			@StandardToolParameter(id = "activityId", description = "Identyfikator zadania", mode = Mode.IN) AppParameter activityId,
			
			@StandardToolParameter(
					id = "action", 
					description = "Akcja do sterowania procesem", 
					mode = Mode.IN_OUT) AppParameter action, 
			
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
					mode = Mode.IN_OUT) AppParameter buffer,
			
			@StandardToolParameter(
					id = "variables", 
					description = "Lista zmiennych oddzielonych średnikiem, które będą połączone. "
							+ "Są to zmienne, uzupełniane przez realizatora zadania równoległego", 
					mode = Mode.IN) AppParameter variables,
			
			@StandardToolParameter(
				id = "variablesInf", 
				description = "Przykladowy parametr", 
				mode = Mode.IN) AppParameter variablesInf
			) throws Exception 
	{
		String sProcessId = processId.the_value.toString();
		ProcessService processService = ServiceFactory.getProcessService();
		
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);
		
		// split drops trailing empty parts, so "u1;u2;u3;" counts 3 executors, the same as
		// "u1;u2;u3".
		List<String> listExecutors = Arrays.asList(executors.the_value.toString().split(";"));
		int nrOfExecutors = listExecutors.size();
		ParallelTaskBuffer parallelTaskBuffer = null;
		
		//Stworzenie bufora ze wstepnymi ustawieniami
		if(buffer.the_value.toString().length() == 0){
			parallelTaskBuffer = createBuffer(
					executors.the_value.toString().split(";"),  
					variables.the_value.toString().split(";"),
					variablesInf.the_value.toString().split(";"),
					processContext,
					0);
		}
		else{
			ObjectMapper mapper = new ObjectMapper();
			parallelTaskBuffer = mapper.readValue(buffer.the_value.toString(), ParallelTaskBuffer.class);
		}
		// After the increment the counter is 1-based: the first call gets counter 1 and is served
		// executor index 0.
		int counter = parallelTaskBuffer.getCounter()+1;
		parallelTaskBuffer.setCounter(counter);
		// saveBuffer returns "" when serialization fails. The next call would then see an empty
		// buffer and build a new one, starting again at counter 1.
		buffer.the_value = saveBuffer(parallelTaskBuffer);
		
		//Uzupelnienie informacji na temat aktualnego wykonawcy
		Executor currentExecutor = parallelTaskBuffer.getExecutors().get(counter-1);
		executor.the_value = currentExecutor.getUserId();
		// Each name from variables is set to this executor's variablesInf value of the same name,
		// or to "" when there is none. Entries from a previous executor are therefore overwritten,
		// not left in place.
		for (String variable : currentExecutor.getVariables().keySet()){
			Object variableValue = currentExecutor.getVariablesInf().get(variable);
			processContext.put(variable, variableValue != null ? variableValue : "");
		}
		// Every variablesInf entry replaces the shared semicolon-joined context value with this
		// executor's single part, for example "y" in place of "x;y;z".
		for (String variableInf : currentExecutor.getVariablesInf().keySet()){
			processContext.put(variableInf, currentExecutor.getVariablesInf().get(variableInf));
		}
		processService.setProcessContext(sProcessId, processContext);
		
		//Okreslenie akcji
		if(nrOfExecutors == counter){
			action.the_value = "merge";
			log.info("Utworzono "+ counter+ " zadań.");
		}
	}
	
	/**
	 * Metoda tworzy bufor z wstepnymi ustawieniami
	 */
	
	private static ParallelTaskBuffer createBuffer(
			String[] users, 
			String[] variables,
			String[] variablesInf,
			Map<String, Object> processContext,
			int counter){		
		ParallelTaskBuffer buffer = new ParallelTaskBuffer();
		List<Executor> executors = new ArrayList<Executor>();
		// Position i in users decides which part of each semicolon-joined context value this
		// executor gets.
		for(int i = 0; i < users.length; i++){
			Executor executor = new Executor();
			executor.setUserId(users[i]);
			Map<String,Object> variablesInfMap = new HashMap<String,Object>();
			for(String variable : variablesInf){
				try {
					// Empty names are skipped, because splitting an empty parameter yields one
					// empty string.
					if (!variable.isEmpty()){
						// For a context value "x;y;z", i=1 stores "y". When the value has fewer
						// parts than there are users, the index error is caught below, logged, and
						// that name is left out for this user.
						variablesInfMap.put(variable, processContext.get(variable).toString().split(";")[i]);
					}
				} catch (IndexOutOfBoundsException ex){
					log.error("W parametrze variablesInf podano nie poprawną zmienną: ".concat(variable), ex);
				}
			}
			executor.setVariablesInf(variablesInfMap);
			
			Map<String, Object> variablesMap = new HashMap<String, Object>();
			for(String variable : variables){
				// A name that is also in variablesInf starts with that same i-th part. Any other
				// name starts null and is filled in later by Merge from the activity context.
				if (!variablesInfMap.keySet().contains(variable)){
					variablesMap.put(variable, null);
				}
				else{
					variablesMap.put(variable, processContext.get(variable).toString().split(";")[i]);
				}	
			}
			executor.setVariables(variablesMap);
			executors.add(executor);
		}
		buffer.setExecutors(executors);
		buffer.setCounter(counter);
		return buffer;
	}
	
	/**
	 * Serializes the whole buffer with Jackson, including the counter. On failure it logs and
	 * returns "".
	 */
	private static String saveBuffer(ParallelTaskBuffer buffer){
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(buffer);
		} catch (JsonProcessingException e) {
			log.error("Nie można zapisać bufora");
		}
		return "";
	}
}
