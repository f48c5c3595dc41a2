/*
 * Registered under key "ENCODEbase64": wraps the target stream in a Base64EncoderOutputStream,
 * passing true as its second argument.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import de.lanritro.integration.util.io.codecstreams.Base64EncoderOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class Base64EncoderFactory implements OutputStreamFactory {

    public Base64EncoderFactory() {}
    
    
    @Override
    public OutputStream create(OutputStream os) throws IOException {
    	return new Base64EncoderOutputStream(os, true);
    }

}
