/*
 * Stand-in for the platform's comment of an activity (a row of pm_comments).
 */
package com.talrarex.database;

public class CommentsTable
{
	private final String processId;

	private final String activityId;

	private final String userId;

	private final String comment;

	private final Long commentTime;

	private boolean bCanDelete = true;

	private String commentDate;

	private String userName;

	public CommentsTable(String processId, String activityId, String userId, String comment, Long commentTime)
	{
		this.processId = processId;
		this.activityId = activityId;
		this.userId = userId;
		this.comment = comment;
		this.commentTime = commentTime;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getComment()
	{
		return comment;
	}

	public Long getCommentTime()
	{
		return commentTime;
	}

	public boolean isBCanDelete()
	{
		return bCanDelete;
	}

	public void setBCanDelete(boolean canDelete)
	{
		this.bCanDelete = canDelete;
	}

	public String getCommentDate()
	{
		return commentDate;
	}

	public void setCommentDate(String commentDate)
	{
		this.commentDate = commentDate;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
