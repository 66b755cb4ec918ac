/*
 * Stand-in for the platform's Hibernate access to its own database: one session factory over the
 * host's database (SQL Server dialect, as the parts' SQL is T-SQL), one session per thread.
 */
package com.talrarex.database.hibernate;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

import host.Host;

public class HibernateUtil
{
	/** Each part maps its entities of the platform database in a resource of this name. */
	public static final String PART_MAPPING = "part-mapping.hbm.xml";

	private static SessionFactory sessionFactory;

	private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

	private static synchronized SessionFactory getSessionFactory()
	{
		if (sessionFactory == null)
		{
			Configuration configuration = new Configuration();
			configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
			configuration.setProperty("hibernate.connection.url", Host.jdbcUrl());
			configuration.setProperty("hibernate.connection.username", "sa");
			configuration.setProperty("hibernate.connection.password", "");
			configuration.setProperty("hibernate.dialect", SQLServerDialect.class.getName());
			try
			{
				// the parts' entities on the platform's session
				Enumeration<URL> mappings = Thread.currentThread().getContextClassLoader().getResources(PART_MAPPING);
				while (mappings.hasMoreElements())
				{
					configuration.addURL(mappings.nextElement());
				}
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	/** Closes the session factory (its pooled connections); the next session opens a new one. */
	public static synchronized void reset()
	{
		if (sessionFactory != null)
		{
			sessionFactory.close();
			sessionFactory = null;
		}
	}

	/** A new session of the platform database; the caller closes it. */
	public static Session openSession()
	{
		return getSessionFactory().openSession();
	}

	/** The thread's open session (a new one when it has none). */
	public static Session getSession()
	{
		Session session = sessions.get();
		if (session == null || !session.isOpen())
		{
			session = getSessionFactory().openSession();
			sessions.set(session);
		}
		return session;
	}

	public static Dialect getDialect()
	{
		return new SQLServerDialect();
	}
}
