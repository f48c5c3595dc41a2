/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.server.license;

/** What the server does when an adapter runs without its licence. */
public enum Reaction {
	/** The violation is logged and the call goes on. */
	Log
}
