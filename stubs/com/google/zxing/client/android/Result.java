/*
 * Stand-in for the barcode scanner client's Result (ZXing's Android client, not served): the raw
 * text that a scan decoded.
 */
package com.google.zxing.client.android;

public class Result {

	private final String text;

	public Result(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
