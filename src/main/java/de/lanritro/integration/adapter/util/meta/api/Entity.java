package de.lanritro.integration.adapter.util.meta.api;

/**
 * One element of an ASCII descriptor: the descriptor itself, a record or a column.
 */
public interface Entity {
	String getName();

	/**
	 * @return the position of this entity in its parent as a decimal string ("1", "2", ...), null
	 *         for the descriptor
	 */
	String getId();

	/**
	 * @return the container holding this entity, null for the descriptor
	 */
	Container getParent();

	/**
	 * @return the text written before the entity, "" when not set
	 */
	String getPrefix();

	/**
	 * @return the text written after the entity, "" when not set
	 */
	String getSuffix();

	/**
	 * @return the length; its total length is -1 when the entity has no fixed length
	 */
	Length getLength();

	boolean isMandatory();

	/**
	 * @return the identifier, never null; its parts are 0 and "" where not set
	 */
	Identifier getIdentifier();
}
