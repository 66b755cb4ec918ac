/*
 * Stand-in for the platform's factory of its common services.
 */
package com.valdador.cuf.util;

import com.valdador.cuf.xpdl.XPDLService;

public class CufServiceFactory
{
	public static XPDLService getXPDLService()
	{
		return new XPDLService();
	}
}
