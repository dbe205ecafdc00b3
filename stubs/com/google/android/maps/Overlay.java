/*
 * Stand-in for the Google Maps library's Overlay: something the map view draws over itself and
 * offers its touches to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True when the overlay took the touch, so the map neither pans nor offers it further. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
