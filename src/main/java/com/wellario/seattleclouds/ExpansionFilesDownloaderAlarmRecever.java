/*
 * Alarm-triggered receiver that passes the broadcast to the expansion downloader library, which
 * starts ExpansionFilesDownloaderService only when a download is still needed.
 */
package com.wellario.seattleclouds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ExpansionFilesDownloaderAlarmRecever extends BroadcastReceiver {
	private static final String TAG = ExpansionFilesDownloaderAlarmRecever.class
			.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionFilesDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Error starting dowload service", e);
		}
	}

}
