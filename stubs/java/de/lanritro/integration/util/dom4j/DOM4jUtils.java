/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.dom4j;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/** dom4j helpers. */
public final class DOM4jUtils {
	private DOM4jUtils() {
	}

	public static Document createDocumentWithRootElement(String rootName) {
		Document document = DocumentHelper.createDocument();
		document.addElement(rootName);
		return document;
	}
}
