/*
 * Stand-in for the Google Maps library's MapController: moves and zooms its MapView (at once,
 * without animation).
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int zoom = mMapView.getZoomLevel();
		return setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mMapView.getZoomLevel();
		return setZoom(zoom - 1) != zoom;
	}

	/** Takes the closest zoom level at which the spans fit in the view (once it has its size). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
			mMapView.zoomToSpanWhenSized(latSpanE6, lonSpanE6);
			return;
		}
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (latSpanE6 * MapView.pixelsPerE6(zoom) > mMapView.getHeight()
				|| lonSpanE6 * MapView.pixelsPerE6(zoom) > mMapView.getWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
