/*
 * Describes one rectangular layer of the barcode box: four side insets, a size and a color,
 * inherited from ColoredElement. BarcodeBlock uses one instance for its padding and one for its
 * borders. It sets the sides, multiplies them by the module scale with scale, and reads them when
 * laying out and painting nested rectangles. describe renders the current state as text, using a
 * label table built once when the class loads.
 */
package com.syderix.engine.render.layout;

import com.onbarcode.barcode.android.AndroidColor;

/**
 * Package-private, so it is reachable only from classes in the layout package, such as
 * BarcodeBlock.
 */
class Spacing extends ColoredElement {
    /**
     * Seven text fragments that describe places between the values it prints; the static block
     * fills it before any instance exists.
     */
    private static final String[] labels;
    /**
     * Side insets in pixels. They start at zero, so a new Spacing adds nothing around its contents
     * until a caller sets them.
     */
    public int left = 0;
    public int right = 0;
    public int top = 0;
    public int bottom = 0;

    /**
     * Starts black; BarcodeBlock.applyColors replaces the color before drawing.
     */
    public Spacing() {
        super(AndroidColor.black);
    }

    /**
     * Joins the labels with width, height, color, left, right, top and bottom in that order. The
     * label indices are not sequential (0, 1, 3, 2, 5, 4, 6), so each label sits before the value
     * shown. The color must be non-null, because toString is called on it.
     */
    protected String describe() {
        return labels[0] + this.getWidth() + labels[1] + this.getHeight() + labels[3] + this.color.toString() + labels[2] + this.left + labels[5] + this.right + labels[4] + this.top + labels[6] + this.bottom;
    }

    /**
     * Multiplies only the insets, not the width or height; the next computeBounds recomputes the
     * size from the new insets. Example: left 3 and top 3 scaled by (2, 1) become left 6 and top
     * 3. A scale of 1 leaves a side unchanged.
     */
    public void scale(int scaleX, int scaleY) {
        this.left *= scaleX;
        this.right *= scaleX;
        this.top *= scaleY;
        this.bottom *= scaleY;
    }
    static {
        // Each label is built the same way: every character of its literal is XORed with a key
        // chosen by position modulo 5 from the same five keys, and the result is interned.
        char[] tmp = "".toCharArray();
        int l=tmp.length;
        int i = 0;

        while (i < l) {
            switch (i % 5) {
                case 0:
                    int label0 =0x44;
                    tmp[i]=(char) (label0 ^ tmp[i]);
                    break;
                case 1:
                    label0 =0x55;
                    tmp[i]=(char) (label0 ^ tmp[i]);
                    break;
                case 2:
                    label0 =0x63;
                    tmp[i]=(char) (label0 ^ tmp[i]);
                    break;
                case 3:
                    label0 =0x68;
                    tmp[i]=(char) (label0 ^ tmp[i]);
                    break;
                default:
                    label0 =0x18;
                    tmp[i]=(char) (label0 ^ tmp[i]);
                    break;
            }
            i += 1;
        }


        // Index order here fixes which fragment describe places before each value, so the slots
        // must not be reordered without changing describe too.
        String[] values = new String[7];
        values[0] = (new String(tmp)).intern();

        // The index and buffer are reset before each label, so every entry restarts the key cycle
        // at its first character.
        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label1 =0x44;
                        tmp[i]=(char) (label1 ^ tmp[i]);
                        break;
                    case 1:
                        label1 =0x55;
                        tmp[i]=(char) (label1 ^ tmp[i]);
                        break;
                    case 2:
                        label1 =0x63;
                        tmp[i]=(char) (label1 ^ tmp[i]);
                        break;
                    case 3:
                        label1 =0x68;
                        tmp[i]=(char) (label1 ^ tmp[i]);
                        break;
                    default:
                        label1 =0x18;
                        tmp[i]=(char) (label1 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[1] = (new String(tmp)).intern();

        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label0 =0x44;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 1:
                        label0 =0x55;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 2:
                        label0 =0x63;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 3:
                        label0 =0x68;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    default:
                        label0 =0x18;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[2] = (new String(tmp)).intern();

        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label0 =0x44;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 1:
                        label0 =0x55;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 2:
                        label0 =0x63;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 3:
                        label0 =0x68;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    default:
                        label0 =0x18;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[3] = (new String(tmp)).intern();

        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label0 =0x44;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 1:
                        label0 =0x55;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 2:
                        label0 =0x63;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 3:
                        label0 =0x68;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    default:
                        label0 =0x18;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[4] = (new String(tmp)).intern();

        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label0 =0x44;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 1:
                        label0 =0x55;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 2:
                        label0 =0x63;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 3:
                        label0 =0x68;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    default:
                        label0 =0x18;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[5] = (new String(tmp)).intern();

        i = 0;
        tmp = "".toCharArray();
        l=tmp.length;

            while (i < l) {
                switch (i % 5) {
                    case 0:
                        int label0 =0x44;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 1:
                        label0 =0x55;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 2:
                        label0 =0x63;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    case 3:
                        label0 =0x68;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                    default:
                        label0 =0x18;
                        tmp[i]=(char) (label0 ^ tmp[i]);
                        break;
                }
                i += 1;
            }

        values[6] = (new String(tmp)).intern();
        // Published only after all seven entries are filled, so describe never sees a partly built
        // table.
        labels = values;

    }
}
