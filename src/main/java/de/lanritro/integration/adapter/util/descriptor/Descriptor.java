package de.lanritro.integration.adapter.util.descriptor;

import java.util.ArrayList;

/**
 * The root of a descriptor file: its records and columns, and where the record identifier stands
 * in each record of the data.
 */
public class Descriptor extends Item implements Cloneable {
	private int identifierPos = -1;
	private int identifierLength = -1;

	public Descriptor(String name) {
		super(name);
	}

	/**
	 * @return the position of the record identifier within a record, or -1 when not set
	 */
	public int getIdentifierPos() {
		return identifierPos;
	}

	public void setIdentifierPos(String identifierPos) {
		this.identifierPos = Integer.parseInt(identifierPos.trim());
	}

	/**
	 * @return the length of the record identifier, or -1 when not set
	 */
	public int getIdentifierLength() {
		return identifierLength;
	}

	public void setIdentifierLength(String identifierLength) {
		this.identifierLength = Integer.parseInt(identifierLength.trim());
	}

	public static boolean isRecord(Object item) {
		return item instanceof Record;
	}

	public static boolean isColumn(Object item) {
		return item instanceof Column;
	}

	/**
	 * A copy with its own list of children (the records and columns themselves are shared), so that
	 * adding items to the copy leaves this descriptor unchanged.
	 */
	@Override
	public Object clone() {
		try {
			Descriptor copy = (Descriptor) super.clone();
			copy.items = new ArrayList<Object>(items);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
