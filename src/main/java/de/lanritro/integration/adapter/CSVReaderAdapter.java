/*
 * Turns CSV text into an XML document. The text is read from a configured URL or from the input
 * document, parsed by a CSV parser, and fed to CSVReader, which emits SAX events into a dom4j
 * builder. When iteration is configured, the parser and configuration are kept in the engine
 * context between calls, so later calls reuse the same open parser instead of reopening the
 * source. clearState drops them together with the stored column names. A status of 1 means
 * success. Any other status returned by CSVReader.parse makes execute return null, and an
 * exception sets -1 and returns an error document.
 */
package de.lanritro.integration.adapter;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;

import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.csv.CSVReader;
import de.lanritro.integration.adapter.csv.ConfigurationBean;
import de.lanritro.integration.adapter.text2lines.Configuration;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CSVReaderAdapter converts a csv (character separated values) file into XML.
 * <p/>
 * For a detailed description of the behaviour, please refer to ConfigurationBean and CSVReader.
 */
@RequiresLicense(violationReaction = Reaction.Log)
public class CSVReaderAdapter implements Adapter {

	private static final Logger logger = LoggerFactory.getLogger(CSVReaderAdapter.class);
	/**
	 * Starts at 1, the value execute treats as success.
	 */
	private int status = 1;

	/**
	 * Engine context keys under which an iterating run keeps its configuration and open parser
	 * between calls.
	 */
	private static final String CONTEXT_CONFIG = "CSVReaderAdapter-config";
	private static final String CONTEXT_DOC = "CSVReaderAdapter-doc";
	public static final String CONTEXT_COLUMN_NAMES = "CSVReaderAdapter-columnNames";
	public static final String CONTEXT_LINE = "CSVReaderAdapter-line";

	public CSVReaderAdapter() {
	}

	public void init(ProjectExplorer pe) {
	}

	@Override
	public void setProcessContext(EngineContext ctx) {
	}

	/**
	 * Uses the given charset when it is not blank, else the platform default. An unsupported
	 * charset closes the opened stream before rethrowing, so the URL connection is not left open.
	 */
	private static Reader createReader(String charset, String strUrl) throws IOException {
		// read from url
		URL locator = new URL(strUrl);

		DataInputStream dis = new DataInputStream(locator.openStream());

		if ((charset != null) && (charset.trim().length() > 0)) {
			try {
				return new InputStreamReader(dis, charset);
			} catch (UnsupportedEncodingException e) {
				dis.close();
				throw e;
			}
		}

		return new InputStreamReader(dis);
	}

	/**
	 * Uses the same charset rule as the URL variant.
	 */
	private static Reader createReader(String charset, X4Document doc) throws UnsupportedEncodingException {
		if ((charset != null) && (charset.trim().length() > 0)) {
			return new InputStreamReader(doc.getAsInputStream(), charset);
		}

		return new InputStreamReader(doc.getAsInputStream());
	}

	@Override
	@SuppressWarnings("unchecked")
	public X4Document execute(Hashtable parameters) {
		CSVParse parser = null;
		ConfigurationBean config = null;
		try {

			// The context comes from ProcessContext; the one passed to setProcessContext is
			// ignored.
			EngineContext context = ProcessContext.getEngineContext();

			config = (ConfigurationBean) context.getObject(CONTEXT_CONFIG);
			parser = (CSVParse) context.getObject(CONTEXT_DOC);

			// On a first or non-iterating call the configuration is built from the call
			// parameters. On later iterating calls the saved configuration is used and the
			// parameters are not read again.
			if (config == null) {
				config = new ConfigurationBean(parameters);
			}

			// A new parser is created only when none was saved. A non-empty URL takes precedence
			// over the input document.
			if (parser == null) {
				Reader reader;

				if (config.getUrl() != null && config.getUrl().length() > 0) {
					reader = createReader(config.getInCharSet(), config.getUrl());
				} else {
					reader = createReader(config.getInCharSet(), DocumentUtil.getInputDocument(parameters));
				}

				if (config.isExcel()) {
					parser = new ExcelCSVParser(reader);
					parser.changeDelimiter(config.getDelimiter());
					parser.changeQuote(config.getQuote());
				} else {
					// The standard parser also turns backslash escapes n, t, r and f into newline,
					// tab, carriage return and form feed.
					parser = new CSVParser(reader);
					((CSVParser) parser).setEscapes("ntrf", "\n\t\r\f");
					parser.changeDelimiter(config.getDelimiter());
					parser.changeQuote(config.getQuote());
				}
			}

			SAXContentHandler dom4jBuilder = new SAXContentHandler();
			// Any status other than 1 ends the call with null, and the finally block then closes
			// the parser.
			status = CSVReader.parse(dom4jBuilder, parser, config);

			if (status != 1) {
				return null;
			}

			Document docu = dom4jBuilder.getDocument();

			// State is saved only after a successful iterating run; other runs leave the context
			// as it was.
			if (config.isIterate()) {
				saveState(config, parser);
			}

			return X4DocumentFactory.createX4Document(docu, docu.getXMLEncoding(), "text/xml");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = -1;
			// Clearing on failure means the next call builds a new configuration and parser
			// instead of resuming a broken one.
			clearState();

			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		} finally {
			// Only an iterating run that gave rows keeps its parser, and the stream behind it, open
			// for the next call.
			if (parser != null && (status != 1 || !config.isIterate())) {
				try {
					parser.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Removing the old entries before storing replaces any earlier state. The configuration is
	 * stored with start reset to "0", so calls that resume with it see 0 instead of its earlier
	 * value.
	 */
	private void saveState(ConfigurationBean config, CSVParse parser) {
		EngineContext context = ProcessContext.getEngineContext();
		context.removeObject(CONTEXT_CONFIG);
		context.removeObject(CONTEXT_DOC);
		config.setStart(Long.toString(0));
		context.setObject(CONTEXT_CONFIG, config);
		context.setObject(CONTEXT_DOC, parser);
	}

	/**
	 * Also removes the column-names entry, so the next run starts without any stored column names.
	 */
	public static void clearState() {
		EngineContext context = ProcessContext.getEngineContext();
		context.removeObject(CONTEXT_CONFIG);
		context.removeObject(CONTEXT_DOC);
		context.removeObject(CONTEXT_COLUMN_NAMES);
	}

	@Override
	public int getStatus() {
		return status;
	}

	/**
	 * This is a text2lines Configuration, not the csv ConfigurationBean that execute builds from
	 * the parameters.
	 */
	private final Configuration cbean = new Configuration();

	public Object getConfigurationBean() {
		return cbean;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

}
