package com.wellario.util;

public class StringUtil {

	/**
	 * The first line of the text that holds more than blanks, trimmed and cut to maxLength; an
	 * empty string when there is none.
	 */
	public static String getFirstNonEmptyLine(String text, int maxLength) {
		if (text != null) {
			for (String line : text.split("\n")) {
				line = line.trim();
				if (line.length() > 0) {
					return line.length() > maxLength ? line.substring(0, maxLength) : line;
				}
			}
		}
		return "";
	}
}
