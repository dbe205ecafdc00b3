/*
 * Holds a set of text rows and takes them through measuring, positioning and painting. measure
 * sizes each row from its text. computeBounds then lets each row place itself through arrange,
 * which centers using those sizes, and merges the placed rows into one bounding rectangle. draw
 * writes each row's color and font into the shared Paint before the row paints itself: style 1
 * gets the secondary pair and every other style gets the primary pair.
 */
package com.syderix.engine.render.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

class TextBlock extends ColoredElement {
    /**
     * Font family name used for both fonts built in the constructor.
     */
    private static final String fontName;
    /**
     * Union of the arranged rows' extents; stays null until computeBounds finds an area with
     * positive width and height.
     */
    public RectF bounds;
    public AndroidColor primaryColor;
    public AndroidColor secondaryColor;
    public AndroidFont primaryFont;
    public AndroidFont secondaryFont;
    public TextRow[] items;

    static {
        // XOR-decodes the embedded string with a five-byte repeating key
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > 0) {
            do {
                char ch = chars[index];
                byte key;
                switch(index % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 110;
                        break;
                    default:
                        key = 56;
                }

                chars[index] = (char)(key ^ ch);
                ++index;
            } while(length > index);
        }

        fontName = (new String(chars)).intern();
    }

    public TextBlock() {
        this.bounds = null;
        this.items = null;
        // The two fonts differ only in their last constructor argument, 12 against 10.
        this.primaryFont = new AndroidFont(fontName, 0, 12);
        this.primaryColor = AndroidColor.black;
        this.secondaryFont = new AndroidFont(fontName, 0, 10);
        this.secondaryColor = AndroidColor.black;
    }

    public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        boolean singleIteration = Bar.singleIteration;
        if (this.items != null) {
            int index = 0;

            while(index < this.items.length) {
                // The chosen font is written into the caller's Paint, so it stays set there after
                // the row is drawn until the next row changes it.
                if (this.items[index].style == 1) {
                    this.items[index].color = this.secondaryColor;
                    this.secondaryFont.updatePaint(paint);
                    if (singleIteration) {
                        this.items[index].color = this.primaryColor;
                        this.primaryFont.updatePaint(paint);
                    }
                } else {
                    this.items[index].color = this.primaryColor;
                    this.primaryFont.updatePaint(paint);
                }

                this.items[index].draw(canvas, paint, offsetX, offsetY);
                ++index;
                if (singleIteration) {
                    break;
                }
            }
        }

    }

    /**
     * Returns false when there are no rows. Otherwise it stores each row's text bounds as the
     * row's width and height and returns true. Every row is measured with the primary font,
     * whatever its style.
     */
    public boolean measure() {
        boolean measured = false;
        boolean singleIteration = Bar.singleIteration;
        if (this.items != null) {
            // A separate anti-aliased Paint keeps measuring from changing any Paint passed to
            // draw.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            this.primaryFont.updatePaint(paint);
            Rect textBounds = new Rect();

            for(int index = 0; index < this.items.length; ++index) {
                paint.getTextBounds(this.items[index].text, 0, this.items[index].text.length(), textBounds);
                this.items[index].setWidth(textBounds.width());
                this.items[index].setHeight(textBounds.height());
                if (singleIteration) {
                    break;
                }
            }

            measured = true;
        }

        return measured;
    }

    public void computeBounds() {
        boolean singleIteration = Bar.singleIteration;
        if (this.items != null) {
            int index = 0;
            // The sentinels of 65535 and -65535 are replaced by the first row's edges.
            int minY = 65535;
            int minX = 65535;
            int maxY = -65535;
            int maxX = -65535;

            while(index < this.items.length) {
                // arrange moves the row before its edges are read, so the bounds cover the placed
                // rows.
                this.items[index].arrange();
                if (this.items[index].getX() < minX) {
                    minX = this.items[index].getX();
                }

                if (this.items[index].getX() + this.items[index].getWidth() > maxX) {
                    maxX = this.items[index].getX() + this.items[index].getWidth();
                }

                if (this.items[index].getY() < minY) {
                    minY = this.items[index].getY();
                }

                if (this.items[index].getY() + this.items[index].getHeight() > maxY) {
                    maxY = this.items[index].getY() + this.items[index].getHeight();
                }

                ++index;
                if (singleIteration) {
                    break;
                }
            }

            // A rectangle is stored only when the extent has positive width and height, for
            // example rows spanning x 10 to 70 and y 55 to 67. Otherwise the previous bounds stay.
            if (minX < maxX && minY < maxY) {
                this.bounds = new RectF(minX, minY, maxX, maxY);
            }
        }

    }
}
