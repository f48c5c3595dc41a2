/*
 * Picks the handler implementation from the runtime type of the descriptor object: descriptors and
 * records get container handlers, columns get a column handler.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Record;

/**
 * Default factory
 */
public class DefaultFactory implements HandlerFactory
{

    /**
     * Method createHandler(Object descr).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory#createHandler(Object)
     */
    @Override
    public Handler createHandler(Object descr)
    {
        // Checks run in this order and the first match wins; any other object yields null, which
        // ContainerHandler skips when writing mandatory defaults.
        if (descr instanceof Descriptor)
        {
            return new DescriptorHandlerImpl();
        }
        if (descr instanceof Record)
        {
            return new RecordHandlerImpl();
        }
        if (descr instanceof Column)
        {
            return new ColumnHandlerImpl();
        }
        return null;
    }

}
