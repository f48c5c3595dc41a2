package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.DescriptorValidationException;

/**
 * <p>
 * used to be a parent of a textcolumn processor.
 * this parent is a 'RecordProcessor'.
 */
public interface ColumnProcessorHolder
{

  /**
   * shelters a records with the value of its columns.
   *
   * @param cp
   * @throws DescriptorValidationException
   */
  public void addColumnProcessor(ColumnProcessor cp) throws DescriptorValidationException;
}
