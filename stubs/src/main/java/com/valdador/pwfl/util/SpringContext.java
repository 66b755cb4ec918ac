/*
 * Stand-in for the platform's access to its Spring beans: a bean of the web application's context
 * when the host has set one, else one instance of the class per class.
 */
package com.valdador.pwfl.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;

public class SpringContext
{
	private static ApplicationContext applicationContext;

	private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

	public static void setApplicationContext(ApplicationContext context)
	{
		applicationContext = context;
	}

	public static <T> T getBean(Class<T> type)
	{
		if (applicationContext != null && !applicationContext.getBeansOfType(type).isEmpty())
		{
			return applicationContext.getBean(type);
		}
		Object bean = beans.get(type);
		if (bean == null)
		{
			try
			{
				bean = type.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No bean of " + type, e);
			}
			beans.put(type, bean);
		}
		return type.cast(bean);
	}
}
