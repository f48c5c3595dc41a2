/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

import de.lanritro.x4.server.project.ProjectExplorer;

/**
 * An adapter the server creates, initialises, configures through its configuration bean and then
 * calls operation by operation.
 */
public interface Adapter {

	default void init(Status status, long adapterId) throws AdapterException {
	}

	/** The form the server calls; adapters that do not read the project implement the shorter one. */
	default void init(Status status, long adapterId, ProjectExplorer projectExplorer) throws AdapterException {
		init(status, adapterId);
	}

	Object getConfigurationBean();

	void cleanup() throws AdapterException;
}
