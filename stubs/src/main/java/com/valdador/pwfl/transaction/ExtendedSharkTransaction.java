/*
 * Stand-in for the platform's engine transaction with context properties.
 */
package com.valdador.pwfl.transaction;

import org.enhydra.shark.api.SharkTransaction;

public interface ExtendedSharkTransaction extends SharkTransaction
{
	void addContextProperty(String name, Object value);
}
