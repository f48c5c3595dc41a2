package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.DescriptorValidationException;

/**
 * <p>used to be a parent of a record processor
 * this parent might be an instance of a 'DescriptorProcessor' or a
 * 'RecordProcessor'. it will shelter registry of subrecords and their values.
 */

public interface RecordProcessorHolder
{

  /**
   * shelters a records with the value of its columns.
   *
   * @param rp
   * @throws DescriptorValidationException
   */
  void addRecordProcessor(RecordProcessor rp) throws DescriptorValidationException;
}
