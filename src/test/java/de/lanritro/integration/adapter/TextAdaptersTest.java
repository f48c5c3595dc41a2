package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.text2lines.StringLineGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * grep.Grep, replace.Replace, text2lines.TextToLinesAdapter, transliteration.TransliterationAdapter
 * and copybook2xml.CopybookToXMLAdapter, called through the runner.
 */
class TextAdaptersTest {
	private static final String PKG = "de.lanritro.integration.adapter.";
	private static final String LINES = PKG + "text2lines.TextToLinesAdapter";
	private static final String TRANS = PKG + "transliteration.TransliterationAdapter";
	private static final String COPYBOOK = PKG + "copybook2xml.CopybookToXMLAdapter";
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	@TempDir
	Path dir;

	private String in(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content).toString();
	}

	@Test
	void grepListsWholeLineMatchesWithTheirNumbers() throws Exception {
		String input = in("g.txt", "foo\nbar foo\r\nfoo2\n");
		AdapterCall call = AdapterCall.run(PKG + "grep.Grep", "Grep", "pattern=foo.*", "--in", input);
		assertEquals(DECL + "<Text><Line lineNo=\"1\">foo</Line><Line lineNo=\"3\">foo2</Line></Text>", call.text());
		assertEquals(1, call.status());

		AdapterCall bad = AdapterCall.run(PKG + "grep.Grep", "Grep", "pattern=(", "--in", input);
		assertTrue(bad.text().startsWith("java.util.regex.PatternSyntaxException: Unclosed group"), bad.text());
		assertEquals(-1, bad.status());
	}

	@Test
	void replaceUsesRegexAndKeepsTheEncoding() throws Exception {
		Path input = Files.write(dir.resolve("r.txt"), "äbc adc a.c".getBytes(StandardCharsets.ISO_8859_1));
		AdapterCall call = AdapterCall.run(PKG + "replace.Replace", "Replace", "searchString=(a)(.)c",
				"replaceString=$2$1", "--in", input.toString(), "--encoding", "ISO-8859-1");
		assertEquals("äbc da .a", new String(call.out, StandardCharsets.ISO_8859_1));
		assertEquals(1, call.status());

		AdapterCall bad = AdapterCall.run(PKG + "replace.Replace", "Replace", "searchString=a", "replaceString=$3",
				"--in", input.toString());
		assertEquals("java.lang.IndexOutOfBoundsException: No group 3", bad.text());
		assertEquals(-1, bad.status());
	}

	@Test
	void stringLineGeneratorMainFindsNoDifferenceToBufferedReader() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			StringLineGenerator.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString(StandardCharsets.UTF_8));
	}

	@Test
	void linesParseGivesCountLinesFromStart() throws Exception {
		AdapterCall call = AdapterCall.run(LINES, "Parse", "start=1", "count=0x2", "--in", in("t.txt", "l1\nl2\r\nl3\rl4\n"));
		assertEquals(DECL + "<Text><Line lineNo=\"2\">l2</Line><Line lineNo=\"3\">l3</Line></Text>", call.text());
		assertEquals(1, call.status());

		AdapterCall beyond = AdapterCall.run(LINES, "Parse", "start=9", "--in", in("u.txt", "l1\n"));
		assertEquals(DECL + "<Text/>", beyond.text());
		assertEquals(0, beyond.status());
	}

	@Test
	void linesIterateGoesOnAcrossCallsAndStartsOverAfterTheEnd() throws Exception {
		AdapterCall call = AdapterCall.run(LINES, "Iterate", "count=3", "--in", in("t.txt", "l1\nl2\n\nl4"),
				"--times", "4");
		String first = DECL + "<Text><Line lineNo=\"1\">l1</Line><Line lineNo=\"2\">l2</Line>"
				+ "<Line lineNo=\"3\"></Line></Text>";
		assertEquals(first + DECL + "<Text><Line lineNo=\"4\">l4</Line></Text>" + DECL + "<Text/>" + first, call.text());
		assertEquals(List.of(1, 1, 0, 1), call.statuses());
	}

	@Test
	void linesClearPassesTheInputThrough() throws Exception {
		AdapterCall call = AdapterCall.run(LINES, "Clear", "--in", in("t.txt", "l1\nl2"));
		assertEquals("l1\nl2", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void getAvailableIdsListsTheIcuIds() throws Exception {
		AdapterCall call = AdapterCall.run(TRANS, "GetAvailableIDs");
		assertTrue(call.text().startsWith(DECL + "<IDS><ID>"), call.text());
		assertTrue(call.text().contains("<ID>de-ASCII</ID>"));
		assertTrue(call.text().contains("<ID>Latin-ASCII</ID>"));
		assertEquals(1, call.status());
	}

	@Test
	void transliterateUsesTheIdWithDeAsciiAsDefault() throws Exception {
		String input = in("u.txt", "Grüße Ärger");
		AdapterCall call = AdapterCall.run(TRANS, "Transliterate", "--in", input);
		assertEquals("Gruesse Aerger", call.text());
		assertEquals(1, call.status());

		AdapterCall latin = AdapterCall.run(TRANS, "Transliterate", "id=Latin-ASCII", "--in", input);
		assertEquals("Grusse Arger", latin.text());
	}

	@Test
	void transliterateKeepsNonAsciiScript() throws Exception {
		AdapterCall call = AdapterCall.run(TRANS, "Transliterate", "id=Latin-Cyrillic", "--in", in("m.txt", "Moskva"));
		assertEquals("Москва", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void transliterateRejectsAnEmptyOrUnknownId() throws Exception {
		String input = in("u.txt", "x");
		AdapterCall empty = AdapterCall.run(TRANS, "Transliterate", "id=", "--in", input);
		assertEquals("Id Parameter is required for this operation", empty.text());
		assertEquals(-1, empty.status());

		AdapterCall unknown = AdapterCall.run(TRANS, "Transliterate", "id=Foo-Bar", "--in", input);
		assertEquals("Illegal ID Foo-Bar", unknown.text());
		assertEquals(-1, unknown.status());
	}

	@Test
	void transliterateFromRuleAppliesTheRule() throws Exception {
		String input = in("b.txt", "banana");
		AdapterCall call = AdapterCall.run(TRANS, "TransliterateFromRule", "rule=a > o;", "--in", input);
		assertEquals("bonono", call.text());
		assertEquals(1, call.status());

		AdapterCall none = AdapterCall.run(TRANS, "TransliterateFromRule", "--in", input);
		assertEquals("Rule Parameter is required for this operation", none.text());
		assertEquals(-1, none.status());

		AdapterCall bad = AdapterCall.run(TRANS, "TransliterateFromRule", "rule=(", "--in", input);
		assertTrue(bad.text().startsWith("No operator"), bad.text());
		assertEquals(-1, bad.status());
	}

	private static final String COPYBOOK_TEXT = """
			000100 01 CUSTOMER.
			000200    05 CUST-ID      PIC 9(5).
			000300*   a comment line
			000400    05 CUST-FLAG    PIC X VALUE 'Y'.
			000500    05 CUST-ITEMS OCCURS 3 TIMES.
			000600       10 ITEM-NO   PIC 9(3).
			000700    05 CUST-ALT REDEFINES CUST-ID.
			000800 01 TRAILER         PIC X(2).
			""";

	@Test
	void copybookTransformationNestsRecordsByLevel() throws Exception {
		AdapterCall call = AdapterCall.run(COPYBOOK, "Transformation", "--in", in("c.cpy", COPYBOOK_TEXT));
		assertEquals(DECL + "<ccb><record number=\"1\" name=\"CUSTOMER\" occurs=\"\">"
				+ "<column number=\"5\" name=\"CUST-ID\" type=\"PIC 9(5)\"/>"
				+ "<column number=\"5\" name=\"CUST-FLAG\" type=\"PIC X \"><value>'Y'</value></column>"
				+ "<record number=\"5\" name=\"CUST-ITEMS\" occurs=\"3\">"
				+ "<column number=\"10\" name=\"ITEM-NO\" type=\"PIC 9(3)\"/></record>"
				+ "<record number=\"5\" name=\"CUST-ALT\" redefines=\"CUST-ID\"/></record>"
				+ "<column number=\"1\" name=\"TRAILER\" type=\"PIC X(2)\"/></ccb>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void copybookPreambleAndNamePrefixes() throws Exception {
		AdapterCall prefixes = AdapterCall.run(COPYBOOK, "Transformation", "removeUniqueNamePrefixes=TRUE",
				"uniqueNamePrefixes=CUST-", "preamble=x", "--in", in("c.cpy", COPYBOOK_TEXT));
		String text = prefixes.text();
		assertTrue(text.contains("name=\"CUSTOMER\"") && text.contains("<column number=\"5\" name=\"ID\"")
				&& text.contains("name=\"ALT\" redefines=\"ID\"") && !text.contains("CUST-"), text);

		AdapterCall noPreamble = AdapterCall.run(COPYBOOK, "Transformation", "preamble=0",
				"--in", in("p.cpy", "01 REC.\n   05 A PIC X.\n"));
		assertEquals(DECL + "<ccb><record number=\"1\" name=\"REC\" occurs=\"\">"
				+ "<column number=\"5\" name=\"A\" type=\"PIC X\"/></record></ccb>", noPreamble.text());
	}

	@Test
	void copybookWithAnUnrecognisedLineReportsAnError() throws Exception {
		AdapterCall call = AdapterCall.run(COPYBOOK, "Transformation", "preamble=0",
				"--in", in("u.cpy", "01 REC.\n   05 C-FOO USAGE BINARY.\n"));
		assertEquals("java.io.IOException: Unhandled keyword - check the COBOL Copybook document!", call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void copybookPeriodsInsidePicturesAndValuesStay() throws Exception {
		AdapterCall call = AdapterCall.run(COPYBOOK, "Transformation", "preamble=0",
				"--in", in("d.cpy", "01 REC.\n   05 A PIC 9(3).99 VALUE 1.5.\n"));
		assertEquals(DECL + "<ccb><record number=\"1\" name=\"REC\" occurs=\"\">"
				+ "<column number=\"5\" name=\"A\" type=\"PIC 9(3).99 \"><value>1.5</value></column></record></ccb>", call.text());
	}

	/** Each call reads its document from the first line again. */
	@Test
	void copybookTransformationGivesTheSameResultOnTheNextCall() throws Exception {
		AdapterCall call = AdapterCall.run(COPYBOOK, "Transformation", "preamble=0", "--in", in("p.cpy", "01 REC.\n"),
				"--times", "2");
		String one = DECL + "<ccb><record number=\"1\" name=\"REC\" occurs=\"\"/></ccb>";
		assertEquals(one + one, call.text());
	}
}
