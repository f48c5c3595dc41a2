package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Excpetion that signals an error during the processing of the adapter
 */
public class ASCIIWriterException extends Exception
{
    /**
     * Fixed serial version keeps serialized instances readable across builds as long as the
     * class's serialized form stays unchanged.
     */
    private static final long serialVersionUID = -824690397224013656L;

    public ASCIIWriterException()
    {
        super();
    }

    /**
     * @param msg
     */
    public ASCIIWriterException(String msg)
    {
        super(msg);
    }

    /**
     * @param msg
     * @param th
     */
    public ASCIIWriterException(String msg, Throwable th)
    {
        super(msg, th);
    }

    /**
     * @param th
     */
    public ASCIIWriterException(Throwable th)
    {
        super(th);
    }

}
