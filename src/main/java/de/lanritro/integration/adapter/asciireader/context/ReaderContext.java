package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

/**
 * Recognition state for one container. It walks the container's child entities and holds the
 * entity last recognized and the bytes last read for a column.
 */
public interface ReaderContext {
	/**
	 * Indicates whether the context has an next element to recognize.
	 * @return
	 */
	boolean hasNextElement();
	
	/**
	 * recognize the next element.
	 * @return
	 */
	Entity nextEntity();
	
	/**
	 * Indicates whether all elements was recognized.
	 * @return
	 */
	boolean isFullyRecognized();
	
	/**
	 * signals the end of the recognition
	 */
	void recognitionFinish();
	
	/**
	 * get context Container
	 * @return
	 */
	Container getContextEntity();
	
	
	/**
	 * sets the entity, which was recognized.
	 * @param entity
	 */
	void setResultEntity(Entity entity);
	
	/**
	 * get the last recognized entity
	 * @return
	 */
	Entity getResultEntity();
	
	/**
	 * get descriptor root
	 * @return
	 */
	Descriptor getDescriptorRoot();
	
	
	/**
	 * returns true, if all mandatory columns are recognized.
	 * @return
	 */
	boolean hasAllMandatoryFields();
	
	
	/**
	 * Raw bytes of the column being read. The read chain fills them and ColumnInstance converts
	 * them.
	 */
	void setReadArray(byte[] charArray);
	
	byte[] getReadArray();
	
	/**
	 * Indicates, whether the context contains optional components for recognition.
	 * @return
	 */
	boolean hasOptionalField();
	
	
	/**
	 * getEscapeChar is only meaningful when hasEscapeChar is true.
	 */
	boolean hasEscapeChar();
	char getEscapeChar();
	
}
