/*
 * Stand-in for the platform's JNDI: java:comp/env/PlusWorkflowResource (the only name) resolves to
 * the platform database. The host makes it the initial context factory. Its connections take the
 * T-SQL the database does not ("INSERT table" without INTO).
 */
package host.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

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
					final JdbcDataSource dataSource = new JdbcDataSource();
					dataSource.setURL(Host.jdbcUrl());
					dataSource.setUser("sa");
					return Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { DataSource.class },
							(p, m, a) -> m.getName().equals("getConnection") ? tSql((Connection) m.invoke(dataSource, a))
									: m.invoke(dataSource, a));
				}
				if (method.getName().equals("close"))
				{
					return null;
				}
				// Any Context method other than lookup and close throws here, whereas a
				// container's naming context also answers list and getEnvironment.
				throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
				handler);
	}

	/** The connection, its statements prepared from the SQL translated. */
	private static Connection tSql(final Connection connection)
	{
		return (Connection) Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> {
					// Only SQL passed to prepare calls is rewritten, so SQL run on a plain
					// Statement stays as given, while a T-SQL database accepts INSERT without INTO
					// in any statement.
					if (m.getName().startsWith("prepare") && a != null && a[0] instanceof String)
					{
						a[0] = ((String) a[0]).replaceFirst("(?i)^\\s*insert\\s+(?!into\\b)", "insert into ");
					}
					try
					{
						return m.invoke(connection, a);
					}
					catch (java.lang.reflect.InvocationTargetException e)
					{
						throw e.getCause();
					}
				});
	}
}
