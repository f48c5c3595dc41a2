package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.DescriptorValidationException;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * descriptor processor is responsible for parsing a whole datamodel of a
 * descriptor if data received by implementing receiver interfaces and passing
 * them to the a producer.
 */

public class DescriptorProcessor implements RecordProcessorHolder
{

  /**
   * original descriptor description class
   */
  private final Descriptor descr;

  /**
   * a registry that keeps track of the top-level record processors
   */
  private final RecordRegistry registry;


  /**
   * Constructor
   *
   * @param descr descriptor description
   */
  public DescriptorProcessor(final Descriptor descr)
  {
    this.descr = descr;
    registry = new RecordRegistry(descr);
  }


  /**
   * registers a sub-record processor
   *
   * @param rp record processor
   * @throws DescriptorValidationException
   */
  @Override
  public void addRecordProcessor(final RecordProcessor rp) throws DescriptorValidationException
  {
    // Top-level records are registered without an occurrence limit.
    registry.addRecord(rp.getRecordName(), rp, false);
  }


  /**
   * start the write process. registered record processors will be flushed
   * in descriptor order; a missing mandatory record raises an IOException.
   *
   * @param out
   * @param encoding
   * @throws IOException
   */
  public void flush(final OutputStream out, final String encoding) throws IOException
  {

    // Each top-level child is cast to Record, so the descriptor is assumed to hold only records at
    // this level.
    final Iterator<Object> it = descr.iterator();
    while(it.hasNext())
    {
      final Record subRecord = (Record) it.next();
      // The registry never creates empty placeholders for first-level records, so this check tells
      // whether the input actually contained the record.
      if(registry.containsRecord(subRecord.getName()))
      {
        OutputHelper.flush(registry.recordInstanceIterator(subRecord.getName()), out, encoding);
        continue;
      }
      // A missing optional record writes nothing at all, not even a blank block.
      if(subRecord.isMandatory() == true)
        throw new IOException("Mandatory record '" + subRecord + "' was not found.");
    }
  }
}
