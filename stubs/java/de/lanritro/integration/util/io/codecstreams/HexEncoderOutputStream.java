/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;

/** Writes two lower-case hex digits for every byte written to it. */
public class HexEncoderOutputStream extends FilterOutputStream {

	public HexEncoderOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		byte[] part = new byte[len];
		System.arraycopy(b, off, part, 0, len);
		out.write(new String(Hex.encodeHex(part)).getBytes(StandardCharsets.US_ASCII));
	}
}
