/*
 * Picks the instance class by the entity's runtime type: columns, records, or descriptors for
 * documents.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Record;

public class EntityInstanceFactory {
	public static EntityInstance createEntityInstance(Entity entity, char escChar) {
		if (entity instanceof Column) {
			return new ColumnInstance(entity, escChar);
		}
		else if (entity instanceof Record) {
			return new RecordInstance(entity, escChar);
		}
		else if (entity instanceof Descriptor) {
			return new DocumentInstance(entity, escChar);
		}
		// Any other type fails here; a null entity matches no branch and throws
		// NullPointerException from getClass.
		throw new IllegalArgumentException("Unable to create instance for type " + entity.getClass());
	}
}
