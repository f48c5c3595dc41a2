/*
 * Builds the descriptor tree top-down: each container's constructor creates its record and column
 * children, and these build their own children in turn, so the whole tree exists once the root is
 * constructed.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * A container builds its children from its child elements named record and column; other
 * elements are skipped.
 */
abstract class ContainerImpl extends EntityImpl implements Container {
	private final List<Entity> elements = new ArrayList<Entity>();
	private final Order order;
	private final String separator;

	ContainerImpl(Element element, Container parent, String id) {
		super(element, parent, id);
		// Only the exact value "loose" gives LOOSE; a missing attribute, "LOOSE" or any other text
		// gives FIXED.
		this.order = "loose".equals(element.attributeValue("order")) ? Order.LOOSE : Order.FIXED;
		this.separator = element.attributeValue("separator", "");
		for (Element child : element.elements()) {
			// Ids count only the records and columns kept, so for the children column, note,
			// record, the record gets "2".
			String childId = String.valueOf(elements.size() + 1);
			if ("record".equals(child.getName())) {
				elements.add(new RecordImpl(child, this, childId));
			} else if ("column".equals(child.getName())) {
				elements.add(new ColumnImpl(child, this, childId));
			}
		}
	}

	public Iterator<Entity> elements() {
		return elements.iterator();
	}

	public Order getOrder() {
		return order;
	}

	public String getSeparator() {
		return separator;
	}

	/**
	 * Returns the first match in descriptor order; children without an identifier attribute hold
	 * "", so findByIdentifier("") returns the first of them.
	 */
	public Entity findByIdentifier(String identifier) {
		for (Entity entity : elements) {
			if (entity.getIdentifier().getIdentifierString().equals(identifier)) {
				return entity;
			}
		}
		return null;
	}
}
