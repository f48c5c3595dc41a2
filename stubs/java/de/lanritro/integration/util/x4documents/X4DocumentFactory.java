/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.x4documents;

import org.dom4j.Document;

/** Creates documents. */
public final class X4DocumentFactory {
	private X4DocumentFactory() {
	}

	public static X4Document createX4Document(String text, String encoding, String mimeType) {
		return new X4Document(null, text, null, encoding, mimeType);
	}

	public static X4Document createX4Document(byte[] bytes, String encoding, String mimeType) {
		return new X4Document(bytes, null, null, encoding, mimeType);
	}

	public static X4Document createX4Document(Document document, String encoding, String mimeType) {
		return new X4Document(null, null, document, encoding, mimeType);
	}

	/** A dom4j document in its own XML encoding (UTF-8 where it names none), as text/xml. */
	public static X4Document createX4Document(Document document) {
		String encoding = document.getXMLEncoding() == null ? "UTF-8" : document.getXMLEncoding();
		return createX4Document(document, encoding, "text/xml");
	}
}
