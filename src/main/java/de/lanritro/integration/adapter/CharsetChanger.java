/*
 * Re-encodes a document. It decodes the input bytes with the configured input charset into text,
 * then encodes that text with the configured output charset. The Status comes from BaseAdapter
 * through getStatus and is set to ok or error on each call. On failure the exception text is
 * returned as a UTF-8 document.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;

/**
 * Adapter which is used to change the encoding of a document.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Charset Changer",
	category = "File Processing",
	configurationBeanClass = CharsetChanger.Configuration.class,
	description = "Changes the encoding of a document.",
	version = "1.0.0")
public class CharsetChanger extends BaseAdapter implements Serializable {
	private static final long serialVersionUID = 151392662514958640L;
	private final Configuration configuration = new Configuration();

	/**
	 * Converts the given document from one character set to another.
	 *
	 * @param input the document
	 * @return the converted document
	 */
	@AdapterOperation(name = "Execute")
	public X4Document doExecute(final X4Document input) {
		String inCharset = null;
		String outCharset = null;
		try {
			inCharset = configuration.getInCharset();
			outCharset = configuration.getOutCharset();

			byte[] inArray = null;
			if (input != null) {
				inArray = input.getAsByteArray();
			}
			String data = null;
			// A null input or a null byte array becomes empty text, so the result is an empty byte
			// array.
			if (inArray == null) {
				data = "";
			} else if ((inCharset != null) && (inCharset.length() > 0)) {
				data = new String(inArray, inCharset);
			} else {
				data = new String(inArray);
			}
			byte[] result = null;
			if ((outCharset != null) && (outCharset.length() > 0)) {
				result = data.getBytes(outCharset);
			} else {
				result = data.getBytes();
			}
			getStatus().setOk();
			// The result is labelled with outCharset as configured, which is null or empty when
			// the platform default was used for encoding.
			return X4DocumentFactory.createX4Document(result, outCharset, null);
		} catch (final Exception ex) {
			LogHelper.generalError(ex);
			getStatus().setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	public static class Configuration {

		/**
		 * The parameter ids are InCharset and OutCharset with a capital letter, not the field
		 * names.
		 */
		@AdapterParameterIdOverride("InCharset")
		@AdapterParameter(dataType = AdapterParameterDataType.STRING,
			description = "Encoding of the input document",
			displayName = "inCharset",
			optional = true,
			defaultValue = "UTF-8")
		private String inCharset;

		@AdapterParameterIdOverride("OutCharset")
		@AdapterParameter(dataType = AdapterParameterDataType.STRING,
			description = "Encoding of the output document",
			displayName = "outCharset",
			optional = true,
			defaultValue = "UTF-8")
		private String outCharset;

		public String getInCharset() {
			return inCharset;
		}

		public void setInCharset(String inCharset) {
			this.inCharset = inCharset;
		}

		public String getOutCharset() {
			return outCharset;
		}

		public void setOutCharset(String outCharset) {
			this.outCharset = outCharset;
		}

	}

}
