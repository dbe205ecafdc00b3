/*
 * A lazily created singleton that the SC base activities call from their lifecycle callbacks. Six
 * of the callbacks write a verbose log line with the activity's class name, and the save-state and
 * configuration callbacks do nothing, so adding behaviour here changes every screen at once.
 */
package com.wellario.seattleclouds;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the lifecycle of the app's screens (SCActivity, SCListActivity, SCFragmentActivity,
 * SCMapActivity) and logs it.
 */
public class SCActivityHelper {

	private static final String TAG = "SCActivityHelper";
	private static SCActivityHelper instance;

	/**
	 * Synchronized so that two threads asking at the same moment still share one instance.
	 */
	public static synchronized SCActivityHelper getInstance() {
		if (instance == null) {
			instance = new SCActivityHelper();
		}
		return instance;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// getLocalClassName gives the class name without the package prefix, which keeps the log
		// lines short.
		Log.v(TAG, "created: " + activity.getLocalClassName());
	}

	public void onActivityStarted(Activity activity) {
		Log.v(TAG, "started: " + activity.getLocalClassName());
	}

	public void onActivityResumed(Activity activity) {
		Log.v(TAG, "resumed: " + activity.getLocalClassName());
	}

	public void onActivityPaused(Activity activity) {
		Log.v(TAG, "paused: " + activity.getLocalClassName());
	}

	public void onActivityStopped(Activity activity) {
		Log.v(TAG, "stopped: " + activity.getLocalClassName());
	}

	public void onActivityDestroyed(Activity activity) {
		Log.v(TAG, "destroyed: " + activity.getLocalClassName());
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
	}
}
