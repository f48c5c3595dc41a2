/*
 * Shared logic for the adapters that cut text into numbered line batches; subclasses only supply
 * the LineGenerator. doParse reads one batch from a new iterator and then closes it. doIterate
 * keeps its iterator in the ProcessContext under a key built from the configuration id, so
 * repeated calls page through the same text until it runs out. doClear drops that stored iterator
 * early. Each operation catches any exception, logs it, sets the error status and returns the
 * exception text as the document.
 */
package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;

import org.dom4j.Document;

public abstract class TextToLinesBase<T extends Configuration>
{

  private static final String CONTEXT_PREFIX = "TextToLinesAdapter-";

  private Status status;

  protected final T cbean;

  public T getConfigurationBean()
  {
    return cbean;
  }

  public TextToLinesBase(T config)
  {
    cbean = config;
  }

  public void cleanup()
  {
  }

  public void init(Status status, long actionId)
  {
    this.status = status;
    // A configured id is kept; otherwise the action id is used, which gives each action its own
    // context key.
    if (getConfigurationBean().getId() == 0)
      getConfigurationBean().setId(actionId);
  }

  /**
   * return always the first x lines
   * 
   * @param input
   */
  public X4Document doParse(X4Document input)
  {
    try
    {
      TextIterator iterator = initIterator(input);
      try
      {
        Document doc = iterator.nextBatch();
        if (doc == null)
        {
          // A batch with no lines, for example when start lies past the end, is reported through
          // setTimeoutExceed along with an empty "Text" document.
          status.setTimeoutExceed();
          doc = iterator.createEmptyResponse();
        }
        else
        {
          status.setOk();
        }

        return X4DocumentFactory.createX4Document(doc);
      }
      finally
      {
        iterator.close();
      }
    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      status.setError();
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  public X4Document doIterate(X4Document input)
  {
    try
    {
      TextIterator iterator = getFromContext();
      if (iterator == null)
        iterator = initContext(input);

      Document doc = iterator.nextBatch();
      if (doc == null)
      {
        status.setTimeoutExceed();
        doc = iterator.createEmptyResponse();
        // Reaching the end closes and removes the stored iterator, so the next call starts again
        // from the configured start line.
        iterator.close();
        clearContext();
      }
      else
      {
        status.setOk();
      }
      return X4DocumentFactory.createX4Document(doc);
    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      status.setError();
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  public X4Document doClear(X4Document input)
  {
    try
    {
      clearContext();
      return input;
    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      status.setError();
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  private String getContextKey()
  {
    return CONTEXT_PREFIX + getConfigurationBean().getId();
  }

  private TextIterator initContext(X4Document input) throws IOException
  {
    TextIterator it = initIterator(input);
    ProcessContext.set(getContextKey(), it);
    return it;
  }

  private TextIterator getFromContext()
  {
    return (TextIterator) ProcessContext.get(getContextKey());
  }

  private void clearContext()
  {
    TextIterator it = getFromContext();
    if (it != null)
    {
      try
      {
        it.close();
      }
      catch (IOException e)
      {
      }
    }
    // Runs even after a failed close, because that IOException is swallowed above, so the key is
    // still removed.
    ProcessContext.remove(getContextKey());
  }

  private TextIterator initIterator(X4Document input) throws IOException
  {
    LineGenerator reader = createReader(input);
    long skip = getConfigurationBean().getStartAsLong();
    // A count of 0, which is also the value for a missing or malformed setting, makes each batch
    // unlimited.
    long size = getConfigurationBean().getCountAsLong();
    return new TextIterator(reader, skip, size);
  }

  protected abstract LineGenerator createReader(X4Document input) throws IOException;

}
