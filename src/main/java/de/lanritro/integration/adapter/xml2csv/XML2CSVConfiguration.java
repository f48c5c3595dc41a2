/*
 * Holds the CSV writing settings for the XML-to-CSV conversion and turns the raw strings entered
 * for them into the char and String values that opencsv's CSVWriter expects. Each getter falls
 * back to a CSVWriter default or to UTF-8 when its value is blank, and the separator and line end
 * accept Java escape sequences.
 */
package de.lanritro.integration.adapter.xml2csv;

import com.opencsv.CSVWriter;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * configuration parameters for the XML2CSVAdapter
 * if no delimiter is preset it will use "," as default
 */
public class XML2CSVConfiguration {

    /**
     * A primitive, so it reads false until a setter assigns it, regardless of the annotation
     * default.
     */
    @AdapterParameter(
            dataType = AdapterParameterDataType.BOOLEAN,
            displayName = "Header Row",
            description = "Header row occurrence in the output csv file",
            optional = false, defaultValue = "true")
    private boolean headerInOutput;

    @AdapterParameter(
            dataType = AdapterParameterDataType.STRING,
            displayName = "Delimiter",
            description = "The delimiter to use for separating entries",
            optional = false, defaultValue = ",")
    private String delimiter;

    @AdapterParameter(
            dataType = AdapterParameterDataType.STRING,
            displayName = "Line End",
            description = "The line feed terminator to use",
            optional = true)
    private String lineEnd;

    @AdapterParameter(
            dataType = AdapterParameterDataType.STRING,
            displayName = "QuoteChar",
            description = "The character to use for quoted elements",
            optional = true)
    private String quoteChar;

    @AdapterParameter(
            dataType = AdapterParameterDataType.STRING,
            displayName = "EscapeChar",
            description = "The character to use for escaping quotechars or escapechars",
            optional = true)
    private String escapeChar;

    @AdapterParameter(
            dataType = AdapterParameterDataType.STRING,
            displayName = "Encoding",
            description = "Character encoding for convert operation (default as UTF-8)",
            optional = true, defaultValue = "UTF-8")
    private String encoding;

	public boolean hasHeaderInOutput() {
		return headerInOutput;
	}

	public void setHeaderInOutput(boolean headerInOutput) {
		this.headerInOutput = headerInOutput;
	}

	/**
	 * Trimming runs before unescaping, so a literal tab or space is trimmed to empty and falls
	 * back to CSVWriter.DEFAULT_SEPARATOR, while the two characters backslash and t unescape to a
	 * tab; only the first char is used, for example ";;" gives ';'.
	 */
	public char getDelimiter() {
    	String delimiter = this.delimiter.trim();
    	return StringUtils.isEmpty(delimiter) ? CSVWriter.DEFAULT_SEPARATOR : StringEscapeUtils.unescapeJava(delimiter).charAt(0);
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Not unescaped; a blank value yields CSVWriter.NO_QUOTE_CHARACTER, so fields are written
	 * without quotes.
	 */
	public char getQuoteChar() {
		String quotechar = quoteChar.trim();
		return StringUtils.isEmpty(quotechar) ? CSVWriter.NO_QUOTE_CHARACTER : quotechar.charAt(0);
	}

	public void setQuoteChar(String quotechar) {
		quoteChar = quotechar;
	}

	/**
	 * A blank value yields CSVWriter.NO_ESCAPE_CHARACTER, so no escape character is written before
	 * quote or escape characters inside fields.
	 */
	public char getEscapeChar() {
		String escapechar = escapeChar.trim();
		return StringUtils.isEmpty(escapechar) ? CSVWriter.NO_ESCAPE_CHARACTER : escapechar.charAt(0);
	}

	public void setEscapeChar(String escapechar) {
		escapeChar = escapechar;
	}

	/**
	 * No trimming here, so whitespace-only line ends such as CR LF are kept; null or empty falls
	 * back to CSVWriter.DEFAULT_LINE_END.
	 */
	public String getLineEnd() {
		return StringUtils.isEmpty(lineEnd) ? CSVWriter.DEFAULT_LINE_END : lineEnd;
	}

	public void setLineEnd(String lineEnd) {
		// Escapes are resolved once when set, so the text backslash r backslash n is stored as CR
		// LF and getLineEnd returns it unchanged.
		this.lineEnd = StringEscapeUtils.unescapeJava(lineEnd);
	}

	/**
	 * Blank or whitespace-only values fall back to UTF-8; any other name is passed as given to the
	 * writer and to the result document.
	 */
	public String getEncoding() {
		String encoding = this.encoding.trim();
		return StringUtils.isEmpty(encoding) ? StandardCharsets.UTF_8.name() : encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
