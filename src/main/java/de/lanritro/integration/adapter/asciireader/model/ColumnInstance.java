/*
 * Reads one column: the reader chain fills the context's read array, a type handler for the column
 * turns those bytes into chars, and the chars are flushed to the output under the column name.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.model.types.TypeHandlerFactory;
import de.lanritro.integration.adapter.asciireader.reader.ReaderChain;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public class ColumnInstance extends EntityInstance {
	private byte[] value = new byte[0]; 
	
	public ColumnInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}

	public ColumnInstance(Entity entity, byte[] value, char escChar) {
		super(entity, escChar);
		this.value = value;
	}
	
	public String toString() {
		return new String(value);
	}
	
	public void read(ReaderContext ctx, MarkableInputStream is) throws IOException, ASCIIReaderException  {
		// ctx is the enclosing container's context, so its read array is shared by that
		// container's columns.
		ReaderChain.getChain().read(ctx, is);
		char[] ch = TypeHandlerFactory.createTypeHandler((Column)getEntity()).toOutputFormat(ctx.getReadArray());
		getOutput().flushColumn(this.getEntity().getName(), ch); 
	}
}
