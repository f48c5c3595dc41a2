/*
 * Reads parsed CSV rows and wraps them in dom4j documents, one batch per nextBatch call. The
 * constructor does all setup in order: it picks the parser, reads a header row before or after
 * skipping the start rows, and turns headers into element names. nextBatch writes each row as an
 * element with a running rowNo attribute and one child per field, named from the header or from
 * the column name generator. The object is kept in the process context between Iterate calls.
 */
package de.lanritro.integration.adapter.csv;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;

import de.lanritro.integration.util.EmptyArrays;
import de.lanritro.integration.util.XML10Support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class CsvIterator implements Serializable{
	private static final String REPLACE_WITH_UNDERSCORE_CHARACTER = "_";
	private static final String REPLACE_WITH_DASH_CHARACTER = "-";
	private static final String SKIP_NON_COMPLIANT_CHARACTERS_CHARACTER = "";

	private static final long serialVersionUID = -6566721535973341281L;
	
	private static final String SKIP_NON_COMPLIANT_CHARACTERS = "skipNonCompliantCharacters";
	private static final String REPLACE_WITH_DASH = "replaceWithDash";
	private static final String REPLACE_WITH_UNDERSCORE = "replaceWithUnderscore";
	
	
	private long linesPerBatch;
	/**
	 * Counts skipped start rows and data rows but not header rows; with start 2 and no header, the
	 * first row written gets rowNo 3.
	 */
	private long lineNo=0;
	private String[] headers = EmptyArrays.STRING_ARRAY;
	
	private CSVParse parser;
	private String rowElementName="Row";
	private DefaultColumnNameGenerator columnNameGenerator=DefaultColumnNameGenerator.CONSTANT;
	
	public CsvIterator(BufferedReader reader, CsvAdapterConfiguration config) throws IOException {
		linesPerBatch = config.getCountAsLong();
		
		String commentStart = config.getCommentStart();
		if ( commentStart != null) {
			commentStart = commentStart.trim();
			if ( commentStart.trim().length() == 0) commentStart = null;
		}
		 
		if ( config.isExcel() ) {
			ExcelCSVParser excel = new ExcelCSVParser(reader,config.getDelimiter());
			if ( commentStart != null) excel.setCommentStart(commentStart);
			parser = excel;
		} else {
			CSVParser csv = new CSVParser(reader,config.getDelimiter());
			if ( commentStart != null) csv.setCommentStart(commentStart);
			parser = csv;
		}
		// When both header flags are set and start is above 0, the row read here is replaced by
		// the one read after skipping.
		if ( config.hasColumnNamesInFirstRow() || (config.hasColumnNamesAfterStart() && config.getStartAsLong() == 0) ) {
			headers = parser.getLine();
		}
		// Skipped rows advance lineNo; reaching end of input stops construction early, and
		// nextBatch then finds no rows.
		for ( long i = 0; i<config.getStartAsLong(); i++) {
			String[] line = parser.getLine();
			if ( line == null ) {
				// we reached EOF
				return;
			} else {
				lineNo++;
			}
		}
		if ( config.hasColumnNamesAfterStart() && config.getStartAsLong() > 0) {
			headers = parser.getLine();
		}
		// A row name that is not a valid NCName is ignored, and "Row" is kept.
		if (XML10Support.isNcName( config.getRowName()))
			this.rowElementName = config.getRowName();
		
		if ( config.useIndexedColumns())
			this.columnNameGenerator = DefaultColumnNameGenerator.INDEXED;
		
		// An input that ends before the header row has no header.
		if ( headers == null ) headers = EmptyArrays.STRING_ARRAY;
		for (int i = 0; i < headers.length; i++) {
			headers[i] = normalizeHeader(headers[i], config.getNormalizeHeaderNames());
		}
	}
	
	/**
	 * Empty headers and headers that are already NCNames skip replacement. Any mode other than the
	 * three handled leaves the header unchanged, and addColumn then uses a generated name if the
	 * header is still not an NCName.
	 */
	private String normalizeHeader(String header, String normalizeHeaderNameType) {
		if (!header.isEmpty() && !XML10Support.isNcName(header)) {
			String charactersToReplace = getCharactersToReplace(header);
			if (!charactersToReplace.isEmpty()) {
				switch (normalizeHeaderNameType) {
					case SKIP_NON_COMPLIANT_CHARACTERS:
						header = header.replaceAll(charactersToReplace, SKIP_NON_COMPLIANT_CHARACTERS_CHARACTER);
						break;
					case REPLACE_WITH_DASH:
						header = header.replaceAll(charactersToReplace, REPLACE_WITH_DASH_CHARACTER);
						break;
					case REPLACE_WITH_UNDERSCORE:
						header = header.replaceAll(charactersToReplace, REPLACE_WITH_UNDERSCORE_CHARACTER);
						break;
				}
			}
		}
		return XML10Support.filterToValidXmlString(header);
	}
	
	/**
	 * The class applies to every occurrence: in "1a1" only the leading '1' fails the name-start
	 * test, yet underscore mode gives "_a_".
	 */
	private String getCharactersToReplace(String header) {
		// Builds a regex character class of the offending characters, each written as \x{..} so
		// that it stands for itself. For "1a b" the class holds '1' and ' ', so
		// replaceWithUnderscore gives "_a_b".
		Set<Character> charactersToReplace = header.substring(1).chars().mapToObj(c -> (char) c).filter(c -> !XML10Support.isValidNcNameChar(c)).collect(Collectors.toSet());
		if (!XML10Support.isValidNameStartChar(header.charAt(0))) {
			charactersToReplace.add(header.charAt(0));
		}
		return !charactersToReplace.isEmpty() ? "[" + charactersToReplace.stream().map(c -> "\\x{" + Integer.toHexString(c) + "}").collect(Collectors.joining()) + "]" : "";
	}

	/**
	 * reads the next linesPerBatch lines and returns them in an XML document
	 * @return a Document or null if End of Stream. 
	 * @throws IOException 
	 */
	public Document nextBatch() throws IOException {
		Document doc = createEmptyResponse();
		Element root = doc.getRootElement();
		
		// A count below 1 reads all remaining rows into one document.
		boolean unlimited = (linesPerBatch < 1);
		
		boolean hasContent = false;
		for ( long i=0; i < linesPerBatch || unlimited; i++) {
			String[] row = parser.getLine();
			if ( row == null ) break;
			lineNo++;
			Element lineEle = root.addElement(rowElementName);
			lineEle.addAttribute("rowNo",Long.toString(lineNo));
			addRow(row,lineEle);
			hasContent = true;
		}
		// A batch that reaches end of input after some rows still returns them; only the following
		// call returns null.
		if ( hasContent ) return doc;
		return null;
	}

	private void addRow(String[] row, Element lineEle) {
		for (int i = 0; i < row.length; i++) {
			addColumn(i, row[i],lineEle);
		}
	}
	
	/**
	 * Fields beyond the header count, or with a header that is not an NCName, get a generated
	 * name, so with CONSTANT several columns share the name "Column". A null field gives an empty
	 * element.
	 */
	private void addColumn(int columnIndex, String value, Element lineEle) {

		String columnName = null;
		if ( columnIndex < headers.length ) {
			columnName = headers[columnIndex];
		}
		if ( !XML10Support.isNcName(columnName) ) {
			columnName = columnNameGenerator.makeColumnName(columnIndex);
		}
		Element column = lineEle.addElement(columnName);
		if ( value != null ) 
			column.addText(XML10Support.filterToValidXmlString(value));
	}

	public Document createEmptyResponse() {
		Document doc = DocumentFactory.getInstance().createDocument();
		doc.addElement("Csv");

		return doc;
	}

	/**
	 * Closes the parser, which holds the reader from createReader.
	 */
	public void close() throws IOException {
		parser.close();
	}
}
