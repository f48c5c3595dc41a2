/*
 * Creates the context used to recognize a container's entities; escChar reaches hasEscapeChar
 * unless it is Character.MAX_VALUE.
 */
package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.util.meta.api.Container;

public class ReaderContextFactory {
	public static ReaderContext createContext(Container container, char escChar) {
		return new ReaderContextImpl(container, escChar);
	}
}
