/*
 * Turns a fixed-width record stream into SAX events driven by a copybook descriptor: each record
 * becomes an element, and each column becomes a child element holding its text. createXml strips
 * line breaks, then either walks every descriptor record in order or, when the descriptor defines
 * an identifier, picks each record by matching the identifier text against the record patterns.
 * Two cursors are kept in step: iPos counts bytes into data, while reader yields decoded chars
 * from the same place. Binary columns read bytes and rebuild the reader; text columns read chars
 * and advance iPos by their encoded size. A multiplicator column must be read before the record
 * whose repeat count it sets.
 */
package de.lanritro.integration.adapter.ccbook.reader;

import de.lanritro.integration.adapter.ccbook.exception.StrictException;
import de.lanritro.integration.adapter.ccbook.utils.NumberHelper;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.util.XML10Support;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class generates a SAX stream. 
 * 
 */
public class SAXBasedReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(SAXBasedReader.class);

    /**
     * Maps a record id to the untrimmed text of the column that sets how many times that record
     * repeats; createColumn fills it and createRecord reads it.
     */
    private final Hashtable lstMultiplicatorList = new Hashtable();
    /**
     * Byte offset into data of the next unread column; createXml's identifier loop stops once it
     * reaches data.length.
     */
    private int iPos;
    private byte[] data;
    /**
     * Decodes data from iPos using encoding; it is rebuilt whenever iPos moves by bytes rather
     * than by chars.
     */
    private Reader reader;
	private String encoding;
    private boolean strict = false;
    /**
     * Cleared after the first short-column warning, so a lenient reader logs that warning only
     * once per instance.
     */
    private boolean strictWarn = true;

    public SAXBasedReader() {
    }

    /**
     * @param debugMode  
     */
    public SAXBasedReader(boolean debugMode) {
    	
    }
    
    /**
     * @param debugMode
     * @param strict - if true an exception will be thrown if the input data do not match with the descriptor.
     *                 Else raw format will be generated.
     */
    public SAXBasedReader(boolean debugMode, boolean strict) {
    	this.strict = strict;
    }

	private void createReader() throws UnsupportedEncodingException {
		createReader(0);		
	}

	/**
	 * Buffered so that getRecordIdentifier can mark and reset; offset is a byte index, e.g. offset
	 * 10 decodes only data[10] onward.
	 */
	private void createReader(int offset) throws UnsupportedEncodingException {
		InputStream stream = offset > 0?new ByteArrayInputStream(data, offset, data.length - offset ):new ByteArrayInputStream(data);
        reader = new BufferedReader(new InputStreamReader(stream, encoding));
	}

    /**
     * This method generates the SAX stream.
     * 
     * @param data
     *        stream
     * @param descr
     *        descriptor of stream
     * @param chandler
     *        handler for generating SAX
     * @param encoding
     *        the encoding of data.
     * @throws Exception
     */
    public void createXml(final byte[] data, final Descriptor descr, final ContentHandler chandler, final String encoding)
            throws Exception {
		this.encoding = encoding;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("SAXBasedReader.createXml() started");
        }

        // Checked before line breaks are stripped, so input made only of CR and LF passes here and
        // leaves the prepared data empty.
        if (data == null || data.length < 1) {
            throw new AdapterException(1, "empty input");
        }

        this.data = Helper.prepareData(data);
		createReader();

        // With an identifier, each pass reads the identifier identPos chars past the current
        // position without consuming it, then emits the first descriptor record whose identifier
        // pattern matches that whole text.
        if (descr.getIdentifierLength() > 0 && data.length != 0) {
            String strIdentifier = "";
            int identLength = descr.getIdentifierLength();
            int identPos = descr.getIdentifierPos();
            Iterator myIterator;
            // Advanced once per unmatched record before any match, so leading unidentified records
            // take descriptor entries in order, each cast to Record.
            Iterator myNoIdIterator = descr.iterator(); // Hilfs Iterator ohne Identifier
            boolean foundfirst = false;
            while (iPos < this.data.length) {
                strIdentifier = getRecordIdentifier(identPos, identLength);
                LOGGER.debug("strIdentifier: " + strIdentifier);
                myIterator = descr.iterator();
                if (myIterator.hasNext()) {
                    boolean found = false;
                    while (myIterator.hasNext() && !found) {
                        Object myObject = myIterator.next();
                        if (Descriptor.isRecord(myObject)) {
                            LOGGER.debug("Record: " + ((Record) myObject).getName());
                            LOGGER.debug("RecIdent: " + ((Record) myObject).getIdentifier());

                            LOGGER.debug("Compare: " + strIdentifier.matches(((Record) myObject).getIdentifier()));
                            // An identifier that trims to empty never matches, even against a
                            // pattern that would accept an empty string.
                            if (strIdentifier.length() > 0 && strIdentifier.matches(((Record) myObject).getIdentifier())) {
                                found = true;
                                foundfirst = true;
                                Record record = (Record) myObject;
                                createRecord(record, chandler);
                            }
                        } else {
                            LOGGER.debug("Column: " + ((Column) myObject).getName());
                        }
                    }
                    // Unmatched records before the first match fall back to myNoIdIterator; an
                    // unmatched record after a match ends the whole loop and leaves the rest of
                    // the data unread.
                    if (!found && !foundfirst) {
                        LOGGER.debug("No Record found ");

                        Record record = (Record) myNoIdIterator.next();
                        LOGGER.debug("Record: " + record.getName());
                        createRecord(record, chandler);

                    } else if (!found && foundfirst) {
                        LOGGER.debug("No more identified Record found ");
                        break;
                    }
                }
            }

        } else {

            // Without an identifier, every descriptor entry must be a Record, and each is emitted
            // once in descriptor order.
            Iterator it = descr.iterator();
            while (it.hasNext()) {
                Record rec = (Record) it.next();
                createRecord(rec, chandler);
            }
        }

    }

	/**
	 * Example: identPos 2 and identLength 3 over "01ABC..." skip "01", read "ABC" and return it
	 * trimmed; reset then moves the reader back so the record's first column starts at the same
	 * char, and the mark limit of twice the chars read covers both reads.
	 */
	private String getRecordIdentifier(int identPos, int identLength) throws IOException {
		reader.mark((identPos+identLength)*2);//mark beyond the identifier
		char[] tmp = new char[identPos];
		char[] identifier = new char[identLength];
		int count = reader.read(tmp);
		if(notEnoughChars(count, identPos))
			throw new RuntimeException("Input stream is too short to find the identifier");
        count = reader.read(identifier);
        if(notEnoughChars(count, identLength))
			throw new RuntimeException("Input stream is too short to read the identifier");
		reader.reset();
		return new String(identifier).trim();
	}

	/**
	 * Also true for -1, which read returns at end of stream.
	 */
	private boolean notEnoughChars(int readLength, int expectedLength) {
		return readLength < expectedLength;
	}

	/**
	 * The repeat count is 1 by default; for a multiple record it is the occurs value if set,
	 * otherwise a count stored earlier by a multiplicator column under this record's id, and
	 * otherwise it stays 1.
	 */
	private void createRecord(final Record rec, ContentHandler chandler) throws Exception {

        int iRecordCount = 1;

        // Multiplizierte Records ?
        if (rec.isMultiple()) {

            // haben wir occurs ?
            if (rec.isOccursSet()) {
                iRecordCount = rec.getOccurs();
                LOGGER.debug("iXadMan[CopyBookReader]Occurs gefunden: " + rec.getId() + ": " + iRecordCount);
            } else {

                // haben wir einen multiplicator ?
                if (lstMultiplicatorList.containsKey(rec.getId())) {
                    // The stored text, without its padding spaces, must parse as an int, e.g. " 3"
                    // repeats the record three times.
                    iRecordCount = Integer.parseInt(((String) lstMultiplicatorList.get(rec.getId())).trim());
                    LOGGER.debug("iXadMan[CopyBookReader]Key gefunden: " + rec.getId() + ": " + iRecordCount);
                }
            }
        }

        // Each repetition emits one element named after the record and walks its children in
        // order, recursing into nested records; the data cursor moves through every child, so
        // repetitions consume successive data.
        for (int i = 0; i < iRecordCount; i++) {
            LOGGER.debug("Record: " + rec.getName());
            chandler.startElement("", rec.getName(), rec.getName(), new AttributesImpl());

            Iterator childrenIt = rec.iterator();
            while (childrenIt.hasNext()) {
                Object obj = childrenIt.next();
                if (obj instanceof Record) {
                    createRecord((Record) obj, chandler);
                } else if (obj instanceof Column) {
                    // Spalteninhalt auslesen und in xml schreiben
                    createColumn((Column) obj, chandler);

                    // wenn occurs ist gesetzt
                    if (((Column) obj).isOccursSet()) {
                        // occursdaten auslesen
                        for (int oc = 1; oc < ((Column) obj).getOccurs(); oc++) {
                            // Together with the call above, a column with occurs n is emitted n
                            // times, e.g. occurs 3 gives three sibling elements, while occurs 0 or
                            // 1 gives one.
                            createColumn((Column) obj, chandler);
                        }
                    }
                }
            }
            chandler.endElement("", rec.getName(), rec.getName());
        }

    }

	/**
	 * Binary columns take their raw bytes rather than decoded chars and write them out as Base64
	 * text.
	 */
	private void handleBinaryContent(Column col, ContentHandler chandler)
			throws SAXException, UnsupportedEncodingException {
		char[] encodedValue = XML10Support.filterToValidXmlString(
			    new String(new Base64().encode(getColumnByteData(col)))).toCharArray();
		chandler.characters(encodedValue, 0, encodedValue.length);
	}
    
    /**
     * @param col - the column to read
     * @return the current substring of data for the given column
     * @throws UnsupportedEncodingException 
     */
    private byte[] getColumnByteData(Column col) throws UnsupportedEncodingException {
    	// Copies totalLength bytes from iPos; a column that runs past the end of data makes
    	// arraycopy throw IndexOutOfBoundsException, which createColumn wraps.
    	byte[] columnData = new byte[col.getLength().getTotalLength()];
        System.arraycopy(data, iPos, columnData, 0, col.getLength().getTotalLength());
        iPos += col.getLength().getTotalLength();
        // The reader is rebuilt at the new byte offset because it still stands where the last char
        // read left it.
        createReader(iPos);
		return columnData;
	}

    /**
     * @param col - the column to read
     * @return the current substring of data for the given column
     * @throws IOException 
     * @throws StrictException 
     */
	private char[] getColumnData(Column col) throws IOException, StrictException {
		char[] columnData = null;
        //we cannot use the getColumnByteData method as there is no way in java to
        //read bytes with a bufferedreader. We have to use char arrays.
		columnData = new char[col.getLength().getTotalLength()];
        // A BufferedReader returns -1 at end of stream, so a column that starts past the end also
        // counts as short.
        int count = reader.read(columnData);
        if(notEnoughChars(count, columnData.length)) {
            // The chars read are consumed all the same, so iPos moves past them.
            iPos += new String(columnData, 0, Math.max(count, 0)).getBytes(encoding).length;
            throw new StrictException("stream is not long enough to read column "+col.getName());
        }
        String result = new String(columnData);
        // iPos counts bytes, so it moves by the encoded size: in UTF-8, a 3-char column "Äbc"
        // moves it by 4.
        iPos += result.getBytes(encoding).length;  //change the pos index
        
		return columnData;
	}

    /**
     * Every path closes the element it opened, except exceptions other than StrictException, which
     * are rethrown wrapped with the column name.
     */
    private void createColumn(final Column col, ContentHandler chandler) throws Exception {
        try {
            chandler.startElement("", col.getName(), col.getName(), new AttributesImpl());

            if (col.isBinaryColumn()) {
            	handleBinaryContent(col, chandler);
            } else {
                // This check sits inside the try, so its RuntimeException is wrapped again by the
                // last catch.
                if(!col.isLengthSet())
                    throw new RuntimeException("length is not set for column "+col+".");

            	String strColumn = new String(getColumnData(col));

            	// The raw column text, padding included and before the regex filter, is stored as
            	// the repeat count of the record it names; createRecord trims it.
            	if (col.isRecordMultiplicator()) {
            		LOGGER.debug("Record multiplicator: " + strColumn);
            		lstMultiplicatorList.put(col.getRecordMultiplicated(), strColumn);
            	}

            	// Filterzeichen gesetzt ?
            	if (col.getRegex().length() > 0) {
            		// Regulärer Ausdruck ?
            		if (!Pattern.matches(col.getRegex(), strColumn)) {
            			// A value that does not match the whole pattern becomes empty and may then
            			// be replaced by the default below.
            			strColumn = "";
            		}
            	}

                // wenn leer aber mandatory, wird defaultwert angenommen
                if (strColumn.length() == 0 && col.isMandatory()) {
                    strColumn = col.getDefaultValue();
                }

                char[] ch = new char[0];
                // String columns are trimmed, and any other type is formatted by NumberHelper
                // using the column length; both results pass through XML10Support's filter.
                if (col.getType().equals("String")) {
                    ch
                            = XML10Support.filterToValidXmlString(
                                    strColumn.trim()).toCharArray();
                } else {
                    ch
                            = XML10Support.filterToValidXmlString(
                                    NumberHelper.toFormatedString(strColumn,
                                            col.getLength())).toCharArray();
                }

            	chandler.characters(ch, 0, ch.length);
            	LOGGER.debug("Column: " + col.getName() + " Length: " + col.getLength().getTotalLength() + " Value: " + strColumn);

            }
            chandler.endElement("", col.getName(), col.getName());
        }
        catch (StrictException e) {
            // Lenient mode closes the element with no text; the reader is now at the end of data,
            // so later text columns with a nonzero length fail the same way and also yield empty
            // elements.
            if(!strict) {
                chandler.endElement("", col.getName(), col.getName());
                if(strictWarn) {
                    LOGGER.warn(e.getMessage()+". Generating empty elements.");
                    strictWarn = false;
                }
            }
            else throw e;
        }
        catch (Exception e) {
            throw new RuntimeException("Exception by processing column "+col+". See nested exception for details.", e);
        }
	}

}
