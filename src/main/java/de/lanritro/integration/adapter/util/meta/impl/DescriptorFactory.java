package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Descriptor;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Reads an ASCII descriptor file. The file is plain XML, one element per descriptor (the root),
 * record and column, one attribute per property. Fixed-length records told apart by the
 * identifier in their first byte:
 * 
 * <pre>
 * &lt;descriptor order="loose" identifierPos="0" identifierLength="1"&gt;
 *   &lt;record name="Head" identifier="H" mandatory="true"&gt;
 *     &lt;column name="Kind" length="1"/&gt;
 *     &lt;column name="Company" length="10"/&gt;
 *   &lt;/record&gt;
 *   &lt;record name="Line" identifier="L"&gt;
 *     &lt;column name="Kind" length="1"/&gt;
 *     &lt;column name="Price" type="number" length="4.2"/&gt;
 *   &lt;/record&gt;
 * &lt;/descriptor&gt;
 * </pre>
 * 
 * Every element: name, prefix, suffix, mandatory, length ("5", or "7.2" for an implied decimal
 * point), identifierPos, identifierLength, identifier. Descriptor and record: order ("fixed" by
 * default, or "loose"), separator (between their children). Column: type ("string" by default, or
 * "number"), defaultValue, regexp. Texts are taken as written; a line break is written as the
 * character reference &amp;#10;.
 */
public class DescriptorFactory {
	private DescriptorFactory() {
	}

	public static Descriptor createDescriptor(InputSource source) throws DocumentException {
		return new DescriptorImpl(new SAXReader().read(source).getRootElement());
	}
}
