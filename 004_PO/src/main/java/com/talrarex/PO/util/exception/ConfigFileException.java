package com.talrarex.PO.util.exception;

/**
 * Missing or unreadable configuration file of the PO module.
 */
public class ConfigFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigFileException(String message) {
		super(message);
	}
}
