package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

/**
 * Turns the raw bytes of one column into the characters written out for it.
 */
public interface TypeHandler {
	/**
	 * converts a array of bytes to the intended output format. may be cast the
	 * input string to number of replace characters, fill with zeros or other.
	 */
	char[] toOutputFormat(byte[] buff) throws ASCIIReaderException;
}
