/*
 * Stand-in for the platform's messages: the Polish texts of i18n.properties beside the stand-in's
 * classes; an unknown key reads as itself.
 */
package com.talrarex.i18n;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class I18N
{
	private final Properties messages = new Properties();

	public I18N()
	{
		try
		{
			Reader reader = new InputStreamReader(I18N.class.getResourceAsStream("/i18n.properties"), StandardCharsets.UTF_8);
			try
			{
				messages.load(reader);
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getString(String key)
	{
		return messages.getProperty(key, key);
	}
}
