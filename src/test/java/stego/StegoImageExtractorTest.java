/*
 * Runs the stego program's main entry on small generated PNGs and checks what it prints to
 * captured standard output and error. Helpers build one-row grey images whose pixel low bits carry
 * chosen bytes, then compare the single printed line with an expected extraction or
 * InvalidPNGException message.
 */
package stego;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StegoImageExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * Kept so restore can put the real streams back; otherwise later tests would print into these
	 * buffers.
	 */
	private final PrintStream stdout = System.out, stderr = System.err;

	@Before
	public void capture() {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	// runs the program on an image, as its users start it
	private void run(String path) {
		// Clears earlier output, since a test may call run several times and each check compares
		// only the latest run.
		out.reset();
		err.reset();
		stego.Test.main(new String[] { path });
	}

	// an 8-bit grey PNG of the given pixels, whose LSBs hold the stego bytes that fit, most significant bit first
	private String png(int pixels, int... stego) throws IOException {
		BufferedImage image = new BufferedImage(pixels, 1, BufferedImage.TYPE_BYTE_GRAY);
		// Stops at the image width, so bytes that do not fit are dropped and unset pixels stay
		// zero; each set sample is 0x80 or 0x81, e.g. 'h' (0x68) starts with bit 0, giving 0x80.
		for (int i = 0; i < pixels && i < stego.length * 8; ++i)
			image.getRaster().setSample(i, 0, 0, 0x80 | (stego[i / 8] >> (7 - i % 8) & 1));
		return write(image);
	}

	private String write(BufferedImage image) throws IOException {
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	private void assertExtracted(String msg, String path) {
		run(path);
		assertEquals("extracted '" + msg + "' from " + path + System.lineSeparator(), out.toString());
	}

	private void assertFails(String msg, String path) {
		run(path);
		assertEquals("stego.InvalidPNGException: " + msg + System.lineSeparator(), err.toString());
	}

	@Test
	public void extractsMessage() throws IOException {
		assertExtracted("hi", png(64, 0xff, 'h', 'i', 0xff, 'x'));
	}

	@Test
	public void reportsUnusableImage() throws IOException {
		String path = folder.newFile().getPath();
		assertFails("unable to load image " + path, path);
	}

	@Test
	public void followsMessageRules() throws IOException {
		// A 0xff marker followed by 'a' to 'u', one letter past the twenty the program is expected
		// to return.
		int[] stego = new int[22];
		stego[0] = 0xff;
		for (int i = 1; i < stego.length; ++i)
			stego[i] = 'a' + i - 1;
		String twenty = "abcdefghijklmnopqrst";
		assertExtracted(twenty, png(8 * 21, stego)); // ends right after the limit
		assertExtracted(twenty, png(8 * 22, stego));
		// A first byte of 0x7f instead of 0xff is expected to yield an empty message.
		assertExtracted("", png(64, 0x7f, 'h', 'i', 0xff));
	}

	@Test
	public void reportsFailures() throws IOException {
		// Eight pixels hold only the marker byte.
		assertFails("image too small to contain data", png(8, 0xff));
		// A 16-bit grey PNG is expected to be rejected like an empty file.
		String path = write(new BufferedImage(64, 1, BufferedImage.TYPE_USHORT_GRAY));
		assertFails("unable to load image " + path, path);
	}
}
