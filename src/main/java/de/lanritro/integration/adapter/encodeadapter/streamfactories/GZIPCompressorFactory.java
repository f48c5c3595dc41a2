/*
 * Registered under key "ENCODEzip": wraps the target stream in a GZIPOutputStream, which
 * compresses written bytes.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPCompressorFactory implements OutputStreamFactory {

    public GZIPCompressorFactory() {}
    
    
	@Override
	public OutputStream create(OutputStream os) throws IOException {
 		return new GZIPOutputStream(os);
	}

}
