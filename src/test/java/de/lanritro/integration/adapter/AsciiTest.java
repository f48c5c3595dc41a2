/*
 * Runs the ASCII reader and the ASCII writer end to end through AdapterCall, on descriptor and
 * data files written into a fresh JUnit temp directory. Before each test, project.root is set to
 * that directory, and the adapters get the bare name desc.xml as their descriptor. Reader tests
 * compare the XML text produced from fixed-length or separated input. Writer tests compare the
 * text produced from that XML, and several tests feed the reader's output straight into the writer
 * as a round trip. On success the reader reports status 1 and the writer 0, and errors report -1.
 */
package de.lanritro.integration.adapter;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class AsciiTest {
	/**
	 * The reader and writer are named by class for the runner, and they take their descriptor
	 * under different parameter names (descriptorFile and DescFile).
	 */
	private static final String READER = "de.lanritro.integration.adapter.asciireader.Adapter";
	private static final String WRITER = "de.lanritro.integration.adapter.asciiwriter.ASCIIWriter";
	/**
	 * The reader's output starts with this declaration and a newline, so reader assertions prepend
	 * it to the expected body.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/** Fixed-length records told apart by the identifier in their first byte. */
	private static final String FIXED = """
			<descriptor order="loose" identifierPos="0" identifierLength="1">
				<record name="Head" identifier="H" mandatory="true">
					<column name="Kind" length="1"/>
					<column name="Company" length="10"/>
				</record>
				<record name="Line" identifier="L">
					<column name="Kind" length="1"/>
					<column name="Item" length="8"/>
					<column name="Count" type="number" length="3"/>
					<column name="Price" type="number" length="4.2"/>
				</record>
			</descriptor>""";
	/**
	 * Head is "H" plus Company padded to 10 characters, 11 in all. Each Line is 18 characters:
	 * "L", Item padded to 8, Count in 3 digits, then Price in 6 digits (4.2), of which the last
	 * two are decimals. For example, "001250" reads as 12.50.
	 */
	private static final String FIXED_TEXT = "HACME      LWIDGET  005001250LGADGET  012000099";
	/**
	 * Reading trims the padding from text and drops leading zeros from numbers, while Price keeps
	 * its two decimals: "005" becomes 5 and "000099" becomes 0.99.
	 */
	private static final String FIXED_XML = "<Data><Head><Kind>H</Kind><Company>ACME</Company></Head>"
			+ "<Line><Kind>L</Kind><Item>WIDGET</Item><Count>5</Count><Price>12.50</Price></Line>"
			+ "<Line><Kind>L</Kind><Item>GADGET</Item><Count>12</Count><Price>0.99</Price></Line></Data>";

	/** Records of ;-separated fields, each ending in a line break. */
	private static final String SEPARATED = """
			<descriptor separator="&#10;" suffix="&#10;">
				<record name="Row" separator=";">
					<column name="Name"/>
					<column name="City"/>
					<column name="Phone"/>
				</record>
			</descriptor>""";
	/** Records identified by "A", none of them mandatory. */
	private static final String LOOSE = """
			<descriptor order="loose" identifierPos="0" identifierLength="1">
				<record name="Rec" identifier="A"><column name="Kind" length="1"/><column name="V" length="4"/></record>
			</descriptor>""";
	/**
	 * The descriptor has no notion of a header, so the first line "Name;City;Phone" is read as an
	 * ordinary Row. The empty last field of Ben's line becomes <Phone/>.
	 */
	private static final String SEPARATED_TEXT = "Name;City;Phone\nAnna;Berlin;030 1234\nBen;Hamburg;\n";
	/**
	 * This has no opening <Data>, so a test can prepend either "<Data>" alone or "<Data>" plus the
	 * header Row.
	 */
	private static final String ROWS_XML = "<Row><Name>Anna</Name><City>Berlin</City><Phone>030 1234</Phone></Row>"
			+ "<Row><Name>Ben</Name><City>Hamburg</City><Phone/></Row></Data>";

	@TempDir
	Path dir;

	@BeforeEach
	void setProjectRoot() {
		// This directory serves as the project store for the whole test.
		System.setProperty("project.root", dir.toString());
	}

	@AfterEach
	void clearProjectRoot() {
		// Cleared so that the property does not leak into tests that run later in the same JVM.
		System.clearProperty("project.root");
	}

	/**
	 * Writing again under the same name overwrites the file, so each read or write call sees only
	 * its own descriptor and data. The absolute path is returned so it can follow --in.
	 */
	private String file(String name, String content) throws Exception {
		Files.writeString(dir.resolve(name), content);
		return dir.resolve(name).toString();
	}

	/**
	 * Extra name=value parameters come after the --in pair, in the order the caller gives them.
	 */
	private AdapterCall read(String descriptor, String text, String... params) throws Exception {
		file("desc.xml", descriptor);
		List<String> args = new ArrayList<>(List.of(READER, "execute", "descriptorFile=desc.xml", "--in",
				file("data.txt", text)));
		args.addAll(List.of(params));
		return AdapterCall.run(args.toArray(new String[0]));
	}

	private AdapterCall write(String descriptor, String xml) throws Exception {
		file("desc.xml", descriptor);
		return AdapterCall.run(WRITER, "execute", "DescFile=desc.xml", "--in", file("data.xml", xml));
	}

	@Test
	void readsFixedLengthRecordsByIdentifier() throws Exception {
		AdapterCall call = read(FIXED, FIXED_TEXT);
		// Only the full input is accepted here: both lines, with their padding trimmed and their
		// numbers normalized.
		assertEquals(XML + FIXED_XML, call.text());
		assertEquals(1, call.status());
	}

	@Test
	void readsSeparatedRecordsAndCsvOutputLeavesOutTheFirst() throws Exception {
		String header = "<Data><Row><Name>Name</Name><City>City</City><Phone>Phone</Phone></Row>";
		// Without an output class, the header line shows up as a Row. CSVOutput drops that first
		// record, so only the two data Rows remain.
		assertEquals(XML + header + ROWS_XML, read(SEPARATED, SEPARATED_TEXT).text());
		AdapterCall csv = read(SEPARATED, SEPARATED_TEXT,
				"outputClass=de.lanritro.integration.adapter.asciireader.output.CSVOutput");
		assertEquals(XML + "<Data>" + ROWS_XML, csv.text());
	}

	@Test
	void writerWritesTheReadTextBackUnchanged() throws Exception {
		// Each pair is a descriptor and a text. The third case checks a text with only one record.
		String[][] cases = {{FIXED, FIXED_TEXT}, {SEPARATED, SEPARATED_TEXT}, {SEPARATED, "Anna;Berlin;030\n"}};
		for (String[] c : cases) {
			// The reader's XML output, declaration included, becomes the writer's input, so this
			// checks that the two agree in both directions.
			AdapterCall call = write(c[0], read(c[0], c[1]).text());
			assertEquals(c[1], call.text());
			// The writer signals success with 0, whereas the reader signals it with 1.
			assertEquals(0, call.status());
		}
	}

	@Test
	void writerSkipsWhatAnUnknownElementHolds() throws Exception {
		// The Note element is unknown to the Row record. The City inside it is skipped with it, so
		// only the later City, Berlin, is written.
		AdapterCall call = write(SEPARATED, "<Data><Row><Name>Anna</Name><Note><City>X</City></Note>"
				+ "<City>Berlin</City><Phone>030</Phone></Row></Data>");
		assertEquals("Anna;Berlin;030\n", call.text());
	}

	@Test
	void writerWritesTheTextInTheInputEncoding() throws Exception {
		file("desc.xml", SEPARATED);
		// The bytes are ISO-8859-1 and the XML declaration says so, and --encoding gives the
		// runner the same charset.
		Files.write(dir.resolve("data.xml"), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "<Data><Row><Name>M\u00fcller</Name><City>K\u00f6ln</City><Phone>0</Phone></Row></Data>").getBytes(ISO_8859_1));
		AdapterCall call = AdapterCall.run(WRITER, "execute", "DescFile=desc.xml", "--in",
				dir.resolve("data.xml").toString(), "--encoding", "ISO-8859-1");
		// The comparison is on raw bytes, and ü and ö each take a single byte in ISO-8859-1.
		assertArrayEquals("M\u00fcller;K\u00f6ln;0\n".getBytes(ISO_8859_1), call.out);
	}

	@Test
	void writerReportsMalformedInputAsAnError() throws Exception {
		// The input ends inside an unclosed <Row>, so the document is not well formed.
		assertEquals(-1, write(SEPARATED, "<Data><Row><Name>Anna</Name><City>B</City><Phone>0</Phone></Row><Row>").status());
	}

	@Test
	void writerPutsPrefixFirstAndMissingMandatoryDefaultInItsPlace() throws Exception {
		// The prefix "#" shows up only once, before the first record. Anna has no City, so the
		// mandatory column is filled with its default "-".
		String descriptor = SEPARATED.replace("<descriptor ", "<descriptor prefix=\"#\" ")
				.replace("<column name=\"City\"/>", "<column name=\"City\" mandatory=\"true\" defaultValue=\"-\"/>");
		AdapterCall call = write(descriptor, "<Data><Row><Name>Anna</Name><Phone>030</Phone></Row>"
				+ "<Row><Name>Ben</Name><City>Hamburg</City><Phone>040</Phone></Row></Data>");
		assertEquals("#Anna;-;030\nBen;Hamburg;040\n", call.text());
	}

	/**
	 * The timeout runs the test in a separate thread, so the test fails after 30 seconds instead
	 * of blocking if the reader never returns.
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void unknownIdentifierIsAnErrorWithOrWithoutAMandatoryRecord() throws Exception {
		// The text starts with an L record and has no mandatory Head. The exception text is what
		// the reader writes as output.
		AdapterCall call = read(FIXED, "LWIDGET  005001250");
		assertEquals("java.lang.IllegalStateException: Unable to find entity for id.", call.text());
		assertEquals(-1, call.status());

		// Here no record is mandatory: the first record "Axy  " matches, and "Qzz  " has no
		// matching identifier.
		AdapterCall optional = read(LOOSE, "Axy  Qzz  ");
		assertEquals("java.lang.IllegalStateException: Unable to find entity for id.", optional.text());
		assertEquals(-1, optional.status());
	}

	@Test
	void identifierCountsFromAfterTheDescriptorPrefixAndBeforeTheSuffix() throws Exception {
		String recs = "<Data><Rec><Kind>A</Kind><V>xy</V></Rec><Rec><Kind>A</Kind><V>z</V></Rec></Data>";
		// Both records are five characters long: "A" then V padded to 4. The trailing "END" suffix
		// is not taken as a record, and V comes out trimmed as "xy" and "z".
		AdapterCall suffix = read(LOOSE.replace("<descriptor ", "<descriptor suffix=\"END\" "), "Axy  Az   END");
		assertEquals(XML + recs, suffix.text());
		assertEquals(1, suffix.status());
		// The leading prefix "BEG" is skipped in the same way, so the identifier position 0 is
		// counted from the first record.
		assertEquals(XML + recs, read(LOOSE.replace("<descriptor ", "<descriptor prefix=\"BEG\" "), "BEGAxy  Az   ").text());
	}

	@Test
	void fixedOrderWritesRepeatedRecordsInIdOrderThenArrivalOrder() throws Exception {
		String records = """
					<record name="Head" identifier="H"><column name="Kind" length="1"/><column name="T" length="3"/></record>
					<record name="Pos" identifier="P"><column name="Kind" length="1"/><column name="T" length="3"/></record>
					<record name="Tail" identifier="T"><column name="Kind" length="1"/><column name="T" length="3"/></record>
				</descriptor>""";
		// There are five 4-character records: one Head, three Pos, one Tail.
		String text = "HabcPp1 Pp2 Pp3 Tend";
		String xml = read("<descriptor order=\"loose\" identifierPos=\"0\" identifierLength=\"1\">" + records, text).text();
		// The writer's descriptor has no loose order, yet the output keeps H, the three P records
		// in arrival order, then T, exactly as read.
		assertEquals(text, write("<descriptor>" + records, xml).text());
	}

	@Test
	void fixedLengthValueCutShortByTheEndOfTheInputIsAnError() throws Exception {
		// After "LWIDGET  005", only "0012" remains, four characters where Price needs six.
		AdapterCall call = read(FIXED, "HACME      LWIDGET  0050012");
		assertEquals("de.lanritro.integration.adapter.asciireader.ASCIIReaderException: end of stream.", call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void writerWithoutDescFileGivesNoDocument() throws Exception {
		// Without a DescFile, nothing at all is written and the status is -1.
		AdapterCall call = AdapterCall.run(WRITER, "execute", "--in", file("data.xml", XML + FIXED_XML));
		assertEquals(0, call.out.length);
		assertEquals(-1, call.status());
	}

	@Test
	void numberThatDoesNotFitItsLengthIsLeftOutAndTheRestWritten() throws Exception {
		// With two decimals, Price leaves room for four integer digits, and 12345 has five. Only
		// that Price field is left out, with no padding in its place, and the rest is written.
		AdapterCall call = write(FIXED, FIXED_XML.replace("12.50", "12345.5"));
		assertEquals("HACME      LWIDGET  005LGADGET  012000099", call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void byteFFIsReadAsAByteAndNotAsTheEndOfTheStream() throws Exception {
		file("desc.xml", SEPARATED);
		// The byte 0xFF comes first. An int read returns it as 255, which differs from the -1 end
		// marker, so it arrives in the output as U+FFFD and the remaining fields follow.
		Files.write(dir.resolve("data.txt"), new byte[] {(byte) 0xFF, ';', 'B', ';', '0', '\n'});
		AdapterCall call = AdapterCall.run(READER, "execute", "descriptorFile=desc.xml", "--in",
				dir.resolve("data.txt").toString());
		assertEquals(XML + "<Data><Row><Name>\uFFFD</Name><City>B</City><Phone>0</Phone></Row></Data>", call.text());
	}

	@Test
	void escapeCharacterKeepsTheSeparatorInTheValue() throws Exception {
		// The Java literal puts a single backslash before the ';' in the data, so "Berlin; Mitte"
		// stays one value and the backslash is dropped.
		AdapterCall call = read(SEPARATED, "Anna;Berlin\\; Mitte;030\n", "escapeCharacter=\\");
		assertEquals(XML + "<Data><Row><Name>Anna</Name><City>Berlin; Mitte</City><Phone>030</Phone></Row></Data>",
				call.text());
	}
}
