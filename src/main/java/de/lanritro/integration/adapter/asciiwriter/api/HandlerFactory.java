package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Factory for creation handlers
 */
public interface HandlerFactory
{
    /**
     * Creates new handler based on descriptor
     * 
     * @param descr - Descriptor
     * @return - Created handler
     */
    Handler createHandler(Object descr);
}
