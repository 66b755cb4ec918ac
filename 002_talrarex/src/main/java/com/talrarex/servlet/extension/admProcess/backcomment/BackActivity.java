/*
 * Steps a workflow process back from an activity by setting a condition variable and completing
 * the activity inside one Shark transaction. doPost validates four parameters, loads the process
 * context map and puts acceptVarValue under the key acceptVarId. It passes the changed map to
 * SharkClientFunctions.acceptNotRunningNotStartedTask and commits. The finally block unlocks
 * processes and releases the transaction when one exists, then writes the JSON success flag and
 * message.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;

public class BackActivity extends HttpServlet {
	public static Logger log = Logger.getLogger(BackActivity.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		log.trace("************************* BackActivity Servlet ****************************");
		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = null;
		boolean bSuccess = false;
		String answerMessage = "";
		SharkTransaction st = null;
		Map<String, Object> contextMap = null;

		try {

			String processId = request.getParameter("processId");			
			String activityId = request.getParameter("activityId");
			String acceptVarId = request.getParameter("acceptVarId");
			String acceptVarValue = request.getParameter("acceptVarValue");
			if (Tools.isNullOrEmpty(processId)) {
				throw new CUFException("Brak identyfikatora procesu.");
			}
			if (Tools.isNullOrEmpty(activityId)) {
				throw new CUFException("Brak identyfikatora zadania.");
			}
			if (Tools.isNullOrEmpty(acceptVarId)) {
				throw new CUFException("Nie znaleziono warunku cofnięcia.");
			}
			// A missing variable name and a missing value produce the same message, so the client
			// cannot tell which one was absent.
			if (Tools.isNullOrEmpty(acceptVarValue)) {
				throw new CUFException("Nie znaleziono warunku cofnięcia.");
			}											
			
			// Created only after validation, so parameter errors never open a transaction and st
			// stays null for the cleanup below.
			st = Shark.getInstance().createTransaction();	
			
			contextMap = SharkClientFunctions.getProcessContextMap(st, processId);	
			// Replaces any existing value of that variable; the value is stored as the raw request
			// String.
			contextMap.put(acceptVarId, acceptVarValue);		
		
			SharkClientFunctions.acceptNotRunningNotStartedTask(
			st, 
			processId, 
			activityId, 
			contextMap);		
		
			// Committed only after the task call returns; an exception from either skips the
			// commit and lands in a catch branch.
			st.commit();
			
			bSuccess = true;
			answerMessage = "Cofnieto zadanie";	
			log.info("Cofnieto zadanie");
						

		} catch (CUFException ex) {
			//Tu sa wyjatki wyrzucane przez nas
			bSuccess = false;
			// This branch does not empty caches or roll back; the finally block still unlocks and
			// releases st if it was created.
			answerMessage = ex.getMessage();
			log.warn(answerMessage);

		} catch (Throwable t) {
			bSuccess = false;
			answerMessage = "Błąd podczas cofania zadania.";
						
			log.error(t.getMessage(), t);
			
			// Caches are emptied before the rollback, and each cleanup step has its own try so one
			// failure does not skip the next.
			try {
				if (st != null) {
					Shark.getInstance().emptyCaches(st);
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
			}
			
			try {
				if (st != null) {
					st.rollback();
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
			}

		} finally {
			// Unlocking goes through st, so it runs before st is released.
			try {
				if (st != null) {
					Shark.getInstance().unlockProcesses(st);
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
			}
			
			try {
				if (st != null) {
					st.release();
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
			}
			
			try {

				jsonStore = new JsonStore();
				jsonStore.setSuccess(bSuccess);
				jsonStore.setMessage(answerMessage);

				gsonCustomUtils = new GsonCustomUtils();
				String sJsonData = gsonCustomUtils
						.getJsonForExtJsonStore(jsonStore);
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(sJsonData);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
