package de.lanritro.integration.adapter.util.admanutils;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/**
 * Access to the documents in the parameter table of a Hashtable adapter.
 */
public class DocumentUtil {
	/** The key under which the input document stands in the parameter table. */
	public static final String INPUT = "input";

	private DocumentUtil() {
	}

	/**
	 * @return the input document, or null when the table holds none
	 */
	@SuppressWarnings("rawtypes")
	public static X4Document getInputDocument(Map params) {
		return (X4Document) params.get(INPUT);
	}
}
