package com.wellario.util.asyncrequester;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Sends a request on a background thread and answers its listener on the UI thread.
 */
public class Requester {

	private static final String TAG = "Requester";
	private static final int TIMEOUT_MILLIS = 15000;

	public static void sendRequest(final HttpGet request, final ResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
						.setSocketTimeout(TIMEOUT_MILLIS).build();
				// plain HTTP only: the platform's own org.apache.http.conn.ssl classes hide the SSL factory
				CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
						.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
								.<ConnectionSocketFactory> create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
						.build();
				try {
					final HttpResponse response = client.execute(request);
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
					client.close();
					handler.post(new Runnable() {
						public void run() {
							listener.onResponseReceived(response);
						}
					});
				} catch (IOException e) {
					Log.w(TAG, "sendRequest: " + e);
					handler.post(new Runnable() {
						public void run() {
							listener.onResponseTimeout();
						}
					});
				}
			}
		}).start();
	}
}
