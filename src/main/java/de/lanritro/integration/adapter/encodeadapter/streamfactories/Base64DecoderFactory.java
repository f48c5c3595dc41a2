/*
 * Registered under key "DECODEbase64": wraps the target stream in a Base64DecoderOutputStream,
 * passing true as its second argument.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.Base64DecoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class Base64DecoderFactory implements OutputStreamFactory {

    public Base64DecoderFactory() {}
    
    
    @Override
    public OutputStream create(OutputStream os) throws IOException {
		return new Base64DecoderOutputStream(os, true);
    }

}
