/*
 * Runs the adapter's Convert operation through AdapterCall on a small Csv document written to a
 * temporary directory, then checks the text and status for output with a header, without one, and
 * with a header asked for but absent.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XML2CSVAdapterTest {
	private static final String ADAPTER = "de.lanritro.integration.adapter.xml2csv.XML2CSVAdapter";
	/**
	 * The first record lists b before a and the second has no b; each test relies on both.
	 */
	private static final String RECORDS = "<Record><Column name=\"b\">x</Column><Column name=\"a\">1</Column></Record>"
			+ "<Record><Column name=\"a\">2</Column></Record>";

	@TempDir
	Path dir;

	/**
	 * Each call writes the same in.xml, wrapped in a Csv root element.
	 */
	private Path input(String content) throws Exception {
		return Files.writeString(dir.resolve("in.xml"), "<Csv>" + content + "</Csv>");
	}

	@Test
	void convertWithHeaderOrdersValuesByTheHeader() throws Exception {
		Path in = input("<Header><Column name=\"a\"/><Column name=\"b\"/></Header>" + RECORDS);
		AdapterCall call = AdapterCall.run(ADAPTER, "Convert", "headerInOutput=true", "delimiter=;", "--in", in.toString());
		// The header order a,b reorders the first record to "1;x", and the missing b in the second
		// record leaves an empty field after the delimiter.
		assertEquals("a;b\n1;x\n2;\n", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void convertWithoutHeaderKeepsRecordOrderAndPadsShortRows() throws Exception {
		AdapterCall call = AdapterCall.run(ADAPTER, "Convert", "headerInOutput=false", "quoteChar=\"",
				"--in", input(RECORDS).toString());
		// Without a header the values keep the record's own order (x, then 1), and the short
		// second row gets one empty quoted field.
		assertEquals("\"x\",\"1\"\n\"2\",\"\"\n", call.text());
	}

	@Test
	void headerAskedButMissingGivesErrorDocument() throws Exception {
		AdapterCall call = AdapterCall.run(ADAPTER, "Convert", "headerInOutput=true", "--in", input(RECORDS).toString());
		// The expected text ends in a space, so the match must be exact; -1 is Status.ERROR.
		assertEquals("java.lang.IllegalArgumentException: no header in the input found. ", call.text());
		assertEquals(-1, call.status());
	}
}
