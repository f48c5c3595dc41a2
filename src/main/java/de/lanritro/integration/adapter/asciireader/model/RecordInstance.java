/*
 * Reads a record as a container, wrapped in start and end record events named after the entity.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public class RecordInstance extends ContainerInstance{

	public RecordInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}

	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		// If the container read throws, endRecord is not sent, because no finally block surrounds
		// it.
		getOutput().startRecord(getEntity().getName());
		super.read(rctx, is);
		getOutput().endRecord(getEntity().getName());
	}
}
