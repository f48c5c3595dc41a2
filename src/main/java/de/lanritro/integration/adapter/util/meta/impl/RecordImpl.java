/*
 * A record takes the container behaviour unchanged: its children, order and separator come from
 * its own element.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Record;

import org.dom4j.Element;

class RecordImpl extends ContainerImpl implements Record {
	RecordImpl(Element element, Container parent, String id) {
		super(element, parent, id);
	}
}
