/*
 * Stand-in for the old Facebook Android SDK sample's SessionEvents (the SDK is not served): hands
 * login results on to the registered listeners.
 */
package com.facebook.android;

import java.util.ArrayList;

public class SessionEvents {

	private static ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();
	/**
	 * Unlike the SDK sample, which calls these listeners through onLogoutBegin and onLogoutFinish,
	 * this stub never calls its logout listeners.
	 */
	private static ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
