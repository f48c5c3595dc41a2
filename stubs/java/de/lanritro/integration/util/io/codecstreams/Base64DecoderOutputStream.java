/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.OutputStream;

import org.apache.commons.codec.CodecPolicy;
import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Writes the bytes that the Base64 text written to it stands for; line breaks and other characters
 * outside the alphabet are skipped. Close decodes the last group and closes the target.
 */
public class Base64DecoderOutputStream extends Base64OutputStream {

	/**
	 * @param lenient whether a last group with stray bits is decoded as far as it goes, rather than
	 *        rejected
	 */
	public Base64DecoderOutputStream(OutputStream out, boolean lenient) {
		super(out, false, 0, new byte[] {'\r', '\n'}, lenient ? CodecPolicy.LENIENT : CodecPolicy.STRICT);
	}
}
