package de.lanritro.integration.adapter.asciiwriter.api;

import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for all handlers used during file writing
 */
public interface Handler
{
    /**
     * Set Output for record. In process of writing, the object will wrte data to this output.
     */
    void setOutput(OutputStream out);

    /**
     * Start the process (init variables, etc.)
     * 
     * @throws IOException
     * @throws ASCIIWriterException
     */
    void start() throws IOException, ASCIIWriterException;

    /**
     * Finish the writing process (reset variables, so the object can be reused, etc.)
     * 
     * @throws IOException
     * @throws ASCIIWriterException
     */
    void end() throws IOException, ASCIIWriterException;

    /**
     * Add some inner elem to object. The added element will be written to the output
     * 
     * @param inner - Inner element
     * @param data - Data for the element (if are given)
     * @throws IOException
     * @throws ASCIIWriterException
     */
    void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException;

    /**
     * Handle sngle record. The data will be writteni to the output
     * 
     * @param data - Data to write
     * @throws IOException
     * @throws ASCIIWriterException
     */
    void handleData(byte[] data) throws IOException, ASCIIWriterException;

    /**
     * Set descriptor, that belongs to the object
     * 
     * @param descr - Descriptor
     */
    void setDescriptor(Object descr);

    /**
     * @return - Get descriptor
     */
    Entity getDescriptor();

    /**
     * Set factory for additional handlers (it wil be automatically used by objects, that have inner objects)
     * 
     * @param factory - Factory to set
     */
    void setHandlerFactory(HandlerFactory factory);
}
