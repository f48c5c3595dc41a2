/*
 * Turns lines from a LineGenerator into dom4j documents of "Line" elements, one batch per call.
 * The constructor reads past the first skip lines and counts them, so line numbers stay absolute
 * across batches and match the source text.
 */
package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.util.XML10Support;

import java.io.IOException;
import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class TextIterator implements Serializable
{
  private static final long serialVersionUID = -5451624914012276044L;

  private LineGenerator reader;
  private long linesPerBatch;
  private long lineNo = 0;

  public TextIterator(LineGenerator reader, long skip, long size) throws IOException
  {
    this.reader = reader;
    linesPerBatch = size;
    for (long i = 0; i < skip; i++)
    {
      String line = reader.readLine();
      if (line == null)
        return;
      lineNo++;
    }

  }

  public Document nextBatch() throws IOException
  {
    Document doc = createEmptyResponse();
    Element root = doc.getRootElement();
    // A batch size below 1 means that everything still left is read in one batch.
    boolean unlimited = linesPerBatch < 1;
    boolean hasContent = false;
    for (long i = 0; i < linesPerBatch || unlimited; i++)
    {
      String line = reader.readLine();
      if (line == null)
        break;

      lineNo++;
      Element lineEle = root.addElement("Line");
      lineEle.addAttribute("lineNo", Long.toString(lineNo));
      lineEle.addText(XML10Support.filterToValidXmlString(line));
      hasContent = true;
    }
    if (hasContent)
      return doc;
    return null;
  }

  public Document createEmptyResponse()
  {
    Document doc = DocumentFactory.getInstance().createDocument();
    doc.addElement("Text");
    return doc;
  }

  public void close() throws IOException
  {
    reader.close();
  }

}
