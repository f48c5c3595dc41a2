package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

/**
 * <p>
 * Searches for the next element to interpret in the input stream. The result is set as the resultEntity field of the
 * ReaderContext.
 * 
 */
public interface Recognizer {

	/**
	 * Interprets the input stream in order to find th next entity to interpret through the ASCIIParser.
	 * 
	 * @param ctx readable and changeable object of the context of the reading process
	 * @param is input stream of the input data
	 * @return true, if the searched item is in the context.
	 * @throws ASCIIReaderException
	 */
	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException;

}
