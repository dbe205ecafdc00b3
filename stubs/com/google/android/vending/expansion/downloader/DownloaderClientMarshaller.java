/*
 * Stand-in for the store's expansion-file downloader library (not served): starts the app's
 * download service when the expansion file of the installed version is not on the device.
 */
package com.google.android.vending.expansion.downloader;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		String packageName = context.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		File main = new File(context.getObbDir(), "main." + info.versionCode + "." + packageName + ".obb");
		if (main.exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent service = new Intent(context, serviceClass);
		service.putExtra(DownloaderService.EXTRA_NOTIFICATION_CLIENT, notificationClient);
		context.startService(service);
		return DOWNLOAD_REQUIRED;
	}
}
