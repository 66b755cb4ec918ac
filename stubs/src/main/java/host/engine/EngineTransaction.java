/*
 * Stand-in for the Shark engine's transaction: one JDBC connection to the platform database,
 * committed or rolled back as a whole.
 */
package host.engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.TransactionException;

import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

import host.Host;

public class EngineTransaction implements ExtendedSharkTransaction
{
	private final Connection connection;

	private final Map<String, Object> contextProperties = new HashMap<String, Object>();

	private String username;

	/** The engine transaction the thread works in while the engine runs a tool. */
	private static final ThreadLocal<EngineTransaction> current = new ThreadLocal<EngineTransaction>();

	public static EngineTransaction current()
	{
		return current.get();
	}

	/** Makes the transaction the thread's current one (null: none); returns the one before. */
	public static EngineTransaction setCurrent(EngineTransaction transaction)
	{
		EngineTransaction before = current.get();
		current.set(transaction);
		return before;
	}

	public EngineTransaction()
	{
		try
		{
			connection = Host.getConnection();
			connection.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	/** The user the engine was connected as in this transaction, or null. */
	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void commit() throws TransactionException
	{
		try
		{
			connection.commit();
		}
		catch (SQLException e)
		{
			throw new TransactionException(e);
		}
	}

	public void rollback() throws TransactionException
	{
		try
		{
			connection.rollback();
		}
		catch (SQLException e)
		{
			throw new TransactionException(e);
		}
	}

	public void release() throws TransactionException
	{
		try
		{
			if (!connection.isClosed())
			{
				connection.rollback();
				connection.close();
			}
		}
		catch (SQLException e)
		{
			throw new TransactionException(e);
		}
	}

	public void addContextProperty(String name, Object value)
	{
		contextProperties.put(name, value);
	}
}
