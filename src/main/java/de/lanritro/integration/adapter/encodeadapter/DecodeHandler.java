package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends the text of the parsed XML (the content element BinaryToXMLEncodeCommand writes) through
 * the codec chain built from params into out, so xml2bin undoes bin2xml.
 */
public class DecodeHandler extends DefaultHandler {

	private final OutputStream out;
	@SuppressWarnings("rawtypes")
	private final Map params;
	private OutputStream os;

	@SuppressWarnings("rawtypes")
	public DecodeHandler(OutputStream out, Map params) {
		this.out = out;
		this.params = params;
	}

	@Override
	public void startDocument() throws SAXException {
		try {
			os = OutputStreamBuilder.build(params, out);
		} catch (EncodeAdapterException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * The text goes back to bytes with the platform default charset, as BinaryToXMLEncodeCommand
	 * made it from them.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			os.write(new String(ch, start, length).getBytes());
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Closing finishes every stage of the chain, so out is complete only after this.
	 */
	@Override
	public void endDocument() throws SAXException {
		try {
			os.close();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
