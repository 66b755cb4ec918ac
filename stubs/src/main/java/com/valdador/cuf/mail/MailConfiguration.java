/*
 * Stand-in for the platform's mail server configuration (the stand-in's sender writes to the
 * outbox and uses only the source address).
 */
package com.valdador.cuf.mail;

public class MailConfiguration
{
	private String host;

	private String smtpPort;

	private boolean smtpAuthEnabled;

	private String sourceMail;

	private String user;

	private String password;

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setSmtpPort(String smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	public void setSmtpAuthEnabled(boolean smtpAuthEnabled)
	{
		this.smtpAuthEnabled = smtpAuthEnabled;
	}

	public String getSourceMail()
	{
		return sourceMail;
	}

	public void setSourceMail(String sourceMail)
	{
		this.sourceMail = sourceMail;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
