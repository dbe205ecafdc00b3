/*
 * Stand-in for the barcode scanner client's ResultHandlerFactory (ZXing's Android client, not
 * served): has the served ZXing core parse the raw text and wraps the parsed result in a handler.
 */
package com.google.zxing.client.android;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity, Result result) {
		com.google.zxing.Result raw = new com.google.zxing.Result(result.getText(), null, null, BarcodeFormat.QR_CODE);
		return new ResultHandler(activity, ResultParser.parseResult(raw));
	}
}
