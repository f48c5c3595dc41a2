package de.lanritro.integration.adapter.xml2csv;

import com.opencsv.CSVWriter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.xml2csv.beans.Column;
import de.lanritro.integration.adapter.xml2csv.beans.Csv;
import de.lanritro.integration.adapter.xml2csv.beans.Record;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes an XML File and converts it to a CSV File
 *
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
        category = "File Processing",
        description = "Converts an XML File into a CSV File.",
        displayName = "XML to CSV Converter",
        version = "1.0.0",
        configurationBeanClass = XML2CSVConfiguration.class)

@ConverterIcon
public class XML2CSVAdapter extends BaseAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(XML2CSVAdapter.class);
    private final static String CSV_MIMETYPE = "text/csv";
    private final XML2CSVConfiguration configuration = new XML2CSVConfiguration();

    @AdapterOperation(name = "Convert")
    public X4Document convert(Csv input) {
        try {
            List<String[]> outputLines;
            // With a header, values are matched to columns by name. Without one, each record's own
            // column order is kept.
            if(configuration.hasHeaderInOutput()) {
                outputLines = readXML(input.getRecords(), getHeaderRow(input));
            }
            else {
                outputLines = readXML(input.getRecords());
            }
            byte[] csv =  writeCsv(outputLines);
            // The bytes were written in the configured encoding, and the document is labelled with
            // that same encoding.
            return X4DocumentFactory.createX4Document(csv, configuration.getEncoding(), CSV_MIMETYPE);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            getStatus().setError();
            // e.toString() includes the exception class. This helps when the message is null.
            return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), "text/plain");
        }

    }
    
    private List<String> getHeaderRow(Csv root) {
        // Asking for a header row when the input has none fails here, and convert turns that into
        // an error document.
        if(root.getHeader() == null) {
            throw new IllegalArgumentException("no header in the input found. ");
        }
        return root.getHeader().getColumns().stream().map(Column::getName).collect(Collectors.toList());
    }

    /**
     * Returns a List of String Arrays containing the HeaderRow and all values fetched from the records
     * @param records record list
     * @param headerRow header row
     * @return List of String Arrays
     */
    private List<String[]> readXML(List<Record> records, List<String> headerRow) {
        List<String[]> fields = new ArrayList<>();
        // The header row is always the first output line.
        fields.add(headerRow.stream().toArray(String[]::new));

        for(Record record : records) {
            // Collectors.toMap throws on a duplicate column name within one record. It also throws
            // on a null value.
            Map<String,String> recordEntries = record.getColumns().stream().collect(Collectors.toMap(Column::getName,
                    Column::getValue));
            // Columns not named in the header are dropped, and missing ones become "". Example:
            // header [a,b,c] and record {b=2, x=9} give ["", "2", ""].
            List<String> row = headerRow.stream().map(name -> recordEntries.getOrDefault(name,"")).collect(Collectors.toList());
            // only add line if it contains values
            if(row.stream().filter(col -> !col.isEmpty()).count() > 0)
            {
                fields.add(row.stream().toArray(String[]::new));
            }
        }
        return fields;
    }

    /**
     * Converts all records into a List of String Arrays ignoring the header
     * @param records record list
     * @return List of String Arrays
     */
    private List<String[]> readXML(List<Record> records) {
        List<String[]> fields = new ArrayList<>();

        // The widest record sets the row width. With no records this is 0 and the output is empty.
        int maxColumnCount = records.stream().map(rec -> rec.getColumns().size()).max(Integer::compare).orElse(0);

        for(Record record : records) {
            List<String> row = record.getColumns().stream().map(Column::getValue).collect(Collectors.toList());
            // only add line if it has columns; shorter rows are padded to the widest record
            if(!row.isEmpty()) {
                // Example: the widest record has 4 columns and this one has 2, so 2 empty strings
                // are appended.
                int columnCountDif = maxColumnCount - record.getColumns().size();
                if(columnCountDif > 0) {
                    row.addAll(Stream.generate(() -> "").limit(columnCountDif).collect(Collectors.toList()));
                }
                fields.add(row.stream().toArray(String[]::new));
            }
        }
        return fields;
    }

    /**
     * Writes the List of Stringarrays into a byte Array by using the preset configurations from the configuration objects
     * @param lines List of String Arrays
     * @return byte[] containing message data
     * @throws IOException if CSV could not be written
     */
    private byte[] writeCsv(List<String[]> lines) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The writer must be closed by try-with-resources before toByteArray. Otherwise buffered
        // data would not have reached output yet.
        try (CSVWriter writer =
                     new CSVWriter(new OutputStreamWriter(output, configuration.getEncoding()), configuration.getDelimiter(), configuration.getQuoteChar(),
                             configuration.getEscapeChar(), configuration.getLineEnd())) {
            writer.writeAll(lines);
        }
        return output.toByteArray();
    }

    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    @Override
    public void cleanup() throws AdapterException { }
}
