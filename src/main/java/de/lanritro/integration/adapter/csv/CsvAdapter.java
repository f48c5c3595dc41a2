/*
 * Plugs into CsvBase with a fresh CsvAdapterConfiguration and supplies the buffered reader through
 * which the input document's bytes are decoded.
 */
package de.lanritro.integration.adapter.csv;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * CSV converter adapter. Reads the input document with the configured input encoding.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
        displayName = "CSV Converter",
        category = "File Processing",
        description = "Converts a CSV text document (comma separated values) to an XML document with UTF-8 character encoding.", version = "1.0.0",
        configurationBeanClass = CsvAdapterConfiguration.class
)
@ConverterIcon
public class CsvAdapter extends CsvBase<CsvAdapterConfiguration> {

    /** create adapter instance */
    public CsvAdapter() {
    	super (new CsvAdapterConfiguration());
    }

    @Override
    protected BufferedReader createReader(X4Document input) throws UnsupportedEncodingException {
    	// The charset name comes from the configuration bean; an unknown name fails here with
    	// UnsupportedEncodingException before any line is read.
    	return new BufferedReader(new InputStreamReader(input.getAsInputStream(), getConfigurationBean().getInputEncoding()));
    }

}
