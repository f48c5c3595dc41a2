/*
 * Formats a fixed-point number column. The bytes are decoded with the platform default charset and
 * trimmed. The text is then fitted to the column's total length, split after the pre-dot digits,
 * and joined again as integer part, dot and decimal part. A null buffer counts as empty.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Length;

public class NumberTypeHandler implements TypeHandler {
	private final Entity entity;

	NumberTypeHandler(Entity entity) {
		this.entity = entity;
	}

	@Override
	public char[] toOutputFormat(byte[] buff) throws ASCIIReaderException {
		byte[] buf = buff;
		if (buf == null) {
			buf = new byte[0];
		}
		return toFormatedString(new String(buf), entity.getLength()).trim()
				.toCharArray();
	}

	private static String toFormatedString(String s, Length colLength) {
		String str = s;
		if (str == null) {
			str = "";
		}
		str = str.trim();

		// If the text is too long, only the rightmost digits are kept: with total length 5,
		// "123456" becomes "23456".
		if (str.length() > colLength.getTotalLength()) {
			// if numeric is so long cutted the last @totalLength chars
			str = str.substring(
					str.length() - colLength.getTotalLength());
		} else {
			str = addZerosBeforeTheNumber(str, colLength.getTotalLength());
		}

		// With total 5 and pre-dot 3, "1234" is padded to "01234", which splits into "012" and
		// "34" and yields "12.34". Parsing the integer part as a long drops its leading zeros.
		final String intPartStr = str.substring(0, colLength.getPreDotLength()), decPartStr = str
				.substring(colLength.getPreDotLength());
		long lPart = (intPartStr.trim().length() > 0 ? Long
				.parseLong(intPartStr) : 0);

		return lPart + (decPartStr.trim().length() > 0 ? "." + decPartStr : "");
	}

	private static String addZerosBeforeTheNumber(String intPart, int length) {
		String intVal = intPart;
		int limit = length - intVal.length();
		for (int i = 0; i < limit; i++) {
			intVal = "0" + intVal;
		}
		return intVal;
	}

}
