/*
 * Stand-in for the old Facebook Android SDK's FacebookError (the SDK is not served): an error
 * that the graph answered with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
