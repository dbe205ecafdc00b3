package com.syderix.generator.core.data;

/**
 * The values (character codes) a writer encodes, held as one row.
 */
public class BitMatrix {
	private final int[] values;

	public BitMatrix(int[] values) {
		this.values = fromValues(values);
	}

	public static int[] fromValues(int[] values) {
		return values.clone();
	}

	/** Keeps only the digits '0' to '9'. */
	public static int[] cleanInput(int[] values) {
		int[] digits = new int[values.length];
		int count = 0;
		for (int value : values) {
			if (value >= '0' && value <= '9') {
				digits[count++] = value;
			}
		}
		int[] result = new int[count];
		System.arraycopy(digits, 0, result, 0, count);
		return result;
	}

	public int[] toArray(boolean copy) {
		return copy ? values.clone() : values;
	}
}
