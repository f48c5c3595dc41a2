package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * image2image.ImageToImageAdapter and qrcode.QRCodeGenerator, called through the runner.
 */
class ImageAdaptersTest {
	private static final String IMAGE = "de.lanritro.integration.adapter.image2image.ImageToImageAdapter";
	private static final String QR = "de.lanritro.integration.adapter.qrcode.QRCodeGenerator";

	@TempDir
	Path dir;

	/** A plain 120x100 PNG. */
	private String png() throws Exception {
		BufferedImage image = new BufferedImage(120, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 100);
		g.dispose();
		Path file = dir.resolve("in.png");
		ImageIO.write(image, "png", file.toFile());
		return file.toString();
	}

	private static BufferedImage read(AdapterCall call) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(call.out));
		assertTrue(image != null, call.text());
		return image;
	}

	private static String format(AdapterCall call) throws Exception {
		return ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(call.out))).next()
				.getFormatName().toLowerCase();
	}

	@Test
	void transformationScalesToMaxSizeKeepingTheAspectRatio() throws Exception {
		AdapterCall call = AdapterCall.run(IMAGE, "Transformation", "maxSize=20", "outputFormat=bmp", "--in", png());
		BufferedImage image = read(call);
		assertEquals(20, image.getWidth());
		assertEquals(17, image.getHeight());
		assertEquals("bmp", format(call));
		assertEquals(1, call.status());
	}

	@Test
	void transformationTakesWidthAndHeightAndFallsBackToPng() throws Exception {
		String in = png();
		AdapterCall jpg = AdapterCall.run(IMAGE, "Transformation", "width=30", "height=7", "outputFormat=JPEG", "--in", in);
		assertEquals(30, read(jpg).getWidth());
		assertEquals(7, read(jpg).getHeight());
		assertEquals("jpeg", format(jpg));

		// only width given: height stays; unknown format and algorithm give PNG and the default
		AdapterCall png = AdapterCall.run(IMAGE, "Transformation", "width=60", "outputFormat=xyz", "scaleAlgorithm=9",
				"--in", in);
		assertEquals(60, read(png).getWidth());
		assertEquals(100, read(png).getHeight());
		assertEquals("png", format(png));
	}

	@Test
	void transformationWritesWbmpAndJpeg2000() throws Exception {
		String in = png();
		for (String[] f : new String[][] {{"wbmp", "wbmp"}, {"jpg2000", "jpeg 2000"}}) {
			AdapterCall call = AdapterCall.run(IMAGE, "Transformation", "width=30", "height=7", "outputFormat=" + f[0],
					"--in", in);
			assertEquals(30, read(call).getWidth());
			assertEquals(7, read(call).getHeight());
			assertEquals(f[1], format(call));
			assertEquals(1, call.status());
		}
	}

	@Test
	void transformationOfNoImageReportsAnError() throws Exception {
		AdapterCall call = AdapterCall.run(IMAGE, "Transformation", "--in",
				Files.writeString(dir.resolve("t.txt"), "no image").toString());
		assertTrue(call.text().startsWith("java.lang.NullPointerException"), call.text());
		assertEquals(-1, call.status());
	}

	@Test
	void generateMakesAQrCodeThatConsumeReadsBack() throws Exception {
		AdapterCall generated = AdapterCall.run(QR, "Generate", "QRCodeWidth=120", "QRCodeHeight=100",
				"--in", Files.writeString(dir.resolve("q.txt"), "Grüße aus Köln – 5 € – 東京").toString());
		BufferedImage image = read(generated);
		assertEquals(120, image.getWidth());
		assertEquals(100, image.getHeight());
		assertEquals("png", format(generated));
		assertEquals(1, generated.status());

		AdapterCall consumed = AdapterCall.run(QR, "Consume", "--in", Files.write(dir.resolve("q.png"), generated.out)
				.toString());
		assertEquals("Grüße aus Köln – 5 € – 東京", consumed.text());
		assertEquals(1, consumed.status());
	}

	@Test
	void generateTakesTheFormatAndRejectsAnUnknownOne() throws Exception {
		String in = Files.writeString(dir.resolve("q.txt"), "x").toString();
		AdapterCall bmp = AdapterCall.run(QR, "Generate", "imageFormat=BMP", "--in", in);
		assertEquals(350, read(bmp).getWidth());
		assertEquals("bmp", format(bmp));
		assertEquals("jpeg 2000", format(AdapterCall.run(QR, "Generate", "imageFormat=jpg2000", "--in", in)));

		AdapterCall bad = AdapterCall.run(QR, "Generate", "imageFormat=xyz", "--in", in);
		assertTrue(bad.text().startsWith("java.lang.NullPointerException"), bad.text());
		assertEquals(-1, bad.status());
	}

	@Test
	void consumeGivesStatusZeroWithoutCodeAndAnErrorWithoutImage() throws Exception {
		AdapterCall blank = AdapterCall.run(QR, "Consume", "--in", png());
		assertEquals("", blank.text());
		assertEquals(0, blank.status());

		AdapterCall text = AdapterCall.run(QR, "Consume", "--in",
				Files.writeString(dir.resolve("t.txt"), "no image").toString());
		assertEquals("java.lang.IllegalArgumentException: The input must be an image! ", text.text());
		assertEquals(-1, text.status());
	}
}
