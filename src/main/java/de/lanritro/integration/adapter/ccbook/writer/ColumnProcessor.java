package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.ccbook.utils.NumberHelper;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.SeparatorParser;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * <p> column processor will parse value of a text column in descriptor.
 * value of each column will be passed to the instance of its parent (record processor)
 * if it was closed and ready to be passed.
 */
public class ColumnProcessor implements Processor
{

  /**
   * origin description of the column
   */
  private final Column col;

  /**
   * a String value represents a value of the column
   */
  private String val = "";


  /**
   * Constructor
   *
   * @param col descriptor of column
   */
  public ColumnProcessor(final Column col)
  {
    this.col = col;
  }


  /**
   * @return origin description of the column
   */
  public Column getDescription()
  {
    return col;
  }


  /**
   * add a value to the column
   *
   * @param s
   */
  public void addValue(final String s)
  {
    // Replaces any earlier value. Processors that are never given a value keep "", which writes as
    // blanks or as zeros.
    val = s;
  }


  /**
   * @return associated column name
   */
  public String getColumnName()
  {
    return col.getName();
  }


  /**
   * @return byte array of the column value.
   * @throws IOException
   */
  private byte[] getValueAsByteArray(final String encoding) throws IOException
  {
    String strValue = val;
    // Binary values are Base64 text. With a length set, the decoded bytes are cut or space-padded
    // to exactly the total length.
    if(col.isBinaryColumn())
    {
      if(col.isLengthSet())
      {
        final byte[] data = new byte[col.getLength().getTotalLength()];
        for(int i = 0; i < col.getLength().getTotalLength(); i++)
        {
          data[i] = 0x20;
        }
        if(strValue != null && strValue.trim().length()>0)
        {
          final byte[] decoded = new Base64().decode(strValue.getBytes());
          System.arraycopy(decoded, 0, data, 0, data.length > decoded.length ? decoded.length : data.length);
        }
        return data;
      }else
      {
        // Without a length the field has variable width, and a blank value writes no bytes.
        if(strValue!=null && strValue.trim().length()>0)
          return new Base64().decode(strValue.getBytes());
        else
          return new byte[]{};
      }
    }else if(col.getType().equals("String"))
    {
      // Shorter values are space-padded and longer ones are cut to the total length, both counted
      // in characters, as the reader counts them; the blanks are encoded with the value.
      if(strValue.length() < col.getLength().getTotalLength())
      {
        return (strValue + " ".repeat(col.getLength().getTotalLength() - strValue.length())).getBytes(encoding);
      }else
      {
        return strValue.substring(0, col.getLength().getTotalLength()).getBytes(encoding);
      }
    } else
    {
      // Every other type is treated as numeric.
      return NumberHelper.numberToByteArray(strValue, col.getLength(), col.getType(), encoding);
    }
  }


  /**
   * will be called by the parent to ask a column for writing. then a column will
   * flush its content.
   * (see {@link Processor#flush(java.io.OutputStream, java.lang.String)})
   *
   * @param out
   * @param encoding
   * @throws IOException
   */
  @Override
  public void flush(final OutputStream out, final String encoding) throws IOException
  {
    // Field layout is prefix, value, suffix, separator. The separator is written after every
    // column.
    out.write(col.getPrefix().getBytes(encoding));
    out.write(getValueAsByteArray(encoding));
    out.write(col.getSuffix().getBytes(encoding));
    out.write(SeparatorParser.parse(col.getSeparator()).getBytes(encoding));
  }

  /**
   * @return
   * <code>ColumnProcessor[&lt;col. name&gt;,&lt;value&gt;]</code>
   */
  @Override
  public String toString()
  {
    return this.getClass() + "[" + col.getName() + ", " + val + "]";
  }
}
