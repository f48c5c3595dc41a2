package de.lanritro.integration.adapter.asciireader.reader.separator;

import java.util.Arrays;

/**
 * Tells whether the bytes read so far end with a separator. The separator is compared in the
 * bytes of the default charset.
 */
public class SeparatorTester {
	private final byte[] separator;
	/** The last bytes added, as many as the separator has. */
	private final byte[] last;
	private int count = 0;

	public SeparatorTester(String separator) {
		this.separator = separator.getBytes();
		this.last = new byte[this.separator.length];
	}

	/**
	 * @param b the byte read, as an int (the sign does not matter)
	 */
	public void add(int b) {
		System.arraycopy(last, 1, last, 0, last.length - 1);
		last[last.length - 1] = (byte) b;
		count++;
	}

	public boolean isMatch() {
		return count >= last.length && Arrays.equals(last, separator);
	}

	/**
	 * @return the length of the separator in bytes
	 */
	public int getLength() {
		return separator.length;
	}
}
