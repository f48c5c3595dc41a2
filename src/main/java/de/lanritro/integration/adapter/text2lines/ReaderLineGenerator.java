package de.lanritro.integration.adapter.text2lines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Gives the lines of a reader, as {@link BufferedReader#readLine()} does; close closes the reader.
 */
public class ReaderLineGenerator implements LineGenerator
{
  private final BufferedReader reader;

  public ReaderLineGenerator(Reader reader)
  {
    this.reader = new BufferedReader(reader);
  }

  @Override
  public String readLine() throws IOException
  {
    return reader.readLine();
  }

  @Override
  public void close() throws IOException
  {
    reader.close();
  }
}
