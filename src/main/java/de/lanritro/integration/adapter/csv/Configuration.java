package de.lanritro.integration.adapter.csv;

import com.google.common.base.Strings;

import de.lanritro.Copyright;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright("Copyright by Acme Example Ltd. All rights reserved.")
public class Configuration {

	public static final String ESCAPE_TOO_LONG = "the escape sequence of the delimiter consists of more than two characters without being the unicode escape, using only first character after \\ .";
	
	
	private String start;
	private String count;
	private boolean columnNamesInFirstRow = false;
	private boolean columnNamesAfterStart = false;
	private char delimiter = ';';
	private String rowName = "Row";
	private  boolean excel = false;
	private  boolean useIndexedColumns = false;
	private String commentStart = "";
	private String inputEncoding;

	
	
	private long id;
	
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	
	


	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	



	private static final Logger logger = LoggerFactory.getLogger(Configuration.class);
	
	public long getCountAsLong() {
		try {
			if(count == null) {
				return 0L;
			}else {
			return  Long.decode(count);
			}
		}catch (NumberFormatException nfe) {
			if(logger.isDebugEnabled()) {
				logger.debug("count does not form a long value >" + count +"<",nfe);
			}
			return 0L;
		}
	}
	
	
	public long getStartAsLong() {
		try {
			if(start == null) {
				return 0L;
			}else {
			return  Long.decode(start);
			}
		}catch (NumberFormatException nfe) {
			if(logger.isDebugEnabled()) {
				logger.debug("start does not form a long value >" + start +"<",nfe);
			}
			nfe.printStackTrace();
			return 0L;
		}
	}

	public Configuration() {
		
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
	 * @return the rowName, default is "Row"
	 * @see #setRowName(String) setRowName(String)
	 */
	public String getRowName() {
		return rowName;
	}
	/**
	 * @param rowName the rowName to set
	 */
	public void setRowName(String rowName) {
		this.rowName = rowName;
	}


	public boolean isExcel() {
		return excel;
	}

	public void setExcel(boolean excel) {
		this.excel = excel;
	}
	
	/**
	 * @return true if columns should be named according to the start number
	 */
	public boolean hasColumnNamesAfterStart() {
		return columnNamesAfterStart;
	}
	
	/**
	 * @param columnNamesAfterStart if true, columns are named according to the start number
	 */
	public void setColumnNamesAfterStart(boolean columnNamesAfterStart) {
		this.columnNamesAfterStart = columnNamesAfterStart;
	}

	/**
	 * Gets the first char of the delimiter string or the char its escape sequence stands for, default is ';'.
	 * 
	 * @return the char being used as delimiter
	 */
	public char getDelimiter() {
		return delimiter;
	}
	
	
	/**
	 * Sets the delimiter, can be a simple char or an Java escaped char. Be aware of the necessary escape done before calling
	 * this method meaning you should use the String "\\t" to get the tab char instead of "\t" otherwise just the tab
	 * char would be passed and you would not get the expected result.
	 * 
	 * @param delimitter the delimiter to set, default is ';'
	 */
	public void setDelimiter(String delimitter) {
		if(delimitter != null && delimitter.length() > 0 ) {
			char first = delimitter.charAt(0);
			switch (first) {
			
			default:
				this.delimiter = first;
				if(delimitter.length() > 1) {
					logger.warn("delimiter consists of more than one character, using only first character.");
				}
				break;
			case '\\':
				if(delimitter.length() == 1) {
					logger.error("delimiter starts with a \\ but there is no second char to complete the escape sequence. Delimiter not used, falling back to default.");	
					return;
				}
				char second = delimitter.charAt(1);
				switch (second) {
					default:
						logger.error("delimiter starts with a \\ and the second char to complete the escape sequence is an unsupported character. Delimiter not used, falling back to default.");
						break;
					case 'b':
						if (delimitter.length() > 2) {
							logger.warn(ESCAPE_TOO_LONG);
						}
						this.delimiter = '\u0008';
						break;
					case 'f':
						if (delimitter.length() > 2) {
							logger.warn(ESCAPE_TOO_LONG);
						}
						this.delimiter = '\u000C';
						break;
					case 'n':
						if (delimitter.length() > 2) {
							logger.warn(ESCAPE_TOO_LONG);
						}
						this.delimiter = '\n';
						break;
					case 'r':
						if (delimitter.length() > 2) {
							logger.warn(ESCAPE_TOO_LONG);
						}
						this.delimiter = '\r';
						break;
					case 't':
						if (delimitter.length() > 2) {
							logger.warn(ESCAPE_TOO_LONG);
						}
						this.delimiter = '\t';
						break;
					case '\\':
						this.delimiter = second;
						break;
					case 'u':
						String code = delimitter.substring(2);
						if(code.length() != 4 || !code.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
							logger.error("the delimiter is a unicode escape sequence, but does not have four hexdigits following the \\u");
							break;
						}
						int charAsInt = Integer.parseInt(code,16);
						this.delimiter = (char)charAsInt;
				}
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

	public String getInputEncoding() {
		if(Strings.isNullOrEmpty(inputEncoding) || Strings.isNullOrEmpty(inputEncoding.trim())) {
			return StandardCharsets.UTF_8.name();
		}else {
			return inputEncoding.trim();
		}
	}

	
	public void setInputEncoding(String inputEncoding) {
		this.inputEncoding = inputEncoding;
	}
	
	
}
