package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.reader.separator.SeparatorTester;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class SeparatorReader implements Reader {
	@Override
	public boolean read(ReaderContext pctx, MarkableInputStream mis)
			throws ASCIIReaderException {
		final Entity en = pctx.getResultEntity();
		// Applies only when the parent defines a non-empty separator.
		if ((en.getParent() != null)
				&& (en.getParent().getSeparator() != null)
				&& (en.getParent().getSeparator().length()) > 0) {
			// read prefix
			try {
				ReaderHelper.readPrefix(en, mis);
			} catch (final IOException ioex) {
				throw new ASCIIReaderException(ioex);
			}
			// read result
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			// The last element of the context entity ends at the record separator, the
			// grandparent's. All other elements end at the field separator.
			final SeparatorTester sepTester = new SeparatorTester(
					useRecordSeparator(pctx) ? en.getParent().getParent()
							.getSeparator() : en.getParent().getSeparator());
			try {
				while (true) {
					c = mis.read();
					// Running out of input before a separator is an error, so the last value needs
					// its terminator.
					if (c == -1)
						throw new ASCIIReaderException("end of stream.");
					// The escape character is dropped and the byte after it is taken as it is, so
					// an escaped separator does not end the value.
					if (pctx.hasEscapeChar()
							&& pctx.getEscapeChar() == (char) c) {
						baos.write(mis.read());
						continue;
					}

					sepTester.add(c);
					baos.write(c);

					if (sepTester.isMatch()) {
						break;
					}
				}
			} catch (final IOException ioex) {
				throw new ASCIIReaderException(ioex);
			}

			// cut off the separator and the suffix
			final byte[] raw_res = baos.toByteArray();
			// The matched separator and the suffix length are cut from the end. For example, "ab;"
			// with a one-byte separator and no suffix gives "ab".
			final byte[] res = new byte[raw_res.length - sepTester.getLength()
					- en.getSuffix().length()];
			System.arraycopy(raw_res, 0, res, 0, res.length);

			pctx.setReadArray(res);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * checks whether the result entity is the last element of the context
	 * entity, which is terminated by the record separator.
	 */
	private static boolean useRecordSeparator(ReaderContext rctx) {
		final Entity resultEntity = rctx.getResultEntity();
		// Walks every element to reach the last one. The match is decided by equals, not identity.
		final Iterator<Entity> it = rctx.getContextEntity().elements();
		Entity testEntity = null;
		while (it.hasNext()) {
			testEntity = it.next();
		}
		return resultEntity.equals(testEntity);
	}
}
