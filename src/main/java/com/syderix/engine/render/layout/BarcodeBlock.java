/*
 * Wraps a one-dimensional barcode source in a nested box of outer margins, padding, borders and
 * bar cells, plus optional text rows and a caption. Callers attach the source with setSource and
 * setOptions. They fill cells with buildCellsFromData or buildCellsFromArray and text with
 * setBars, then call layoutWith or computeBounds to size the box, applyColors, and finally draw.
 * Sizing always runs applyMetrics before computeBounds. This pushes module sizes and source
 * metrics into the cell layout, then measures the boxes from the inside out. The text and caption
 * can then grow the height.
 */
package com.syderix.engine.render.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syderix.generator.core.data.BitMatrix;
import com.syderix.generator.core.linear.OneDimensionalWriter;
import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

public class BarcodeBlock extends ColoredElement {

    /**
     * moduleWidth is the horizontal scale for cells and the unit for border thickness;
     * moduleHeight is the default bar row height.
     */
    public int moduleWidth;
    public int moduleHeight;
    /**
     * Outer margins added to the drawing origin in draw; the layout methods grow them to absorb
     * leftover width and height.
     */
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int innerPad;
    public int barHeight;
    public int minHeight;
    public int paddingInnerX;
    public int paddingInnerY;
    public AndroidColor backgroundColor;
    public AndroidColor foregroundColor;
    public AndroidFont font;
    public AndroidFont smallFont;
    public AndroidColor fontColor;
    public AndroidColor smallFontColor;
    public int gap;
    /**
     * Nested boxes, outermost first: padding contains borders, which contain cells; textBlock is
     * drawn over the same origin.
     */
    private BlockLayout cells = new BlockLayout();
    private Spacing borders = new Spacing();
    private Spacing padding = new Spacing();
    private TextBlock textBlock = new TextBlock();
    private OneDimensionalWriter source = null;
    private int horizontalAlign = 0;
    private int verticalAlign = 0;
    private boolean reversed = false;
    private boolean visible = true;
    private boolean showText = false;
    private String text = "";
    private AndroidFont textFont;
    private AndroidColor textColor;
    /**
     * A period below 2 means the caption is drawn on every frame; see shouldDrawText.
     */
    private int blinkPeriod = 1;
    private int blinkOffset = 0;
    private static final String fontName;

    public BarcodeBlock() {
        boolean bEnableSplit = Bar.flag;
        textFont = new AndroidFont(fontName, 0, 12);
        textColor = AndroidColor.red;
        font = new AndroidFont(fontName, 0, 9);
        fontColor = AndroidColor.black;
        smallFont = new AndroidFont(fontName, 0, 9);
        smallFontColor = AndroidColor.black;
        moduleWidth = 1;
        moduleHeight = 80;
        left = 0;
        right = 0;
        top = 0;
        bottom = 0;
        innerPad = 0;
        barHeight = 32;
        minHeight = 80;
        paddingInnerX = 3;
        paddingInnerY = 3;
        backgroundColor = AndroidColor.black;
        foregroundColor = AndroidColor.white;
        if (bEnableSplit) {
            OneDimensionalWriter.counter++;
        }
    }

    /**
     * Places the three nested boxes relative to the element origin: padding at (x, y), borders
     * inset by the padding sides, cells inset by the border sides. Example: padding.left 3 and
     * borders.left 10 put the cells at x + 13.
     */
    private void updateLayout(int x, int y) {
        padding.setLeft(x);
        padding.setTop(y);
        borders.setLeft(padding.getLeft() + padding.left);
        borders.setTop(padding.getTop() + padding.top);
        cells.setLeft(borders.getLeft() + borders.left);
        cells.setTop(borders.getTop() + borders.top);
    }

    /**
     * Paints back to front: the whole element in its own color, then the padding rectangle, then
     * the border rectangle, then the cells, text rows and caption. All box coordinates are offsets
     * from the element's left and top.
     */
    private void drawBackground(Canvas canvas, Paint paint) {
        super.color.updatePaint(paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(getLeft(), getTop(), super.getLeft() + super.getWidth(), super.getTop() + super.getHeight()), paint);
        // A box with zero width or height is skipped, so a layout pass must have run computeBounds
        // first, or nothing but the base fill and cells appears.
        if (padding.getWidth() > 0 && padding.getHeight() > 0) {
            padding.color.updatePaint(paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(getLeft() + padding.getLeft(), super.getTop() + padding.getTop(), super.getLeft() + padding.getLeft() + padding.getWidth(), super.getTop() + padding.getTop() + padding.getHeight()), paint);
        }
        if (borders.getWidth() > 0 && borders.getHeight() > 0) {
            borders.color.updatePaint(paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(getLeft() + borders.getLeft(), super.getTop() + borders.getTop(), super.getLeft() + borders.getLeft() + borders.getWidth(), super.getTop() + borders.getTop() + borders.getHeight()), paint);
        }
        cells.draw(canvas, paint, getLeft(), super.getTop());
        if (visible) {
            font.updatePaint(paint);
            textBlock.draw(canvas, paint, getLeft(), super.getTop());
        }
        if (showText && shouldDrawText()) {
            textColor.updatePaint(paint);
            textFont.updatePaint(paint);
            // The caption baseline sits 12 pixels below the cell origin, which matches the default
            // caption font size set in the constructor.
            canvas.drawText(text, getLeft() + cells.getLeft(), super.getTop() + cells.getTop() + 12, paint);
        }
    }

    /**
     * Used when there is no body grid. Scales the horizontal sizes by the integer ratio of target
     * to current width. It grows moduleHeight by the missing height, then spreads any leftover
     * slack into the outer margins. getWidth() must be non-zero when the width branch is taken, or
     * the integer division throws ArithmeticException.
     */
    private void shrinkLayout(boolean autosize, int x, int minWidth, int minHeight) {
        boolean bEnableSplit = Bar.flag;
        int nModuleRatio;
        int nSize;
        applyMetrics();
        computeBounds();
        widthAdjust:
        if (minWidth > getWidth()) {
            if (autosize) {
                // Integer ratio, e.g. minWidth 250 over width 100 gives 2. Borders scale only
                // horizontally, while padding and moduleWidth double, and the leftover 50 becomes
                // margin below.
                nModuleRatio = minWidth / getWidth();
                this.borders.scale(nModuleRatio, 1);
                this.padding.scale(nModuleRatio, nModuleRatio);
                this.moduleWidth *= nModuleRatio;
                applyMetrics();
                computeBounds();
            }

            // x: 0 keeps the content left, 2 keeps it right, anything else centres it
            nSize = minWidth - getWidth();
            if (x == 0) {
                this.right += nSize;
                if (!bEnableSplit)
                    break widthAdjust;
            }

            if (x == 2) {
                this.left += nSize;
                if (bEnableSplit) {
                    this.left += nSize / 2;
                    this.right += nSize - nSize / 2;
                }
            } else {
                this.left += nSize / 2;
                this.right += nSize - nSize / 2;
            }
        }

        if (minHeight > getHeight()) {
            if (autosize) {
                // Height grows additively, unlike width: target 120 against height 100 adds 20 to
                // moduleHeight before the bounds are recomputed.
                this.moduleHeight += minHeight - getHeight();
                applyMetrics();
                computeBounds();
            }
            nSize = minHeight - getHeight();
            this.top += nSize / 2;
            this.bottom += nSize - nSize / 2;
        }

    }

    /**
     * Used when a body grid exists. It scales module sizes, borders and padding by integer ratios
     * on both axes at once, then spreads the remaining slack into the margins. Width slack follows
     * the alignment rule, and height slack is always centred.
     */
    private void expandLayout(boolean autosize, int x, int minWidth, int minHeight) {
        boolean bEnableSplit = Bar.flag;
        applyMetrics();
        computeBounds();
        int nXScale;
        // Without autosize, or when the target is not larger, the scale stays 1, so only the
        // margins change. For example, a target width of 300 against 100 gives a scale of 3.
        if (autosize && minWidth > getWidth()) {
            nXScale = minWidth / getWidth();
        } else {
            nXScale = 1;
        }

        int nYScale;
        if (autosize && minHeight > getHeight()) {
            nYScale = minHeight / getHeight();
        } else {
            nYScale = 1;
        }

        this.moduleWidth *= nXScale;
        this.moduleHeight *= nYScale;
        this.borders.scale(nXScale, nYScale);
        this.padding.scale(nXScale, nYScale);
        applyMetrics();
        computeBounds();
        int nWidthSize = minWidth - getWidth();
        int nHeightSize;
        widthAdjust:
        if (nWidthSize > 0) {
            if (x == 0) {
                this.right += nWidthSize;
                if (!bEnableSplit)
                    break widthAdjust;
            }

            if (x == 2) {
                this.left += nWidthSize;
                if (bEnableSplit) {
                    this.left += nWidthSize / 2;
                    this.right += nWidthSize - nWidthSize / 2;
                }
            } else {
                this.left += nWidthSize / 2;
                this.right += nWidthSize - nWidthSize / 2;
            }
        }

        // Height slack is split with the odd pixel at the bottom; for example, a slack of 7 adds 3
        // to top and 4 to bottom.
        nHeightSize = minHeight - getHeight();
        if (nHeightSize > 0) {
            this.top += nHeightSize / 2;
            this.bottom += nHeightSize - nHeightSize / 2;
        }
    }

    /**
     * Math.random gives 0..999 here. For a period of 4, about 250 of 1000 values pass nRand % 4 ==
     * 0, so the caption shows on roughly a quarter of the frames rather than in a fixed cycle.
     */
    private boolean shouldDrawText() {
        int nRand = (int) (Math.random() * 1000.0D);
        return this.blinkPeriod < 2 || nRand % this.blinkPeriod == 0;
    }

    /**
     * Turns the source's bits for the data into header cells and a body cell grid. The return
     * value is a bit set: 4096 means no source is attached. The reversed option inverts the bits
     * before any bars are built.
     */
    public int buildCellsFromData(BitMatrix data) {
        int nBuildResult = 0;
        boolean bVisible = Bar.flag;

        Bar[] headerBars;
        int[] bits;
        int i;
        if (this.source == null) {
            nBuildResult |= 4096;
        } else {
            bits = this.source.extractBits(data);
            if (this.reversed) {
                bits = this.source.invertBits(bits);
            }

            headerBars = this.source.buildBars(bits);
            if (headerBars != null && headerBars.length > 0) {
                this.cells.headerItems = new Cell[headerBars.length];

                for (i = 0; i < headerBars.length; ++i) {
                    this.cells.headerItems[i] = new Cell();
                    this.cells.headerItems[i].info = headerBars[i];
                    if (bVisible) {
                        break;
                    }
                }
            }

            Bar[][] bodyBars = this.source.buildBarGrid(bits);
            if (bodyBars != null && bodyBars.length > 0) {

                // The grid width comes from row 0, so every body row must be no longer than the
                // first row.
                this.cells.bodyGrid = new Cell[bodyBars.length][bodyBars[0].length];

                for (int j = 0; j < bodyBars.length; ++j) {
                    int k = 0;
                    while (k < bodyBars[j].length) {
                        this.cells.bodyGrid[j][k] = new Cell();
                        this.cells.bodyGrid[j][k].info = bodyBars[j][k];
                        ++k;
                        if (bVisible) break;
                    }

                    if (bVisible) break;
                }
            }
        }
        return nBuildResult;
    }

    /**
     * Builds footer cells from the index row. Result bits: 4096 when there is no source, and 256
     * when the source returns no footer bars. Both are ORed into the result so the caller can test
     * them separately.
     */
    public int buildCellsFromArray(int[] index) {
        int nBuildResult = 0;
        Bar[] footerBars = null;
        boolean bVisible = Bar.flag;

        int i;
        if (this.source == null) {
            nBuildResult |= 4096;
        } else {
            footerBars = this.source.buildBarRow(index, 1);
            if (footerBars != null && footerBars.length > 0) {
                this.cells.footerItems = new Cell[footerBars.length];

                for (i = 0; i < footerBars.length; ++i) {
                    this.cells.footerItems[i] = new Cell();
                    this.cells.footerItems[i].info = footerBars[i];
                    if (bVisible) {
                        break;
                    }
                }
            } else {
                nBuildResult |= 256;
            }
        }

        return nBuildResult;
    }

    /**
     * Cells take the background color as dark and the foreground as light. applyMetrics later
     * resets the dark color from the source, so this must run after the last layout pass for
     * backgroundColor to stay on the cells.
     */
    public void applyColors() {
        this.color = this.foregroundColor;
        this.padding.color = this.backgroundColor;
        this.borders.color = this.foregroundColor;
        this.cells.setDarkColor(this.backgroundColor);
        this.cells.setLightColor(this.foregroundColor);
        this.textBlock.color = this.foregroundColor;
        this.textBlock.primaryColor = this.fontColor;
        this.textBlock.secondaryColor = this.smallFontColor;
    }

    /**
     * Sets the element origin to the area corner plus the outer margins, then rotates about the
     * area centre. rotationAngle counts quarter turns. Any value other than 1, 2 or 3 draws
     * unrotated. save and restore keep the rotation from reaching later drawing on the same
     * canvas.
     */
    public void draw(Canvas canvas, Paint paint, int rotationAngle, RectF area) {
        boolean bEnableSplit = Bar.flag;
        float centerX, centerY;

        setLeft(area.left + this.left);
        setTop(area.top + this.top);

        centerX = area.centerX();
        centerY = area.centerY();
        canvas.save();
        // rotationAngle counts quarter turns: 1 = 90, 2 = 180, 3 = 270 degrees
        if (rotationAngle == 1) {
            canvas.rotate(90.0F, centerX, centerY);
            if (!bEnableSplit) {
                drawBackground(canvas, paint);
                canvas.restore();
                return;
            }
        }

        if (rotationAngle == 2) {
            canvas.rotate(180.0F, centerX, centerY);
            if (!bEnableSplit) {
                drawBackground(canvas, paint);
                canvas.restore();
                return;
            }
        }

        if (rotationAngle == 3) {
            canvas.rotate(270.0F, centerX, centerY);
        }

        drawBackground(canvas, paint);
        canvas.restore();

    }

    public void setSource(OneDimensionalWriter source) {
        this.source = source;
    }

    public void setBackgroundColor(AndroidColor color) {
        this.backgroundColor = color;
    }

    public void setTextFont(AndroidFont font) {
        this.textFont = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Takes the current size as the target. It then rebuilds the metrics and pads the recomputed
     * box out to that size, so computeBounds must already have set a size.
     */
    public void layoutWith(boolean autosize, int x) {
        int nTargetWidth = getWidth();
        int nTargetHeight = getHeight();
        if (this.cells.bodyGrid == null || this.cells.bodyGrid.length == 0) {
            this.shrinkLayout(autosize, x, nTargetWidth, nTargetHeight);
            if (!Bar.flag) {
                return;
            }
        }
        this.expandLayout(autosize, x, nTargetWidth, nTargetHeight);
    }

    /**
     * Each option is passed through the source, which may override it. A source must be attached
     * first, because it is dereferenced without a check.
     */
    public void setOptions(boolean reversed, int horizontalAlign, int verticalAlign, boolean visible) {
        this.reversed = this.source.resolveReversed(reversed);
        this.horizontalAlign = this.source.resolveHorizontalAlign(horizontalAlign);
        this.verticalAlign = this.source.resolveVerticalAlign(verticalAlign);
        this.visible = this.source.resolveVisible(visible);
    }

    /**
     * Fills textBlock.items with the body rows, followed by any footer rows. Body rows are linked
     * to the header cells and footer rows to the footer cells. When visible is false, or there are
     * no body rows, the existing items are kept.
     */
    public void setBars(int[] bodyBits, int[] footerBits) {
        TextRow[] footerRows = null;
        boolean bVisible = Bar.flag;
        if (this.visible) {
            TextRow[] bodyRows = source.buildTextRows(bodyBits, this.reversed);
            footerRows = source.buildTextRowsSized(footerBits, this.reversed, 1);
            if (bodyRows != null && bodyRows.length > 0) {
                int i;
                if (footerRows != null && footerRows.length > 0) {

                    textBlock.items = new TextRow[bodyRows.length + footerRows.length];

                    for (i = 0; i < bodyRows.length; ++i) {
                        textBlock.items[i] = bodyRows[i];
                        textBlock.items[i].children = this.cells.headerItems;
                        if (bVisible) {
                            break;
                        }
                    }

                    for (i = bodyRows.length; i < textBlock.items.length; ++i) {
                        textBlock.items[i] = footerRows[i - bodyRows.length];
                        textBlock.items[i].children = cells.footerItems;
                        if (bVisible) {
                            break;
                        }
                    }

                    if (!bVisible) {
                        return;
                    }
                }

                textBlock.items = new TextRow[bodyRows.length];

                for (i = 0; i < textBlock.items.length; ++i) {
                    textBlock.items[i] = bodyRows[i];
                    textBlock.items[i].children = cells.headerItems;
                    if (bVisible) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Copies the module sizes and the source metrics into the cell layout, and the fonts into the
     * text block. The cast truncates: a row height value of 0.5 with moduleWidth 3 gives a row
     * height of 1. A non-positive value falls back to moduleHeight.
     */
    public void applyMetrics() {
        this.cells.setScale(this.moduleWidth);
        float nRowHeightValue = this.source.getRowHeightValue();
        if (nRowHeightValue > 0.0F) {
            this.cells.setRowHeight((int) (nRowHeightValue * this.moduleWidth));
            if (Bar.flag) {
                this.cells.setRowHeight(this.moduleHeight);
            }
        } else {
            this.cells.setRowHeight(this.moduleHeight);
        }

        this.cells.setDarkColor(this.source.getDarkColor());
        this.cells.setSizeFactor(this.source.getSizeFactor());
        this.cells.setSpacingRatio(this.source.getSpacingRatio());
        // Minimum bar height is the source's minimum scale times moduleHeight, truncated; for
        // example 0.5 × 80 = 40.
        this.cells.setMinHeight((int) (this.source.getMinScale() * this.moduleHeight));
        this.cells.setGap(this.gap);
        this.textBlock.primaryFont = this.font;
        this.textBlock.secondaryFont = this.smallFont;
    }

    public void setForegroundColor(AndroidColor color) {
        this.foregroundColor = color;
    }

    /**
     * Sets the border thickness from verticalAlign: 1 borders all four sides, 2 borders only left
     * and right, and anything else sets no border. Padding comes from horizontalAlign: 1 pads all
     * sides with the inner padding, 2 pads only top and bottom, and anything else clears it. Each
     * border side is 10 modules wide, e.g. moduleWidth 2 gives 20.
     */
    public void layoutBorders(boolean bSimple, int rows, int columns, boolean bDoubleRow) {
        boolean bEnableSplit = Bar.flag;
        int nHBorderSize = this.moduleWidth * 10;
        int nVBorderSize = this.moduleWidth * 10;
        switch (this.verticalAlign) {
            case 1:
                this.borders.left = nHBorderSize;
                this.borders.right = nHBorderSize;
                this.borders.top = nVBorderSize;
                this.borders.bottom = nVBorderSize;
                if (!bEnableSplit) {
                    break;
                }
            case 2:
                this.borders.left = nHBorderSize;
                this.borders.right = nHBorderSize;
                this.borders.top = 0;
                this.borders.bottom = 0;
                if (!bEnableSplit) {
                    break;
                }
            default:
                this.borders.left = 0;
                this.borders.right = 0;
                this.borders.top = 0;
                this.borders.bottom = 0;
        }

        switch (this.horizontalAlign) {
            case 1:
                this.padding.left = this.paddingInnerX;
                this.padding.right = this.paddingInnerX;
                this.padding.top = this.paddingInnerY;
                this.padding.bottom = this.paddingInnerY;
                if (!bEnableSplit){
                    return;
                }
                break;
            case 2:
                this.padding.left = 0;
                this.padding.right = 0;
                this.padding.top = this.paddingInnerY;
                this.padding.bottom = this.paddingInnerY;
                if (!bEnableSplit){
                    return;
                }
        }

        this.padding.left = 0;
        this.padding.right = 0;
        this.padding.top = 0;
        this.padding.bottom = 0;
    }

    /**
     * Measures from the inside out. The cells are laid out at origin (0, 0), the border box is the
     * cells plus the border sides, and the padding box is the borders plus the padding sides. The
     * element takes the padding box size. Example: cells 200 wide, borders 10, padding 3 each side
     * gives 226.
     */
    public void computeBounds() {
        boolean bSplitEnabled = Bar.flag;
        this.updateLayout(0, 0);
        this.cells.layout();
        this.textBlock.measure();
        this.borders.setWidth(this.borders.left + this.cells.getWidth() + this.borders.right);
        this.borders.setHeight(this.borders.top + this.cells.getHeight() + this.borders.bottom);
        this.padding.setWidth(this.padding.left + this.borders.getWidth() + this.padding.right);
        this.padding.setHeight(this.padding.top + this.borders.getHeight() + this.padding.bottom);
        this.textBlock.computeBounds();
        this.setWidth(this.padding.getWidth());
        this.setHeight(this.padding.getHeight());

        // text reaching above the top edge pushes the whole layout down
        if (this.textBlock.bounds != null && this.textBlock.bounds.top < 0.0F) {
            // Text whose bounds top is -7 shifts every box down by 7 and adds 7 to the height, so
            // the text stays inside the element.
            int nOffset = (int) (0.0F - this.textBlock.bounds.top);
            this.updateLayout(0, nOffset);
            this.cells.layout();
            this.textBlock.computeBounds();
            this.setHeight(nOffset + this.padding.getHeight());
        }

        int nHeight;
        if (this.textBlock != null && visible) {
            if (this.textBlock.items != null) {
                // Only the first text row sets this minimum height, and items must then hold at
                // least one row.
                nHeight = this.textBlock.items[0].getTop() + this.textBlock.items[0].getHeight();
            } else {
                nHeight = 0;
            }

            if (this.getHeight() < nHeight) {
                this.setHeight(nHeight);
            }
            if (OneDimensionalWriter.counter != 0) {
                Bar.flag = !bSplitEnabled;
            }
        }
    }

    public void setTextColor(AndroidColor color) {
        this.textColor = color;
    }

    public OneDimensionalWriter getSource() {
        return this.source;
    }

    /**
     * Zero, negative and 1 all become 1, so shouldDrawText then always returns true.
     */
    public void setBlinkPeriod(int blinkPeriod) {
        this.blinkPeriod = blinkPeriod < 2 ? 1 : blinkPeriod;
    }

    public void setBlinkOffset(int blinkOffset) {
        this.blinkOffset = blinkOffset;
    }
    static {
        // Builds the font name by XORing each character of the literal with a key. The key is
        // chosen by position modulo 5, so the keys repeat every five characters. The result is
        // interned before being stored in the static field used by the constructor.
        char[] temp = "".toCharArray();
        int l = temp.length;
        int tmpp = 0;
        while (tmpp < l) {
            int index;
            switch (tmpp % 5) {
                case 0:
                    index = 0x3e;
                    break;
                case 1:
                    index = 0x20;
                    break;
                case 2:
                    index = 0x5f;
                    break;
                case 3:
                    index = 0x5e;
                    break;
                default:
                    index = 0x73;
                    break;
            }
            temp[tmpp] = (char) ((temp[tmpp] ^ index));
            tmpp += 1;
        }
        fontName = new String(temp).intern();

    }

}
