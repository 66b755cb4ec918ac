/*
 * Stand-in for the platform's service of process comments (pm_comments).
 */
package com.valdador.pwfl.workflow.process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.engine.Engine;

public class CommentService
{
	/** The process's comments, oldest first. */
	public List<Comment> getCommentsForProcess(final String processId)
	{
		return Engine.inTransaction(t -> {
			List<Comment> comments = new ArrayList<Comment>();
			for (Map<String, Object> row : Engine.rows(t, "SELECT userid, comment, commenttime FROM pm_comments"
					+ " WHERE processid = ? ORDER BY commenttime, id", processId))
			{
				Number time = (Number) row.get("commenttime");
				comments.add(new Comment((String) row.get("userid"), (String) row.get("comment"),
						time == null ? null : time.longValue()));
			}
			return comments;
		});
	}
}
