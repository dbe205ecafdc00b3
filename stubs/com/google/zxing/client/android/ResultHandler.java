/*
 * Stand-in for the barcode scanner client's ResultHandler (ZXing's Android client, not served):
 * shows a result parsed by ZXing core and offers one action for what it recognises: a web address
 * is opened, a phone number dialled, an e-mail address written to, a place shown on a map and any
 * other text shared.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.wellario.seattleclouds.R;

public class ResultHandler {

	private final Activity activity;
	private final ParsedResult result;

	public ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	public CharSequence getDisplayContents() {
		return result.getDisplayResult();
	}

	public int getButtonCount() {
		return 1;
	}

	public int getButtonText(int index) {
		switch (result.getType()) {
		case URI:
			return R.string.barcode_button_open;
		case TEL:
			return R.string.barcode_button_dial;
		case EMAIL_ADDRESS:
			return R.string.barcode_button_email;
		case GEO:
			return R.string.barcode_button_map;
		default:
			return R.string.barcode_button_share;
		}
	}

	public void handleButtonPress(int index) {
		Intent intent;
		switch (result.getType()) {
		case URI:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI()));
			break;
		case TEL:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI()));
			break;
		case EMAIL_ADDRESS:
			EmailAddressParsedResult email = (EmailAddressParsedResult) result;
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", email.getTos())));
			intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
			intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
			break;
		case GEO:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI()));
			break;
		default:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, result.getDisplayResult());
			break;
		}
		activity.startActivity(intent);
	}
}
