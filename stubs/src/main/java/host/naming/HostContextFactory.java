/*
 * Stand-in for the platform's JNDI: java:comp/env/PlusWorkflowResource (the only name) resolves to
 * the platform database. The host makes it the initial context factory.
 */
package host.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

import host.Host;

public class HostContextFactory implements InitialContextFactory
{
	public static final String PLATFORM_DATABASE = "java:comp/env/PlusWorkflowResource";

	public Context getInitialContext(Hashtable<?, ?> environment)
	{
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception
			{
				if (method.getName().equals("lookup"))
				{
					if (!PLATFORM_DATABASE.equals(String.valueOf(args[0])))
					{
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					JdbcDataSource dataSource = new JdbcDataSource();
					dataSource.setURL(Host.jdbcUrl());
					dataSource.setUser("sa");
					return dataSource;
				}
				if (method.getName().equals("close"))
				{
					return null;
				}
				throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
				handler);
	}
}
