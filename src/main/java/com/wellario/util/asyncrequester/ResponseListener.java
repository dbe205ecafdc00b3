package com.wellario.util.asyncrequester;

import org.apache.http.HttpResponse;

/**
 * Gets the answer of a Requester request on the UI thread.
 */
public interface ResponseListener {
	void onResponseReceived(HttpResponse response);

	void onResponseTimeout();
}
