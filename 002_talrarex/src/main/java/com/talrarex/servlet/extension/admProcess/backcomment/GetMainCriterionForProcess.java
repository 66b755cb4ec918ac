/*
 * Looks up the main search criterion configured for a process definition and returns its variable
 * name and id. doPost reads processDefId, asks SearchActivitiesMainCriteriaManager for the
 * criterion and requires both fields to be non-empty. In finally it writes an org.json object with
 * success, message, variableName and variableId. GET requests are handled the same way.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.util.Tools;
import com.talrarex.util.extension.admProcess.backactivity.SearchActivitiesMainCriteria;
import com.talrarex.util.extension.admProcess.backactivity.SearchActivitiesMainCriteriaManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GetMainCriterionForProcess extends HttpServlet {
	public static Logger log = Logger.getLogger(GetMainCriterionForProcess.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		log.trace("************************* GetMainCriterionForProcess Servlet ****************************");
		
		PrintWriter  printWriter = null;			
		JSONObject JSONObj = null;
		boolean bSuccess = false;
		String answerMessage = "";
		// Start as empty strings so the reply always carries both keys, even on failure.
		String variableName = "";
		String variableId = "";				
		SearchActivitiesMainCriteria criterion = null;

		try {			
			
			String processDefId = request.getParameter("processDefId");			
			if (Tools.isNullOrEmpty(processDefId)) {
				throw new CUFException("Brak identyfikatora definicji procesu.");
			} 
			
			// A null result means no criterion exists for this definition and is reported as a
			// handled error.
			criterion = SearchActivitiesMainCriteriaManager.getCriterionByProcessDefId(processDefId);
			if (criterion == null) {
				throw new CUFException("Brak podstawowego kryterium dla procesu o identyfikatorze definicji "+processDefId+".");
			} 
			
			// Assigned before the emptiness check, so if only one field is empty the reply pairs
			// success false with the other field's non-empty value.
			variableName = criterion.getVariableName();
			variableId = criterion.getVariableId();
			
			if (Tools.isNullOrEmpty(variableName) ||
			    Tools.isNullOrEmpty(variableId)) {
				throw new CUFException("Brak podstawowego kryterium dla procesu o identyfikatorze definicji "+processDefId+".");
			}
			
			bSuccess = true;
			answerMessage = "Pobrano podstawowe kryterium dla procesu o identyfikatorze definicji "+processDefId+".";	
			log.info("Pobrano podstawowe kryterium dla procesu o identyfikatorze definicji "+processDefId);			

		} catch (CUFException ex) {
			//Tu sa wyjatki wyrzucane przez nas
			bSuccess = false;
			answerMessage = ex.getMessage();
			log.warn(answerMessage);

		} catch (Exception ex) {
			bSuccess = false;
			// Unexpected errors, such as an exception from the manager lookup, get this fixed
			// text, and the details go to the log.
			answerMessage = "Błąd podczas pobierania podstawowego kryterium.";
			log.error(ex.getMessage(), ex);
		} finally {
			try {

				JSONObj = new JSONObject();				
				JSONObj.put("success", bSuccess);
				JSONObj.put("message", answerMessage);	
				JSONObj.put("variableName", variableName);	
				JSONObj.put("variableId", variableId);	
				
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				// print writes the JSONObject's toString form.
				printWriter.print(JSONObj);
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			// Closed outside the inner try so the writer is released even if printing failed.
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
