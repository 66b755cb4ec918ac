/*
 * Reads every comment of a workflow process through the comment service and turns each one not
 * written by the user id "admin" into one text entry, keeping the order the service returns. Each
 * entry holds the author's real name and the comment date as yyyy-MM-dd in brackets, then a colon,
 * a line break and the comment text.
 */
package com.talrarex.util.extension.P0047.faktury;

import com.talrarex.util.extension.P0047.P0047Tools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Klasa pobiera komentarze procesu (poza komentarzami admina) i przerabia na liste tekstow.
 */

public class P0047Komentarze {
	private static Logger log = Logger.getLogger(P0047Komentarze.class);

	public static ArrayList<String> pobierzKomentarzeProcesu(String processId) {
		CommentService cs = ServiceFactory.getCommentService();
		List<Comment> cmts = cs.getCommentsForProcess(processId);
		ArrayList<String> result = new ArrayList<String>();
		for(Comment cmt:cmts)
		{
			String userid = cmt.getUserId();
			// The match is exact and case-sensitive, so an id such as "Admin" is still kept.
			if(!userid.equals("admin"))
			{
				StringBuffer sb = new StringBuffer();
				sb.append(P0047Tools.getRealNameForUserId(userid));
				sb.append(" (");
				sb.append(P0047Tools.getDate("yyyy-MM-dd", cmt.getTimestamp().longValue()));
				sb.append("): \n");
				sb.append(cmt.getComment());
				result.add(sb.toString());
			}
		}

		return result;
	}

	public static String KomentarzJakoString(ArrayList<String> pobierzKomentarzeProcesu)
	{
		return null;
	}
}
