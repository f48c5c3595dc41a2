/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

/** The kind of value an adapter parameter takes. */
public enum AdapterParameterDataType {
	STRING, INTEGER, BOOLEAN, ARRAY
}
