/*
 * Reads the CSV converter settings once, in the constructor, from a string map, falling back to
 * defaults for missing or empty entries. Booleans are true only for "true" in any letter case
 * after trimming. Delimiter and quote take the first character of their value. START and COUNT
 * stay strings that the AsLong getters decode on each call, returning 0 for missing or malformed
 * text.
 */
package de.lanritro.integration.adapter.csv;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationBean {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationBean.class);

    public static final String COLUMNNAMESINFIRSTROW = "COLUMN_NAMES_IN_FIRST_ROW";
    public static final String DELIMITER = "DELIMITER";
    public static final String QUOTE = "QUOTE";
    public static final String ROWNAME = "ROW_NAME";
    public static final String ROOTNAME = "ROOT_NAME";
    public static final String EXCEL = "EXCEL";
    public static final String START = "START";
    public static final String COUNT = "COUNT";
    public static final String URL = "URL";
    public static final String ITERATE = "ITERATE";
    public static final String INCHARSET = "InCharSet";

    private boolean columnNamesinFirstRow=false;
    char delimiter=';';
    char quote='"';

    private String rowName = "row";
    private String rootName = "csv";
    private boolean excel=false;
    private String  inCharSet = null;

    private String start;
    private String count;

    private String url;
    private boolean iterate;


    public ConfigurationBean(Map<? super String,? super String> params)
    {
        excel = readBoolean(params, EXCEL);
        iterate = readBoolean(params, ITERATE);
        columnNamesinFirstRow=readBoolean(params, COLUMNNAMESINFIRSTROW);
        // Only the first character counts, so "|;" gives '|'; the value "t" becomes a tab through
        // readString.
        delimiter=readString(params, DELIMITER, ";").toCharArray()[0];
        quote=readString(params, QUOTE, "\"").toCharArray()[0];
        rowName = readString(params, ROWNAME, "row");
        rootName = readString(params, ROOTNAME, "csv");
        inCharSet = readString(params, INCHARSET, null);
        start = readString(params, START, "0");
        count = readString(params, COUNT, "0");
        url = readString(params, URL, null);
    }

    private String readString(Map<? super String,? super String> params, String name, String defaultValue)
    {
        // Values must be strings, or the cast fails. The single letters t, n, r and f become tab,
        // newline, carriage return and form feed for every setting read here, not only the
        // delimiter, e.g. a ROW_NAME of n yields a newline.
        String value = (String) params.get(name);
        if(value==null || value.length() ==0)
            return defaultValue;
        if(value.equals("t"))
            return "\t";
        else if(value.equals("n"))
            return "\n";
        else if(value.equals("r"))
            return "\r";
        else if(value.equals("f"))
            return "\f";
        else
            return value;
    }

    private boolean readBoolean(Map<? super String,? super String> params, String name)
    {
        String value = (String) params.get(name);
        // A padded " TRUE " counts as true; a missing key or any other text gives false.
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    public boolean isColumnNamesinFirstRow() {
        return columnNamesinFirstRow;
    }


    public char getDelimiter() {
        return delimiter;
    }

    public boolean isExcel() {
        return excel;
    }


    public boolean isIterate() {
        return iterate;
    }

    public char getQuote() {
        return quote;
    }




    public String getRootName() {
        return rootName;
    }

    public String getRowName() {
        return rowName;
    }


    public String getInCharSet() {
        return inCharSet;
    }




    public long getCountAsLong() {
        try {
            if (count == null) return 0;
            // Long.decode accepts hex and octal forms, so "0x10" gives 16 and "010" gives 8. A
            // malformed value is logged at debug level and gives 0, which CSVReader treats as no
            // row limit.
            Long val = Long.decode(count);
            if (val == null) return 0;
            return val.longValue();
        } catch (NumberFormatException e) {
            if (logger.isDebugEnabled())
                logger.debug("count does not form a long value >" + count + "<", e);
            return 0;
        }
    }

    public long getStartAsLong() {
        try {
            if (start == null) return 0;
            // Decoded the same way as count; 0 means no rows are skipped.
            Long val = Long.decode(start);
            if (val == null) return 0;
                return val.longValue();
        } catch (NumberFormatException e) {
            if (logger.isDebugEnabled())
                logger.debug("start does not form a long value >" + start + "<", e);
            e.printStackTrace();
            return 0;
        }
    }

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }

    /**
     * start is the only setting with a setter, so it alone can change after construction.
     */
    public void setStart(String start) {
        this.start = start;
    }

    public String getUrl() {
        return url;
    }


}
