/*
 * Converts between XML and text by delegating to the older CopyBookWriter (XML to text) or
 * CopyBookReader (text to XML) adapters. Settings are kept as strings in the nested
 * Configuration's table. Each conversion copies that table, adds the input document under the
 * "input" key and hands it to a freshly created delegate. init must run before any conversion,
 * because the delegate's status is copied into the status that init stores.
 */
package de.lanritro.integration.adapter.text;

import de.lanritro.integration.adapter.CopyBookReader;
import de.lanritro.integration.adapter.CopyBookWriter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

/**
 * A text converter based on CopyBookReader and CopyBookWriter.
 * 
 * @see de.lanritro.integration.adapter.CopyBookReader
 * @see de.lanritro.integration.adapter.CopyBookWriter
 * 
 */
@RequiresLicense(violationReaction = Reaction.Log)
public class StructuredTextConverter implements Adapter
{

  private static final String INPUT = "input";

  private static final String DESCRIPTOR_FILE = "DescFile";

  private static final String STRICT = "Strict";

  private static final String ENCODING = "encoding";

  public class Configuration
  {

    /**
     * This is a Hashtable, so passing null to any setter throws NullPointerException, and a key
     * that was never set reads back as null.
     */
    Hashtable<String, String> parameter = new Hashtable<String, String>();

    public String getDescFile()
    {
      return parameter.get(DESCRIPTOR_FILE);
    }

    public void setDescFile(String descFile)
    {
      parameter.put(DESCRIPTOR_FILE, descFile);
    }

    public boolean isStrict()
    {
      // A missing value, or any value other than "true" (case ignored), yields false.
      return Boolean.parseBoolean(parameter.get(STRICT));
    }

    public void setStrict(boolean strict)
    {
      parameter.put(STRICT, String.valueOf(strict));
    }

    public String getEncoding()
    {
      return parameter.get(ENCODING);
    }

    public void setEncoding(String encoding)
    {
      parameter.put(ENCODING, encoding);
    }

  }

  private final Configuration configuration = new Configuration();
  private Status status;

  @Override
  public void init(Status status, long actionId) throws AdapterException
  {
    this.status = status;
  }

  @Override
  public Object getConfigurationBean()
  {
    return configuration;
  }

  @Override
  public void cleanup() throws AdapterException
  {
  }

  public X4Document doXmlToText(X4Document input)
  {
    return execute(input, new CopyBookWriter());
  }

  public X4Document doTextToXml(X4Document input)
  {
    return execute(input, new CopyBookReader());
  }

  private X4Document execute(X4Document input, de.lanritro.integration.adapter.Adapter adapter)
  {
    // copy book is based on the old adapter basic classes - we have to simulate them
    adapter.setProcessContext(ProcessContext.getEngineContext());

    // Copying keeps the "input" entry out of the shared configuration table, so a later call never
    // sees an earlier document.
    Hashtable<String, Object> parameter = new Hashtable<String, Object>(configuration.parameter);
    parameter.put(INPUT, input);

    X4Document output = adapter.execute(parameter);
    // If init has not run, status is null and this line throws NullPointerException.
    status.setStatus(adapter.getStatus());
    return output;
  }
}
