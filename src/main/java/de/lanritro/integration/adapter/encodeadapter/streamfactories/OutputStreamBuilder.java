/*
 * Turns the InEncoding, InCompress, OutCompress and OutEncoding options into one stacked
 * OutputStream over a target stream, taking each layer from FactoryRegistry.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.OutputStream;
import java.util.Map;

public class OutputStreamBuilder {

    /**
     * The current outermost layer; each build step wraps it and replaces it.
     */
    private OutputStream out;

    
	private OutputStreamBuilder() {
	}
	
	
	@SuppressWarnings("rawtypes")
	public static OutputStream build(Map params, OutputStream os) throws EncodeAdapterException {
		String inEncoding = getValue(params, "InEncoding");
		String outEncoding = getValue(params, "OutEncoding");
		String inZip = getValue(params, "InCompress");
		String outZip = getValue(params, "OutCompress");
		
		OutputStreamBuilder builder = new OutputStreamBuilder();
		builder.setOutputStream(os);
		
		// An empty or missing option adds no layer; an unknown encoding name makes FactoryRegistry
		// throw.
		if (outEncoding.length()>0)
			builder.buildEncodeStream(outEncoding);
		if (outZip.equalsIgnoreCase("true"))
			builder.buildEncodeStream("zip");			
		if (inZip.equalsIgnoreCase("true"))
			builder.buildDecodeStream("zip");	
		if (inEncoding.length()>0)
			builder.buildDecodeStream(inEncoding);
		
		return builder.getOutputStream();
	}

	@SuppressWarnings("rawtypes")
	private static String getValue(Map params, String key) {
		Object obj = params.get(key);
		if (obj == null)
			return "";
		else
			return (String)obj;
	}
	
	private void setOutputStream(OutputStream os) {
		this.out = os;
	}
	
	private OutputStream getOutputStream() {
		return out;
	}
	
	
	private OutputStream buildDecodeStream(String encoding) throws EncodeAdapterException {
		out = FactoryRegistry.getInstance().createDecoderOutputStream(encoding, out);
		return out;
	}
	
	private OutputStream buildEncodeStream(String encoding) throws EncodeAdapterException {
		out = FactoryRegistry.getInstance().createEncoderOutputStream(encoding, out);
		return out;
	}
	
}
