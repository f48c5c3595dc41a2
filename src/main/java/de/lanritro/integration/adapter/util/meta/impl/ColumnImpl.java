/*
 * Builds a column from a column element, adding its type, default value and regular expression to
 * the properties EntityImpl reads.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Type;

import org.dom4j.Element;

class ColumnImpl extends EntityImpl implements Column {
	private final Type type;
	private final String defaultValue;
	private final String regexp;

	ColumnImpl(Element element, Container parent, String id) {
		super(element, parent, id);
		// A missing type gives "string"; any value other than exactly "number" or "string" makes
		// both isNumber and isString false.
		this.type = new Type(element.attributeValue("type", "string"));
		this.defaultValue = element.attributeValue("defaultValue", "");
		this.regexp = element.attributeValue("regexp", "");
	}

	public Type getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getRegexp() {
		return regexp;
	}
}
