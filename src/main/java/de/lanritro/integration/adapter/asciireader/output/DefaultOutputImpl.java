/*
 * Turns reader events into SAX events on the attached handler. Callers must set the handler first,
 * then call start, then the record and column calls, then close. Start and close wrap everything
 * in one "Data" root element, each record becomes an element, and each column becomes an element
 * holding its text. A SAXException from any step is rethrown as ASCIIReaderException.
 */
package de.lanritro.integration.adapter.asciireader.output;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.util.XML10Support;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DefaultOutputImpl implements Output {

    private ContentHandler chandler;

    private static final String DATA = "Data";

    protected ContentHandler getContentHandler() {
        return this.chandler;
    }

    @Override
    public void setContentHandler(ContentHandler chandler) {
        // The handler is stored before the null check, so passing null leaves the field null and
        // then throws.
        this.chandler = chandler;

        // if attached the contenthandler is null throw an exception
        if (this.chandler == null) {
            throw new NullPointerException(
                    "the attached contenthandler is null.");
        }
    }

    @Override
    public void start() throws ASCIIReaderException {
        try {
            this.chandler.startDocument();
            // Elements use an empty namespace URI, the same string as local and qualified name,
            // and no attributes. The same form is used for records and columns.
            this.chandler.startElement("", DATA, DATA, new AttributesImpl());
        } catch (final SAXException e) {
            throw new ASCIIReaderException(e);
        }
    }

    @Override
    public void close() throws ASCIIReaderException {
        try {
            // This must mirror start: it closes the root element before the document.
            this.chandler.endElement("", DATA, DATA);
            this.chandler.endDocument();
        } catch (final SAXException e) {
            throw new ASCIIReaderException(e);
        }
    }

    @Override
    public void startRecord(String recordName) throws ASCIIReaderException {
        try {
            this.chandler.startElement("", recordName, recordName,
                    new AttributesImpl());
        } catch (final SAXException e) {
            throw new ASCIIReaderException(e);
        }
    }

    @Override
    public void endRecord(String recordName) throws ASCIIReaderException {
        try {
            this.chandler.endElement("", recordName, recordName);
        } catch (final SAXException e) {
            throw new ASCIIReaderException(e);
        }
    }

    @Override
    public void flushColumn(String columnName, char[] ch)
            throws ASCIIReaderException {
        try {
            this.chandler.startElement("", columnName, columnName,
                    new AttributesImpl());
            // The characters go through the XML 1.0 filter before they reach the handler.
            this.chandler.characters(XML10Support.filterToValidXmlChars(ch), 0, ch.length);
            this.chandler.endElement("", columnName, columnName);
        } catch (final SAXException e) {
            throw new ASCIIReaderException(e);
        }
    }

}
