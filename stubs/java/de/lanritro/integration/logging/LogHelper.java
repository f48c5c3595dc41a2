/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logs failures the way the server logs them. */
public final class LogHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(LogHelper.class);

	private LogHelper() {
	}

	public static void generalError(Throwable t) {
		LOGGER.error(String.valueOf(t), t);
	}
}
