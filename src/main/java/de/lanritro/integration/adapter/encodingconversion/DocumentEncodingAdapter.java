/*
 * Re-serializes an XML document as indented text in the configured target encoding and returns it
 * as a text/xml document declared with that encoding. execute passes the document and the encoding
 * from the configuration bean to changeEncoding, whose XMLWriter turns characters the encoding
 * cannot hold into character references. init must run before execute, because execute reports to
 * the Status that init stores.
 */
package de.lanritro.integration.adapter.encodingconversion;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
public class DocumentEncodingAdapter implements Adapter {

	Logger logger = LoggerFactory.getLogger(DocumentEncodingAdapter.class);
	private Status status;
	
	public static class Configuration{
		private String targetEncoding;

		public void setTargetEncoding(String encoding) {
			this.targetEncoding = encoding;
		}
		
		public String getTargetEncoding() {
			return targetEncoding;
		}
	}

	private final Configuration configuration = new Configuration();
	
	public X4Document execute(X4Document input) {
		try {
			String converted = changeEncoding(input.getAsDocument(), configuration.targetEncoding);
			status.setOk();
			return X4DocumentFactory.createX4Document(converted, configuration.targetEncoding, "text/xml");
		} catch (Exception ioex) {
			logger.error(ioex.getMessage(), ioex);
			status.setError();
			// The error result carries the exception text in UTF-8 with no content type; the error
			// status is what marks it as a failure.
			return X4DocumentFactory.createX4Document(ioex.toString(), "UTF-8", null);
		}
	}
	
	/**
	 * Change the encoding of a DOM4J Document into a string
	 */
	public String changeEncoding(Document doc, String outputEncoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		format.setEncoding(outputEncoding);
		format.setIndent(true);
		XMLWriter wr = new XMLWriter(format) {
			// Set in createWriter and read in shouldEncodeChar, so the writer must exist before
			// anything is written.
			private CharsetEncoder encoder;

			@Override
			protected Writer createWriter(OutputStream outStream, String encoding) throws UnsupportedEncodingException {
				Writer writer = super.createWriter(outStream, encoding);
				encoder = Charset.forName(encoding).newEncoder();
				return writer;
			}

			@Override
			protected boolean shouldEncodeChar(int codepoint) {
				// A character the target encoding cannot hold is written as a character reference.
				return super.shouldEncodeChar(codepoint) || !encoder.canEncode(new String(Character.toChars(codepoint)));
			}
		};
		// dom4j builds the underlying writer here through createWriter with the format's encoding,
		// which gives the encoder its value before write runs.
		wr.setOutputStream(out);
		wr.write(doc);
		// Closing flushes the writer's buffer into out; reading the bytes earlier could lose the
		// tail.
		wr.close();
		// The bytes are decoded with the encoding they were written in; with ISO-8859-1, for
		// example, a euro sign arrives as the reference &#8364;.
		return new String(out.toByteArray(), outputEncoding);
	}
	
	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	@Override
	public void cleanup() throws AdapterException {
		//nothing to do
	}

}
