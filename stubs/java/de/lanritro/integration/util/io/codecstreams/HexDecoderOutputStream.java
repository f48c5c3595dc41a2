/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one byte for every two hex digits written to it; white space between digits is skipped.
 * Close fails on a digit left without its pair.
 */
public class HexDecoderOutputStream extends FilterOutputStream {
	/** The high digit of the byte being read, or -1 when none is pending. */
	private int high = -1;

	public HexDecoderOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		char c = (char) (b & 0xFF);
		if (Character.isWhitespace(c)) {
			return;
		}
		int digit = Character.digit(c, 16);
		if (digit < 0) {
			throw new IOException("Illegal hexadecimal character " + c);
		}
		if (high < 0) {
			high = digit;
		} else {
			out.write((high << 4) | digit);
			high = -1;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			if (high >= 0) {
				throw new IOException("Odd number of hexadecimal digits");
			}
		} finally {
			super.close();
		}
	}
}
