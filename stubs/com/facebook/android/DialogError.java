/*
 * Stand-in for the old Facebook Android SDK's DialogError (the SDK is not served): a dialog that
 * could not be shown or completed.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
