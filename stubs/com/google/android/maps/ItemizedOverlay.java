/*
 * Stand-in for the Google Maps library's ItemizedOverlay: a list of items that it draws as markers
 * (the marker's bounds placed on each item's point).
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Bounds the marker so that its bottom center lies on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through createItem. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	/** The center of the box around the items. */
	public GeoPoint getCenter() {
		return new GeoPoint((bound(true, true) + bound(true, false)) / 2, (bound(false, true) + bound(false, false)) / 2);
	}

	public int getLatSpanE6() {
		return bound(true, true) - bound(true, false);
	}

	public int getLonSpanE6() {
		return bound(false, true) - bound(false, false);
	}

	private int bound(boolean latitude, boolean max) {
		int result = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		for (Item item : mItems) {
			int value = latitude ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
			result = max ? Math.max(result, value) : Math.min(result, value);
		}
		return mItems.isEmpty() ? 0 : result;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : mItems) {
			Point point = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(point.x, point.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
