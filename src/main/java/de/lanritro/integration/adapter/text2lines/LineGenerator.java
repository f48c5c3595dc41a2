package de.lanritro.integration.adapter.text2lines;

import java.io.IOException;

/**
 * This is the line source for TextIterator. TextIterator.close passes through to close.
 */
public interface LineGenerator extends AutoCloseable
{

  /**
   * Reads the next line, like {@link java.io.BufferedReader#readLine()}.
   * 
   * @return the next line, or null at the end of the input
   * @throws IOException if reading fails
   */
  public String readLine() throws IOException;

  @Override
  public void close() throws IOException;
}
