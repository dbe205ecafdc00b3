/*
 * Robolectric tests for the fan page screen against a local GraphServer serving files from
 * stubs/fbgraph/data, reached through the facebook_graph_url system property. open installs a
 * one-page app configuration, optionally saves a session first, and builds the activity. waitFor
 * then idles the main looper until the screen settles. The checks follow the multi button's text
 * and visibility, the comment list rows and the paths the server logged. They cover login,
 * posting, refresh, failed and empty replies, and a recreated activity.
 */
package com.wellario.modules.fbfanpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.MyAppConfig;
import com.wellario.seattleclouds.Page;
import com.wellario.seattleclouds.R;

import fbgraph.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookFunPageActivityTest {

	private GraphServer server;
	private ActivityController<FacebookFunPageActivity> controller;
	private FacebookFunPageActivity activity;

	/**
	 * Port 0 picks a free port; the URL property is set before any page opens.
	 */
	@Before
	public void setUp() throws Exception {
		server = new GraphServer(new File("stubs/fbgraph/data"));
		server.start(0);
		System.setProperty("facebook_graph_url", "http://127.0.0.1:" + server.getPort() + "/");
		// needUpdate is static and outlives each activity, so every test sets it to true first
		// rather than inherit an earlier test's value.
		Field needUpdate = FacebookFunPageActivity.class.getDeclaredField("needUpdate");
		needUpdate.setAccessible(true);
		needUpdate.set(null, true);
	}

	@After
	public void tearDown() {
		// Null when a test failed before open; otherwise takes the activity through pause, stop
		// and destroy.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Cleared so the property does not point later tests at a stopped server.
		System.clearProperty("facebook_graph_url");
		server.stop();
	}

	/** Opens the page as the app does: a "fbfanpage" page of the app's configuration. */
	private void open(String pageId, boolean session) throws Exception {
		// Saving a token before the activity is built makes it start with a session.
		if (session) {
			Facebook fb = new Facebook("key");
			fb.setAccessToken("token");
			SessionStore.save(fb, RuntimeEnvironment.getApplication());
		}
		// A fresh configuration holding only fan.html, a fbfanpage page whose fbpageid is the id
		// the screen requests from the server.
		App.appConfig = new MyAppConfig();
		Page page = new Page("fan.html", "fbfanpage");
		page.setProperty("fbpageid", pageId);
		App.appConfig.getPages().put("fan.html", page);
		Intent intent = App.getPageIntent(App.getResourceUrl("fan.html"), RuntimeEnvironment.getApplication(), false);
		controller = Robolectric.buildActivity(FacebookFunPageActivity.class, intent).setup();
		activity = controller.get();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of idling and 25 ms sleeps, about 5 s, stopping early once the
		// condition holds; the final assert turns a timeout into a test failure.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.call());
	}

	private Button button() {
		return (Button) activity.findViewById(R.id.facebook_fun_page_multi_button);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.facebook_fun_page_comments_list_view);
	}

	private String row(int index, int id) {
		return ((TextView) list().getChildAt(index).findViewById(id)).getText().toString();
	}

	/**
	 * True once the button is shown with the given text and at least one row is laid out.
	 */
	private boolean loaded(final String buttonText) {
		return button().getVisibility() == View.VISIBLE && button().getText().toString().equals(buttonText)
				&& list().getChildCount() > 0;
	}

	private static boolean hasPicture(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	@Test
	public void withoutSessionShowsPageAndLogsIn() throws Exception {
		open("100", false);
		final TextView name = (TextView) activity.findViewById(R.id.facebook_fun_page_status_text);
		final ImageView picture = (ImageView) activity.findViewById(R.id.facebook_fun_page_profile_image);
		waitFor(() -> name.getText().toString().equals("Harbor Bakery") && hasPicture(picture) && loaded("Login"));
		assertEquals(1, list().getChildCount());
		assertEquals("Please login to view content.", row(0, R.id.description));
		// Without a session the feed is never requested.
		assertFalse(server.log.contains("/100/feed"));

		// Login against the stub server leads to the fan view and fetches /me.
		button().performClick();
		waitFor(() -> loaded("Post Comment") && row(0, R.id.title).equals("Harbor Bakery"));
		assertTrue(server.log.contains("/me"));
	}

	@Test
	public void fanSeesPostsWithMessageAndPostingRefreshes() throws Exception {
		open("100", true);
		waitFor(() -> loaded("Post Comment") && list().getChildCount() == 2);
		assertEquals("Harbor Bakery", row(0, R.id.title));
		assertEquals("Fresh rye bread today!", row(0, R.id.description));
		assertEquals("2012-05-02T08:15:00+0000", row(0, R.id.label));
		assertEquals("Ana Ruiz", row(1, R.id.title));
		// The second post shows no arrow, and a tap on it opens nothing.
		assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.ffp_arrow_right).getVisibility());
		waitFor(() -> hasPicture((ImageView) list().getChildAt(1).findViewById(R.id.image)));

		// Only requests logged after this index count for the posting check.
		int requests = server.log.size();
		button().performClick();
		// The progress indicator shows at once, before the refresh completes.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressIndicator).getVisibility());
		waitFor(() -> loaded("Post Comment"));
		assertTrue(server.log.subList(requests, server.log.size()).contains("/100/feed"));
	}

	@Test
	public void nonFanWithEmptyFeedIsOfferedTheBecomeFanScreen() throws Exception {
		open("101", true);
		// Page 101 has an empty feed and a non-fan user, so the button offers becoming a fan and
		// the single row says there is no content.
		waitFor(() -> loaded("Becom a Fan"));
		assertEquals("No content.", row(0, R.id.description));

		button().performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookBecomeFan.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8091/101/wall", next.getStringExtra("pageurl"));
		FacebookBecomeFan fan = Robolectric.buildActivity(FacebookBecomeFan.class, next).setup().get();
		// The web view is the first child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) fan.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8091/101/wall", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linkedPostOpensAndRefreshReloadsAll() throws Exception {
		open("100", true);
		waitFor(() -> loaded("Post Comment") && list().getChildCount() == 2);

		final int before = server.log.size();
		// Refresh repeats the user, page and feed requests, at least four new log entries.
		shadowOf(activity).clickMenuItem(R.id.facebook_fan_page_menu_refresh);
		waitFor(() -> loaded("Post Comment") && server.log.size() >= before + 4);
		List<String> again = new ArrayList<String>(server.log.subList(before, server.log.size()));
		assertTrue(again.contains("/me") && again.contains("/100") && again.contains("/100/feed"));

		// The row without a link opens nothing; the first row opens the post's page.
		list().performItemClick(list().getChildAt(1), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list().performItemClick(list().getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals("http://127.0.0.1:8091/100/posts/1", next.getStringExtra("pageurl"));

		// coming back from the post skips the user lookup
		final int back = server.log.size();
		// Pause, then resume, as when the post screen closes; at least two requests follow, none
		// of them for /me.
		controller.pause().resume();
		waitFor(() -> loaded("Post Comment") && server.log.size() >= back + 2);
		assertFalse(server.log.subList(back, server.log.size()).contains("/me"));
	}

	@Test
	public void failedRequestsStillReleaseTheButton() throws Exception {
		// With the server stopped every request fails, yet the button comes back and the progress
		// indicator goes away.
		server.stop();
		open("100", true);
		waitFor(() -> button().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progressIndicator).getVisibility());
	}

	@Test
	public void errorRepliesStillReleaseTheButton() throws Exception {
		server.stop();
		// An empty data directory gives a running server with nothing to serve; it gets a new
		// port, so the property is set again.
		server = new GraphServer(Files.createTempDirectory("graph").toFile());
		server.start(0);
		System.setProperty("facebook_graph_url", "http://127.0.0.1:" + server.getPort() + "/");
		open("100", true);
		waitFor(() -> button().getVisibility() == View.VISIBLE);
		// The list then shows the no-content row.
		assertEquals("No content.", row(0, R.id.description));
	}

	@Test
	public void aRecreatedPageHearsALoginOnce() throws Exception {
		open("100", false);
		// Recreate destroys the first instance and builds a second; one login error must give
		// exactly one toast, so only one instance still reacts to session events.
		controller.recreate();
		SessionEvents.onLoginError("Action Canceled");
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
