/*
 * Robolectric tests of the previewer's tab host, About page and My Apps login against a local
 * AppServer started before each test and stopped after it. App's static host names are pointed at
 * that server's HTTP and HTTPS ports, and App.isAuthenticated is reset, since these static fields
 * outlive a single test. Each test builds an activity and drives its views. Work that reaches the
 * server finishes on background threads, so the tests wait for it with waitFor, which idles the
 * main looper until callbacks posted from those threads have run.
 */
package com.wellario.seattleclouds.scapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.AppStarterActivity;
import com.wellario.seattleclouds.R;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewerTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// The users file is read relative to the working directory; the tests rely on it holding
		// demo/demo123 and admin/admin123, with admin flagged as an admin.
		server = new AppServer(new File("stubs/appserver/users.txt"));
		// Port 0 lets the system pick a free port, which getPort reads back for
		// App.serverHostName.
		server.start(0);
		server.startHttps(0, new File("stubs/appserver/appserver.p12"), "appserver");
		App.serverHostName = "127.0.0.1:" + server.getPort();
		App.secureServerHostName = "127.0.0.1:" + server.getHttpsPort();
		// Reset because App's fields are static and keep a previous test's login; logIn's wait
		// condition reads this flag.
		App.isAuthenticated = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background threads answer. */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 seconds; each round idles the main looper so
		// results posted from background threads are handled, and the assert below fails if the
		// condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String loadedUrl(Activity activity, int webViewId) {
		// Robolectric's WebView shadow records the last URL passed to loadUrl, so this is null
		// until the page has been chosen.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void previewerShowsMyAppsAndAboutTabs() {
		TabHost tabHost = Robolectric.buildActivity(SCAppTabActivity.class).setup().get().getTabHost();
		assertEquals("MyApps", shadowOf(shadowOf(tabHost).getSpecByTag("myAppsTab")).getIndicatorLabel());
		assertEquals(SCMyAppsActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("myAppsTab"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals("About", shadowOf(shadowOf(tabHost).getSpecByTag("aboutTab")).getIndicatorLabel());
	}

	@Test
	public void aboutShowsTheServersHelpPageOrTheBundledOne() throws Exception {
		final SCHomeActivity online = Robolectric.buildActivity(SCHomeActivity.class).setup().get();
		// The About URL is chosen only after the server has been tried, so the test waits for any
		// URL before checking which one.
		waitFor(() -> loadedUrl(online, R.id.aboutWebView) != null);
		assertEquals("http://" + App.serverHostName + "/devicehelpandroid.html", loadedUrl(online, R.id.aboutWebView));

		// With the server down, the second activity must fall back to the bundled asset page.
		server.stop();
		final SCHomeActivity offline = Robolectric.buildActivity(SCHomeActivity.class).setup().get();
		waitFor(() -> loadedUrl(offline, R.id.aboutWebView) != null);
		assertEquals("file:///android_asset/SC/About.html", loadedUrl(offline, R.id.aboutWebView));
		server.start(0);
	}

	private void logIn(final SCMyAppsActivity activity, String username, String password) throws Exception {
		((EditText) activity.findViewById(R.id.usernameTextEdit)).setText(username);
		EditText passwordEdit = (EditText) activity.findViewById(R.id.passwordTextEdit);
		passwordEdit.setText(password);
		passwordEdit.requestFocus();
		shadowOf(activity).setCurrentFocus(passwordEdit); // Robolectric keeps the focus its shadow is told
		// Counted before the click so that a toast from an earlier failed login cannot end the
		// wait; the wait ends on either success or a new toast, and callers assert which one
		// happened.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> App.isAuthenticated || ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void myAppsLogsInShowsTheUsersAppsAndStartsOne() throws Exception {
		SCMyAppsActivity activity = Robolectric.buildActivity(SCMyAppsActivity.class).setup().get();
		// A wrong password makes auth.ashx answer with the error text, which is shown as a toast
		// while the login form stays.
		logIn(activity, "demo", "wrong");
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.loginBtn) != null);

		logIn(activity, "demo", "demo123");
		assertTrue(App.isAuthenticated); // the server takes logins over HTTPS only
		assertTrue(loadedUrl(activity, R.id.myappsWebView).startsWith("https://" + App.secureServerHostName + "/myapps.aspx?username=demo&"));
		// The admin controls stay hidden because auth.ashx answers "OK" for demo and "OK:1" only
		// for admins.
		assertEquals(View.GONE, activity.findViewById(R.id.admin_container).getVisibility());

		WebView webView = (WebView) activity.findViewById(R.id.myappsWebView);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://demo/1002"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppStarterActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("startedInApp", false));
		assertEquals("1002", App.appId);
		assertEquals(null, App.appConfig);

		// the login and the chosen app are kept across starts
		App.username = App.appId = "";
		// Clearing the fields and running Application.onCreate again shows that the login and app
		// id are restored from storage, not merely left in memory.
		App.isAuthenticated = false;
		activity.getApplication().onCreate();
		assertTrue(App.isAuthenticated && App.username.equals("demo") && App.appId.equals("1002"));

		activity.findViewById(R.id.logoutBtn).performClick();
		assertTrue(!App.isAuthenticated && activity.findViewById(R.id.loginBtn) != null);
	}

	private void loginAs(SCMyAppsActivity activity, String username) {
		activity.findViewById(R.id.login_as_btn).performClick();
		// The login-as prompt is the latest AlertDialog, and its view is the EditText for the user
		// name.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(username);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper once instead of polling with waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adminLogsInAsAnotherUser() throws Exception {
		SCMyAppsActivity activity = Robolectric.buildActivity(SCMyAppsActivity.class).setup().get();
		logIn(activity, "admin", "admin123");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admin_container).getVisibility());

		// An empty name must leave the admin logged in as itself.
		loginAs(activity, "");
		assertEquals("admin", App.username);

		loginAs(activity, "demo");
		assertEquals("demo", App.username);
		// AppServer's myapps.aspx accepts an existing user with an empty password, so the admin
		// sees demo's apps.
		assertTrue(loadedUrl(activity, R.id.myappsWebView).contains("/myapps.aspx?username=demo&"));

		activity.findViewById(R.id.logoutBtn).performClick();
		// Logging out of a login-as returns to the admin instead of logging out fully.
		assertEquals("admin", App.username);
	}
}
