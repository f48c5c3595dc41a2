/*
 * Feeds the whole input document, read as one string, through a StringLineGenerator into the
 * shared line-batching logic, using the plain Configuration for start, count and id.
 */
package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

@RequiresLicense(violationReaction = Reaction.Log)
public class TextToLinesAdapter extends TextToLinesBase<Configuration> implements Adapter
{

  public TextToLinesAdapter()
  {
    super(new Configuration());
  }

  @Override
  protected LineGenerator createReader(X4Document input)
  {
    String data = input.getAsString();
    return new StringLineGenerator(data);
  }

}
