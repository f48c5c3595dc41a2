package de.lanritro.integration.adapter.util.descriptor;

/**
 * A record of a descriptor: a group of columns and nested records.
 */
public class Record extends Item {
	private final String id;
	private final String identifier;
	private final boolean mandatory;
	private final int occurs;
	private final boolean multiple;
	private final String prefix;
	private final String suffix;
	private final String recordSeparator;
	private final boolean recordOnFirstLevel;

	/**
	 * @param occurs the count, or -1 when not set
	 * @param recordOnFirstLevel whether the record is a direct child of the descriptor
	 */
	public Record(String id, String name, String identifier, boolean mandatory, int occurs, boolean multiple,
			String prefix, String suffix, String recordSeparator, boolean recordOnFirstLevel) {
		super(name);
		this.id = id;
		this.identifier = identifier;
		this.mandatory = mandatory;
		this.occurs = occurs;
		this.multiple = multiple;
		this.prefix = prefix;
		this.suffix = suffix;
		this.recordSeparator = recordSeparator;
		this.recordOnFirstLevel = recordOnFirstLevel;
	}

	/**
	 * @return the id that a multiplicator column names
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the regular expression matched against the trimmed identifier read from the data, ""
	 *         when not set
	 */
	public String getIdentifier() {
		return identifier;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isOccursSet() {
		return occurs != -1;
	}

	public int getOccurs() {
		return occurs;
	}

	/**
	 * @return whether the record may repeat, as often as its occurs or its multiplicator column says
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * @return the text written before the record, "" when not set
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the text written after the record, "" when not set
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @return the separator written after the record as it stands in the descriptor, or null when not
	 *         set
	 */
	public String getRecordSeparator() {
		return recordSeparator;
	}

	/**
	 * @return the total width of the record: its columns and nested records, each as often as its
	 *         occurs
	 */
	public int getLength() {
		int length = 0;
		for (Object item : items) {
			if (item instanceof Column) {
				Column col = (Column) item;
				if (col.isLengthSet()) {
					length += col.getLength().getTotalLength() * (col.isOccursSet() ? col.getOccurs() : 1);
				}
			} else {
				Record rec = (Record) item;
				length += rec.getLength() * (rec.isOccursSet() ? rec.getOccurs() : 1);
			}
		}
		return length;
	}

	/**
	 * @return whether the record is a direct child of the descriptor
	 */
	public boolean isRecordOnFirstLevel() {
		return recordOnFirstLevel;
	}
}
