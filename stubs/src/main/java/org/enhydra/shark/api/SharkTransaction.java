/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api;

public interface SharkTransaction
{
	void commit() throws TransactionException;

	void rollback() throws TransactionException;

	void release() throws TransactionException;
}
