/*
 * Reads a whole document. It starts the output and skips the prefix, then runs recognition passes
 * over the descriptor's entities until only the suffix and the end of the stream remain. Finally
 * it skips the suffix and closes the output. Each pass reads every entity the recognizer chain
 * finds.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.context.ReaderContextFactory;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.reader.ReaderHelper;
import de.lanritro.integration.adapter.asciireader.recognizer.Recognizer;
import de.lanritro.integration.adapter.asciireader.recognizer.RecognizerChain;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public class DocumentInstance extends ContainerInstance  {
	
	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		getOutput().start();
		
		ReaderHelper.readPrefix(getEntity(), is);
		
		while (!isFullyRead(getEntity(), is)) {
		
			// A new context for each pass resets the entity cursor and the mandatory set, so the
			// same entities can be matched again on every pass until the data ends.
			ReaderContext ctx = ReaderContextFactory.createContext((Container)getEntity(), getEscapeCharacter());
			
			Recognizer finder = RecognizerChain.getChain();
			boolean recognized = false;
			while (!ctx.isFullyRecognized()) {
				finder.find(ctx, is);
				
				if (ctx.isFullyRecognized() && ctx.getResultEntity()==null) break;
				recognized = true;
				
				EntityInstance instance = EntityInstanceFactory.createEntityInstance(ctx.getResultEntity(), this.getEscapeCharacter());
				instance.setOutput(getOutput());
				instance.read(ctx, is);
			}
			// Data is left, so a pass that recognizes nothing would repeat forever.
			if (!recognized)
				throw new IllegalStateException("Unable to find entity for id.");
		}
		
		ReaderHelper.readSuffix(getEntity(), is);
		
		getOutput().close();
	}
	public DocumentInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}
	
	// Looks past the suffix for the end of the stream, then rewinds.
	private static boolean isFullyRead(Entity en, MarkableInputStream mis) throws IOException {
		// mark keeps any bytes not yet replayed and starts caching, so the reset below replays the
		// suffix and the probed byte to the next reader.
		mis.mark();
		boolean endOfStream = false;
		ReaderHelper.readSuffix(en, mis);
		// A negative read is the end of the wrapped stream; any byte from 0 to 255 means more data
		// follows.
		if (mis.read() < 0) endOfStream = true;
		mis.reset();
		return endOfStream;
	}
}
