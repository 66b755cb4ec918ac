package com.talrarex.PO.util;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate sessions of the PO module. The connection is set by the location's attributes starting
 * with "hibernate." (url, driver_class, username, password, dialect, ...); one session factory is
 * kept for each such set.
 */
public class POHibernateUtil {

	private static final Map<Map<String, String>, SessionFactory> sessionFactories = new ConcurrentHashMap<Map<String, String>, SessionFactory>();

	/**
	 * @return a new session; the caller begins, commits and closes it
	 */
	public static Session getSession(Map<String, String> location) {
		Map<String, String> settings = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : location.entrySet()) {
			if (entry.getKey().startsWith("hibernate.")) {
				settings.put(entry.getKey(), entry.getValue());
			}
		}
		SessionFactory sessionFactory = sessionFactories.get(settings);
		if (sessionFactory == null) {
			synchronized (sessionFactories) {
				sessionFactory = sessionFactories.get(settings);
				if (sessionFactory == null) {
					Configuration configuration = new Configuration();
					for (Map.Entry<String, String> setting : settings.entrySet()) {
						configuration.setProperty(setting.getKey(), setting.getValue());
					}
					sessionFactory = configuration.buildSessionFactory();
					sessionFactories.put(settings, sessionFactory);
				}
			}
		}
		return sessionFactory.openSession();
	}
}
