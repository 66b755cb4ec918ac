/*
 * Stand-in for the platform's access to the extended engine transaction.
 */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.api.SharkTransaction;

import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

public class SharkTransactionInternalUtils
{
	public static ExtendedSharkTransaction getAsExtendedSharkTransaction(SharkTransaction transaction)
	{
		return (ExtendedSharkTransaction) transaction;
	}
}
