package com.wellario.location;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * An invisible overlay that tells its touch listener of every touch on the map. The listener's
 * answer is the overlay's: false lets the map go on handling the touch.
 */
public class GestureMapOverlay extends Overlay {
	private final MapView mMapView;
	private View.OnTouchListener mOnTouchListener;

	public GestureMapOverlay(Context context, MapView mapView) {
		mMapView = mapView;
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		mOnTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return mOnTouchListener != null && mOnTouchListener.onTouch(mMapView, event);
	}
}
