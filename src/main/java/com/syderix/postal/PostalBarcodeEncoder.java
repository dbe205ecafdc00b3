/*
 * Turns six ASCII digit codes into a bar sequence and its printed text. normalize keeps the input
 * only when exactly six digits remain after cleaning. appendCheckDigit expands those digits to
 * eleven, led by the mode, and appends a weighted check character. encode needs that seven-entry
 * array: it draws the start pattern, then six digit patterns taken from setA or setB by a parity
 * row chosen by the check digit, then the end pattern. createTextRows labels the same bar ranges
 * with the data digits, the mode digit and the check digit.
 */
package com.syderix.postal;

import com.syderix.engine.render.layout.Bar;
import com.syderix.engine.render.layout.TextRow;
import com.syderix.generator.core.data.BitMatrix;
import com.syderix.generator.core.linear.util.CodeSetUtil;

public class PostalBarcodeEncoder extends BarcodeEncoder {
	// ******************************************************
	// Normal constants
	// ******************************************************

	private static int digitCount = 6;
	private static int zeroValue = 0;
	private static int oneValue = 1;
	/**
	 * Row index is the check digit and column is the data position; 0 picks setA and 1 picks setB.
	 * Every row holds three ones and three zeros. Each row of parityTableB is the bitwise
	 * complement of the same row here, so switching between mode 0 and mode 1 swaps the two sets
	 * for every digit.
	 */
	protected static int parityTableA[][] = {
			{ oneValue, oneValue, oneValue, zeroValue, zeroValue, zeroValue },
			{ oneValue, oneValue, zeroValue, oneValue, zeroValue, zeroValue },
			{ oneValue, oneValue, zeroValue, zeroValue, oneValue, zeroValue },
			{ oneValue, oneValue, zeroValue, zeroValue, zeroValue, oneValue },
			{ oneValue, zeroValue, oneValue, oneValue, zeroValue, zeroValue },
			{ oneValue, zeroValue, zeroValue, oneValue, oneValue, zeroValue },
			{ oneValue, zeroValue, zeroValue, zeroValue, oneValue, oneValue },
			{ oneValue, zeroValue, oneValue, zeroValue, oneValue, zeroValue },
			{ oneValue, zeroValue, oneValue, zeroValue, zeroValue, oneValue },
			{ oneValue, zeroValue, zeroValue, oneValue, zeroValue, oneValue } };

	protected static int parityTableB[][] = {
			{ zeroValue, zeroValue, zeroValue, oneValue, oneValue, oneValue },
			{ zeroValue, zeroValue, oneValue, zeroValue, oneValue, oneValue },
			{ zeroValue, zeroValue, oneValue, oneValue, zeroValue, oneValue },
			{ zeroValue, zeroValue, oneValue, oneValue, oneValue, zeroValue },
			{ zeroValue, oneValue, zeroValue, zeroValue, oneValue, oneValue },
			{ zeroValue, oneValue, oneValue, zeroValue, zeroValue, oneValue },
			{ zeroValue, oneValue, oneValue, oneValue, zeroValue, zeroValue },
			{ zeroValue, oneValue, zeroValue, oneValue, zeroValue, oneValue },
			{ zeroValue, oneValue, zeroValue, oneValue, oneValue, zeroValue },
			{ zeroValue, oneValue, oneValue, zeroValue, oneValue, zeroValue } };

	private int mode;

	/**
	 * mode starts at 0, so until setMode is called the expansion begins with '0' and encode reads
	 * parityTableA.
	 */
	public PostalBarcodeEncoder() {
		totalModules = 43;
		dataBarHeight = 0.932653f;
		narrowBar = NARROW;
		narrowSpace = NARROW;
		wideBar = WIDE;
		wideSpace = WIDE;
		ratio = 2;
		offset = 0;
		mode = 0;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// ******************************************************
	// Normalize input
	// ******************************************************

	@Override
	public int[] normalize(int[] data) {
		// Returns null, not an empty array, when cleaning leaves any count other than six, so
		// callers must check before encoding.
		int[] result = null;
		data = BitMatrix.cleanInput(data);
		if (data.length == digitCount) {
			result = new int[digitCount];
			System.arraycopy(data, 0, result, 0, digitCount);
		}
		return result;
	}

	@Override
	public TextRow[] createTextRows(int[] data, boolean reversed) {
		// The check is computed here from the raw digits, so data must hold only the six data
		// digits; the resulting text has the check at index 6.
		String text = CodeSetUtil.toText(appendCheckDigit(data));
		TextRow[] rows = new TextRow[3];

		// the six data digits below the bars
		rows[0] = new TextRow();
		rows[0].text = text.substring(0, digitCount);
		rows[0].firstIndex = startPattern.length;
		// Covers exactly the six digit patterns that encode places right after the start pattern.
		rows[0].lastIndex = rows[0].firstIndex + digitElements * digitCount;
		rows[0].style = 0;
		rows[0].font = this.textFont;

		// the mode digit in front of the symbol
		rows[1] = new TextRow();
		// Only the last decimal digit of mode is printed, while rearrangeDigits and encode only
		// test whether mode is zero.
		rows[1].text = String.valueOf(mode % 10);
		rows[1].firstIndex = 0;
		rows[1].lastIndex = startPattern.length;
		rows[1].position = TextRow.ALIGN_LEFT_OUTSIDE;
		rows[1].style = 2;
		rows[1].font = this.textFont;

		// the check digit after the symbol
		rows[2] = new TextRow();
		rows[2].text = text.substring(6, 7);
		// Starts one element before the end pattern and spans its length.
		rows[2].firstIndex = startPattern.length + digitElements * digitCount - 1;
		rows[2].lastIndex = rows[2].firstIndex + endPattern.length;
		rows[2].position = TextRow.ALIGN_RIGHT_OUTSIDE;
		rows[2].style = 2;
		rows[2].font = this.textFont;
		return rows;
	}

	// **************************************************************
	// Append CheckDigit
	// *************************************************************

	private int[] rearrangeDigits(int[] datain) {
		// Expands six digits to eleven: mode digit first, then the data spread out with four or five
		// '0' fillers, placed by the value of the last input digit.
		int[] dataout = new int[11];
		dataout[0] = this.mode == 0 ? 0x30 : 0x31;

		// Example: input '1','2','3','4','5','0' in mode 0 takes this branch and yields
		// 0,1,2,0,0,0,0,0,3,4,5. The last digit moves to third place and the three middle digits
		// move to the end.
		if ((datain[5] == 0x30) || (datain[5] == 0x31) || (datain[5] == 0x32)) {

			dataout[1] = datain[0];
			dataout[2] = datain[1];
			dataout[3] = datain[5];
			dataout[4] = 0x30;
			dataout[5] = 0x30;
			dataout[6] = 0x30;
			dataout[7] = 0x30;
			dataout[8] = datain[2];
			dataout[9] = datain[3];
			dataout[10] = datain[4];

		} else if (datain[5] == 0x33) {

			dataout[1] = datain[0];
			dataout[2] = datain[1];
			dataout[3] = datain[2];
			dataout[4] = 0x30;
			dataout[5] = 0x30;
			dataout[6] = 0x30;
			dataout[7] = 0x30;
			dataout[8] = 0x30;
			dataout[9] = datain[3];
			dataout[10] = datain[4];
		} else if (datain[5] == 0x34) {

			dataout[1] = datain[0];
			dataout[2] = datain[1];
			dataout[3] = datain[2];
			dataout[4] = datain[3];
			dataout[5] = 0x30;
			dataout[6] = 0x30;
			dataout[7] = 0x30;
			dataout[8] = 0x30;
			dataout[9] = 0x30;
			dataout[10] = datain[4];
		} else {

			// Last digit 5 to 9: the first five digits stay in order, four fillers follow, and the
			// last digit closes the eleven.
			dataout[1] = datain[0];
			dataout[2] = datain[1];
			dataout[3] = datain[2];
			dataout[4] = datain[3];
			dataout[5] = datain[4];
			dataout[6] = 0x30;
			dataout[7] = 0x30;
			dataout[8] = 0x30;
			dataout[9] = 0x30;
			dataout[10] = datain[5];
		}
		return dataout;
	};

	@Override
	public final int[] appendCheckDigit(int[] data) {
		// variables
		int sum = 0;
		int checkdigit = 0;

		// Rearranged digits
		int[] digits = this.rearrangeDigits(data);

		int len = digits.length; // length: 11 digits
		// Walks from the rightmost digit, weighting positions 3,1,3,1 and so on. Example:
		// '1','2','3','4','5','5' in mode 0 expands to 0,1,2,3,4,5,0,0,0,0,5. The weighted sum is
		// 5·3+5·1+4·3+3·1+2·3+1·1 = 42, so the check is (10−2)%10 = 8.
		for (int i = 0; i < len; i++) {
			// get the actual character
			int n = digits[len - 1 - i];

			// set the multiplier
			int m = ((i % 2) == 0) ? 3 : 1;

			// characters that are not digits are skipped
			if ((n < 0x30) || (n > 0x39)) {
				continue;
			}
			n -= 0x30;

			// summed up
			sum = sum + m * n;
		}

		// actual checkdigit
		checkdigit = (10 - (sum % 10)) % 10;
		// The outer %10 turns a sum ending in 0 into a check of 0 instead of 10. The result holds
		// the original inputs, not the eleven expanded digits, plus the check as an ASCII digit.
		int[] result = new int[data.length + 1];
		result[data.length] = checkdigit + 0x30;
		System.arraycopy(data, 0, result, 0, data.length);

		return result;
	}

	public int getMode() {
		return mode;
	}

	// ******************************************************
	// Symbols
	// ******************************************************

	private int countBars(int[] data) {
		// The size never depends on data; it assumes every digit pattern has digitElements entries.
		return startPattern.length + endPattern.length + digitCount * digitElements;
	}

	@Override
	public final Bar[] encode(int[] data) {
		// The size comes from countBars, so the patterns added below must fill exactly this many
		// elements.
		Bar[] result = new Bar[countBars(data)];

		for (int i = 0; i < result.length; i++) {
			result[i] = new Bar();
		}

		int offset = 0;
		offset = addPattern(result, offset, startPattern, false, true);
		// data must already carry the check character at index six, as appendCheckDigit produces;
		// that character picks the parity row.
		int checkDigit = data[digitCount] - 0x30;
		int pos = offset;
		for (int i = 0; i < digitCount; i++) {
			// the actual digit
			int digit = data[i] - 0x30;
			if ((digit >= 0x00) | (digit <= 0x09)) {
				// balance between A and B
				if ((mode == 0 ? parityTableA[checkDigit][i] : parityTableB[checkDigit][i]) == zeroValue) {
					pos = addPattern(result, pos, setA[digit], false, false);
				} else {
					pos = addPattern(result, pos, setB[digit], false, false);
				}
			}

		}
		// adjustBars receives only the span of the six digit patterns, from the end of the start
		// pattern up to pos.
		adjustBars(result, offset, pos, 3, dataBarHeight);
		offset = pos;
		offset = addPattern(result, offset, endPattern, true, false);
		return result;
	}
}
