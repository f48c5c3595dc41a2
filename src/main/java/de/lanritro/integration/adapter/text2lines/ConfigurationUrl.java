package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * Like the configuration of TextToLinesAdapter, with the URL the text is read from.
 */
public class ConfigurationUrl extends Configuration
{
  /**
   * The value is passed to java.net.URL, so only schemes with a registered URL handler can be
   * opened.
   */
  @AdapterParameter(
      displayName = "url",
      dataType = AdapterParameterDataType.STRING,
      description = "URL of the text document to be read (http://, ftp://, xstore://, file:// etc.)",
      optional = false,
      defaultValue = "")
  private String url;

  /**
   * A blank or unsupported value means the platform default charset.
   */
  @AdapterParameter(
      displayName = "encoding",
      dataType = AdapterParameterDataType.STRING,
      description = "Encoding of the text document; if empty, the system default will be used.",
      optional = false,
      defaultValue = "")
  private String encoding;

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }
}
