/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

/** A failure an adapter reports to the server, with a code. */
public class AdapterException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param code the server's code for the failure; the stand-in keeps only the message
	 */
	public AdapterException(int code, String message) {
		super(message);
	}
}
