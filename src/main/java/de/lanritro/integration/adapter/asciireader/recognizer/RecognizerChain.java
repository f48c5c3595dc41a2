package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * finds the next entity using a chain of recognizers.
 * 
 */
public final class RecognizerChain implements Recognizer {

	/**
	 * singleton object.
	 */
	private static RecognizerChain chain = new RecognizerChain();
	/**
	 * recognizer repository with the equivalents to the methods
	 * <code>RecognizerChain.find()</code>.
	 */
	private final List<Recognizer> recognizerRepository = new Vector<Recognizer>();

	/**
	 * constructor inserts all recognizers into the repository.
	 *  
	 */
	private RecognizerChain() {
		// Order matters: the fixed-order recognizer is tried first, so the ID lookup runs only for
		// containers with a loose order.
		recognizerRepository.add(new FixedOrderRecognizer());
		recognizerRepository.add(new IDRecognizer());
	}

	/**
	 * returns the RecognizerChain-Object.
	 * 
	 * @return the singleton chain
	 */
	public static Recognizer getChain() {
		return chain;
	}

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {
		if (recognizerRepository.size() == 0)
			throw new IllegalStateException("empty repository");
		// Every recognizer starts from the same mark, and the reset in finally runs on a match, a
		// decline or an exception, so recognition never advances the stream.
		Iterator<Recognizer> it = recognizerRepository.iterator();
		while (it.hasNext()) {
			is.mark();
			try {
				if (it.next().find(ctx, is))
					return true;
			} finally {
				try{
					is.reset();
				}catch(IOException ioex){
					throw new ASCIIReaderException(ioex);
				}
			}

		}
		// Reached only when every recognizer returned false.
		throw new IllegalStateException("no recognizer is able to handle the input.");
	}

}
