/*
 * Turns rows from a CSVParse parser into SAX events: a root element, one row element per emitted
 * record, and inside each row one element per field named after its column. Column names and a
 * single pending line are kept in the engine context of the current process. In iterate mode this
 * lets successive parse calls over the same parser continue where the previous call stopped, count
 * rows at a time. parse returns 1 when it emitted a row, and returns 0 when none was left,
 * clearing the stored column names in that case.
 */
package de.lanritro.integration.adapter.csv;

import com.Ostermiller.util.CSVParse;

import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.XML10Support;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CSVReader {
    private static final String CONTEXT_COLUMN_NAMES = "CSVReaderAdapter-columnNames";
    private static final String CONTEXT_LINE = "CSVReaderAdapter-line";

    public static void storeColumnNamesIntoProcessContext(String[] columns) {
        EngineContext context = ProcessContext.getEngineContext();
        context.setObject(CONTEXT_COLUMN_NAMES, columns);
    }

    public static String[] getColumnNamesFromProcessContext() {
        EngineContext context = ProcessContext.getEngineContext();
        String[] columns = (String[])context.getObject(CONTEXT_COLUMN_NAMES);
        return columns;
    }

    /**
     * A line saved by the previous call is handed out once and removed, so it is emitted before
     * the parser is read again.
     */
    private static String[] getLine(CSVParse parser) throws IOException {
        String[] line = null;
        EngineContext context = ProcessContext.getEngineContext();
        line = (String[])context.getObject(CONTEXT_LINE);
        if (line != null)
            context.removeObject(CONTEXT_LINE);
        else
            line = parser.getLine();
        return line;
    }

    private static void saveLine(String[] line) {
        EngineContext context = ProcessContext.getEngineContext();
        context.setObject(CONTEXT_LINE, line);
    }

    public static int parse(ContentHandler chandler,
                            CSVParse parser,
                            ConfigurationBean config)
                            throws java.io.IOException, SAXException {
        if (chandler == null)
        { throw new NullPointerException("chandler is null"); }

        // The document and root element are always produced, so input with no data rows yields an
        // empty root.
        chandler.startDocument();

        chandler.startElement("", config.getRootName(), config.getRootName(),
                new AttributesImpl());

        String[] fields = null;
        // Names stored by an earlier iterate call mean the header row is not expected again on
        // later calls.
        String[] columns = getColumnNamesFromProcessContext();
        // Start is read afresh on each call, so in iterate mode every call skips that many of the
        // remaining data rows; a header row is consumed before skipping and is not counted.
        long skip = config.getStartAsLong();
        long count = config.getCountAsLong();
        boolean unlimited = false;
        if (count < 1) unlimited = true;
        int lineReaded = 0;

        while ((fields = getLine(parser)) != null)
        {
            if (columns == null) {
                // The first row read fixes the column count. Without a header it is also emitted
                // as data, with every column named "col".
                columns = new String[fields.length];
                if (config.isColumnNamesinFirstRow())
                {
                    for (int i = 0; i < fields.length; i++) {
                        columns[i] = fields[i];
                    }
                    if (config.isIterate())
                        storeColumnNamesIntoProcessContext(columns);
                    continue;
                }
                for (int i = 0; i < fields.length; i++) {
                    columns[i] = "col";
                }
                if (config.isIterate())
                    storeColumnNamesIntoProcessContext(columns);
            }

            if (skip > 0)
            {
                --skip;
                continue;
            }

            // count below 1 means unlimited. Once the count is used up, the row just read is not
            // emitted; in iterate mode it is saved for the next call, e.g. count 2 over 5 rows
            // saves row 3.
            if (!unlimited && count <= 0)
                break;
            else --count;

            chandler.startElement("", config.getRowName(), config.getRowName(),
                    new AttributesImpl());

            for (int i = 0; i < fields.length; i++)
            {
                // Column names are indexed by field position; fields beyond the first row's are
                // named "col", as columns without a header are.
                String column = i < columns.length ? columns[i] : "col";
                chandler.startElement("", column, column,
                        new AttributesImpl());

                char [] ch = XML10Support.filterToValidXmlString(fields[i]).toCharArray();
                chandler.characters(ch, 0, ch.length);

                chandler.endElement("", column, column);
            }
            // Marks the row as consumed; only a row left over by the break is saved below, and
            // only when iterating.
            fields = null;
            chandler.endElement("", config.getRowName(), config.getRowName());
            lineReaded++;
        }
        if (fields != null && config.isIterate())
            saveLine(fields);

        chandler.endElement("", config.getRootName(), config.getRootName());
        chandler.endDocument();
        if (lineReaded > 0)
            return 1;
        else {
            clearState();
            return 0;
        }
    }
    /**
     * Only the column names are removed; a saved pending line stays in the context.
     */
    public static void clearState() {
        EngineContext context = ProcessContext.getEngineContext();
        context.removeObject(CONTEXT_COLUMN_NAMES);
    }
}
