/*
 * Stand-in for the Google Analytics tracker: a tracked view is only logged.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void trackView(String appScreen) {
		Log.i("Tracker", "view: " + appScreen);
	}
}
