/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util;

/** Shared empty arrays. */
public final class EmptyArrays {
	public static final String[] STRING_ARRAY = new String[0];

	private EmptyArrays() {
	}
}
