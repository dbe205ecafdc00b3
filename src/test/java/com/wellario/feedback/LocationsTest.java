package com.wellario.feedback;

import static org.junit.Assert.assertEquals;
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
	public void locationsFromAUrlListInKilometresAndAllShowOnTheMap() throws Exception {
		final byte[] xml = ("<document><location><name>North</name><latitude>47.7</latitude><longitude>-122.3</longitude>"
				+ "</location><location><name>South</name><latitude>47.5</latitude><longitude>-122.5</longitude>"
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
			assertEquals(2, list.getListAdapter().getCount());
			assertEquals("South", row(list, 1, R.id.location_name));
			assertEquals("17.0 km", row(list, 1, R.id.location_distance));

			list.findViewById(R.id.show_on_map_button).performClick();
			MapView map = openMap(list);
			assertEquals(new GeoPoint(47600000, -122400000), map.getMapCenter());
		} finally {
			server.stop(0);
		}
	}
}
