/*
 * Stand-in for the Google Maps library's MapView. No map renderer: no tiles are fetched or drawn.
 * It keeps the map's center and zoom level, draws its overlays on a plain background (a flat
 * projection, 256 pixels for the whole world at zoom 0), offers touches to its overlays, topmost
 * first, pans the map on a drag that none of them takes, and shows zoom buttons when asked.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

public class MapView extends android.view.ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private volatile GeoPoint mCenter = new GeoPoint(0, 0);
	private volatile int mZoom = MIN_ZOOM;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private ZoomControls mZoomControls;
	private int[] mSpanToZoomTo;
	private float mLastX;
	private float mLastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE9E5DC);
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomIn();
				}
			});
			mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomOut();
				}
			});
			addView(mZoomControls);
		} else if (!on && mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
	}

	/** May be called from any thread. */
	void setCenter(GeoPoint point) {
		int latitudeE6 = Math.max(-90000000, Math.min(90000000, point.getLatitudeE6()));
		mCenter = new GeoPoint(latitudeE6, point.getLongitudeE6());
		postInvalidate();
	}

	int setZoom(int zoomLevel) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		postInvalidate();
		return mZoom;
	}

	static double pixelsPerE6(int zoom) {
		return 256 * Math.pow(2, zoom) / 360e6;
	}

	/** Where the point lies in this view's pixels. */
	Point toPixels(GeoPoint point) {
		// Both axes scale linearly here, unlike the Maps library's Mercator projection; at zoom 1
		// the scale is 256·2/360e6 pixels per unit, so 1E6 units (one degree) of either coordinate
		// sit about 1.42 pixels from the center.
		double scale = pixelsPerE6(mZoom);
		GeoPoint center = mCenter;
		return new Point((int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale),
				(int) Math.round(getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	void zoomToSpanWhenSized(int latSpanE6, int lonSpanE6) {
		mSpanToZoomTo = new int[] { latSpanE6, lonSpanE6 };
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mSpanToZoomTo != null && w > 0 && h > 0) {
			mController.zoomToSpan(mSpanToZoomTo[0], mSpanToZoomTo[1]);
			mSpanToZoomTo = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mZoomControls != null) {
			int w = mZoomControls.getMeasuredWidth();
			int h = mZoomControls.getMeasuredHeight();
			mZoomControls.layout(r - l - w, b - t - h, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each overlay is drawn once here, with shadow false, where the Maps library calls draw
		// twice per overlay, first with shadow true.
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			double scale = pixelsPerE6(mZoom);
			GeoPoint center = mCenter;
			setCenter(new GeoPoint((int) (center.getLatitudeE6() + (event.getY() - mLastY) / scale),
					(int) (center.getLongitudeE6() - (event.getX() - mLastX) / scale)));
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
