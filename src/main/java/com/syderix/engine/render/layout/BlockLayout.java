/*
 * Lays out and paints a block of cells in three groups: a header row, a footer run and a grid of
 * body rows. layout walks the groups in that order. It places each cell through layoutItem with a
 * running horizontal offset and a running vertical offset, then stores the total size on the
 * element itself. layoutItem takes each cell's color, width, height and position from the cell's
 * info and from shared settings such as scale, rowHeight, minHeight, gap and spacingRatio. draw
 * only passes the caller's offsets to each cell, so the cells are painted wherever layout last
 * placed them.
 */
package com.syderix.engine.render.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.onbarcode.barcode.android.AndroidColor;

class BlockLayout extends ColoredElement {
    /**
     * Printed to standard output by layout when it meets a null header or footer cell, which is
     * then skipped.
     */
    private static final String errorMessage;
    /**
     * Body rows, laid out below the header. Rows may differ in length, but layout reads each row's
     * first cell for its vertical step, so every row needs at least one cell.
     */
    public Cell[][] bodyGrid;
    /**
     * Cells placed after the header on the same line, sized against minHeight and shifted down so
     * their bottoms meet the bottom of the row.
     */
    public Cell[] footerItems;
    /**
     * Cells placed first, left to right from x 0, each sized against the full rowHeight.
     */
    public Cell[] headerItems;
    private AndroidColor darkColor;
    private float hScale;
    private AndroidColor lightColor;
    /**
     * Horizontal space added once before the footer starts; setGap keeps it positive.
     */
    private int gap;
    /**
     * Height of the area footer cells are sized and aligned in; 64 by default.
     */
    private int minHeight;
    /**
     * Height of header and body rows, and the default vertical step between body rows; 80 by
     * default.
     */
    private int rowHeight;
    /**
     * Base width unit. A cell whose info scale is 1.0 gets exactly this width, and separator
     * spacing is derived from it through scaleValue.
     */
    private int scale;
    private float sizeFactor;
    /**
     * When set, a cell whose info scale is not 1.0 gets sizeFactor times scale instead of its own
     * scale times scale.
     */
    private boolean scaleByFactor;
    /**
     * Multiplier scaleValue applies to separator spacing.
     */
    private float spacingRatio;
    private float vScale;
    private float wScale;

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
                        key = 44;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 24;
                        break;
                    case 3:
                        key = 123;
                        break;
                    default:
                        key = 118;
                }

                chars[index] = (char)(key ^ ch);
                ++index;
            } while(length > index);
        }

        errorMessage = (new String(chars)).intern();
    }

    /**
     * Defaults to one-unit cells, 80-high rows, a 64-high footer area, black dark cells and white
     * light cells.
     */
    public BlockLayout() {
        this.headerItems = null;
        this.footerItems = null;
        this.bodyGrid = null;
        this.scale = 1;
        this.scaleByFactor = false;
        this.sizeFactor = 2.0F;
        this.rowHeight = 80;
        this.minHeight = 64;
        this.hScale = 1.0F;
        this.vScale = 1.0F;
        this.wScale = 1.0F;
        this.spacingRatio = 1.0F;
        this.gap = 1;
        this.darkColor = AndroidColor.black;
        this.lightColor = AndroidColor.white;
    }

    /**
     * Gives one cell its color, size and position. offsetX and offsetY are relative to this
     * element's own x and y, and useRowHeight picks rowHeight over minHeight as the area to fit
     * in.
     */
    private void layoutItem(Cell cell, int offsetX, int offsetY, boolean useRowHeight) {
        boolean singleIteration = Bar.singleIteration;
        // Type 0 cells take the dark color; every other type takes the light color.
        if (cell.info.getType() == 0) {
            cell.color = this.darkColor;
            if (singleIteration) {
                cell.color = this.lightColor;
            }
        } else {
            cell.color = this.lightColor;
        }

        widthDone: {
            // A cell at info scale 1.0 takes scale unchanged. Example: scale 2 with info scale 3.0
            // gives width 6, or 4 when scaleByFactor is set with sizeFactor 2.0.
            if (cell.info.getScale() == 1.0F) {
                cell.setWidth(this.scale);
                if (!singleIteration) {
                    break widthDone;
                }
            }

            if (this.scaleByFactor) {
                cell.setWidth((int)(this.sizeFactor * this.scale));
                if (singleIteration) {
                    cell.setWidth((int)(cell.info.getScale() * this.scale));
                }
            } else {
                cell.setWidth((int)(cell.info.getScale() * this.scale));
            }
        }

        cell.setX(this.getX() + offsetX);
        float areaHeight;
        // areaHeight is the vertical room the cell is fitted and aligned in: rowHeight for header
        // and body cells, minHeight for footer cells.
        if (useRowHeight) {
            areaHeight = this.rowHeight;
        } else {
            areaHeight = this.minHeight;
        }

        heightDone: {
            // Alignment 0 fills the whole area. Alignment 4 rounds heightFactor times the area to
            // the nearest integer, and any other value truncates it, so factor 0.56 of 80 gives 45
            // at alignment 4 and 44 otherwise.
            if (cell.info.getAlignment() != 0) {
                if (cell.info.getAlignment() != 4) {
                    cell.setHeight((int)(cell.info.getHeightFactor() * areaHeight));
                    if (!singleIteration) {
                        break heightDone;
                    }
                }

                cell.setHeight((int)(cell.info.getHeightFactor() * areaHeight + 0.5D));
                if (singleIteration) {
                    cell.setHeight(useRowHeight ? this.rowHeight : this.minHeight);
                }
            } else {
                cell.setHeight(useRowHeight ? this.rowHeight : this.minHeight);
            }
        }

        // A positive extra spacing replaces the height with extraSpacing times the cell's width,
        // so 1.5 on a 4-wide cell gives height 6.
        if (cell.info.getExtraSpacing() > 0.0F) {
            cell.setHeight((int)(cell.info.getExtraSpacing() * cell.getWidth()));
        }

        cell.setY(this.getY());
        // Alignment 2 centers the cell in the area and alignment 4 puts it at the bottom; other
        // values keep it at the top. A 40-high cell in an 80 area moves down 20 when centered and
        // 40 at the bottom.
        switch(cell.info.getAlignment()) {
            case 2:
                cell.setY(cell.getY() + (int)((areaHeight - cell.getHeight()) / 2.0F));
                if (singleIteration) {
                    cell.setY((int)(areaHeight - cell.getHeight()) + cell.getY());
                }
                break;
            case 4:
                cell.setY((int)(areaHeight - cell.getHeight()) + cell.getY());
                break;
            default:
                break;
        }

        cell.setY(cell.getY() + offsetY);
        // Footer cells fit a shorter area, so they are pushed down by rowHeight minus minHeight
        // (16 with the defaults) so that they end at the same bottom edge as an 80-high row.
        if (!useRowHeight) {
            cell.setY(cell.getY() + (this.rowHeight - this.minHeight));
        }

    }

    /**
     * Paints header, footer and body cells in that order with the caller's offsets, skipping null
     * groups. Nothing is positioned here.
     */
    public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        boolean singleIteration = Bar.singleIteration;
        if (this.headerItems != null) {
            int index = 0;

            while(index < this.headerItems.length) {
                this.headerItems[index].draw(canvas, paint, offsetX, offsetY);
                ++index;
                if (singleIteration) {
                    break;
                }
            }
        }

        if (this.footerItems != null) {
            int index = 0;

            do {
                if (index >= this.footerItems.length) {
                    break;
                }

                this.footerItems[index].draw(canvas, paint, offsetX, offsetY);
                ++index;
            } while(!singleIteration);
        }

        if (this.bodyGrid != null) {
            int row = 0;

            while(row < this.bodyGrid.length) {
                int column = 0;

                while(column < this.bodyGrid[row].length) {
                    this.bodyGrid[row][column].draw(canvas, paint, offsetX, offsetY);
                    ++column;
                    if (singleIteration) {
                        break;
                    }
                }

                ++row;
                if (singleIteration) {
                    break;
                }
            }
        }

    }

    public AndroidColor getDarkColor() {
        return this.darkColor;
    }

    public float getHScale() {
        return this.hScale;
    }

    public AndroidColor getLightColor() {
        return this.lightColor;
    }

    public int getGap() {
        return this.gap;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getRowHeight() {
        return this.rowHeight;
    }

    public int getScale() {
        return this.scale;
    }

    public boolean getScaleByFactor() {
        return this.scaleByFactor;
    }

    public float getSizeFactor() {
        return this.sizeFactor;
    }

    public float getVScale() {
        return this.vScale;
    }

    public float getSpacingRatio() {
        return this.spacingRatio;
    }

    public float getWScale() {
        return this.wScale;
    }

    public void setDarkColor(AndroidColor darkColor) {
        this.darkColor = darkColor;
    }

    /**
     * Places every cell and sets this element's width and height; each path shown returns true.
     */
    public boolean layout() {
        boolean singleIteration = Bar.singleIteration;
        int height;
        int width;

        // Each header cell moves the running width forward by its own width. A separated cell that
        // is not the last also adds a scaleValue(scale) spacer, so with scale 2 and ratio 1.0,
        // three 2-wide separated cells end at 2+2+2+2+2 = 10.
        if (this.headerItems != null) {
            int index = 0;
            width = 0;

            while(index < this.headerItems.length) {
                headerItem: {
                    // A null cell prints errorMessage and is skipped, leaving the running width
                    // unchanged.
                    if (this.headerItems[index] == null) {
                        System.out.println(errorMessage);
                        if (!singleIteration) {
                            break headerItem;
                        }
                    }

                    this.layoutItem(this.headerItems[index], width, 0, true);
                    width += this.headerItems[index].getWidth();
                    if (this.headerItems[index].info.isSeparated() && index < this.headerItems.length - 1) {
                        width += this.scaleValue(this.scale);
                    }
                }

                ++index;
                if (singleIteration) {
                    break;
                }
            }

            // Body rows start one row below the header; with no header they start at y 0.
            height = this.rowHeight;
        } else {
            height = 0;
            width = 0;
        }

        if (this.footerItems != null) {
            // The footer starts gap past where the header ended. Unlike in the header, the last
            // separated footer cell also adds a spacer.
            width += this.gap;
            int index = 0;

            do {
                if (index >= this.footerItems.length) {
                    break;
                }

                footerItem: {
                    if (this.footerItems[index] == null) {
                        System.out.println(errorMessage);
                        if (!singleIteration) {
                            break footerItem;
                        }
                    }

                    this.layoutItem(this.footerItems[index], width, 0, false);
                    width += this.footerItems[index].getWidth();
                    if (this.footerItems[index].info.isSeparated()) {
                        width += this.scaleValue(this.scale);
                    }
                }

                ++index;
            } while(!singleIteration);
        }

        // The first body row continues from wherever the header or footer left the width; each
        // later row restarts at x 0.
        if (this.bodyGrid != null) {
            int row = 0;

            while(row < this.bodyGrid.length) {
                int column = 0;

                while(column < this.bodyGrid[row].length) {
                    this.layoutItem(this.bodyGrid[row][column], width, height, true);
                    width += this.bodyGrid[row][column].getWidth();
                    if (this.bodyGrid[row][column].info.isSeparated()) {
                        width += this.scaleValue(this.scale);
                    }

                    ++column;
                    if (singleIteration) {
                        break;
                    }
                }

                // Width is reset after every row except the last, so the element's final width is
                // the extent of the last row, not of the widest row.
                if (row < this.bodyGrid.length - 1) {
                    width = 0;
                }

                // The row's first cell sets the vertical step. Positive extra spacing steps by
                // extraSpacing times scale, so 0.5 with scale 4 steps by 2; otherwise the step is
                // rowHeight.
                if (this.bodyGrid[row][0].info.getExtraSpacing() > 0.0D) {
                    height = (int)(height + this.bodyGrid[row][0].info.getExtraSpacing() * this.scale);
                    if (singleIteration) {
                        height += this.rowHeight;
                    }
                } else {
                    height += this.rowHeight;
                }

                ++row;
                if (singleIteration) {
                    break;
                }
            }
        }

        // Height is the header row plus the sum of body steps. Footer cells add nothing because
        // they sit inside the header row's band.
        this.setWidth(width);
        this.setHeight(height);
        return true;
    }

    public void setLightColor(AndroidColor lightColor) {
        this.lightColor = lightColor;
    }

    /**
     * Zero or negative values are ignored and the previous gap stays.
     */
    public void setGap(int gap) {
        if (gap > 0) {
            this.gap = gap;
        }

    }

    public void setHScale(float hScale) {
        this.hScale = hScale;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setScaleByFactor(boolean scaleByFactor) {
        this.scaleByFactor = scaleByFactor;
    }

    public void setSizeFactor(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }

    public void setVScale(float vScale) {
        this.vScale = vScale;
    }

    /**
     * Scales a spacing by spacingRatio, truncating, and never returns less than 1. At ratio 0.5, 4
     * gives 2, 3 gives 1, and zero or negative input gives 1.
     */
    public int scaleValue(int value) {
        value = (int)(value * this.spacingRatio);
        if (value <= 1) {
            value = 1;
        }

        return value;
    }

    public void setSpacingRatio(float spacingRatio) {
        this.spacingRatio = spacingRatio;
    }

    public void setWScale(float wScale) {
        this.wScale = wScale;
    }
}
