/*
 * Stand-in for the Shark engine's entry point. Its properties are those of shark.properties
 * (beside the stand-in's classes), each of which a system property of the same name overrides.
 */
package org.enhydra.shark;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

import host.engine.Administration;
import host.engine.EngineTransaction;

public class Shark
{
	private static final Shark instance = new Shark();

	public static Shark getInstance()
	{
		return instance;
	}

	public Properties getProperties()
	{
		Properties properties = new Properties();
		try
		{
			InputStream in = Shark.class.getResourceAsStream("/shark.properties");
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		for (String name : properties.stringPropertyNames())
		{
			properties.setProperty(name, System.getProperty(name, properties.getProperty(name)));
		}
		return properties;
	}

	public SharkTransaction createTransaction()
	{
		return new EngineTransaction();
	}

	/** The stand-in keeps no caches. */
	public void emptyCaches(SharkTransaction t)
	{
	}

	/** The stand-in locks no processes beyond its transaction's rows. */
	public void unlockProcesses(SharkTransaction t)
	{
	}

	public AdminInterface getAdminInterface()
	{
		final Administration administration = new Administration();
		return new AdminInterface()
		{
			public UserGroupAdministration getUserGroupAdministration()
			{
				return administration;
			}

			public AdminMisc getAdminMisc()
			{
				return administration;
			}

			public ExecutionAdministration getExecutionAdministration()
			{
				return administration;
			}
		};
	}
}
