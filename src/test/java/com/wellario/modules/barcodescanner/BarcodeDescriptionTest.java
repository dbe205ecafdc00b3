/*
 * Robolectric tests for the BarcodeDescription activity. Each test starts it with a raw barcode
 * text and an optional crop image path. It then checks the shown content, the labels and
 * visibility of the action buttons, and the intent a button click starts. A web address gets Open,
 * a tel: URI gets Dial and plain text gets Share.
 */
package com.wellario.modules.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDescriptionTest {

	/**
	 * RAW_DATA and CROP_PATH are the extras the activity reads; setup runs it through create,
	 * start and resume so its views are filled before the checks.
	 */
	private BarcodeDescription start(String raw, String cropPath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeDescription.class);
		intent.putExtra("RAW_DATA", raw);
		intent.putExtra("CROP_PATH", cropPath);
		return Robolectric.buildActivity(BarcodeDescription.class, intent).setup().get();
	}

	/**
	 * Action buttons are the children of result_button_view, taken by position.
	 */
	private TextView button(BarcodeDescription activity, int index) {
		return (TextView) ((ViewGroup) activity.findViewById(R.id.result_button_view)).getChildAt(index);
	}

	@Test
	public void webAddressShowsWithOpenButtonAndCropImage() throws Exception {
		// Writes a 40 by 30 PNG to a temp file to act as the scanned crop.
		File crop = File.createTempFile("crop", ".png");
		FileOutputStream out = new FileOutputStream(crop);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		BarcodeDescription activity = start("http://127.0.0.1/offer", crop.getPath());

		assertEquals("http://127.0.0.1/offer", ((TextView) activity.findViewById(R.id.barcode_content_view)).getText().toString());
		assertEquals("Open", button(activity, 0).getText().toString());
		// A web address needs only one action, so the second button is hidden.
		assertEquals(View.GONE, button(activity, 1).getVisibility());
		// The crop view shows the written file, which keeps its width of 40.
		assertEquals(40, ((ImageView) activity.findViewById(R.id.barcode_qrcode_crop)).getDrawable().getIntrinsicWidth());
		button(activity, 0).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/offer", opened.getDataString());
	}

	@Test
	public void phoneNumberGetsDialAndPlainTextShowsAsText() {
		// No crop path here, so the activity must cope with a null CROP_PATH.
		BarcodeDescription phone = start("tel:+15551234567", null);
		assertEquals("Dial", button(phone, 0).getText().toString());
		button(phone, 0).performClick();
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+15551234567", dial.getDataString());

		BarcodeDescription text = start("Meet at the north gate", null);
		assertEquals("Meet at the north gate", ((TextView) text.findViewById(R.id.barcode_content_view)).getText().toString());
		assertEquals("Share", button(text, 0).getText().toString());
		// Without a crop, the crop view is still part of the layout.
		assertNotNull(text.findViewById(R.id.barcode_qrcode_crop));
	}
}
