package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.logging.LogHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Main class responsible for writing
 * <ol>
 * <li> constructs first instance of {@link DescriptorProcessor} and
 *      pushes it onto {@link WriterHandler#processorStack}.</li>
 * <li> {@link WriterHandler#startElement(String,String,String,org.xml.sax.Attributes)} will
 *      depends on each opening tag of record/column and then it will create {@link RecordProcessor}
 *      or {@link ColumnProcessor} then driver their event by pushing appropriate instance
 *      onto each of {@link WriterHandler#processorStack} and {@link WriterHandler#metaStack}</li>
 *
 * <li> {@link WriterHandler#endElement(String,String,String)} will be called on each closing tag
 *      and then will passes its child as an argument to method, then pops itself out of
 *      {@link WriterHandler#processorStack} .</li>
 * </ol>
 */

public class WriterHandler implements ContentHandler
{

  /**
   * first instance of {@link DescriptorProcessor} that represent the main model
   * descriptor
   */
  private final DescriptorProcessor descrProcessor;

  /**
   * a collection of processor cause of creating Hierarchical model.
   */
  private final Stack<Object> processorStack = new Stack<Object>();

  /**
   * a collection of metadata in order of push/pop. collection is associated with
   * {@link WriterHandler#processorStack} for holding each position meta data.
   */
  private final Stack<Object> metaStack = new Stack<Object>();

  /**
   * buffer for storing an entire text value
   */
  private StringBuffer sbuff = new StringBuffer();

  /**
   * as an output of writing
   */
  private final OutputStream out;

  /**
   * output encoding
   */
  private final String encoding;


  /**
   * Constructor
   *
   * @param descr
   * @param os
   * @param encoding
   */
  public WriterHandler(final Descriptor descr,
                       final OutputStream os,
                       final String encoding)
  {
    // Both stacks start with the descriptor at the bottom. The meta stack gets one entry per
    // element other than "Data", while the processor stack only gets records and known columns.
    descrProcessor = new DescriptorProcessor(descr);
    processorStack.push(descrProcessor);
    metaStack.push(descr);

    out = os;
    this.encoding = encoding;
  }


  @Override
  public void setDocumentLocator(final Locator locator) { }


  @Override
  public void startDocument() throws SAXException { }


  /**
   * after receiving of last closing braces driver will start data flushing to an
   * output
   */
  @Override
  public void endDocument() throws SAXException
  {
    // Nothing is written before the document ends, and the whole tree is output here. An
    // IOException is rethrown as SAXException.
    try
    {
      descrProcessor.flush(out, encoding);
    }catch(final IOException ioex)
    {
      throw new SAXException(ioex.getMessage(), ioex);
    }
  }


  @Override
  public void startPrefixMapping(final String prefix, final String uri) throws SAXException { }


  @Override
  public void endPrefixMapping(final String prefix) throws SAXException { }


  /**
   * each tag will parsed here. if the tag concerns a record it will start
   * creating a {@link RecordProcessor} of tag name.
   */
  @Override
  public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException
  {
    try
    {
      // Text is collected afresh at each start tag, so a column's value is only the text inside
      // it.
      sbuff = new StringBuffer();

      // "Data" elements are transparent at every level and push nothing, so start and end both
      // skip them.
      if(localName.equals("Data"))
        return;

      // Only direct child records of the item on top of the meta stack are matched.
      final Record rec = getRecord(localName);

      if(rec != null)
      {
        processorStack.push(new RecordProcessor(rec));
        metaStack.push(rec);
      }else
      {
        final Object myObject = metaStack.peek();
        if(myObject instanceof Item)
        {
          final Item holder = (Item) myObject;
          final Column col = holder.getColumn(localName);
          if(col != null)
          {
            final ColumnProcessor col_proc = new ColumnProcessor(col);
            // Stack.add appends at the top, the same as push.
            processorStack.add(col_proc);
            metaStack.push(col);
          }else
          {
            // Unknown elements push a placeholder so endElement's pop stays balanced. The
            // placeholder is not an Item, so everything nested inside is ignored too.
            metaStack.push(new Object());
          }
        }else
        {
          metaStack.push(new Object());
        }
      }
    }catch(final Exception e)
    {
      LogHelper.generalError(e);
      throw new SAXException(e);
    }
  }


  /**
   * assure that sub-item in {@link WriterHandler#startElement(String,String,String,org.xml.sax.Attributes)}
   * equals to one of the sub-records of the item on top of the meta stack.
   * @param localName name of sub-item that expected to equal to one of the sub-items in 
   * DOM tree.
   * @return 
   *  a record which is found as sub-item matching the name expected, null otherwise. 
   */
  private Record getRecord(final String localName)
  {
    final Object top = metaStack.peek();
    if(top instanceof Item)
    {
      final Iterator<Object> it = ((Item) top).iterator();
      while(it.hasNext())
      {
        final Object obj = it.next();
        if(obj instanceof Record && localName.equals(((Record) obj).getName()))
          return (Record) obj;
      }
    }
    return null;
  }


  /**
   * each record and its children will parsed (that were not empty) and their parent
   * will pop them out of its stack.
   */
  @Override
  public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException
  {
    try
    {
      if(localName.equals("Data"))
        return;
      ColumnProcessor columnProcessor;
      // Popping first makes getRecord search the parent item, the same item it matched against in
      // startElement.
      final Object meta = metaStack.pop();
      final Record rec = getRecord(localName);
      if(rec != null)
      {
        // The parent may reject the record with DescriptorValidationException when its occurs
        // limit is exceeded.
        final RecordProcessor recordProcessor = (RecordProcessor) processorStack.pop();
        ((RecordProcessorHolder) processorStack.peek()).addRecordProcessor(recordProcessor);
      }else if(meta instanceof Column)
      {
        columnProcessor = (ColumnProcessor) processorStack.pop();
        // The value is the untrimmed text collected since the column's start tag.
        columnProcessor.addValue(sbuff.toString());
        ((ColumnProcessorHolder) processorStack.peek()).addColumnProcessor(columnProcessor);
      }
      // Text after a closing tag is dropped until the next start tag.
      sbuff = null;
    }catch(final Exception e)
    {
      LogHelper.generalError(e);
      throw new SAXException(e);
    }
  }


  /**
   * a parser on xml value - data.
   */
  @Override
  public void characters(final char[] ch, final int start, final int length) throws SAXException
  {
    // sbuff is null between a closing tag and the next start tag.
    if(sbuff != null)
      sbuff.append(ch, start, length);
  }


  /**
   * for a whitespace characters
   */
  @Override
  public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException { }


  @Override
  public void processingInstruction(final String target, final String data) throws SAXException { }


  @Override
  public void skippedEntity(final String name) throws SAXException
  { }
}
