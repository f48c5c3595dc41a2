/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

/** An adapter that keeps the status handed to init and has no configuration unless it says so. */
public abstract class BaseAdapter implements Adapter {
	private Status status;

	@Override
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public Object getConfigurationBean() {
		return null;
	}

	@Override
	public void cleanup() throws AdapterException {
	}
}
