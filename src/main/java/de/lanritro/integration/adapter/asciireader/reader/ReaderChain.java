/*
 * A single shared chain asks the fixed-length reader first and then the separator reader. The
 * first one that returns true ends the search. An entity with a total length of zero or more is
 * therefore read as fixed length even if a separator exists. If every reader declines,
 * IllegalStateException is thrown.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ReaderChain implements Reader {

	private static ReaderChain instance = new ReaderChain();

	/**
	 * The order of insertion is the order of trial.
	 */
	private final List<Reader> readerStore = new Vector<Reader>();

	private ReaderChain() {
		// fill up the list of readers
		this.readerStore.add(new FixedLengthReader());
		this.readerStore.add(new SeparatorReader());
	}

	public static ReaderChain getChain() {
		return instance;
	}

	@Override
	public boolean read(ReaderContext ctx, MarkableInputStream is)
			throws ASCIIReaderException {
		if (this.readerStore.size() == 0) {
			throw new IllegalStateException("empty repository");
		} else {
			for (final Iterator<Reader> it = this.readerStore.iterator(); it
					.hasNext();) {
				final Reader reader = it.next();
				if (reader.read(ctx, is))
					return true;
			}
			throw new IllegalStateException(
					"no reader is able to handle the input.");
		}
	}
}
