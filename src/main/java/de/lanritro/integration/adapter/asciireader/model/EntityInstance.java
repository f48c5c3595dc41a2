/*
 * Base of the instances that read one entity from the stream. Each keeps its entity, the escape
 * character it passes on, and the output that its parent sets before calling read.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.output.Output;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public abstract class EntityInstance {
	private final Entity entity;
	/**
	 * Null until setOutput is called; subclass reads use it directly, so it must be set first.
	 */
	private Output output; 
	private final char escChar;
	
	public EntityInstance(Entity entity, char escChar) {
		this.entity = entity;
		this.escChar = escChar;
	}
	
	public Entity getEntity() {
		return entity;
	}
	
	public abstract void read(ReaderContext ctx, MarkableInputStream is) throws IOException, ASCIIReaderException;

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}
	
	public char getEscapeCharacter() {
		return this.escChar;
	}
	
}
