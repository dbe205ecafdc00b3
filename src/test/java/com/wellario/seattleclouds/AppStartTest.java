/*
 * Starts the app the way its launcher does and checks the tab screen built from configuration, the
 * home page links that open module activities with page properties as extras, the sync menu, the
 * handling of a missing configuration, and session redirects and RSS caching in MyAppConfig. Tests
 * that read or clear the static App.appConfig call startApp first.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the app as its launcher does and returns the tab screen it opens. */
	private MyAppTabActivity startApp() {
		// The starter activity forwards to the tab screen and finishes itself, both asserted
		// before the tab screen is built.
		AppStarterActivity starter = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
		Intent next = shadowOf(starter).getNextStartedActivity();
		assertEquals(MyAppTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(starter.isFinishing());
		return Robolectric.buildActivity(MyAppTabActivity.class, next).setup().get();
	}

	/**
	 * Selects the tab first, because only the current tab's spec can be read.
	 */
	private ShadowTabHost.ShadowTabSpec tab(TabHost tabHost, int index) {
		tabHost.setCurrentTab(index);
		return shadowOf(shadowOf(tabHost).getCurrentTabSpec());
	}

	@Test
	public void appStartsWithOneTabPerConfiguredTab() {
		TabHost tabHost = startApp().getTabHost();

		assertEquals("Home", tab(tabHost, 0).getIndicatorLabel());
		assertNotNull(tab(tabHost, 0).getIndicatorIcon());
		assertEquals("News", tab(tabHost, 1).getIndicatorLabel());
		assertEquals("Tab 3", tab(tabHost, 2).getIndicatorLabel());
		assertNull(tab(tabHost, 2).getIndicatorIcon());

		Intent page = tab(tabHost, 1).getContentAsIntent();
		// Intents for tab pages carry isOnTab as true.
		assertTrue(page.getBooleanExtra("isOnTab", false));
		HTMLPageActivity shown = Robolectric.buildActivity(HTMLPageActivity.class, page).setup().get();
		// The page's WebView is the first child of the content view.
		WebView webView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/app/tab2.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void moduleLinksOfTheHomePageOpenTheirModulesAndPlainPagesLoadInPlace() throws Exception {
		Intent home = tab(startApp().getTabHost(), 0).getContentAsIntent();
		HTMLPageActivity shown = Robolectric.buildActivity(HTMLPageActivity.class, home).setup().get();
		WebView webView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		String html = new String(shown.getAssets().open("app/tab1.html").readAllBytes(), StandardCharsets.UTF_8);
		// each link, tapped as the web view hands it to its client
		Map<String, Intent> opened = new LinkedHashMap<String, Intent>();
		// Each href value in the home page, in document order; the LinkedHashMap keeps that order
		// for the screens string.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (link.find()) {
			String url = App.getResourceUrl(link.group(1));
			// A true return means the app handles the link itself; the assertion, labelled with
			// the URL, ties that to an activity having been started.
			boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
			// Reading the next started activity consumes it, so each link sees only its own intent
			// or null.
			opened.put(link.group(1), shadowOf(shown).getNextStartedActivity());
			assertEquals(url, handled, opened.get(link.group(1)) != null);
		}
		StringBuilder screens = new StringBuilder();
		for (Intent next : opened.values()) {
			// Links that start nothing load in the web view and are shown as "in place".
			screens.append(next == null ? "in place" : next.getComponent().getShortClassName()).append('|');
		}
		assertEquals("com.wellario.modules.memogame.SCMemoGame|com.wellario.modules.puzzle.SCPuzzleGame|"
				+ "com.wellario.modules.slideshow.SlideShowActivity|com.wellario.modules.cameracover.CameraCoverActivity|"
				+ "com.wellario.modules.notes.NotesListActivity|com.wellario.location.LocationDetectorActivity|"
				+ "com.wellario.feedback.FeedbackActivity|com.wellario.modules.fbfanpage.FacebookFunPageActivity|in place|", screens.toString());
		// with the pages' properties
		assertEquals(4, opened.get("memogame.html").getStringArrayListExtra("resources").size());
		assertEquals("5", opened.get("notes.html").getStringExtra("storeId"));
		assertEquals(2, opened.get("locationdetector.html").getIntExtra("coordinateFormatType", -1));
		assertEquals("locations.xml", opened.get("locations.html").getStringExtra("sourcexml"));
		assertEquals("100", opened.get("fanpage.html").getStringExtra("fbpageid"));
	}

	@Test
	public void syncMenuRestartsTheAppOnlyWhenSyncIsEnabled() {
		MyAppTabActivity activity = startApp();
		assertTrue(App.syncEnabled);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_item_sync));

		// Sync starts the starter again with startedInApp set and finishes the tab screen.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_sync));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppStarterActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("startedInApp", false));
		assertTrue(activity.isFinishing());

		App.syncEnabled = false;
		// With sync disabled, menu creation returns false, so no options menu is shown.
		assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void configurationThatFailsTwiceShowsTheFatalError() {
		startApp();
		App.appConfig = null;

		// With no configuration, the first tab screen sends the app back to the starter to load it
		// again.
		MyAppTabActivity first = Robolectric.buildActivity(MyAppTabActivity.class).setup().get();
		assertEquals(AppStarterActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// A second tab screen still without configuration shows the "Fatal error" alert, and its
		// OK button finishes the activity.
		MyAppTabActivity second = Robolectric.buildActivity(MyAppTabActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fatal error", shadowOf(alert).getTitle());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void pagesAndRssCacheAsTheAppUsesThem() throws Exception {
		startApp();
		MyAppConfig config = App.appConfig;

		config.getPages().put("login.html", new Page("login.html", "login"));
		config.getPages().get("login.html").setProperty("redirect", "members.html");
		// With no logged-in user there is no redirect.
		assertNull(App.checkSessionAndGetRedirectURLForPage(config.getPages().get("login.html")));
		App.sessionUserLogin = "member";
		// With a logged-in user the redirect property resolves to the page's asset URL.
		assertEquals("file:///android_asset/app/members.html",
				App.checkSessionAndGetRedirectURLForPage(config.getPages().get("login.html")));
		// The static login is reset so later tests start logged out.
		App.sessionUserLogin = null;

		assertNull(config.getRssJsonForPage("rss.html"));
		config.setRssJsonForPage("rss.html", new JSONObject("{\"items\":[]}"));
		// A second store for the same page replaces the first, so the items count is 1.
		config.setRssJsonForPage("rss.html", new JSONObject("{\"items\":[1]}"));
		assertEquals(1, config.getRssJsonForPage("rss.html").getJSONArray("items").length());
		assertNull(config.getRssJsonForPage("other.html"));
	}
}
