/*
 * Writes processor output to a stream: flush lets each processor from the iterator write itself in
 * turn, in iteration order, and flushEmptyBlock fills a slot of the given length with blank bytes.
 */
package de.lanritro.integration.adapter.ccbook.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

public class OutputHelper
{
  private static byte space = 0x20;

  /**
   * writes a block of the given length filled with spaces
   */
  public static void flushEmptyBlock(final OutputStream os, final int length) throws IOException
  {
    // A zero length writes nothing, and a negative length throws.
    final byte[] buff = new byte[length];
    Arrays.fill(buff, space);
    os.write(buff);
  }

  public static void flush(final Iterator<? extends Processor> it, final OutputStream os, final String encoding)
          throws IOException
  {
    while(it.hasNext())
    {
      final Processor processor = it.next();
      processor.flush(os, encoding);
    }
  }
}
