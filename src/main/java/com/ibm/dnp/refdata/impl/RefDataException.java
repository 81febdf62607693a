package com.ibm.dnp.refdata.impl;

/**
 * A reference data lookup failed; the cause tells why.
 */
public class RefDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public RefDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
