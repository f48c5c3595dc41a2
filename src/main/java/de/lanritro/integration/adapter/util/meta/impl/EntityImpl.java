/*
 * Reads the properties shared by descriptors, records and columns from the attributes of one
 * element, once, at construction; the getters only return the stored values.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Identifier;
import de.lanritro.integration.adapter.util.meta.api.Length;

import org.dom4j.Element;

/**
 * The properties every entity reads from the attributes of its element.
 */
abstract class EntityImpl implements Entity {
	private final String name;
	private final String id;
	private final Container parent;
	private final String prefix;
	private final String suffix;
	private final Length length;
	private final boolean mandatory;
	private final Identifier identifier;

	EntityImpl(Element element, Container parent, String id) {
		this.name = element.attributeValue("name");
		this.id = id;
		this.parent = parent;
		this.prefix = element.attributeValue("prefix", "");
		this.suffix = element.attributeValue("suffix", "");
		// A missing length becomes "-1", which Length reads as -1 places before the dot and none
		// after, so getTotalLength gives -1.
		this.length = new Length(element.attributeValue("length", "-1"));
		// Only "true", in any case, gives true; a missing attribute or any other text gives false.
		this.mandatory = Boolean.parseBoolean(element.attributeValue("mandatory"));
		// A missing position or length becomes 0, and on the descriptor a length of 0 means
		// records are not identified; a non-numeric value throws NumberFormatException while the
		// tree is built.
		this.identifier = new Identifier(Integer.parseInt(element.attributeValue("identifierPos", "0")),
				Integer.parseInt(element.attributeValue("identifierLength", "0")),
				element.attributeValue("identifier", ""));
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public Container getParent() {
		return parent;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public Length getLength() {
		return length;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public Identifier getIdentifier() {
		return identifier;
	}
}
