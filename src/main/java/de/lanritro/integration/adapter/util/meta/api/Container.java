package de.lanritro.integration.adapter.util.meta.api;

import java.util.Iterator;

/**
 * An entity holding other entities: the descriptor or a record.
 */
public interface Container extends Entity {
	/**
	 * @return the children in the order of the descriptor file
	 */
	Iterator<Entity> elements();

	Order getOrder();

	/**
	 * @return the text between two children, "" when not set
	 */
	String getSeparator();

	/**
	 * @return the child whose identifier string equals <code>identifier</code>, null when none
	 */
	Entity findByIdentifier(String identifier);
}
