/*
 * Runs EncodeAdapter through AdapterCall, first bin2xml over a byte file and then xml2bin over the
 * XML it wrote, and checks that the round trip gives back the same bytes; a second test checks
 * that an unknown decoding yields an error document and status -1.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncodeAdapterXml2BinTest {
	private static final String ADAPTER = "de.lanritro.integration.adapter.EncodeAdapter";

	@TempDir
	Path dir;

	@Test
	void xml2binUndoesBin2xml() throws Exception {
		byte[] bytes = {0, 1, (byte) 0xFF, (byte) 0xC3, 'A', '\n', (byte) 0x80};
		Path bin = Files.write(dir.resolve("data.bin"), bytes);
		AdapterCall encoded = AdapterCall.run(ADAPTER, "execute", "conversiontype=bin2xml", "OutEncoding=base64",
				"--in", bin.toString());
		assertTrue(encoded.text().contains("<content>AAH/w0EKgA=="), encoded.text());

		// The first call's output goes back unchanged, so the second call parses exactly the XML
		// that bin2xml produced.
		Path xml = Files.write(dir.resolve("data.xml"), encoded.out);
		AdapterCall decoded = AdapterCall.run(ADAPTER, "execute", "conversiontype=xml2bin", "InEncoding=base64",
				"--in", xml.toString());
		assertArrayEquals(bytes, decoded.out);
		// status() reads the last status line the runner printed to err; 1 marks the successful
		// xml2bin call.
		assertEquals(1, decoded.status());
	}

	@Test
	void xml2binWithUnknownEncodingGivesErrorDocument() throws Exception {
		Path xml = Files.writeString(dir.resolve("data.xml"), "<content>abc</content>");
		AdapterCall call = AdapterCall.run(ADAPTER, "execute", "conversiontype=xml2bin", "InEncoding=rot13",
				"--in", xml.toString());
		// The failure is reported inside the output document, so the text is searched for the
		// message.
		assertTrue(call.text().contains("Undefined encoding method (DECODErot13)"), call.text());
		assertEquals(-1, call.status());
	}
}
