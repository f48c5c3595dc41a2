/*
 * Eager singleton that maps codec keys to stream factories. A key is an ENCODE or DECODE prefix
 * joined to an encoding name, such as "DECODEhex". Both public methods resolve the key, let the
 * factory wrap the given stream, and report failures as EncodeAdapterException.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

public class FactoryRegistry {

	/**
	 * Keys are case-sensitive, so "Base64" finds no entry and raises the undefined-encoding error.
	 */
	private final Map<String, OutputStreamFactory> store = new Hashtable<String, OutputStreamFactory>();
	private static FactoryRegistry instance = new FactoryRegistry();
	
	private static final String ENCODE_PREFIX = "ENCODE";
	private static final String DECODE_PREFIX = "DECODE";
	
	/**
	 * Only hex, base64 and zip are registered here, each in both directions.
	 */
	private FactoryRegistry() {
		store.put(ENCODE_PREFIX + "hex", new HexEncoderFactory());
		store.put(ENCODE_PREFIX + "base64", new Base64EncoderFactory());
		store.put(DECODE_PREFIX + "hex", new HexDecoderFactory());
		store.put(DECODE_PREFIX + "base64", new Base64DecoderFactory());
		store.put(ENCODE_PREFIX + "zip", new GZIPCompressorFactory());
		store.put(DECODE_PREFIX + "zip", new GZIPDecompressorFactory());
	}

	public static FactoryRegistry getInstance() {
		return instance;
	}
	
	
    public OutputStream createDecoderOutputStream(String encoding, OutputStream os) throws EncodeAdapterException {
    	try {
    		return getOutputStreamFactory(DECODE_PREFIX + encoding).create(os);
    	} catch (IOException ioex) {
    		// The IOException's class name and message are kept as text in the new exception.
    		throw new EncodeAdapterException(ioex.getClass().toString() + " : " + ioex.getMessage());
    	}
    }
	

    public OutputStream createEncoderOutputStream(String encoding, OutputStream os) throws EncodeAdapterException {
    	try {
    		return getOutputStreamFactory(ENCODE_PREFIX + encoding).create(os);
    	} catch (IOException ioex) {
    		throw new EncodeAdapterException(ioex.getClass().toString() + " : " + ioex.getMessage());
    	}
    }
	
	
	private OutputStreamFactory getOutputStreamFactory(String id) throws EncodeAdapterException {
		OutputStreamFactory osf = store.get(id);
		if (osf == null) {
			throw new EncodeAdapterException("Undefined encoding method (" + id + ").");
		}
		return osf;
	}
}
