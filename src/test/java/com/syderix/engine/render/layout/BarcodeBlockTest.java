package com.syderix.engine.render.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;
import com.syderix.code128.Code128Writer;
import com.syderix.generator.core.data.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeBlockTest {
	private static final int SIZE = 400;
	private static final int[] DATA = { 'A', 'b' };
	private Code128Writer writer = new Code128Writer();
	private final BarcodeBlock block = new BarcodeBlock();

	private Bitmap draw(int quarterTurns) {
		block.setSource(writer);
		block.moduleWidth = 3;
		block.buildCellsFromData(new BitMatrix(DATA));
		block.setBars(DATA, null);
		block.setBackgroundColor(new AndroidColor(Color.BLUE));
		block.setForegroundColor(new AndroidColor(Color.YELLOW));
		block.fontColor = AndroidColor.red;
		block.layoutWith(false, 0);
		// the given colours replace the writer's on the laid-out cells
		block.applyColors();
		block.computeBounds();
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		block.draw(new Canvas(bitmap), new Paint(), quarterTurns, new RectF(0, 0, SIZE, SIZE));
		return bitmap;
	}

	/** Runs of bar (B) and space (Y) pixels along a line, e.g. "B6Y3". */
	private static String runs(Bitmap bitmap, int x, int y, int dx, int dy, int count) {
		StringBuilder text = new StringBuilder();
		char last = 0;
		int length = 0;
		for (int i = 0; i < count; i++, x += dx, y += dy) {
			int pixel = bitmap.getPixel(x, y);
			char kind = pixel == Color.BLUE ? 'B' : pixel == Color.YELLOW ? 'Y' : '?';
			if (kind != last && length > 0) {
				text.append(last).append(length);
				length = 0;
			}
			last = kind;
			length++;
		}
		return text.append(last).append(length).toString();
	}

	@Test
	public void drawsEncodedBarsAtModuleWidthInGivenColoursWithTextUnder() {
		Bitmap bitmap = draw(0);
		StringBuilder expected = new StringBuilder();
		for (Bar bar : writer.buildBars(writer.extractBits(new BitMatrix(DATA)))) {
			expected.append(bar.getType() == 0 ? 'B' : 'Y').append((int) bar.getScale() * 3);
		}
		// start B, A, b, check, stop: 4 * 11 + 13 modules of 3 pixels
		assertEquals(57 * 3, block.getWidth());
		assertEquals(expected.toString(), runs(bitmap, 0, 10, 1, 0, block.getWidth()));

		boolean red = false;
		for (int y = 81; y < block.getHeight(); y++) {
			for (int x = 0; x < block.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				red |= Color.red(pixel) > 200 && Color.green(pixel) < 100;
			}
		}
		assertTrue(red);
	}

	@Test
	public void quarterTurnsTurnTheBars() {
		String row = runs(draw(0), 0, 10, 1, 0, 171);
		// 90 degrees about (200, 200) takes pixel (x, y) to (399 - y, x); 270 degrees to (y, 399 - x)
		assertEquals(row, runs(draw(1), 389, 0, 0, 1, 171));
		assertEquals(row, runs(draw(3), 10, 399, 0, -1, 171));
	}

	@Test
	public void verticalAlignTwoPutsBordersLeftAndRight() {
		block.moduleWidth = 3;
		block.setSource(writer);
		block.setOptions(false, 0, 2, true);
		block.layoutBorders(false, 1, 1, false);
		draw(0);
		assertEquals(57 * 3 + 2 * 30, block.getWidth());
	}

	@Test
	public void textAboveTheBarsMovesThemDown() {
		writer = new Code128Writer() {
			@Override
			public TextRow[] createSymbols(int[] content, boolean reversed) {
				TextRow[] rows = super.createSymbols(content, reversed);
				rows[0].position = TextRow.ALIGN_TOP;
				return rows;
			}
		};
		String column = runs(draw(0), 0, 0, 0, 1, block.getHeight());
		// the text row's height, then the 80 pixel bars
		assertTrue(column, column.matches("Y\\d+B80"));
	}
}
