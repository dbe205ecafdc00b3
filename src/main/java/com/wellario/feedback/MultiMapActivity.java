package com.wellario.feedback;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellario.location.GenericItemizedMapOverlay;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCMapActivity;

import java.util.List;

/**
 * Shows the locations of the "locationsList" extra as markers; one location is shown at street
 * level, several so that all of them fit.
 */
public class MultiMapActivity extends SCMapActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_map);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);

		GenericItemizedMapOverlay<OverlayItem> overlay = new GenericItemizedMapOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.map_marker));
		List<LocationModel> locations = getIntent().getParcelableArrayListExtra("locationsList");
		if (locations == null || locations.isEmpty())
			return;
		for (LocationModel location : locations) {
			GeoPoint point = new GeoPoint((int) (location.latitude * 1E6), (int) (location.longitude * 1E6));
			overlay.addOverlayItem(new OverlayItem(point, location.locationName, location.locationDescription));
		}
		mMapView.getOverlays().add(overlay);

		MapController controller = mMapView.getController();
		controller.animateTo(overlay.getCenter());
		if (locations.size() == 1)
			controller.setZoom(16);
		else // twice the span, so a quarter of the map is left on each side for the markers and the zoom buttons
			controller.zoomToSpan(overlay.getLatSpanE6() * 2, overlay.getLonSpanE6() * 2);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
