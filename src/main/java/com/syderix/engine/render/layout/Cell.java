package com.syderix.engine.render.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One laid-out bar or space: BlockLayout sizes and colours it from its bar.
 */
public class Cell extends ColoredElement {
	public Bar info;

	public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
		color.updatePaint(paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new RectF(getX() + offsetX, getY() + offsetY, getX() + offsetX + getWidth(), getY() + offsetY + getHeight()), paint);
	}
}
