/*
 * Writes one column value to an output stream, converted by a type handler looked up by the
 * column's type name in a repository that all instances share. Only handleData produces output: it
 * may write the record identifier, uses the default value for null data, checks the raw value
 * against the column's regular expression, then writes prefix, converted value and suffix. A
 * container handler sets the descriptor and output before calling it; start, end and the factory
 * setter do nothing.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler to handle one column
 */
public class ColumnHandlerImpl implements Handler
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ColumnHandlerImpl.class);
    /**
     * Static, so every column handler shares one repository and its cache of type handler
     * instances.
     */
    private static DefaultTypeHandlerRepository typeRep = new DefaultTypeHandlerRepository();
    private Column descr = null;
    private OutputStream out = null;

    /**
     * Method addInner(Handler inner, byte[] data).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#addInner(Handler, byte[])
     */
    @Override
    public void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException
    {
        // Columns are leaves; inner elements are handled by ContainerHandler.
        throw new UnsupportedOperationException("Column does not support inner elements");
    }

    /**
     * Method end().
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#end()
     */
    @Override
    public void end() throws IOException, ASCIIWriterException
    {
    }

    /**
     * Method getDescriptor().
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#getDescriptor()
     */
    @Override
    public Entity getDescriptor()
    {
        return descr;
    }

    /**
     * Method handleData(byte[] data).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#handleData(byte[])
     */
    @Override   
    public void handleData(byte[] data) throws IOException, ASCIIWriterException
    {
        byte[] dataVal = data;
        OutputStream outx = out;
        String pom = descr.getIdentifier().getIdentifierString();
        int identPos = -1;
        // A non-empty identifier string means this column carries the identifier. Its position
        // comes from the parent's identifier: a positive position sends everything below into a
        // buffer so the identifier can be spliced in afterwards, otherwise the identifier goes
        // straight to the output ahead of the prefix.
        if (pom != null && !"".equals(pom))
        {
            identPos = descr.getParent().getIdentifier().getPosition();
            if (identPos > 0)
            {
                outx = new ByteArrayOutputStream();
            }
            else
            {
                out.write(pom.getBytes());
            }
        }
        if (dataVal == null)
        {
            // Null data stands for an absent value, so the column's default value is written
            // instead; the regexp check and type handler then apply to the default too.
            dataVal = descr.getDefaultValue().getBytes();
        }
        pom = descr.getPrefix();
        if (pom != null && !"".equals(pom))
        {
            outx.write(pom.getBytes());
        }
        pom = descr.getRegexp();
        // The pattern must match the whole value (matches, not find), and it is tested on the raw
        // data before the type handler changes it.
        if (pom != null && !"".equals(pom))
        {
            Pattern p = Pattern.compile(pom);
            Matcher m = p.matcher(new String(dataVal));
            if (!m.matches())
            {
                throw new ASCIIWriterException("Data does not match regular expression");
            }
        }
        // When the repository has no handler for the type name it returns null, and the bytes are
        // written unchanged.
        TypeHandler h = typeRep.getTypeHandler(descr.getType().getTypeName());
        if (h != null)
        {
            dataVal = h.handleType(dataVal, descr);
        }
        outx.write(dataVal);
        pom = descr.getSuffix();
        if (pom != null && !"".equals(pom))
        {
            outx.write(pom.getBytes());
        }
        if (identPos > 0)
        {
            // insert the identifier at its position into the buffered column
            pom = descr.getIdentifier().getIdentifierString();
            if (pom != null && !"".equals(pom))
            {
                // The buffer holds prefix, value and suffix, and the identifier is inserted after
                // the first identPos bytes of it: buffer ABCDE, position 2 and identifier X give
                // ABXCDE on the real output.
                byte[] buf = ((ByteArrayOutputStream) outx).toByteArray();
                out.write(buf, 0, identPos);
                byte[] ident = pom.getBytes();
                out.write(ident);
                out.write(buf, identPos, buf.length - identPos);
            }
        }
    }

    /**
     * Method setDescriptor(Object descr).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setDescriptor(Object)
     */
    @Override
    public void setDescriptor(Object descr)
    {
        this.descr = (Column) descr;
    }

    /**
     * Method setOutput(OutputStream out).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setOutput(OutputStream)
     */
    @Override
    public void setOutput(OutputStream out)
    {
        this.out = out;
        if (out == null)
        {
            LOGGER.warn("Output is null.");
        }
    }

    /**
     * Method start().
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#start()
     */
    @Override
    public void start() throws ASCIIWriterException
    {

    }

    /**
     * Method setHandlerFactory(HandlerFactory factory).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setHandlerFactory(HandlerFactory)
     */
    @Override
    public void setHandlerFactory(HandlerFactory factory)
    {
        // nothing to do
    }

}
