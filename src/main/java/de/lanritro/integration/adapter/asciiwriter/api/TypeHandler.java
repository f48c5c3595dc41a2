package de.lanritro.integration.adapter.asciiwriter.api;

import de.lanritro.integration.adapter.util.meta.api.Column;

/**
 * Handler to modify data for columns. Used to write modify bytes of data to valid written in the file (depends from data
 * type)
 */
public interface TypeHandler
{
    /**
     * Modify data
     * 
     * @param data - Data to modify
     * @param column - Column with all option for column
     * @return - Modified data
     * @throws ASCIIWriterException
     */
    byte[] handleType(byte[] data, Column column) throws ASCIIWriterException;
}
