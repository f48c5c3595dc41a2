package de.lanritro.integration.adapter.util.meta.api;

/**
 * The identifier of an entity: where the record identifier stands and how long it is (on the
 * descriptor), and the identifier string itself (on a record or column).
 */
public class Identifier {
	private final int position;
	private final int length;
	private final String identifierString;

	public Identifier(int position, int length, String identifierString) {
		this.position = position;
		this.length = length;
		this.identifierString = identifierString;
	}

	public int getPosition() {
		return position;
	}

	public int getLength() {
		return length;
	}

	public String getIdentifierString() {
		return identifierString;
	}
}
