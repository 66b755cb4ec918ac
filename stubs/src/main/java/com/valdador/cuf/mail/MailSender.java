/*
 * Stand-in for the platform's mail sender: fills the template's @key@ markers (in body and
 * subject) and writes the message to the host's outbox.
 */
package com.valdador.cuf.mail;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import host.Outbox;

public class MailSender
{
	public void send(MailConfiguration configuration, TemplateMailContent content, List<String> emails) throws IOException
	{
		String body = Outbox.readTemplate(content.getTemplatePath());
		String subject = content.getSubject();
		for (Map.Entry<String, ?> variable : content.getVariables().entrySet())
		{
			String value = variable.getValue() == null ? "" : String.valueOf(variable.getValue());
			body = body.replace("@" + variable.getKey() + "@", value);
			subject = subject.replace("@" + variable.getKey() + "@", value);
		}
		Outbox.send(configuration.getSourceMail(), emails, subject, body);
	}
}
