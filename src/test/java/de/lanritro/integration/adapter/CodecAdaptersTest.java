/*
 * Calls each codec-style adapter through the runner on small temp files and asserts the exact
 * output bytes or text and the status. Success reports 1, and a failure reports -1 with the
 * exception's class and message as output. Most tests pair a working call with one that fails on a
 * bad charset, bad digits or a missing parameter. One test instead calls EncodeAdapter directly,
 * to reuse a single instance and its parameter table across two calls.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ASCII2XML, Base64Adapter, CharsetChanger, HexAdapter, EncodeAdapter and DocumentEncodingAdapter,
 * called through the runner.
 */
class CodecAdaptersTest {
	private static final String PKG = "de.lanritro.integration.adapter.";
	/**
	 * In ISO-8859-1, ü and ß are one byte each, so this array differs from the UTF-8 encoding of
	 * the same word.
	 */
	private static final byte[] LATIN1 = "Grüße".getBytes(StandardCharsets.ISO_8859_1);

	@TempDir
	Path dir;

	/**
	 * Both overloads write the file and return its path as text, ready to follow --in.
	 */
	private String in(String name, byte[] content) throws Exception {
		return Files.write(dir.resolve(name), content).toString();
	}

	private String in(String name, String content) throws Exception {
		return in(name, content.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void wrapDataWrapsTheTextAsCdataInTheInputEncoding() throws Exception {
		// The text is Latin-1 bytes, and "<" and "&" must survive unescaped.
		AdapterCall call = AdapterCall.run(PKG + "ASCII2XML", "WrapData", "--in",
				in("t.txt", "a<b & ü".getBytes(StandardCharsets.ISO_8859_1)), "--encoding", "ISO-8859-1");
		// The declaration names the input encoding and the CDATA section keeps the raw characters,
		// so the output is decoded as ISO-8859-1 for the comparison.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Data><![CDATA[a<b & ü]]></Data>",
				new String(call.out, StandardCharsets.ISO_8859_1));
		assertEquals(1, call.status());

		// An unknown --encoding yields the exception text as output and status -1.
		AdapterCall bad = AdapterCall.run(PKG + "ASCII2XML", "WrapData", "--in", in("u.txt", "x"), "--encoding", "NOPE");
		assertEquals("java.nio.charset.UnsupportedCharsetException: NOPE", bad.text());
		assertEquals(-1, bad.status());
	}

	@Test
	void base64EncodeGivesOneLineOrChunksOf76() throws Exception {
		AdapterCall call = AdapterCall.run(PKG + "Base64Adapter", "Encode", "--in", in("h.txt", "Hello"));
		// "Hello" encodes to "SGVsbG8=" on one line, with no line break added.
		assertEquals("SGVsbG8=", call.text());
		assertEquals(1, call.status());

		// 100 zero bytes give 136 Base64 characters, ceil(100/3) times 4. Chunking at 76 gives
		// lines of 76 and 60, and split discards the empty text after the final CRLF, leaving two.
		byte[] data = new byte[100];
		AdapterCall chunked = AdapterCall.run(PKG + "Base64Adapter", "Encode", "chunk=true", "--in", in("z.bin", data));
		String[] lines = chunked.text().split("\r\n");
		assertEquals(2, lines.length, chunked.text());
		assertEquals(76, lines[0].length());
		// The MIME decoder ignores the CRLFs, so the original bytes must come back.
		assertArrayEquals(data, Base64.getMimeDecoder().decode(chunked.text()));
	}

	@Test
	void base64DecodeReadsTextOrTheXmlRootText() throws Exception {
		// The trailing newline after the Base64 text is tolerated.
		AdapterCall call = AdapterCall.run(PKG + "Base64Adapter", "Decode", "--in", in("b.txt", "SGVsbG8=\n"));
		assertEquals("Hello", call.text());
		assertEquals(1, call.status());

		// When the input is XML, the root element's text "SGk=" is decoded, giving "Hi".
		AdapterCall xml = AdapterCall.run(PKG + "Base64Adapter", "Decode", "--in", in("b.xml", "<Data>SGk=</Data>"));
		assertEquals("Hi", xml.text());
	}

	@Test
	void base64DecodeReportsBadDataAndUnknownEncoding() throws Exception {
		// A single character carries only 6 bits, not enough for one byte.
		AdapterCall bad = AdapterCall.run(PKG + "Base64Adapter", "Decode", "--in", in("s.txt", "S"));
		assertEquals("java.lang.IllegalArgumentException: Last unit does not have enough valid bits", bad.text());
		assertEquals(-1, bad.status());

		AdapterCall enc = AdapterCall.run(PKG + "Base64Adapter", "Decode", "encoding=NOPE", "--in", in("o.txt", "SGk="));
		assertEquals("java.io.UnsupportedEncodingException: NOPE", enc.text());
		assertEquals(-1, enc.status());
	}

	@Test
	void charsetChangerRecodesTheBytes() throws Exception {
		// The first call uses InCharset and OutCharset with capitals and the later calls use
		// inCharset and outCharset; both spellings are passed.
		AdapterCall call = AdapterCall.run(PKG + "CharsetChanger", "Execute", "InCharset=ISO-8859-1", "OutCharset=UTF-8",
				"--in", in("l.txt", LATIN1));
		assertArrayEquals("Grüße".getBytes(StandardCharsets.UTF_8), call.out);
		assertEquals(1, call.status());

		// defaults: UTF-8 in; characters US-ASCII lacks become '?'
		AdapterCall ascii = AdapterCall.run(PKG + "CharsetChanger", "Execute", "outCharset=US-ASCII",
				"--in", in("u.txt", "Grüße"));
		// ü and ß each become one '?', so five characters give five bytes.
		assertEquals("Gr??e", ascii.text());

		AdapterCall bad = AdapterCall.run(PKG + "CharsetChanger", "Execute", "inCharset=NOPE", "--in", in("n.txt", "x"));
		assertEquals("java.io.UnsupportedEncodingException: NOPE", bad.text());
		assertEquals(-1, bad.status());
	}

	@Test
	void hexEncodesAndDecodes() throws Exception {
		// The bytes 0x00, 0xFF and 'A' (0x41) encode to lowercase "00ff41", and decoding the
		// uppercase "00FF41" yields the same three bytes.
		byte[] bytes = {0, (byte) 0xFF, 'A'};
		AdapterCall enc = AdapterCall.run(PKG + "HexAdapter", "Encode", "--in", in("h.bin", bytes));
		assertEquals("00ff41", enc.text());
		assertEquals(1, enc.status());

		AdapterCall dec = AdapterCall.run(PKG + "HexAdapter", "Decode", "--in", in("h.txt", "00FF41"));
		assertArrayEquals(bytes, dec.out);
		assertEquals(1, dec.status());
	}

	@Test
	void hexDecodeRejectsBadDigitsAndOddLength() throws Exception {
		// 'g' is not a hex digit. Only the message start is checked.
		AdapterCall bad = AdapterCall.run(PKG + "HexAdapter", "Decode", "--in", in("g.txt", "0g"));
		assertTrue(bad.text().startsWith("org.apache.commons.codec.DecoderException: Illegal hexadecimal character"),
				bad.text());
		assertEquals(-1, bad.status());

		// Three digits cannot form whole bytes.
		AdapterCall odd = AdapterCall.run(PKG + "HexAdapter", "Decode", "--in", in("o.txt", "abc"));
		assertTrue(odd.text().startsWith("org.apache.commons.codec.DecoderException: Odd number"), odd.text());
		assertEquals(-1, odd.status());
	}

	@Test
	void encodeBin2binRunsTheCodecChain() throws Exception {
		// The hex is "Hello", which is re-encoded to Base64 with a CRLF at the end in this mode.
		AdapterCall call = AdapterCall.run(PKG + "EncodeAdapter", "execute", "conversiontype=bin2bin", "InEncoding=hex",
				"OutEncoding=base64", "--in", in("h.txt", "48656c6c6f"));
		assertEquals("SGVsbG8=\r\n", call.text());
		assertEquals(1, call.status());

		// compress then hex, and back: hex decode then decompress
		AdapterCall zipped = AdapterCall.run(PKG + "EncodeAdapter", "execute", "conversiontype=bin2bin",
				"OutCompress=true", "OutEncoding=hex", "--in", in("p.txt", "Hello"));
		// 1f 8b are the gzip magic bytes and 08 means deflate, so the output is gzip data written
		// as hex.
		assertTrue(zipped.text().startsWith("1f8b08"), zipped.text());
		AdapterCall unzipped = AdapterCall.run(PKG + "EncodeAdapter", "execute", "conversiontype=bin2bin",
				"InEncoding=hex", "InCompress=TRUE", "--in", in("z.txt", zipped.out));
		assertEquals("Hello", unzipped.text());
	}

	@Test
	void encodeBin2xmlPutsTheResultIntoContent() throws Exception {
		AdapterCall call = AdapterCall.run(PKG + "EncodeAdapter", "execute", "conversiontype=bin2xml", "InEncoding=hex",
				"--in", in("h.txt", "48656c6c6f"));
		// bin2xml puts the decoded text into a <content> root under a UTF-8 declaration.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<content>Hello</content>", call.text());
		assertEquals(1, call.status());
	}

	@Test
	void encodeRejectsMissingOrUnknownConversionAndEncoding() throws Exception {
		String input = in("h.txt", "Hello");
		assertEncodeError("java.lang.NullPointerException: conversiontype is null", input);
		// hex2bin is not a known conversion type.
		assertEncodeError("java.lang.RuntimeException: unknown conversion command", input, "conversiontype=hex2bin");
		// The lowercase hex is accepted above, but HEX in uppercase is rejected, and the message
		// names the method ENCODEHEX.
		assertEncodeError("de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException: "
				+ "Undefined encoding method (ENCODEHEX).", input, "conversiontype=bin2bin", "OutEncoding=HEX");
	}

	@Test
	void encodeReportsOkAgainAfterAFailedCall() throws Exception {
		// the server keeps one instance across calls with different tables; the runner cannot
		EncodeAdapter adapter = new EncodeAdapter();
		// A Hashtable is needed because execute takes one, and copying Map.of makes it mutable for
		// the put calls that follow.
		Hashtable<String, Object> params = new Hashtable<>(Map.of("conversiontype", "hex2bin"));
		// This first call has no input and an unknown type, and it leaves status -1.
		adapter.execute(params);
		assertEquals(-1, adapter.getStatus());
		params.put("conversiontype", "bin2bin");
		// The input goes in as an X4Document built from the string. The same instance must then
		// report 1 again.
		params.put("input", X4DocumentFactory.createX4Document("Hello", "UTF-8", null));
		assertEquals("Hello", adapter.execute(params).getAsString());
		assertEquals(1, adapter.getStatus());
	}

	/**
	 * Parameters go before --in, and the call must fail with exactly the expected text and status
	 * -1.
	 */
	private static void assertEncodeError(String expected, String input, String... params) {
		List<String> args = new ArrayList<>(List.of(PKG + "EncodeAdapter", "execute"));
		args.addAll(List.of(params));
		args.addAll(List.of("--in", input));
		AdapterCall call = AdapterCall.run(args.toArray(new String[0]));
		assertEquals(expected, call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void documentEncodingRewritesTheXmlInTheTargetEncoding() throws Exception {
		// The source holds ü, ß and €. Only € is outside ISO-8859-1.
		String xml = in("d.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b>Grüße 5 €</b></a>");
		AdapterCall call = AdapterCall.run(PKG + "encodingconversion.DocumentEncodingAdapter", "execute",
				"targetEncoding=ISO-8859-1", "--in", xml);
		// The output is decoded in the target encoding that its declaration names.
		String text = new String(call.out, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"), text);
		// € is not in ISO-8859-1, so it becomes a character reference
		assertTrue(text.contains("<b>Grüße 5 &#8364;</b>"), text);
		assertEquals(1, call.status());

		AdapterCall bad = AdapterCall.run(PKG + "encodingconversion.DocumentEncodingAdapter", "execute",
				"targetEncoding=NOPE", "--in", xml);
		// An unknown target encoding gives the exception text and -1.
		assertEquals("java.io.UnsupportedEncodingException: NOPE", bad.text());
		assertEquals(-1, bad.status());
	}
}
