/*
 * Reads the CSV data from the configured URL, so the input document passed to Parse or Iterate
 * does not supply it. The opened stream is decoded with the configured encoding and buffered for
 * CsvIterator.
 */
package de.lanritro.integration.adapter.csv;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction=Reaction.Log)
@AdapterDescription (
		displayName = "CSV Converter from URL",
		category="File Processing",
		description = "Reads a CSV text document (comma separated values) from any valid URL (e.g. xstore:// or http://) and outputs an XML document with UTF-8 character encoding.",
		version = "1.0.0",
		configurationBeanClass=CsvURLAdapterConfiguration.class)
@ConverterIcon
public class CsvUrlAdapter extends CsvBase<CsvURLAdapterConfiguration> {
	private static final Logger LOGGER = LoggerFactory.getLogger(CsvUrlAdapter.class);	
	
	
	public CsvUrlAdapter() {
		super(new CsvURLAdapterConfiguration());
	}
	
	@Override
	protected BufferedReader createReader(X4Document input) throws IOException {
		String urlString = getConfigurationBean().getUrl();
		String encoding = getConfigurationBean().getEncoding(); 
		
		// A malformed URL or a failed open throws an IOException, which CsvBase logs and rethrows
		// as AdapterExecutionException.
		URL url = new URL(urlString);
		InputStream is = url.openStream();
		
		Reader reader;
		
		// A blank or whitespace-only encoding means the platform default; otherwise the trimmed
		// name is used, so " UTF-8 " becomes "UTF-8".
		if ( encoding == null || encoding.trim().length()==0) {
			LOGGER.info("No encoding provided, using system default.");
			reader = new InputStreamReader(is);
		} else {
			encoding = encoding.trim();
			try {
				reader = new InputStreamReader(is,encoding);
			} catch (UnsupportedEncodingException e) {
				// fall back to the system default encoding
				LOGGER.warn("Unsupported encoding "+encoding+" using system default.", e);
				reader = new InputStreamReader(is);
			}
		}
		
		return new BufferedReader(reader);
	}

}
