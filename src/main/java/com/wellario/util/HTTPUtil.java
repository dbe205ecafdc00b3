/*
 * Two blocking helpers on HttpURLConnection with the same timeouts: a HEAD probe that answers true
 * or false, and a form POST that returns the whole body as UTF-8. Both do network I/O on the
 * calling thread, so they must be called off the main thread.
 */
package com.wellario.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPUtil {

	/**
	 * Applies to connecting and, separately, to each read.
	 */
	private static final int TIMEOUT_MILLIS = 5000;

	/**
	 * True when the URL answers with HTTP 200.
	 */
	public static boolean isUrlAccessible(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("HEAD");
			// Any code other than 200, for example 204 or 404, gives false, and so does any
			// IOException such as a timeout.
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Posts the parameters as a form (over HTTP or HTTPS) and returns the response's body.
	 */
	public static String performPostRequest(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Pairs are joined in the map's iteration order and null values are sent as empty, so
			// {q: "a b", x: null} gives q=a+b&x= (in either order).
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		// Turning on output also makes the request a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();

		// An error status such as 404 or 500 throws an IOException here, so the caller gets an
		// exception rather than a body.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// All bytes are collected before decoding, so a UTF-8 character split across two reads is
		// still decoded whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return body.toString("UTF-8");
	}
}
