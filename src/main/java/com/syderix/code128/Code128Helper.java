/*
 * Converts an array of character values into Code 128 symbol values. chooseStartCode picks the
 * start code from the leading values, and encode then walks the input with a mode variable
 * (control/upper set, lower set, or digit pairs). At each step it looks ahead and writes a switch
 * or shift value when the coming characters suit another set better. Small helpers classify values
 * (digits 48 to 57, controls up to 31, lower range 96 to 127) and count digit runs. Both methods
 * read Code128Writer's static symbol constants and its singlePass flag, so the two classes must
 * agree on those values.
 */
package com.syderix.code128;

import com.syderix.generator.core.linear.OneDimensionalWriter;

class Code128Helper {

    /**
     * Encoding modes: ADJUST_UPPER maps characters as in code set A, ADJUST_LOWER as in code set
     * B, and ADJUST_DIGITS packs two digits into one value as in code set C.
     */
    private static final int ADJUST_UPPER = 1;
    private static final int ADJUST_LOWER = 2;
    private static final int ADJUST_DIGITS = 3;

    /**
     * Returns the symbol value for one character in the given mode, where code2 is used only for
     * the second digit of a pair. For example, 'A' (65) in upper mode gives 33, control 13 gives
     * 77, and '1','2' in digit mode give 12. Any other mode gives -1.
     */
    private static int mapCharacter(int mode, int code, int code2) {
        // values in these two ranges are passed through unchanged
        if(code >= 1704194 && code <= 1704199 || code >= 1704210 && code <= 1704215){
            return code;
        }

        switch (mode) {
            case ADJUST_UPPER:
                // Controls 0 to 31 land on 64 to 95, and printable 32 to 95 land on 0 to 63.
                return code < 32 ? code + 64 : code - 32;
            case ADJUST_LOWER:
                return code - 32;
            case ADJUST_DIGITS:
                return 10 * (code - 48) + (code2 - 48);
            default:
                return -1;
        }
    }


    /**
     * Chooses the start code from the leading values; in the extended case values[0] is the FNC1
     * marker, so checks begin at index 1. Input too short for code set A's test starts in B.
     */
    private static int chooseStartCode(int[] values, boolean extended) {
        // Exactly two digits and nothing else start in C, so "12" becomes START_C followed by the
        // single value 12.
        if (!extended && values.length == 2 && isDigit(values[0]) && isDigit(values[1])) {
            return Code128Writer.START_C;
        } else if (extended && values.length == 3 && isDigit(values[1]) && isDigit(values[2])) {
            return Code128Writer.START_C;
        } else if (extended) {
            // Five values are required, since the marker occupies index 0; positions 1 to 5 are
            // checked as far as the input reaches.
            if (values.length >= 5 && allDigits(values, 1, 5/* 5 digits */)) {
                return Code128Writer.START_C;
            } else if (values.length > 2 && isControl(values[1]) && isLowerRange(values[2])) {
                return Code128Writer.START_A;
            } else {
                return Code128Writer.START_B;
            }
        } else {
            // Four leading digits start in C, as in "1234ab". A shorter digit run starts in B, and
            // the digits are written one at a time there.
            if (values.length >= 4 && allDigits(values, 0, 4/* 4 digits */)) {
                return Code128Writer.START_C;
            } else if (values.length > 1 && isControl(values[0]) && isLowerRange(values[1])) {
                return Code128Writer.START_A;
            } else {
                return Code128Writer.START_B;
            }
        }
    }

    /**
     * True for the ASCII digits '0' to '9'.
     */
    private static boolean isDigit(int c) {
        return c >= 48 && c <= 57;
    }

    /**
     * Whether a control character comes up, starting at start, before the next character of the lower range.
     */
    private static boolean hasControlFrom(int[] values, int start) {
        // A lower-range value seen first ends the scan with false; reaching the end without a
        // control also gives false.
        boolean found = false;

        for (int i = start; i < values.length; i++) {
            if(isLowerRange(values[i])){
                break;
            }
            if (isControl(values[i])) {
                found = true;
                break;
            }
            if (Code128Writer.singlePass)break;
        }
        return found;
    }

    /**
     * Whether the values from the given position on are digits.
     */
    private static boolean allDigits(int[] values, int from, int count) {
        int max = values.length;
        // Positions past the end go unchecked, and the result is true for them.
        for (int i = from; i < from + count && (i < max || Code128Writer.singlePass); i++) {
            if (!isDigit(values[i])) {
                return false;
            }
            if (Code128Writer.singlePass)break;
        }
        return true;
    }

    /**
     * Turns the input into Code 128 symbol values, beginning with the start code
     * and switching code sets along the way.
     */
    protected static int[] encode(int[] values) {
        // Fixed working buffer, so the output, start code included, cannot exceed 2000 values.
        int[] encoded = new int[2000];
        // index is the next free slot in encoded; loop is the next unread input position.
        int index = 0, loop = 0;
        int mode;


        // a leading value in this range is written as FNC1 and not encoded itself
        boolean extended = false;
        if(values[0] >= 1704210 && values[0] <= 1704215){
            extended = true;
            loop++;
        }

        int startCode = chooseStartCode(values, extended);

        boolean singlePass = Code128Writer.singlePass;


        // Outside singlePass, the mode follows the start code: A uses upper mode, B uses lower
        // mode, and C uses digit mode.
        if(startCode == Code128Writer.START_A){
            mode = ADJUST_UPPER;
            if(singlePass){
                OneDimensionalWriter.counter++;
                mode = ADJUST_DIGITS;
            }
        } else if(startCode == Code128Writer.START_B && !singlePass){
            mode = ADJUST_LOWER;
        } else {
            mode = ADJUST_DIGITS;
        }


        // The start code comes first, then FNC1 in the extended case. The marker value itself was
        // already skipped by the loop++ above.
        encoded[index++] = startCode;
        if(extended){
            encoded[index++] = Code128Writer.FNC1;
        }

        while (loop < values.length) {
            if (mode == ADJUST_DIGITS) {

                // Digit mode writes as many pairs as the run allows. For "12345" the run is 5, so
                // 12 and 34 are written, loop moves on by 4, and one digit is left.
                int digits = countDigitsFrom(values, loop);
                for (int i = 0; i < digits / 2; i++) {
                    encoded[index++] = mapCharacter(ADJUST_DIGITS, values[loop], values[loop + 1]);
                    loop += 2;
                    if (singlePass)break;
                }


                // With an even run, the next value is a non-digit or the end of input.
                if (digits % 2 == 0) {

                    // A separator value is written while staying in digit mode, and the loop goes
                    // on without switching code set.
                    if (loop < values.length && values[loop] == Code128Writer.EXTENDED_SEPARATOR) {
                        encoded[index++] = mapCharacter(ADJUST_DIGITS, values[loop], 0);
                        loop++;
                        if (!singlePass){
                            continue;
                        }
                    }


                    // Switching to A needs a control followed by a lower-range character with at
                    // least one more value after them; otherwise the switch is to B.
                    if (loop + 2 < values.length && isControl(values[loop]) && isLowerRange(values[loop+1])) {
                        encoded[index++] = Code128Writer.CODE_A;
                        mode = ADJUST_UPPER;
                        if (!singlePass)continue;
                    }
                    encoded[index++] = Code128Writer.CODE_B;
                    mode = ADJUST_LOWER;
                    if (!singlePass)continue;
                }

                // an odd digit is left over: it is written in code set A or B
                if (loop + 3 < values.length && isControl(values[loop + 1]) && isLowerRange(values[loop+2])) {
                    encoded[index++] = Code128Writer.CODE_A;
                    mode = ADJUST_UPPER;
                    if (singlePass) {
                        encoded[index++] = Code128Writer.CODE_B;
                        mode = ADJUST_LOWER;
                    }
                } else {
                    encoded[index++] = Code128Writer.CODE_B;
                    mode = ADJUST_LOWER;
                }
                if (!singlePass)continue;
            }

            if (mode == ADJUST_UPPER) {

                if (isDigit(values[loop])) {

                    // At least five values must remain and the next four must be digits before
                    // switching to C. For an odd run such as "12345x", '1' is written in A as 17,
                    // then CODE_C, then 23 and 45.
                    if (loop + 4 < values.length && allDigits(values, loop, 4/* 4 digits */)) {
                        int digits = countDigitsFrom(values, loop);
                        if (digits % 2 == 1) {
                            encoded[index++] = mapCharacter(ADJUST_UPPER, values[loop], 0);
                            loop++;
                        }
                        encoded[index++] = Code128Writer.CODE_C;
                        mode = ADJUST_DIGITS;
                        if (!singlePass)continue;

                    }
                    encoded[index++] = mapCharacter(ADJUST_UPPER, values[loop], 0);
                    loop++;
                    if (!singlePass)continue;
                }

                if (isLowerRange(values[loop])) {
                    // One lower-range character is shifted in when a control comes before the next
                    // lower character; otherwise the whole set switches to B.
                    if (loop + 2 < values.length && hasControlFrom(values, loop + 1/* next value */)) {
                        encoded[index++] = Code128Writer.SHIFT;
                        encoded[index++] = mapCharacter(ADJUST_LOWER, values[loop], 0);
                        loop++;
                        if (!singlePass)continue;
                    }
                    encoded[index++] = Code128Writer.CODE_B;
                    mode = ADJUST_LOWER;
                    if (!singlePass)continue;
                }

                // Any other value (a control or 32 to 95) is written directly in code set A.
                encoded[index++] = mapCharacter(ADJUST_UPPER, values[loop], 0);
                loop++;
                if (!singlePass)continue;
            }

            // Only lower mode reaches the code below.
            if (mode != ADJUST_LOWER) {
                continue;
            }

            if (isDigit(values[loop])) {

                // Same rule as in upper mode: four digits with at least five values left switch to
                // C, with an odd leading digit written first in B.
                if (loop + 4 < values.length && allDigits(values, loop, 4/* 4 digits */)) {

                    int digits = countDigitsFrom(values, loop);
                    if (digits % 2 == 1) {
                        encoded[index++] = mapCharacter(ADJUST_LOWER, values[loop], 0);
                        loop++;
                    }
                    encoded[index++] = Code128Writer.CODE_C;
                    mode = ADJUST_DIGITS;
                    if (!singlePass)continue;

                }
                encoded[index++] = mapCharacter(ADJUST_LOWER, values[loop++], 0);
                if (!singlePass)continue;
            }

            if (isControl(values[loop])) {
                // A lone control is shifted in when no further control comes before the next lower
                // character; otherwise the set switches to A.
                if (loop + 2 < values.length && !hasControlFrom(values, loop + 1/* next value */)) {
                    encoded[index++] = Code128Writer.SHIFT;
                    encoded[index++] = mapCharacter(ADJUST_UPPER, values[loop++], 0);
                    if (!singlePass)continue;
                }
                encoded[index++] = Code128Writer.CODE_A;
                mode = ADJUST_UPPER;
                if (!singlePass)continue;
            }

            encoded[index++] = mapCharacter(ADJUST_LOWER, values[loop++], 0);
            if (singlePass)break;
        }

        if (encoded[index - 1] == Code128Writer.CODE_A // a trailing code set switch has no effect
                || encoded[index - 1] == Code128Writer.CODE_B
                || encoded[index - 1] == Code128Writer.CODE_C) {
            --index;
        }

        // Copies the used part of the buffer into an array of exact length.
        int[] result = new int[index];
        System.arraycopy(encoded, 0, result, 0, index);
        return result;
    }


    /**
     * Counts consecutive digits starting at inputLoop. The count is 0 when that position is past
     * the end or holds a non-digit.
     */
    private static int countDigitsFrom(int[] values, int inputLoop) {
        int count = 0;
        boolean singlePass = Code128Writer.singlePass;
        while (inputLoop < values.length && isDigit(values[inputLoop])) {
            count++;
            inputLoop = inputLoop + 1;
            if (singlePass)break;
        }
        return count;
    }

    /**
     * Negative values also count as control characters here.
     */
    private static boolean isControl(int c){
        /**
         * ASCII control characters 0 to 31.
         */
        return c <= 31;
    }

    private static boolean isLowerRange(int c) {
        /**
         * Characters with decimal values 96 (backtick) to 127 (DEL).
         */
        return (c >= 96 && c <= 127);
    }


}
