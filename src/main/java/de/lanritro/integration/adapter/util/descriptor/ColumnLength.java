package de.lanritro.integration.adapter.util.descriptor;

/**
 * The length of a column as written in a descriptor: "8", or "4.2" for four digits before the
 * implied decimal point (the sign's place included for signed types) and two after it.
 */
public class ColumnLength {
	private final int length;
	private final int afterDotLength;

	public ColumnLength(String length) {
		int dot = length.indexOf('.');
		if (dot < 0) {
			this.length = Integer.parseInt(length.trim());
			this.afterDotLength = 0;
		} else {
			this.length = Integer.parseInt(length.substring(0, dot).trim());
			this.afterDotLength = Integer.parseInt(length.substring(dot + 1).trim());
		}
	}

	/**
	 * @return the places before the implied decimal point, the sign's place included
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return the places after the implied decimal point
	 */
	public int getAfterDotLength() {
		return afterDotLength;
	}

	/**
	 * @return the width of the column in the data: both together
	 */
	public int getTotalLength() {
		return length + afterDotLength;
	}
}
