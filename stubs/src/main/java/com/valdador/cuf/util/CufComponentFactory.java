/*
 * Stand-in for the platform's factory of its common components.
 */
package com.valdador.cuf.util;

import com.valdador.cuf.mail.MailSender;

public class CufComponentFactory
{
	public static MailSender getMailSender()
	{
		return new MailSender();
	}
}
