/*
 * Stand-in for the platform's template of work in an engine transaction: commits after the
 * callback, rolls back when it fails or marks the status rollback-only, always releases.
 */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.support.SimpleTransactionStatus;

public class SharkTransactionTemplate
{
	public <T> T execute(SharkTransactionCallback<T> callback) throws Exception
	{
		SharkTransaction transaction = Shark.getInstance().createTransaction();
		SimpleTransactionStatus status = new SimpleTransactionStatus(true);
		try
		{
			T result = callback.doInSharkTransaction(transaction, status);
			if (status.isRollbackOnly())
			{
				transaction.rollback();
			}
			else
			{
				transaction.commit();
			}
			return result;
		}
		catch (Exception e)
		{
			transaction.rollback();
			throw e;
		}
		finally
		{
			transaction.release();
		}
	}
}
