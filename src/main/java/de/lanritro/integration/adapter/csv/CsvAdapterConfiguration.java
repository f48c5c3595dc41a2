/*
 * Holds the CSV adapter's parameters and turns their raw text into values the parser can use.
 * start and count are kept as strings and parsed on demand by getStartAsLong and getCountAsLong,
 * which return 0 when the value is missing or malformed. setDelimiter reduces a string, including
 * backslash escapes, to a single character. The getters for header normalisation and input
 * encoding replace empty values with defaults, so callers need no null checks of their own.
 */
package de.lanritro.integration.adapter.csv;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvAdapterConfiguration {
	/**
	 * Warning for a letter escape such as "\tx" that has extra characters; only the escaped
	 * character is used.
	 */
	public static final String ESCAPE_TOO_LONG = "the escape sequence of the delimiter consists of more than two characters without being the unicode escape, using only first character after \\ .";

	private static final String SPECIAL_ELEMENT_NAME = "specialElementName";

	/**
	 * Number of rows CsvIterator skips before the first batch, read through getStartAsLong.
	 */
	@AdapterParameter(
			displayName="start",
			dataType=AdapterParameterDataType.INTEGER,
			description="First data row to be read (counting starts with 0; header rows will be omitted)",
			optional=true,
			defaultValue="0"
			)
	private String start;
	
	/**
	 * Batch size used by nextBatch; any value below 1 means all remaining rows go into one batch.
	 */
	@AdapterParameter(
			displayName="count",
			dataType=AdapterParameterDataType.INTEGER,
			description="Number of rows to be read (with operation Iterate for each iteration); default is '0' (no limitation)",
			optional=true,
			defaultValue="0"
			)
	private String count;
	
	/**
	 * CsvBase builds its ProcessContext key from "CsvAdapter-" plus this value, so adapters with
	 * equal ids share one iteration state.
	 */
	@AdapterParameter(
			displayName="id",
			dataType=AdapterParameterDataType.INTEGER,
			description="Unique ID for the adapter within the process context; default is action ID",
			optional=true,
			defaultValue="0"
			)
	private long id;
	
	@AdapterParameter(
		displayName="columnNamesInFirstRow",
		dataType=AdapterParameterDataType.BOOLEAN,
		description="Interpret values from the first row as column headers",
		optional=true,
		defaultValue="false"
	)
	private boolean columnNamesInFirstRow;
	
	/**
	 * CsvIterator.normalizeHeader matches this value exactly; it has no case for
	 * specialElementName, so in that mode offending headers are left as they are.
	 */
	@AdapterParameter(
			dataType=AdapterParameterDataType.ARRAY,
			displayName="normalizeHeaderNames",
			description="Determine how non compliant characters in header names are normalized",
			optional=false,
			defaultValue= SPECIAL_ELEMENT_NAME
		) 
	@AllowedPropertiesValue(value = {
		@AllowedPropertyValue(value = SPECIAL_ELEMENT_NAME, displayName = "Special element name"),
		@AllowedPropertyValue(value = "skipNonCompliantCharacters", displayName = "Skip non compliant characters"),
		@AllowedPropertyValue(value = "replaceWithDash", displayName = "Replace with dash"),
		@AllowedPropertyValue(value = "replaceWithUnderscore", displayName = "Replace with underscore"),
	})
	private String normalizeHeaderNames;
	
	/**
	 * When start is 0 this reads the first row, the same as columnNamesInFirstRow.
	 */
	@AdapterParameter(
			displayName="columnNamesAfterStart",
			dataType=AdapterParameterDataType.BOOLEAN,
			description="Interpret values from the row defined in parameter 'start' as column headers",
			optional=true,
			defaultValue="false"
		)
	private boolean columnNamesAfterStart;
	
	/**
	 * Stored as one char, and only setDelimiter changes it; null or empty text keeps ';'.
	 */
	@AdapterParameter(
		displayName="delimiter",
		dataType=AdapterParameterDataType.STRING,
		description="Field delimiter character; default is ';'",
		optional=false,
		defaultValue=";"
	)
	private char delimiter=';';
	
	@AdapterParameter(
		displayName="rowName",
		dataType=AdapterParameterDataType.STRING,
		description="Element name in the output XML document that wraps each data row",
		optional=true,
		defaultValue="Row"
	)
	private String rowName="Row";
	
	/**
	 * Makes CsvIterator use ExcelCSVParser instead of CSVParser.
	 */
	@AdapterParameter(
		displayName="excel",
		dataType=AdapterParameterDataType.BOOLEAN,
		description="Read CSV files exported from MS Excel (not a standard CSV format)",
		optional=true,
		defaultValue="false"
	)
	private boolean excel=false;
	
	/**
	 * Affects only columns without a valid header name, which become "Column_3" instead of
	 * "Column".
	 */
	@AdapterParameter(
			displayName="useIndexedColumns",
			dataType=AdapterParameterDataType.BOOLEAN,
			description="Add column numbers to data element names if no column headers are available",
			optional=true,
			defaultValue="false"
		)
	private boolean useIndexedColumns;
	
	
	@AdapterParameter(
		displayName="commentStart",
		dataType=AdapterParameterDataType.STRING,
		description="Prefix string to indicate comment lines; Matching lines will be omitted.",
		optional=true,
		defaultValue=""
	)
	private String commentStart;
	
	@AdapterParameter(
			displayName="inputEncoding",
			dataType=AdapterParameterDataType.STRING,
			description="Character encoding for convert operation (default as UTF-8)",
			optional=true,
			defaultValue="UTF-8"
		)
		private String inputEncoding;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(CsvAdapterConfiguration.class);

	/**
	 * Long.decode also accepts a sign and radix prefixes, so "0x10" gives 16 and "010" gives 8.
	 * Null or text such as "ten" gives 0, which nextBatch treats as no limit.
	 */
	public long getCountAsLong() {

		try {
			if (count == null)
				return 0L;
			return Long.decode(count);
		} catch (NumberFormatException e) {
			if (logger.isDebugEnabled())
				logger.debug("count does not form a long value >" + count+"<",e);
			return 0L;
		}
	}
	
	/**
	 * Decodes the same way as getCountAsLong; unparsable text gives 0, so no rows are skipped.
	 */
	public long getStartAsLong(){
		try {
			if (start == null)
				return 0L;
			return Long.decode(start);
		} catch (NumberFormatException e) {
			if (logger.isDebugEnabled())
				logger.debug("start does not form a long value >" + start+"<",e);
			e.printStackTrace();
			return 0L;
		}
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}


	public boolean hasColumnNamesInFirstRow() {
		return columnNamesInFirstRow;
	}

	public void setColumnNamesInFirstRow(boolean columnNamesinFirstRow) {
		this.columnNamesInFirstRow = columnNamesinFirstRow;
	}

	/**
	 * Blank values map to specialElementName, so CsvIterator always gets a non-null mode for its
	 * switch.
	 */
	public String getNormalizeHeaderNames() {
		if (Strings.isNullOrEmpty(normalizeHeaderNames)) return SPECIAL_ELEMENT_NAME;
		return normalizeHeaderNames;
	}

	public void setNormalizeHeaderNames(String normalizeHeaderNames) {
		this.normalizeHeaderNames = normalizeHeaderNames;
	}

	public String getRowName() {
		return rowName;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	public boolean isExcel() {
		return excel;
	}

	public void setExcel(boolean excel) {
		this.excel = excel;
	}

	public boolean hasColumnNamesAfterStart() {
		return columnNamesAfterStart;
	}

	public void setColumnNamesAfterStart(boolean columnNamesAfterStart) {
		this.columnNamesAfterStart = columnNamesAfterStart;
	}

	public char getDelimiter() {
		return delimiter;
	}


	public void setDelimiter(String delimiter) {
		if ( delimiter != null &&  delimiter.length() > 0 ) { 
			char first = delimiter.charAt(0);
			switch (first) {
			case '\\':
				// A lone backslash has nothing to escape; the break leaves the inner switch with
				// the delimiter unchanged.
				if ( delimiter.length() == 1 ) {
					logger.error("delimiter starts with a \\ but there is no second char to complete the escape sequence. Delimiter not used, falling back to default.");
					break;
				}
				char second = delimiter.charAt(1);
				switch (second) {
				case 't': 
					if ( delimiter.length() > 2 ) logger.warn(ESCAPE_TOO_LONG);
					this.delimiter = '\t';
					break;
				case 'n':
					if ( delimiter.length() > 2 ) logger.warn(ESCAPE_TOO_LONG);
					this.delimiter = '\n';
					break;
				case 'f':
					if ( delimiter.length() > 2 ) logger.warn(ESCAPE_TOO_LONG);
					this.delimiter = '\f';
					break;
				case 'b':
					if ( delimiter.length() > 2 ) logger.warn(ESCAPE_TOO_LONG);
					this.delimiter = '\b';
					break;
				case 'r': 
					if ( delimiter.length() > 2 ) logger.warn(ESCAPE_TOO_LONG);
					this.delimiter = '\r'; 
					break;
				// "\\" gives a backslash delimiter, and any extra characters after it are ignored
				// without a warning.
				case '\\':
					this.delimiter = second;
					break;
				case 'u':
					String part =  delimiter.substring(2);
					if ( part.length() != 4 || !part.chars().allMatch(c -> Character.digit(c, 16) >= 0) ) {
						logger.error("the delimiter is a unicode escape sequence, but does not have four hexdigits following the \\u");
						break;
					}
					int value = Integer.parseInt(part, 16);
					this.delimiter = (char) value;
					break;
				default:
					logger.error("delimiter starts with a \\ and the second char to complete the escape sequence is an unsupported character. Delimiter not used, falling back to default.");
				}
				// Leaves the outer switch, so the backslash itself never becomes the delimiter.
				break;
			default:
				this.delimiter = first;
				if ( delimiter.length() > 1 ) logger.warn("delimiter consists of more than one character, using only first character.");
			}
		}
	}
	
	public boolean useIndexedColumns() {
		return useIndexedColumns;
	}

	public void setUseIndexedColumns(boolean useIndexedColumns) {
		this.useIndexedColumns = useIndexedColumns;
	}
	
	public String getCommentStart() {
		return commentStart;
	}

	public void setCommentStart(String commentStart) {
		this.commentStart = commentStart;
	}

	/**
	 * Whitespace-only counts as blank; " ISO-8859-1 " is returned as "ISO-8859-1".
	 */
	public String getInputEncoding() {
		if ( Strings.isNullOrEmpty(inputEncoding) || Strings.isNullOrEmpty(inputEncoding.trim()) ) return StandardCharsets.UTF_8.name();
		return inputEncoding.trim();
	}

	public void setInputEncoding(String inputEncoding) {
		this.inputEncoding = inputEncoding;
	}
}
