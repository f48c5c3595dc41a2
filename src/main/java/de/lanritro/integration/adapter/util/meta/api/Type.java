package de.lanritro.integration.adapter.util.meta.api;

/**
 * The type of a column: "string" or "number".
 */
public class Type {
	private final String typeName;

	public Type(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isNumber() {
		return "number".equals(typeName);
	}

	public boolean isString() {
		return "string".equals(typeName);
	}
}
