package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * docadapter.DocAdapter, filextractor.FileExtractor and streamsplitter.StreamSplitter, called
 * through the runner.
 */
class FileAdaptersTest {
	private static final String DOC = "de.lanritro.integration.adapter.docadapter.DocAdapter";
	private static final String EXTRACTOR = "de.lanritro.integration.adapter.filextractor.FileExtractor";
	private static final String SPLITTER = "de.lanritro.integration.adapter.streamsplitter.StreamSplitter";

	@TempDir
	Path dir;

	private String documents(String... nameAndContent) throws Exception {
		StringBuilder xml = new StringBuilder("<data><documents>");
		for (int i = 0; i < nameAndContent.length; i += 2) {
			xml.append("<document><filename>").append(nameAndContent[i]).append("</filename><content>")
					.append(nameAndContent[i + 1]).append("</content></document>");
		}
		return Files.writeString(dir.resolve("docs.xml"), xml.append("</documents></data>")).toString();
	}

	private Path out() throws Exception {
		return Files.createDirectories(dir.resolve("out"));
	}

	@Test
	void docDecodeWritesEachDocumentIntoTheDirectory() throws Exception {
		Path out = out();
		AdapterCall call = AdapterCall.run(DOC, "Decode", "directory=" + out,
				"--in", documents("a.txt", "SGVs\nbG8=", "b.bin", "AP8="));
		assertEquals(0, call.out.length);
		assertEquals(1, call.status());
		assertEquals("Hello", Files.readString(out.resolve("a.txt")));
		assertArrayEquals(new byte[] {0, (byte) 0xFF}, Files.readAllBytes(out.resolve("b.bin")));
	}

	@Test
	void docDecodeRejectsANameOutsideTheDirectoryAndAMissingContent() throws Exception {
		Path out = out();
		AdapterCall call = AdapterCall.run(DOC, "Decode", "directory=" + out, "--in", documents("../evil.txt", "SGk="));
		assertEquals("java.io.IOException: File name points outside the destination directory: ../evil.txt", call.text());
		assertEquals(-1, call.status());
		assertFalse(Files.exists(dir.resolve("evil.txt")));

		Files.writeString(dir.resolve("nocontent.xml"),
				"<data><documents><document><filename>m.txt</filename></document></documents></data>");
		AdapterCall missing = AdapterCall.run(DOC, "Decode", "directory=" + out,
				"--in", dir.resolve("nocontent.xml").toString());
		assertEquals(-1, missing.status());
	}

	@Test
	void extractWritesEachDocumentIntoTheDirectory() throws Exception {
		Path out = out();
		AdapterCall call = AdapterCall.run(EXTRACTOR, "Extract", "directory=" + out + File.separator,
				"--in", documents("a.txt", "SGVsbG8=", "b.bin", "AP8="));
		assertEquals(0, call.out.length);
		assertEquals(1, call.status());
		assertEquals("Hello", Files.readString(out.resolve("a.txt")));
		assertArrayEquals(new byte[] {0, (byte) 0xFF}, Files.readAllBytes(out.resolve("b.bin")));
	}

	@Test
	void extractRejectsNamesThatLeaveTheDirectory() throws Exception {
		String directory = "directory=" + out() + File.separator;
		Files.createDirectories(dir.resolve("out2"));
		for (String name : new String[] {"../evil.txt", "../out2/x.txt"}) {
			AdapterCall call = AdapterCall.run(EXTRACTOR, "Extract", directory, "--in", documents(name, "SGk="));
			assertEquals("java.io.IOException: File name leads outside of the target directory: " + name, call.text());
			assertEquals(-1, call.status());
		}
		assertFalse(Files.exists(dir.resolve("evil.txt")));
		assertFalse(Files.exists(dir.resolve("out2/x.txt")));
	}

	@Test
	void cutGivesOneBlockPerCallAndStartsOverAfterTheEnd() throws Exception {
		String in = Files.writeString(dir.resolve("in.bin"), "abcdefghijkl").toString();
		AdapterCall call = AdapterCall.run(SPLITTER, "Cut", "BlockSize=5", "--in", in, "--times", "5");
		assertEquals("abcdefghijklabcde", call.text());
		assertEquals(List.of(1, 1, 1, 0, 1), call.statuses());

		AdapterCall up = AdapterCall.run(SPLITTER, "Cut", "blockSize=5", "segmentCount=increment", "--in", in,
				"--times", "4");
		assertEquals(List.of(1, 2, 3, 0), up.statuses());
		AdapterCall down = AdapterCall.run(SPLITTER, "Cut", "BlockSize=5", "SegmentCount=DECREMENT", "--in", in,
				"--times", "4");
		assertEquals(List.of(3, 2, 1, 0), down.statuses());

		// without a block size the blocks are 5000 bytes long
		AdapterCall whole = AdapterCall.run(SPLITTER, "Cut", "--in", Files.write(dir.resolve("big.bin"),
				new byte[12000]).toString(), "--times", "2");
		assertEquals(10000, whole.out.length);
	}

	@Test
	void cutWithBlockSizeZeroReportsAnError() throws Exception {
		String in = Files.writeString(dir.resolve("in.bin"), "abc").toString();
		AdapterCall call = AdapterCall.run(SPLITTER, "Cut", "blockSize=0", "--in", in);
		assertEquals("java.lang.ArithmeticException: / by zero", call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void clearGivesNoDocumentAndTimeoutStatus() throws Exception {
		String in = Files.writeString(dir.resolve("in.bin"), "abc").toString();
		AdapterCall call = AdapterCall.run(SPLITTER, "Clear", "blockSize=5", "--in", in);
		assertEquals(0, call.out.length);
		assertEquals(0, call.status());
	}
}
