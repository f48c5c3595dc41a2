/*
 * Splits an in-memory string into lines with the same results as BufferedReader.readLine, keeping
 * a cursor into the character array between calls; main compares the two for a set of sample
 * inputs.
 */
package de.lanritro.integration.adapter.text2lines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Objects;

public class StringLineGenerator implements LineGenerator, Serializable
{
  private static final long serialVersionUID = -7805659544108948423L;
  /**
   * Index of the next unread character; once it reaches data.length every later read returns null,
   * so an empty string yields no lines.
   */
  private int pos = 0;
  private char[] data;

  public StringLineGenerator(String value)
  {
    data = value.toCharArray();
  }

  /**
   * Behaves the same as the {@link BufferedReader#readLine()} method.
   * 
   * @see BufferedReader
   * 
   * @return the next line, or null at the end of the data
   */
  @Override
  public String readLine()
  {
    int start = pos;
    int len = 0;
    if (pos >= data.length)
      return null;
    for (len = 0; start + len < data.length; len++)
    {
      final char check = data[start + len];
      if (check == '\n' || check == '\r')
        break;
    }

    String result = new String(data, start, len);
    // Steps over the terminator; for a last line without one, pos ends one past data.length, which
    // the check above still treats as the end.
    pos = start + len + 1; // 1=char of the newline
    // Treats "\r\n" as one break: for "aa\r\nbb" the first call returns "aa" and this moves pos
    // from 3 to 4, so the next call returns "bb" rather than an empty line.
    if (pos < data.length && data[pos - 1] == '\r' && data[pos] == '\n')
      pos++;

    return result;
  }

  @Override
  public void close() throws IOException
  {
  }

  public static void main(String[] args) throws IOException
  {
    test_same_sequence("");
    test_same_sequence("\n");
    test_same_sequence("\r");
    test_same_sequence("\r\n");
    test_same_sequence("\n\r");
    test_same_sequence("aaaa");
    test_same_sequence("aa\nbb\rcc\n\rdd\r\nee");
    test_same_sequence("\r\n\n\n\r\r\r\n\r");
  }

  /**
   * Returns true only if both readers yield equal lines and end together; otherwise it prints the
   * input and the two differing lines to standard error.
   */
  private static boolean test_same_sequence(String input) throws IOException
  {
    try (BufferedReader reader = new BufferedReader(new StringReader(input)); StringLineGenerator gen = new StringLineGenerator(input))
    {
      String bsr = reader.readLine();
      String slg = gen.readLine();
      while (true)
      {
        if (bsr != null || slg != null)
        {
          if (Objects.equals(bsr, slg))
          {
            bsr = reader.readLine();
            slg = gen.readLine();
            continue;
          }
          System.err.println(input);
          System.err.print("BSR: \"");
          System.err.println(bsr);
          System.err.print("\" SLG: \"");
          System.err.println(slg);
          System.err.print("\"\n");
          return false;
        }
        return true;
      }
    }
  }
}
