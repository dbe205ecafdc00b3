package com.syderix.example;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeExampleTest {

	@Test
	public void rendersBothBarcodesToPng() throws Exception {
		File folder = new File("target/barcodes");
		BarcodeExample.render(folder);
		for (String name : new String[] { "code128.png", "postal.png" }) {
			byte[] png = Files.readAllBytes(new File(folder, name).toPath());
			Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
			int dark = 0;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, 40) == Color.BLACK) {
					dark++;
				}
			}
			assertTrue(name, dark > 20);
		}
	}
}
