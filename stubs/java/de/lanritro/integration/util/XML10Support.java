/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util;

/** The character rules of XML 1.0 (fifth edition) and of namespace names (NCName). */
public final class XML10Support {
	/** Stands in the place of a character XML 1.0 does not allow. */
	private static final char REPLACEMENT = '\uFFFD';

	private XML10Support() {
	}

	private static boolean isValidXmlChar(int c) {
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
				|| (c >= 0x10000 && c <= 0x10FFFF);
	}

	/** Replaces every character XML 1.0 does not allow, a lone surrogate among them; null stays null. */
	public static String filterToValidXmlString(String s) {
		return s == null ? null : new String(filterToValidXmlChars(s.toCharArray()));
	}

	/** As filterToValidXmlString, into a new array of the same length. */
	public static char[] filterToValidXmlChars(char[] chars) {
		char[] result = chars.clone();
		for (int i = 0; i < result.length; i++) {
			char c = result[i];
			if (Character.isHighSurrogate(c) && i + 1 < result.length && Character.isLowSurrogate(result[i + 1])) {
				i++;
			} else if (Character.isSurrogate(c) || !isValidXmlChar(c)) {
				result[i] = REPLACEMENT;
			}
		}
		return result;
	}

	/** Whether the name may stand as an element name without a namespace prefix. */
	public static boolean isNcName(String name) {
		if (name == null || name.isEmpty() || !isValidNameStartChar(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			if (!isValidNcNameChar(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Whether the character may begin an NCName (a name start character other than ':'). */
	public static boolean isValidNameStartChar(char c) {
		return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z') || (c >= 0xC0 && c <= 0xD6)
				|| (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D)
				|| (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D) || (c >= 0x2070 && c <= 0x218F)
				|| (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF)
				|| (c >= 0xFDF0 && c <= 0xFFFD);
	}

	/** Whether the character may stand inside an NCName. */
	public static boolean isValidNcNameChar(char c) {
		return isValidNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
				|| (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
	}
}
