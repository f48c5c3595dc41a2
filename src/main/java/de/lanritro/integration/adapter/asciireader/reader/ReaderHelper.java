/*
 * Skips the bytes taken by an entity's prefix, its suffix and the parent's separator. The bytes
 * are read and discarded without being compared to the expected text.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.InputStream;

public class ReaderHelper {

	public static void readSuffix(Entity entity, InputStream is)
			throws IOException {
		// suffix
		if (isValidString(entity.getSuffix())) {
			// The byte count is the trimmed length in characters: the suffix " ;" skips 1 byte.
			readFromStream(new byte[entity.getSuffix().trim().length()], is);
		}
	}

	public static void readPrefix(Entity entity, InputStream is)
			throws IOException {
		// read prefix if exists
		if (isValidString(entity.getPrefix())) {
			readFromStream(new byte[entity.getPrefix().trim().length()], is);
		}
	}

	public static void readSeparator(Entity entity, InputStream is)
			throws IOException {
		// read separator if exists
		final String separator = entity.getParent().getSeparator();
		if (separator != null && separator.trim().length() > 0) {
			// The separator is counted in encoded bytes and untrimmed, so "; " skips 2 bytes.
			final byte[] buff = new byte[separator.getBytes().length];
			is.read(buff);
		}
	}

	static boolean isValidString(String s) {
		return s != null && s.trim().length() > 0;
	}

	static int readFromStream(byte[] buff, InputStream is) throws IOException {
		return is.read(buff);
	}
}
