package com.wellario.util.asyncrequester;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Sends a request on a background thread and answers its listener on the UI thread.
 */
public class Requester {

	private static final String TAG = "Requester";
	private static final int TIMEOUT_MILLIS = 15000;

	public static void sendRequest(final HttpUriRequest request, final ResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
						.setSocketTimeout(TIMEOUT_MILLIS).build();
				CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
						.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
								.<ConnectionSocketFactory> create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new TlsSocketFactory()).build()))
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

	/**
	 * HTTPS with the platform's default SSL sockets, which check the certificate and the host name
	 * (the library's own SSL factory can't be used beside the platform's legacy org.apache.http classes).
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			socket.connect(remoteAddress, timeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			ssl.startHandshake();
			return ssl;
		}
	}
}
