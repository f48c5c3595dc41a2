/*
 * Holds the start and count settings for the line adapters as strings, plus an action id, and
 * turns the strings into numbers on demand, with a missing or malformed value read as 0.
 */
package de.lanritro.integration.adapter.text2lines;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration
{
  private String start;
  private String count;

  /**
   * Zero means unset; TextToLinesBase.init then replaces it with the action id.
   */
  private long id;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  private static final Logger logger = LoggerFactory.getLogger(Configuration.class);

  public long getCountAsLong()
  {
    try
    {
      if (count == null)
        return 0;
      // Long.decode also accepts hex and octal forms, so "0x10" gives 16 and "010" gives 8.
      return Long.decode(count);
    }
    catch (final NumberFormatException e)
    {
      if (logger.isDebugEnabled())
        logger.debug("count does not form a long value >" + count + "<", e);
      return 0;
    }
  }

  public long getStartAsLong()
  {
    try
    {
      if (start == null)
        return 0;
      return Long.decode(start);
    }
    catch (final NumberFormatException e)
    {
      if (logger.isDebugEnabled())
        logger.debug("start does not form a long value >" + start + "<", e);
      e.printStackTrace();
      return 0;
    }
  }

  public String getCount()
  {
    return count;
  }

  public void setCount(String count)
  {
    this.count = count;
  }

  public String getStart()
  {
    return start;
  }

  public void setStart(String start)
  {
    this.start = start;
  }

}
