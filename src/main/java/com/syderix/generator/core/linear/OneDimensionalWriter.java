package com.syderix.generator.core.linear;

import com.onbarcode.barcode.android.AndroidColor;
import com.syderix.engine.render.layout.Bar;
import com.syderix.engine.render.layout.TextRow;
import com.syderix.generator.core.data.BitMatrix;

/**
 * Base of the linear (one-row) writers. A subclass encodes: extractContent turns the matrix into
 * symbol values, appendChecksum adds the check, encodeBars makes the bars and createSymbols the
 * human-readable rows. BarcodeBlock reads the symbol through the build and get methods, which are
 * done with those.
 */
public abstract class OneDimensionalWriter {
	public static final int SUPPORT_NONE = 0;
	public static final int SUPPORT_MANDATORY = 2;

	public static int counter;

	protected int symbologyId;
	protected boolean ratioAdjustable;
	protected int checksumSupport = SUPPORT_NONE;
	protected int startStopSupport = SUPPORT_NONE;
	protected int addOnSupport = SUPPORT_NONE;
	protected int fullAsciiSupport = SUPPORT_NONE;
	protected int minimumLength;
	protected int maximumLength;
	/** Gap in pixels between the bars and the text rows. */
	protected int gap = 5;

	protected abstract boolean isEncodable(int c);

	public abstract int[] appendChecksum(int[] content);

	public abstract int[] extractContent(BitMatrix matrix);

	public abstract int[] prepareContents(int[] data);

	public abstract TextRow[] createSymbols(int[] content, boolean reversed);

	public abstract Bar[] encodeBars(int[] data);

	/**
	 * The symbol values of the matrix, with the check when the symbology has one. Data shorter
	 * than minimumLength, longer than a maximumLength other than 0, or with a value isEncodable
	 * refuses is refused with an IllegalArgumentException.
	 */
	public int[] extractBits(BitMatrix data) {
		int[] values = data.toArray(false);
		if (values.length < minimumLength) {
			throw new IllegalArgumentException("at least " + minimumLength + " characters are needed, not " + values.length);
		}
		if (maximumLength != 0 && values.length > maximumLength) {
			throw new IllegalArgumentException("at most " + maximumLength + " characters can be encoded, not " + values.length);
		}
		for (int value : values) {
			if (!isEncodable(value)) {
				throw new IllegalArgumentException("character " + value + " can't be encoded");
			}
		}
		int[] content = extractContent(data);
		return checksumSupport == SUPPORT_NONE ? content : appendChecksum(content);
	}

	/** The values in reverse order. */
	public int[] invertBits(int[] bits) {
		int[] result = new int[bits.length];
		for (int i = 0; i < bits.length; i++) {
			result[i] = bits[bits.length - 1 - i];
		}
		return result;
	}

	public Bar[] buildBars(int[] bits) {
		return encodeBars(bits);
	}

	/** A linear symbol has a single row, so no grid of rows. */
	public Bar[][] buildBarGrid(int[] bits) {
		return null;
	}

	/** The add-on bar row; these writers have no add-on (addOnSupport is SUPPORT_NONE). */
	public Bar[] buildBarRow(int[] values, int row) {
		return null;
	}

	public TextRow[] buildTextRows(int[] content, boolean reversed) {
		return createSymbols(content, reversed);
	}

	/** The add-on text rows; as with buildBarRow there are none. */
	public TextRow[] buildTextRowsSized(int[] content, boolean reversed, int size) {
		return null;
	}

	/** No bar height of its own: BarcodeBlock's module height applies. */
	public float getRowHeightValue() {
		return 0.0F;
	}

	public AndroidColor getDarkColor() {
		return AndroidColor.black;
	}

	/** Wide-to-narrow ratio. */
	public float getSizeFactor() {
		return 2.0F;
	}

	public float getSpacingRatio() {
		return 1.0F;
	}

	public float getMinScale() {
		return 1.0F;
	}

	/** These symbols are drawn one way only: a reversed value order is no valid symbol. */
	public boolean resolveReversed(boolean reversed) {
		return false;
	}

	public int resolveHorizontalAlign(int align) {
		return align;
	}

	public int resolveVerticalAlign(int align) {
		return align;
	}

	public boolean resolveVisible(boolean visible) {
		return visible;
	}
}
