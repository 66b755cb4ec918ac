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
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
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

	/** A client connection: connect records the user, whose resource it then gives. */
	public SharkConnection getSharkConnection()
	{
		return new SharkConnection()
		{
			private String username;

			public void connect(SharkTransaction t, String user, String password, String engineName, String scope)
			{
				username = user;
			}

			public WfResource getResourceObject(SharkTransaction t) throws NotConnected
			{
				if (username == null)
				{
					throw new NotConnected("Brak po\u0142\u0105czenia");
				}
				return new WfResourceImpl(username);
			}
		};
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
