/*
 * Runs a binary document through the OutputStreamBuilder chain and wraps the transformed bytes as
 * the text of a single content element in a new XML document.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BinaryToXMLEncodeCommand implements EncodeCommand {

	@SuppressWarnings("rawtypes")
	@Override
	public X4Document execute(X4Document input, Hashtable params) throws IOException, EncodeAdapterException, SAXException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The XML result collects in out, while the transformed bytes collect separately in baos.
        XMLWriter txtConsumer = new XMLWriter(out);

        // Ergebnis in das XML Dokument schreiben.
        txtConsumer.startDocument();
		txtConsumer.startElement("", "content", "content", new AttributesImpl());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream os = OutputStreamBuilder.build(params, baos);
		InputStream is = new ByteArrayInputStream(input.getAsByteArray());
		
	    int l = 0;
		byte[] buff = new byte[4096];
		while ((l=is.read(buff)) != -1) {
			os.write(buff, 0, l);
		}
		is.close();
		// Closing the chain flushes all layers into baos before it is read below.
		os.close();
		
		// The bytes become a String with the platform default charset and then pass through
		// XML10Support.filterToValidXmlString before being written as character data.
		char ch[] = XML10Support.filterToValidXmlString(new String(baos.toByteArray())).toCharArray();
		txtConsumer.characters(ch, 0, ch.length);

		txtConsumer.endElement("", "content", "content");
        txtConsumer.endDocument();

		// Only out, holding the finished XML, forms the result; baos is just the intermediate
		// buffer.
		return X4DocumentFactory.createX4Document(out.toByteArray(), "UTF-8", "text/xml");
	}

	
}
