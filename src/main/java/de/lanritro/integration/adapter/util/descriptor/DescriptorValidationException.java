package de.lanritro.integration.adapter.util.descriptor;

/**
 * Thrown when data do not fit their descriptor.
 */
public class DescriptorValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DescriptorValidationException(String message) {
		super(message);
	}
}
