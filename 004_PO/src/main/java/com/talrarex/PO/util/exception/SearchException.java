package com.talrarex.PO.util.exception;

/**
 * Search criteria of a PO request that cannot be met (e.g. a process variable is missing).
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}
}
