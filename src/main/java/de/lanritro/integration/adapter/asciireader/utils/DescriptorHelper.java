package de.lanritro.integration.adapter.asciireader.utils;

import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

/**
 * <p>
 *  helper class for ASCIIReader for common calculations
 * 
 */
public class DescriptorHelper {
	/**
	 * returns the descriptor root of <code>en</code>. 
	 * @param en descriptor entity
	 * @return the topmost entity as descriptor
	 */
	public static Descriptor getDescriptorRoot(Entity en){
		// Follows parent links up to the topmost entity; that entity must be a Descriptor, or the
		// cast throws ClassCastException.
		while(en.getParent()!=null){
			en= en.getParent();
		}
		return (Descriptor)en; 
	}
	/**
	 * returns the length of the suffix of <code>en</code> or 0 if <code>en.getSuffix()</code> is <code>null</code>.
	 * @param en descriptor entity
	 * @return the count of characters of <code>en.getSuffix</code>, 0 if <code>en.getSuffix()</code> is <code>null</code>
	 */
	public static int suffixLength(Entity en){
		// The suffix is trimmed first, so surrounding whitespace is not counted: " ; " gives 1.
		if (en.getSuffix() != null)
			return en.getSuffix().trim().length();
		return 0;
	}
	/**
	 * returns the length of the prefix of <code>en</code> or 0 if <code>en.getPrefix()</code> is <code>null</code>.
	 * @param en descriptor entity
	 * @return the count of characters of <code>en.getPrefix</code>, 0 if <code>en.getPrefix()</code> is <code>null</code>
	 */
	public static int prefixLength(Entity en){
		// Uses the trimmed value of getPrefix(); null gives 0.
		if (en.getPrefix() != null)
			return en.getPrefix().trim().length();
		return 0;
	}
	/**
	 * returns the identifier position of <code>en</code> or -1 if there is no identifier.
	 * @param en descriptor entity
	 * @return the position of the identifier or -1 if there is no identifier 
	 */
	public static int identifierPos(Entity en){
		// -1 means no identifier at all; a defined identifier is returned as is, even with length
		// 0.
		Descriptor descr = getDescriptorRoot(en);
		if (descr.getIdentifier() != null)
			return descr.getIdentifier().getPosition();
		return -1;
	}
	/**
	 * returns the identifier length of <code>en</code> or -1 if there is no identifier.
	 * @param en descriptor entity
	 * @return the length of the identifier or -1 if there is no identifier 
	 */
	public static int identifierLength(Entity en){
		Descriptor descr = getDescriptorRoot(en);
		if (descr.getIdentifier() != null)
			return descr.getIdentifier().getLength();
		return -1;
	}
	/**
	 * returns if <code>en</code> has an identifier or not. 
	 * @param en descriptor entity
	 * @return true if there is an identifier, false if not.
	 */
	public static boolean hasIdentifier(Entity en){
		Descriptor descr = getDescriptorRoot(en);
		// An identifier of length 0 counts as none here, although identifierLength returns 0 for
		// it rather than -1.
		if (descr.getIdentifier() != null)
			return descr.getIdentifier().getLength() > 0;
		return false;
	}
	
}
