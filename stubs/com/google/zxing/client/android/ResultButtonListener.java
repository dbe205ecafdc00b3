/*
 * Stand-in for the barcode scanner client's ResultButtonListener (ZXing's Android client, not
 * served): a click on a result button runs the handler's action of that button.
 */
package com.google.zxing.client.android;

import android.view.View;

public final class ResultButtonListener implements View.OnClickListener {

	private final ResultHandler handler;
	private final int index;

	public ResultButtonListener(ResultHandler handler, int index) {
		this.handler = handler;
		this.index = index;
	}

	public void onClick(View view) {
		handler.handleButtonPress(index);
	}
}
