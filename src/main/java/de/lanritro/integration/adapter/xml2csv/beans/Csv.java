package de.lanritro.integration.adapter.xml2csv.beans;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The input of XML2CSVAdapter: an optional header naming the columns, then the records.
 * <pre>
 * &lt;Csv&gt;&lt;Header&gt;&lt;Column name="a"/&gt;&lt;/Header&gt;&lt;Record&gt;&lt;Column name="a"&gt;1&lt;/Column&gt;&lt;/Record&gt;&lt;/Csv&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Csv {

    /** null when the input has no header. */
    @XmlElement(name = "Header")
    private Record header;

    @XmlElement(name = "Record")
    private List<Record> records = new ArrayList<>();

    public Record getHeader() {
        return header;
    }

    public List<Record> getRecords() {
        return records;
    }
}
