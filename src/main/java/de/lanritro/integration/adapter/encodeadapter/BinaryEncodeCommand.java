/*
 * Re-encodes a binary document by pushing its bytes through the stream chain that
 * OutputStreamBuilder assembles from params, then wraps the collected bytes in a new document
 * whose MIME type follows the output options.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

public class BinaryEncodeCommand implements EncodeCommand {

	@SuppressWarnings("rawtypes")
	@Override
	public X4Document execute(X4Document input, Hashtable params) throws IOException, EncodeAdapterException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The returned stream is the outermost layer of the chain; everything written to it ends
		// up in out.
		OutputStream os = OutputStreamBuilder.build(params, out);
		InputStream is = new ByteArrayInputStream(input.getAsByteArray());
	    int l = 0;

		byte[] buff = new byte[4096];
		while ((l=is.read(buff)) != -1) {
			os.write(buff, 0, l);
		}
		// Closing flushes every layer, for example the gzip trailer or the last Base64 group,
		// before out is read.
		os.close();

		return X4DocumentFactory.createX4Document(out.toByteArray(), "ASCII", getMimeType(params));
	}

	
    /**
     * OutCompress=true wins over OutEncoding, so compressed then Base64-encoded output is labelled
     * application/octet-stream.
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
     * The comparison is case-insensitive on toString, so "TRUE" matches "true"; a missing key
     * gives false.
     */
    private boolean isParameterSet(Object value, String expValue) {
    	if (value == null)
    		return false;
    	else if (value.toString().equalsIgnoreCase(expValue))
    		return true;
    	return false;
    }
    	

}
