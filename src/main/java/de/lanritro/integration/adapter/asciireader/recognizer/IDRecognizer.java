package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.utils.DescriptorHelper;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.InputStream;

/**
 * searches for the id and sets the resultEntity to the descriptor entity for the found id.
 * 
 */
public class IDRecognizer implements Recognizer {

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {
		// Applies only when the descriptor root defines an identifier with a length greater than
		// 0.
		if (ableToHandle(ctx.getDescriptorRoot())) {
			try {
				Entity en = findEntity(ctx, is);
				if (en != null) {
					ctx.setResultEntity(en);
				} else {
					// An unknown id ends recognition only if all mandatory fields were already
					// read; otherwise it is an error.
					if (!ctx.hasAllMandatoryFields()) {
						throw new IllegalStateException("Unable to find entity for id.");

					}
					ctx.recognitionFinish();
				}
				return true;
			} catch (IOException ioex) {
				throw new ASCIIReaderException(ioex);
			}
		}
		return false;
	}

	/**
	 * return true if the descriptor root has an identifier with a length greater than 0.
	 * 
	 * @param descriptor descriptor to check
	 * @return true if an identifier is defined
	 */
	private static boolean ableToHandle(Descriptor descriptor) {
		return (DescriptorHelper.hasIdentifier(descriptor));
	}

	/**
	 * find the entity for the read ID in the ReaderContext's context entity and returns it.
	 * 
	 * @param ctx reader context
	 * @param is input stream positioned at the start of the element
	 * @return the entity for the read ID or null
	 * @throws IOException
	 */
	private static Entity findEntity(ReaderContext ctx, InputStream is) throws IOException {

		// The container's prefix has already been read, so the identifier position counts from
		// the stream position. Example: position 10 skips 10 bytes before reading the id.
		int idPos = ctx.getDescriptorRoot().getIdentifier().getPosition();
		int idLength = ctx.getDescriptorRoot().getIdentifier().getLength();

		// A negative offset would place the identifier before the current stream position.
		if (idPos < 0)
			throw new IllegalStateException("unable to find identifier.");
		byte[] buff = new byte[idPos];
		is.read(buff);
		buff = new byte[idLength];
		is.read(buff);
		// Decoded with the platform default charset.
		String id = new String(buff);
		return ctx.getContextEntity().findByIdentifier(id);
	}
}
