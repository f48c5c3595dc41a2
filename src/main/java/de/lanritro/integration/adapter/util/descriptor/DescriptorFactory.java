package de.lanritro.integration.adapter.util.descriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads a descriptor file from the project store. The file is plain XML, one element per
 * descriptor, record and column, one attribute per property:
 * 
 * <pre>
 * &lt;descriptor identifierPos="0" identifierLength="2"&gt;
 *   &lt;record id="H" name="Head" identifier="HD" mandatory="true"&gt;
 *     &lt;column name="Kind" type="String" length="2"/&gt;
 *     &lt;column name="Lines" type="Numeric" length="2" multiplicator="L"/&gt;
 *   &lt;/record&gt;
 *   &lt;record id="L" name="Line" identifier="LN" multiple="true"&gt;
 *     &lt;column name="Kind" type="String" length="2"/&gt;
 *     &lt;column name="Amount" type="SignedNumeric" length="4.2"/&gt;
 *   &lt;/record&gt;
 * &lt;/descriptor&gt;
 * </pre>
 * 
 * descriptor: name, identifierPos, identifierLength. record: id, name, identifier, mandatory,
 * occurs, multiple, prefix, suffix, recordSeparator. column: name, type (String by default),
 * length, binary, occurs, multiplicator, regex, mandatory, defaultValue, prefix, suffix,
 * separator. Other elements are skipped.
 */
public class DescriptorFactory {

	/**
	 * @param name the path of the descriptor file in the project store
	 * @return the descriptor the file describes
	 */
	public Descriptor createDescriptor(String name) throws IOException, DocumentException {
		Document doc;
		try (InputStream in = new URL("xstore:/" + name).openStream()) {
			doc = new SAXReader().read(in);
		}
		Element root = doc.getRootElement();
		Descriptor descr = new Descriptor(root.attributeValue("name"));
		if (root.attributeValue("identifierPos") != null) {
			descr.setIdentifierPos(root.attributeValue("identifierPos"));
		}
		if (root.attributeValue("identifierLength") != null) {
			descr.setIdentifierLength(root.attributeValue("identifierLength"));
		}
		addChildren(descr, root, true);
		return descr;
	}

	private void addChildren(Item item, Element element, boolean firstLevel) {
		for (Element child : element.elements()) {
			if (child.getName().equals("record")) {
				Record rec = new Record(child.attributeValue("id"), child.attributeValue("name"),
						child.attributeValue("identifier", ""), isTrue(child, "mandatory"), occurs(child),
						isTrue(child, "multiple"), child.attributeValue("prefix", ""),
						child.attributeValue("suffix", ""), child.attributeValue("recordSeparator"), firstLevel);
				addChildren(rec, child, false);
				item.addItem(rec);
			} else if (child.getName().equals("column")) {
				String length = child.attributeValue("length");
				item.addItem(new Column(child.attributeValue("name"), child.attributeValue("type", "String"),
						length == null ? null : new ColumnLength(length), isTrue(child, "binary"), occurs(child),
						child.attributeValue("multiplicator"), child.attributeValue("regex", ""),
						isTrue(child, "mandatory"), child.attributeValue("defaultValue", ""),
						child.attributeValue("prefix", ""), child.attributeValue("suffix", ""),
						child.attributeValue("separator")));
			}
		}
	}

	private static boolean isTrue(Element element, String attribute) {
		return Boolean.parseBoolean(element.attributeValue(attribute));
	}

	private static int occurs(Element element) {
		String occurs = element.attributeValue("occurs");
		return occurs == null ? -1 : Integer.parseInt(occurs.trim());
	}
}
