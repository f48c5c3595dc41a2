/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Locale;

/** MIME type and encoding name helpers. */
public final class MimeTypeUtils {
	private MimeTypeUtils() {
	}

	/** Whether the type is text/xml or application/xml, ignoring case and parameters. */
	public static boolean isXML(String mimeType) {
		if (mimeType == null) {
			return false;
		}
		String type = mimeType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
		return type.equals("text/xml") || type.equals("application/xml");
	}

	/** The IANA name of an encoding (UTF8 gives UTF-8); a name Java does not know is given back as it is. */
	public static String getIANAEncodingName(String name) {
		if (name == null) {
			return null;
		}
		try {
			return Charset.isSupported(name) ? Charset.forName(name).name() : name;
		} catch (IllegalCharsetNameException e) {
			return name;
		}
	}
}
