/*
 * Contract shared by the encode commands: take an input document plus a Hashtable of string
 * options and return the transformed document.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.util.Hashtable;

import org.xml.sax.SAXException;

public interface EncodeCommand {

	@SuppressWarnings("rawtypes")
	public X4Document execute(X4Document input, Hashtable params) throws IOException, EncodeAdapterException, SAXException;
	
}
