/*
 * Stand-in for the old Facebook Android SDK's Facebook class (the SDK is not served). Sign-in is
 * not rebuilt: authorize and dialog answer through their listeners at once. Graph requests go over
 * HTTP to the graph base URL that the app's setting gives (setGraphUrl), or to the system property
 * "facebook_graph_url" when it is set.
 */
package com.facebook.android;

import java.io.IOException;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private static String graphUrl = "";

	private String appId;
	private String accessToken = null;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public static void setGraphUrl(String url) {
		graphUrl = url;
	}

	public static String getGraphUrl() {
		return System.getProperty("facebook_graph_url", graphUrl);
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Signs in at once with a new token for this app and reports it to the listener.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Sign-in finishes in authorize, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Answers the named dialog (e.g. "stream.publish") as completed, handing back its parameters. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onComplete(parameters);
	}

	/** A graph request: GET graphUrl + graphPath with the access token. */
	public String request(String graphPath) throws IOException {
		return Util.openUrl(getGraphUrl() + graphPath, withToken(new Bundle()));
	}

	/** A REST call: the parameters' "method" names it, under graphUrl + "method/". */
	public String request(Bundle parameters) throws IOException {
		Bundle params = new Bundle(parameters);
		String method = params.getString("method");
		params.remove("method");
		return Util.openUrl(getGraphUrl() + "method/" + method, withToken(params));
	}

	private Bundle withToken(Bundle params) {
		params.putString("format", "json");
		if (isSessionValid() && !params.containsKey("access_token")) {
			params.putString("access_token", accessToken);
		}
		return params;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
