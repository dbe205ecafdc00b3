package com.syderix.postal;

import com.onbarcode.barcode.android.AndroidFont;
import com.syderix.engine.render.layout.Bar;
import com.syderix.engine.render.layout.TextRow;
import com.syderix.generator.core.data.BitMatrix;
import com.syderix.generator.core.linear.OneDimensionalWriter;

/**
 * Base of the postal encoders, a writer: normalize, appendCheckDigit, encode and createTextRows
 * are its extractContent, appendChecksum, encodeBars and createSymbols. Patterns are element
 * widths in modules, alternating dark and light.
 */
public abstract class BarcodeEncoder extends OneDimensionalWriter {
	protected static final int NARROW = 1;
	protected static final int WIDE = 2;

	/** Guards: bar, space, bar before the digits; space, bar, space, bar, space, bar after them. */
	protected static int[] startPattern = { 1, 1, 1 };
	protected static int[] endPattern = { 1, 1, 1, 1, 1, 1 };
	/** Elements per digit: space, bar, space, bar, seven modules in all. */
	protected static int digitElements = 4;
	/** Odd parity digit patterns. */
	protected static int[][] setA = { { 3, 2, 1, 1 }, { 2, 2, 2, 1 }, { 2, 1, 2, 2 }, { 1, 4, 1, 1 },
			{ 1, 1, 3, 2 }, { 1, 2, 3, 1 }, { 1, 1, 1, 4 }, { 1, 3, 1, 2 }, { 1, 2, 1, 3 }, { 3, 1, 1, 2 } };
	/** Even parity digit patterns. */
	protected static int[][] setB = { { 1, 1, 2, 3 }, { 1, 2, 2, 2 }, { 2, 2, 1, 2 }, { 1, 1, 4, 1 },
			{ 2, 3, 1, 1 }, { 1, 3, 2, 1 }, { 4, 1, 1, 1 }, { 2, 1, 3, 1 }, { 3, 1, 2, 1 }, { 2, 1, 1, 3 } };

	protected int totalModules;
	/** Height of the data bars as a part of the guard bars' height. */
	protected float dataBarHeight;
	protected int narrowBar;
	protected int narrowSpace;
	protected int wideBar;
	protected int wideSpace;
	protected float ratio;
	protected int offset;
	protected AndroidFont textFont;

	public BarcodeEncoder() {
		checksumSupport = SUPPORT_MANDATORY;
	}

	public abstract int[] normalize(int[] data);

	public abstract int[] appendCheckDigit(int[] data);

	public abstract Bar[] encode(int[] data);

	public abstract TextRow[] createTextRows(int[] data, boolean reversed);

	/**
	 * Writes the pattern's widths into the bars from pos on and returns the next index; the start
	 * guard opens with a dark bar, every other pattern with a light space. The end guard needs
	 * nothing more.
	 */
	protected int addPattern(Bar[] bars, int pos, int[] pattern, boolean end, boolean start) {
		for (int i = 0; i < pattern.length; i++) {
			bars[pos].setColor(start == (i % 2 == 0) ? 0 : 1);
			bars[pos].setWidth(pattern[i]);
			pos++;
		}
		return pos;
	}

	/** Shortens the bars from index from up to to: heightFactor of the full height, at the alignment. */
	protected void adjustBars(Bar[] bars, int from, int to, int alignment, float heightFactor) {
		for (int i = from; i < to; i++) {
			bars[i].setAlignment(alignment);
			bars[i].setHeightFactor(heightFactor);
		}
	}

	@Override
	protected boolean isEncodable(int c) {
		return c >= '0' && c <= '9';
	}

	@Override
	public int[] prepareContents(int[] data) {
		return normalize(data);
	}

	@Override
	public int[] extractContent(BitMatrix matrix) {
		return normalize(matrix.toArray(true));
	}

	@Override
	public int[] appendChecksum(int[] content) {
		return appendCheckDigit(content);
	}

	@Override
	public Bar[] encodeBars(int[] data) {
		return encode(data);
	}

	@Override
	public TextRow[] createSymbols(int[] content, boolean reversed) {
		return createTextRows(content, reversed);
	}

	/** Wide-to-narrow ratio. */
	@Override
	public float getSizeFactor() {
		return ratio;
	}
}
