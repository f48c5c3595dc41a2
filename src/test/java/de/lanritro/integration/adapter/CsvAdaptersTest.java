/*
 * Runs the three CSV adapters through AdapterCall on temp files or file URLs. CSVReaderAdapter
 * yields <csv><row> documents with column elements, and the other two yield <Csv><Row rowNo>
 * documents. With --times, the runner makes several calls in a row, and the status list shows how
 * iteration carries on across them or starts over. One test lists this process's open descriptors
 * under /proc/self/fd, to check that the reader's URL file is closed after plain, iterating and
 * failing calls. Most failures report -1 with the exception text as output, but the CsvAdapter and
 * CsvUrlAdapter failures below show up only as exit code 1 and text on stderr.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSVReaderAdapter (Hashtable adapter), csv.CsvAdapter and csv.CsvUrlAdapter, called through the
 * runner.
 */
class CsvAdaptersTest {
	private static final String READER = "de.lanritro.integration.adapter.CSVReaderAdapter";
	private static final String CSV = "de.lanritro.integration.adapter.csv.CsvAdapter";
	private static final String CSV_URL = "de.lanritro.integration.adapter.csv.CsvUrlAdapter";
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	@TempDir
	Path dir;

	/**
	 * Writes the text with Files.writeString, which uses UTF-8, and returns the Path; in returns
	 * it as a string for --in.
	 */
	private Path file(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content);
	}

	private String in(String name, String content) throws Exception {
		return file(name, content).toString();
	}

	@Test
	void csvReaderExecuteNamesColumnsFromTheFirstRow() throws Exception {
		AdapterCall call = AdapterCall.run(READER, "execute", "COLUMN_NAMES_IN_FIRST_ROW=true",
				"--in", in("c.csv", "a;b\n1;2\n3;4\n"));
		// The default delimiter is ';'. The first row a;b supplies the element names and is not
		// output as a row.
		assertEquals(DECL + "<csv><row><a>1</a><b>2</b></row><row><a>3</a><b>4</b></row></csv>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvReaderIteratesOverSeveralCalls() throws Exception {
		AdapterCall call = AdapterCall.run(READER, "execute", "COLUMN_NAMES_IN_FIRST_ROW=true", "COUNT=2", "ITERATE=true",
				"--in", in("c.csv", "a;b\n1;2\n3;4\n5;6\n"), "--times", "3");
		assertEquals(DECL + "<csv><row><a>1</a><b>2</b></row><row><a>3</a><b>4</b></row></csv>"
				+ DECL + "<csv><row><a>5</a><b>6</b></row></csv>", call.text());
		// COUNT=2 gives rows 1-2, then the only remaining row 5;6. The third call finds nothing
		// left, reports 0 and writes no document.
		assertEquals(List.of(1, 1, 0), call.statuses());
	}

	@Test
	void csvReaderNamesFieldsBeyondTheFirstRowCol() throws Exception {
		AdapterCall call = AdapterCall.run(READER, "execute", "COLUMN_NAMES_IN_FIRST_ROW=true",
				"--in", in("c.csv", "a;b\n1;2;3\n"));
		// The third field has no header name, so it is named col, as it would be without a header
		// at all.
		assertEquals(DECL + "<csv><row><a>1</a><b>2</b><col>3</col></row></csv>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvReaderClosesItsUrlUnlessIteratingGoesOn() throws Exception {
		// The real path is needed because the /proc links resolve to the file's real location.
		Path csv = file("u.csv", "k\nv\nw\n").toRealPath();
		// The input comes only from the URL parameter, with no --in.
		AdapterCall.run(READER, "execute", "URL=" + csv.toUri());
		assertFalse(openFiles().contains(csv));

		// Three rows with COUNT=2 end on the second call, and the third finds nothing. The file
		// must still be closed afterwards.
		AdapterCall.run(READER, "execute", "URL=" + csv.toUri(), "ITERATE=true", "COUNT=2", "--times", "3");
		assertFalse(openFiles().contains(csv));

		// Even when the call fails on the charset, the URL's file must not stay open.
		AdapterCall.run(READER, "execute", "URL=" + csv.toUri(), "InCharSet=NOPE");
		assertFalse(openFiles().contains(csv));
	}

	/**
	 * This works only where /proc exists, as on Linux. Each fd entry is a link to what the
	 * descriptor refers to, and entries whose link cannot be read are skipped.
	 */
	private static Set<Path> openFiles() throws Exception {
		Set<Path> open = new HashSet<>();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					open.add(Files.readSymbolicLink(fd));
				} catch (IOException e) {
				}
			}
		}
		return open;
	}

	@Test
	void csvReaderWithoutIterateStartsEachCallAnew() throws Exception {
		String input = in("c.csv", "a;b\n1;2\n3;4\n5;6\n");
		AdapterCall header = AdapterCall.run(READER, "execute", "COLUMN_NAMES_IN_FIRST_ROW=true", "COUNT=2",
				"--in", input, "--times", "2");
		String rows = DECL + "<csv><row><a>1</a><b>2</b></row><row><a>3</a><b>4</b></row></csv>";
		// Without ITERATE, each call reads from the start, so both calls return rows 1-2.
		assertEquals(rows + rows, header.text());
		assertEquals(List.of(1, 1), header.statuses());

		AdapterCall plain = AdapterCall.run(READER, "execute", "COUNT=1", "--in", input, "--times", "2");
		// Without a header option, COUNT=1 returns the first line a;b itself as data.
		String first = DECL + "<csv><row><col>a</col><col>b</col></row></csv>";
		assertEquals(first + first, plain.text());
	}

	@Test
	void csvReaderOptionsAndUrl() throws Exception {
		// "t" stands for a tab; START skips rows; without a header every column is "col"
		AdapterCall call = AdapterCall.run(READER, "execute", "DELIMITER=t", "START=1", "COUNT=1", "ROW_NAME=line",
				"ROOT_NAME=root", "--in", in("t.csv", "a\tb\n\"x\ty\"\t2\n3\t4\n"));
		assertEquals(DECL + "<root><line><col>x\ty</col><col>2</col></line></root>", call.text());

		// With EXCEL, the quoted semicolon stays inside the first value.
		AdapterCall excel = AdapterCall.run(READER, "execute", "EXCEL=true", "--in", in("e.csv", "\"x;y\";2\n"));
		assertEquals(DECL + "<csv><row><col>x;y</col><col>2</col></row></csv>", excel.text());

		AdapterCall url = AdapterCall.run(READER, "execute", "URL=" + file("u.csv", "k\nv\n").toUri(),
				"COLUMN_NAMES_IN_FIRST_ROW=true");
		assertEquals(DECL + "<csv><row><k>v</k></row></csv>", url.text());
	}

	@Test
	void csvReaderReportsMissingInputAndUnknownCharset() throws Exception {
		AdapterCall none = AdapterCall.run(READER, "execute");
		// Without --in or URL, the call fails with a NullPointerException as its output text.
		assertTrue(none.text().startsWith("java.lang.NullPointerException"), none.text());
		assertEquals(-1, none.status());

		AdapterCall charset = AdapterCall.run(READER, "execute", "InCharSet=NOPE", "--in", in("c.csv", "a;b\n"));
		assertEquals("java.io.UnsupportedEncodingException: NOPE", charset.text());
		assertEquals(-1, charset.status());
	}

	@Test
	void csvParseGivesAllRows() throws Exception {
		// rowNo counts data rows from 1, and the header row is not counted.
		AdapterCall call = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true",
				"--in", in("p.csv", "name;age\nAnna;30\nBen;40\n"));
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><name>Anna</name><age>30</age></Row>"
				+ "<Row rowNo=\"2\"><name>Ben</name><age>40</age></Row></Csv>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvParseOfAnEmptyInputWithHeaderGivesNoRows() throws Exception {
		AdapterCall call = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true", "--in", in("p.csv", ""));
		// An empty input, even with a header expected, gives an empty <Csv/> and status 1.
		assertEquals(DECL + "<Csv/>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvIterateGoesOnAcrossCallsAndStartsOverAfterTheEnd() throws Exception {
		AdapterCall call = AdapterCall.run(CSV, "Iterate", "count=1", "columnNamesInFirstRow=true",
				"--in", in("p.csv", "name;age\nAnna;30\nBen;40\n"), "--times", "4");
		String anna = DECL + "<Csv><Row rowNo=\"1\"><name>Anna</name><age>30</age></Row></Csv>";
		// count=1 gives Anna, then Ben, and the third call gives <Csv/> with status 0. The fourth
		// call starts over with Anna and status 1.
		assertEquals(anna + DECL + "<Csv><Row rowNo=\"2\"><name>Ben</name><age>40</age></Row></Csv>"
				+ DECL + "<Csv/>" + anna, call.text());
		assertEquals(List.of(1, 1, 0, 1), call.statuses());
	}

	@Test
	void csvClearPassesTheInputThrough() throws Exception {
		AdapterCall call = AdapterCall.run(CSV, "Clear", "--in", in("p.csv", "a;b\n1;2\n"));
		// Clear returns the input text unchanged.
		assertEquals("a;b\n1;2\n", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvHeaderNamesAreNormalizedOrReplaced() throws Exception {
		// The header has three names, and the data row has four fields.
		String input = in("n.csv", "1a b;ok;x\n1;2;3;4\n");
		AdapterCall normalized = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true",
				"normalizeHeaderNames=replaceWithUnderscore", "useIndexedColumns=true", "--in", input);
		// With normalizing, the leading '1' and the space of "1a b" each become '_', giving
		// "_a_b". The fourth field is named by its zero-based index, Column_3.
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><_a_b>1</_a_b><ok>2</ok><x>3</x><Column_3>4</Column_3></Row></Csv>",
				normalized.text());

		AdapterCall plain = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true", "--in", input);
		// Without those options, the unusable name "1a b" and the unnamed fourth field are both
		// named Column.
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><Column>1</Column><ok>2</ok><x>3</x><Column>4</Column></Row></Csv>",
				plain.text());

		// an empty header name, here from a trailing delimiter, gives a generated name
		AdapterCall empty = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true", "--in", in("e.csv", "a;\n1;2\n"));
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><a>1</a><Column>2</Column></Row></Csv>", empty.text());

		// regex metacharacters in a header stand for themselves
		AdapterCall quoted = AdapterCall.run(CSV, "Parse", "columnNamesInFirstRow=true",
				"normalizeHeaderNames=replaceWithUnderscore", "--in", in("q.csv", "Price [EUR];p\\q;a^b/c\n1;2;3\n"));
		// Each of ' ', '[', ']', '\', '^' and '/' becomes one '_': "Price [EUR]" becomes
		// "Price__EUR_".
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><Price__EUR_>1</Price__EUR_><p_q>2</p_q><a_b_c>3</a_b_c></Row></Csv>",
				quoted.text());
	}

	@Test
	void csvStartHeaderAfterStartCommentsEscapedDelimiterAndBadRowName() throws Exception {
		// The delimiter is given as the escape \t. The comment line and the "skip\tme" row are
		// passed over before h1/h2 is taken as the header. rowName=1bad is not used, since the
		// element stays Row, and the single data row carries rowNo 2.
		AdapterCall call = AdapterCall.run(CSV, "Parse", "delimiter=\\t", "start=1", "columnNamesAfterStart=true",
				"commentStart= #", "rowName=1bad", "--in", in("s.csv", "# note\nskip\tme\nh1\th2\nv1\tv2\n"));
		assertEquals(DECL + "<Csv><Row rowNo=\"2\"><h1>v1</h1><h2>v2</h2></Row></Csv>", call.text());
	}

	@Test
	void csvInputEncodingIsUsedAndAnUnknownOneFails() throws Exception {
		Path latin1 = Files.write(dir.resolve("l.csv"), "x;ü\n".getBytes(StandardCharsets.ISO_8859_1));
		// ü is one Latin-1 byte, and it reads correctly only with the given inputEncoding.
		AdapterCall call = AdapterCall.run(CSV, "Parse", "inputEncoding=ISO-8859-1", "--in", latin1.toString());
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><Column>x</Column><Column>ü</Column></Row></Csv>", call.text());

		AdapterCall bad = AdapterCall.run(CSV, "Parse", "inputEncoding=NOPE", "--in", latin1.toString());
		// This failure is not output text with -1. The runner exits with 1 and prints the wrapped
		// exception on stderr.
		assertEquals(1, bad.exit);
		assertTrue(bad.err.contains("AdapterExecutionException: java.io.UnsupportedEncodingException: NOPE"), bad.err);
	}

	@Test
	void csvUrlParseReadsAFileUrl() throws Exception {
		Path latin1 = Files.write(dir.resolve("l.csv"), "k;v\nx;ü\n".getBytes(StandardCharsets.ISO_8859_1));
		// The url parameter points at the Latin-1 file, and encoding decodes it.
		AdapterCall call = AdapterCall.run(CSV_URL, "Parse", "url=" + latin1.toUri(), "encoding=ISO-8859-1",
				"columnNamesInFirstRow=true");
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><k>x</k><v>ü</v></Row></Csv>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void csvUrlFallsBackToTheDefaultCharsetAndNeedsAUrl() throws Exception {
		// The file is UTF-8, and with an unknown encoding the read falls back to the default
		// charset, so ü survives only if that default decodes UTF-8.
		AdapterCall call = AdapterCall.run(CSV_URL, "Parse", "url=" + file("u.csv", "ü\n").toUri(), "encoding=NOPE");
		assertEquals(DECL + "<Csv><Row rowNo=\"1\"><Column>ü</Column></Row></Csv>", call.text());

		// With no url, the adapter fails with a MalformedURLException, which shows up on stderr
		// with exit code 1.
		AdapterCall none = AdapterCall.run(CSV_URL, "Parse");
		assertEquals(1, none.exit);
		assertTrue(none.err.contains("MalformedURLException"), none.err);
	}
}
