/*
 * Stand-in for the Google Analytics library (an analytics service is not rebuilt here): it
 * keeps one default tracker whose views are only logged.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private Tracker defaultTracker = new Tracker();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}
}
