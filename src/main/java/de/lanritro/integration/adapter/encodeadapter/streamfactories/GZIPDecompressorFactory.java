/*
 * Registered under key "DECODEzip": wraps the target stream in a GZIPDecompressOutputStream before
 * bytes reach it.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.GZIPDecompressOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class GZIPDecompressorFactory implements OutputStreamFactory {

    public GZIPDecompressorFactory() {}
    
    
	@Override
	public OutputStream create(OutputStream os) throws IOException {
		return new GZIPDecompressOutputStream(os);
	}

}
