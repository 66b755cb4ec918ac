/*
 * Stand-in for the platform's store of activity comments (pm_comments).
 */
package com.valdador.pwfl.persistence.comments;

import com.talrarex.database.CommentsTable;
import com.talrarex.database.DBManagement;

public class CommentDAO
{
	/** @return the comment's id, -1 when it could not be stored */
	public static long addComment(CommentsTable comment)
	{
		return new DBManagement().addComments(comment);
	}
}
