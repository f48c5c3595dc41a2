package de.lanritro.integration.adapter.util.meta.api;

import de.lanritro.integration.adapter.util.descriptor.ColumnLength;

/**
 * A length as written in a descriptor, read as a copybook column length is: "5", or "7.2" for
 * seven places before the implied decimal point and two after it (nine in all). "-1" stands for
 * no fixed length.
 */
public class Length extends ColumnLength {

	public Length(String length) {
		super(length);
	}

	public int getPreDotLength() {
		return getLength();
	}

	public int getPostDotLength() {
		return getAfterDotLength();
	}
}
