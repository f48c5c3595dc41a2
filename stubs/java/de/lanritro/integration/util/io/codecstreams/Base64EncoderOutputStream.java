/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64OutputStream;

/** Writes the Base64 form of what is written to it; close writes the last group and closes the target. */
public class Base64EncoderOutputStream extends Base64OutputStream {

	/**
	 * @param chunked whether the output is broken into lines of 76 characters, ended by CRLF
	 */
	public Base64EncoderOutputStream(OutputStream out, boolean chunked) {
		super(out, true, chunked ? Base64.MIME_CHUNK_SIZE : 0, new byte[] {'\r', '\n'});
	}
}
