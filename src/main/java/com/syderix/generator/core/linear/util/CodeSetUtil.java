package com.syderix.generator.core.linear.util;

public class CodeSetUtil {

	/** The content followed by the check value. */
	public static int[] withCheck(int[] content, int check) {
		int[] result = new int[content.length + 1];
		System.arraycopy(content, 0, result, 0, content.length);
		result[content.length] = check;
		return result;
	}

	/** The character codes as text; values that are no character are left out. */
	public static String toText(int[] values) {
		StringBuilder text = new StringBuilder();
		for (int value : values) {
			if (Character.isValidCodePoint(value)) {
				text.appendCodePoint(value);
			}
		}
		return text.toString();
	}
}
