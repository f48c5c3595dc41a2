/*
 * Converts an input document into XML under a Data root, driven by one or more descriptors named
 * in the DescFile parameter and separated by semicolons. Descriptors after the first are merged
 * into a clone of the first: their records and columns are appended, and their identifier position
 * and length are used only where the merged descriptor still holds -1. The merged descriptor and
 * the input bytes go to SAXBasedReader, whose SAX events this class wraps in a Data element. The
 * descriptor factory is built from the engine context's user id, so setProcessContext must be
 * called before execute.
 */
package de.lanritro.integration.adapter;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.ccbook.reader.SAXBasedReader;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.adapter.util.descriptor.CacheAwareDescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.DescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.helpers.AttributesImpl;

@RequiresLicense(violationReaction = Reaction.Log)
public class CopyBookReader implements Adapter {
	/**
	 * Keys read from the parameter table passed to execute.
	 */
	private static final String STRICT = "Strict";
	private static final String DESC_FILE = "DescFile";

	private static final Logger LOGGER = LoggerFactory.getLogger(CopyBookReader.class);

	/**
	 * Status codes returned by getStatus.
	 */
	private static final int OK = 1;
	private static final int ERROR = -1;
	private int status = OK;
	private EngineContext ctx;

	public CopyBookReader(Integer moduleNumber) {
		this.status = OK;
	}

	public CopyBookReader() {
		this.status = OK;
	}

	@Override
	public void setProcessContext(EngineContext ctx) {
		this.ctx = ctx;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	@Override
	@SuppressWarnings({"unchecked", "deprecation"})
	public X4Document execute(Hashtable params) {
		// Each call starts OK, so an earlier failure on this instance is not reported again.
		status = OK;
		try {
			String strDescriptorFile = (String) params.get(DESC_FILE);
			// A missing or empty DescFile sets ERROR and returns a message document without
			// throwing.
			if (Strings.isNullOrEmpty(strDescriptorFile)) {
				status = ERROR;
				return X4DocumentFactory.createX4Document("DescFile is not set", "UTF-8", null);
			}

			String strictProp = (String) params.get(STRICT);
			// Strict mode is on only for "true" in any letter case; any other value, or none,
			// leaves it off.
			boolean strict = false;
			if ((strictProp != null) && strictProp.equalsIgnoreCase("true")) {
				strict = true;
			}

			LOGGER.debug("iXadMan[CopyBookReader]desc File: " + strDescriptorFile);

			// For example, "a.xml;b.xml" makes a.xml the base and merges b.xml into it.
			StringTokenizer myTokenizer = new StringTokenizer(strDescriptorFile, ";");
			DescriptorFactory descrFactory = new CacheAwareDescriptorFactory(String.valueOf(ctx.getUserId()));

			if (myTokenizer.hasMoreElements()) {
				Descriptor xmlDescriptor = (Descriptor) descrFactory.createDescriptor((String) myTokenizer.nextElement()).clone();

				while (myTokenizer.hasMoreElements()) {
					Descriptor xmlTmpDesc = (Descriptor) descrFactory.createDescriptor((String) myTokenizer.nextElement()).clone();

					// -1 marks an unset value. The first descriptor's values win, and among later
					// ones the first that has a value wins. For example, -1, 5, 8 gives 5.
					if ((xmlTmpDesc.getIdentifierPos() > -1) && (xmlDescriptor.getIdentifierPos() == -1)) {
						xmlDescriptor.setIdentifierPos(String.valueOf(xmlTmpDesc.getIdentifierPos()));
					}

					if ((xmlTmpDesc.getIdentifierLength() > -1) && (xmlDescriptor.getIdentifierLength() == -1)) {
						xmlDescriptor.setIdentifierLength(String.valueOf(xmlTmpDesc.getIdentifierLength()));
					}

					Iterator myIterator = xmlTmpDesc.iterator();

					while (myIterator.hasNext()) {
						Object myObject = myIterator.next();

						// Items that are neither records nor columns are skipped.
						if (Descriptor.isRecord(myObject)) {
							xmlDescriptor.addItem((Record) myObject);
						} else if (Descriptor.isColumn(myObject)) {
							xmlDescriptor.addItem((Column) myObject);
						}
					}
				}

				X4Document inputDocument = DocumentUtil.getInputDocument(params);
				if (inputDocument == null) {
					// A missing input becomes an empty byte array, so the reader still runs and a
					// Data document is still produced.
					inputDocument = X4DocumentFactory.createX4Document(new byte[0], "UTF-8", "application/octet-stream");
				}

				SAXContentHandler chandler = new SAXContentHandler();
				// The builder must receive the events in this order, with the reader's events
				// nested inside Data, or getDocument has no complete tree to return.
				chandler.startDocument();
				chandler.startElement("", "Data", "Data", new AttributesImpl());
				new SAXBasedReader(false, strict).createXml(inputDocument.getAsByteArray(), xmlDescriptor, chandler, inputDocument.getEncoding());
				chandler.endElement("", "Data", "Data");
				chandler.endDocument();

				Document doc = chandler.getDocument();
				// The XML declaration gets the IANA name of the input's encoding.
				doc.setXMLEncoding(MimeTypeUtils.getIANAEncodingName(inputDocument.getEncoding()));

				return X4DocumentFactory.createX4Document(doc, inputDocument.getEncoding(), "text/xml");
			}

			// Reached only when DescFile holds no tokens, such as ";;", which passes the empty
			// check but yields nothing from the tokenizer.
			return X4DocumentFactory.createX4Document(new byte[0], "UTF-8", "application/octet-stream");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = ERROR;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	@Override
	public int getStatus() {
		return status;
	}

	public void init(ProjectExplorer pe) {
	}
}
