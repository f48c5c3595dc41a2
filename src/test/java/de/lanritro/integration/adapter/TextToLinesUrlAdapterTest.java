package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextToLinesUrlAdapterTest {
	private static final String ADAPTER = "de.lanritro.integration.adapter.text2lines.TextToLinesUrlAdapter";

	@TempDir
	Path dir;

	private String url() throws Exception {
		Path text = Files.writeString(dir.resolve("lines.txt"), "eins\r\nzwei\ndrei äö\n", StandardCharsets.ISO_8859_1);
		return "url=" + text.toUri();
	}

	@Test
	void parseReadsTheFirstLinesFromTheUrl() throws Exception {
		AdapterCall call = AdapterCall.run(ADAPTER, "Parse", url(), "encoding=ISO-8859-1", "start=1", "count=5");
		assertTrue(call.text().contains("<Text><Line lineNo=\"2\">zwei</Line><Line lineNo=\"3\">drei äö</Line></Text>"),
				call.text());
		assertEquals(1, call.status());
	}

	@Test
	void iterateGoesOnAcrossCallsUntilTheEnd() throws Exception {
		AdapterCall call = AdapterCall.run(ADAPTER, "Iterate", url(), "encoding=ISO-8859-1", "count=2", "--times", "3");
		String text = call.text();
		assertTrue(text.contains("<Text><Line lineNo=\"1\">eins</Line><Line lineNo=\"2\">zwei</Line></Text>"), text);
		assertTrue(text.contains("<Text><Line lineNo=\"3\">drei äö</Line></Text>"), text);
		assertTrue(text.endsWith("<Text/>"), text);
		assertEquals(List.of(1, 1, 0), call.statuses());
	}

	@Test
	void clearPassesTheInputThrough() throws Exception {
		Path in = Files.writeString(dir.resolve("in.txt"), "unchanged");
		AdapterCall call = AdapterCall.run(ADAPTER, "Clear", url(), "--in", in.toString());
		assertEquals("unchanged", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void unreadableUrlGivesErrorStatus() throws Exception {
		AdapterCall call = AdapterCall.run(ADAPTER, "Parse", "url=" + dir.resolve("missing.txt").toUri());
		assertTrue(call.text().contains("NoSuchFileException") || call.text().contains("FileNotFoundException"),
				call.text());
		assertEquals(-1, call.status());
	}
}
