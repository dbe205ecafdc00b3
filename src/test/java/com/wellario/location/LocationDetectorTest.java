package com.wellario.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.MyAppConfig;
import com.wellario.seattleclouds.Page;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends LocationDetectorActivity> controller;

	@After
	public void stopTimer() {
		controller.pause();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private LocationDetectorActivity start(Intent intent) {
		controller = Robolectric.buildActivity(LocationDetectorActivity.class, intent).setup();
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void firstFixShowsMyLocationInThePageFormatWithItsAddress() throws Exception {
		Page page = new Page("where.html", "locationdetector");
		page.setProperty("coordinateFormatType", "2");
		App.appConfig = new MyAppConfig();
		App.appConfig.getPages().put("where.html", page);
		final LocationDetectorActivity a = start(App.getPageIntent("where.html", app, false));
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "400 Broad St");
		address.setAddressLine(1, "Seattle");
		shadowOf((Geocoder) ReflectionHelpers.getField(a, "mGeoCoder")).setFromLocation(Arrays.asList(address));

		fix(47.6205063, -122.3492774);
		waitFor(() -> text(a, R.id.latitudeTextView).equals("47:37:13.82")
				&& text(a, R.id.addressTextField).equals("400 Broad St, Seattle"));
		assertEquals("-122:20:57.39", text(a, R.id.longitudeTextView));
		assertEquals(new GeoPoint(47620506, -122349277), a.mMapView.getMapCenter());
		assertEquals(16, a.mMapView.getZoomLevel());
	}

	@Test
	public void aTouchedMapStaysAndShowsItsCoordinatesWithoutAnAddress() throws Exception {
		final LocationDetectorActivity a = start(new Intent(app, LocationDetectorActivity.class));
		long t = SystemClock.uptimeMillis();
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 60, 0));
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 60, 0));
		final GeoPoint touched = a.mMapView.getMapCenter();
		assertNotEquals(new GeoPoint(0, 0), touched);

		fix(47.6205063, -122.3492774);
		final String coordinates = String.format(Locale.US, "%.6f, %.6f", touched.getLatitudeE6() / 1E6,
				touched.getLongitudeE6() / 1E6);
		waitFor(() -> text(a, R.id.addressTextField).equals(coordinates));
		assertEquals(touched, a.mMapView.getMapCenter());
	}

	@Test
	@Config(shadows = SearchGeocoder.class)
	public void searchMovesToThePlaceOrSaysItIsNotFound() throws Exception {
		Address needle = new Address(Locale.US);
		needle.setLatitude(47.6205063);
		needle.setLongitude(-122.3492774);
		SearchGeocoder.addresses = Arrays.asList(needle);
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, LocationDetectorActivity.class)
				.putExtra(SearchManager.QUERY, "Space Needle");
		final LocationDetectorActivity a = start(search);
		waitFor(() -> text(a, R.id.latitudeTextView).equals("47.620506"));
		assertEquals("-122.349277", text(a, R.id.longitudeTextView));
		assertEquals("Space Needle", text(a, R.id.addressTextField));
		assertEquals(new GeoPoint(47620506, -122349277), a.mMapView.getMapCenter());

		SearchGeocoder.addresses = Collections.emptyList();
		controller.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "Atlantis"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Location not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void coordinatesArePaddedToTheirFormatsDigits() {
		LocationDetectorActivity a = start(new Intent(app, LocationDetectorActivity.class));
		assertEquals("10.500000", a.formatCoordinate(10.5, LocationDetectorActivity.COORDINATE_FORMAT_DEGREES));
		assertEquals("10:30.00000", a.formatCoordinate(10.5, LocationDetectorActivity.COORDINATE_FORMAT_MINUTES));
		assertEquals("-10:30:0.00", a.formatCoordinate(-10.5, LocationDetectorActivity.COORDINATE_FORMAT_SECONDS));
	}

	private LocationPickerActivity startPicker() {
		Intent pick = new Intent(LocationPickerActivity.ACTION_PICK_LOCATION)
				.putExtra(LocationPickerActivity.LATITUDE, 47.5).putExtra(LocationPickerActivity.LONGITUDE, -122.25);
		ResolveInfo picker = app.getPackageManager().resolveActivity(pick, 0);
		pick.setClassName(app, picker.activityInfo.name);
		controller = Robolectric.buildActivity(LocationPickerActivity.class, pick).setup();
		return (LocationPickerActivity) controller.get();
	}

	@Test
	public void pickerShowsTheGivenPointAndReturnsTheCenterWithTheAddress() throws Exception {
		final LocationPickerActivity a = startPicker();
		assertEquals("47.500000", text(a, R.id.latitudeTextView));
		waitFor(() -> text(a, R.id.addressTextField).equals("47.500000, -122.250000"));

		a.findViewById(R.id.done_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("47.500000, -122.250000", result.getStringExtra(LocationPickerActivity.ADDRESS));
		assertEquals(47.5, result.getDoubleExtra(LocationPickerActivity.LATITUDE, 0), 0);
		assertEquals(-122.25, result.getDoubleExtra(LocationPickerActivity.LONGITUDE, 0), 0);
	}

	@Test
	public void pickerCancelReturnsCanceled() {
		LocationPickerActivity a = startPicker();
		a.findViewById(R.id.cancel_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
