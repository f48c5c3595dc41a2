package de.lanritro.integration.adapter.xml2csv.beans;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the CSV (or the header), as its columns in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Record {

    @XmlElement(name = "Column")
    private List<Column> columns = new ArrayList<>();

    public List<Column> getColumns() {
        return columns;
    }
}
