/*
 * Stand-in for the platform's Hibernate access to its own database: one session factory over the
 * host's database (SQL Server dialect, as the parts' SQL is T-SQL), one session per thread.
 */
package com.talrarex.database.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

import host.Host;

public class HibernateUtil
{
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
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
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

	public static void closeSession()
	{
		Session session = sessions.get();
		sessions.set(null);
		if (session != null && session.isOpen())
		{
			session.close();
		}
	}

	public static Dialect getDialect()
	{
		return new SQLServerDialect();
	}
}
