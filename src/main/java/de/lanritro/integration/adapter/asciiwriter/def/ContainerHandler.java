/*
 * Writes a container, a descriptor or a record, by wrapping the output of its inner handlers in
 * the container's prefix, separators and suffix. The caller sets descriptor, factory and
 * optionally output, then calls start, addInner for each element, then end. In loose order each
 * element is streamed at once; in fixed order elements that arrive out of sequence are buffered in
 * a sorted map and flushed by end. Before the suffix, end writes a default for each mandatory
 * element whose id was never added, using handlers from the factory.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler to handle containers (descriptor and records)
 */
public class ContainerHandler implements Handler
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ContainerHandler.class);
    private Container descr = null;
    private OutputStream out = null;
    /**
     * Buffered elements keyed by id times Integer.MAX_VALUE plus arrival count, so TreeMap
     * iteration gives id order, then arrival order.
     */
    private TreeMap<Number, ByteArrayOutputStream> innerElems = null;
    /**
     * Set by the fixed-order flush so that a second end call writes nothing more; start clears it.
     */
    private boolean isDone = false;
    /**
     * Counts every added element; it is the tie-breaking part of map keys and, in loose order,
     * decides whether the first default needs a separator.
     */
    private int recCount = 0;
    private HandlerFactory factory = null;
    /**
     * Number of elements streamed directly; in fixed order the next streamable element must have
     * id lastInsertedInnerId + 1.
     */
    private int lastInsertedInnerId = 0;
    /**
     * Ids of all added elements, checked by end to find mandatory elements that still need a
     * default.
     */
    private Set<String> inserted = null;
    private OutputStream outx;
    int identPos = -1;
    /**
     * True when start created its own buffer because no output was set; a later setOutput copies
     * that buffer into the new stream.
     */
    boolean changeOutput = false;

    /**
     * Method start().
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#start()
     */
    @Override
    public void start() throws IOException, ASCIIWriterException
    {
        isDone = false;
        // Without an output the prefix goes into an internal buffer, so it is not lost when the
        // output is set afterwards.
        if (out == null)
        {
            out = new ByteArrayOutputStream();
            changeOutput = true;
        }
        outx = out;
        // The prefix is written first in either order, before any element is streamed.
        String pom = descr.getPrefix();
        if (pom != null && !"".equals(pom))
        {
            outx.write(pom.getBytes());
        }
        // Starting again replaces both collections, dropping ids and buffered elements from an
        // earlier use.
        inserted = new HashSet<>();
        innerElems = new TreeMap<>();
    }

    /**
     * Method addInner(Handler inner, byte[] data).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#addInner(Handler, byte[])
     */
    @Override
    public void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException
    {
        LOGGER.debug("addInner " + inner.getDescriptor().getName());
        // Ids are compared as decimal strings, so "1", "2", ... arriving in sequence are streamed
        // directly. Any other id in fixed order is buffered, and so is every element once one is
        // buffered, so that all come out in id order, repeats in arrival order.
        if (!descr.getOrder().isLoose() && ((innerElems != null && !innerElems.isEmpty()) ||
                !String.valueOf(lastInsertedInnerId + 1).equals(inner.getDescriptor().getId())))
        {
            LOGGER.debug("Handling with fixed order");
            // inserting according to order
            if (innerElems == null)
            {
                innerElems = new TreeMap<>();
            }
            ByteArrayOutputStream xout = new ByteArrayOutputStream();
            // Example: id 3 arriving as the fifth element (recCount 4) gets key 3 * 2147483647 + 4
            // = 6442450945. A non-numeric id makes parseInt throw NumberFormatException, so fixed
            // order needs decimal ids.
            long mapKey = Integer.parseInt(inner.getDescriptor().getId()) * (long) Integer.MAX_VALUE + recCount;
            // create unigue id for sort the map later
            innerElems.put(mapKey, xout);
            // The inner handler writes into its own buffer here; nothing reaches the container
            // output until end.
            inner.setOutput(xout);
            inner.handleData(data);
        }
        else
        {
            LOGGER.debug("Handling with loose order or fixed in right order");
            // element is in order or we do not have fixed order
            if (lastInsertedInnerId > 0)
            {
                // Reached only after at least one streamed element, so the separator sits between
                // elements and never before the first.
                String sep = descr.getSeparator();
                if (sep != null && !"".equals(sep))
                {
                    outx.write(sep.getBytes());
                }
            }
            inner.setOutput(outx);
            inner.handleData(data);
            // Counting only streamed elements keeps the expected id in step: after ids 1 and 2 are
            // streamed, only id 3 may be streamed next.
            lastInsertedInnerId++;
        }
        inserted.add(inner.getDescriptor().getId());
        recCount++;
    }

    /**
     * Method handleData(byte[] data).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#handleData(byte[])
     */
    @Override
    public void handleData(byte[] data) throws IOException, ASCIIWriterException
    {

    }

    /**
     * Method end().
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#end()
     */
    @Override
    public void end() throws IOException, ASCIIWriterException
    {
        LOGGER.debug("end");
        // Loose order writes defaults and suffix directly; fixed order must also flush the
        // buffered elements, which doJobForFixedOrder does.
        if (descr.getOrder().isLoose())
        {
            addMandatoryForLoose();

            String pom = descr.getSuffix();
            if (pom != null && !"".equals(pom))
            {
                out.write(pom.getBytes());
            }
        }
        else
        {
            doJobForFixedOrder();
        }
    }

    private void addMandatoryForLoose() throws IOException, ASCIIWriterException
    {
        Iterator<Entity> iter = descr.elements();
        // With no element added, the first default gets no separator before it; otherwise each
        // default is preceded by one.
        boolean isFirst = recCount <= 0;
        String sep = descr.getSeparator();
        while (iter.hasNext())
        {
            LOGGER.debug("Loose");
            // do mandatory record
            Entity edescr = iter.next();
            if (!inserted.contains(edescr.getId()) && edescr.isMandatory())
            {
                LOGGER.debug("Not inserted: " + edescr.getName());
                Handler hand = factory.createHandler(edescr);
                if (hand != null)
                {
                    if (!isFirst)
                    {
                        if (sep != null && !"".equals(sep))
                        {
                            outx.write(sep.getBytes());
                        }
                    }
                    hand.setDescriptor(edescr);
                    hand.setHandlerFactory(factory);
                    hand.setOutput(outx);
                    // For a column handler, handleData(null) writes the column's default value;
                    // for a nested container, start writes its prefix and end its defaults and
                    // suffix.
                    hand.start();
                    hand.end();
                    hand.handleData(null);
                    isFirst = false;
                }
            }
        }
    }

    private void doJobForFixedOrder() throws IOException, ASCIIWriterException
    {
        // After a completed flush this returns at once, so a repeated end call does not write the
        // elements twice.
        if (isDone || out == null)
        {
            return;
        }
        // start() creates innerElems, so the mandatory defaults and the suffix are written even
        // when no element was buffered.
        if (innerElems != null)
        {
            isDone = true;
            Iterator<Entity> iter = descr.elements();
            while (iter.hasNext())
            {
                LOGGER.debug("Fixed");
                // do mandatory record
                Entity edescr = iter.next();
                if (!inserted.contains(edescr.getId()) && edescr.isMandatory())
                {
                    LOGGER.debug("Not inserted: " + edescr.getName());
                    Handler hand = factory.createHandler(edescr);
                    if (hand != null)
                    {
                        ByteArrayOutputStream xout = new ByteArrayOutputStream();
                        hand.setDescriptor(edescr);
                        hand.setHandlerFactory(factory);
                        hand.setOutput(xout);
                        hand.start();
                        hand.end();
                        hand.handleData(null);
                        // Same key as in addInner, so the default sorts into its place by id.
                        innerElems.put(Integer.parseInt(edescr.getId()) * (long) Integer.MAX_VALUE + recCount++, xout);
                    }
                }
            }
            boolean first = true;
            // Elements come out in key order: with id 1 streamed and then 3 and 2 buffered, the
            // output is 1, sep, 2, sep, 3.
            for (Number key : innerElems.keySet())
            {
                // The first flushed element also gets a separator when elements were already
                // streamed, because it follows them.
                if (!first || lastInsertedInnerId > 0)
                {
                    String sep = descr.getSeparator();
                    if (sep != null && !"".equals(sep))
                    {
                        outx.write(sep.getBytes());
                    }
                }
                ByteArrayOutputStream xout = innerElems.get(key);
                xout.writeTo(outx);
                first = false;
            }
            String pom = descr.getSuffix();
            if (pom != null && !"".equals(pom))
            {
                outx.write(pom.getBytes());
            }
        }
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
     * Method setDescriptor(Object descr).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setDescriptor(Object)
     */
    @Override
    public void setDescriptor(Object descr)
    {
        this.descr = (Container) descr;
    }

    /**
     * Method setOutput(OutputStream out).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setOutput(OutputStream)
     */
    @Override
    public void setOutput(OutputStream out)
    {
        // Bytes written before a real output existed, such as the prefix from start, are copied
        // into the new stream first; an IOException is rethrown unchecked since this interface
        // method declares none.
        if (changeOutput && this.out != null)
        {
            try
            {
                ((ByteArrayOutputStream) this.out).writeTo(out);
            }
            catch (Exception e)
            {
                throw new RuntimeException("Error while setting output", e);
            }
        }
        this.out = out;
        // Both fields follow the new stream, so later writes and the fixed-order flush go to it.
        outx = out;
    }

    /**
     * Method setHandlerFactory(HandlerFactory factory).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.Handler#setHandlerFactory(HandlerFactory)
     */
    @Override
    public void setHandlerFactory(HandlerFactory factory)
    {
        this.factory = factory;
    }
}
