/*
 * Checked error raised when the codec streams for an encode command cannot be built.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

public class EncodeAdapterException extends Exception {

	private static final long serialVersionUID = 1372807213898629914L;

	public EncodeAdapterException(String s) {
		super(s);
	}
	
}
