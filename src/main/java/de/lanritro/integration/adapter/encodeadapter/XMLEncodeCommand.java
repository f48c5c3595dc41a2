/*
 * Parses an XML input document with SAX and lets a DecodeHandler, given the output buffer and
 * params, write the result bytes, which are wrapped with a MIME type chosen from the output
 * options.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLEncodeCommand implements EncodeCommand {

	@SuppressWarnings("rawtypes")
	@Override
	public X4Document execute(X4Document input, Hashtable params) throws EncodeAdapterException, SAXException, IOException {
		XMLReader parser = X4XMLReaderFactory.createXMLReader();
		
        ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Whatever the handler writes to out during parsing becomes the result bytes.
		DecodeHandler handler = new DecodeHandler(out, params);
		
		parser.setContentHandler(handler);
		// parse runs synchronously, so out is complete once it returns.
		parser.parse(new InputSource(input.getAsInputStream()));
		
		return X4DocumentFactory.createX4Document(out.toByteArray(), "ASCII", getMimeType(params));
	}

	
    /**
     * Same precedence as in BinaryEncodeCommand: OutCompress=true gives application/octet-stream,
     * and hex or base64 output alone gives text/plain.
     */
    @SuppressWarnings("rawtypes")
	private String getMimeType(Map params) {

    	if (isParameterSet(params.get("OutCompress"), "true"))
    		return "application/octet-stream";
    	else if (isParameterSet(params.get("OutEncoding"), "hex"))
    		return "text/plain";
    	else if (isParameterSet(params.get("OutEncoding"), "base64"))
    		return "text/plain";
    	else
    		return "application/octet-stream";    	
    		
    }
    
    
    /**
     * A null value gives false; any other value is matched case-insensitively through toString.
     */
    private boolean isParameterSet(Object value, String expValue) {
    	if (value == null)
    		return false;
    	else if (value.toString().equalsIgnoreCase(expValue))
    		return true;
    	return false;
    }
    	

}
