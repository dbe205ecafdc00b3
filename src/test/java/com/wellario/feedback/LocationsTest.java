package com.wellario.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;
import com.wellario.location.LocationDetectorTest;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.MyAppConfig;
import com.wellario.seattleclouds.Page;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the page as the app does and returns the list that the parsed locations open. */
	private LocationsListActivity openList(String sourcexml, String inMiles) throws Exception {
		Page page = new Page("places.html", "locations");
		page.setProperty("sourcexml", sourcexml);
		page.setProperty("resultDistanceInMiles", inMiles);
		App.appConfig = new MyAppConfig();
		App.appConfig.getPages().put("places.html", page);
		final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				App.getPageIntent("places.html", app, false)).setup().get();
		LocationDetectorTest.waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);

		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(47.609421);
		me.setLongitude(-122.342451);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
		return Robolectric.buildActivity(LocationsListActivity.class,
				shadowOf(feedback).getNextStartedActivity()).setup().get();
	}

	private static String row(LocationsListActivity list, int position, int id) {
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static MapView openMap(Activity list) {
		Intent map = shadowOf(list).getNextStartedActivity();
		return (MapView) Robolectric.buildActivity(MultiMapActivity.class, map).setup().get().findViewById(R.id.mapView);
	}

	/**
	 * Each point's marker (its bottom center on the point) lies whole in the map and clear of its
	 * zoom buttons; the stand-in map's flat projection has 256 pixels for the world at zoom 0.
	 */
	private static void assertMarkersShowWhole(MapView map, GeoPoint... points) {
		double pixelsPerE6 = 256 * Math.pow(2, map.getZoomLevel()) / 360e6;
		Drawable marker = map.getResources().getDrawable(R.drawable.map_marker);
		View zoom = map.getChildAt(0);
		Rect buttons = new Rect(zoom.getLeft(), zoom.getTop(), zoom.getRight(), zoom.getBottom());
		for (GeoPoint point : points) {
			int x = (int) Math.round(map.getWidth() / 2 + (point.getLongitudeE6() - map.getMapCenter().getLongitudeE6()) * pixelsPerE6);
			int y = (int) Math.round(map.getHeight() / 2 - (point.getLatitudeE6() - map.getMapCenter().getLatitudeE6()) * pixelsPerE6);
			Rect drawn = new Rect(x - marker.getIntrinsicWidth() / 2, y - marker.getIntrinsicHeight(), x + marker.getIntrinsicWidth() / 2, y);
			assertTrue(drawn + " in " + map.getWidth() + "x" + map.getHeight(), new Rect(0, 0, map.getWidth(), map.getHeight()).contains(drawn));
			assertFalse(drawn + " under " + buttons, Rect.intersects(drawn, buttons));
		}
	}

	@Test
	public void bundledLocationsListWithMilesAndATappedOneOpensOnTheMap() throws Exception {
		LocationsListActivity list = openList("locations.xml", null);
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Space Needle", row(list, 1, R.id.location_name));
		assertEquals("0.8 mi", row(list, 1, R.id.location_distance));

		ListView listView = list.getListView();
		listView.performItemClick(listView, 1, 1);
		MapView map = openMap(list);
		assertEquals(new GeoPoint(47620506, -122349277), map.getMapCenter());
		assertEquals(16, map.getZoomLevel());
	}

	@Test
	public void locationsFromAUrlListInKilometresAndAllShowWholeOnTheMap() throws Exception {
		final byte[] xml = ("<document><name>Paris</name><location><name>Louvre</name><latitude>48.8606</latitude><longitude>2.3376</longitude>"
				+ "</location><location><name>Notre-Dame</name><latitude>48.8530</latitude><longitude>2.3499</longitude>"
				+ "</location><location><name>Sacré-Cœur</name><latitude>48.8867</latitude><longitude>2.3431</longitude>"
				+ "</location></document>").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, xml.length);
			OutputStream out = exchange.getResponseBody();
			out.write(xml);
			out.close();
		});
		server.start();
		try {
			LocationsListActivity list = openList("http://127.0.0.1:" + server.getAddress().getPort() + "/places.xml", "false");
			assertEquals(3, list.getListAdapter().getCount());
			assertEquals("Notre-Dame", row(list, 1, R.id.location_name));
			assertEquals("8065.4 km", row(list, 1, R.id.location_distance));

			list.findViewById(R.id.show_on_map_button).performClick();
			MapView map = openMap(list);
			assertEquals(new GeoPoint(48869850, 2343750), map.getMapCenter());
			assertMarkersShowWhole(map, new GeoPoint(48860600, 2337600), new GeoPoint(48853000, 2349900), new GeoPoint(48886700, 2343100));
		} finally {
			server.stop(0);
		}
	}
}
