/*
 * Record and column processors implement this to write their bytes in the given encoding.
 */
package de.lanritro.integration.adapter.ccbook.writer;

import java.io.IOException;
import java.io.OutputStream;

public interface Processor
{
  void flush(OutputStream out, String encoding) throws IOException;
}
