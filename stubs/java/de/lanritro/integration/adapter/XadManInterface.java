/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.util.Hashtable;

/**
 * The server's older adapter form: one execute call with a table of string parameters and the input
 * document under "input".
 */
public interface XadManInterface {
	@SuppressWarnings("rawtypes")
	X4Document execute(Hashtable params);

	int getStatus();

	boolean Activate();

	boolean Passivate();

	void init(ProjectExplorer projectExplorer);
}
