package de.lanritro.integration.adapter.util.descriptor;

/**
 * A column of a record: a field of fixed length in the data.
 */
public class Column {
	private final String name;
	private final String type;
	private final ColumnLength length;
	private final boolean binaryColumn;
	private final int occurs;
	private final String recordMultiplicated;
	private final String regex;
	private final boolean mandatory;
	private final String defaultValue;
	private final String prefix;
	private final String suffix;
	private final String separator;

	/**
	 * @param length the length, or null when not set
	 * @param occurs the count, or -1 when not set
	 * @param recordMultiplicated the id of the record whose count the column holds, or null
	 */
	public Column(String name, String type, ColumnLength length, boolean binaryColumn, int occurs,
			String recordMultiplicated, String regex, boolean mandatory, String defaultValue, String prefix,
			String suffix, String separator) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.binaryColumn = binaryColumn;
		this.occurs = occurs;
		this.recordMultiplicated = recordMultiplicated;
		this.regex = regex;
		this.mandatory = mandatory;
		this.defaultValue = defaultValue;
		this.prefix = prefix;
		this.suffix = suffix;
		this.separator = separator;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return "String", "Numeric", "SignedNumeric" or "SignedNumericWithForcedSign"
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the length, or null when not set
	 */
	public ColumnLength getLength() {
		return length;
	}

	public boolean isLengthSet() {
		return length != null;
	}

	/**
	 * @return whether the column holds raw bytes, shown as Base64 in the XML
	 */
	public boolean isBinaryColumn() {
		return binaryColumn;
	}

	public boolean isOccursSet() {
		return occurs != -1;
	}

	public int getOccurs() {
		return occurs;
	}

	/**
	 * @return whether the column holds the count of a record
	 */
	public boolean isRecordMultiplicator() {
		return recordMultiplicated != null;
	}

	/**
	 * @return the id of the record whose count the column holds
	 */
	public String getRecordMultiplicated() {
		return recordMultiplicated;
	}

	/**
	 * @return the regular expression a value must match, "" when not set
	 */
	public String getRegex() {
		return regex;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * @return the value of a mandatory column left empty, "" when not set
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @return the text written before the value, "" when not set
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the text written after the value, "" when not set
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @return the separator written after the column as it stands in the descriptor, or null when not
	 *         set
	 */
	public String getSeparator() {
		return separator;
	}

	@Override
	public String toString() {
		return name;
	}
}
