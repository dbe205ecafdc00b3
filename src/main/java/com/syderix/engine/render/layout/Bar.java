package com.syderix.engine.render.layout;

/**
 * One element of a symbol as a writer encodes it: type 0 is a dark bar and 1 a light space, scale
 * its width in modules; alignment and heightFactor shorten it (0 is full height, 2 centred, 4 at
 * the bottom, anything else at the top).
 */
public class Bar {
	public static boolean flag;
	public static boolean singleIteration;

	private int type;
	private float scale = 1.0F;
	private int alignment;
	private float heightFactor = 1.0F;
	private boolean separated;

	public void setColor(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.scale = width;
	}

	public void setEdge(boolean edge) {
		this.separated = edge;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setHeightFactor(float heightFactor) {
		this.heightFactor = heightFactor;
	}

	public int getType() {
		return type;
	}

	public float getScale() {
		return scale;
	}

	public int getAlignment() {
		return alignment;
	}

	public float getHeightFactor() {
		return heightFactor;
	}

	/** A one-row symbol has no spacing between rows. */
	public float getExtraSpacing() {
		return 0.0F;
	}

	public boolean isSeparated() {
		return separated;
	}
}
