// Stand-in for the barcode maker's font class (not available here): a typeface name, style and
// size put on a Paint; only the members the barcode library calls.
package com.onbarcode.barcode.android;

import android.graphics.Paint;
import android.graphics.Typeface;

public class AndroidFont {
	private final String name;
	private final int style;
	private final int size;

	public AndroidFont(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public void updatePaint(Paint paint) {
		paint.setTypeface(Typeface.create(name, style));
		paint.setTextSize(size);
	}
}
