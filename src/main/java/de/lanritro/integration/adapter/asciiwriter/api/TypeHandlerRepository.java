package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Repository for TypeHandler. Methods for getting a handler.
 */
public interface TypeHandlerRepository
{
    /**
     * Return handler for the type
     * 
     * @param type - Handelr for which type to return
     * @return - Handler or null, if it doesnt exists
     */
    TypeHandler getTypeHandler(String type);
}
