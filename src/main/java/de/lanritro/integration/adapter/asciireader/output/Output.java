package de.lanritro.integration.adapter.asciireader.output;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

import org.xml.sax.ContentHandler;

/**
 * Call order is setContentHandler, then start. Each record then gets startRecord, one flushColumn
 * per column, and endRecord. close comes last.
 */
public interface Output {
	/**
	 * sets the contenthandler where the data is send to.
	 */
	void setContentHandler(ContentHandler contentHandler);

	/**
	 * Invocation of startDocument
	 */
	void start() throws ASCIIReaderException;

	/**
	 * Invocation of endDocument
	 */
	void close() throws ASCIIReaderException;

	/**
	 * Start of a new record
	 * 
	 */
	void startRecord(String recordName) throws ASCIIReaderException;

	/**
	 * The end of the record
	 */
	void endRecord(String recordName) throws ASCIIReaderException;

	/**
	 * buffer has to be flushed, I.e. the column
	 */
	void flushColumn(String columnName, char[] ch)
			throws ASCIIReaderException;

}
