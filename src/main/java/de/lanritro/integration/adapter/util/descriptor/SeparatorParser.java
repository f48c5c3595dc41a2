package de.lanritro.integration.adapter.util.descriptor;

/**
 * Turns a separator as written in a descriptor into its characters.
 */
public class SeparatorParser {
	private SeparatorParser() {
	}

	/**
	 * Replaces the escapes \r, \n and \t by their characters; null gives "".
	 */
	public static String parse(String separator) {
		if (separator == null) {
			return "";
		}
		return separator.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t");
	}
}
