/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/** Collects the GZIP data written to it; close writes it decompressed to the target and closes that. */
public class GZIPDecompressOutputStream extends FilterOutputStream {
	private final ByteArrayOutputStream compressed = new ByteArrayOutputStream();

	public GZIPDecompressOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) {
		compressed.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		compressed.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed.toByteArray()))) {
			in.transferTo(out);
		} finally {
			super.close();
		}
	}
}
