/*
 * Picks the handler for a column from its type, testing number before string, so a type reporting
 * both gets the number handler. Any other type raises IllegalArgumentException.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Type;

public class TypeHandlerFactory {

	public static TypeHandler createTypeHandler(Column column) {
		final Type type = column.getType();
		if (type.isNumber()) {
			return new NumberTypeHandler(column);
		} else if (type.isString()) {
			return new StringTypeHandler(column);
		}
		throw new IllegalArgumentException("unable to create handler for type ["
				+ column.getType().getTypeName() + "]");
	}

}
