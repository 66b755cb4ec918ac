/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api;

public class TransactionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TransactionException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
