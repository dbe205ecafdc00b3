/*
 * Stand-in for the Google Maps library's MyLocationOverlay: takes the device's fixes from Android's
 * LocationManager (every enabled provider but the passive one), draws the last one as a dot and
 * runs the queued first-fix runnables when the first fix comes.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final MapView mMapView;
	private final LocationManager mLocationManager;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private volatile GeoPoint mMyLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : mLocationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	/** Runs the runnable now when there is a fix already (and returns true), else on the first fix. */
	public boolean runOnFirstFix(Runnable runnable) {
		synchronized (mFirstFixRunnables) {
			if (mMyLocation == null) {
				mFirstFixRunnables.add(runnable);
				return false;
			}
		}
		runnable.run();
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		List<Runnable> runnables;
		synchronized (mFirstFixRunnables) {
			mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			runnables = new ArrayList<Runnable>(mFirstFixRunnables);
			mFirstFixRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		mMapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint myLocation = mMyLocation;
		if (myLocation != null) {
			Point point = mapView.toPixels(myLocation);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2A6FDB);
			canvas.drawCircle(point.x, point.y, 10, paint);
		}
	}
}
