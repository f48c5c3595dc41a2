/*
 * Reads a container entity. It skips the prefix, then repeatedly lets the recognizer chain pick
 * the next entity and reads it through a freshly made instance, then skips the suffix. Children
 * write to the same output.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ContainerInstance extends EntityInstance {
	private final List<EntityInstance> content = new ArrayList<EntityInstance>();  

	public ContainerInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}
	
	public void addEntityInstance(EntityInstance instance) {
		content.add(instance);
	}
	
	public Iterator<EntityInstance> elements() {
		return content.iterator();
	}
	
	public String toString() {
		return content.toString();
	}
	
	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		ReaderHelper.readPrefix(getEntity(), is);

		// The caller's context is ignored; a fresh one over this container tracks this container's
		// own entities and mandatory fields.
		ReaderContext ctx = ReaderContextFactory.createContext((Container)getEntity(), getEscapeCharacter());
		
		Recognizer finder = RecognizerChain.getChain();
		while (!ctx.isFullyRecognized()) {
			finder.find(ctx, is);
			
			// A finish with no result means nothing more matched. A finish that still carries a
			// result reads that last entity before the loop ends.
			if (ctx.isFullyRecognized() && ctx.getResultEntity()==null) break;
			
			EntityInstance instance = EntityInstanceFactory.createEntityInstance(ctx.getResultEntity(), getEscapeCharacter());
			// Children share this instance's output and escape character, so nested reads write
			// into one stream of events.
			instance.setOutput(getOutput());
			instance.read(ctx, is);
		}
		
		ReaderHelper.readSuffix(getEntity(), is);
	}
}
