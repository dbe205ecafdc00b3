// Stand-in for the barcode maker's colour class (not available here): holds one ARGB colour and
// puts it on a Paint; only the members the barcode library calls.
package com.onbarcode.barcode.android;

import android.graphics.Paint;

public class AndroidColor {
	public static final AndroidColor black = new AndroidColor(0xFF000000);
	public static final AndroidColor white = new AndroidColor(0xFFFFFFFF);
	public static final AndroidColor red = new AndroidColor(0xFFFF0000);

	private final int argb;

	public AndroidColor(int argb) {
		this.argb = argb;
	}

	public void updatePaint(Paint paint) {
		paint.setColor(argb);
	}

	@Override
	public String toString() {
		return String.format("#%08X", argb);
	}
}
