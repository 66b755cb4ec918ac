/*
 * Stand-in for the platform's comment of a process (a row of pm_comments).
 */
package com.valdador.pwfl.workflow.process;

public class Comment
{
	private final String userId;

	private final String comment;

	private final Long timestamp;

	public Comment(String userId, String comment, Long timestamp)
	{
		this.userId = userId;
		this.comment = comment;
		this.timestamp = timestamp;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getComment()
	{
		return comment;
	}

	/** milliseconds since the epoch */
	public Long getTimestamp()
	{
		return timestamp;
	}
}
