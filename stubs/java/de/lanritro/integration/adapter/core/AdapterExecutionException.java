/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

/** An operation's failure, thrown out of the operation to the server. */
public class AdapterExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdapterExecutionException(Throwable cause) {
		super(cause);
	}
}
