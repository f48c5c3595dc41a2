/*
 * Registered under key "DECODEhex": wraps the target stream in a HexDecoderOutputStream before
 * bytes reach it.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.HexDecoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class HexDecoderFactory implements OutputStreamFactory {

    public HexDecoderFactory() {}
    
    
    @Override
    public OutputStream create(OutputStream os) throws IOException {
    	return new HexDecoderOutputStream(os);
    }
}
