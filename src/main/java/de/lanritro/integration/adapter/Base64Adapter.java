/*
 * Encodes a document's bytes to Base64 text, or decodes Base64 text back to bytes. Both operations
 * read the configuration bean, which sets optional MIME-style line chunking and the charset used
 * for decoding. The host must call init to supply the Status and call getConfigurationBean to
 * create the bean before either operation runs. A null input is logged and answered with null. Any
 * other failure returns the exception text as a UTF-8 document.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(configurationBeanClass = Base64Adapter.ConfigurationBean.class,
	description = "Encodes or decodes Base64-encoded data. When decoding, the result depends on the MIME type: " +
		"if the MIME type is text/xml or application/xml, the input document will be interpreted as " +
		"XML document and the root element's text content will be decoded, else " +
		"the whole document will be interpreted as Base64-encoded string.",
	category = "File Processing",
	displayName = "Base64 Converter",
	version = "1.0.0")
public class Base64Adapter implements de.lanritro.integration.adapter.core.Adapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(Base64Adapter.class);
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private Status status;
	private ConfigurationBean confBean;

	@Override
	public void cleanup() throws AdapterException {

	}

	@Override
	public ConfigurationBean getConfigurationBean() {
		// Each call builds a new default bean and replaces the old one, so settings made on a bean
		// returned earlier are no longer read by the operations.
		confBean = new ConfigurationBean();
		return confBean;
	}

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	/**
	 * Converts binary data to Base64-encoded format
	 *
	 * @param input to be transformed
	 * @return an X4 document (as text) in Base64-format
	 */
	@AdapterOperation(name = "Encode")
	public X4Document doEncode(final X4Document input) {
		try {
			if (input == null) {
				LOGGER.error(BUNDLE.getString("general_no_input"));
				status.setError();
				return null;
			}

			final byte[] byteData = input.getAsByteArray();

			final byte[] encoded;

			// With chunk set, the MIME encoder ends lines after 76 characters with CRLF. For
			// example, 100 input bytes become 34 groups of 4, which is 136 characters, written as
			// 76 characters plus CRLF plus 60 characters.
			if (confBean.isChunk()) {
				encoded = Base64.getMimeEncoder().encode(byteData);
			} else {
				encoded = Base64.getEncoder().encode(byteData);
			}

			// Base64 output holds only ASCII characters, so US-ASCII is a correct label for these
			// bytes.
			return X4DocumentFactory.createX4Document(encoded, StandardCharsets.US_ASCII.name(), "text/plain");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), null);
		}
	}

	/**
	 * Converts Base64-encoded data to binary format
	 *
	 * @param input to be transformed
	 * @return an X4 document (as binary) with the decoded data
	 */
	@AdapterOperation(name = "Decode")
	public X4Document doDecode(final X4Document input) {
		try {
			if (input == null) {
				LOGGER.error(BUNDLE.getString("general_no_input"));
				status.setError();
				return null;
			}

			// This charset turns the Base64 text into bytes and is also the label put on the
			// decoded output.
			final String encoding = getEncoding();

			final byte[] bytes;
			// For an XML mime type, only the root element's own text is decoded, so the Base64
			// must sit directly inside the root element.
			if (MimeTypeUtils.isXML(input.getMimeType())) {
				bytes = input.getAsDocument().getRootElement().getText().getBytes(encoding);
			} else {
				bytes = input.getAsString().getBytes(encoding);
			}

			byte[] decoded;

			if (confBean.isChunk()) {
				decoded = Base64.getMimeDecoder().decode(bytes);
			} else {
				// The strict decoder throws IllegalArgumentException on any line separator. For
				// example, "QUJD\r\nREVG" fails here and is then decoded by the MIME decoder to
				// "ABCDEF".
				try {
					decoded = Base64.getDecoder().decode(bytes);
				} catch (final IllegalArgumentException e) {
					// fall back to the mime decoder, which tolerates line separators
					decoded = Base64.getMimeDecoder().decode(bytes);
				}
			}

			return X4DocumentFactory.createX4Document(decoded, encoding, "application/octet-stream");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), null);
		}
	}

	/**
	 * Falls back to UTF-8 when the configured value is null or empty. A whitespace-only value is
	 * used as it is, so getBytes fails with it and the caller returns an error document.
	 */
	private String getEncoding() {
		String encoding = StandardCharsets.UTF_8.name();

		if (!StringUtils.isEmpty(confBean.getEncoding())) {
			encoding = confBean.getEncoding();
		}

		return encoding;
	}

	public class ConfigurationBean {

		/**
		 * Despite its description, chunk also makes decoding use the MIME decoder directly,
		 * skipping the strict attempt.
		 */
		@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN,
			description = "When encoding: Split the output into chunks with a length of 76 characters per line",
			displayName = "chunk",
			optional = true,
			defaultValue = "false")
		private boolean chunk;

		/**
		 * Read only by doDecode, through getEncoding.
		 */
		@AdapterParameter(dataType = AdapterParameterDataType.STRING,
			description = "Character encoding for decode operation (default as UTF-8)",
			displayName = "encoding",
			optional = true)
		private String encoding;

		public boolean isChunk() {
			return chunk;
		}

		public void setChunk(boolean chunk) {
			this.chunk = chunk;
		}

		public String getEncoding() {
			return encoding;
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}
	}

}
