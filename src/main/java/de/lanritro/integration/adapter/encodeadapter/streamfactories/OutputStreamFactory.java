/*
 * Creates one codec layer that wraps a given stream, transforming the bytes written to it before
 * they reach that stream.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamFactory {
	
	public OutputStream create(OutputStream os) throws IOException;
	
}
