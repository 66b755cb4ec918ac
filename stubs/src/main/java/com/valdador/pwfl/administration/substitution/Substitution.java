/*
 * Stand-in for the platform's substitution: the substitute acts for the substituted user between
 * the dates.
 */
package com.valdador.pwfl.administration.substitution;

import org.joda.time.LocalDateTime;

import com.valdador.pwfl.administration.user.User;

public class Substitution
{
	private User substituted;

	private User substitute;

	private LocalDateTime startDate;

	private LocalDateTime finishDate;

	public User getSubstituted()
	{
		return substituted;
	}

	public void setSubstituted(User substituted)
	{
		this.substituted = substituted;
	}

	public User getSubstitute()
	{
		return substitute;
	}

	public void setSubstitute(User substitute)
	{
		this.substitute = substitute;
	}

	public LocalDateTime getStartDate()
	{
		return startDate;
	}

	public void setStartDate(LocalDateTime startDate)
	{
		this.startDate = startDate;
	}

	public LocalDateTime getFinishDate()
	{
		return finishDate;
	}

	public void setFinishDate(LocalDateTime finishDate)
	{
		this.finishDate = finishDate;
	}
}
