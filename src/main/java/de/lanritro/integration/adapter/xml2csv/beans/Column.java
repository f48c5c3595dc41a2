package de.lanritro.integration.adapter.xml2csv.beans;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * One named value of a record; in the header only the name counts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Column {

    @XmlAttribute
    private String name;

    @XmlValue
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
