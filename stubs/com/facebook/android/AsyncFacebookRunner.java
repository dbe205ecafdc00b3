/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (the SDK is not served): runs
 * Facebook's graph and REST requests on a background thread and reports to a RequestListener.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.os.Bundle;

/**
 * Each request starts a new thread that runs the session's matching request and passes the
 * response, or the I/O failure, to the listener with null state.
 */
public class AsyncFacebookRunner {

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final RequestListener listener) {
		run(graphPath, null, listener);
	}

	public void request(final Bundle parameters, final RequestListener listener) {
		run(null, parameters, listener);
	}

	private void run(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = graphPath != null ? fb.request(graphPath) : fb.request(parameters);
					listener.onComplete(response, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
