/*
 * Builds the app's main tab screen from the shared App.appConfig, one tab per configured tab
 * number, each tab opening a page intent. When the config is missing it shows a single empty tab
 * and relaunches AppStarterActivity once. If the config is still missing after that, it shows a
 * fatal alert. The static selectedTabIndex carries the current tab across a reload or sync into
 * the next instance. The public needsContentReload flag asks the activity to rebuild itself on its
 * next resume.
 */
package com.wellario.seattleclouds;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.wellario.util.DialogUtil;

public class MyAppTabActivity extends TabActivity {

	private static final String TAG = "MyAppTabActivity";

	/**
	 * Static so the chosen tab outlives this instance; loadContent applies it once and then resets
	 * it to 0.
	 */
	private static int selectedTabIndex = 0;

	public static boolean needsContentReload = false;

	private TabHost tabHost;

	/**
	 * With MAX_APP_REFRESH_RETRIES at 1, the first create without config relaunches the starter
	 * and the second shows the fatal alert; a create with config resets the count to 0.
	 */
	private static int appRefreshRetries = 0;
	private static final int MAX_APP_REFRESH_RETRIES = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Even when this calls finish(), onCreate carries on and sets up the empty tab.
		refreshAppIfNeeded();
		setContentView(R.layout.main);

		if (App.appConfig == null) {
			tabHost = this.getTabHost();

			TabHost.TabSpec emptySpec = tabHost
					.newTabSpec("empty")
					.setIndicator("", null)
					.setContent(new Intent(this, EmptyActivity.class));
			tabHost.addTab(emptySpec);
		} else {
			loadContent();
		}
	}

	public void loadContent() {

		try {

			MyAppConfig appConfig = App.appConfig;
			tabHost = getTabHost();

			// Tabs are numbered from 1, so a count of 3 yields tab1.html, tab2.html and tab3.html.
			for (int i = 1; i <= App.appConfig.getTabsNumber(); i++) {

				String pageId = "tab" + i + ".html";
				String pageUrl = pageId;

				Page page = appConfig.getPages().get(pageId);
				// For a login page with a redirect from the session check, the tab opens that URL,
				// and pageId becomes its last path segment for the fallback test below.
				if (page != null && page.getPagetype().equals("login")) {
					String redirectPageUrl = App
							.checkSessionAndGetRedirectURLForPage(page);
					if (redirectPageUrl != null) {
						pageId = Uri.parse(redirectPageUrl).getLastPathSegment();
						pageUrl = redirectPageUrl;
					}
				}

				Intent intent = App.getPageIntent(pageUrl, this, false);
				// Fall back to a plain HTML page when there is no dedicated page intent
				if (intent == null
						|| (intent.getExtras() != null
								&& intent.getExtras().getString("url") != null
								&& intent.getExtras().getString("url")
										.equals(pageId) && intent.getExtras()
								.getString("rawHTML") == null)) {
					// Chosen when there is no intent, or when its url extra equals pageId and it
					// carries no rawHTML.
					intent = App.getHtmlPageIntent(App.getResourceUrl(pageId), this);
				}

				intent.putExtra("isOnTab", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Drawable icon = App.getScaledDrawableResource(appConfig
						.getProps().get("tab" + i + "icon"));

				String tabTitle = appConfig.getProps().get(
						"tab" + i + "text");
				// A missing title becomes the localized tab string plus the number, for example
				// "Tab 2".
				if (tabTitle == null) {
					tabTitle = getString(R.string.tab) + " " + i;
				}

				// The tag stays the original tab page name even after a login redirect, and the
				// change listener reports this tag.
				TabHost.TabSpec spec = tabHost
						.newTabSpec("tab" + i + ".html")
						.setIndicator(tabTitle, icon)
						.setContent(intent);
				tabHost.addTab(spec);
			}

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabTag) {
					// A view is tracked only when a default tracker exists.
					if (GoogleAnalytics.getInstance(MyAppTabActivity.this)
							.getDefaultTracker() != null) {
						GoogleAnalytics.getInstance(MyAppTabActivity.this)
								.getDefaultTracker()
								.trackView(tabTag);
					}
				}
			});

			tabHost.setCurrentTab(selectedTabIndex);
			// Reset so a later plain launch starts on the first tab.
			selectedTabIndex = 0;
		} catch (Exception e) {
			// Any failure is logged, and tabs added before it stay in place.
			Log.e(TAG, "loadContent: " + e, e);
		}
	}

	public void reloadContent() {
		// The new instance's loadContent restores this saved tab.
		selectedTabIndex = tabHost.getCurrentTab();
		Intent intent = new Intent(this, MyAppTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void refreshAppIfNeeded() {
		if (App.appConfig == null) {
			if (appRefreshRetries < MAX_APP_REFRESH_RETRIES) {
				Log.v(TAG, "Refreshing the app...");

				Intent intent = new Intent(this, AppStarterActivity.class);
				intent.putExtra("startedInApp", true);
				startActivity(intent);

				finish();
			} else {
				DialogUtil
						.showAlert(
								this,
								"Fatal error",
								"App cannot be started. App configuration file failed to be processed",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								});
			}

			appRefreshRetries++;

		} else {
			appRefreshRetries = 0;
		}
	}

	private void syncContent() {
		Intent intent = new Intent(this, AppStarterActivity.class);
		intent.putExtra("startedInApp", true);
		startActivity(intent);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!App.syncEnabled) {
			return false;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_sync:
			// Saved before syncContent finishes this activity, so the relaunched tabs can reopen
			// it.
			selectedTabIndex = tabHost.getCurrentTab();
			syncContent();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {

		if (needsContentReload) {

			// Cleared first so the following resume does not trigger another reload.
			needsContentReload = false;

			reloadContent();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the app-wide players when the tab screen goes away.
		App.soundEffectsPlayer.stop();
		App.backgroundMediaPlayer.stop();
		super.onDestroy();
	}
}
