package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.DescriptorValidationException;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.adapter.util.descriptor.SeparatorParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * <p>
 * Record processor will be used to parse value of a record in descriptor
 * DOM.values of each children of this descriptor are passed to the instance of
 * this processor and values of a child which was closed and ready to be passed
 * to its own parent (recordprocessor)
 */

public class RecordProcessor implements RecordProcessorHolder, ColumnProcessorHolder, Processor
{

  /**
   * reference to description of the record
   */
  private final Record rec;

  /**
   * a registry that keeps track of children instances of current record
   * processor
   */
  private final RecordRegistry registry;


  /**
   * Constructor
   *
   * @param rec
   */
  public RecordProcessor(final Record rec)
  {
    this.rec = rec;
    registry = new RecordRegistry(rec);
  }


  /**
   * @return corresponding item-descriptor of a record processor
   */
  public Item getDescription()
  {
    return rec;
  }


  /**
   * Retrieves corresponding record-name of a Processor. (comes from
   * descriptor-folder)
   *
   * @return name of the record
   */
  public String getRecordName()
  {
    return rec.getName();
  }


  /**
   * add a record processor
   *
   * @param rp
   */
  @Override
  public void addRecordProcessor(final RecordProcessor rp) throws DescriptorValidationException
  {
    // Nested records are limited to the descriptor's occurs value, or 1 when it is unset.
    registry.addRecord(rp.getRecordName(), rp, true);
  }


  /**
   * add each column processor with its value
   *
   * @param cp
   * @throws DescriptorValidationException
   */
  @Override
  public void addColumnProcessor(final ColumnProcessor cp) throws DescriptorValidationException
  {
    registry.addColumn(cp.getColumnName(), cp);
  }


  /**
   * called to assist writing on response of each child (record/column). each
   * child calls its flush method as long as their own turn.
   *
   * @param out
   * @param encoding
   * @throws IOException
   */
  @Override
  public void flush(final OutputStream out, final String encoding) throws IOException
  {
    // Children are written in descriptor order, not input order, between the prefix and the
    // suffix.
    out.write(rec.getPrefix().getBytes(encoding));
    final Iterator<Object> children = rec.iterator();
    while(children.hasNext())
    {
      final Object obj = children.next();
      if(obj instanceof Record)
      {
        final Record subRecord = (Record) obj;
        // This check pads missing children with empty processors, which write their own prefix and
        // suffix. The blank-block branches therefore apply only to children left unpadded, such as
        // first-level records.
        if(registry.containsRecord(subRecord.getName()))
          OutputHelper.flush(registry.recordInstanceIterator(subRecord.getName()), out, encoding);
        else
          OutputHelper.flushEmptyBlock(out, subRecord.getLength());
      } else if(obj instanceof Column)
      {
        final Column subColumn = (Column) obj;
        if(registry.containsColumn(subColumn.getName()))
          OutputHelper.flush(registry.columnInstanceIterator(subColumn.getName()), out, encoding);
        else if(subColumn.isOccursSet() == false)
          OutputHelper.flushEmptyBlock(out, subColumn.getLength().getTotalLength());
        else
          OutputHelper.flushEmptyBlock(out, subColumn.getLength().getTotalLength() * subColumn.getOccurs());
      }
    }
    out.write(rec.getSuffix().getBytes(encoding));
    // The record separator is optional, and none is written when it is null.
    if(rec.getRecordSeparator() != null)
      out.write(SeparatorParser.parse(rec.getRecordSeparator()).getBytes(encoding));
  }
}
