/*
 * Stand-in for the platform's exception of its common functions (a failure with a message for
 * the user).
 */
package com.talrarex.CUF.util.extension;

public class CUFException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CUFException(String message)
	{
		super(message);
	}
}
