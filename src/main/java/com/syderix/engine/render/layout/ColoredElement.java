/*
 * Holds a coloured rectangle's position and size as whole pixels. The x/y and left/top accessors
 * read and write the same two fields, so setting either pair moves the element, and the float
 * setters truncate.
 */
package com.syderix.engine.render.layout;

import com.onbarcode.barcode.android.AndroidColor;

/**
 * A rectangle with a colour; getLeft/getTop are the same position as getX/getY.
 */
public class ColoredElement {
	public AndroidColor color;
	private int x;
	private int y;
	private int width;
	private int height;

	public ColoredElement() {
	}

	public ColoredElement(AndroidColor color) {
		this.color = color;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getLeft() {
		return x;
	}

	public int getTop() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The cast truncates toward zero: 12.9 is stored as 12 and -0.5 as 0.
	 */
	public void setX(float x) {
		this.x = (int) x;
	}

	public void setY(float y) {
		this.y = (int) y;
	}

	public void setLeft(float left) {
		this.x = (int) left;
	}

	public void setTop(float top) {
		this.y = (int) top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
