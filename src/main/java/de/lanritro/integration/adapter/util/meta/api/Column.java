package de.lanritro.integration.adapter.util.meta.api;

/**
 * A column: one value of a record.
 */
public interface Column extends Entity {
	Type getType();

	/**
	 * @return the value written when the column is missing, "" when not set
	 */
	String getDefaultValue();

	/**
	 * @return the regular expression the whole value must match, "" when not set
	 */
	String getRegexp();
}
