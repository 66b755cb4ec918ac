/*
 * Finds a process definition id by its process name and returns it as JSON. doPost reads
 * processName, takes the id-to-name map from ProcessData and scans it for an entry whose name
 * matches exactly. In finally it writes success, message and processDefId, which stays an empty
 * string when nothing matched. GET requests take the same path.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GetProcessDefId extends HttpServlet {
	public static Logger log = Logger.getLogger(GetProcessDefId.class);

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

		log.trace("************************* GetProcessDefId Servlet ****************************");
		
		PrintWriter printWriter = null;			
		JSONObject JSONObj = null;
		boolean bSuccess = false;
		String answerMessage = "";								
		String processDefId = "";
		
		ProcessData processData = null;
		
		try {	
			// Built inside the try, so a failing constructor is reported as the generic error
			// rather than escaping the servlet.
			processData = new ProcessData();
						
			String processName = request.getParameter("processName");
			if (Tools.isNullOrEmpty(processName)) {
				throw new CUFException("Brak nazwy procesu.");
			}
						
			Map<String, String> processDefIdsAndNamesMap = processData.getProcessDefIdsNames();
			// A null or empty map ends the request before the scan, with its own message.
			if (processDefIdsAndNamesMap == null || (processDefIdsAndNamesMap.size() == 0)) {
				throw new CUFException("Brak identyfikatorow definicji procesów w systemie.");
			}	
			
			// Scans in the map's key-set iteration order and stops at the first match, so if two
			// definitions share a name, the order decides which id is returned.
			for (String thisProcessDefId : processDefIdsAndNamesMap.keySet()) {
				// Entries with an empty id or an empty name are skipped and can never match.
				if (Tools.isNullOrEmpty(thisProcessDefId)) {
					continue;
				}
				String thisProcessName = processDefIdsAndNamesMap.get(thisProcessDefId);
				if (Tools.isNullOrEmpty(thisProcessName)) {
					continue;
				}
				// compareTo equal to zero means an exact, case-sensitive match: Orders does not
				// match orders.
				if (thisProcessName.compareTo(processName) == 0) {
					processDefId = thisProcessDefId;
					break;
				}				
			} // for
			
			// An empty processDefId here means no entry matched.
			if (Tools.isNullOrEmpty(processDefId)) {
				throw new CUFException("W systemie nie istnieje proces o nazwie "+processName+".");	
			}
			
			bSuccess = true;
			answerMessage = "Pobrano identyfikator definicji procesu dla procesu o nazwie "+processName+".";	
			log.info("Pobrano identyfikator definicji procesu dla procesu o nazwie "+processName);			

		} catch (CUFException ex) {
			//Tu sa wyjatki wyrzucane przez nas
			bSuccess = false;
			answerMessage = ex.getMessage();
			log.warn(answerMessage);

		} catch (Exception ex) {
			bSuccess = false;
			answerMessage = "Błąd podczas pobierania identyfikatora definicji procesu.";
			log.error(ex.getMessage(), ex);
		} finally {
			try {

				JSONObj = new JSONObject();				
				JSONObj.put("success", bSuccess);
				JSONObj.put("message", answerMessage);	
				JSONObj.put("processDefId", processDefId);					
				
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(JSONObj);
			
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
