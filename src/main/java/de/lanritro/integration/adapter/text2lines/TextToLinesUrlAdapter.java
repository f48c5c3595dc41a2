/*
 * Reads the text from the configured URL rather than from the input document, which is ignored,
 * and wraps the stream in a reader for the shared line-batching logic. An encoding that is blank,
 * or that the platform does not support, falls back to the platform default charset and logs a
 * message.
 */
package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
public class TextToLinesUrlAdapter extends TextToLinesBase<ConfigurationUrl> implements Adapter
{
  private static final Logger LOGGER = LoggerFactory.getLogger(TextToLinesUrlAdapter.class);

  public TextToLinesUrlAdapter()
  {
    super(new ConfigurationUrl());
  }

  @Override
  protected LineGenerator createReader(X4Document input) throws IOException
  {
    String urlString = getConfigurationBean().getUrl();
    String encoding = getConfigurationBean().getEncoding();
    // A malformed URL throws MalformedURLException, which is an IOException, and doParse and
    // doIterate turn it into an error status.
    URL url = new URL(urlString);

    InputStream is = url.openStream();
    Reader reader;
    if (encoding == null || encoding.trim().length() == 0)
    {
      LOGGER.info("No encoding provided, using system default.");
      reader = new InputStreamReader(is);
    }
    else
    {
      // Trimming lets a padded value such as " UTF-8 " still name a valid charset.
      encoding = encoding.trim();
      try
      {
        reader = new InputStreamReader(is, encoding);
      }
      catch (UnsupportedEncodingException e)
      {
        LOGGER.warn("Unsupported encoding " + encoding + " using system default.", e);
        reader = new InputStreamReader(is);
      }
    }
    return new ReaderLineGenerator(reader);
  }
}
