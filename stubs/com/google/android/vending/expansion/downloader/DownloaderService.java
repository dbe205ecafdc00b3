/*
 * Stand-in for the store's expansion-file download service (not served). The store's licence
 * check can't be had here, so it always refuses and nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DownloaderService extends IntentService {

	public static final String EXTRA_NOTIFICATION_CLIENT = "notificationClient";

	public DownloaderService() {
		super("DownloaderService");
	}

	/** The app's licence key, as the store gives it. */
	public abstract String getPublicKey();

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!isLicensed(getPublicKey())) {
			Log.w("DownloaderService", "Licence check refused: expansion files are not downloaded");
		}
	}

	private boolean isLicensed(String publicKey) {
		return false;
	}
}
