/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.context.api.EngineContext;

/** An older adapter that also gets the process context before execute. */
public interface Adapter extends XadManInterface {
	void setProcessContext(EngineContext ctx);
}
