package com.wellario.util;

import android.content.Context;
import android.os.Build;

import com.wellario.seattleclouds.R;

public class DeviceUtil {

	/**
	 * True on an Amazon Kindle Fire, whose help pages differ.
	 */
	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
				&& Build.MODEL.startsWith("Kindle Fire");
	}

	/**
	 * True when the Google Maps library is on the device; else false, after an alert when asked.
	 */
	public static boolean isGoogleMapsAvailable(Context context, boolean showAlert) {
		try {
			Class.forName("com.google.android.maps.MapView");
			return true;
		} catch (ClassNotFoundException e) {
			if (showAlert) {
				DialogUtil.showAlert(context, null, context.getString(R.string.google_maps_not_available));
			}
			return false;
		}
	}
}
