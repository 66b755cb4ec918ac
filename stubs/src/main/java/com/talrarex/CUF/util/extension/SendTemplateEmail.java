/*
 * Stand-in for the platform's mail from an HTML template: each key of the map is a marker
 * replaced in the body and the subject; the message goes to the host's outbox.
 */
package com.talrarex.CUF.util.extension;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.enhydra.shark.Shark;

import host.Outbox;

public class SendTemplateEmail
{
	public static void Send(String email, String templatePath, String subject, Map<String, String> markers)
	{
		String body;
		try
		{
			body = Outbox.readTemplate(templatePath);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Brak szablonu " + templatePath, e);
		}
		for (Map.Entry<String, String> marker : markers.entrySet())
		{
			String value = marker.getValue() == null ? "" : marker.getValue();
			body = body.replace(marker.getKey(), value);
			subject = subject.replace(marker.getKey(), value);
		}
		try
		{
			Outbox.send(Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.Email"),
					Collections.singletonList(email), subject, body);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
