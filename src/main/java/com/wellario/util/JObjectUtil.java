package com.wellario.util;

import com.wellario.seattleclouds.App;

public class JObjectUtil {

	/**
	 * Drops what the previous app left cached, so that the next started app loads its own.
	 */
	public static void clean() {
		App.appConfig = null;
		App.sessionUserLogin = null;
		App.sessionUserPassword = null;
	}
}
