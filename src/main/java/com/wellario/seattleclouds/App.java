/*
 * Holds process-wide static state: server names come from resources, and login fields come from
 * the APP_PREFS preferences in onCreate and go back through saveLoginInfo and saveRuntimeState.
 * appConfig is filled by AppStarterActivity, and getPageIntent looks a URL's page up in it to
 * choose the screen, falling back to the HTML screen. The asset helpers read under app/ through
 * the instance set in onCreate, so they only work once the application has been created.
 */
package com.wellario.seattleclouds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.wellario.modules.fbfanpage.FacebookFunPageActivity;
import com.wellario.feedback.FeedbackActivity;
import com.wellario.location.LocationDetectorActivity;
import com.wellario.modules.notes.NotesListActivity;
import com.wellario.modules.cameracover.CameraCoverActivity;
import com.wellario.modules.memogame.SCMemoGame;
import com.wellario.modules.puzzle.SCPuzzleGame;
import com.wellario.modules.slideshow.SlideShowActivity;
import com.wellario.seattleclouds.mosaic.ImgMetadata;

/**
 * The application: app-wide state (server, login, the running app's configuration), the bundled
 * app's resources and the intents that open its pages.
 */
public class App extends Application {

	private static final String TAG = "App";
	/**
	 * onCreate, saveLoginInfo and saveRuntimeState must use the same keys in this file for values
	 * to survive a restart.
	 */
	private static final String PREFS_NAME = "APP_PREFS";
	/** Folder of the bundled app's resources in the assets. */
	private static final String RESOURCES_FOLDER = "app/";

	/**
	 * Assigned in onCreate; getResourceStreamWithExceptions, getScaledDrawableResource and
	 * getAppExternalStoragePath dereference it.
	 */
	private static App instance;

	public static String serverHostName;
	public static String secureServerHostName;
	public static String publisherId;
	/**
	 * Null until AppStarterActivity loads config.xml, and stays null if that load fails;
	 * getPageIntent then sends every URL to the HTML screen.
	 */
	public static MyAppConfig appConfig;

	/**
	 * Changes to these fields stay in memory until saveLoginInfo writes them.
	 */
	public static String username = "";
	public static String password = "";
	/**
	 * Stored only by saveRuntimeState, not by saveLoginInfo.
	 */
	public static String appId = "";
	public static boolean isAuthenticated = false;
	public static boolean allowLoginAs = false;
	public static String adminUserName = "";

	/**
	 * Only sessionUserLogin is tested: any non-null value counts as an open session in
	 * checkSessionAndGetRedirectURLForPage.
	 */
	public static String sessionUserLogin;
	public static String sessionUserPassword;

	/**
	 * Set by AppStarterActivity from the app tag's sync attribute.
	 */
	public static boolean syncEnabled = false;
	/**
	 * Sent as the fb_id extra when a fbfanpage page is opened.
	 */
	public static String fbApiKey = "";

	public static AudioPlayer soundEffectsPlayer = new AudioPlayer();
	public static AudioPlayer backgroundMediaPlayer = new AudioPlayer();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that the static helpers work for anything that runs later in start-up.
		instance = this;

		serverHostName = getString(R.string.server_host_name);
		secureServerHostName = getString(R.string.secure_server_host_name);
		publisherId = getString(R.string.publisher_id);

		// Keys not stored yet fall back to the defaults given, so a first run starts with empty
		// strings and logged out.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		isAuthenticated = prefs.getBoolean("isAuthenticated", false);
		allowLoginAs = prefs.getBoolean("allowLoginAs", false);
		adminUserName = prefs.getString("adminUserName", "");
		appId = prefs.getString("appId", "");
	}

	public void saveLoginInfo() {
		// commit() writes at once and waits for the write, so the stored values are in place when
		// this returns.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putString("username", username)
				.putString("password", password)
				.putBoolean("isAuthenticated", isAuthenticated)
				.putBoolean("allowLoginAs", allowLoginAs)
				.putString("adminUserName", adminUserName)
				.commit();
	}

	public void saveRuntimeState() {
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putString("appId", appId)
				.commit();
	}

	/**
	 * Opens the page by its type: module pages open their module's activity, every other page
	 * opens the HTML page screen with the page's url.
	 */
	public static Intent getPageIntent(String pageUrl, Context context, boolean newTask) {
		String pageId = Uri.parse(pageUrl).getLastPathSegment();
		// With no config, no id, or no page under that id, the type becomes empty and the URL goes
		// to the HTML screen.
		Page page = appConfig == null || pageId == null ? null : appConfig.getPages().get(pageId);
		String type = page == null ? "" : page.getPagetype();

		Intent intent;
		// Every branch but the last runs only with a non-null page, because a null page yields the
		// empty type.
		if (type.equals("fbfanpage")) {
			intent = new Intent(context, FacebookFunPageActivity.class);
			intent.putExtra("fb_id", fbApiKey);
			intent.putExtra("fbpageid", page.getProperty("fbpageid"));
		} else if (type.equals("locationdetector")) {
			intent = new Intent(context, LocationDetectorActivity.class);
			String format = page.getProperty(LocationDetectorActivity.COORDINATE_FORMAT_TYPE);
			if (format != null) {
				// The property must be a whole number, or parseInt throws NumberFormatException to
				// the caller.
				intent.putExtra(LocationDetectorActivity.COORDINATE_FORMAT_TYPE, Integer.parseInt(format));
			}
		} else if (type.equals("locations")) {
			intent = new Intent(context, FeedbackActivity.class);
			intent.putExtra(FeedbackActivity.PAGE_ID, page.getId());
			intent.putExtra(FeedbackActivity.SOURCE_XML, page.getSourcexml());
			intent.putExtra(FeedbackActivity.DISTANCE_IN_MILES, page.getProperty(FeedbackActivity.DISTANCE_IN_MILES));
		} else if (type.equals("notes")) {
			intent = new Intent(context, NotesListActivity.class);
			intent.putExtra("storeId", page.getProperty("storeId"));
		} else if (type.equals("memogame")) {
			intent = new Intent(context, SCMemoGame.class);
			// For example a resources value of "a.png, b.png" arrives as the list [a.png, b.png].
			intent.putStringArrayListExtra("resources", getListProperty(page, "resources"));
		} else if (type.equals("puzzle")) {
			intent = new Intent(context, SCPuzzleGame.class);
			intent.putExtra("imageName", page.getProperty("imageName"));
		} else if (type.equals("slideshow")) {
			intent = new Intent(context, SlideShowActivity.class);
			ArrayList<ImgMetadata> images = new ArrayList<ImgMetadata>();
			// Each name is wrapped in ImgMetadata so the list can travel as Parcelable extras.
			for (String name : getListProperty(page, "images")) {
				images.add(new ImgMetadata(name));
			}
			intent.putParcelableArrayListExtra(SlideShowActivity.FGALLERY_IMAGES_IDENTIFIER, images);
		} else if (type.equals("cameracover")) {
			intent = new Intent(context, CameraCoverActivity.class);
			intent.putStringArrayListExtra(CameraCoverActivity.EXTRA_CAMERA_COVERS_ARRAY, getListProperty(page, "covers"));
			intent.putExtra("EMAIL_TO_SEND", page.getProperty("email"));
			intent.putExtra("PAGE_ID_IDENTIFIER", page.getId());
		} else {
			// Unknown types and the empty type both end here.
			intent = getHtmlPageIntent(pageUrl, context);
		}

		if (newTask) {
			// Starting an activity from a context that is not an activity needs this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** A page property holding a comma-separated list of names; empty when the page has none. */
	private static ArrayList<String> getListProperty(Page page, String name) {
		ArrayList<String> list = new ArrayList<String>();
		String value = page.getProperty(name);
		if (value != null) {
			// split keeps inner empty items but drops trailing ones, so "a,,b" gives a, empty, b,
			// "a,b," gives a, b, and an empty value gives one empty item.
			for (String item : value.split(",")) {
				list.add(item.trim());
			}
		}
		return list;
	}

	public static boolean isExternalStorageWritable() {
		// A card mounted read-only reports a different state and so gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's own folder on the external storage. */
	public static String getAppExternalStoragePath() {
		// The storage root, a slash and the package name; the folder is not created here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + instance.getPackageName();
	}

	public static Intent getHtmlPageIntent(String url, Context context) {
		Intent intent = new Intent(context, HTMLPageActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	public static String getResourceUrl(String name) {
		return "file:///android_asset/" + RESOURCES_FOLDER + name;
	}

	public static Drawable getScaledDrawableResource(String name) {
		// A null name or an asset that can't be opened gives null.
		InputStream stream = name == null ? null : getResourceStream(name);
		if (stream == null) {
			return null;
		}
		// The stream is closed whatever the result; data that can't be decoded gives a null bitmap
		// and so a null drawable.
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		closeQuietly(stream);
		// Passing the Resources sets the drawable's density to the screen's.
		return bitmap == null ? null : new BitmapDrawable(instance.getResources(), bitmap);
	}

	/**
	 * For a login page: while a user's session is open, the URL of the page that the login page
	 * leads to (its "redirect" property); otherwise null, so the login page itself shows.
	 */
	public static String checkSessionAndGetRedirectURLForPage(Page page) {
		// The redirect property is a bundled resource name and is turned into an asset URL.
		String redirect = page.getProperty("redirect");
		if (sessionUserLogin == null || redirect == null) {
			return null;
		}
		return getResourceUrl(redirect);
	}

	public static InputStream getResourceStream(String name) {
		try {
			// Failures are logged as a warning and become null, so callers need to check for null.
			return getResourceStreamWithExceptions(name);
		} catch (IOException e) {
			Log.w(TAG, "getResourceStream: " + name + ": " + e);
			return null;
		}
	}

	public static InputStream getResourceStreamWithExceptions(String name) throws IOException {
		// A null name becomes an IOException so that both entry points share one failure path.
		if (name == null) {
			throw new IOException("No resource name");
		}
		// The caller owns the returned stream and must close it; a missing asset throws an
		// IOException.
		return instance.getAssets().open(RESOURCES_FOLDER + name);
	}

	private static void closeQuietly(InputStream stream) {
		try {
			// A failure to close is ignored because the data has already been read.
			stream.close();
		} catch (IOException e) {
		}
	}
}
