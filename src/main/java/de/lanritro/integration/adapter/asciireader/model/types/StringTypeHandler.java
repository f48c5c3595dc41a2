/*
 * Decodes the column bytes with the platform default charset and trims surrounding whitespace. A
 * null buffer gives an empty result, and the entity passed in is ignored.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.util.meta.api.Entity;

public class StringTypeHandler implements TypeHandler {
	StringTypeHandler(Entity entity) {
		// nothing to do.
	}

	@Override
	public char[] toOutputFormat(byte[] buff) throws ASCIIReaderException {
		byte[] buf = buff;
		if (buf == null) {
			buf = new byte[0];
		}
		return new String(buf).trim().toCharArray();
	}

}
