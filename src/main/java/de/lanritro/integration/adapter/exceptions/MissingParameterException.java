package de.lanritro.integration.adapter.exceptions;

/**
 * Thrown when an adapter call lacks a parameter it needs.
 */
public class MissingParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingParameterException(String parameterName) {
		super("Missing parameter: " + parameterName);
	}
}
