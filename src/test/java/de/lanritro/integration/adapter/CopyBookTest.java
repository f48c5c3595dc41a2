/*
 * Runs the copybook reader, writer and converter through AdapterCall against descriptors kept in a
 * temp-directory project store. Each test sets project.root to that store, and desc.xml is written
 * into it before the test. Each test then reads a record text into Data XML, writes XML back into
 * bytes, or round-trips between the two in various encodings. Many tests build their own
 * descriptors to cover record separators, strict length checks, nested occurs, signed numbers and
 * merged descriptor files. Success is status 1; the failures checked here report -1 with the error
 * text in the output.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CopyBookReader, CopyBookWriter and StructuredTextConverter through the runner, on descriptors in
 * a project store of their own.
 */
class CopyBookTest {
	private static final String READER = "de.lanritro.integration.adapter.CopyBookReader";
	private static final String WRITER = "de.lanritro.integration.adapter.CopyBookWriter";
	private static final String CONVERTER = "de.lanritro.integration.adapter.text.StructuredTextConverter";

	/** Head's Lines column multiplies Line; Note is identified once per occurrence. */
	private static final String DESC = "<descriptor identifierPos='0' identifierLength='2'>"
			+ "<record id='H' name='Head' identifier='HD' mandatory='true'><column name='Kind' type='String' length='2'/>"
			+ "<column name='Lines' type='Numeric' length='2' multiplicator='L'/></record>"
			+ "<record id='L' name='Line' identifier='LN' multiple='true'><column name='Kind' type='String' length='2'/>"
			+ "<column name='Text' type='String' length='8'/><column name='Amount' type='SignedNumeric' length='4.2'/></record>"
			+ "<record name='Note' identifier='NT'><column name='Kind' type='String' length='2'/>"
			+ "<column name='Text' type='String' length='4'/></record></descriptor>";
	/**
	 * Head is 4 characters: "HD" then Lines in 2 digits. Each Line is 16 characters: "LN", Text
	 * padded to 8, then Amount in 6 positions (4+2), the first of which holds the sign. So "
	 * 01250" is +12.50 and "-00075" is -0.75. Each Note is 6 characters: "NT" and Text padded to
	 * 4.
	 */
	private static final String DATA = "HD02LNÄpfel    01250LNBirnen  -00075NTabc NTde  ";
	/**
	 * Reading drops padding and leading zeros: Lines "02" becomes 2, and Amount keeps its two
	 * decimals.
	 */
	private static final String XML = "<Data><Head><Kind>HD</Kind><Lines>2</Lines></Head>"
			+ "<Line><Kind>LN</Kind><Text>Äpfel</Text><Amount>12.50</Amount></Line>"
			+ "<Line><Kind>LN</Kind><Text>Birnen</Text><Amount>-0.75</Amount></Line>"
			+ "<Note><Kind>NT</Kind><Text>abc</Text></Note><Note><Kind>NT</Kind><Text>de</Text></Note></Data>";

	@TempDir
	Path dir;

	@BeforeEach
	void store() throws IOException {
		System.setProperty("project.root", dir.toString());
		// The default descriptor is rewritten before every test, since the temp directory starts
		// empty.
		file("desc.xml", DESC, StandardCharsets.UTF_8);
	}

	@AfterEach
	void clear() {
		System.clearProperty("project.root");
	}

	/**
	 * The text is encoded in the given charset, so the same characters can become different bytes.
	 */
	private String file(String name, String content, Charset charset) throws IOException {
		return Files.write(dir.resolve(name), content.getBytes(charset)).toString();
	}

	@Test
	void readerTurnsRecordsIntoDataXml() throws IOException {
		AdapterCall c = AdapterCall.run(READER, "execute", "DescFile=desc.xml", "--in",
				file("data.txt", DATA, StandardCharsets.UTF_8), "--encoding", "UTF-8");
		assertEquals(1, c.status());
		// Only the end is compared, because a declaration precedes the Data element.
		assertTrue(c.text().endsWith(XML), c.text());
	}

	@Test
	void writerWritesReadRecordsBackUnchangedInTheGivenEncoding() throws IOException {
		// The round trip must hold byte for byte in a single-byte charset, in UTF-8, and in
		// UTF-16LE where each character takes two bytes.
		for (Charset cs : new Charset[] {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8, StandardCharsets.UTF_16LE}) {
			AdapterCall read = AdapterCall.run(READER, "execute", "DescFile=desc.xml", "--in",
					file("data.txt", DATA, cs), "--encoding", cs.name());
			// The reader's exact output bytes become the writer's input.
			Files.write(dir.resolve("data.xml"), read.out);
			AdapterCall c = AdapterCall.run(WRITER, "execute", "DescFile=desc.xml", "encoding=" + cs.name(), "--in",
					dir.resolve("data.xml").toString());
			assertEquals(1, c.status());
			assertArrayEquals(DATA.getBytes(cs), c.out, cs.name());
		}
	}

	@Test
	void recordSeparatorsTheWriterWritesAreSkippedByTheReader() throws IOException {
		// The attribute is inserted before every identifier attribute, so all three records get a
		// separator. The Java text gives the descriptor a backslash-r backslash-n pair.
		file("lines.xml", DESC.replace("identifier='", "recordSeparator='\\r\\n' identifier='"), StandardCharsets.UTF_8);
		AdapterCall write = AdapterCall.run(WRITER, "execute", "DescFile=lines.xml", "encoding=UTF-8", "--in",
				file("data.xml", XML, StandardCharsets.UTF_8));
		// Each record is followed by CR LF, and the fixed widths are unchanged.
		assertEquals("HD02\r\nLNÄpfel    01250\r\nLNBirnen  -00075\r\nNTabc \r\nNTde  \r\n",
				new String(write.out, StandardCharsets.UTF_8));
		Files.write(dir.resolve("lines.txt"), write.out);
		AdapterCall read = AdapterCall.run(READER, "execute", "DescFile=lines.xml", "--in",
				dir.resolve("lines.txt").toString(), "--encoding", "UTF-8");
		assertEquals(1, read.status());
		// The reader skips those separators and yields the same XML as from the unseparated data.
		assertTrue(read.text().endsWith(XML), read.text());
	}

	@Test
	void strictReaderRejectsTooShortData() throws IOException {
		// Cutting two characters leaves the last Note with "de", where Text needs four.
		AdapterCall c = AdapterCall.run(READER, "execute", "DescFile=desc.xml", "Strict=true", "--in",
				file("data.txt", DATA.substring(0, DATA.length() - 2), StandardCharsets.UTF_8), "--encoding", "UTF-8");
		assertEquals(-1, c.status());
		assertTrue(c.text().contains("StrictException: stream is not long enough to read column Text"), c.text());
	}

	@Test
	void readerWithoutStrictGivesAnEmptyElementForTooShortData() throws IOException {
		AdapterCall c = AdapterCall.run(READER, "execute", "DescFile=desc.xml", "--in",
				file("data.txt", DATA.substring(0, DATA.length() - 2), StandardCharsets.UTF_8), "--encoding", "UTF-8");
		assertEquals(1, c.status());
		// Without Strict, the short field becomes an empty element: the partial "de" is not kept.
		assertTrue(c.text().endsWith("<Note><Kind>NT</Kind><Text/></Note></Data>"), c.text());
	}

	@Test
	void converterTextToXml() throws IOException {
		// The converter takes its parameters in lowercase, descFile and strict, and selects the
		// direction by operation name.
		AdapterCall c = AdapterCall.run(CONVERTER, "TextToXml", "descFile=desc.xml", "strict=true", "--in",
				file("data.txt", DATA, StandardCharsets.UTF_8), "--encoding", "UTF-8");
		assertEquals(1, c.status());
		assertTrue(c.text().endsWith(XML), c.text());
	}

	@Test
	void converterXmlToText() throws IOException {
		AdapterCall c = AdapterCall.run(CONVERTER, "XmlToText", "descFile=desc.xml", "encoding=ISO-8859-1", "--in",
				file("data.xml", XML, StandardCharsets.UTF_8));
		assertEquals(1, c.status());
		// XmlToText writes in the encoding parameter, here ISO-8859-1, and must reproduce DATA
		// exactly.
		assertArrayEquals(DATA.getBytes(StandardCharsets.ISO_8859_1), c.out);
	}

	@Test
	void missingDescFileIsAnError() throws IOException {
		String in = file("data.txt", DATA, StandardCharsets.UTF_8);
		AdapterCall read = AdapterCall.run(READER, "execute", "--in", in, "--encoding", "UTF-8");
		assertEquals(-1, read.status());
		// The reader's message is matched exactly, while the writer's message is only checked for
		// containing its phrase.
		assertEquals("DescFile is not set", read.text());
		AdapterCall write = AdapterCall.run(WRITER, "execute", "encoding=UTF-8", "--in", file("data.xml", XML, StandardCharsets.UTF_8));
		assertEquals(-1, write.status());
		assertTrue(write.text().contains("Missing parameter: DescFile"), write.text());
	}

	@Test
	void writerNeedsMandatoryRecords() throws IOException {
		AdapterCall c = AdapterCall.run(WRITER, "execute", "DescFile=desc.xml", "encoding=UTF-8", "--in",
				file("data.xml", XML.replaceAll("<Head>.*</Head>", ""), StandardCharsets.UTF_8));
		assertEquals(-1, c.status());
		assertTrue(c.text().contains("Mandatory record 'Head' was not found."), c.text());
	}

	@Test
	void nestedRecordsArePaddedToTheirOccursAndNotPastIt() throws IOException {
		// Pos may repeat up to twice inside Order, and each Pos is a 2-digit Qty.
		file("occurs.xml", "<descriptor><record name='Order'><record name='Pos' occurs='2' multiple='true'>"
				+ "<column name='Qty' type='Numeric' length='2'/></record></record></descriptor>", StandardCharsets.UTF_8);
		String pos = "<Pos><Qty>1</Qty></Pos>";
		AdapterCall c = AdapterCall.run(WRITER, "execute", "DescFile=occurs.xml", "encoding=UTF-8", "--in",
				file("one.xml", "<Data><Order>" + pos + "</Order></Data>", StandardCharsets.UTF_8));
		// One Pos gives "01", and the missing second occurrence is padded with zeros as "00".
		assertEquals("0100", c.text());
		c = AdapterCall.run(WRITER, "execute", "DescFile=occurs.xml", "encoding=UTF-8", "--in",
				file("three.xml", "<Data><Order>" + pos + pos + pos + "</Order></Data>", StandardCharsets.UTF_8));
		assertEquals(-1, c.status());
		// Three Pos exceed occurs='2', which is an error rather than a truncation.
		assertTrue(c.text().contains("The record Pos occured more than 2 times."), c.text());
	}

	@Test
	void signedNumbersAndImpliedDecimals() throws IOException {
		// Each width is the sum of both length parts. U (3.2) has 5 digits, S (3.1) is a sign and
		// 3 digits, and F (2.1) is a sign and 2 digits.
		file("num.xml", "<descriptor><record name='N'><column name='U' type='Numeric' length='3.2'/>"
				+ "<column name='S' type='SignedNumeric' length='3.1'/>"
				+ "<column name='F' type='SignedNumericWithForcedSign' length='2.1'/></record></descriptor>", StandardCharsets.UTF_8);
		AdapterCall c = AdapterCall.run(WRITER, "execute", "DescFile=num.xml", "encoding=UTF-8", "--in",
				file("n.xml", "<Data><N><U>1.5</U><S>-2.5</S><F>3</F></N></Data>", StandardCharsets.UTF_8));
		// 1.5 is written as "00150", -2.5 as "-025", and 3 as "+30", where the forced sign writes
		// '+' for a positive value.
		assertEquals("00150-025+30", c.text());
		c = AdapterCall.run(READER, "execute", "DescFile=num.xml", "--in", file("n.txt", "00150 025-30", StandardCharsets.UTF_8),
				"--encoding", "UTF-8");
		// Reading back, a space in the sign position means positive: " 025" is 2.5 and "-30" is
		// -3.0.
		assertTrue(c.text().endsWith("<Data><N><U>1.50</U><S>2.5</S><F>-3.0</F></N></Data>"), c.text());
		c = AdapterCall.run(WRITER, "execute", "DescFile=num.xml", "encoding=UTF-8", "--in",
				file("neg.xml", "<Data><N><U>-1</U></N></Data>", StandardCharsets.UTF_8));
		// A negative value in the unsigned Numeric column fails.
		assertEquals(-1, c.status());
		c = AdapterCall.run(WRITER, "execute", "DescFile=num.xml", "encoding=UTF-8", "--in",
				file("big.xml", "<Data><N><S>123</S></N></Data>", StandardCharsets.UTF_8));
		// S leaves two integer digits, so 123 does not fit.
		assertTrue(c.text().endsWith("The value is bigger than the format allows."), c.text());
	}

	@Test
	void mergedDescriptorsLeaveTheCachedOneUnchanged() throws IOException {
		file("a.xml", "<descriptor><record name='A' prefix='[' suffix=']' recordSeparator='\\r\\n'>"
				+ "<column name='X' type='String' length='3' separator=';'/></record></descriptor>", StandardCharsets.UTF_8);
		file("b.xml", "<descriptor><record name='B'><column name='Y' type='String' length='2'/></record></descriptor>",
				StandardCharsets.UTF_8);
		// The DescFile value names two descriptors joined by ';', and --times 2 runs the same call
		// twice.
		AdapterCall c = AdapterCall.run(WRITER, "execute", "DescFile=a.xml;b.xml", "encoding=UTF-8", "--times", "2", "--in",
				file("ab.xml", "<Data><A><X>ab</X></A><B><Y>B1</Y></B></Data>", StandardCharsets.UTF_8));
		// Both runs give identical text. A is '[', X padded to 3, ';', ']' and CRLF, and B follows
		// with no framing.
		assertEquals("[ab ;]\r\nB1[ab ;]\r\nB1", c.text());
	}
}
