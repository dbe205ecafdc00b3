package com.syderix.postal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.syderix.engine.render.layout.Bar;
import com.syderix.engine.render.layout.TextRow;
import com.syderix.generator.core.data.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostalBarcodeEncoderTest {
	private final PostalBarcodeEncoder encoder = new PostalBarcodeEncoder();

	private static int[] chars(String text) {
		int[] values = new int[text.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = text.charAt(i);
		}
		return values;
	}

	/** Encodes through the writer calls BarcodeBlock makes; checks the text rows, returns the bar widths. */
	private String encode(String data, String mode, String check) {
		int[] digits = encoder.extractBits(new BitMatrix(encoder.prepareContents(chars(data))));
		assertArrayEquals(chars(data + check), digits);
		TextRow[] rows = encoder.buildTextRows(chars(data), false);
		assertEquals(data, rows[0].text);
		assertEquals(mode, rows[1].text);
		assertEquals(check, rows[2].text);

		Bar[] bars = encoder.buildBars(digits);
		StringBuilder widths = new StringBuilder();
		for (int i = 0; i < bars.length; i++) {
			assertEquals(i % 2, bars[i].getType());
			// the data bars are shorter than the guards
			assertEquals(i >= 3 && i < 27 ? 3 : 0, bars[i].getAlignment());
			widths.append((int) bars[i].getScale());
		}
		return widths.toString();
	}

	@Test
	public void sixDigitsGetCheckDigitAndParityByIt() {
		// 0123456 expands to 01234500006: 3 * 12 + 9 = 45, check 5, parity even odd odd even even odd
		assertEquals("111" + "1222" + "2122" + "1411" + "2311" + "1321" + "1114" + "111111", encode("123456", "0", "5"));
		// mode 1: 11234500006 gives 48, check 2, parity odd odd even even odd even
		encoder.setMode(1);
		assertEquals("111" + "2221" + "2122" + "1141" + "2311" + "1231" + "4111" + "111111", encode("123456", "1", "2"));
	}

	@Test
	public void lastDigitPlacesTheZerosForTheCheckDigit() {
		// 123450 expands to 01200000345: 3 * 10 + 5 = 35, check 5
		assertArrayEquals(chars("1234505"), encoder.appendCheckDigit(chars("123450")));
		// 654329 expands to 06543200009: 3 * 17 + 12 = 63, check 7
		assertArrayEquals(chars("6543297"), encoder.appendCheckDigit(chars("654329")));
	}

	@Test
	public void lastDigitThreeOrFourIsFollowedByFiveZeros() {
		// 123453 expands to 01230000045: 3 * 7 + 8 = 29, check 1
		assertArrayEquals(chars("1234531"), encoder.extractBits(new BitMatrix(chars("123453"))));
		// 123454 expands to 01234000005: 3 * 11 + 4 = 37, check 3
		assertArrayEquals(chars("1234543"), encoder.extractBits(new BitMatrix(chars("123454"))));
	}

	@Test
	public void refusesInputThatIsNotSixDigits() {
		assertNull(encoder.normalize(chars("12345")));
		assertNull(encoder.normalize(chars("1234567")));
		assertNull(encoder.normalize(chars("12a456")));
	}
}
