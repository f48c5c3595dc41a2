package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Container;

/**
 * <p>
 * 'If-Else' statement to recognize the next element. This is only possible if the order of the elements are static.
 * 
 */
public class FixedOrderRecognizer implements Recognizer {

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {
		// Returning false lets the chain try the next recognizer; containers with a loose order
		// are left to the ID lookup.
		if (!ableToHandle(ctx.getContextEntity()))
			return false;
		// With no element left, recognition is marked finished and true is still returned, so the
		// chain stops here.
		if (!ctx.hasNextElement()) {
			ctx.recognitionFinish();
			return true;
		}
		// Nothing is read from the stream; the next entity comes only from the context's fixed
		// order.
		ctx.setResultEntity(ctx.nextEntity());
		return true;
	}

	/**
	 * returns true if the order of the elements is static. Container.getOrder().isLoose() == false
	 * 
	 * @param en container to check
	 * @return true if the order is not loose
	 */
	private static boolean ableToHandle(Container en) {
		return (!en.getOrder().isLoose());
	}

}
