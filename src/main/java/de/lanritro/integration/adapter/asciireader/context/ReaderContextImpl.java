/*
 * Tracks one recognition pass over a container: a cursor over its entities, the last recognized
 * entity, a finished flag, and which mandatory entities are still unseen. Recognizers and instance
 * readers share it to pass the result entity and the raw bytes of the current column.
 */
package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.asciireader.utils.DescriptorHelper;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReaderContextImpl implements ReaderContext {
	private final Container container;
	private final Iterator<Entity> it;
	private boolean finished = false;
	private Entity resEntity;
	private final Descriptor descr;
	private final Set<Entity> mandatoryEntities = new HashSet<Entity>();
	private final Set<Entity> optionalEntities = new HashSet<Entity>();
	
	/**
	 * Character.MAX_VALUE means there is no escape character, so that value cannot serve as a real
	 * one.
	 */
	private char escapeChar = Character.MAX_VALUE;
	
	public ReaderContextImpl(Container container) {
		this.container = container;
		this.it = container.elements();
		this.descr = DescriptorHelper.getDescriptorRoot(container);
		
		// The entities are split once: mandatory ones go to a set that shrinks as results are set,
		// and the rest go to a set that nothing here changes.
		for (Iterator<Entity> elements = container.elements(); elements.hasNext();) {
			Entity entity = elements.next();
			if (entity.isMandatory()) {
				mandatoryEntities.add(entity);
			}
			else {
				optionalEntities.add(entity);
			}
		}
	}
	
	
	public ReaderContextImpl(Container container, char escapeChar) {
		this(container);
		this.escapeChar = escapeChar;
	}
	
	public boolean hasNextElement() {
		return it.hasNext();
	}

	public Entity nextEntity() {
		return it.next();
	}

	public boolean isFullyRecognized() {
		return finished;
	}

	/**
	 * Clearing the result lets callers tell a finish with nothing found (finished, null result)
	 * from a finish that still carries an entity.
	 */
	public void recognitionFinish() {
		this.finished = true;
		resEntity = null;
	}
	
	public Container getContextEntity() {
		return container;
	}

	public void setResultEntity(Entity entity) {
		this.resEntity = entity;
		
		// Each mandatory entity that is reported is removed, so hasAllMandatoryFields turns true
		// once all of them have been reported; repeats and null change nothing.
		if (entity != null && resEntity.isMandatory()) {
			mandatoryEntities.remove(entity);
		}
	}

	public Entity getResultEntity() {
		return resEntity;
	}

	
	public Descriptor getDescriptorRoot() {
		return descr;
	}


	public boolean hasAllMandatoryFields() {
		return mandatoryEntities.isEmpty();
	}


	public boolean hasOptionalField() {
		return !optionalEntities.isEmpty();
	}


	private byte[] array = new byte[0];
	
	public void setReadArray(byte[] array) {
		this.array = array;
	}

	public byte[] getReadArray() {
		return this.array;
	}


	public boolean hasEscapeChar() {
		return this.escapeChar != Character.MAX_VALUE;
	}
	
	public char getEscapeChar() {
		return this.escapeChar;
	}
}
