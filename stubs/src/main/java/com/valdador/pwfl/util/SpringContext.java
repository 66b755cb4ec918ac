/*
 * Stand-in for the platform's access to its Spring beans: one instance of the class per class.
 */
package com.valdador.pwfl.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContext
{
	private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> T getBean(Class<T> type)
	{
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
