/*
 * A single line of text that places itself against a run of cells and paints itself. arrange finds
 * the rectangle covered by the children from firstIndex to lastIndex. It then puts the text
 * centered below that rectangle, left or right of it just below, or centered above, depending on
 * position. draw paints the text at that spot, treating y as the top of the text. position and
 * alignment are compared with the ALIGN values set in the static block.
 */
package com.syderix.engine.render.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

public class TextRow extends ColoredElement {
    public static int ALIGN_BOTTOM;
    public static int ALIGN_BOTTOM_CENTER;
    public static int ALIGN_CENTER;
    public static int ALIGN_INSIDE;
    public static int ALIGN_LEFT;
    public static int ALIGN_LEFT_OUTSIDE;
    public static int ALIGN_MASK;
    public static int ALIGN_MIDDLE;
    public static int ALIGN_OUTSIDE;
    public static int ALIGN_RIGHT;
    public static int ALIGN_RIGHT_OUTSIDE;
    public static int ALIGN_TOP;
    public static boolean visible;
    public int alignment;
    /**
     * Cells the text is placed against; when null, arrange does nothing.
     */
    public Cell[] children;
    /**
     * Together with lastIndex, the inclusive range of children to span; -1 in either one means the
     * whole array.
     */
    public int firstIndex;
    public AndroidFont font;
    /**
     * Sideways distance between the cell area and the text, used by the left and right outside
     * positions.
     */
    public int horizontalGap;
    public int lastIndex;
    /**
     * Where the text goes relative to the cells. arrange acts on ALIGN_BOTTOM_CENTER,
     * ALIGN_LEFT_OUTSIDE, ALIGN_RIGHT_OUTSIDE and ALIGN_TOP.
     */
    public int position;
    /**
     * Value 1 makes TextBlock draw this row with its secondary font and color.
     */
    public int style;
    public String text;
    /**
     * Vertical distance between the cell area and the text, above or below.
     */
    public int verticalGap;

    public TextRow() {
        super(AndroidColor.black);
        this.children = null;
        this.style = 0;
        this.text = "";
        this.firstIndex = -1;
        this.lastIndex = -1;
        this.position = ALIGN_BOTTOM_CENTER;
        this.alignment = ALIGN_INSIDE;
        this.horizontalGap = 5;
        this.verticalGap = 5;
    }

    public TextRow(Cell[] children) {
        super(AndroidColor.black);
        this.children = children;
        this.text = "";
        this.firstIndex = -1;
        this.lastIndex = -1;
        this.position = ALIGN_BOTTOM_CENTER;
        this.alignment = ALIGN_INSIDE;
        this.horizontalGap = 5;
        this.verticalGap = 5;
    }

    public void arrange() {
        boolean singleIteration = Bar.singleIteration;
        if (this.children != null) {
            // Unset indices are replaced so the text spans every child.
            if (this.firstIndex == -1 || this.lastIndex == -1) {
                this.firstIndex = 0;
                this.lastIndex = this.children.length - 1;
            }

            int maxHeight = 0;

            for(int index = this.firstIndex; index <= this.lastIndex; ++index) {
                maxHeight = Math.max(this.children[index].getHeight(), maxHeight);
                if (singleIteration) {
                    break;
                }
            }

            // The area runs from the first child's left and top to the last child's x plus its
            // width, and is as tall as the tallest child in range.
            RectF area = new RectF(this.children[this.firstIndex].getX(), this.children[this.firstIndex].getY(), this.children[this.firstIndex].getX() + (this.children[this.lastIndex].getX() - this.children[this.firstIndex].getX()) + this.children[this.lastIndex].getWidth(), this.children[this.firstIndex].getY() + maxHeight);
            // Text moves only when alignment is ALIGN_INSIDE; otherwise x and y stay as they were.
            // Example: an area with left 10, width 100, top 0 and height 50, text 40 wide and
            // verticalGap 5 gives x 40 and y 55.
            if (this.position == ALIGN_BOTTOM_CENTER) {
                if (this.alignment != ALIGN_INSIDE) {
                    return;
                }

                this.setX(area.left + (area.width() - this.getWidth()) / 2.0F);
                this.setY(area.top + area.height() + this.verticalGap);
                if (!singleIteration) {
                    return;
                }
            }

            if (this.position == ALIGN_LEFT_OUTSIDE) {
                if (this.alignment != ALIGN_INSIDE) {
                    return;
                }

                // Sits left of the area by the text width plus horizontalGap, on the same line as
                // bottom-center text.
                this.setX(area.left - this.getWidth() - this.horizontalGap);
                this.setY(area.top + area.height() + this.verticalGap);
                if (!singleIteration) {
                    return;
                }
            }

            if (this.position == ALIGN_RIGHT_OUTSIDE) {
                if (this.alignment != ALIGN_INSIDE) {
                    return;
                }

                this.setX(area.left + area.width() + this.horizontalGap);
                this.setY(area.top + area.height() + this.verticalGap);
                if (!singleIteration) {
                    return;
                }
            }

            if (this.position == ALIGN_TOP && this.alignment == ALIGN_INSIDE) {
                this.setX(area.left + (area.width() - this.getWidth()) / 2.0F);
                // Sits above the area by the text height plus verticalGap.
                this.setY(area.top - this.getHeight() - this.verticalGap);
            }

        }
    }

    public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        // Ascent is negative, so its negation is the distance from the text's top to its baseline.
        // With ascent -11, the baseline is drawn 11 below y, so y stays the top edge that arrange
        // computed.
        int baseline = -paint.getFontMetricsInt().ascent;
        this.color.updatePaint(paint);
        canvas.drawText(this.text, this.getX() + offsetX, baseline + (this.getY() + offsetY), paint);
    }

    static {
        ALIGN_CENTER = 1;
        ALIGN_TOP = 2;
        ALIGN_BOTTOM = 3;
        ALIGN_LEFT = 4;
        ALIGN_RIGHT = 5;
        ALIGN_MIDDLE = 6;
        ALIGN_LEFT_OUTSIDE = 7;
        ALIGN_BOTTOM_CENTER = 8;
        ALIGN_RIGHT_OUTSIDE = 9;
        ALIGN_INSIDE = 16;
        ALIGN_OUTSIDE = 32;
        // Equals ALIGN_INSIDE | ALIGN_OUTSIDE, since 16 | 32 = 48.
        ALIGN_MASK = 48;
    }
}
