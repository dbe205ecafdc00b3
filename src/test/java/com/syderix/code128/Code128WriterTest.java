package com.syderix.code128;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syderix.engine.render.layout.Bar;
import com.syderix.generator.core.data.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Code128WriterTest {
	private final Code128Writer writer = new Code128Writer();

	private int[] symbols(int... values) {
		return writer.extractBits(new BitMatrix(writer.prepareContents(values)));
	}

	private static int[] chars(String text) {
		int[] values = new int[text.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = text.charAt(i);
		}
		return values;
	}

	private static String widths(Bar[] bars, int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < to; i++) {
			assertEquals(i % 2, bars[i].getType());
			text.append((int) bars[i].getScale());
		}
		return text.toString();
	}

	@Test
	public void textBecomesStartSymbolsCheckStopAndPublishedBars() {
		int[] symbols = symbols(chars("Hello-128"));
		// start B, the characters less 32, check (104 + 40 + 2 * 69 + ... + 9 * 24) % 103 = 15
		assertArrayEquals(new int[] { 104, 40, 69, 76, 76, 79, 13, 17, 18, 24, 15 }, symbols);

		Bar[] bars = writer.buildBars(symbols);
		assertEquals(11 * 6 + 7, bars.length);
		assertEquals("211214", widths(bars, 0, 6));
		assertEquals("231113", widths(bars, 6, 12));
		assertEquals("113222", widths(bars, 60, 66));
		assertEquals("2331112", widths(bars, 66, 73));

		assertEquals("Hello-128", writer.buildTextRows(chars("Hello-128"), false)[0].text);
	}

	@Test
	public void digitsArePairedInCodeSetC() {
		assertArrayEquals(new int[] { 105, 12, 34, 56, 78, 47 }, symbols(chars("12345678")));
		// an odd digit left over is sent in code set B
		assertArrayEquals(new int[] { 105, 12, 34, 100, 21, 54 }, symbols(chars("12345")));
	}

	@Test
	public void controlCharactersStartInCodeSetAAndShiftLowerCase() {
		// TAB a TAB b: A, TAB, SHIFT a, TAB, then code B for the final b
		assertArrayEquals(new int[] { 103, 73, 98, 65, 73, 100, 66, 4 }, symbols(9, 'a', 9, 'b'));
		// in code set B a lone control character is shifted
		assertArrayEquals(new int[] { 104, 65, 98, 73, 66, 67, 50 }, symbols('a', 9, 'b', 'c'));
		// content too short for code set A's test starts in B: a lone TAB, and the FNC1 marker with one
		assertArrayEquals(new int[] { 104, 101, 73 }, writer.extractContent(new BitMatrix(writer.prepareContents(new int[] { 9 }))));
		assertArrayEquals(new int[] { 104, 102, 101, 73 }, writer.extractContent(new BitMatrix(writer.prepareContents(new int[] { 1704210, 9 }))));
	}

	@Test
	public void textItCannotEncodeIsRefusedByName() {
		String[][] refusals = { { "Caf\u00e9 7", "character 233" }, { "", "at least 2" }, { "\t", "at least 2" } };
		for (String[] refusal : refusals) {
			try {
				symbols(chars(refusal[0]));
				fail(refusal[0]);
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith(refusal[1]));
			}
		}
	}
}
