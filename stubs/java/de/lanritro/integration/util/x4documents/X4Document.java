/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A document the server passes between actions: bytes, text or a dom4j document, with the name of
 * its character encoding (null when it has none) and its MIME type.
 */
public class X4Document {
	private final byte[] bytes;
	private final String text;
	private final Document document;
	private final String encoding;
	private final String mimeType;

	X4Document(byte[] bytes, String text, Document document, String encoding, String mimeType) {
		this.bytes = bytes;
		this.text = text;
		this.document = document;
		this.encoding = encoding;
		this.mimeType = mimeType;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	private Charset charset() {
		return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
	}

	/** The bytes; text is encoded and a dom4j document written in the document's encoding. */
	public byte[] getAsByteArray() {
		if (bytes != null) {
			return bytes;
		}
		if (text != null) {
			return text.getBytes(charset());
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputFormat format = new OutputFormat();
			format.setEncoding(charset().name());
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The text; bytes are decoded with the document's encoding, the platform default where it has none. */
	public String getAsString() {
		if (text != null) {
			return text;
		}
		return new String(getAsByteArray(), charset());
	}

	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(getAsByteArray());
	}

	/** The content parsed as XML (the dom4j document itself where it holds one). */
	public Document getAsDocument() throws DocumentException {
		if (document != null) {
			return document;
		}
		return new SAXReader().read(inputSource());
	}

	/** Parses the content as XML, namespace-aware, into the handler. */
	public void parseWithHandler(ContentHandler handler) throws SAXException, IOException {
		XMLReader reader = X4XMLReaderFactory.createXMLReader();
		reader.setContentHandler(handler);
		reader.parse(inputSource());
	}

	private InputSource inputSource() {
		if (text != null) {
			return new InputSource(new StringReader(text));
		}
		InputSource source = new InputSource(getAsInputStream());
		if (bytes != null && encoding != null) {
			source.setEncoding(encoding);
		}
		return source;
	}
}
