/*
 * The root of the tree: it has no parent and no id, so getId returns null.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Descriptor;

import org.dom4j.Element;

class DescriptorImpl extends ContainerImpl implements Descriptor {
	DescriptorImpl(Element element) {
		super(element, null, null);
	}
}
