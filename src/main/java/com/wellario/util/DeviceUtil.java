package com.wellario.util;

import android.os.Build;

public class DeviceUtil {

	/**
	 * True on an Amazon Kindle Fire, whose help pages differ.
	 */
	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
				&& Build.MODEL.startsWith("Kindle Fire");
	}
}
