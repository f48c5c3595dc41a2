package de.lanritro.integration.adapter.util.descriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element of a descriptor that holds records and columns, in descriptor order.
 */
public abstract class Item {
	private final String name;
	/** The child records and columns, in descriptor order. */
	protected List<Object> items = new ArrayList<Object>();

	protected Item(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return an iterator over the child records and columns, in descriptor order
	 */
	public Iterator<Object> iterator() {
		return items.iterator();
	}

	/** Appends a record to the children. */
	public void addItem(Record record) {
		items.add(record);
	}

	/** Appends a column to the children. */
	public void addItem(Column column) {
		items.add(column);
	}

	/**
	 * @return the direct child record of that name, or null
	 */
	public Record getRecord(String recordName) {
		for (Object item : items) {
			if (item instanceof Record && ((Record) item).getName().equals(recordName)) {
				return (Record) item;
			}
		}
		return null;
	}

	/**
	 * @return the direct child column of that name, or null
	 */
	public Column getColumn(String columnName) {
		for (Object item : items) {
			if (item instanceof Column && ((Column) item).getName().equals(columnName)) {
				return (Column) item;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
