/*
 * Records a user's comment on a workflow activity and answers with a JSON success flag and
 * message. doPost reads the ids, the comment text and a block flag from request parameters and
 * validates them. It stamps the comment with one current time and adds the user's real name from
 * Shark's user administration. It then stores a CommentsTable row through
 * DBManagement.addComments. GET requests take the same path, and every outcome ends in the finally
 * block that writes the reply.
 */
package com.talrarex.servlet.extension.admProcess.backcomment;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.database.CommentsTable;
import com.talrarex.database.DBManagement;
import com.talrarex.util.Tools;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class AddCommentToActivity extends HttpServlet {
	public static Logger log = Logger.getLogger(AddCommentToActivity.class);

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

		log.trace("************************* AddCommentToActivity Servlet ****************************");
		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = null;
		boolean bSuccess = false;
		String answerMessage = "";
		DBManagement dbm = new DBManagement();
		// Fetched before the try block, so an exception from Shark here leaves doPost to the
		// container and no JSON reply is written.
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		String activityName = "";

		try {

			String userId = request.getParameter("userId");
			String processId = request.getParameter("processId");
			String activityId = request.getParameter("activityId");
			activityName = request.getParameter("activityName");					
			// Defaulted to an empty string so the messages below, which concatenate it, never
			// contain the text null when the parameter is absent.
			if (activityName == null) {activityName = "";}
			String comment = request.getParameter("comment");
			String block = request.getParameter("block");
			boolean bBlock = false;
			
			if (Tools.isNullOrEmpty(userId)) {
				throw new CUFException("Brak użytkownika. Nie można dodać komentarza do zadania "+activityName+".");
			}
			if (Tools.isNullOrEmpty(processId)) {
				throw new CUFException("Brak identyfikatora procesu. Nie można dodać komentarza do zadania "+activityName+".");
			}
			if (Tools.isNullOrEmpty(activityId)) {
				throw new CUFException("Brak identyfikatora zadania. Nie można dodać komentarza do zadania "+activityName+".");
			}
			
			// Only null is rejected here, unlike the ids above, so an empty comment text is
			// accepted and stored.
			if (comment == null) {
				throw new CUFException("Nie podano komentarza.");
			}
			
			// Only the value true, in any letter case, turns blocking on; an absent or other value
			// leaves it off.
			if (block != null && block.equalsIgnoreCase("true")) {
				bBlock = true;
			} 
			
			// One timestamp feeds both the stored milliseconds and the formatted date string, so
			// the two always describe the same instant; SimpleDateFormat uses the server's default
			// time zone.
			Long currentTimestamp = new Date().getTime(); 					
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String commentDate = sdf.format( new Date(currentTimestamp) );
			
			String realName = uga.getUserRealName(userId);
			CommentsTable commentsTable = new CommentsTable(processId, activityId, userId, comment, currentTimestamp);
			// Takes the inverse of the block flag: block=true stores false, and an absent block
			// stores true.
			commentsTable.setBCanDelete(!bBlock);
			commentsTable.setCommentDate(commentDate);
			
			// A null or empty real name leaves the user name unset here.
			if (!Tools.isNullOrEmpty(realName)) {
				commentsTable.setUserName(realName);
			}
			long id = dbm.addComments(commentsTable);
			
			// A return of -1 is taken as a failed insert; any other id counts as success.
			if (id == -1) {
				throw new CUFException("Błąd podczas dodawania komentarza do zadania "+activityName+".");
			} 
			
			bSuccess = true;
			answerMessage = "Komentarz został dodany poprawnie do zadania "+activityName+".";	
			log.info("Komentarz dodany poprawnie do zadania "+activityName);
						

		} catch (CUFException ex) {
			//Tu sa wyjatki wyrzucane przez nas
			bSuccess = false;
			answerMessage = ex.getMessage();
			log.warn(answerMessage);

		} catch (Exception ex) {
			bSuccess = false;
			// Unexpected errors get a fixed message for the client, and the cause goes only to the
			// log.
			answerMessage = "Błąd podczas dodawania komentarza do zadania "+activityName+".";
			log.error(ex.getMessage(), ex);
		} finally {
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
			// Closed outside the inner try so the writer is released even when printing the JSON
			// failed after getWriter returned.
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
