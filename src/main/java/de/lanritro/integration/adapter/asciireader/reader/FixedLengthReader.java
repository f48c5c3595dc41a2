package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public class FixedLengthReader implements Reader {

	@Override
	public boolean read(ReaderContext pctx, MarkableInputStream is)
			throws ASCIIReaderException {
		final Entity en = pctx.getResultEntity();
		// A total length of zero still matches and yields an empty value. Only a missing or
		// negative length passes the entity on to the next reader.
		if (en.getLength() != null && en.getLength().getTotalLength() >= 0) {
			try {
				// read prefix
				ReaderHelper.readPrefix(en, is);

				// read result
				final byte[] buff = new byte[en.getLength().getTotalLength()];
				// The value is read as one block of total-length bytes between the prefix and the
				// suffix. Running out of input before all of them is an error, as in SeparatorReader.
				if (is.readNBytes(buff, 0, buff.length) < buff.length)
					throw new ASCIIReaderException("end of stream.");

				// read suffix
				ReaderHelper.readSuffix(en, is);

				// read separator
				ReaderHelper.readSeparator(en, is);

				// The buffer is handed on untrimmed. Type handlers trim it.
				pctx.setReadArray(buff);
				return true;

			} catch (final IOException ioex) {
				throw new ASCIIReaderException(ioex);
			}

		} else {
			// no fixed length defined, let the next reader handle the input
			return false;
		}

	}
}
