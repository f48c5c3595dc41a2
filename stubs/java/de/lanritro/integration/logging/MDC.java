/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.logging;

/** The label of the action that is running, as the server sets it. */
public final class MDC {
	private static final ThreadLocal<String> ACTION_LABEL = new ThreadLocal<>();

	private MDC() {
	}

	public static String getActionLabel() {
		return ACTION_LABEL.get();
	}

	public static void setActionLabel(String label) {
		ACTION_LABEL.set(label);
	}
}
