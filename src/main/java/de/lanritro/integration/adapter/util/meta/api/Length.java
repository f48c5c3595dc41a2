package de.lanritro.integration.adapter.util.meta.api;

/**
 * A length as written in a descriptor: "5", or "7.2" for seven places before the implied decimal
 * point and two after it (nine in all). "-1" stands for no fixed length.
 */
public class Length {
	private final int preDotLength;
	private final int postDotLength;

	public Length(String length) {
		int dot = length.indexOf('.');
		if (dot < 0) {
			preDotLength = Integer.parseInt(length.trim());
			postDotLength = 0;
		} else {
			preDotLength = Integer.parseInt(length.substring(0, dot).trim());
			postDotLength = Integer.parseInt(length.substring(dot + 1).trim());
		}
	}

	public int getTotalLength() {
		return preDotLength + postDotLength;
	}

	public int getPreDotLength() {
		return preDotLength;
	}

	public int getPostDotLength() {
		return postDotLength;
	}
}
