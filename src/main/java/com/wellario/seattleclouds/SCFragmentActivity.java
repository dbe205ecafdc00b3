/*
 * The FragmentActivity counterpart of SCActivity: each lifecycle callback calls the platform first
 * and then the shared SCActivityHelper, so fragment-based screens are logged like the others.
 * Subclasses that override these callbacks must call super to keep the forwarding.
 */
package com.wellario.seattleclouds;

import android.content.res.Configuration;
import android.os.Bundle;

import android.support.v4.app.FragmentActivity;

public class SCFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper is told only after super has restored the fragments.
		SCActivityHelper.getInstance().onActivityCreated(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		SCActivityHelper.getInstance().onActivityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SCActivityHelper.getInstance().onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SCActivityHelper.getInstance().onActivityPaused(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		SCActivityHelper.getInstance().onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SCActivityHelper.getInstance().onActivityDestroyed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// outState already holds the saved fragment state when the helper gets it.
		SCActivityHelper.getInstance().onActivitySaveInstanceState(this, outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		SCActivityHelper.getInstance().onActivityConfigurationChanged(this, newConfig);
	}

}
