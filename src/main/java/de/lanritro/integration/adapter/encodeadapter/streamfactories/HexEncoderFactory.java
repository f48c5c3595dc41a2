/*
 * Registered under key "ENCODEhex": wraps the target stream in a HexEncoderOutputStream before
 * bytes reach it.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.HexEncoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class HexEncoderFactory implements OutputStreamFactory {

    public HexEncoderFactory() {}
    
    
	@Override
	public OutputStream create(OutputStream os) throws IOException {
		return new HexEncoderOutputStream(os);
	}

}
