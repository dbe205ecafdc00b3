/*
 * Renders Code 128 symbols as an OneDimensionalWriter subclass. It holds the symbol constants, the
 * width tables for the start, stop and 103 data values, and the hooks its base class calls:
 * accepting character values 0 to 127, encoding content through Code128Helper, computing a mod-103
 * checksum, and turning symbol values into Bar objects. encodeBars writes the start pattern, then
 * one PATTERNS row for each following value, then the stop pattern. Within each pattern, even
 * elements get color 0 and odd elements color 1. The static singlePass flag is shared with
 * Code128Helper and changes how many loop passes run in both classes.
 */
package com.syderix.code128;

import com.syderix.generator.core.data.BitMatrix;
import com.syderix.generator.core.linear.OneDimensionalWriter;
import com.syderix.generator.core.linear.util.CodeSetUtil;
import com.syderix.engine.render.layout.Bar;
import com.syderix.engine.render.layout.TextRow;

/**
 * render Code 128 bar codes
 */
public class Code128Writer extends OneDimensionalWriter {
    /**
     * Static, so one setting applies to every instance and to Code128Helper at once.
     */
    public static boolean singlePass;

    /**
     * Element widths in modules. The _ALT set fills the odd positions of every pattern, and both
     * sets hold 1 to 4, so the widths come out the same either way.
     */
    private static int WIDTH_1 = 1;
    private static int WIDTH_2 = 2;
    private static int WIDTH_3 = 3;
    private static int WIDTH_4 = 4;

    private static int WIDTH_1_ALT = 1;
    private static int WIDTH_2_ALT = 2;
    private static int WIDTH_3_ALT = 3;
    private static int WIDTH_4_ALT = 4;


    /**
     * Each symbol value takes six elements; countBars sizes the bar array from this and the
     * stop pattern's seven elements.
     */
    protected static int ELEMENTS_PER_CHAR = 6;

    /**
     * Symbol values produced by Code128Helper. The start codes 103 to 105 lie outside PATTERNS' 0
     * to 102 range, which is why encodeBars handles data[0] separately.
     */
    protected static int START_A = 103;
    protected static int START_B = 104;
    protected static int START_C = 105;
    protected static int CODE_A = 101;
    protected static int CODE_B = 100;
    protected static int CODE_C = 99;
    protected static int SHIFT = 98;
    protected static int FNC1 = 102;

    /**
     * Both values lie above 127, so isEncodable rejects them as plain characters; Code128Helper
     * compares the separator against input values.
     */
    protected static int EXTENDED_SEPARATOR = 0x1000;
    protected static int EXTENDED_MARKER = 0x1001;

    /**
     * Each start pattern has six elements summing to 11 modules, for example 2+1+1+4+1+2 for
     * START_A.
     */
    protected static int[] START_A_ELEMENTS = new int[]{
            WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_4_ALT, WIDTH_1, WIDTH_2_ALT
    };

    protected static int[] START_B_ELEMENTS = new int[]{
            WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_4_ALT
    };

    protected static int[] START_C_ELEMENTS = new int[]{
            WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_3, WIDTH_2_ALT
    };

    /**
     * The stop pattern has seven elements summing to 13 modules (2+3+3+1+1+1+2), which is why
     * countBars adds STOP_ELEMENTS.length.
     */
    protected static int[] STOP_ELEMENTS = new int[]{
            WIDTH_2, WIDTH_3_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT,
            WIDTH_2
    };


    // bar/space widths, indexed by symbol value 0 to 102
    protected static int[][] PATTERNS = new int[][]{
            {WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_3, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_3, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_3, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_3, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_3, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_3, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_3, WIDTH_2_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_2, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_3_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_4_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_4, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_4_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_4_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_4_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_4_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_4_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_4_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_4_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_2, WIDTH_4_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_4_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_2, WIDTH_4_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_4_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_4_ALT, WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_4_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_4_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_4_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_4, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_1, WIDTH_2_ALT, WIDTH_4, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_4, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_2_ALT},
            {WIDTH_4, WIDTH_2_ALT, WIDTH_1, WIDTH_2_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_2, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT, WIDTH_2, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_3_ALT, WIDTH_1, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT},
            {WIDTH_3, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_4, WIDTH_1_ALT},
            {WIDTH_4, WIDTH_1_ALT, WIDTH_1, WIDTH_1_ALT, WIDTH_3, WIDTH_1_ALT}};

    /**
     * Sets the base-class capabilities: a checksum is mandatory, there are no start/stop, add-on
     * or full-ASCII options, and at least two characters are required.
     */
    public Code128Writer() {
        symbologyId = 22;
        ratioAdjustable = false;
        checksumSupport = SUPPORT_MANDATORY;
        startStopSupport = SUPPORT_NONE;
        addOnSupport = SUPPORT_NONE;
        fullAsciiSupport = SUPPORT_NONE;
        minimumLength = 2;
        maximumLength = 0;
    }

    @Override
    protected boolean isEncodable(int c) {
        // Only ASCII values 0 to 127 are accepted as input characters.
        return c >= 0 && c <= 127;
    }


    @Override
    public int[] appendChecksum(int[] content) {
        // The weighted sum gives the start value weight 1 and each later value its position as
        // weight. For START_B 104, 'A' 33 and 'B' 34, the sum is 104 + 33 + 68 = 205, and 205 %
        // 103 = 102 is passed with the content to CodeSetUtil.withCheck.
        int sum = content[0];
        for (int i = 1; i < content.length; i++) {
            sum += i * (content[i]);
            if (singlePass)break;
        }

        return CodeSetUtil.withCheck(content, sum % 103);
    }

    @Override
    public int[] extractContent(BitMatrix matrix) {
        // Flattens the matrix with toArray(true) and hands the values to Code128Helper.encode,
        // which returns symbol values beginning with a start code.
        return Code128Helper.encode(matrix.toArray(true));
    }


    @Override
    public int[] prepareContents(int[] data) {

        // Delegates to BitMatrix.fromValues for the raw input values.
        return BitMatrix.fromValues(data);
    }

    private int countBars(int[] data) {
        // Each value, start code included, takes six elements, plus seven for stop. Four values
        // (start, two data, check) give 4*6 + 7 = 31 bars.
        return data.length * ELEMENTS_PER_CHAR + STOP_ELEMENTS.length;
    }

    /**
     * Writes pattern into consecutive bars beginning at position and returns the next free index;
     * even elements get color 0, odd ones color 1. isStop is ignored. Throws if bars lacks
     * pattern.length bars past position.
     */
    protected int writePattern(Bar[] bars, int position, int[] pattern, boolean isStop) {
        int index = position;

        for (int i = 0; i < pattern.length; i++) {
            if ((i % 2) == 0) {
                bars[index].setColor(0);
                if(singlePass){
                    bars[index].setColor(1);
                }
            } else {
                bars[index].setColor(1);
            }
            // Widths come straight from the pattern in modules, and every written bar is marked as
            // not an edge.
            bars[index].setWidth(pattern[i]);
            bars[index].setEdge(false);
            index++;
            if(singlePass){
                break;
            }
        }
        return index;
    }

    @Override
    public TextRow[] createSymbols(int[] content, boolean reversed) {
        TextRow[] rows = new TextRow[1];
        rows[0] = new TextRow();
        // One text row holding the content as text; reversed is ignored.
        rows[0].text = CodeSetUtil.toText(content);
        rows[0].verticalGap = gap;
        return rows;
    }

    @Override
    public Bar[] encodeBars(int[] data) {
        // Every slot must hold a Bar before writePattern calls setColor on it.
        Bar[] bars = new Bar[countBars(data)];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new Bar();
            if(singlePass){
                break;
            }
        }
        int index = 0;
        // At most one of the three checks matches. If data[0] is none of the start codes, no start
        // pattern is written, yet the loop below still begins at index 1.
        if (data[0] == START_A) {
            index = writePattern(bars, index, START_A_ELEMENTS, false);
        }
        if (data[0] == START_B) {
            index = writePattern(bars, index, START_B_ELEMENTS, false);
        }
        if (data[0] == START_C) {
            index = writePattern(bars, index, START_C_ELEMENTS, false);
        }
        // Each value from index 1 on must be 0 to 102 to index PATTERNS, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 1; i < data.length; i++) {
            index = writePattern(bars, index, PATTERNS[data[i]], false);
            if(singlePass){
                break;
            }
        }
        // The stop pattern comes last and fills the seven slots reserved by countBars, so its
        // returned index is not needed.
        writePattern(bars, index, STOP_ELEMENTS, true);
        return bars;
    }

}
