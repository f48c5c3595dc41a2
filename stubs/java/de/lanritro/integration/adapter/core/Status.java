/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

/** The outcome of an operation, as the server reads it after the call. */
public class Status {
	public static final int OK = 1;
	public static final int ERROR = -1;
	public static final int TIMEOUT_EXCEEDED = 0;

	private int status = OK;

	public void setOk() {
		status = OK;
	}

	public void setError() {
		status = ERROR;
	}

	public void setTimeoutExceed() {
		status = TIMEOUT_EXCEEDED;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
