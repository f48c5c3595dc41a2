/*
 * Consumes one value for the context's result entity. It returns false, without reading, when it
 * cannot handle that entity, so that another reader may try.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

public interface Reader {
	boolean read(ReaderContext pctx, MarkableInputStream is)
			throws ASCIIReaderException;
}
