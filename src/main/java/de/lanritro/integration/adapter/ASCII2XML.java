/*
 * Wraps the text of an input document in one CDATA section under a Data root element and returns
 * it as XML in the input's encoding. The host must call init first to hand over the Status, which
 * doWrapData sets to ok or error. The configuration bean has no fields. On any exception the error
 * is logged and the exception text comes back as a UTF-8 document instead of being thrown.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;

/**
 * Adapter which wraps a given non-XML document as CDATA inside an XML file.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "ASCII to XML Converter",
	category = "File Processing",
	description = "Reads a text document, and outputs an XML document with unmodified encoding that " +
			"wraps the text document's contents with a CDATA area.",
	configurationBeanClass = ASCII2XML.Configuration.class,
	version = "1.0.0")
@ConverterIcon
public class ASCII2XML implements de.lanritro.integration.adapter.core.Adapter {
	private Status status;
	private final Configuration configuration = new Configuration();

	/**
	 * Wraps a given non-XML document as CDATA inside an XML file.
	 *
	 * @param input the input document
	 * @return wrapped XML document
	 */
	@AdapterOperation(name = "WrapData")
	public X4Document doWrapData(final X4Document input) {
		try {
			String encoding = input.getEncoding();

			// A document without its own encoding falls back to the JVM default from the
			// file.encoding property, mapped to its IANA name so the XML declaration names a
			// standard charset.
			if (encoding == null) {
				encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
			}

			final Document output = DOM4jUtils.createDocumentWithRootElement("Data");
			// The same encoding value goes to the factory below, so the declared encoding and the
			// document's encoding stay in step.
			output.setXMLEncoding(encoding);
			// The whole input text goes into a single CDATA node unchanged.
			output.getRootElement().addCDATA(input.getAsString());

			final X4Document result = X4DocumentFactory.createX4Document(output, encoding, "text/xml");
			status.setOk();
			return result;
		} catch (final Exception e) {
			LogHelper.generalError(e);
			status.setError();

			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}


	@Override
	public void init(final Status status, final long adapterId) throws AdapterException {
		this.status = status;
	}

	@Override
	public void cleanup() throws AdapterException {
		// nothing to do
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	public static class Configuration {
	}

}
